package com.baidu.simeji.sticker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.skins.content.itemdata.StickerItem;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7, the store side: the sticker tab lists the stand-in's packs; a pack opened shows its
 * stickers, downloads and is listed with the user's packs, and is shared. Native graphics: only then are the
 * host's windows visible, so the preview (Fresco) loads as shown.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerStoreTest {

    @Test
    public void openAndDownloadPack() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        Activity index = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        userPause();
        index.findViewById(R.id.sticker).performClick();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < 100 && cells.size() < 2; i++) {
            settle();
            cells.clear();
            findTagged(index.getWindow().getDecorView(), cells);
        }
        assertEquals(2, cells.size());
        assertEquals("Happy Cats", ((StickerItem) cells.get(0).getTag()).title);
        userPause();
        cells.get(0).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) detail.findViewById(R.id.detail_recycler);
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() < 4); i++) {
            settle();
        }
        // The container zip's three stickers under the pack's header.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Happy Cats", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        TextView download = (TextView) detail.findViewById(R.id.sticker_detail_download);
        userPause();
        download.performClick();
        for (int i = 0; i < 100 && !listed("com.zalbetia.sticker.cats"); i++) {
            settle();
        }
        // Downloaded: the pack is listed with the user's stickers and its file is kept.
        assertTrue(listed("com.zalbetia.sticker.cats"));
        assertTrue(new File(SkinDataManager.getStickerPath(detail, "com.zalbetia.sticker.cats")).isFile());
        // Send, now that the pack is here: the apply dialog takes the whole window, where a touch anywhere closes it.
        userPause();
        download.performClick();
        settle();
        View apply = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View window = detail.getWindow().getDecorView();
        assertTrue(apply.getWidth() == window.getWidth() && apply.getHeight() == window.getHeight());

        // Shared: the pack's preview, as shown, goes to a chooser of the device's apps that take images.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), chat);
        shadowOf(detail.getApplication()).clearNextStartedActivities();
        userPause();
        detail.findViewById(R.id.iv_share).performClick();
        Intent chooser = null;
        for (int i = 0; i < 50 && chooser == null; i++) {
            settle();
            chooser = shadowOf(detail.getApplication()).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    private static boolean listed(String pkg) {
        for (StickerItem2 item : SkinDataManager.getInstance().getStickerItems()) {
            if (pkg.equals(item.packageName)) {
                return true;
            }
        }
        return false;
    }

    private static void findTagged(View view, List<View> found) {
        if (view.getTag() instanceof StickerItem && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTagged(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
