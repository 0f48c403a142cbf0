/*
 * Each entry of the params becomes one or more sprites that share a cached bitmap. Every sprite
 * plays an AnimatorSet whose value animators write into the sprite's fields on each update, then
 * invalidate the drawable. draw builds a matrix per visible sprite from those fields. A counter of
 * unfinished sprites decides when the end callback fires. stop cancels the running sets and blocks
 * any repeat. release also recycles the bitmaps, after which the drawable has nothing to show.
 */
package com.baidu.simeji.theme.drawable.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.theme.ThemeFileLocator;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.inputview.animation.AnimatorParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the animations described by a list of {@link AnimatorParams}: each entry puts "count"
 * copies of its image on the canvas and animates their named properties (x, y, alpha, scale,
 * scaleX, scaleY, rotation), all positions being relative to the offset given at creation. The
 * images come from the drawable resources of a context, from a theme folder or from the assets.
 */
public final class AnimatorDrawable extends Drawable {

    /**
     * Chooses which branch of loadBitmap reads the images; fixed by the factory method used.
     */
    private static final int SOURCE_RESOURCE = 0;
    private static final int SOURCE_FILE = 1;
    private static final int SOURCE_ASSETS = 2;

    /**
     * Read on every frame and at the end, so it can be assigned after a factory method returns.
     */
    public AnimatorCallback callback;

    private final Context context;
    private final int source;
    private final String imageDir;
    private final ThemeFileLocator locator;
    private final int offsetX;
    private final int offsetY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Image name to decoded bitmap; copies and entries that name the same image share one bitmap.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private final List<Sprite> sprites = new ArrayList<>();
    /**
     * Sets started and not yet ended; stop cancels exactly these.
     */
    private final List<Animator> running = new ArrayList<>();
    /**
     * Sprites whose last pass has not ended; the end callback fires when it reaches zero.
     */
    private int unfinished;
    /**
     * Once set, ended sets neither repeat nor count down, so no end callback follows a stop.
     */
    private boolean stopped;

    private AnimatorDrawable(Context context, int source, String imageDir, ThemeFileLocator locator,
                             int offsetX, int offsetY) {
        this.context = context;
        this.source = source;
        this.imageDir = imageDir;
        this.locator = locator;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * A theme animation whose images are files of drawableDir.
     */
    public static AnimatorDrawable create(Context context, String drawableDir, ThemeFileLocator locator,
                                          List<AnimatorParams> params, int offsetX, int offsetY) {
        return start(new AnimatorDrawable(context, SOURCE_FILE, drawableDir, locator, offsetX, offsetY), params);
    }

    /**
     * A theme animation whose images are drawable resources of context.
     */
    public static AnimatorDrawable create(Context context, List<AnimatorParams> params, int offsetX, int offsetY) {
        return start(new AnimatorDrawable(context, SOURCE_RESOURCE, null, null, offsetX, offsetY), params);
    }

    /**
     * Same image source as the resource create method.
     */
    public static AnimatorDrawable createForPreview(Context context, List<AnimatorParams> params, int offsetX, int offsetY) {
        return start(new AnimatorDrawable(context, SOURCE_RESOURCE, null, null, offsetX, offsetY), params);
    }

    public static AnimatorDrawable createForThemePreview(Context context, String imagePath, ThemeFileLocator locator,
                                                         List<AnimatorParams> params, int offsetX, int offsetY) {
        // Same image source as the folder create method.
        return start(new AnimatorDrawable(context, SOURCE_FILE, imagePath, locator, offsetX, offsetY), params);
    }

    public static AnimatorDrawable createForTheme(Context context, String imagePath, List<AnimatorParams> params,
                                                  int offsetX, int offsetY) {
        // Images are read from the assets, under imagePath.
        return start(new AnimatorDrawable(context, SOURCE_ASSETS, imagePath, null, offsetX, offsetY), params);
    }

    /**
     * Null when there is nothing to play.
     */
    private static AnimatorDrawable start(AnimatorDrawable drawable, List<AnimatorParams> params) {
        if (drawable.context == null || params == null || params.isEmpty()) {
            return null;
        }
        for (AnimatorParams param : params) {
            // A missing or non-positive count gives one copy; a count of 3 gives three sprites
            // from this entry.
            Integer count = param.count != null ? param.count.nextValue() : null;
            int n = count == null || count <= 0 ? 1 : count;
            for (int i = 0; i < n; i++) {
                // A copy whose image fails to load is left out rather than drawn empty.
                Bitmap bitmap = drawable.loadBitmap(param.getCurrentImage());
                if (bitmap != null) {
                    drawable.sprites.add(new Sprite(param, bitmap));
                }
            }
        }
        if (drawable.sprites.isEmpty()) {
            return null;
        }
        // Set before any set starts, so the count covers every sprite when the first one ends.
        drawable.unfinished = drawable.sprites.size();
        for (Sprite sprite : drawable.sprites) {
            drawable.play(sprite, sprite.params.repeat);
        }
        return drawable;
    }

    /**
     * Runs one pass of a sprite; each pass builds new animators, so values taken through nextValue
     * are taken again for every pass.
     */
    private void play(final Sprite sprite, final int repeat) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> items = new ArrayList<>();
        for (AnimatorParams.AnimatorItem item : sprite.params.animators) {
            ValueAnimator animator = createAnimator(sprite, item);
            if (animator != null) {
                items.add(animator);
            }
        }
        set.playTogether(items);
        // The start delay applies to each pass, including repeats.
        Integer delay = sprite.params.delay != null ? sprite.params.delay.nextValue() : null;
        if (delay != null && delay > 0) {
            set.setStartDelay(delay);
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
                // Cancelling a set also ends it, so without this check stop would restart sprites
                // or count them down.
                if (stopped) {
                    return;
                }
                // A negative repeat plays for ever, a positive one that many more times.
                if (repeat != 0) {
                    // With repeat 2, the sprite plays three passes in all: 2, then 1, then 0,
                    // which ends it.
                    play(sprite, repeat > 0 ? repeat - 1 : repeat);
                } else {
                    sprite.visible = false;
                    // With three sprites, only the third one to finish triggers the callback.
                    if (--unfinished == 0 && callback != null) {
                        callback.onAnimationEnd(AnimatorDrawable.this);
                    }
                }
            }
        });
        running.add(set);
        set.start();
    }

    private ValueAnimator createAnimator(final Sprite sprite, final AnimatorParams.AnimatorItem item) {
        // An item missing its range or its property name adds no animator.
        if (item.from == null || item.to == null || TextUtils.isEmpty(item.name)) {
            return null;
        }
        ValueAnimator animator;
        // Any type other than "float" animates whole numbers, so fractional from and to values are
        // cut.
        if ("float".equals(item.type)) {
            animator = ValueAnimator.ofFloat(((Number) item.from.nextValue()).floatValue(),
                    ((Number) item.to.nextValue()).floatValue());
        } else {
            animator = ValueAnimator.ofInt(((Number) item.from.nextValue()).intValue(),
                    ((Number) item.to.nextValue()).intValue());
        }
        Integer duration = item.duration != null ? item.duration.nextValue() : null;
        // A missing or non-positive duration becomes 0, so the property jumps to its end value.
        animator.setDuration(duration != null && duration > 0 ? duration : 0);
        Integer delay = item.delay != null ? item.delay.nextValue() : null;
        if (delay != null && delay > 0) {
            animator.setStartDelay(delay);
        }
        Integer repeatCount = item.repeatCount != null ? item.repeatCount.nextValue() : null;
        // Repeats within one pass, separate from the entry's own repeat, which starts whole new
        // passes.
        if (repeatCount != null) {
            animator.setRepeatCount(repeatCount);
        }
        if (item.interpolator != null) {
            animator.setInterpolator(item.interpolator);
        }
        sprite.set(item.name, ((Number) animator.getAnimatedValue()).floatValue());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sprite.set ignores names it does not know, so such an item runs without changing
                // the picture.
                sprite.set(item.name, ((Number) animation.getAnimatedValue()).floatValue());
                onFrame();
            }
        });
        return animator;
    }

    /**
     * Called on each update of each animator, so with several sprites the callback may run several
     * times per screen frame.
     */
    private void onFrame() {
        invalidateSelf();
        if (callback != null) {
            callback.onAnimationFrame(this);
        }
    }

    /**
     * Hits come from the cache. A failed load is not cached, so each copy tries again.
     */
    private Bitmap loadBitmap(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            switch (source) {
                case SOURCE_RESOURCE:
                    int id = ResourceUtils.getResourceId(context, "drawable", name);
                    if (id > 0) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                    }
                    break;
                case SOURCE_FILE:
                    // The locator may map the name to another file name; without a result the name
                    // itself is used inside imageDir.
                    String file = locator != null ? locator.findFile(name) : null;
                    bitmap = BitmapFactory.decodeFile(new File(imageDir, file != null ? file : name).getPath());
                    break;
                case SOURCE_ASSETS:
                    // A missing asset throws IOException, which is logged, and the method returns
                    // null.
                    InputStream input = context.getAssets().open(imageDir + File.separator + name);
                    try {
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            DebugLog.e(e);
        }
        if (bitmap != null) {
            bitmaps.put(name, bitmap);
        }
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        for (Sprite sprite : sprites) {
            if (!sprite.visible) {
                continue;
            }
            Bitmap bitmap = sprite.bitmap;
            if (bitmap.isRecycled()) {
                continue;
            }
            // The image is centred on the origin, scaled and rotated about its centre, then moved.
            // For a 100x50 bitmap with x 10, y 20 and offset (5, 5), its centre lands at (15, 25).
            matrix.reset();
            matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(sprite.scaleX, sprite.scaleY);
            matrix.postRotate(sprite.rotation);
            matrix.postTranslate(offsetX + sprite.x, offsetY + sprite.y);
            // Clamped so an animated alpha of 300 draws as 255 and -20 as 0. It overwrites any
            // alpha given to setAlpha, because the paint is shared.
            paint.setAlpha(Math.max(0, Math.min(255, (int) sprite.alpha)));
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Ends every animation; no end callback follows.
     */
    public void stop() {
        stopped = true;
        // Iterates over a copy because each cancel ends its set, and the end listener removes it
        // from running.
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
    }

    /**
     * Stops and frees the images.
     */
    public void release() {
        stop();
        // Emptied before recycling, so draw has no sprite left that points at a recycled bitmap.
        sprites.clear();
        for (Bitmap bitmap : bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Starts fully opaque and unscaled, drawn at the creation offset, until the animators write
     * its fields.
     */
    private static final class Sprite {
        final AnimatorParams params;
        final Bitmap bitmap;
        boolean visible = true;
        float x;
        float y;
        float alpha = 255f;
        float scaleX = 1f;
        float scaleY = 1f;
        float rotation;

        Sprite(AnimatorParams params, Bitmap bitmap) {
            this.params = params;
            this.bitmap = bitmap;
        }

        void set(String name, float value) {
            switch (name) {
                case "x":
                    x = value;
                    break;
                case "y":
                    y = value;
                    break;
                case "alpha":
                    alpha = value;
                    break;
                case "scale":
                    scaleX = value;
                    scaleY = value;
                    break;
                case "scaleX":
                    scaleX = value;
                    break;
                case "scaleY":
                    scaleY = value;
                    break;
                case "rotation":
                    rotation = value;
                    break;
                default:
                    break;
            }
        }
    }
}
