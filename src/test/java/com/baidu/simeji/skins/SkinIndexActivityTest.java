package com.baidu.simeji.skins;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.alredor.settings.guide.GuidingForUserActivity;
import com.baidu.alredor.skins.SkinIndexFragment;
import com.zalbetia.R;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The skin store opens; while the keyboard is not set up, a plain start hands on to the setup guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinIndexActivityTest {

    @Test
    public void opensFromSkinEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class);
        // Entry 18 (from a skin) skips the setup check.
        intent.putExtra("extra_entry", 18);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        // No tab chosen by entry or saved state: the themes tab opens with its fragment.
        RedPointContainerLayout themes = (RedPointContainerLayout) activity.findViewById(R.id.themes);
        assertTrue(themes.getChildAt(0).isSelected());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
        assertTrue(fragment instanceof SkinIndexFragment);
        assertTrue(fragment.isAdded());
    }

    @Test
    public void messengerSkinEntryShowsMyThemesPage() throws Exception {
        // The user has turned the keyboard on, picked it and started the app once.
        ProgramStart.keyboardOnAndPicked();
        ProgramStart.startAll();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class);
        // MessengerEntryActivity's skin entry asks for the themes tab's second page, "My themes".
        intent.putExtra("extra_entry", 11);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();

        SkinIndexFragment themes = (SkinIndexFragment) activity.getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
        assertEquals(1, themes.viewPager.getCurrentItem());
        // The page lists the local skins once they are loaded in the background.
        View list = null;
        for (int i = 0; i < 100 && list == null; i++) {
            ProgramStart.settle();
            list = Panels.currentPage(themes.viewPager).findViewById(R.id.skin_local_list);
        }
        assertTrue(list.isShown() && list.getHeight() > 0);
    }

    @Test
    public void plainStartWithoutEnabledKeyboardGoesToSetupGuide() {
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidingForUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
