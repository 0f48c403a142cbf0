package com.baidu.alredor.inputview.convenient.spoof;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.util.MessengerShareActivity;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard's sticker panel: the twelve bundled stickers show in a grid; a tapped one is copied
 * out and shared with the editor's app, which (the test's own field) takes no images, as the toast says;
 * in Messenger's field the sticker's gif is sent to Messenger.
 */
@RunWith(HostRunner.class)
public class StickerPanelTest {

    @Test
    public void openAndSendTwo() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        // A long press on the emoji key offers the sticker panel.
        ProgramStart.longPressAndSlide(s, -11, -28);
        idle();
        RecyclerView grid = (RecyclerView) InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.recycler);
        assertEquals(12, grid.getAdapter().getItemCount());
        View first = grid.getChildAt(0);
        assertTrue(first.isShown() && first.getWidth() > 0 && first.getHeight() > 0);

        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).performClick();
            idle();
            assertArrayEquals(asset("dynamic_emoji/sticker" + (i + 1) + "_send.png"), Files.readAllBytes(lastShared().toPath()));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stamp_no_support), ShadowToast.getTextOfLatestToast());
            Thread.sleep(250);
        }

        // Messenger is installed and its message field has the focus: a tapped sticker goes to it as a gif.
        ComponentName messengerShare = new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(s.ime.getPackageManager()).addActivityIfNotPresent(messengerShare);
        shadowOf(s.ime.getPackageManager()).addIntentFilterForActivity(messengerShare, filter);
        ProgramStart.startInputOn(s, "com.facebook.orca");
        idle();
        ProgramStart.longPressAndSlide(s, -11, -28);
        idle();
        grid = (RecyclerView) InputViewSwitcher.getInstance().getConvenientLayout().findViewById(R.id.recycler);
        grid.getChildAt(2).performClick();
        idle();
        // The field takes no images: the keyboard hands the gif to its Messenger share screen, which sends it on.
        Application app = RuntimeEnvironment.getApplication();
        Intent handOn = shadowOf(app).getNextStartedActivity();
        assertEquals(MessengerShareActivity.class.getName(), handOn.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(MessengerShareActivity.class, handOn).setup().get();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("image/gif", send.getType());
        InputStream sent = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(asset("dynamic_emoji/sticker3_send.gif"), readAll(sent));
    }

    private static File lastShared() {
        File[] shared = new File(ExternalStrageUtil.getExternalFilesDir(RuntimeEnvironment.getApplication(), "tmp"), "facemoji_share").listFiles();
        Arrays.sort(shared);
        return shared[shared.length - 1];
    }

    private static byte[] asset(String name) throws Exception {
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(name));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        return bytes;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
