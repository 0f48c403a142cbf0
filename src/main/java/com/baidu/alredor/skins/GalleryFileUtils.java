/*
 * Static helpers for the gallery folder: getGalleryDir resolves it under the app's external files
 * directory and creates it when absent, and waitForLatch blocks on a shared latch.
 */
package com.baidu.alredor.skins;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GalleryFileUtils {
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * A latch created with count 0 lets await return without blocking.
     */
    private static CountDownLatch awaitLatch = new CountDownLatch(0);

    public static void waitForLatch() {
        try {
            GalleryFileUtils.awaitLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static String getGalleryDir() {
        String galleryDir = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery").toString();
        FileUtils.ensurePathExist(galleryDir);
        return galleryDir;
    }

}
