/*
 * Runnable that resolves a GIF URL to a local file through GlideUtils. It holds the context and
 * listener only through weak references, so a queued task does not keep them from being collected.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;

import com.baidu.alredor.common.util.GlideUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 获取当前 GIF 表情所对应的本地文件，文件存在且监听器仍有效时读取其路径。
 */
public final class GifFileCheckTask implements Runnable {
    private String gifUrl;
    private WeakReference<Context> contextRef;
    private WeakReference<GifLoadListener> listenerRef;

    public GifFileCheckTask(Context context, String gifUrl) {
        this.contextRef = new WeakReference<>(context);
        this.gifUrl = gifUrl;
        this.listenerRef = new WeakReference<>(null);
    }

    @Override
    public void run() {
        Context context = contextRef.get();
        // A collected context ends the task before any download is attempted.
        if (context == null) {
            return;
        }
        File file = GlideUtils.downloadFile(context, gifUrl);
        // Stops when no file comes back or the file is absent on disk.
        if (file == null || !file.exists()) {
            return;
        }
        GifLoadListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        file.getAbsolutePath();
    }
}
