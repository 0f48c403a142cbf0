package com.baidu.alredor.inputview.convenient.spoof;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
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

/**
 * The keyboard's sticker panel: the twelve bundled stickers show in a grid; a tapped one is copied
 * out and shared with the editor's app, which (the test's own field) takes no images, as the toast says.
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
    }

    private static File lastShared() {
        File[] shared = new File(ExternalStrageUtil.getExternalFilesDir(RuntimeEnvironment.getApplication(), "tmp"), "facemoji_share").listFiles();
        Arrays.sort(shared);
        return shared[shared.length - 1];
    }

    private static byte[] asset(String name) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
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
