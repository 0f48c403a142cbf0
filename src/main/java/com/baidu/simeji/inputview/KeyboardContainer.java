/*
 * Draws the keyboard's key backgrounds into an off-screen bitmap and copies that bitmap to the
 * screen on each draw. Theme events (onThemeChanged, onThemeRecovered and the recovery callback)
 * load the background drawables for the current keyboard. onGestureEvent supplies the keyboard
 * itself. onStartInput asks for a full redraw, while onKeyEvent and onEndInput add single keys to
 * a dirty set. Those event methods share dirtyKeys, needsFullRedraw, hasDirtyClip and dirtyRect
 * with onDraw. onDraw remakes the bitmap when the view size changes, and drawKeyboard then redraws
 * either every key or only the dirty ones before clearing that shared state.
 */
package com.baidu.simeji.inputview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.debug.input.ImeLifecycleTimer;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeCallbackRegistry;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import app.suggestion.InputViewRegistry;
import app.view.state.ViewAttachState;
import debug.DebugConfig;

import java.util.HashSet;
import java.util.List;

public class KeyboardContainer extends FrameLayout implements KeyboardActionListener, ThemeManager2.ThemeChangeListener, ThemeCallbackRegistry.ThemeCallback {

    /**
     * Null until onGestureEvent supplies one; drawing and background lookup do nothing while it is
     * null.
     */
    private Keyboard keyboard;
    /**
     * These four are chosen for a number pad or a regular layout and passed to
     * Key2.getBackgroundDrawable, which picks one per key.
     */
    private Drawable keyBackground;
    private Drawable functionKeyBackground;
    private Drawable spaceBarBackground;
    private Drawable enterKeyBackground;
    /**
     * Only updated when DebugConfig is enabled; otherwise it keeps its earlier value.
     */
    private Drawable shiftLockedBackground;
    private ThemeApi theme;
    /**
     * Stored by onKeyCode and later passed to shouldScaleIcon when a key is drawn.
     */
    private int keyboardOptions;

    /**
     * Keys waiting for a partial redraw. As a set, the same key reported twice is drawn once. It
     * is emptied after each drawKeyboard and by onStartInput.
     */
    private final HashSet<Key2> dirtyKeys = new HashSet<>();
    /**
     * The Rects and the Canvas are reused for every draw so that drawing creates no new objects.
     */
    private final Rect clipRect = new Rect();
    private final Rect keyRect = new Rect();
    /**
     * When true, the next drawKeyboard clears the whole bitmap and draws every key; it is reset
     * only by drawKeyboard.
     */
    private boolean needsFullRedraw;
    /**
     * Sized to the view; it is remade whenever the view's width or height changes.
     */
    private Bitmap buffer;
    private boolean hasDirtyClip;
    /**
     * The union of the bounds of keys collected by onEndInput. It is cleared as one area before
     * the dirty keys are redrawn, and only when hasDirtyClip is set.
     */
    private final Rect dirtyRect = new Rect();
    private final Canvas bufferCanvas = new Canvas();

    public boolean visible = true;

    /**
     * When true, the enter key uses the highlighted enter background.
     */
    private boolean enterHighlighted;

    public KeyboardContainer(Context context) {
        super(context);
    }

    public KeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewAttachState.isAvailable();
        int width = KeyboardHeightManager.getScreenWidth(getContext());
        int height = KeyboardHeightManager.getMainKeyboardHeight(getContext());
        InputViewRegistry.getInstance();
        // The measure specs are ignored. The width is the screen width and the height is the main
        // keyboard height plus the sub-view height; for example, 700 plus 120 measures as 820.
        setMeasuredDimension(width, height + InputViewRegistry.getSubViewHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ImeLifecycleTimer.onLifecycleEvent("ime_lifecycle_KeyboardContainer_onDraw");

        if (keyboard != null) {
            // Nothing is redrawn when no full redraw is pending, no key is dirty and the bitmap
            // already exists; the cached bitmap is simply copied.
            boolean needsRenew = needsFullRedraw || !dirtyKeys.isEmpty();
            if (needsRenew || buffer == null) {
                int width = getWidth();
                int height = getHeight();

                boolean needsBuffer = false;
                // A zero-sized view makes no bitmap. Otherwise the bitmap is remade when it is
                // missing or its size differs, for example after rotating from 1080x800 to
                // 1920x600.
                if (width != 0 && height != 0
                        && (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height)) {
                    // The canvas is detached from the old bitmap before it is recycled, so the
                    // canvas never holds a recycled bitmap.
                    bufferCanvas.setBitmap(null);
                    bufferCanvas.setMatrix(null);
                    if (buffer != null) {
                        buffer.recycle();
                        buffer = null;
                    }
                    buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    needsBuffer = true;
                }

                // A newly created buffer has to be drawn completely.
                if (needsBuffer) {
                    needsFullRedraw = true;
                    bufferCanvas.setBitmap(buffer);
                }
                // The bitmap can still be null here when the view has zero size.
                if (buffer != null) {
                    drawKeyboard(bufferCanvas);
                }
            }
            if (buffer != null) {
                canvas.drawBitmap(buffer, 0, 0, null);
            }
        }
        // drawKeyboard always resets needsFullRedraw, so this is skipped only when a full redraw
        // is still pending, as when there is no keyboard or the view has zero size. It closes the
        // timing that onKeyEvent opens.
        if (!needsFullRedraw) {
            KeyboardTracker.endTiming("event_draw_single_key");
        }
        ImeLifecycleTimer.reportLifecycleEvent("ime_lifecycle_KeyboardContainer_onDraw");
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        this.theme = theme;
        refreshBackgrounds();
        // onStartInput forces a full redraw with the new backgrounds.
        onStartInput();
        // A ViewGroup skips onDraw by default, and the key drawing lives in onDraw.
        setWillNotDraw(false);
        if (visible) {
            setVisible(visible);
        }
    }

    private void refreshBackgrounds() {
        if (theme == null || keyboard == null) {
            return;
        }

        // A number pad takes the digital_ background names, and its space and enter keys share the
        // digital function background.
        boolean isDigital = keyboard.keyboardId.isNumberPad();

        if (DebugConfig.isEnabled()) {
            // With debug config on, a SkinTheme keeps the regular backgrounds even on a number
            // pad.
            isDigital = isDigital && !(theme instanceof SkinTheme);
        }

        keyBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_key_background" : "key_background");
        functionKeyBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_function_key_background" : "function_key_background");
        spaceBarBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_function_key_background" : "space_bar_key_background");
        enterKeyBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_function_key_background" : (enterHighlighted ? "enter_key_highlight_background" : "enter_key_background"));
        if (DebugConfig.isEnabled()) {
            // Only themes accepted by one of these two SkinTheme checks get a separate background
            // for shift-locked function keys.
            if (SkinTheme.isXiaomiTheme(theme) || SkinTheme.isBlackTheme(theme)) {
                shiftLockedBackground = theme.getDrawable("keyboard", "shift_locked_key_background");
            } else {
                shiftLockedBackground = null;
            }
        }

        // Recover the theme asynchronously when a key background is missing.
        if (keyBackground == null
                || functionKeyBackground == null
                || spaceBarBackground == null
                || enterKeyBackground == null) {
            // Only a ZipCustomTheme can recover; it reports back through themeListener.
            if (theme instanceof ZipCustomTheme) {
                ((ZipCustomTheme) theme).recoverSkinAsync(themeListener);
            }
        }
    }

    /**
     * Recovery callback for a ZipCustomTheme. onRecovered repeats the background lookup of
     * refreshBackgrounds with the returned theme, but without the SkinTheme number-pad exception
     * and without starting another recovery, then forces a full redraw.
     */
    private ZipCustomTheme.RecoverCallback themeListener = new ZipCustomTheme.RecoverCallback() {
        @Override
        public void onPrepare() {
            StatisticLogger.logEventById(100964);
            StatisticLogger.logEventById(100965);
        }

        @Override
        public void onRecovered(ThemeApi theme) {
            KeyboardContainer.this.theme = theme;
            if (KeyboardContainer.this.theme == null || keyboard == null) {
                return;
            }
            StatisticLogger.logEventById(100966);
            boolean isDigital = keyboard.keyboardId.isNumberPad();
            keyBackground = theme.getDrawable("keyboard", isDigital ?
                    "digital_key_background" : "key_background");
            functionKeyBackground = theme.getDrawable("keyboard", isDigital ?
                    "digital_function_key_background" : "function_key_background");
            spaceBarBackground = theme.getDrawable("keyboard", isDigital ?
                    "digital_function_key_background" : "space_bar_key_background");
            enterKeyBackground = theme.getDrawable("keyboard", isDigital ?
                    "digital_function_key_background" : (enterHighlighted ? "enter_key_highlight_background" : "enter_key_background"));
            if (DebugConfig.isEnabled()) {
                if (SkinTheme.isXiaomiTheme(theme) || SkinTheme.isBlackTheme(theme)) {
                    shiftLockedBackground = theme.getDrawable("keyboard", "shift_locked_key_background");
                } else {
                    shiftLockedBackground = null;
                }
            }
            onStartInput();
        }
    };

    /**
     * Only a visible container gets a background from the theme: none when background_type is 1,
     * otherwise the theme's background drawable. Passing false changes only the flag.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (theme != null && this.visible) {
            setBackgroundDrawable(theme.getDimension("keyboard", "background_type") == 1 ? null
                    : theme.getDrawable("keyboard", "background"));
        }
    }

    /**
     * In search mode the keyboard background is left to the search panel; leaving it applies the
     * theme background again.
     */
    public final void setSearchMode(boolean searchMode) {
        setVisible(!searchMode);
    }

    @Override
    public final void onGestureEvent(Keyboard keyboard) {
        // A new keyboard may switch between number pad and regular layout, so its backgrounds are
        // looked up again. No invalidate happens here; the next onDraw picks up the flag.
        this.keyboard = keyboard;
        needsFullRedraw = true;
        refreshBackgrounds();
    }

    @Override
    public final void onKeyCode(int keyboardOptions) {
        this.keyboardOptions = keyboardOptions;
    }

    @Override
    public final void onStartInput() {
        // A full redraw covers every key, so pending dirty keys are dropped.
        dirtyKeys.clear();
        needsFullRedraw = true;
        invalidate();
    }

    /**
     * Collects every key whose dirty flag is set and invalidates only their combined area. For
     * example, keys with bounds (0,0,100,150) and (300,0,400,150) give a dirty area of
     * (0,0,400,150).
     */
    @Override
    public final void onEndInput() {
        if (keyboard == null || keyboard.keys == null) {
            return;
        }
        final List<Key2> keys = keyboard.keys;
        dirtyRect.setEmpty();
        for (final Key2 key : keys) {
            if (key.dirty) {
                dirtyKeys.add(key);
                dirtyRect.union(key.bounds);
            }
        }
        if (!dirtyKeys.isEmpty()) {
            hasDirtyClip = true;
            invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
        }
    }

    private void drawKeyboard(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (needsFullRedraw) {
            clipRect.set(0, 0, viewWidth, viewHeight);
            canvas.save();
            canvas.clipRect(clipRect);
            // PorterDuff CLEAR makes the pixels transparent whatever color is given, so stale key
            // images leave no trace in the bitmap.
            canvas.drawColor(0xff000000, PorterDuff.Mode.CLEAR);
            for (final Key2 key : keyboard.keys) {
                Drawable drawable = key.getBackgroundDrawable(keyBackground, functionKeyBackground, spaceBarBackground, enterKeyBackground);
                if (key.isFunctionKey()) {
                    drawable = applyOverlay(drawable);
                }
                if (drawable != null) {
                    drawKeyDrawable(key, canvas, drawable);
                }
            }
            canvas.restore();
        } else {
            if (hasDirtyClip) {
                canvas.save();
                canvas.clipRect(dirtyRect);
                canvas.drawColor(0xff000000, PorterDuff.Mode.CLEAR);
                canvas.restore();
            }
            for (final Key2 key : dirtyKeys) {
                // A dirty key that belongs to a keyboard no longer shown is skipped.
                if (keyboard.containsKey(key)) {
                    computeKeyBounds(key, keyRect);
                    canvas.save();
                    canvas.clipRect(keyRect);
                    // Each key's area is cleared before drawing so that a background with
                    // transparent parts does not blend with the old image.
                    canvas.drawColor(0xff000000, PorterDuff.Mode.CLEAR);
                    Drawable drawable = key.getBackgroundDrawable(keyBackground, functionKeyBackground, spaceBarBackground, enterKeyBackground);
                    if (key.isFunctionKey()) {
                        drawable = applyOverlay(drawable);
                    }
                    if (drawable != null) {
                        drawKeyDrawable(key, canvas, drawable);
                    }
                    canvas.restore();
                }
            }
        }
        // The three flags are reset for both paths, so a later onDraw only copies the bitmap until
        // new events arrive.
        dirtyKeys.clear();
        needsFullRedraw = false;
        hasDirtyClip = false;
    }

    @Override
    public final void onKeyEvent(Key2 key) {
        if (key == null) {
            return;
        }
        // While a full redraw is pending, only the space key of an OpenGL theme is redrawn on its own.
        if (DebugConfig.isEnabled() && needsFullRedraw && (!SkinTheme.isOpenGlTheme(theme) || key.getCode() != 32)) {
            return;
        }
        // Timing starts only for keys that will be redrawn; onDraw ends it.
        KeyboardTracker.startTiming("event_draw_single_key");
        dirtyKeys.add(key);
        computeKeyBounds(key, keyRect);
        invalidate(keyRect.left, keyRect.top, keyRect.right, keyRect.bottom);
    }

    /**
     * For a function key, this returns the regular key background instead when ThemeManager2's
     * current theme is a white SkinTheme and the input is active on a letter or number keyboard;
     * otherwise src is returned unchanged. It reads the manager's theme, not this.theme.
     */
    private Drawable applyOverlay(Drawable src) {
        ThemeApi providerTheme = ThemeManager2.getInstance().currentTheme;
        if (providerTheme == null) {
            return src;
        }
        if (!(providerTheme instanceof SkinTheme)) {
            return src;
        }
        if (!((SkinTheme) providerTheme).white) {
            return src;
        }
        KeyboardSwitcher switcher = InputViewRegistry.getInstance().keyboardHolder;
        if (!switcher.inputActive || !(switcher.isLetterKeyboard() || switcher.isNumberKeyboard())) {
            return src;
        }
        return keyBackground;
    }

    private void drawKeyDrawable(Key2 key, Canvas canvas, Drawable drawable) {
        int dw = key.getDrawWidth();
        int dh = key.getDrawHeight();
        // With debug config on, function keys on a shift-locked alphabet use the shift-locked
        // background, with state taken from the key's state entry.
        if (DebugConfig.isEnabled() && key.isFunctionKey() && (keyboard.keyboardId.elementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED
                || keyboard.keyboardId.elementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED) && shiftLockedBackground != null) {
            drawable = shiftLockedBackground;
            // The state comes from Key2.KeyState.states at the key's stateIndex, so that index has
            // to be within the array.
            drawable.setState(Key2.KeyState.states[key.stateIndex].getState(key.stateFlags));
        }
        int sdw = dw;
        int sdh = dh;
        int x = 0;
        int y = 0;
        // Scales the drawable to fit the key while keeping its aspect ratio, then centers it. A
        // 50x50 drawable on a 100x60 key gives ratios 2 and 1.2; the smaller, 1.2, yields 60x60 at
        // offset (20, 0).
        if (key.shouldScaleIcon(keyboardOptions) && !key.isFixedSize()) {
            final int dwiw = drawable.getIntrinsicWidth();
            final int dwih = drawable.getIntrinsicHeight();
            final float ratioW = ((float) dw) / dwiw;
            final float ratioH = ((float) dh) / dwih;
            final float ratio = Math.min(ratioW, ratioH);
            sdw = (int) (dwiw * ratio);
            sdh = (int) (dwih * ratio);
            x = (dw - sdw) / 2;
            y = (dh - sdh) / 2;
        }
        final Rect bounds = drawable.getBounds();
        // Bounds are set only when their size differs, which avoids a bounds change on every draw.
        if (sdw != bounds.right || sdh != bounds.bottom) {
            drawable.setBounds(0, 0, sdw, sdh);
        }
        x = key.getDrawX() + getPaddingLeft() + x;
        y = key.getDrawY() + getPaddingTop() + y;
        // The canvas is moved to the key's place and moved back afterwards, so later keys draw in
        // the right place.
        canvas.translate(x, y);
        drawable.draw(canvas);
        canvas.translate(-x, -y);
    }

    /**
     * Gives the key's full cell, not its drawing area, offset by the view padding. onKeyEvent and
     * the partial redraw use it for invalidation and clipping.
     */
    private void computeKeyBounds(Key2 key, Rect rect) {
        rect.left = key.getX() + getPaddingLeft();
        rect.top = key.y + getPaddingTop();
        rect.right = rect.left + key.width;
        rect.bottom = rect.top + key.height;
    }

    @Override
    public final void onThemeRecovered(final ThemeApi theme) {
        this.theme = theme;
        if (theme == null || keyboard == null) {
            return;
        }

        boolean isDigital = keyboard.keyboardId.isNumberPad();
        keyBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_key_background" : "key_background");
        functionKeyBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_function_key_background" : "function_key_background");
        spaceBarBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_function_key_background" : "space_bar_key_background");
        enterKeyBackground = theme.getDrawable("keyboard", isDigital ?
                "digital_function_key_background" : (enterHighlighted ? "enter_key_highlight_background" : "enter_key_background"));
        if (DebugConfig.isEnabled()) {
            if (SkinTheme.isXiaomiTheme(theme) || SkinTheme.isBlackTheme(theme)) {
                shiftLockedBackground = theme.getDrawable("keyboard", "shift_locked_key_background");
            } else {
                shiftLockedBackground = null;
            }
        }
        onStartInput();
    }
}
