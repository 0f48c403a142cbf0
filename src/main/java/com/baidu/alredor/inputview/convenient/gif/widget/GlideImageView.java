/*
 * Image view that loads a URL at original size through Glide into a RetryTarget, showing a tinted
 * loading drawable meanwhile and a themed error image after repeated failures. load records the
 * URL, loading flag and scale type in fields. onAttachedToWindow reissues the request from those
 * fields, while onDetachedFromWindow stops any animation and clears both the request and the
 * image. RetryTarget holds the view weakly, forwards each stage to an ImageLoadListener and, on
 * failure, restarts the request into the same target until its retry count reaches the limit. The
 * nested transformations crop bitmaps to a circle or a rounded rectangle.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.widget.ColorFilterCache;
import com.baidu.alredor.widget.RoundImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

/**
 * Desc: glide版图片展示视图, 通过Glide加载图片, 默认实现了loading及错误状态<br/>
 * <ul>
 * <li>load(String, boolean, ...)方式加载带Loading及错误恢复的原尺寸图片</li>
 * </ul>
 */
public class GlideImageView extends RoundImageView {

    /**
     * 加载中要显示的图片
     */
    private static final int LOADING_RES = R.drawable.loading_progress;

    /**
     * 错误时要显示的图片
     */
    private static final int ERROR_RES = R.drawable.page_load_error;

    /**
     * 默认最多重试加载的次数
     */
    private static final int TOTAL_RETRY_TIMES = 3;

    /**
     * Kept so a reattach and RetryTarget's retries can reissue the request; an empty value means
     * there is nothing to load.
     */
    private String url;

    private boolean showLoading;
    /**
     * Read only when load runs, where it is copied into the new RetryTarget, so setListener must
     * be called before load to affect that request.
     */
    private ImageLoadListener listener;
    /**
     * Last scale type passed to load, reused when the view is reattached.
     */
    ImageView.ScaleType scaleType;

    /**
     * 加载中显示的占位图
     */
    private Drawable placeholder;

    /**
     * Target of the current request; RetryTarget requires it to be non-null before retrying and
     * sends retries into it, and cancelRequest clears it through Glide without setting it to null.
     */
    private com.bumptech.glide.request.target.SimpleTarget target;

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!TextUtils.isEmpty(url)) {
            // 重试, 原有的target已被清, 必须重新发起请求
            load(url, showLoading, scaleType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止动画
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.stop();
        }

        // url is left set, so a later reattach reloads the same image.
        cancelRequest();
        setImageDrawable(null);
    }

    /**
     * 加载图片, 可自定义缩放类型
     *
     * @param imageUrl    图片url
     * @param showLoading 是否显示loading
     * @param scaleType   图片缩放方式设置
     */
    public final void load(String imageUrl, boolean showLoading, ImageView.ScaleType scaleType) {
        url = imageUrl;
        this.showLoading = showLoading;
        this.scaleType = scaleType;

        // The old image is dropped first so a recycled view never shows a previous item while the
        // new one loads.
        setImageDrawable(null);
        setLoadingState(showLoading);
        // A null or empty URL returns before any request is made, so no listener callback fires,
        // and with showLoading the loading drawable stays shown.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // A fresh target per load starts its retry count at zero.
        RetryTarget target = new RetryTarget(this, scaleType);
        if (listener != null) {
            target.listener = listener;
        }
        // The previous request is cleared before the field is overwritten; otherwise it could no
        // longer be cancelled through this view and could still deliver its image here later.
        cancelRequest();
        this.target = target;
        // The placeholder from setPlaceholder, if any, is shown while this first attempt loads.
        Glide.with(getContext()).load(imageUrl).placeholder(placeholder).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(target); // 原尺寸加载
    }

    /**
     * Uses CENTER_CROP as the scale applied once the image arrives.
     */
    public final void load(String imageUrl, boolean showLoading) {
        load(imageUrl, showLoading, ScaleType.CENTER_CROP);
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void setRound(int round) {
        super.setRound(round);
    }

    private void cancelRequest() {
        if (target != null) {
            Glide.clear(target);
        }
    }

    /**
     * 设置loading状态
     */
    private void setLoadingState(boolean showLoading) {
        // 重置样式
        setColorFilter(null);
        // Undoes the tint, alpha and background that the give-up path in RetryTarget applies, so a
        // reused view starts from a plain style.
        setAlpha(255);
        setBackgroundColor(0);
        // set state
        if (showLoading) {
            // CENTER_INSIDE keeps the loading drawable at its own size, and onResourceReady later
            // switches to the requested scale type.
            setScaleType(ScaleType.CENTER_INSIDE);
            // 设置loading
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            // Without a current theme the loading drawable is shown untinted.
            if (theme != null) {
                // The tint is taken from the theme's gif_search_hint_color through the shared
                // color filter cache.
                ColorFilter colorFilter = ColorFilterCache.obtainColorFilter(theme.getResourceId("convenient", "gif_search_hint_color"));
                Drawable drawable = getContext().getResources().getDrawable(LOADING_RES);
                drawable.setColorFilter(colorFilter);
                setImageDrawable(drawable);
            } else {
                Drawable drawable = getContext().getResources().getDrawable(LOADING_RES);
                setImageDrawable(drawable);
            }
        }
    }

    /**
     * Called before showing either the loaded image or the error image, so any running view
     * animation stops and the loading drawable is removed.
     */
    private void resetImage() {
        clearAnimation();
        setImageDrawable(null);
    }


    /**
     * Crops a bitmap to a circle whose diameter is its shorter side, anchored at the top-left; for
     * a 200x120 bitmap the result is 120x120 and shows the left 120 pixels of the top 120 rows.
     */
    public static final class CircleCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

        public CircleCropTransformation(Context context) {
            super(context);
        }

        @Override
        public final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }

            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

            // A pooled bitmap of that size is reused when available, and a new one is allocated
            // otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The radius is half the side, so the circle touches all four edges of the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * The class name alone serves as the id because this transformation has no settings that
         * change its output.
         */
        @Override
        public final String getId() {
            return getClass().getName();
        }
    }

    /**
     * Copies the bitmap at full size with its corners rounded by a radius of 2 dp converted to
     * pixels.
     */
    public static final class RoundRectTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

        private float radius = 0f;

        /**
         * The byte argument is not read; the radius is always 2 dp.
         */
        public RoundRectTransformation(Context context, byte reserved) {
            super(context);
            radius = DisplayUtils.dipToPx(context, 2.0f);
        }

        public RoundRectTransformation(Context context) {
            this(context, (byte) 0);
        }

        @Override
        public final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (toTransform == null) {
                return null;
            }

            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public final String getId() {
            // The rounded pixel radius is part of the id, so transformations with different pixel
            // radii get different ids.
            return getClass().getName() + Math.round(radius);
        }
    }

    /**
     * Receives the results of one load call. It holds the view through a WeakReference, so a
     * pending request does not keep the view reachable, and it counts failures to decide between
     * retrying and giving up.
     */
    public static final class RetryTarget extends com.bumptech.glide.request.target.SimpleTarget {

        /**
         * Failures seen so far; starts at zero for each load call.
         */
        private int retryCount;
        private WeakReference<GlideImageView> targetView;
        /**
         * Set by load only when the view has a listener, so it may stay null, and every callback
         * checks it.
         */
        ImageLoadListener listener;
        private ImageView.ScaleType scaleType;

        public RetryTarget(GlideImageView imageView, ImageView.ScaleType scaleType) {
            targetView = new WeakReference<>(imageView);
            this.scaleType = scaleType;
        }

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
            Drawable drawable = (Drawable) resource;
            // The listener hears of success before the view is looked up, so it is told even if
            // the view has already been collected.
            if (listener != null) {
                listener.onLoadSuccess();
            }
            GlideImageView imageView = targetView.get();
            if (imageView != null) {
                imageView.resetImage();
                imageView.setImageDrawable(drawable);
                imageView.setScaleType(scaleType);
                // An animated GIF drawable does not play until it is started.
                if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                    ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).start();
                }
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            if (listener != null) {
                listener.onLoadStart();
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // Reported on every failure, including failures that are then retried.
            if (listener != null) {
                listener.onLoadError();
            }
            GlideImageView imageView = targetView.get();
            if (imageView != null) {
                // With a limit of 3, failures 1 to 3 each start another attempt and the 4th gives
                // up, so one load call makes at most four requests.
                if (retryCount < TOTAL_RETRY_TIMES) {
                    if (imageView.target != null && !TextUtils.isEmpty(imageView.url)) {
                        // Forces the loading drawable on during retries even when the original
                        // load asked for none.
                        imageView.showLoading = true;
                        imageView.setImageDrawable(null);
                        imageView.setLoadingState(imageView.showLoading);
                        // Reuses the view's current target so this RetryTarget keeps its count;
                        // unlike load, no placeholder is passed.
                        Glide.with(imageView.getContext())
                                .load(imageView.url)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .into(imageView.target);
                    }
                } else { // 显示错误及放弃
                    if (listener != null) {
                        listener.onGiveUp();
                    }
                    imageView.resetImage();
                    imageView.setImageResource(ERROR_RES);

                    // Without a current theme the error image keeps the plain style that
                    // setLoadingState reset.
                    ThemeApi theme = ThemeManager2.getInstance().currentTheme;
                    if (theme != null) {
                        imageView.setBackgroundColor(theme.getResourceId("convenient", "setting_icon_background_color"));
                        imageView.setColorFilter(theme.getResourceId("convenient", "gif_search_hint_color"));
                        // Alpha 64 of 255 shows the error image at about a quarter opacity.
                        imageView.setAlpha(64);
                    }
                }
                // Incremented after either branch, so once the limit is reached any later failure
                // on this target gives up again.
                retryCount++;
            }
        }
    }

    /**
     * Callbacks for one load: onLoadStart for each attempt, then onLoadSuccess, or onLoadError for
     * each failure, followed by onGiveUp once the last retry fails.
     */
    public interface ImageLoadListener {

        /**
         * 加载动作开始
         */
        void onLoadStart();

        /**
         * 加载出错
         */
        void onLoadError();

        /**
         * 加载成功
         */
        void onLoadSuccess();

        /**
         * 加载放弃(多次重试后仍然加载失败)
         */
        void onGiveUp();

    }

    /**
     * Makes onLoadStart and onGiveUp no-ops that subclasses cannot override, leaving only
     * onLoadError and onLoadSuccess to implement.
     */
    public abstract static class ImageLoadListenerAdapter implements ImageLoadListener {

        @Override
        public final void onLoadStart() {

        }

        @Override
        public final void onGiveUp() {

        }
    }

}
