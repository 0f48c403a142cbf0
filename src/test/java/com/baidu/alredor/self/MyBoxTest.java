/*
 * Follows a skin from the store into my box and out again, and checks the route from the custom
 * area's header through my box to the custom skin editor. Under Robolectric no activity opens by
 * itself: each test takes the intent that the shadow recorded for a tap and builds the next
 * activity from it. Download and deletion are judged by SkinThemeManager's skinList, read through
 * installed, and by the view tree, searched depth first by findSkin for store items and by
 * findEntry for listed skins. Waits for later results are bounded loops of settle calls.
 */
package com.baidu.alredor.self;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.CustomAreaActivity;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: a skin downloaded from the store is listed in my box; managed and deleted, it goes.
 */
@RunWith(HostRunner.class)
public class MyBoxTest {

    @Test
    public void downloadedSkinListedAndDeleted() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        Activity index = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        userPause();
        index.findViewById(R.id.themes).performClick();
        View sky = null;
        // Up to 100 rounds; each settles, searches the whole window for the skin, and scrolls only
        // when it was not yet found.
        for (int i = 0; i < 100 && sky == null; i++) {
            settle();
            sky = findSkin(index.getWindow().getDecorView(), "Sky");
            // Under the custom area's entrance the skins may start below the screen: the user scrolls down.
            ListView list = (ListView) index.findViewById(android.R.id.list);
            if (sky == null && list != null) {
                // Half the list's height per round keeps each round's rows overlapping the last: a
                // list 800 pixels tall moves 400, so a row cannot pass unseen between two
                // searches.
                list.scrollListBy(list.getHeight() / 2);
            }
        }
        userPause();
        sky.performClick();
        // The tap starts the detail for a result, so the intent is taken from the for-result queue
        // and carries the extras that SkinDetailActivity is built with.
        Intent detailIntent = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(SkinDetailActivity.class, detailIntent).setup().get();
        settle();
        TextView download = (TextView) detail.findViewById(R.id.skin_download);
        userPause();
        download.performClick();
        // The download completes later; up to 100 settle rounds run until skinList holds the skin.
        for (int i = 0; i < 100 && !installed("com.zalbetia.skin.sky"); i++) {
            settle();
        }
        assertTrue(installed("com.zalbetia.skin.sky"));

        userPause();
        index.findViewById(R.id.action_bar_mybox).performClick();
        // The my box button starts its screen without asking for a result, so this intent comes
        // from the plain started-activity queue.
        Activity self = Robolectric.buildActivity(SelfActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        settle();
        // Listed under Downloads; Manage shows its delete mark, a tap deletes it.
        View item = findEntry(self.getWindow().getDecorView(), "com.zalbetia.skin.sky");
        // Being shown and having a nonzero height means the row is visible and laid out, not only
        // present in the tree.
        assertTrue(item.isShown() && item.getHeight() > 0);
        View manage = self.findViewById(R.id.manage);
        assertEquals(self.getString(R.string.mybox_manage), ((TextView) manage).getText().toString());
        userPause();
        manage.performClick();
        settle();
        // Searched again after Manage, so the row checked is the one shown now and not a view kept
        // from before the tap.
        item = findEntry(self.getWindow().getDecorView(), "com.zalbetia.skin.sky");
        View delete = item.findViewById(R.id.img_delete);
        assertTrue(delete.isShown());
        userPause();
        delete.performClick();
        settle();
        assertFalse(installed("com.zalbetia.skin.sky"));
        // findEntry skips views that are not shown, so null here means the row is gone from view
        // as well as from skinList.
        assertEquals(null, findEntry(self.getWindow().getDecorView(), "com.zalbetia.skin.sky"));
    }

    /** Job 29: the custom area's header opens my box, which opens the custom skin editor. */
    @Test
    public void areaHeaderOpensEditorFromMyBox() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // The user has turned the keyboard on and picked it in the system's settings.
        ProgramStart.keyboardOnAndPicked();
        Activity area = Robolectric.buildActivity(CustomAreaActivity.class).setup().get();
        settle();
        userPause();
        area.findViewById(R.id.header).performClick();
        Intent selfIntent = shadowOf(area).getNextStartedActivity();
        assertEquals(SelfActivity.class.getName(), selfIntent.getComponent().getClassName());
        assertTrue(selfIntent.getBooleanExtra("finish_when_cancel", false));
        Activity self = Robolectric.buildActivity(SelfActivity.class, selfIntent).setup().get();
        // No tap is made on my box: building it with this intent alone must start the editor for a
        // result.
        Intent editor = shadowOf(self).getNextStartedActivityForResult().intent;
        assertEquals(CustomSkinActivity.class.getName(), editor.getComponent().getClassName());
    }

    /** The shown view of a listed skin, by its name. */
    public static View findEntry(View view, String name) {
        // A match needs all three: a SkinEntry tag, its skinName equal to the name, and the view
        // shown on screen.
        if (view.getTag() instanceof SkinEntry && name.equals(((SkinEntry) view.getTag()).skinName) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first match is returned, so the view
            // found is the earliest one in a depth-first walk.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEntry(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean installed(String name) {
        // A linear scan comparing skinName; an empty list gives false.
        for (SkinEntry entry : SkinThemeManager.getInstance().skinList) {
            if (name.equals(entry.skinName)) {
                return true;
            }
        }
        return false;
    }

    private static View findSkin(View view, String title) {
        // Unlike findEntry it does not require the view to be shown, and it matches the SkinItem's
        // title, not a skin name.
        if (view.getTag() instanceof SkinItem && title.equals(((SkinItem) view.getTag()).title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSkin(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
