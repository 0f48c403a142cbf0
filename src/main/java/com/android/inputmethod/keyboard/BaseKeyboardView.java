/*
 * Renders a keyboard's keys into an offscreen ARGB bitmap and copies that bitmap onto the view's
 * canvas in onDraw. setKeyboard stores the keyboard, derives a style base size from its height,
 * merges the XML and keyboard styles into keyDrawParams, and then asks for a full redraw.
 * invalidateKey and invalidateDynamicKeys put single keys into dirtyKeys, so the next onDraw
 * clears and repaints only those keys. Each key is painted by the drawKey hook and then by
 * drawKeyContent, which moves the canvas to the key's origin and draws a background icon, the
 * label or icon, a hint icon and a hint letter. Theme callbacks refresh the colors and paddings
 * that this drawing reads, and the buffer bitmap is freed on detach and recreated when the view
 * size changes.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.context.FeatureGate;
import app.action.ActionHelper;
import app.base.core.device.KeyboardHelper;
import app.base.core.device.LayoutChecker;
import app.emoji.api.EmojiHelper;
import app.emoji.api.EmojiProvider;
import app.base.context.layout.LayoutModeChecker;
import app.view.state.ViewAttachState;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.keyboard.internal.KeyStyle2;
import com.android.inputmethod.latin.utils.TextMeasureUtils;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DeviceUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.alredor.keyboard.emoji.EmojiKey;
import com.baidu.alredor.keyboard.emoji.EmojiVariationUtils;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.baidu.alredor.widget.ColorFilterCache;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.lantavel.ThemeResources;
import com.lantavel.host.HostHolder;

import java.util.HashSet;

/**
 * A view that renders a virtual {@link Keyboard}.
 */
public abstract class BaseKeyboardView extends View implements ThemeManager2.ThemeChangeListener {
    // XML attribute
    private final float spacebarIconWidthRatio;
    /**
     * Pixel dimension, 0 by default. It is the right inset of both the hint icon and the hint
     * letter, and 0.6 times it gives the hint icon's top offset.
     */
    protected final float keyHintLetterPadding;
    /**
     * May be null when the attribute is absent. drawKeyLabel draws a hint letter only when this
     * value is non-empty.
     */
    private final String keyPopupHintLetter;
    private final float keyPopupHintLetterPadding;
    /**
     * Starts from XML with -1 as the default. setTheme later replaces it with the theme's
     * dimension. Label and icon shadows are drawn only when the value is greater than 0.
     */
    protected float keyTextShadowRadius;
    /**
     * Read from XML, 0 by default, and exposed to subclasses through getVerticalCorrection.
     * Drawing in this class does not use it.
     */
    private final float verticalCorrection;
    /**
     * Passed to key.hasLabelFlag in drawKeyIcon to decide whether the background is fitted by
     * aspect ratio. getDefaultKeyLabelFlags also returns it.
     */
    private final int keyLabelFlags;
    /**
     * Built from the Keyboard_Key attributes. setKeyboard applies it first and the keyboard's own
     * style second.
     */
    private final KeyStyle2 keyStyle;

    /**
     * Refreshed from shouldDrawIcons at the start of every buffer redraw. Keys marked icon-only
     * get their icon only while this is true.
     */
    protected boolean iconsEnabled;

    // Drawing
    private float popupHintPadding;
    /**
     * Set on each setKeyboard call. When true, the hint icon is drawn whatever the voice-entry
     * checks return.
     */
    private boolean isTabletLayout;
    private boolean isFoldableLayout;
    /**
     * Holds only the device-type check. Orientation is tested separately wherever the two are
     * combined.
     */
    private boolean isPhonePortrait;

    /** The dirty region in the keyboard bitmap */
    private final Rect dirtyRect = new Rect();
    /** The key drawing parameters */
    public final KeyStyle keyDrawParams = new KeyStyle();

    // Drawing
    /** Whether the keyboard bitmap needs to be redrawn before it's blitted. **/
    private boolean isDrawingBitmap;
    /** The keyboard bitmap for faster updates */
    private Bitmap cachedBitmap;
    /** The canvas for drawing keyboard contents that will be cached to the buffer */
    private final Canvas offscreenCanvas = new Canvas();
    /** The paint for drawing keyboard */
    private final Paint paint = new Paint();
    /** The keys that should be updated */
    private final HashSet<Key2> dirtyKeys = new HashSet<>();

    /** The clip region **/
    private final Rect clipRect = new Rect();

    /**
     * A single matrix reused by scaleMatrix, so each shadow draw overwrites its scale instead of
     * allocating a new matrix.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Created lazily by getBlurMaskFilter and shared by all later shadow draws.
     */
    private BlurMaskFilter blurMaskFilter;

    /**
     * Null until setKeyboard is called. onMeasure and onDraw fall back to plain View behaviour, or
     * skip key drawing, while it is null.
     */
    private Keyboard keyboard;
    /**
     * Read in partial redraws: when the overlay hook reports that it drew, only keys whose bounds
     * lie inside this rectangle are repainted over it.
     */
    protected final Rect keyboardBounds = new Rect();
    /**
     * This and the next three backgrounds are set through the protected setters.
     * key.getBackgroundDrawable chooses among them when drawKeyContent paints a background icon.
     */
    private Drawable keyBackground;
    private Drawable functionalKeyBackground;
    private Drawable spacebarBackground;
    private Drawable enterBackground;
    protected Drawable cachedKeyBackground;

    /**
     * Font scale read from KeyboardHeightManager on every buffer redraw. A value of -1 leaves
     * label sizes and emoji sizes unscaled.
     */
    protected float textScale;

    /** Theme and style */
    protected ThemeApi theme;
    /**
     * This padding and the one below come from theme dimensions converted from dp to px in
     * setTheme. They move the hint letter left from the key's right edge and down from its top.
     */
    private float hintPaddingRight;
    private float hintPaddingTop;
    /**
     * Bold typeface built from keyStyle2.typeface for hint letters. cachedTypeface keeps the
     * source typeface, so a new bold copy is made only when the source changes.
     */
    private Typeface labelTypeface;
    private Typeface cachedTypeface = null;

    /**
     * Uses the keyboardViewStyle theme attribute as the default style.
     */
    public BaseKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.keyboardViewStyle);
    }

    /**
     * Reads two styleable groups, KeyboardView and Keyboard_Key, from the same attrs and default
     * style, and recycles each TypedArray as soon as its values are copied.
     */
    public BaseKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Every value read from this array is copied into a field, because the array is recycled
        // right after the last read.
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(
                attrs, R.styleable.KeyboardView, defStyle, R.style.KeyboardView);
        spacebarIconWidthRatio = keyboardViewAttr.getFloat(
                R.styleable.KeyboardView_spacebarIconWidthRatio, 1.0f);
        keyHintLetterPadding = keyboardViewAttr.getDimension(
                R.styleable.KeyboardView_keyHintLetterPadding, 0.0f);
        keyPopupHintLetter = keyboardViewAttr.getString(
                R.styleable.KeyboardView_keyPopupHintLetter);
        keyPopupHintLetterPadding = keyboardViewAttr.getDimension(
                R.styleable.KeyboardView_keyPopupHintLetterPadding, 0.0f);

        keyTextShadowRadius = keyboardViewAttr.getFloat(
                R.styleable.KeyboardView_keyTextShadowRadius, -1f);
        verticalCorrection = keyboardViewAttr.getDimension(
                R.styleable.KeyboardView_verticalCorrection, 0.0f);

        keyboardViewAttr.recycle();

        // A second TypedArray is needed because the key label flags and key style belong to the
        // Keyboard_Key styleable, not to KeyboardView.
        final TypedArray keyAttr = context.obtainStyledAttributes(
                attrs, R.styleable.Keyboard_Key, defStyle, R.style.KeyboardView);
        keyLabelFlags = keyAttr.getInt(R.styleable.Keyboard_Key_keyLabelFlags, 0);
        // KeyStyle2.create reads from keyAttr, so it must run before keyAttr.recycle.
        keyStyle = KeyStyle2.create(keyAttr);
        keyAttr.recycle();

        // Anti-aliasing is turned on once here for the shared paint, which all label, hint and
        // shadow drawing reuses.
        paint.setAntiAlias(true);
        // popupHintPadding is fixed at construction time: 7dp in portrait and 8dp otherwise.
        // Nothing in this class recomputes it when the device rotates.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            popupHintPadding = DisplayUtils.dipToPx(getContext(),7f);
        }else{
            popupHintPadding = DisplayUtils.dipToPx(getContext(),8f);
        }
    }

    /**
     * Attaches a keyboard to this view. The keyboard can be switched at any time and the
     * view will re-layout itself to accommodate the keyboard.
     *
     * @see Keyboard
     * @see #getKeyboard()
     * @param keyboard the keyboard to display in this view
     */
    public void setKeyboard(final Keyboard keyboard) {
        this.keyboard = keyboard;
        // The keyboard is assigned before getStyleBaseSize because that method reads it. A null
        // keyboard is not accepted here.
        final int styleBaseSize = getStyleBaseSize(keyboard.fullHeight - keyboard.bottomGap);

        // Both styles are applied over keyDrawParams at the same base size. Because the keyboard's
        // own style is applied last, its values are laid over those from the view's XML.
        keyDrawParams.applyStyle(styleBaseSize, keyStyle);
        keyDrawParams.applyStyle(styleBaseSize, keyboard.keyStyle);

        // The device and layout flags are refreshed on every keyboard switch, so they follow
        // configuration changes that bring a new keyboard.
        isTabletLayout = DeviceUtils.isPad(getContext());
        isFoldableLayout = LayoutChecker.isFoldable();
        isPhonePortrait = DeviceUtils.isPhoneDevice(getContext());

        // invalidateAllKeys clears the dirty queue and forces a full buffer redraw. requestLayout
        // is needed because onMeasure reports the new keyboard's size.
        invalidateAllKeys();
        requestLayout();
    }

    /**
     * Returns the current keyboard being displayed by this view.
     * @return the currently attached keyboard
     * @see #setKeyboard(Keyboard)
     */
    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Lets subclasses read the XML vertical correction. This class does not apply it to drawing.
     */
    protected float getVerticalCorrection() {
        return verticalCorrection;
    }

    /**
     * Without a keyboard, standard View measurement is used. With one, the measured size is
     * exactly the keyboard's width and height plus padding, and the measure specs are ignored.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(keyboard.width + getPaddingLeft() + getPaddingRight(),
                keyboard.height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        // The buffer is reallocated only when the size is non-zero and differs from the current
        // bitmap. A new bitmap is blank, so a full redraw is flagged and the offscreen canvas is
        // pointed at the new bitmap.
        super.onLayout(changed, left, top, right, bottom);
        // Release buffers and force recreating them at the new size.
        if (maybeAllocateOnDrawBuffer()) {
            isDrawingBitmap = true;
            offscreenCanvas.setBitmap(cachedBitmap);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A redraw of the buffer is needed when a full repaint is flagged or when at least one key
        // is queued.
        final boolean needRedraw = isDrawingBitmap || !dirtyKeys.isEmpty();

        // A null bitmap, for example after the bitmap was freed on detach or by releaseBuffer,
        // also forces drawing into the buffer even when nothing is marked dirty.
        if (needRedraw || cachedBitmap == null) {
            // Same allocation step as in onLayout. It covers a buffer that was freed after the
            // last layout pass, or a size that changed without a layout.
            if (maybeAllocateOnDrawBuffer()) {
                isDrawingBitmap = true;
                offscreenCanvas.setBitmap(cachedBitmap);
            }
            final Canvas canvas2 = offscreenCanvas;
            final Keyboard keyboard = this.keyboard;
            if (keyboard != null) {
                final int width = getWidth();
                final int height = getHeight();
                final Paint paint = this.paint;
                // The font scale is read again on every redraw, so a size change in
                // KeyboardHeightManager shows up on the next repaint.
                textScale = KeyboardHeightManager.getKeyboardFontSize();

                iconsEnabled = shouldDrawIcons();
                // Recomputed on every redraw. For most keyboards, getStyleBaseSize also stores a
                // new keyboard mode in KeyboardHeightManager as a side effect.
                final int styleBaseSize = getStyleBaseSize(keyboard.fullHeight - keyboard.bottomGap);

                // This branch repaints everything. It runs when a full redraw is flagged, or when
                // the queue is empty, which is reached here only because the bitmap had to be
                // created. The whole buffer is cleared to transparent, the overlay is drawn first,
                // and then the keys are drawn in keyboard order.
                if (isDrawingBitmap || dirtyKeys.isEmpty()) {
                    clipRect.set(0, 0, width, height);
                    canvas2.save();
                    canvas2.clipRect(clipRect);
                    canvas2.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    drawKeyboardOverlay(keyboard, canvas2);
                    for (final Key2 key : keyboard.keys) {
                        drawKey(key, canvas2);
                        drawKeyContent(key, canvas2, paint, styleBaseSize);
                    }
                    canvas2.restore();
                } else {
                    // Partial repaint. Each queued key is cleared to transparent inside its own
                    // rectangle and redrawn. Keys queued while a previous keyboard was shown fail
                    // containsKey and are skipped.
                    for (final Key2 key : dirtyKeys) {
                        if (keyboard.containsKey(key)) {
                            computeKeyBounds(key, keyboard, dirtyRect);
                            canvas2.save();
                            canvas2.clipRect(dirtyRect);
                            canvas2.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                            drawKey(key, canvas2);
                            drawKeyContent(key, canvas2, paint, styleBaseSize);
                            canvas2.restore();
                        }
                    }
                    // The overlay hook runs after the dirty keys. If it reports that it drew,
                    // which the base implementation never does, keys inside keyboardBounds are
                    // painted again on top of it.
                    if (drawKeyboardOverlay(keyboard, canvas2)) {
                        for (final Key2 key : keyboard.keys) {
                            if (keyboardBounds.contains(key.bounds)) {
                                drawKey(key, canvas2);
                                drawKeyContent(key, canvas2, paint, styleBaseSize);
                            }
                        }
                    }
                }
                // The queue and the full-redraw flag are reset only when a keyboard was present,
                // so dirty state survives a frame drawn without a keyboard.
                dirtyKeys.clear();
                isDrawingBitmap = false;
            }
        }
        // The buffer is copied to the view canvas on every onDraw, whether or not it was repainted
        // this frame.
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }

    /** Allocates a new buffer bitmap when the view size changed; returns whether it did. */
    private boolean maybeAllocateOnDrawBuffer() {
        // Example: a 1080x700 view whose bitmap is already 1080x700 returns false. After a change
        // to 2340x600, the old bitmap is freed, a 2340x600 bitmap is created, and the method
        // returns true. A zero width or height never allocates.
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        if (cachedBitmap != null && cachedBitmap.getWidth() == width
                && cachedBitmap.getHeight() == height) {
            return false;
        }
        freeOffscreenBuffer();
        cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return true;
    }

    /** Detaches and recycles the buffer bitmap. */
    private void freeOffscreenBuffer() {
        // The canvas lets go of the bitmap and its matrix is reset before the bitmap is recycled,
        // so the canvas never keeps a recycled bitmap.
        offscreenCanvas.setBitmap(null);
        offscreenCanvas.setMatrix(null);
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * Keyboards of type MoreKeysKeyboard and NumberKeyboard views use the last stored keyboard
     * mode when it is positive, or the height argument otherwise. Other keyboards divide the
     * orientation's minimum and maximum heights by the row count, one row fewer while
     * LayoutModeChecker is active, and map the height argument linearly from [min, max] onto [min
     * + range/16, max - range/4]. Example: min 40 and max 72 give range 32, offset 42 and an upper
     * bound of 64, so a height of 56 maps to 0.5 * 22 + 42 = 53.
     */
    private int getStyleBaseSize(int height){
        if ((keyboard instanceof MoreKeysKeyboard || (this instanceof NumberKeyboard))){
            if (KeyboardHeightManager.getKeyboardMode() > 0){
                return KeyboardHeightManager.getKeyboardMode();
            }
            return height;
        }
        int rowCount = keyboard.rows.size();
        ViewAttachState.getInstance();
        if (LayoutModeChecker.isActive(FeatureGate.appContext)){
            rowCount--;
        }
        float minHeight;
        float maxHeight;
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            minHeight = KeyboardHeightManager.getPortraitMinHeight(getContext())/rowCount;
            maxHeight = KeyboardHeightManager.getPortraitMaxHeight(getContext())/rowCount;
        }else {
            minHeight = KeyboardHeightManager.getLandscapeMinHeight(getContext())/rowCount;
            maxHeight = KeyboardHeightManager.getLandscapeMaxHeight(getContext())/rowCount;
        }
        // Map the row height from [min, max] onto a narrower range inside it.
        float range = maxHeight - minHeight;
        float offset = range / 16.0f + minHeight;
        float scale = (height - minHeight) / range * (maxHeight - range / 4.0f - offset) + offset;
        // Stores the truncated result, which later MoreKeysKeyboard and NumberKeyboard calls read
        // back as their base size.
        KeyboardHeightManager.setKeyboardMode((int)scale);
        // When FileValidator rejects the keyboard's validator hash and the layout is neither small
        // nor compact, two thirds of the scale is returned instead. For example, 53 becomes 35.
        if (!FileValidator.isValid(keyboard.validator.hash) && !keyboard.validator.isSmallLayout()
                && !keyboard.validator.isCompactLayout()) {
            return (int) ((2 * scale) / 3.0f);
        }
        return (int) scale;
    }

    /**
     * Drawing the key itself is left entirely to the prepareKeyDrawing hook, which is empty in
     * this class.
     */
    private void drawKey(Key2 key, Canvas canvas) {
        prepareKeyDrawing(key, canvas, keyboard);
    }

    /**
     * Moves the canvas to the key's draw origin plus the view padding, so the icon and label code
     * works in key-local coordinates from (0, 0). The translation is undone afterwards. The
     * style's alpha is reset to 255 for every key before drawing.
     */
    private void drawKeyContent(Key2 key, Canvas canvas, Paint paint, int styleBaseSize) {
        int dx = key.getDrawX() + getPaddingLeft();
        int dy = key.getY() + getPaddingTop();
        canvas.translate(dx, dy);
        KeyStyle style = keyDrawParams.withStyle(styleBaseSize, key.labelStyle);
        style.alphaLevel = 255;
        // Background drawables are painted as icons only on MoreKeysKeyboard keyboards or in
        // NumberKeyboard views, and never for Key2.BaseKey instances.
        if ((keyboard instanceof MoreKeysKeyboard || this instanceof NumberKeyboard) && (!(key instanceof Key2.BaseKey))) {
            Drawable tintDrawable = key.getBackgroundDrawable(keyBackground, functionalKeyBackground, spacebarBackground, enterBackground);
            if (tintDrawable != null) {
                drawKeyIcon(key, canvas, tintDrawable);
            }
        }
        drawKeyLabel(key, canvas, paint, style);
        canvas.translate(-dx, -dy);
    }

    /**
     * By default the background fills the key's draw width and height. If the key has the view's
     * label flag and is not fixed size, the drawable keeps its aspect ratio and is centred.
     * Example: a 100x50 drawable on an 80x80 key gives sr = min(0.8, 1.6) = 0.8, so it is 80x40
     * with offsets 0 and 20.
     */
    private void drawKeyIcon(Key2 key, Canvas canvas, Drawable backgroundDrawable) {
        int dw = key.getDrawWidth();
        int dh = key.getHeight();
        int scDw = dw;
        int scDh = dh;
        int scDx = 0;
        int scDy = 0;
        if (key.hasLabelFlag(keyLabelFlags) && !key.isFixedSize()) {
            int oW = backgroundDrawable.getIntrinsicWidth();
            int oH = backgroundDrawable.getIntrinsicHeight();
            float sr = Math.min((float) dw / oW, (float) dh / oH);
            scDw = (int) (oW * sr);
            scDh = (int) (oH * sr);
            scDx = (dw - scDw) / 2;
            scDy = (dh - scDh) / 2;
        }
        Rect bounds = backgroundDrawable.getBounds();
        // Bounds always start at (0, 0) here, so comparing right and bottom is enough to skip a
        // setBounds call when the size is unchanged.
        if (scDw != bounds.right || scDh != bounds.bottom) {
            backgroundDrawable.setBounds(0, 0, scDw, scDh);
        }
        canvas.translate(scDx, scDy);
        backgroundDrawable.draw(canvas);
        canvas.translate(-scDx, -scDy);
    }

    /**
     * Draws in key-local coordinates and in three stages: the text label or, if there is no label,
     * the icon; then the hint icon; then the hint letter. The label cases for key codes 32 and -46
     * return early, so those keys get no hint icon or hint letter.
     */
    protected void drawKeyLabel(final Key2 key, final Canvas canvas, final Paint paint, KeyStyle keyStyle2) {
        final int width = key.getDrawWidth();
        final int height = key.getHeight();
        // Centre of the key in local coordinates. Label and icon positions are measured from it.
        float centerX = width * 0.5f;
        float centerY = height * 0.5f;
        String label = key.getLabel();
        if (label != null) {
            paint.setTypeface(key.getLabelTypeface(keyStyle2));
            // Keys of type 11 and keys with code -35 are always bold, replacing the typeface taken
            // from the style.
            if (key.type == 11 || key.getCode() == -35) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // The size is built in steps: the key's text size, times textScale unless it is -1,
            // times 0.8 under the feature flag with the two SkinTheme checks, times 0.75 in
            // compact mode, times getKeyTextScale. Example: 40 * 1.1 = 44, then 33 in compact
            // mode, then 24.75 on a small key with code 64.
            float labelSize = key.getTextSize(keyStyle2);
            if (textScale != -1) {
                labelSize *= textScale;
            }
            if (KeyboardFlags.FeatureFlags.isActive() && (SkinTheme.isXiaomiTheme(theme) || SkinTheme.isBlackTheme(theme))) {
                labelSize *= 0.8f;
            }
            ViewAttachState.getInstance();
            paint.setTextSize((isCompactMode() ? labelSize * 0.75f : labelSize) * getKeyTextScale(key));
            // The baseline is set half an M-height below the key centre, so that capital-height
            // text sits vertically centred.
            float mHeight = TextMeasureUtils.getMHeight(paint);
            float digit8Width = TextMeasureUtils.getDigit8Width(paint);
            float labelY = (mHeight / 2.0f) + centerY;
            // Key code 2947 has its baseline moved further down: by a quarter of the M-height in
            // landscape and by half of it otherwise.
            if (key.getCode() == 2947) {
                if (DisplayUtils.isLandscape(getContext())) {
                    labelY += mHeight / 4.0f;
                } else {
                    labelY += mHeight / 2.0f;
                }
            }
            // Label flag bit 8 switches to left alignment and moves the start right by
            // textSizeScale times the width of the digit 8. Otherwise the text is centred.
            if ((key.labelFlags & 8) != 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                centerX += (keyStyle2.textSizeScale * digit8Width);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            // Label flag bit 16384 shrinks text to 90% of the key width, and the factor is capped
            // at 1 so text never grows. Example: a 100px key and 120px of text give 0.75. When
            // both bits of 49152 are set the text size is scaled; otherwise only the horizontal
            // scale is.
            if ((key.labelFlags & 16384) != 0) {
                float sp = Math.min(1.0f, (width * 0.9f) / TextMeasureUtils.getTextWidth(label, paint));
                if ((key.labelFlags & 49152) == 49152) {
                    paint.setTextSize(paint.getTextSize() * sp);
                } else {
                    paint.setTextScaleX(sp);
                }
            }
            // Keys with a label colour use white on the default dark theme and the key's text
            // colour otherwise. The shadow uses keyStyle2.padding as its colour, offset (1, 1), or
            // (0, 0) under the feature flag. Keys without a label colour are drawn transparent
            // with no shadow.
            if (key.hasLabelColor) {
                paint.setColor(isDefaultThemeDark() ? Color.WHITE : key.getTextColor(keyStyle2));
                if (keyTextShadowRadius > 0) {
                    float dx = 1.0f;
                    float dy = 1.0f;
                    if (KeyboardFlags.FeatureFlags.isActive()) {
                        dx = 0.0f;
                        dy = 0.0f;
                    }
                    paint.setShadowLayer(keyTextShadowRadius, dx, dy, keyStyle2.padding);
                } else {
                    paint.clearShadowLayer();
                }
            } else {
                paint.setColor(Color.TRANSPARENT);
                paint.clearShadowLayer();
            }
            // The paint's alpha is scaled by the style alpha over 255. drawKeyContent sets 255,
            // which leaves it unchanged; 128 would turn an alpha of 200 into 100.
            int alpha = keyStyle2.alphaLevel;
            int color = paint.getColor();
            int alpha2 = (paint.getAlpha() * alpha) / 255;
            paint.setARGB(alpha2, Color.red(color), Color.green(color), Color.blue(color));

            // For code 32, the pieces of the label between '|' characters are joined with the
            // separators removed. An emoji spannable is built, with a trailing space when
            // EmojiHelper finds a match, or the raw label is used if no spannable results. The
            // text is laid out at 16sp, as wide as the measured width minus 24dp on each side.
            // Because r starts at (0, 0), the layout is drawn 24dp right and 16dp down from the
            // key origin.
            if (key.getCode() == 32) {
                FilterScene filterScene = EmojiProvider.getInstance().getEmojiManager(getContext());
                String[] las = label.split("\\|");
                StringBuffer labelMulti = new StringBuffer();
                for (String str :
                        las) {
                    labelMulti.append(str);
                }
                String multiLabel = labelMulti.toString();
                Rect r = new Rect(0, 0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom() - getPaddingTop());
                Spannable emojiSpannable = null;
                CharSequence content;
                boolean hasEmojiResult = EmojiHelper.hasEmojiMatch(filterScene, multiLabel);
                if (hasEmojiResult) {
                    emojiSpannable = EmojiHelper.buildEmojiSpannable(filterScene, multiLabel + " ");
                } else {
                    emojiSpannable = EmojiHelper.buildEmojiSpannable(filterScene, multiLabel);
                }
                if (emojiSpannable != null) {
                    content = emojiSpannable;
                } else {
                    content = label;
                }
                int spaceWidth = getMeasuredWidth() - DisplayUtils.dipToPx(getContext(), 24f) * 2;
                TextPaint tp = new TextPaint();
                tp.setColor(Color.parseColor("#DE000000"));
                tp.setTextSize(DisplayUtils.spToPx(FeatureGate.appContext, 16f));
                StaticLayout staticLayout = new StaticLayout(content, tp, spaceWidth
                        , Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                canvas.save();
                canvas.translate(r.left + DisplayUtils.dipToPx(getContext(), 24f)
                        , r.top + DisplayUtils.dipToPx(getContext(), 16f));
                staticLayout.draw(canvas);
                canvas.restore();
                return;
            } else if (key.getCode() == -46) {
                // The part before '/' is drawn at full size, the rest after it at a reduced size.
                if (!TextUtils.isEmpty(label)) {
                    // Only labels that contain '/' are drawn; any parts after the second are
                    // ignored. For example, "abc/de" draws "abc" at the key's unscaled text size
                    // and "/de" at 0.8 of that size. The suffix is coloured with labelSize for
                    // type-2 keys under a non-SkinTheme theme, and with shadowRadius otherwise.
                    String[] parts = label.split("/");
                    if (parts.length > 1) {
                        int baseTextSize = key.getTextSize(keyStyle2);
                        String baseStr = parts[0];
                        paint.setTextSize(baseTextSize);
                        float textWidth1 = paint.measureText(baseStr);
                        canvas.drawText(baseStr, 0, baseStr.length(), centerX - (textWidth1 / 2.0f), labelY, paint);
                        String suffix = "/" + parts[1];
                        paint.setTextSize(baseTextSize * 0.8f);
                        float textWidth2 = paint.measureText(suffix);
                        if (key.type == 2 && theme != null && !(theme instanceof SkinTheme)) {
                            paint.setColor(keyStyle2.labelSize);
                        } else {
                            paint.setColor(keyStyle2.shadowRadius);
                        }
                        canvas.drawText(suffix, 0, suffix.length(), centerX + (textWidth2 / 2.0f), labelY, paint);
                    }
                }
                return;
            } else if (key.getCode() != -47){
                canvas.drawText(label, 0, label.length(), centerX, labelY, paint);
            }
            // The paint is shared by all keys, so the shadow and horizontal scale are reset before
            // the next key is drawn.
            paint.clearShadowLayer();
            paint.setTextScaleX(1f);
        } else {
            // An icon is fetched only when a theme is set. The condition reduces to: the key is
            // not icon-only, or icons are enabled.
            Drawable icon = null;
            if (this.theme != null && (!key.iconOnly || key.iconOnly && iconsEnabled)) {
                icon = key.getIconDrawable(this.theme, keyStyle2.alphaLevel);
            }
            // Keys that do not allow icons suppress drawing even when an icon was found. Tinted
            // icons get a colour filter of the key's text colour.
            boolean isDrawXtrinsicSuccess = true;
            if (icon != null) {
                if (key.isIconAllowed()) {
                    if (key.isIconTinted()) {
                        icon.setColorFilter(ColorFilterCache.obtainColorFilter(key.getTextColor(keyStyle2)));
                    }
                } else {
                    isDrawXtrinsicSuccess = false;
                }
            }
            if (isDrawXtrinsicSuccess && icon != null) {
                // Emoji keys map their code to a name. The drawable is used when the current
                // fallback style id is not 1, the name is empty, or the emoji is neither supported
                // by the glyph cache nor a custom emoji. Otherwise the emoji is drawn as text.
                if (key instanceof EmojiKey){
                    EmojiKey emojiKey = (EmojiKey) key;
                    int code = emojiKey.getCode();
                    String emojiName = HostHolder.getInstance().config.getNameById(code);
                    boolean hasEmoji = EmojiGlyphCache.isGlyphSupported(emojiName);
                    boolean isCustomEmoji = KeyboardEvents.getInstance().bridge.hasEmoji(emojiName);
                    FilterScene manager = EmojiProvider.getInstance().getFallbackEmojiManager(getContext());
                    boolean isTwemoji = false;
                    if (manager != null){
                        EmojiStyle style = manager.getCurrentStyle();
                        if (style != null && style.getStyleId() == 1){
                            isTwemoji = true;
                        }
                    }
                    if (!isTwemoji || TextUtils.isEmpty(emojiName)
                            || (!hasEmoji && !isCustomEmoji)) {
                        float currentTextSize = textScale;
                        int width2 = emojiKey.getDrawWidth();
                        int height2 = emojiKey.getHeight();
                        float keyWidth = width2;
                        float keyHeight = height2;
                        int intrinsicWidth = icon.getIntrinsicWidth();
                        int iconHeight = icon.getIntrinsicHeight();
                        // The icon is fitted inside the key by cross-multiplying the aspect
                        // ratios. Example: a 100x80 key and a 50x50 icon give 4000 <= 5000, so the
                        // ratio is 80/50 = 1.6 and the icon is 80x80 at offsets 10 and 0. Pressing
                        // multiplies the ratio by 1.08.
                        float ratio = (intrinsicWidth * height2 <= width2 * iconHeight) ? keyHeight / iconHeight : keyWidth / intrinsicWidth;
                        if (key.pressed) {
                            ratio *= 1.08f;
                        }
                        float drawWidth2 = intrinsicWidth * ratio;
                        float drawHeight2 = iconHeight * ratio;
                        float prevTx = (keyWidth - drawWidth2) * 0.5f;
                        float prevTy = (keyHeight - drawHeight2) * 0.5f;
                        icon.setColorFilter(emojiKey.pressed ? EmojiKey.PRESSED_FILTER : null);
                        canvas.translate(prevTx, prevTy);
                        // The offsets are computed before textScale is applied, so a scaled icon
                        // grows from that computed top-left corner and not from the key centre.
                        icon.setBounds(0, 0, (int) ((currentTextSize != -1) ? drawWidth2 * currentTextSize : drawWidth2), (int) ((currentTextSize != -1) ? drawHeight2 * currentTextSize : drawHeight2));
                        icon.draw(canvas);
                        // The pressed filter is cleared after drawing so it does not stay on the
                        // drawable for later draws.
                        icon.clearColorFilter();
                        canvas.translate(-prevTx, -prevTy);
                    }else {
                        // In the glyph path the font size is keyStyle2.keyWidth, times textScale
                        // unless it is -1, times 1.08 while pressed. The text is bold, centred
                        // horizontally, and its baseline is half an M-height below the key centre.
                        float currentTextSize = textScale;
                        int width2 = emojiKey.getDrawWidth();
                        int height2 = emojiKey.getHeight();
                        float centerX2 = width2 * 0.5f;
                        float centerY2 = height2 * 0.5f;
                        float emojiFontSize = keyStyle2.keyWidth;
                        float finalFontSize = currentTextSize != -1 ? emojiFontSize * currentTextSize : emojiFontSize;
                        if (emojiKey.pressed){
                            finalFontSize *= 1.08f;
                        }
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(finalFontSize);
                        if (emojiKey.hasLabelColor) {
                            paint.setColor(emojiKey.getTextColor(keyStyle2));
                            paint.setColorFilter(emojiKey.pressed ? EmojiKey.PRESSED_FILTER : null);
                        } else {
                            paint.setColor(Color.TRANSPARENT);
                            paint.clearShadowLayer();
                        }
                        int color = paint.getColor();
                        int alpha2 = (paint.getAlpha() * keyStyle2.alphaLevel) / 255;
                        paint.setARGB(alpha2, Color.red(color), Color.green(color), Color.blue(color));
                        float textHeight = TextMeasureUtils.getMHeight(paint);
                        float labelY = (textHeight / 2.0f) + centerY2;
                        // Custom emoji names go through EmojiVariationUtils.addVariationSelector
                        // before being drawn as text.
                        if (isCustomEmoji){
                            emojiName = EmojiVariationUtils.addVariationSelector(emojiName);
                        }
                        canvas.drawText(emojiName, 0, emojiName.length(), centerX2, labelY, paint);
                        paint.clearShadowLayer();
                        paint.setTextScaleX(1f);
                    }
                } else {
                    // Sizing for plain icons. The width is spacebarIconWidthRatio times the key
                    // width for a code-32 nine-patch, 1.32 times min(intrinsic width, key width)
                    // on a phone in portrait, and the landscape scale times that minimum
                    // otherwise. The height is the intrinsic height, times 1.32 on a phone in
                    // portrait, truncated, and then times the landscape scale.
                    int width2;
                    int height2;
                    float radio = KeyboardHeightManager.getLandscapeScale(getContext());
                    boolean isPhonePortraitScale = isPhonePortrait
                            && (getContext().getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT);
                    if (key.getCode() == 32 && icon instanceof NinePatchDrawable) {
                        width2 = (int) (spacebarIconWidthRatio * width);
                    } else if (isPhonePortraitScale) {
                        width2 = (int) (1.32f * Math.min(icon.getIntrinsicWidth(), width));
                    } else {
                        width2 = (int) (radio * Math.min(icon.getIntrinsicWidth(), width));
                    }
                    if (isPhonePortraitScale) {
                        float zoomFactor = 1.32f;
                        height2 = (int) ((int) (icon.getIntrinsicHeight() * zoomFactor) * radio);
                    } else {
                        height2 = (int) ((int) (icon.getIntrinsicHeight() * 1.0f) * radio);
                    }
                    // maxWidth is the icon's share of the key width. Example: a 79x52 icon on a
                    // 100px key with code 10 has a share of 0.79 > 0.5, so it becomes 50 wide and
                    // (50/79) * 52 = 32 tall. Code -11 is capped at 77% and made square in compact
                    // mode; codes -5 and -1 above 56% are resized to getDeleteRadio.
                    float iconWidth = width2;
                    float maxWidth = iconWidth / ((float) width);
                    if (key.getCode() == -11 && maxWidth > 0.77f) {
                        width2 = (int) (0.77f * ((float) width));
                        height2 = (int) (width2 / iconWidth * height2);
                        if (keyboard != null && keyboard.validator != null && keyboard.validator.compact) {
                            height2 = width2;
                        }
                    } else if (key.getCode() == 10 && maxWidth > 0.5f) {
                        width2 = (int) (width * 0.5f);
                        height2 = (int) ((width2 / iconWidth) * height2);
                    } else if ((key.getCode() == -5 || key.getCode() == -1) && maxWidth > 0.56f) {
                        float radio2 = getDeleteRadio();
                        int width3 = (int) (width * radio2);
                        height2 = (int) ((width3 / iconWidth) * height2);
                        width2 = width3;
                        // In compact mode a square icon is shrunk by 0.75 only when it is larger
                        // than its intrinsic size, and a non-square icon becomes a square of its
                        // larger side.
                        if (isCompactMode()) {
                            int originalWidth = icon.getIntrinsicWidth();
                            int originalHeight = icon.getIntrinsicHeight();
                            if (width2 == height2) {
                                if (width2 > originalWidth || height2 > originalHeight){
                                    width2 = (int) (width2 * 0.75f);
                                    height2 = (int) (height2 * 0.75f);
                                }
                            } else {
                                width2 = Math.max(width2, height2);
                                height2 = width2;
                            }
                        }
                    }
                    // Here x holds the vertical offset and y the horizontal one, and they are
                    // passed as (y, x) to the draw helpers, which take dx then dy. Label flag bit
                    // 4 places the icon at the bottom; otherwise it is centred.
                    final int x;
                    if ((key.labelFlags & 4) != 0) {
                        x = height - height2;
                    } else {
                        x = (height - height2) / 2;
                    }
                    int y = (width - width2) / 2;
                    // A new state array is set on each draw, so a state-list icon shows its
                    // pressed or default image.
                    if (key.pressed) {
                        icon.setState(new int[]{android.R.attr.state_pressed});
                    } else {
                        icon.setState(new int[]{});
                    }
                    // On the default dark theme every icon except code 10 is tinted white.
                    if (key.getCode() != 10 && isDefaultThemeDark()) {
                        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    }
                    // The blurred shadow is drawn first so that the icon itself is painted on top
                    // of it at the same position.
                    drawDrawableWithShadow(canvas, icon, y, x, width2, height2, keyTextShadowRadius, keyStyle2.padding, this.paint);
                    drawDrawable(canvas, icon, y, x, width2, height2);
                }
            }
        }
        // Hint icons come from the theme. Without the feature flag, the drawable is loaded once
        // and cached on key.hintIcon. With the flag, it is reloaded and the cache replaced on
        // every draw. Alpha is set only on a freshly loaded drawable.
        if (key.hasHintIcon()) {
            ViewAttachState.getInstance();
            Drawable hinticon = null;
            if (this.theme != null) {
                ThemeResources res = this.theme;
                int iconAlpha = keyStyle2.alphaLevel;
                if (!KeyboardFlags.FeatureFlags.isActive()) {
                    if (key.hintIcon != null) {
                        hinticon = key.hintIcon;
                    } else {
                        Drawable d = res.getDrawable("keyboard", key.iconName);
                        if (d != null) {
                            d.setAlpha(iconAlpha);
                        }
                        hinticon = d;
                        key.hintIcon = hinticon;
                    }
                } else {
                    Drawable d = res.getDrawable("keyboard", key.iconName);
                    if (d != null) {
                        d.setAlpha(iconAlpha);
                    }
                    hinticon = d;
                    key.hintIcon = hinticon;
                }
            }
            if (hinticon != null) {
                // Every hint icon is tinted with the style's shadowRadius colour before the type-2
                // override below.
                hinticon.setColorFilter(ColorFilterCache.obtainColorFilter(keyStyle2.shadowRadius));
            }
            // The hint icon is drawn when the voice-entry setting returns 0, on tablet layouts, or
            // when the voice config is ready and voice can be used.
            if (hinticon != null && (AbTestManager.getInstance().getKeyboardVoiceEntry() == 0 || isTabletLayout
                    || (KeyboardHelper.getInstance().isVoiceConfigReady() && ActionHelper.canUseVoice()))) {
                // The size is scaled by getKeyTextScale, and by 0.85 * 0.85 = 0.7225 in compact
                // mode. The icon is placed at the top right. Example: padding 10, key width 100
                // and icon width 24 give x = 66 and y = 6.
                float hintTextScale = getKeyTextScale(key);
                if (isCompactMode()) {
                    hintTextScale = hintTextScale * 0.85f * 0.85f;
                }
                int iconWidthSize = (int) (Math.min(hinticon.getIntrinsicWidth(), width) * hintTextScale);
                int iconHeight = (int) (hintTextScale * hinticon.getIntrinsicHeight());
                int y = (int) ((int) keyHintLetterPadding * 0.6f);
                int x = (int) (width - iconWidthSize - keyHintLetterPadding);
                if (key.pressed) {
                    hinticon.setState(new int[]{android.R.attr.state_pressed});
                } else {
                    hinticon.setState(new int[]{});
                }
                // For type-2 keys, the tint is shadowOffsetX with its alpha reduced to 0.8, or to
                // 0.6 for a white SkinTheme. Example: alpha 255 becomes 204 or 153.
                if (key.type == 2 && this.theme != null) {
                    int tmpColor = keyStyle2.shadowOffsetX;
                    int alpha = Color.alpha(tmpColor);
                    if (this.theme == null || !(this.theme instanceof SkinTheme)) {
                        alpha = (int) (((float) alpha) * 0.8f);
                    } else {
                        alpha = (int) (((float) alpha) * (((SkinTheme) this.theme).white ? 0.6f : 0.8f));
                    }
                    tmpColor = ColorUtils.getAlphaColor(tmpColor, alpha);
                    hinticon.setColorFilter(ColorFilterCache.obtainColorFilter(tmpColor));
                }
                drawDrawableWithShadow(canvas, hinticon, x, y, iconWidthSize, iconHeight, keyTextShadowRadius, keyStyle2.padding, this.paint);
                drawDrawable(canvas, hinticon, x, y, iconWidthSize, iconHeight);
            }
        }
        // Hint text is drawn only when the key has hint text, keyPopupHintLetter is non-empty, and
        // the key has no hint icon. The key's own hint text and popupHintPadding are then used.
        // The size is keyRadius in landscape with more than four effective rows, and 80% of it
        // otherwise.
        if (!TextUtils.isEmpty(key.hintText) && !(TextUtils.isEmpty(keyPopupHintLetter) || key.hasHintIcon())) {
            String hintText = keyPopupHintLetter;
            float hintPadding = keyPopupHintLetterPadding;
            int hintTextSize = keyStyle2.keyRadius;
            if (!TextUtils.isEmpty(key.hintText)) {
                hintPadding = popupHintPadding;
                int currentRowCount = keyboard.rows.size();
                if (LayoutModeChecker.isActive(FeatureGate.appContext)) {
                    currentRowCount--;
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && currentRowCount > 4) {
                    hintTextSize = keyStyle2.keyRadius;
                } else {
                    hintTextSize = (int) (keyStyle2.keyRadius * 0.8);
                }
                hintText = key.hintText;
            }
            if (KeyboardFlags.FeatureFlags.isActive() && (SkinTheme.isXiaomiTheme(theme) || SkinTheme.isBlackTheme(theme))) {
                hintTextSize *= 0.8f;
            }
            int keyWidth = key.getDrawWidth();
            // A new bold typeface is created when none is cached, when the style typeface is null,
            // or when it differs from the cached source. The fallbacks are bold "roboto" and then
            // DEFAULT_BOLD.
            if (this.labelTypeface == null || keyStyle2.typeface == null || !keyStyle2.typeface.equals(this.cachedTypeface)) {
                this.labelTypeface = Typeface.create(keyStyle2.typeface, Typeface.BOLD);
                this.cachedTypeface = keyStyle2.typeface;
            }
            if (this.labelTypeface == null) {
                this.labelTypeface = Typeface.create("roboto", Typeface.BOLD);
                if (this.labelTypeface == null) {
                    this.labelTypeface = Typeface.DEFAULT_BOLD;
                }
            }
            paint.setTypeface(this.labelTypeface);
            paint.setTextSize(hintTextSize);
            // Type-2 keys follow the same alpha rule as the hint icon. Other keys use
            // shadowRadius. The default dark theme replaces either colour with white.
            if (key.type == 2 && this.theme != null) {
                float opacity = 0.8f;
                int tmpColor = keyStyle2.shadowOffsetX;
                int alpha = Color.alpha(tmpColor);
                if (this.theme == null || !(this.theme instanceof SkinTheme)) {
                    alpha = (int) (((float) alpha) * opacity);
                } else {
                    opacity = ((SkinTheme) this.theme).white ? 0.6f : 0.8f;
                    alpha = (int) (((float) alpha) * opacity);
                }
                paint.setColor(ColorUtils.getAlphaColor(tmpColor, alpha));
            } else {
                paint.setColor(keyStyle2.shadowRadius);
            }
            if (isDefaultThemeDark()) {
                paint.setColor(Color.WHITE);
            }
            // A shadow is applied here only while the feature flag is off.
            if (!KeyboardFlags.FeatureFlags.isActive()) {
                if (keyTextShadowRadius > 0) {
                    paint.setShadowLayer(keyTextShadowRadius, 1.0f, 1.0f, keyStyle2.padding);
                } else {
                    paint.clearShadowLayer();
                }
            }
            // The baseline sits hintPadding plus a multiple of the M-height plus hintPaddingTop
            // below the key top. The multiple is the full M-height on phones, 0.4 otherwise, or
            // 1/7 in compact mode, where the text is also shrunk to 0.75. The text is
            // right-aligned at keyWidth minus the two right paddings.
            float keyHintTextScale = 0.4f;
            if (isCompactMode()) {
                paint.setTextSize(paint.getTextSize() * 0.75f);
                keyHintTextScale = 0.14285715f;
            }
            paint.setTextAlign(Paint.Align.RIGHT);

            canvas.drawText(hintText, (keyWidth - keyHintLetterPadding - hintPaddingRight), (hintPadding
                            + TextMeasureUtils.getMHeight(paint) * (isPhonePortrait ? 1 : keyHintTextScale) + hintPaddingTop),
                    paint);
            paint.clearShadowLayer();
        }
    }

    /**
     * Small keys with code 64 or 47 get 0.75 text and hint-icon scaling; every other key gets 1.
     */
    private static float getKeyTextScale(Key2 key) {
        int code = key.getCode();
        if (key.isSmallKey()
                && (code == 64 || code == 47)) {
            return 0.75f;
        }
        return 1.0f;
    }

    /**
     * Does nothing when the radius is not positive, the drawable is null, or no bitmap can be
     * taken from it. Only a BitmapDrawable, or a ColorFilterStateListDrawable whose current
     * drawable is a BitmapDrawable, yields one. The bitmap is drawn 1px right and down with a 1px
     * blur, tinted with shadowColor, and scaled uniformly to width2, so its height follows the
     * bitmap's own aspect ratio.
     */
    protected final void drawDrawableWithShadow(final Canvas canvas, final Drawable d, int dx, int dy, int width2, int height2
            , float keyTextShadowRadius, int shadowColor, final Paint paint) {
        if (!(keyTextShadowRadius > 0) || d == null) {
            return;
        }
        d.setBounds(0, 0, width2, height2);
        Bitmap bitmap = null;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        }else if(d instanceof ColorFilterStateListDrawable){
            final Drawable current = d.getCurrent();
            if(current instanceof BitmapDrawable){
                bitmap = ((BitmapDrawable) current).getBitmap();
            }
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.translate(dx + 1.0f, dy + 1.0f);
        paint.setMaskFilter(getBlurMaskFilter());
        paint.setColorFilter(ColorFilterCache.obtainColorFilter(shadowColor));
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, scaleMatrix(bitmap, width2), paint);
        // The mask and colour filters are removed from the shared paint after drawing, so later
        // label text is not blurred or tinted.
        paint.setMaskFilter(null);
        paint.setColorFilter(null);
        canvas.translate(-dx - 1.0f, -dy - 1.0f);
    }

    /**
     * Blur radius 1 with NORMAL style, created on first use and kept for the life of the view.
     */
    private BlurMaskFilter getBlurMaskFilter() {
        if (blurMaskFilter == null) {
            blurMaskFilter = new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.NORMAL);
        }
        return blurMaskFilter;
    }

    /**
     * Uniform scale that maps the bitmap's width onto the target width. Example: a 48px bitmap
     * drawn at 72px gives 1.5 on both axes. A null or recycled bitmap returns the matrix
     * unchanged.
     */
    private Matrix scaleMatrix(final Bitmap bitmap , int width) {
        if(bitmap == null || bitmap.isRecycled()){
            return shaderMatrix;
        }
        float scale = 1.0f * width / bitmap.getWidth();
        shaderMatrix.setScale(scale,scale);
        return shaderMatrix;
    }

    /**
     * Draws the drawable at the given offset and size, then undoes the translation so the caller's
     * canvas origin is unchanged.
     */
    protected static void drawDrawable(final Canvas canvas, final Drawable d, final int dx, final int dy, final int width, final int height) {
        canvas.translate(dx, dy);
        d.setBounds(0, 0, width, height);
        d.draw(canvas);
        canvas.translate(-dx, -dy);
    }

    /**
     * Invalidates all the keys.
     *
     * @see #invalidateKey(Key2)
     */
    public void invalidateAllKeys() {
        // Queued keys are dropped because the full redraw flagged here repaints every key anyway.
        dirtyKeys.clear();
        isDrawingBitmap = true;
        invalidate();
    }

    /**
     * Queues keys of type 7 and icon-only keys. The whole view is invalidated, not each key's
     * rectangle, and only when something was queued. The queue is filled even while a full redraw
     * is pending.
     */
    public void invalidateDynamicKeys() {
        if (keyboard != null && keyboard.keys != null) {
            for (final Key2 key : keyboard.keys) {
                if (key.type == 7 || key.iconOnly) {
                    dirtyKeys.add(key);
                }
            }
            if (!dirtyKeys.isEmpty()) {
                invalidate();
            }
        }
    }

    /**
     * Invalidates a {@link Key2}.
     *
     * @param key the key that needs to be invalidated
     * @see #invalidateAllKeys()
     */
    public final void invalidateKey(final Key2 key) {
        // While a full redraw is pending, this key is repainted with all the others, so it is not
        // queued.
        if (isDrawingBitmap) {
            return;
        }

        // Null keys are ignored. Under an OpenGL skin theme, single keys are queued only on
        // MoreKeysKeyboard keyboards.
        if (key == null || (SkinTheme.isOpenGlTheme(theme)  && !(keyboard instanceof MoreKeysKeyboard))) {
            return;
        }

        dirtyKeys.add(key);
        // Only the key's rectangle is invalidated, which matches the clip that onDraw uses for the
        // partial repaint.
        computeKeyBounds(key, keyboard, dirtyRect);
        invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
    }

    /**
     * Uses the key's x, y, width and height plus the view padding. This can differ from the draw
     * origin that drawKeyContent gets from getDrawX.
     */
    protected void computeKeyBounds(Key2 key, Keyboard keyboard, Rect dirtyRect) {
        dirtyRect.left = key.getX() + getPaddingLeft();
        dirtyRect.top = key.y + getPaddingTop();
        dirtyRect.right = dirtyRect.left + key.width;
        dirtyRect.bottom = dirtyRect.top + key.height;
    }

    /**
     * Hook for painting a key before its content is drawn. It is empty here, so base keys get only
     * their content.
     */
    protected void prepareKeyDrawing(Key2 key, Canvas canvas, Keyboard keyboard) {
    }

    protected int getDefaultKeyLabelFlags() {
        return keyLabelFlags;
    }

    /**
     * Hook for drawing behind or over keys. Returning true asks the partial redraw to repaint the
     * keys inside keyboardBounds.
     */
    protected boolean drawKeyboardOverlay(Keyboard keyboard, Canvas canvas) {
        return false;
    }

    /**
     * Hook read at each buffer redraw. Returning false hides the icons of icon-only keys.
     */
    protected boolean shouldDrawIcons() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for theme changes while attached. The matching removal happens in
        // onDetachedFromWindow.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The buffer is freed on detach; the next onDraw or layout allocates a new one and flags a
        // full redraw.
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        freeOffscreenBuffer();
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        // Null themes are ignored, so the previous theme and its colours stay in effect.
        if (theme == null) {
            return;
        }
        setTheme(theme);
    }

    /**
     * Copies theme colour resources into keyDrawParams fields that label, hint and icon drawing
     * read later, converts the hint paddings from dp to px, and replaces the XML shadow radius. It
     * does not request a redraw itself. spacingY comes from the theme for a SkinTheme and is the
     * gravity colour at alpha 128 otherwise.
     */
    protected void setTheme(@NonNull final ThemeApi theme) {
        this.theme = theme;
        keyDrawParams.textColor = theme.getResourceId("keyboard", "preview_key_color");
        keyDrawParams.gravity = theme.getResourceId("keyboard", "key_color");
        keyDrawParams.padding = theme.getResourceId("keyboard", "key_shadow_color");
        keyDrawParams.shadowOffsetX = theme.getResourceId("keyboard", "function_key_color");
        keyDrawParams.strokeWidth = theme.getResourceId("keyboard", "function_key_color");
        keyDrawParams.shadowRadius = theme.getResourceId("keyboard", "hint_key_color");
        keyDrawParams.labelSize = theme.getResourceId("keyboard", "function_key_color");
        keyDrawParams.backgroundColor = theme.getResourceId("keyboard", "pressed_key_color");
        keyDrawParams.borderColor = theme.getResourceId("keyboard", "pressed_functional_key_color");
        ViewAttachState.getInstance();
        keyDrawParams.shadowOffsetY = theme.getResourceId("keyboard", "emoji_key_color");
        keyDrawParams.hintTextSize = theme.getResourceId("keyboard", "pressed_emoji_key_color");
        ViewAttachState.getInstance();
        keyDrawParams.shadowSpread = theme.getResourceId("keyboard", "enter_key_color");
        keyDrawParams.enterKeyHighlightColor = theme.getResourceId("keyboard", "enter_key_highlight_color");
        keyDrawParams.hintTextColor = theme.getResourceId("keyboard", "pressed_enter_key_color");
        keyDrawParams.shadowColor = theme.getResourceId("keyboard", "pressed_enter_key_highlight_color");
        keyDrawParams.iconWidth = theme.getResourceId("keyboard", "delete_key_color");
        keyDrawParams.iconHeight = theme.getResourceId("keyboard", "pressed_delete_key_color");
        keyDrawParams.keyWidthPx = theme.getResourceId("keyboard", "shift_key_color");
        keyDrawParams.keyHeightPx = theme.getResourceId("keyboard", "pressed_shift_key_color");
        keyDrawParams.spacingX = theme.getResourceId("keyboard", "symbol_key_color");
        hintPaddingTop = DisplayUtils.dipToPx(getContext(),this.theme.getDimension("keyboard","hintlabel_paddingtop"));
        hintPaddingRight = DisplayUtils.dipToPx(getContext(),this.theme.getDimension("keyboard","hintlabel_paddingright"));
        keyTextShadowRadius = this.theme.getDimension("keyboard","key_shadow_radius");

        if (this.theme instanceof SkinTheme) {
            keyDrawParams.spacingY = theme.getResourceId("keyboard", "combined_key_highlight_color");
            return;
        }
        keyDrawParams.spacingY = ColorUtils.getAlphaColor(keyDrawParams.gravity, 128);
    }

    /**
     * Compact mode requires a keyboard whose validator is present and has its compact flag set.
     */
    private boolean isCompactMode() {
        Keyboard keyboard = getKeyboard();
        return keyboard != null && keyboard.validator != null && keyboard.validator.compact;
    }

    /**
     * Returns 0.56 whenever the keyboard, validator or key -5 is missing, when the layout id is in
     * LocaleFilter, or when the key's index + 1 is below 10. Only the remaining case gives 0.68;
     * for example, index 9 gives 10 and therefore 0.68.
     */
    public float getDeleteRadio() {

        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return 0.56f;
        }
        FileValidator validator = keyboard.validator;
        if (validator == null) {
            return 0.56f;
        }
        Key2 deleteKey = keyboard.getKeyByCode(-5);
        if (deleteKey == null) {
            return 0.56f;
        }
        if (LocaleFilter.containsLocale(validator.layoutInfo.layoutId) || (deleteKey.index + 1) < 10) {
            return 0.56f;
        }
        return 0.68f;
    }

    /**
     * Lets callers drop the buffer bitmap. The next onDraw reallocates it and repaints every key.
     */
    public void releaseBuffer() {
        freeOffscreenBuffer();
    }

    /**
     * The first pointer went down on the keyboard. Subclasses tell their parents.
     */
    public void onStartInput() {
    }

    /**
     * The last pointer went up.
     */
    public void onEndInput() {
    }

    /**
     * The four background setters only store the drawables and do not request a redraw. The stored
     * drawables are used on the next repaint.
     */
    protected void setKeyBackground(Drawable keyBackground){
        this.keyBackground = keyBackground;
    }

    protected void setFunctionalKeyBackground(Drawable drawable){
        this.functionalKeyBackground = drawable;
    }

    protected void setSpacebarBackground(Drawable spacebarBackground){
        this.spacebarBackground = spacebarBackground;
    }

    protected void setEnterBackground(Drawable enterBackground){
        this.enterBackground = enterBackground;
    }

    protected ThemeApi getTheme(){
        return theme;
    }

    /**
     * True only for themes that are not a SkinTheme when the keyboard's validator reports a dark
     * background. It needs a keyboard with a validator to be set.
     */
    protected final boolean isDefaultThemeDark(){
        return !(getTheme() instanceof SkinTheme) && keyboard.validator.hasDarkBackground();
    }

    @Override
    public void destroyDrawingCache() {
        // The offscreen key buffer is released along with the View's own drawing cache.
        super.destroyDrawingCache();
        freeOffscreenBuffer();
    }

    /**
     * Passing false returns without a change, so hardware layering is never turned off here.
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
