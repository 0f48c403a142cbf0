/*
 * Loads an image URI into a SimpleDraweeView through Fresco and decodes it scaled to the view's
 * measured size. If the view has no size yet, loadImage puts the request in a
 * DeferredLoadListener. That listener is registered both for attach-state changes and for the next
 * pre-draw. The pre-draw callback calls loadImage again and unregisters itself, while a detach
 * unregisters it without loading. The only state between calls is what each listener captures.
 */
package com.baidu.alredor.common.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class FrescoImageUtils {

    /**
     * Shorthand with no controller listener and with tap-to-retry turned on.
     */
    public static void loadImage(@NonNull SimpleDraweeView view, @NonNull Uri loadImageUri, boolean autoPlayAnimations) {
        loadImage(view, loadImageUri, autoPlayAnimations, null, true);
    }

    public static void loadImage(@NonNull final SimpleDraweeView view,
                                 @NonNull final Uri loadImageUri, final boolean autoPlayAnimations,
                                 ControllerListener<ImageInfo> controllerListener, boolean tapToRetryEnabled) {
        // Measured sizes are zero before the first layout pass, for example right after inflation.
        // The immediate path needs both sizes to be non-zero.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width == 0 || height == 0) {
            // 等待View绘制完成
            final DeferredLoadListener onPreDrawListener = new DeferredLoadListener(view, loadImageUri, autoPlayAnimations, controllerListener, tapToRetryEnabled);
            // The same object is registered twice, so either the pre-draw or the detach callback
            // can remove both registrations.
            view.addOnAttachStateChangeListener(onPreDrawListener);
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnPreDrawListener(onPreDrawListener);
        } else {
            // 解码预览帧,缩放到View区域宽高
            ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder()
                    .setDecodePreviewFrame(true)
                    .build();
            // ResizeOptions built from the measured size, for example 200x200 for a 1000x1000
            // source, makes Fresco decode at the view's size instead of full resolution.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(loadImageUri)
                    .setImageDecodeOptions(imageDecodeOptions)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setAutoRotateEnabled(true) // 自动旋转
                    .build();
            // Passing the view's current controller lets Fresco reuse it rather than build a new
            // one.
            DraweeController mLoadImageDraweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(view.getController())
                    .setAutoPlayAnimations(autoPlayAnimations)
                    .setControllerListener(controllerListener)
                    .setTapToRetryEnabled(tapToRetryEnabled)
                    .build();
            view.setController(mLoadImageDraweeController);
        }
    }

    /**
     * Holds the arguments of one deferred loadImage call until the view can be measured.
     */
    public final static class DeferredLoadListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        private final SimpleDraweeView view;
        private final Uri uri;
        private final boolean autoPlay;
        private boolean tapToRetry;
        private ControllerListener<ImageInfo> listener;

        public DeferredLoadListener(SimpleDraweeView view, Uri uri, boolean autoPlay, ControllerListener<ImageInfo> listener, boolean tapToRetry) {
            this.view = view;
            this.uri = uri;
            this.autoPlay = autoPlay;
            this.tapToRetry = tapToRetry;
            this.listener = listener;
        }

        @Override
        public final boolean onPreDraw() {
            // If the view still has no size, this call registers a fresh listener and this one is
            // removed just below, so the retry moves to a later pre-draw.
            FrescoImageUtils.loadImage(view, uri, autoPlay, listener, tapToRetry);
            view.removeOnAttachStateChangeListener(this);
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);
            // Once the new controller is set, returning false cancels this draw pass. The view is
            // drawn on the next pass with the new controller set. A view still without a size lets
            // this pass go on.
            return view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0;
        }


        @Override
        public final void onViewDetachedFromWindow(View view) {
            // A detach before any pre-draw drops the pending load. A later attach does not reload,
            // because onViewAttachedToWindow does nothing.
            this.view.removeOnAttachStateChangeListener(this);
            ViewTreeObserver observer = this.view.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);
        }

        @Override
        public final void onViewAttachedToWindow(View view) {

        }
    }
}
