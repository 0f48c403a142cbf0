/*
 * Lays out the keyboard area and paints its theme background and a single-play shimmer. Theme
 * listeners registered while attached feed onThemeChanged, which picks the background drawable.
 * When theme files or drawables are missing, it starts recovery whose results come back through
 * themeCallback, onThemeRecovered or checkDownloadedTheme. dispatchDraw scales the background to
 * cover the view beneath the children, then paints the ShimmerController's composed shader above
 * them. The willNotDraw field keeps the theme's drawing choice, while shimmer code calls the
 * superclass directly to force drawing only for the life of the animation.
 */
package com.baidu.simeji.inputview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.context.FeatureGate;
import app.gallery.availability.GalleryAvailability;

import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.debug.input.ImeLifecycleTimer;
import com.baidu.simeji.inputview.shimmer.ShimmerAnimator;
import com.baidu.simeji.inputview.shimmer.ShimmerController;
import com.baidu.simeji.inputview.shimmer.ShimmerParams;
import com.baidu.simeji.inputview.shimmer.ShimmerSetupTask;
import com.baidu.simeji.inputview.shimmer.ShimmerStartTask;
import com.baidu.simeji.inputview.shimmer.ShimmerTarget;
import com.baidu.simeji.inputview.shimmer.ShimmerUpdateListener;
import com.baidu.simeji.theme.DynamicTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeCallbackRegistry;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.baidu.alredor.theme.recover.DownloadSkinRecoverHelper;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class KeyboardRegion extends RelativeLayout implements ShimmerTarget, ThemeManager2.ThemeChangeListener, ThemeCallbackRegistry.ThemeCallback {
    /**
     * Theme background image, painted only when willNotDraw and inPreview are both false;
     * backgroundWidth and backgroundHeight hold its intrinsic size for scaling.
     */
    private Drawable background;
    private int backgroundWidth;
    private int backgroundHeight;
    /**
     * Read from the theme's keyboard background_type; 1 selects an image background, and any other
     * value clears it.
     */
    private int backgroundType = 0;
    /**
     * Mirrors the last value given to this class's setWillNotDraw and starts true, like a layout's
     * default. Shimmer code changes the real view flag through super, so this copy keeps the
     * theme's choice.
     */
    boolean willNotDraw = true;
    /**
     * Exists only while a shimmer runs: it is created in the runnable posted from dispatchDraw and
     * set back to null when its animation ends.
     */
    ShimmerController<KeyboardRegion> shimmer;
    private boolean touchDisabled;
    private boolean inPreview;

    @SuppressWarnings("unused")
    public KeyboardRegion(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public KeyboardRegion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public KeyboardRegion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("unused")
    public KeyboardRegion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Listeners are added here and removed on detach, so a detached view gets no theme
        // callbacks.
        super.onAttachedToWindow();
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        ThemeCallbackRegistry.getInstance().addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        ThemeCallbackRegistry.getInstance().removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_Keyboard_total_draw");
        KeyboardTracker.startTiming("event_draw_total_keyboard");
        // In preview mode, or with drawing off, no background is painted, but the children and the
        // shimmer still are.
        if (!willNotDraw && !inPreview) {
            Drawable backgroundDrawable;
            if (null != (backgroundDrawable = background)) {
                int imageWidth = backgroundWidth;
                int imageHeight = backgroundHeight;
                int width = getWidth();
                int height = getHeight();
                // The bounds are the image's own size; the canvas transform below maps that size
                // onto the view.
                backgroundDrawable.setBounds(0, 0, imageWidth, imageHeight);
                float scale, translateX, translateY;
                // A cover-style fit compares aspect ratios by cross-multiplying. A relatively
                // wider image is scaled to the view height and centred horizontally; otherwise it
                // is scaled to the width and centred vertically, and the overflow is cropped.
                // Example: a 1080x800 view with a 1200x800 image gives 960000 > 864000, so scale
                // is 1.0 and translateX is -60, cutting 60 px from each side.
                if (imageWidth * height > width * imageHeight) {
                    scale = (float) height / imageHeight;
                    translateX = (width - imageWidth * scale) * 0.5f;
                    translateY = 0f;
                } else {
                    scale = (float) width / imageWidth;
                    translateX = 0f;
                    translateY = (height - imageHeight * scale) * 0.5f;
                }
                // Save and restore confine the translate and scale to the background, so children
                // drawn next are unaffected.
                canvas.save();
                canvas.translate(translateX, translateY);
                canvas.scale(scale, scale);
                backgroundDrawable.draw(canvas);
                canvas.restore();
            }
        }
        // Children are drawn after the background and before the shimmer, so the shimmer lies over
        // the keys.
        super.dispatchDraw(canvas);
        if (shimmer != null) {
            ShimmerController<KeyboardRegion> controller = shimmer;
            // A finished controller, or one without a mask, paints nothing.
            if (!controller.finished && controller.mask != null) {
                ShimmerParams params = controller.params;
                if (params.shimmering) {
                    if (params.paint.getShader() == null) {
                        params.paint.setShader(params.shader);
                    }
                    // move the gradient along with the current gradient position
                    float ratio = params.gradientX / params.view.getWidth();
                    // Example: gradientX 540 on a 1080-wide view gives ratio 0.5. With
                    // params.offset 200 the offset is 100, and the gradient shifts 200 px right
                    // and down.
                    float offset = params.offset * ratio;
                    Matrix matrix = params.matrix;
                    float translate = offset * 2.0F;
                    matrix.setTranslate(translate, translate);
                    params.shader.setLocalMatrix(params.matrix);
                } else {
                    params.paint.setShader(null);
                }
                Shader shader = controller.gradientPaint.getShader();
                // A new ComposeShader is built each frame, blending the mask shader with the
                // gradient in OVERLAY mode, and drawPaint fills the whole canvas with it.
                ComposeShader composeShader = new ComposeShader(controller.maskShader, shader, PorterDuff.Mode.OVERLAY);
                controller.drawPaint.setShader(composeShader);
                canvas.drawPaint(controller.drawPaint);
            }
        }
        // The flag is cleared before posting so later frames do not schedule again; the posted
        // runnable creates and starts the shimmer after this draw pass.
        if (pendingShimmer) {
            pendingShimmer = false;

            post(new Runnable() {
                @Override
                public void run() {
                    if (shimmer == null) {
                        // The end listener tears the controller down. It hides drawing again only
                        // if the theme wanted none, which the untouched willNotDraw field still
                        // records.
                        shimmer = new ShimmerController<>(KeyboardRegion.this, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ShimmerController<KeyboardRegion> controller = shimmer;
                                if (controller.animator != null) {
                                    controller.animator.cancel();
                                }
                                controller.animator = null;
                                controller.mask = null;
                                controller.maskShader = null;
                                controller.finished = true;
                                shimmer = null;
                                if (willNotDraw) {
                                    KeyboardRegion.super.setWillNotDraw(true);
                                }
                                if (DebugLog.DEBUG) DebugLog.d("KeyboardRegion", "playShimmer Done, Release");
                            }
                        });
                    }
                    // Drawing is forced on through super, leaving the willNotDraw field, and so
                    // the background decision, unchanged.
                    KeyboardRegion.super.setWillNotDraw(false);
                    if (shimmer != null) {
                        ShimmerController<KeyboardRegion> controller = shimmer;
                        if (controller.animator != null) {
                            controller.animator.cancel();
                            controller.animator = null;
                        }
                        // Any running animation is replaced by a new one: 750 ms after a 100 ms
                        // delay, played once. The fixed colours are applied before the gradient is
                        // rebuilt.
                        controller.animator = new ShimmerAnimator();
                        controller.animator.duration = 750L;
                        controller.animator.repeatCount = 0;
                        controller.animator.startDelay = 100L;
                        controller.animator.listener = new ShimmerUpdateListener(controller);
                        controller.params.setPrimaryColor(16777215);
                        controller.params.setReflectionColor(2030043135);
                        controller.params.updateGradient();
                        controller.finished = false;
                        if (!controller.animator.isAnimating()) {
                            ShimmerAnimator animator = controller.animator;
                            View target = controller.view;
                            if (!animator.isAnimating()) {
                                Runnable startTask = new ShimmerStartTask(animator, target);
                                ShimmerTarget shimmerTarget = (ShimmerTarget) target;
                                // start at once when the target is ready, else wait for its setup
                                if (!shimmerTarget.isShimmering()) {
                                    shimmerTarget.setAnimationSetupCallback(new ShimmerSetupTask(animator, startTask));
                                } else {
                                    startTask.run();
                                }
                            }
                        }
                        if (DebugLog.DEBUG) DebugLog.d("KeyboardRegion", "playShimmer");
                    }
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient depends on the view size, so it is rebuilt whenever the size changes while
        // a shimmer exists.
        if (shimmer != null)
            shimmer.params.updateGradient();
    }

    @Override
    public void onThemeChanged(final ThemeApi theme) {
        if (DebugLog.DEBUG) {
            DebugLog.d("KeyboardRegion", "onThemeChanged() called with: " + "theme = [" + theme + "]");
            DebugLog.d("ThemeRecoverCallbackManager", "KeyboardRegion onThemeChanged " + theme);
        }
        // A null theme is ignored, so the state from the previous theme stays in place.
        if (theme == null) return;
        backgroundType = theme.getDimension("keyboard", "background_type");
        if (backgroundType == 1) {
            background = theme.getDrawable("keyboard", "background");
            // A missing image starts recovery: asynchronously for a ZipCustomTheme, answered by
            // themeCallback, and through a directory check for a DynamicTheme. Drawing is still
            // enabled, and dispatchDraw skips a null background until recovery supplies one.
            if (background == null) {
                if (theme instanceof ZipCustomTheme) {
                    ((ZipCustomTheme) theme).recoverSkinAsync(themeCallback);
                }
                if (theme instanceof DynamicTheme) {
                    StatisticLogger.logEventById(100967);
                    checkDownloadedTheme(((DynamicTheme) theme));
                }
            }
            if (background != null) {
                backgroundWidth = background.getIntrinsicWidth();
                backgroundHeight = background.getIntrinsicHeight();
            }
            setWillNotDraw(false);
        } else {
            background = null;
            backgroundWidth = 0;
            backgroundHeight = 0;
            setWillNotDraw(true);
        }
        // Redraws and re-lays out for the new background before the file checks below start.
        refresh();
        // On a worker thread, recovery runs if any of four files is missing from the drawable
        // directory. For skin name x these are skin_x_box, skin_x_icon, skin_x_share and
        // apk_banner_preview.
        if (theme != null && theme instanceof ZipCustomTheme) {
            final ZipCustomTheme zip = (ZipCustomTheme) theme;
            WorkerThreadPool.getInstance().executeImmediate(new Runnable() {
                @Override
                public void run() {
                    String themeName = zip.getSkinName();
                    String path = zip.getDrawableDir();
                    String barBgName = "skin_" + themeName + "_box";
                    String vBarBgName = "skin_" + themeName + "_icon";
                    String vBarBgShareName = "skin_" + themeName + "_share";

                    String bannerImageName = "apk_banner_preview";

                    String boxPath = new StringBuilder(path).append("/").append(barBgName).toString();
                    String iconPath = new StringBuilder(path).append("/").append(vBarBgName).toString();
                    String sharePath = new StringBuilder(path).append("/").append(vBarBgShareName).toString();
                    String bannerPath = new StringBuilder(path).append("/").append(bannerImageName).toString();

                    boolean doRecover = !FileUtils.checkFileExist(boxPath) || !FileUtils.checkFileExist(iconPath) || !FileUtils.checkFileExist(sharePath) || !FileUtils.checkFileExist(bannerPath);
                    if (doRecover) {
                        zip.recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                            @Override
                            public void onPrepare() {
                                StatisticLogger.logEventById(100964);
                                StatisticLogger.logEventById(100965);
                            }

                            @Override
                            public void onRecovered(ThemeApi theme) {
                                StatisticLogger.logEventById(100966);
                            }
                        });
                    }
                }
            });

            // Checked on the calling thread, independently of the file check above: a missing
            // candidate or convenient background also starts recovery.
            Drawable candidateBackground = zip.getDrawable("candidate", "background");
            Drawable convenientBackground = zip.getDrawable("convenient", "background");
            boolean bValue = candidateBackground == null || convenientBackground == null;
            if (bValue) {
                zip.recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                    @Override
                    public void onPrepare() {
                        StatisticLogger.logEventById(100964);
                        StatisticLogger.logEventById(100965);
                    }

                    @Override
                    public void onRecovered(ThemeApi theme) {
                        StatisticLogger.logEventById(100966);
                    }
                });
            }
        }
        // A DynamicTheme's drawable directory is checked on every theme change, not only when its
        // background is missing.
        if (theme != null && theme instanceof DynamicTheme) {
            checkDownloadedTheme(((DynamicTheme) theme));
        }
        if (theme == null && FeatureGate.isEnabled()) {
            if (DebugLog.DEBUG) {
                DebugLog.d("KeyboardRegion", "Keyboard abnormality black/white");
            }
            StatisticLogger.logEventById(100968);
        }
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        super.setWillNotDraw(willNotDraw);
        this.willNotDraw = willNotDraw;
    }

    /**
     * invalidate repaints the background, and requestLayout re-measures after a theme change.
     */
    public final void refresh() {
        invalidate();
        requestLayout();
    }

    @SuppressWarnings("unused")
    public float getGradientX() {
        return shimmer != null ? shimmer.params.gradientX : 0;
    }

    @SuppressWarnings("unused")
    public void setGradientX(float value) {
        if (shimmer != null) {
            ShimmerParams params = shimmer.params;
            params.gradientX = value;
            params.view.invalidate();
        }
    }

    /**
     * Like the other shimmer setters here, it does nothing when no controller exists.
     */
    @Override
    public void setShimmering(boolean shimmering) {
        if (shimmer != null) {
            shimmer.setShimmering(shimmering);
        }
    }

    @Override
    public final boolean isShimmering() {
        return shimmer != null && shimmer.params.animationSetUp;
    }

    @Override
    public void setAnimationSetupCallback(ShimmerParams.SetupCallback callback) {
        if (shimmer != null) {
            shimmer.setAnimationSetupCallback(callback);
        }
    }

    @SuppressWarnings("unused")
    public int getPrimaryColor() {
        return shimmer != null ? shimmer.params.primaryColor : 0;
    }

    public void setPrimaryColor(int primaryColor) {
        if (shimmer != null) {
            shimmer.params.setPrimaryColor(primaryColor);
        }
    }

    @SuppressWarnings("unused")
    public int getReflectionColor() {
        return shimmer != null ? shimmer.params.reflectionColor : 0;
    }

    public void setReflectionColor(int reflectionColor) {
        if (shimmer != null) {
            shimmer.params.setReflectionColor(reflectionColor);
        }
    }

    public void setTouchDisable(boolean disabled) {
        touchDisabled = disabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDisabled || GalleryAvailability.hasActiveGifView()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * While true, dispatchDraw skips the theme background.
     */
    public void setInPreview(boolean inPreview) {
        this.inPreview = inPreview;
    }

    /**
     * Recovery callback for a ZipCustomTheme whose background image was missing. On success it
     * loads the image, turns drawing on and refreshes; if the image is still missing, drawing and
     * layout are left as they are.
     */
    private ZipCustomTheme.RecoverCallback themeCallback = new ZipCustomTheme.RecoverCallback() {

        @Override
        public void onPrepare() {
            StatisticLogger.logEventById(100976);
            StatisticLogger.logEventById(100977);
        }

        @Override
        public void onRecovered(ThemeApi theme) {
            background = theme.getDrawable("keyboard", "background");
            if (null != background) {
                StatisticLogger.logEventById(100978);
                backgroundWidth = background.getIntrinsicWidth();
                backgroundHeight = background.getIntrinsicHeight();

                setWillNotDraw(false);
                if (DebugLog.DEBUG) {
                    DebugLog.d("ThemeRecoverCallbackManager", "KeyboardRegion call update()");
                }
                refresh();
            }
        }
    };

    @Deprecated
    public static void deprecatedNoOp() {
    }

    /**
     * A static request flag read and cleared in dispatchDraw; while it is true, the next draw of
     * any instance schedules a shimmer.
     */
    private static boolean pendingShimmer;

    @Override
    public final void onThemeRecovered(ThemeApi theme) {
        background = theme.getDrawable("keyboard", "background");
        if (null != background) {
            backgroundWidth = background.getIntrinsicWidth();
            backgroundHeight = background.getIntrinsicHeight();

            setWillNotDraw(false);
            if (DebugLog.DEBUG) {
                DebugLog.d("ThemeRecoverCallbackManager", "KeyboardRegion call update()");
            }
            refresh();
        }
    }

    /**
     * Inside a Task2 task, counts the files that start with any of four background name prefixes.
     * Any count other than 4 starts recovery, including a missing directory (count 0) or extra
     * matching files. The background is then reloaded on the UI thread whether or not recovery
     * succeeded.
     */
    private void checkDownloadedTheme(final DynamicTheme theme) {
        Task2.execute(new Callable<Object>() {
            @Override
            public Object call() {
                File file = new File(theme.getDrawableDir());
                String[] fileNames = file.list();
                int length = 0;
                if (fileNames != null) {
                    for (String name : fileNames) {
                        if (name.startsWith("skin_candidate_background_land_1080")
                                || name.startsWith("skin_candidate_background_port_1080")
                                || name.startsWith("skin_keyboard_background_land_1080")
                                || name.startsWith("skin_keyboard_background_port_1080"))
                            length++;
                    }
                }
                if (length != 4) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("checkDownloadTheme", "checkDownloadTheme drawable miss and recover");
                    }
                    boolean isRecovered = DownloadSkinRecoverHelper.recoverDownloadSkin(theme.themeSource, theme.getSkinName());
                    if (!isRecovered) {
                        // A failed recovery only adds an error report; the reload below still
                        // runs.
                        theme.showError("", "");
                    }
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            background = theme.getDrawable("keyboard", "background");
                            if (null != background) {
                                backgroundWidth = background.getIntrinsicWidth();
                                backgroundHeight = background.getIntrinsicHeight();

                                setWillNotDraw(false);
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("ThemeRecoverCallbackManager", "KeyboardRegion call update()");
                                }
                                refresh();
                            }
                        }
                    });
                }
                return null;
            }
        });
    }
}
