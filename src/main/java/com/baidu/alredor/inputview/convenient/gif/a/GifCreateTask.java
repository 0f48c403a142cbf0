/*
 * Builds a 16-frame looping GIF from the presenter's card renderer and writes it to
 * presenter.gifPath. Each frame is cut from the renderer's current bitmap at a shifting offset,
 * captioned with the renderer's shared paint, and added to an in-memory encoder. The renderer's
 * cancelled flag is checked between frames and again before writing, and finished is raised after
 * a write attempt.
 */
package com.baidu.alredor.inputview.convenient.gif.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.simeji.inputview.convenient.gif.GifCardRenderer;
import com.baidu.alredor.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class GifCreateTask implements Runnable {
    final GifSearchPresenter presenter;
    public GifCreateTask(GifSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        long startTs = System.currentTimeMillis();
        final GifCardRenderer maker = presenter.gifMaker;
        String path = presenter.gifPath;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encoded bytes collect in memory, so nothing reaches gifPath until every frame has been
        // added.
        com.bumptech.glide.gifencoder.AnimatedGifEncoder gifEncoder = new com.bumptech.glide.gifencoder.AnimatedGifEncoder();
        gifEncoder.start(bos);
        gifEncoder.setRepeat(0);
        // Repeat 0 loops forever; 16 frames of 187 ms each give a loop of about 3 s.
        gifEncoder.setDelay(187);
        gifEncoder.setQuality(100);
        FileOutputStream fos = null;
        boolean cancelled = false;
        for (int count = 0; count < 16; count ++) {
            final Bitmap origin = maker.bitmap;
            // The first int argument grows by 21.5 per frame and is truncated: 21 for count 0, 43
            // for count 1, up to 344 for count 15.
            final Bitmap frame = ImageUtil.cropBitmap(origin, (int) (21.5f * (count + 1)), 0f, 344f, 264f);
            final Canvas canvas = new Canvas(frame);
            maker.paint.setColor(maker.textColor);
            maker.paint.setTextSize(14);
            // For a frame 344 pixels wide, integer division puts the caption at x 16 (1032/64) and
            // y 18 (8 + 10).
            canvas.drawText("Facemoji", frame.getWidth() * 3 / 64, 8 + frame.getWidth() / 32, maker.paint);
            gifEncoder.addFrame(frame);
            // maker.cancelled is checked after every frame. Once it is set, the encoder is finished
            // early and no file is written.
            if (maker.cancelled) {
                gifEncoder.finish();
                cancelled = true;
                break;
            }
        }
        if (!cancelled) {
            // all frames added: finish the encoder, then write it out unless cancelled meanwhile
            gifEncoder.finish();
            if (!maker.cancelled) {
                try {
                    fos = new FileOutputStream(path);
                    bos.writeTo(fos);
                    bos.flush();
                    fos.flush();
                } catch (IOException e) {
                    DebugLog.e("GifCreator", e.toString());
                } finally {
                    try {
                        bos.close();
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        DebugLog.e("GifCreator", e.toString());
                    }
                }
                // This is set after the write attempt, even when an IOException was only logged.
                maker.finished = true;
            }
        }
        // Elapsed time is recorded on every path, cancelled runs included.
        StatisticUtil.recordValue(200419, "" + (System.currentTimeMillis() - startTs));
    }
}
