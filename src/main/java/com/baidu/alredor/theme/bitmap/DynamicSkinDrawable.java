package com.baidu.alredor.theme.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.alredor.common.util.AssetHelper;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.FilenameFilter;

public final class DynamicSkinDrawable extends FrameDrawable {
    public Context context;
    private SkinFrame currentFrame;
    /**
     * Position of the most recently delivered frame, set only while the drawable is hidden.
     */
    public int currentIndex;
    public String[] fileNames = null;
    /**
     * Stays -1 until a listing succeeds. requestFrame(-1) does nothing while this is zero or less.
     */
    public int frameCount = -1;
    /**
     * Every requested path uses this one extension, whatever the other files are named.
     */
    public boolean jpgFrames = true;
    protected final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public String path = null;
    private Rect bounds = new Rect();
    private Matrix matrix = new Matrix();
    public HandlerThread loaderThread;
    private FrameHandler handler;
    private SkinFrame nextFrame;
    private MainThreadHandler loader;

    public DynamicSkinDrawable(Context context, String path) {
        this.context = context;
        this.path = path;
        // initialized is inherited. Each early return below leaves it false and creates no thread
        // or handler, so stop and requestFrame then do nothing.
        if (!this.initialized) {
            if (TextUtils.isEmpty(this.path)) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("Dynamic Skin path can not be null!");
                }
                return;
            }
            File dir;
            if (this.path.startsWith("assets://")) {
                String name = this.path.substring(9);
                // For assets, the folder check is AssetHelper.isFile on the asset name, and the
                // listing skips names that begin with a dot.
                if (!AssetHelper.isFile(this.context, name)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("Dynamic file is null or is not a directory");
                    }
                    return;
                } else if (this.fileNames == null) {
                    this.fileNames = AssetHelper.listAssetsFiltered(this.context, name, new FilenameFilter() {
                        public final boolean accept(File dir, String filename) {
                            return filename != null && !filename.startsWith(".");
                        }
                    });
                    if (this.fileNames == null) {
                        return;
                    }
                    if (this.fileNames.length > 0) {
                        // Only the first listed name decides the extension used for all frames.
                        this.jpgFrames = this.fileNames[0].endsWith(".jpg");
                    }
                    this.frameCount = this.fileNames.length;
                }
            } else {
                dir = new File(this.path);
                if (!dir.isDirectory()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.e("Dynamic file is null or is not a directory");
                    }
                    return;
                } else if (this.fileNames == null) {
                    this.fileNames = dir.list(new FilenameFilter() {
                        public final boolean accept(File dir, String filename) {
                            return filename != null && !filename.startsWith(".");
                        }
                    });
                    if (this.fileNames == null) {
                        return;
                    }
                    if (this.fileNames.length > 0) {
                        this.jpgFrames = this.fileNames[0].endsWith(".jpg");
                    }
                    this.frameCount = this.fileNames.length;
                }
            }
            // The order matters: the thread must be started before getLooper is called, and target
            // must be set before the handler posts any decoded frame.
            this.loader = new MainThreadHandler(this);
            this.loaderThread = new HandlerThread("DynamicDrawable Thread");
            this.loaderThread.start();
            this.handler = new FrameHandler(this.context, this.loaderThread.getLooper());
            this.handler.target = this.loader;
            this.initialized = true;
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // The superclass updates visible, so the earlier value is kept here to detect the
        // transition.
        boolean old = this.visible;
        super.onVisibilityChanged(visible);
        if (visible && !old) {
            // On becoming visible, the pending frame is adopted and marked non-recyclable while it
            // is on screen.
            if (this.nextFrame != null) {
                releaseCurrent();
                this.currentFrame = this.nextFrame;
                this.currentFrame.recyclable = false;
            }
        } else if (old && !visible) {
            // On hiding, the current frame is released, so draw falls back to nextFrame.
            releaseCurrent();
        }
    }

    private void releaseCurrent() {
        // This only marks the frame recyclable and drops the reference; the bitmap is not recycled
        // here. A frame whose bitmap is already recycled is kept as is.
        if (this.currentFrame != null && !this.currentFrame.bitmap.isRecycled()) {
            this.currentFrame.recyclable = true;
            this.currentFrame = null;
        }
    }

    @Override
    public final boolean isRunning() {
        // The drawable keeps no running state of its own. Frames arrive only through requestFrame,
        // so start does nothing.
        return false;
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
        if (this.handler != null) {
            // Message 101 clears FrameHandler's decoding flag, which ends its 20 ms polling loop.
            this.handler.sendEmptyMessage(101);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // With no frame loaded, draw only asks for the middle frame and paints nothing. The result
        // comes back through setNextFrame, whose invalidateSelf triggers another draw.
        if (this.currentFrame == null && this.nextFrame == null) {
            requestFrame(-1);
            return;
        }
        // Visible draws use currentFrame and hidden draws use nextFrame.
        Bitmap next = (this.visible ? this.currentFrame : this.nextFrame).bitmap;
        if (next != null) {
            float dx = 0.0f;
            float dy = 0.0f;
            int dw = next.getWidth();
            int dh = next.getHeight();
            int bw = this.bounds.width();
            int bh = this.bounds.height();
            float scale = 0.0f;
            // Center-crop scaling: aspect ratios are compared by cross-multiplying, the scale that
            // fills the bounds is picked, and the overflow is centered. Example: a 200x100 bitmap
            // in 100x100 bounds gives 20000 > 10000, so the scale is 1.0 from the height and dx =
            // (100 - 200) * 0.5 = -50.
            if (dw * bh > bw * dh) {
                scale = ((float) bh) / ((float) dh);
                dx = (bw - (dw * scale)) * 0.5f;
            } else {
                scale = ((float) bw) / ((float) dw);
                dy = (bh - (dh * scale)) * 0.5f;
            }
            this.matrix.setScale(scale, scale);
            this.matrix.postTranslate(Math.round(dx), Math.round(dy));
            canvas.drawBitmap(next, this.matrix, this.paint);
        }
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
    }

    @Override
    public final void requestFrame(int position) {
        // Frames are requested only while hidden. -1 asks for the middle frame, e.g. 4 of 9, and
        // does nothing when there are no frames.
        if (!this.visible) {
            if (position == -1 && this.frameCount <= 0) {
                return;
            }
            if (position == -1) {
                position = this.frameCount / 2;
            }
            if (this.handler != null) {
                // The path is the folder, the position and the extension, e.g. position 4 with jpg
                // frames gives path/4.jpg, so files must be named by position rather than by their
                // listed names. arg1 carries the position.
                Message msg = Message.obtain(this.handler, 100, position, -1, this.path + File.separator + position + (this.jpgFrames ? ".jpg" : ".png"));
                this.handler.sendMessage(msg);
            }
        }
    }

    public final void rewind() {
        requestFrame(-1);
    }

    @Override
    public final void setNextFrame(int position, SkinFrame frame) {
        // Frames that arrive while visible are dropped, so the shown frame changes only across a
        // hide and show.
        if (!this.visible) {
            this.currentIndex = position;
            this.nextFrame = frame;
            invalidateSelf();
        }
    }
}
