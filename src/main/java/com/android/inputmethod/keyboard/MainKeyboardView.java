/*
 * Main keyboard view: it routes touches to per-pointer trackers, draws key previews, gesture
 * trails and floating text on a shared overlay view, and on long press opens a more-keys panel,
 * the emoji menu or voice input. Touches enter onTouchEvent. From there they are either consumed
 * by the scroll facade, handed whole to the multi-touch tracker on devices without distinct
 * multitouch, or sent through handleTouchEvent to the PointerTracker for that pointer id.
 * PointerTracker keeps static state shared by every view, so the action listener, detector and
 * tracker listener are pushed to it only outside preview mode. They are cleared again on detach.
 * Each preview call first refreshes the overlay geometry from this view's window location, and the
 * overlay itself is looked up from the root view on attach. Built more-keys keyboards are cached
 * per parent key and dropped whenever a keyboard is set.
 */
package com.android.inputmethod.keyboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.context.FeatureGate;
import app.context.InputMethodHelper;
import app.base.core.display.DisplayState;
import app.action.ActionHelper;
import app.gallery.availability.GalleryAvailability;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import app.base.context.keyboard.KeyboardHelper;
import app.settings2.SettingsRefresher;
import app.share.IconButtonConfig;
import app.share.ShareStatusHelper;
import app.suggestion.InputViewRegistry;

import com.android.inputmethod.keyboard.detector.KeyHysteresis;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.FloatingPreview;
import com.android.inputmethod.keyboard.internal.GestureHandler;
import com.android.inputmethod.keyboard.internal.GestureTrail;
import com.android.inputmethod.keyboard.internal.KeyPreviewManager;
import com.android.inputmethod.keyboard.internal.KeyPreviewParams;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.keyboard.internal.MultiTouchTracker;
import com.android.inputmethod.keyboard.internal.PreviewHandler;
import com.android.inputmethod.keyboard.internal.SlidingKeyPreview;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.input.InputLogic;
import com.lantavel.core.bridge.CoreRegistry;
import com.lantavel.core.ime.api.ImeHolder;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.debug.input.ImeLifecycleTimer;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.KeyboardActionListener;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.animation.AnimatorParams;
import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;
import com.baidu.alredor.inputview.animation.SpacebarKeyboardView;
import com.baidu.alredor.keyboard.commom.ImeLifecycleManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeSetter;
import com.baidu.simeji.theme.drawable.animators.AnimatorDrawable;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.baidu.simeji.widget.EmojiMenuBase;

import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

public class MainKeyboardView extends SpacebarKeyboardView implements GestureHandler.Listener, PreviewHandler.Listener, PagerScroller.PagerListener, PointerTracker.Listener {
    /**
     * Static, so every instance shares one handler bound to the looper of the thread that
     * initialises the class; it runs the posted pre-Lollipop key previews and the delayed
     * tap-effect hints.
     */
    private static final Handler handler = new Handler();
    private PagerScroller moreKeysPanel;
    private EmojiMenuBase emojiMenu;
    /**
     * Checked before each touch of PointerTracker's static state. It is still false while the
     * constructor runs, so PointerTracker.init in applyAttributes always runs at construction.
     */
    private boolean previewMode;
    private boolean touchDisabled;
    private boolean keyPreviewEnabled = true;
    private boolean redPointEnabled = true;
    private KeyboardActionListener keyboardViewParent = KeyboardActionListener.emptyListener;
    /**
     * Weak keys let an entry go once its parent key is no longer reachable. The map is also
     * cleared in setKeyboard and resetKeyboardState, because cached panels belong to the keyboard
     * that built them.
     */
    private final WeakHashMap<Key2, Keyboard> moreKeysKeyboardCache = new WeakHashMap<>();
    private final PreviewHandler previewHandler = new PreviewHandler(this);
    private boolean hardwareLayer;
    /**
     * Set by onThemeChanged when the theme object changes; the next onDraw adds its own time to
     * drawTimeTotal, logs the sum, then clears both.
     */
    private boolean drawTimingActive;
    long drawTimeTotal;
    /**
     * Set on every attach and consumed by the first red-point draw after it, so the red-point
     * event is logged at most once per attach.
     */
    private boolean firstAttach = false;
    protected final GestureHandler gestureHandler;
    protected final KeyHysteresis keyDetector;
    /**
     * Non-null only when the device lacks the distinct-multitouch feature; onTouchEvent then gives
     * it every event instead of handleTouchEvent.
     */
    protected final MultiTouchTracker multiTouchTracker;
    protected final KeyPreviewParams keyPreviewDrawParams;
    public final KeyPreviewManager keyDrawer;
    protected final PreviewAnimationPlayer keyPreviewManager;
    private final boolean showMoreKeysAtTouchedPoint;
    private int floatingPreviewLingerTimeout;
    private final FloatingPreview floatingPreview;
    private final GestureTrail gestureTrail;
    private final SlidingKeyPreview slidingKeyPreview;
    private final View moreKeysContainer;
    private final ObjectAnimator altCodeFadeOutAnimator;
    private final ObjectAnimator altCodeFadeInAnimator;
    private Keyboard2 keyboardActionListener;
    /**
     * Reused buffer for getLocationInWindow; updateDrawingViewGeometry refreshes it, and the
     * preview drawers read it as this view's window origin.
     */
    protected final int[] location = new int[2];
    protected DrawingPreviewPlacerView drawingPreviewView;
    private  Paint redPointPaint;
    /**
     * Pixel sizes converted from 4dp and 3dp in the constructor, used for the red point on keys
     * other than key_emoji.
     */
    private final int redPointRadius;
    private final int redPointInset;

    /**
     * Despite its type name, it also takes touches first, adds its own drawing after the keys and
     * decides whether icons are drawn.
     */
    private MainKeyboardScrollFacade keyHintDrawer;

    public MainKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mainKeyboardViewStyle);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every value is read from the styled attributes before recycle() at the end of this
        // block; the only later uses are ints and objects taken out here.
        final TypedArray mainKeyboardViewAttrs = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle, R.style.MainKeyboardView);
        final int ignoreAltCodeKeyTimeout = mainKeyboardViewAttrs.getInt(R.styleable.MainKeyboardView_ignoreAltCodeKeyTimeout, 0);
        final int gestureRecognitionUpdateTime = mainKeyboardViewAttrs.getInt(R.styleable.MainKeyboardView_gestureRecognitionUpdateTime, 0);
        this.gestureHandler = new GestureHandler(this, ignoreAltCodeKeyTimeout, gestureRecognitionUpdateTime);

        final float keyHysteresisDistance = mainKeyboardViewAttrs.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistance, 0);
        final float keyHysteresisDistanceForSlidingModifier =
                mainKeyboardViewAttrs.getDimension(R.styleable.MainKeyboardView_keyHysteresisDistanceForSlidingModifier, 0);
        this.keyDetector = new KeyHysteresis(keyHysteresisDistance, keyHysteresisDistanceForSlidingModifier);

        // Runs while previewMode is still false, so the static PointerTracker gets the gesture
        // handler from any instance, preview views included.
        this.applyAttributes(mainKeyboardViewAttrs);

        // A device that reports distinct multitouch gets null here and is handled through the
        // per-pointer trackers instead.
        this.multiTouchTracker = context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch.distinct") ? null
                : new MultiTouchTracker();

        final int altCodeKeyWhileTypingFadeoutAnimatorResId = mainKeyboardViewAttrs.getResourceId(R.styleable.MainKeyboardView_altCodeKeyWhileTypingFadeoutAnimator, 0);
        final int altCodeKeyWhileTypingFadeinAnimatorResId = mainKeyboardViewAttrs.getResourceId(R.styleable.MainKeyboardView_altCodeKeyWhileTypingFadeinAnimator, 0);
        this.keyPreviewDrawParams = new KeyPreviewParams(mainKeyboardViewAttrs);
        this.keyDrawer = new KeyPreviewManager(this.keyPreviewDrawParams);
        this.keyPreviewManager = new PreviewAnimationPlayer();
        final int moreKeysKeyboardLayoutId = mainKeyboardViewAttrs.getResourceId(R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0);
        this.showMoreKeysAtTouchedPoint = mainKeyboardViewAttrs.getBoolean(R.styleable.MainKeyboardView_showMoreKeysKeyboardAtTouchedPoint, false);
        this.floatingPreviewLingerTimeout = mainKeyboardViewAttrs.getInt(R.styleable.MainKeyboardView_gestureFloatingPreviewTextLingerTimeout, 0);
        this.floatingPreview = new FloatingPreview(mainKeyboardViewAttrs);
        this.gestureTrail = new GestureTrail(mainKeyboardViewAttrs);
        this.slidingKeyPreview = new SlidingKeyPreview(mainKeyboardViewAttrs);
        mainKeyboardViewAttrs.recycle();
        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflated with no parent, so the container has no layout params until a panel attaches
        // it. showMoreKeysPanel reuses this one container for every panel.
        this.moreKeysContainer = inflater.inflate(moreKeysKeyboardLayoutId, null);
        // A resource id of 0 may leave these animators null; crossFadeAnimators returns early when
        // either is missing.
        this.altCodeFadeOutAnimator = loadAnimator(altCodeKeyWhileTypingFadeoutAnimatorResId, this);
        this.altCodeFadeInAnimator = loadAnimator(altCodeKeyWhileTypingFadeinAnimatorResId, this);
        // Starts as the empty listener so the pointer trackers never get null before
        // setKeyboardActionListener is called.
        keyboardActionListener = Keyboard2.EMPTY;

        // red point
        redPointPaint = new Paint();
        redPointPaint.setAntiAlias(true);
        redPointPaint.setColor(getResources().getColor(R.color.color_red_point));
        // 4dp radius and 3dp inset, rounded down to whole pixels by the int cast.
        redPointRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());
        redPointInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, getResources().getDisplayMetrics());

        // Created last because it receives this view.
        keyHintDrawer = new MainKeyboardScrollFacade(this);
    }

    protected void applyAttributes(final TypedArray mainKeyboardViewAttrs) {
      if(!previewMode) {
          PointerTracker.init(mainKeyboardViewAttrs, this.gestureHandler);
      }
    }


    /**
     * Continues the reverse animation from where the running one stopped. Example: out is running
     * at fraction 0.3 and in lasts 200 ms, so out is cancelled, fraction = 1 - 0.3 = 0.7, and in
     * starts at 140 ms. If out was not running, in starts from 0.
     */
    private static void crossFadeAnimators(final ObjectAnimator outAnimator, final ObjectAnimator inAnimator) {
        if (outAnimator == null || inAnimator == null) {
            return;
        }
        final float fraction;
        if (outAnimator.isStarted()) {
            outAnimator.cancel();
            fraction = 1.0f - outAnimator.getAnimatedFraction();
        } else {
            fraction = 0.0f;
        }
        final long startTime = (long) (inAnimator.getDuration() * fraction);
        inAnimator.start();
        inAnimator.setCurrentPlayTime(startTime);
    }

    @Override
    public final void startAltCodeKeyFadeIn() {
        crossFadeAnimators(this.altCodeFadeOutAnimator, this.altCodeFadeInAnimator);
    }

    @Override
    public final void startAltCodeKeyFadeOut() {
        crossFadeAnimators(this.altCodeFadeInAnimator, this.altCodeFadeOutAnimator);
    }

    /**
     * The listener is stored even in preview mode, so onAttachedToWindow can push it to
     * PointerTracker later.
     */
    public void setKeyboardActionListener(final Keyboard2 listener) {
        keyboardActionListener = listener;
        if(!previewMode){
            PointerTracker.setKeyboardActionListener(listener);
        }
    }

    /**
     * Adds the detector's offsetX only to non-negative coordinates. Example: offsetX -5 maps x =
     * 100 to 95, while x = -3 comes back unchanged.
     */
    public final int applyKeyOffsetX(int x) {
        boolean positive = true;
        if (x >= 0) {
            positive = true;
        } else {
            positive = false;
        }
        if (positive) {
            return x + this.keyDetector.offsetX;
        }
        return x;
    }

    /**
     * Same rule as applyKeyOffsetX, using the detector's offsetY.
     */
    public final int applyKeyOffsetY(final int y) {
        boolean positive = true;
        if (y >= 0) {
            positive = true;
        } else {
            positive = false;
        }
        if (positive) {
            return this.keyDetector.offsetY + y;
        }
        return y;
    }

    @Override
    public void setKeyboard(final Keyboard kb) {
        // The parent is told first and the gesture state is reset before super.setKeyboard, so no
        // gesture runs on against the old keyboard's keys.
        this.keyboardViewParent.onGestureEvent(kb);
        this.gestureHandler.resetState();
        super.setKeyboard(kb);
        // Read after super.setKeyboard, so getKeyboard() already returns kb.
        final int types = getKeyboard().keyboardId.mode;
        final boolean isEnglishKeyboardType = KeyboardId.isSupported(types) && DictionaryUtils.isEnglishCurrent();
        // 0 only when the mode is supported by KeyboardId and the current dictionary is English;
        // otherwise -1 is passed to the detector.
        final int gesturePosition = isEnglishKeyboardType ? 0 : -1;
        // Negating the padding and adding the vertical correction shifts touch coordinates into
        // the keyboard's own coordinate space.
        this.keyDetector.configure(kb, -this.getPaddingLeft(), -this.getPaddingTop() + this.getVerticalCorrection(), gesturePosition);
        if (!previewMode) {
            PointerTracker.setDetector(this.keyDetector);
        }
        this.moreKeysKeyboardCache.clear();
        // The scroll facade gets the same origin as the detector, but only when DebugConfig
        // reports a non-debug build.
        if (!debug.DebugConfig.isDebug()) {
            keyHintDrawer.setKeyboard(kb, -this.getPaddingLeft(), -this.getPaddingTop() + this.getVerticalCorrection());
        }
    }

    public void setKeyboardViewParent(final KeyboardActionListener listener) {
        this.keyboardViewParent = listener;
        // The new parent gets the default key label flags at once instead of waiting for the next
        // change.
        this.keyboardViewParent.onKeyCode(getDefaultKeyLabelFlags());
    }

    /**
     * showPreview gates showKeyPreview and the preview flag used when a panel opens; lingerTimeout
     * is the dismiss delay on views without hardware acceleration.
     */
    public final void setKeyPreviewTapParams(boolean showPreview, int lingerTimeout) {
        this.keyPreviewDrawParams.showPreview = showPreview;
        this.keyPreviewDrawParams.lingerTimeout = lingerTimeout;
    }
    public final void setKeyPreviewGeometry(boolean enabled, float previewScale, float previewAlpha, int  previewPadding) {
        this.keyPreviewDrawParams.enabled = enabled;
        this.keyPreviewDrawParams.previewScale = previewScale;
        this.keyPreviewDrawParams.previewAlpha = previewAlpha;
        this.keyPreviewDrawParams.previewPadding = previewPadding;
    }

    protected final void updateDrawingViewGeometry() {
        // The location is refreshed even when no overlay is bound, because the panel and preview
        // code read it directly.
        this.getLocationInWindow(this.location);
        if(this.drawingPreviewView != null){
            // The hardware layer is applied only when setHardWare(true) was called.
            if (this.hardwareLayer)
                this.drawingPreviewView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            this.drawingPreviewView.updateGeometry(this.location, this.getWidth(), this.getHeight(), this.getLeft(), this.getTop(), DisplayState.current());
        }
    }

    /**
     * Finds the overlay by id in the root view and shares it among the trail, floating preview,
     * sliding preview and tap-effect player, so all of them draw into one view.
     */
    private void bindDrawingView() {
        View root = getRootView();
        if (root == null) {
            return;
        }
        this.drawingPreviewView = (DrawingPreviewPlacerView) root.findViewById(R.id.drawing_view);
        gestureTrail.bindView(drawingPreviewView);
        floatingPreview.bindView(drawingPreviewView);
        slidingKeyPreview.bindView(drawingPreviewView);
        keyPreviewManager.previewView =  drawingPreviewView;
    }

    @Override
    public final void cancelAllOngoingEvents() {
        // Stops each animating drawable before the list is cleared, so no tap effect keeps running
        // after its entry is gone; all pointer trackers are then cleared as well.
        this.keyDrawer.reset();
        final PreviewAnimationPlayer player = this.keyPreviewManager;
        for (int i = 0; i < player.drawables.size(); ++i) {
            final Drawable drawable = player.drawables.get(i);
            if (drawable instanceof AnimatorDrawable) {
                ((AnimatorDrawable) drawable).stop();
            }
        }
        player.drawables.clear();
        PointerTracker.clearAll();
    }



    @Override
    public void showKeyPreview(final Key2 popupKey) {
        // Stops for a missing key or keyboard, when previews are off in the params, or for
        // modifier keys. keyPreviewEnabled, set from the theme, adds a further gate.
        if(popupKey == null) return ;
        if(this.getKeyboard() == null) return;
        if(!this.keyPreviewDrawParams.showPreview || popupKey.isModifier()) return;

        if(this.keyPreviewEnabled) {
            // From Lollipop on, the preview is shown at once. Older versions post it to the static
            // handler, so the geometry and theme are read when the runnable runs, not now.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                this.updateDrawingViewGeometry();
                if(this.getTheme() != null) {
                    this.keyDrawer.showKeyPreview(popupKey, getTheme(), this.keyDrawParams, this.getWidth(), this.location, this.drawingPreviewView);
                }
            }else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDrawingViewGeometry();
                        if(getTheme() != null) {
                            keyDrawer.showKeyPreview(popupKey, getTheme(), keyDrawParams, getWidth(), location, drawingPreviewView);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void hideKeyPreview(final Key2 key) {
        // Passes startFadeout true, while showMoreKeysPanel hides the parent key's preview with
        // false.
        this.setKeyPreviewVisible(key, true);
    }

    private void setKeyPreviewVisible(final Key2 popupKey, final boolean startFadeout) {
        KeyPreviewManager drawerHolder = this.keyDrawer;
        drawerHolder.dismissKeyPreview(popupKey,startFadeout);
    }

    @Override
    public void hideKeyPreviewDelayed(final Key2 popupKey) {
        // Without hardware acceleration the preview stays for the configured linger timeout; with
        // it, the dismissal is posted after a fixed 50 ms.
        if(!isHardwareAccelerated()) {
            this.previewHandler.postPreview(this.keyPreviewDrawParams.lingerTimeout, popupKey);
        } else {
            this.previewHandler.postPreview(50L, popupKey);
        }

    }
    public KeyPreviewParams getKeyPreviewDrawParams(){
        return this.keyPreviewDrawParams;
    }

    public void setSlidingKeyInputPreviewEnabled(final boolean enabled) {
        this.slidingKeyPreview.enabled = enabled;
    }

    @Override
    public final void showSlidingKeyPreview(final PointerTracker tracker) {
        this.updateDrawingViewGeometry();
        this.slidingKeyPreview.show(tracker);
    }

    @Override
    public final void cancelSlidingKeyPreview() {
        this.slidingKeyPreview.cancel();
    }

    @Override
    public final void showGestureTrail(final Dictionary pointer, final boolean confirmed) {
        this.updateDrawingViewGeometry();
        // The trail data and confirmed flag go straight to the floating preview after the overlay
        // geometry is refreshed.
        this.floatingPreview.showTrail(pointer, confirmed);
    }

    /**
     * Posts MSG_DISMISS_FLOATING_PREVIEW to the preview handler after the floating-preview linger timeout.
     */
    public final void postDismissFloatingPreview() {
        this.updateDrawingViewGeometry();
        this.previewHandler.sendMessageDelayed(this.previewHandler.obtainMessage(PreviewHandler.MSG_DISMISS_FLOATING_PREVIEW), this.floatingPreviewLingerTimeout);
    }

    @Override
    public void showGestureFloatingPreviewAt(int x, int y){
        // Both the player and a bound overlay are required, so nothing plays before
        // onAttachedToWindow has found the overlay.
        if(this.keyPreviewManager != null && this.drawingPreviewView != null) {
            this.updateDrawingViewGeometry();
            this.getLocationInWindow(location);
            this.keyPreviewManager.startAnimation(this.location, x, y);
        }
    }

    @Override
    public final void showGesturePreview(final PointerTracker tracker, final boolean showFloatingPreviewText) {
        this.updateDrawingViewGeometry();
        // The trail is always drawn, and the floating word text only on request; each drawer still
        // obeys its own enabled flag from setGestureFlags.
        if (showFloatingPreviewText) {
            this.floatingPreview.show(tracker);
        }
        this.gestureTrail.show(tracker);
    }

    @Override
    public final void handleLongPress(final PointerTracker tracker) {
        // The event is logged after the attempt, whether or not a panel, menu or voice input
        // actually opened.
        this.showMoreKeysPanel(tracker);
        StatisticLogger.logEventById(101096);
    }

    public void setMainDictionaryAvailability(final boolean mainDictionaryAvailable) {
        PointerTracker.setDictionaryAvailable(mainDictionaryAvailable);
    }

    public void setKeyPreview(final boolean keyPreview) {
        this.keyPreviewEnabled = keyPreview;
    }

    public final void setGestureFlags(final boolean gestureEnabled, final boolean previewEnabled, final boolean previewWordText) {
        PointerTracker.setGestureEnabled(gestureEnabled);
        // Turning gestures off disables both previews whatever the other flags say. Example:
        // (false, true, true) leaves both disabled, while (true, false, true) enables only the
        // floating text.
        final boolean showTrail = gestureEnabled && previewEnabled;
        final boolean showFlippingPreview = gestureEnabled && previewWordText;
        this.floatingPreview.enabled = showFlippingPreview;
        this.gestureTrail.enabled = showTrail;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach cleared the static listeners, so every attach outside preview mode installs them
        // again.
        if(!previewMode) {
            PointerTracker.setKeyboardActionListener(keyboardActionListener);
            PointerTracker.setTrackerListener(this);
        }

        this.bindDrawingView();

        firstAttach = true;
        // The flag is written on every attach while red points are enabled.
        if (redPointEnabled) {
            MainProcessPreference.putBoolean(getContext(), "red_point_key_emoji_showed", false);
        }
    }

    /**
     * Re-runs the parent attach and rebinds the overlay without re-registering the PointerTracker
     * listeners that onAttachedToWindow installs.
     */
    protected final void reattachDrawingView() {
        super.onAttachedToWindow();
        this.bindDrawingView();
    }

    /**
     * Runs only the parent detach, leaving the static PointerTracker listener and tracker listener
     * in place.
     */
    protected final void superDetachFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swaps in the empty listener rather than null, so trackers that are still pending call a
        // no-op.
        if(!previewMode) {
            PointerTracker.setKeyboardActionListener(Keyboard2.EMPTY);
            PointerTracker.setTrackerListener(null);
        }
    }

    @Override
    protected final boolean shouldDrawIcons() {
        // Falls back to the parent's rule until the facade exists; after that, icons are drawn
        // only in stroke mode or while the facade is scrolled horizontally.
        if (keyHintDrawer == null) {
            return super.shouldDrawIcons();
        }
        return keyHintDrawer.isStrokeMode() || keyHintDrawer.getScrollX() != 0;
    }

    @Override
    public final void showMoreKeysPanel(final PointerTracker tracker) {
        // Only one panel at a time. A tracker with no key, or a pointer the emoji menu already
        // owns, also stops here.
        if (this.isMoreKeysPanelShowing()) {
            return;
        }

        final Key2 parentKey = tracker.key;
        if (parentKey == null) {
            return;
        }

        final int pointerId = tracker.pointerId;
        if (emojiMenu != null && emojiMenu.isShownInCurrentTracker(pointerId)) {
            return;
        }

        final Keyboard2 listener = this.keyboardActionListener;
        final InputMethodHelper controller = InputViewRegistry.getInstance().controller;
        DisplayState.current();
        // The voice-entry value from AbTestManager picks the path. 0 with a controller cancels the
        // ongoing events; 2 starts voice input; other values do nothing here. None of these
        // branches returns, so the panel code below still runs.
        if (parentKey.isSpecialKey()){
            AbTestManager.getInstance();
            StatisticLogger.logEvent(200745, AbTestManager.getKeyboardVoiceEntryLabel());
            AbTestManager.getInstance();
            int voiceEntry = AbTestManager.getKeyboardVoiceEntry();
            if (voiceEntry == 0) {
                // With voice entry 0 and no controller, nothing opens at all.
                if (InputViewRegistry.getInstance().controller == null) return;
                cancelAllOngoingEvents();
            }else if (voiceEntry == 2){
                StatisticLogger.logEventById(100580);
                // With sharing enabled, voice input starts directly. Otherwise, if voice can be
                // used and a controller with a typeHelper exists, the start is wrapped in an
                // action for ActionHelper; if voice cannot be used, it starts directly.
                if (ShareStatusHelper.isShareEnabled()) {
                    resetTouchState();
                    startVoiceInput(controller);
                } else {
                    KeyboardHelper.prepare();
                    if (KeyboardHelper.canUseVoice()) {
                        if (controller != null && controller.typeHelper != null) {
                            IconButtonConfig.ActionListener action = new IconButtonConfig.ActionListener() {
                                @Override
                                public void onAction() {
                                    resetTouchState();
                                    startVoiceInput(controller);
                                }
                            };
                            String label = IconButtonConfig.voiceLongLabel;
                            IconButtonConfig config = new IconButtonConfig(action, label);
                            ActionHelper.handleAction(config);
                        }
                    } else {
                        resetTouchState();
                        startVoiceInput(controller);
                    }
                }
            }
        } else {
            DisplayState.current();
            // Codes 10 and -12 open the emoji menu when the emoji bar should show and the delegate
            // is not ready. This path always returns, so no more-keys panel follows.
            if ((parentKey.getCode() == 10 || parentKey.getCode() == -12)
                    && KeyboardLayoutUtils.shouldShowEmojiBar() && !ImeHolder.getInstance().delegate.isReady()){
                // Inflated once, with layout params of screen width by keyboard height including
                // padding; later opens detach the existing menu and add it above the keyboard
                // region again.
                if (emojiMenu == null) {
                    emojiMenu = (EmojiMenuBase) inflate(this.getContext(), R.layout.emoji_menu, null);
                    int width = KeyboardHeightManager.getScreenWidth(FeatureGate.appContext);
                    int height = KeyboardHeightManager.getKeyboardHeightWithPadding(FeatureGate.appContext);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    emojiMenu.setLayoutParams(layoutParams);
                    InputViewRegistry.getInstance();
                    InputViewRegistry.addViewAbove(emojiMenu, InputViewRegistry.getInstance().keyboardRegion);
                    emojiMenu.openMenu(tracker);
                    return;
                }
                ViewUtils.removeFromParent(emojiMenu);
                InputViewRegistry.getInstance();
                InputViewRegistry.addViewAbove(emojiMenu, InputViewRegistry.getInstance().keyboardRegion);
                emojiMenu.openMenu(tracker);
                return;
            }

            DisplayState.current();
            if (parentKey.getCode() != 32 && parentKey.getCode() != -47) {
                // A flagged key inputs its first more key directly instead of opening a panel.
                if ((parentKey.flags & 0x10000000) != 0) {
                    // moreKeys must have at least one entry here. The tracker is marked
                    // long-pressed, its timers are cancelled and it is released before the
                    // listener sees a full press, input and release of that code, so the original
                    // key never commits.
                    final int code = parentKey.moreKeys[0].code;
                    tracker.onLongPressed();
                    tracker.cancelKeyTimers();
                    tracker.updateKey(tracker.key);
                    PointerTracker.trackerCallback.onTrackerReleased(tracker);
                    listener.onKeyPressed(code, 0, true);
                    listener.onCodeInput(code, -1, -1, false);
                    listener.onKeyReleased(code, false);
                    return;
                }
            } else {
                // Codes 32 and -47. Voice entry other than 2 starts voice input, with
                // KeyboardHelper reset before the start on every path. With entry 2, code 32 and a
                // horizontal drift of at most 10 px, a flag is saved and the keyboard reloads. The
                // panel code runs afterwards in every case.
                AbTestManager.getInstance();
                int keyboardVoiceEntry = AbTestManager.getKeyboardVoiceEntry();
                AbTestManager.getInstance();
                StatisticLogger.logEvent(200748, AbTestManager.getKeyboardVoiceEntryLabel());
                if (keyboardVoiceEntry != 2) {
                    if (ShareStatusHelper.isShareEnabled()) {
                        resetTouchState();
                        KeyboardHelper.prepare();
                        KeyboardHelper.reset();
                        startVoiceInput(controller);
                    } else {
                        KeyboardHelper.prepare();
                        if (KeyboardHelper.canUseVoice()) {
                            if (controller != null && controller.typeHelper != null) {
                                IconButtonConfig.ActionListener action = new IconButtonConfig.ActionListener() {
                                    @Override
                                    public void onAction() {
                                        resetTouchState();
                                        KeyboardHelper.prepare();
                                        KeyboardHelper.reset();
                                        startVoiceInput(controller);
                                    }
                                };
                                String label = IconButtonConfig.voiceLongLabel;
                                IconButtonConfig config = new IconButtonConfig(action, label);
                                ActionHelper.handleAction(config);
                            }
                        } else {
                            resetTouchState();
                            KeyboardHelper.prepare();
                            KeyboardHelper.reset();
                            startVoiceInput(controller);
                        }
                    }
                } else if (parentKey.getCode() == 32 && Math.abs(tracker.startX - tracker.posX) <= 10) {
                    StatisticLogger.logEventById(101296);
                    AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_new_space_language_has_pop", true);
                    StatisticLogger.logEventById(101297);
                    InputViewRegistry.getInstance();
                    InputViewRegistry.reloadKeyboard();
                }
            }
        }

        KeyboardTracker.startTiming("event_show_more_keyboard");
        final Context context = this.getContext();

        final PagerScroller moreKeysPanel;
        // A key without more keys ends the method below, so no panel is attached and the tracker
        // is left unchanged.
        if (parentKey.moreKeys == null) {
            moreKeysPanel = null;
        } else {
            // Retrieve cached moreKeysKeyboard if any.
            Keyboard moreKeysKeyboard = this.moreKeysKeyboardCache.get(parentKey);
            if (moreKeysKeyboard == null) {
                // Create a moreKeysKeyboard from the moreKeysKeyboardLayout.
                final Keyboard parentKeyboard = getKeyboard();
                final Paint topPaintBackup = new Paint();
                topPaintBackup.setAntiAlias(true);
                if(parentKey == null){
                    topPaintBackup.setTypeface(keyDrawParams.typeface);
                    topPaintBackup.setTextSize(keyDrawParams.keyPaddingX);
                }else {
                    final int keyTextColor = parentKey.getTextColor(keyDrawParams);
                    topPaintBackup.setColor(keyTextColor);
                    topPaintBackup.setTypeface(parentKey.getLabelTypeface(keyDrawParams));
                    topPaintBackup.setTextSize(parentKey.getTextSize(keyDrawParams));
                }
                // The built keyboard records its parent key and is cached under that key, so the
                // next long press on the same key skips the build.
                moreKeysKeyboard = new MoreKeysKeyboard.MoreKeysKeyboardBuilder(context, parentKey, parentKeyboard).applyCurrencyKeys();
                ((MoreKeysKeyboard) moreKeysKeyboard).parentKey = parentKey;
                this.moreKeysKeyboardCache.put(parentKey, moreKeysKeyboard);
            }

            // Every panel reuses the single container inflated in the constructor; the theme
            // background is applied again on each open.
            final View container = this.moreKeysContainer;
            final MoreKeysKeyboardView keyboardView = (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
            if(getTheme() != null) {
                Drawable moreKeysBackground = getTheme().getDrawable("keyboard", "more_pannel_background");
                keyboardView.setBackgroundDrawable(moreKeysBackground);
            }
            keyboardView.setKeyboard(moreKeysKeyboard);
            container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreKeysPanel = keyboardView;
        }
        if (moreKeysPanel == null) {
            return;
        }
        final int[] windowOffset = new int[2];
        tracker.getLocation(windowOffset);

        final boolean showPreview = this.keyPreviewDrawParams.showPreview && !parentKey.isModifier();
        int offsetX = 0;
        final int keyX = parentKey.getX();
        final int keyWidth = parentKey.width;
        final int screenWidth = DisplayUtils.getScreenWidth();
        // Keys within one key width of either edge are nudged inward by key_preview_offset_x.
        // Example: width 100, screen 1080: keyX 50 < 100 shifts right; keyX 900 leaves 1080 - 900
        // - 100 = 80 < 100, so it shifts left; keyX 500 is unchanged.
        if (keyX < keyWidth) {
            offsetX = (int) getContext().getResources().getDimension(R.dimen.key_preview_offset_x) + 0;
        } else if (screenWidth - keyX - keyWidth < keyWidth) {
            offsetX = 0 - (int) getContext().getResources().getDimension(R.dimen.key_preview_offset_x);
        }

        // Anchored at the touch x only when showMoreKeysAtTouchedPoint is on and no key preview
        // would show; otherwise at the key's centre plus the edge nudge. Vertically it sits at the
        // key's top plus the preview offset.
        moreKeysPanel.attach(this, this,(this.showMoreKeysAtTouchedPoint && !showPreview) ? windowOffset[0] : parentKey.getX() + parentKey.width / 2 + offsetX,
                parentKey.y + this.keyPreviewDrawParams.previewOffset,
                this.keyboardActionListener);

        tracker.updateKey(tracker.key);
        // The pointer position is converted into panel coordinates so the panel can take over the
        // same finger.
        final int translatedX = moreKeysPanel.translateX(tracker.posX);
        final int translatedY = moreKeysPanel.translateY(tracker.posY);


        // Code 32 only vibrates; any other key gets a synthetic down event in the panel, so the
        // next moves select panel keys.
        if (tracker.key.getCode() == 32) {
            SoundManager.getInstance();
            SoundManager.vibrateShort();
        } else {
            final int activePointerId = tracker.pointerId;
            SystemClock.uptimeMillis();
            moreKeysPanel.onDownEvent(translatedX, translatedY, activePointerId);
        }

        // From now on the tracker sends its events to the panel, and the parent key's preview is
        // dismissed without a fade.
        tracker.moreKeysPanel = moreKeysPanel;
        this.setKeyPreviewVisible(parentKey, false);
    }

    public final boolean isTouchBlocked(){
        if(this.isMoreKeysPanelShowing()){
            return true;
        }
        // Also blocked while any pointer tracker reports an active gesture, even with no panel
        // shown.
        return PointerTracker.isGestureActive();
    }

    /**
     * Stores the panel, so isMoreKeysPanelShowing now depends on its showing state, and binds it
     * to the shared overlay.
     */
    @Override
    public final void onPageChanged(final PagerScroller panel) {
        this.updateDrawingViewGeometry();
        panel.bindContainer(this.drawingPreviewView);
        this.moreKeysPanel = panel;
    }

    public final boolean isMoreKeysPanelShowing() {
        return this.moreKeysPanel != null && this.moreKeysPanel.isShowing();
    }

    @Override
    public final void onPageStart() {
        // Every pointer tracker is reset when the panel starts, so no stale key press survives
        // into it.
        PointerTracker.resetAll();
    }

    /**
     * Removes and forgets the panel only if it is still showing.
     */
    @Override
    public final void onPageEnd() {
        if (this.isMoreKeysPanelShowing()) {
            this.moreKeysPanel.removeFromParent();
            this.moreKeysPanel = null;
        }
    }

    /**
     * MSG_DOUBLE_TAP_SHIFT on the gesture handler marks a pending double tap until the system double-tap
     * timeout elapses or the timer is cancelled.
     */
    public final void startDoubleTapTimer() {
        this.gestureHandler.sendMessageDelayed(gestureHandler.obtainMessage(GestureHandler.MSG_DOUBLE_TAP_SHIFT), ViewConfiguration.getDoubleTapTimeout());
    }

    /**
     * Removing the message makes isDoubleTapPending false at once.
     */
    public final void cancelDoubleTapTimer() {
        this.gestureHandler.removeMessages(GestureHandler.MSG_DOUBLE_TAP_SHIFT);
    }

    public final boolean isDoubleTapPending() {
        return this.gestureHandler.hasMessages(GestureHandler.MSG_DOUBLE_TAP_SHIFT);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Events are refused without a keyboard, while touch is disabled or while a GIF view is
        // active; returning false lets the event go elsewhere.
        if (this.getKeyboard() == null) {
            return false;
        }
        if (this.touchDisabled || GalleryAvailability.hasActiveGifView()) {
            return false;
        }
        KeyboardHelper.prepare();
        // While voice input shows, every touch is swallowed; outside layout mode 2 the touch also
        // cancels the voice input.
        if(KeyboardHelper.isVoiceShowing()){
            if(!(this.layoutMode == 2)){
                KeyboardHelper.prepare();
                KeyboardHelper.cancel();
            }
            return false;
        }
        // Only ACTION_UP starts the timing, and only when the performance switch is on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final TimeManager timer = TimeManager.Holder.getInstance();
            if (PerformanceSwitch.isPerformanceEnabled()) {
                timer.startTiming("up_handle_event");
            }
        }

        // When the facade consumes the event, the trackers get a cancelled copy so every pressed
        // key is dropped. The copy comes from obtain and is recycled right after use.
        if (keyHintDrawer.onTouchEvent(event)) {
            resetTouchState();
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            handleTouchEvent(cancelEvent);
            cancelEvent.recycle();
            return true;
        }

        // Once a second pointer appears while MSG_LONG_PRESS is pending, the long press is
        // cancelled.
        if (this.multiTouchTracker != null) {
            if (event.getPointerCount() > 1 && this.gestureHandler.hasMessages(GestureHandler.MSG_LONG_PRESS)) {
                this.gestureHandler.cancelLongPress();
            }
            // The multi-touch tracker gets the whole event and handleTouchEvent is bypassed, so
            // this path always returns true.
            this.multiTouchTracker.handleEvent(event, this.keyDetector);
            return true;
        }

        return this.handleTouchEvent(event);
    }


    public boolean handleTouchEvent(final MotionEvent motionEvent) {
        // The tracker is picked by the pointer id at the action index, so pointer-up events reach
        // the finger that lifted.
        final int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        final PointerTracker tracker = PointerTracker.getTracker(pointerId);
        // While a panel shows and only one tracker is active, events that are not part of a
        // gesture are swallowed here; events for a pointer the emoji menu owns are swallowed too.
        // The result is always true.
        if (this.isMoreKeysPanelShowing() && !tracker.isGestureTracking() && PointerTracker.getActiveCount() == 1) {
            return true;
        }
        if (emojiMenu!= null && emojiMenu.isShownInCurrentTracker(pointerId)) {
            return true;
        }

        tracker.processEvent(motionEvent, this.keyDetector, this, null);
        return true;
    }

    public final void resetTouchState() {
        // Pending handler messages go first, so no queued long press or preview fires after the
        // reset. postDismissFloatingPreview is delayed by the linger timeout, so the floating text
        // fades after the trackers are already reset.
        this.gestureHandler.cancelAllMessages();
        this.previewHandler.cancelAll();
        this.cancelAllOngoingEvents();
        postDismissFloatingPreview();
        this.slidingKeyPreview.cancel();
        PointerTracker.resetAll();
        PointerTracker.cancelAll();
    }

    public final void resetKeyboardState() {
        this.resetTouchState();
        // Also drops the cached panels, so the next long press builds them again.
        this.moreKeysKeyboardCache.clear();
    }



    @Override
    public final void drawKeyLabel(final Key2 key, final Canvas canvas, final Paint paint, final KeyStyle textStyle) {
        super.drawKeyLabel(key, canvas, paint, textStyle);
        // Drawn after the parent label so the dot sits on top, and only when the key reports a red
        // point and red points are enabled.
        if (key.hasRedPoint(getContext()) && redPointEnabled) {

            if (firstAttach) {
                firstAttach = false;
                if (!MainProcessPreference.getBoolean(getContext(), "red_point_key_emoji_showed", false)) {
                    StatisticLogger.logEvent(200197, key.getKey());
                    MainProcessPreference.putBoolean(getContext(), "red_point_key_emoji_showed", false);
                }
            }

            if ("key_emoji".equals(key.getKey())) {
                boolean isLandscape = DisplayUtils.isLandscape(FeatureGate.appContext);
                // Integer division. Example: width 120 gives radius 12 in portrait and 6 in
                // landscape. Offsetting the centre by the radius puts the circle's right and top
                // edges at keyHintLetterPadding from the key's corner.
                float radius = key.width / (isLandscape ? 20 : 10);
                float cx = key.width - keyHintLetterPadding;
                float cy = keyHintLetterPadding;
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(Color.parseColor("#FFFF3838"));
                canvas.drawCircle(cx - radius, cy + radius, radius, p);
            } else {
                // Other keys get the fixed 4dp dot, centred 3dp in from the key's top-right
                // corner.
                canvas.drawCircle(key.width - redPointInset, redPointInset, redPointRadius, redPointPaint);
            }
        }
    }

    @Override
    public final void releaseBuffer() {
        super.releaseBuffer();
        // The overlay is shared by every preview drawer, so its buffers are released together with
        // this view's.
        if (drawingPreviewView != null) {
            drawingPreviewView.release();
        }
    }

    @Override
    public void setTheme(@NonNull final ThemeApi theme) {
        // The trail, floating preview and sliding preview take their colours before
        // super.setTheme, so they are set before the base view applies the theme.
        if (this.gestureTrail != null) {
            GestureTrail gesture = this.gestureTrail;
            gesture.params.color = theme.getResourceId("keyboard", "gesture_trail_color");
            gesture.setTrailColor(gesture.params.color);
        }
        if (this.floatingPreview != null) {
            FloatingPreview.Params params = this.floatingPreview.params;
            params.keyColor = theme.getResourceId("keyboard", "preview_key_color");
            // The landscape preview background wins whenever the theme has one, whatever the
            // orientation; otherwise the regular one is used.
            Drawable pvDrawable = theme.getDrawable("keyboard", "preview_background_land");
            if (pvDrawable != null) {
                params.background = pvDrawable;
            } else {
                params.background = theme.getDrawable("keyboard", "preview_background");
            }
        }
        if (this.slidingKeyPreview != null) {
            this.slidingKeyPreview.paint.setColor(theme.getResourceId("keyboard", "gesture_trail_color"));
        }

        super.setTheme(theme);

        // Themes that are a ThemeSetter skip this block and keep the current tap effect and
        // preview setting.
        if (!(theme instanceof ThemeSetter)) {
            String tapEffect = theme.getStringValue("keyboard", "tap_effect");
            applyTapEffect(tapEffect, false, theme);

            String showKeyPreview = theme.getStringValue("keyboard", "key_preview");
            // An empty value means on; anything else goes through Boolean.valueOf, so "TRUE"
            // enables previews, while "false" or "yes" disables them.
            boolean showPreview = TextUtils.isEmpty(showKeyPreview) || Boolean.valueOf(showKeyPreview);
            setKeyPreview(showPreview);
        }
    }

    /**
     * A tap effect string needs at least three colon-separated fields: "a:b:c" is applied, while
     * "a:b" or empty resets the player. showHints also plays demo hints.
     */
    public final void applyTapEffect(String tapEffect, boolean showHints, @NonNull ThemeApi iTheme) {
        if (this.keyPreviewManager == null) {
            return;
        }
        if (TextUtils.isEmpty(tapEffect) || tapEffect.split(":").length < 3) {
            this.keyPreviewManager.reset();
            return;
        }
        // The theme configures the player; the hints are played from the animator list the theme
        // just installed.
        iTheme.applyTapEffect(this.keyPreviewManager);
        if (showHints) {
            showRandomKeyHints(this.keyPreviewManager.animators);
        }
    }

    public void setRedPointEnabled(boolean enable){
        this.redPointEnabled = enable;
    }

    private void showRandomKeyHints(final List<AnimatorParams> hints) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null || keyboard.keys == null) {
            return;
        }
        Random random = new Random();
        // Three keys are picked at random, and the same key can come up more than once. The delays
        // grow 0, 300, 600 ms, so the demos play one after another.
        final List<Key2> keys = keyboard.keys;
        int delay = 0;
        final int perDelay = 300;
        for (int i = 0; i < 3; i++) {
            final Key2 k = keys.get(random.nextInt(keys.size()));
            if (k == null) {
                continue;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Keyboard keyboard = getKeyboard();
                    if (keyboard == null) {
                        return;
                    }
                    if (location == null || drawingPreviewView == null) {
                        return;
                    }
                    // Each hint checks that the player still holds an equal animator list, so a
                    // later tap-effect change quietly drops the hints still pending.
                    if (keyPreviewManager == null ||
                            keyPreviewManager.animators == null ||
                            !keyPreviewManager.animators.equals(hints)) {
                        return;
                    }
                    updateDrawingViewGeometry();
                    getLocationInWindow(location);
                    if (getTheme() != null) {
                        keyPreviewManager.startAnimation(location, k.getX() + k.width / 2, k.y + k.height / 2);
                    }
                }
            }, delay);

            delay += perDelay;
        }
    }

    public void setTouchDisable(boolean disable) {
        this.touchDisabled = disable;
    }

    /**
     * Refreshes settings, pauses the Latin keyboard and starts voice input, with pendingCommit set
     * when the word composer was empty and left false when there is no keyboard.
     */
    private void startVoiceInput(InputMethodHelper controller) {
        SettingsRefresher.getInstance();
        SettingsRefresher.refreshSettings();
        boolean pendingCommit = false;
        if (controller != null) {
            InputLogic inputLogic = InputMethodHelper.getLatinKeyboard();
            if (inputLogic != null) {
                // pendingCommit stays false when there is no controller or no Latin keyboard.
                pendingCommit = inputLogic.getWordComposer().isEmptyInput();
                // The input logic is paused after pendingCommit is read, so the emptiness check
                // sees the composer state from before the pause.
                inputLogic.onPause();
            }
            ActionHelper.hideSug();
        }
        // Without Google voice input available, voice input starts only when the voice config is
        // ready and voice can be used.
        if (!VoiceInputSwitcher.isGoogleVoiceAvailable(getContext())) {
            KeyboardHelper.prepare();
            if (!KeyboardHelper.isConfigReady() || !ActionHelper.canUseVoice()) {
                return;
            }
        }
        KeyboardHelper.prepare();
        KeyboardHelper.startVoiceInput(pendingCommit);
    }

    @Override
    public final void onStartInput() {
        // The parent view runs first, then the listener set by setKeyboardViewParent is notified;
        // onEndInput uses the same order.
        super.onStartInput();
        this.keyboardViewParent.onStartInput();
    }

    @Override
    public final void onEndInput() {
        super.onEndInput();
        this.keyboardViewParent.onEndInput();
    }

    @Override
    public final void updateKeyLabel(final Key2 key) {
        // Only the parent listener gets the key; this view does not redraw anything itself here.
        this.keyboardViewParent.onKeyEvent(key);
    }

    public void setHardWare(boolean hardware) {
        this.hardwareLayer = hardware;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The emoji menu's existing layout params are resized in place to the current screen width
        // and padded keyboard height, then the menu is told about the change.
        if (emojiMenu != null) {
            int newWidth = KeyboardHeightManager.getScreenWidth(FeatureGate.appContext);
            int newHeight = KeyboardHeightManager.getKeyboardHeightWithPadding(FeatureGate.appContext);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emojiMenu.getLayoutParams();
            layoutParams.height = newHeight;
            layoutParams.width = newWidth;

            emojiMenu.notifySizeChange();
        }

        // The key preview drawer is reset on every size change, so previews are not reused at the
        // old size.
        keyDrawer.reset();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // NumberKeyboard views skip the lifecycle timing events at both ends of this method.
        boolean warmTiming = this instanceof NumberKeyboard;
        if (!warmTiming) {
            ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_KeyboardView_onDraw");
        }
        long startDraw = 0L;
        if (drawTimingActive) {
            startDraw = SystemClock.elapsedRealtime();
        }
        super.onDraw(canvas);

        // Scroll is computed before the facade draws, so its drawing uses the current scroll
        // offset.
        keyHintDrawer.computeScroll();
        keyHintDrawer.draw(canvas);

        // The draw time is added to the theme-change time from onThemeChanged, logged rounded
        // after dividing by 1000, and both values are reset, so only the first draw after a theme
        // change is measured.
        if (drawTimingActive) {
            drawTimeTotal += SystemClock.elapsedRealtime() - startDraw;
            StatisticLogger.logEvent(200368, "" + Math.round(drawTimeTotal / 1000.0f));
            drawTimingActive = false;
            drawTimeTotal = 0L;
        }
        // The keyboard-draw timing is closed only for keyboards that are not more-keys panels.
        if (!(getKeyboard() instanceof MoreKeysKeyboard)) {
            KeyboardTracker.endTiming("event_draw_total_keyboard");
        }

        if (!warmTiming) {
            // The cool-start event is dispatched on every such draw while the lifecycle manager
            // reports the IME as created.
            if (ImeLifecycleManager.getInstance().imeCreated) {
                ImeLifecycleManager.getInstance().dispatchEvent(ImeLifecycleManager.LifecycleEvent.ON_COOL_START_FINISHED);
            }
            ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_KeyboardView_onDraw");
            ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_Keyboard_total_draw");
            ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_warm_start");
            ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_cool_start");
        }


    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        long startDraw = 0L;
        // A reference comparison: re-applying the same theme object leaves timing off.
        drawTimingActive = (theme != this.theme);
        if (drawTimingActive) {
            startDraw = SystemClock.elapsedRealtime();
        }
        super.onThemeChanged(theme);
        MainKeyboardScrollFacade keyHintDrawer = this.keyHintDrawer;
        if (theme != null) {
            // The facade's hint colour comes from the new theme and is skipped for null; the
            // preview drawer is reset in every case.
            keyHintDrawer.hintColor = theme.getResourceId("keyboard", "hint_key_color");
        }
        if (drawTimingActive) {
            drawTimeTotal = SystemClock.elapsedRealtime() - startDraw + drawTimeTotal;
        }
        keyDrawer.reset();
    }

    public void setPreview(boolean preview){
        // Turning preview mode on clears PointerTracker's static listener and tracker listener at
        // once. Turning it off restores nothing until setKeyboardActionListener or the next
        // attach.
        this.previewMode = preview;
        if(this.previewMode){
           PointerTracker.setKeyboardActionListener(Keyboard2.EMPTY);
           PointerTracker.setTrackerListener(null);
        }
    }

}
