/*
 * Runs on the loader thread and turns frame requests into background decodes. Message 100 queues a
 * SkinFrame for a position unless one with the same index is already pending, and starts the 102
 * loop if no decode is active. Message 102 takes the next pending frame, builds a BitmapLoadTask
 * with RGB_565 options, enqueues it on ImageCache.decodeQueue keyed by index, and re-posts itself
 * every 20 ms while decoding. Message 101 stops that loop. Loaded frames go to target as message
 * 2200 with the index in arg1, and failures as message 2300.
 */
package com.baidu.alredor.theme.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;

public final class FrameHandler extends Handler {
    public Handler target;
    private Context context;
    private SkinFrame currentRequest;
    /**
     * Set when a request is handed to the decode queue and cleared only by message 101. While it
     * is true, new requests are queued without restarting the loop.
     */
    private boolean decoding;
    private final long minIntervalMs = 20;
    private final ArrayDeque<SkinFrame> pendingQueue = new ArrayDeque();
    /**
     * The time at which the last 2200 message is due, used to space deliveries apart.
     */
    long lastPostTime = System.currentTimeMillis();

    public FrameHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
        this.decoding = false;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 100:
                SkinFrame frame = new SkinFrame(msg.arg1, (String) msg.obj);
                // The duplicate check uses SkinFrame.equals, which compares index only.
                if (!this.pendingQueue.contains(frame)) {
                    this.pendingQueue.add(frame);
                    if (!this.decoding) {
                        sendMessage(Message.obtain(this, 102));
                        return;
                    }
                }
                return;
            case 101:
                this.decoding = false;
                return;
            case 102:
                // An empty queue leaves decoding unchanged, so once the flag is set the loop keeps
                // polling every 20 ms until 101 arrives.
                this.currentRequest = this.pendingQueue.poll();
                if (this.currentRequest != null) {
                    this.decoding = true;
                    final int index = this.currentRequest.index;
                    final String path = this.currentRequest.path;
                    ImageCache imageCache = ImageCache.getInstance();
                    final FrameListener listener = new FrameListener() {
                        @Override
                        public final void onFrameLoaded(SkinFrame frame) {
                            frame.index = index;
                            Message msg = Message.obtain(FrameHandler.this.target, 2200, index, -1, frame);
                            long current = System.currentTimeMillis();
                            // Keeps deliveries at least minIntervalMs apart. If the previous post
                            // was due 5 ms ago, delta is 15 ms and lastPostTime becomes now plus
                            // 15.
                            long delta = Math.max(0, minIntervalMs - (current - FrameHandler.this.lastPostTime));
                            FrameHandler.this.target.sendMessageDelayed(msg, delta);
                            FrameHandler.this.lastPostTime = current + delta;
                        }

                        @Override
                        public final void onFailed() {
                            Message msg = Message.obtain(FrameHandler.this.target, 2300);
                            FrameHandler.this.target.sendMessage(msg);
                        }
                    };
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Seeds the options with the size recorded by the first frame cached in
                    // ImageCache.
                    if (imageCache.width > 0 && imageCache.height > 0) {
                        options.outWidth = imageCache.width;
                        options.outHeight = imageCache.height;
                    }
                    final BitmapLoadTask task = new BitmapLoadTask(this.context, listener, options);
                    // Tasks are keyed by index, and FrameTask.equals compares only that id.
                    ImageCache.decodeQueue.enqueue(index, new FrameTask(index) {
                        @Override
                        public final void run() {
                            task.deliverResult(task.decodeSource(path));
                        }
                    });
                }
                if (this.decoding) {
                    sendMessageDelayed(Message.obtain(this, 102), 20);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
