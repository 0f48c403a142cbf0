/*
 * Draws a keyboard whose space key carries a language label, optional left and right arrows and an
 * earth icon, sized and colored from the subtype, orientation, layout mode and active theme.
 * setTheme reads key backgrounds, colors, shadow values, the arrow and earth drawables and the
 * frame dividers from the theme, then reapplies the theme to the current keyboard; setKeyboard
 * reapplies it whenever the keyboard changes. While drawing, drawKeyLabel adds the space-key
 * decoration after the base label, prepareKeyDrawing adds vertical dividers to the last row, and
 * drawKeyboardOverlay paints horizontal row dividers and a last-line background when the frame
 * type is 1. The drawables and colors that setTheme stores are the state drawKeyLabel reads; if
 * setTheme has not run yet, drawKeyLabel creates fallback drawables itself.
 */
package com.baidu.alredor.inputview.animation;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutUtils;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.latin.utils.TextMeasureUtils;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.baidu.alredor.widget.ColorFilterCache;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import app.context.FeatureGate;
import app.context.InputMethodHelper;
import app.view.state.ViewAttachState;
import app.base.context.keyboard.KeyboardHelper;
import debug.DebugConfig;

public class SpacebarKeyboardView extends BaseKeyboardView {
    private final float textRatio;
    private final int marginPx;
    private ColorFilterStateListDrawable leftDrawable;
    private ColorFilterStateListDrawable rightDrawable;
    private Drawable topDrawable;
    private Drawable earthDrawable;
    /**
     * Color used to paint the space label; setTheme stores the theme's space_key_color value here,
     * and drawKeyLabel replaces it with translucent white under the default dark theme.
     */
    private int spaceKeyColor;
    /**
     * Starts at the attribute value (default -1); any value at or below zero makes drawKeyLabel
     * clear the paint's shadow layer instead of setting one.
     */
    private float shadowRadius;
    private int shadowColor;
    protected Drawable verticalDivider;
    /**
     * Read from the theme in setTheme; only the value 1 turns on the divider and last-line drawing
     * in prepareKeyDrawing and drawKeyboardOverlay.
     */
    private int frameType;
    private Drawable dividerHorizontal1;
    private Drawable dividerHorizontal2;
    private Drawable dividerHorizontal3;
    private Drawable dividerHorizontal4;
    /**
     * Overwritten from AbTestManager on every drawKeyLabel call: 0 tints the label from the
     * theme's function key color and skips the arrows, 2 picks the larger text factors for some
     * subtypes and skips the KeyboardHelper refresh.
     */
    protected int layoutMode = 2;

    /**
     * Non-null only when the theme's frame type is 1, since setTheme clears it first and loads it
     * only in that case.
     */
    private Drawable lastLineBackground;

    public SpacebarKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacebarKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Shadow and spacebar text values come from the MainKeyboardView styleable with
        // R.style.MainKeyboardView as fallback; the array must be recycled once read, which the
        // constructor does before returning.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle,
                R.style.MainKeyboardView);
        shadowRadius = a.getFloat(R.styleable.MainKeyboardView_languageOnSpacebarTextShadowRadius, -1);
        shadowColor = a.getColor(R.styleable.MainKeyboardView_languageOnSpacebarTextShadowColor, 0);

        textRatio = a.getFraction(R.styleable.MainKeyboardView_languageOnSpacebarTextRatio, 1, 1, 1.0f);
        marginPx = a.getDimensionPixelOffset(R.styleable.MainKeyboardView_languageOnSpacebarMargin, 0);
        a.recycle();

    }

    /**
     * Grows the key's rectangle by half the gaps on each side; a key in the last row reaches down
     * to the keyboard's bottom edge. Example: key y 300, verticalGap 10, keyboard height 400 gives
     * top 295 and, for the last row, bottom 295 + (400 - 295) = 400; x 100, width 50,
     * horizontalGap 8 gives left 96, right 154.
     */
    @Override
    public final void computeKeyBounds(Key2 key, Keyboard keyboard, Rect bounds) {
        final Rect src = key.hitBox;
        final int left = key.getX() - keyboard.horizontalGap / 2;
        final int top = key.y - keyboard.verticalGap / 2;
        final int bottom = keyboard.isLastRow(key.row) ? keyboard.height - top : src.bottom - top;
        final int width = key.width + keyboard.horizontalGap;
        bounds.left = left;
        bounds.top = top;
        bounds.bottom = top + bottom;
        bounds.right = left + width;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        // The base class stores the keyboard first, so applyThemeToKeyboard sees the new one
        // through getKeyboard().
        super.setKeyboard(keyboard);
        applyThemeToKeyboard();
    }

    /**
     * Does nothing while no theme is set; otherwise getKeyboard() is used without a null check, so
     * a keyboard must already be set.
     */
    public final void applyThemeToKeyboard() {
        ThemeApi theme = getTheme();
        if (theme != null) {
            getKeyboard().applyTheme(theme, keyDrawParams);
        }
    }

    @Override
    public void drawKeyLabel(Key2 key, Canvas canvas, Paint paint, KeyStyle style) {

        // A pressed functional key is drawn at full opacity by raising the style's alpha before
        // the base class draws the label.
        if (key.isFunctional() && key.pressed) style.alphaLevel = 255;
        super.drawKeyLabel(key, canvas, paint, style);
        AbTestManager.getInstance();
        // Refreshed on every label draw, so all layoutMode checks below and in later calls follow
        // the current test value.
        layoutMode = AbTestManager.getKeyboardVoiceEntry();
        final int code = key.getCode();
        // 32 is the space key code
        if (code == 32 || code == -47) {
            // Number, phone, number-pad and password layouts get no space-bar decoration, and
            // InputMethodHelper.enabled is cleared for them.
            if (getKeyboard().keyboardId.isNumberLayout() || getKeyboard().keyboardId.isPhoneLayout() || getKeyboard().keyboardId.isNumberPad() || getKeyboard().keyboardId.isPasswordInput()) {
                InputMethodHelper.enabled = false;
                return;
            }
            if (isDefaultThemeDark()) {
                spaceKeyColor = Color.parseColor("#80FFFFFF");
            }
            paint.setColor(spaceKeyColor);

            // These fallbacks are built only while setTheme has not supplied the arrows, earth
            // icon or top drawable; each later call reuses them.
            if (leftDrawable == null) {
                leftDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_left), new ColorStateList(new int[][]{}, new int[]{Color.WHITE}));
            }

            if (rightDrawable == null) {
                rightDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_right), new ColorStateList(new int[][]{}, new int[]{Color.WHITE}));
            }
            if (earthDrawable == null) {
                earthDrawable = getResources().getDrawable(R.drawable.space_earth);
            }
            if (topDrawable == null) {
                topDrawable = getResources().getDrawable(R.drawable.space_top);
            }
            // Alpha is set back to full on every draw, so no alpha left over from earlier use of
            // these drawables carries into this frame.
            leftDrawable.setAlpha(255);
            rightDrawable.setAlpha(255);
            earthDrawable.setAlpha(255);

            // A space key with the default icon keeps only the base drawing: no language label,
            // arrows or earth icon, and the flag is cleared.
            if ("space_key_default".equals(key.iconName)) {
                InputMethodHelper.enabled = false;
                return;
            }

            InputMethodHelper.enabled = true;

            final Key2 spacebar = key;
            final int keyCode = spacebar.getCode();
            final int width = spacebar.width;
            int height = spacebar.height;

            paint.setTextAlign(Paint.Align.CENTER);

            final Subtype subtype = getKeyboard().keyboardId.subtype;
            final Keyboard kbd = getKeyboard();
            // The detailed language label is used only when the layout subtype is supported and
            // the keyboard mode is none of 4 through 8.
            final boolean usePreciseSpaceBar = kbd != null
                    && KeyboardLayoutUtils.isKeyboardLayoutSupported(kbd.keyboardId.layoutSubtype)
                    && kbd.keyboardId.mode != 4
                    && kbd.keyboardId.mode != 5
                    && kbd.keyboardId.mode != 6
                    && kbd.keyboardId.mode != 7 && kbd.keyboardId.mode != 8;

            final String label;
            if (keyCode == 32) {
                if (usePreciseSpaceBar) {
                    if (SubtypeManager.isMixedInputActive(subtype)) {
                        label = SubtypeManager.getMixedInputLabel(subtype);
                    } else {
                        String subtypeLabel = SubtypeManager.getSubtypeLanguagePart(subtype);
                        // When the language text holds both an arrow character and '(', only the
                        // part before '(' is kept; for "Abc (x) → y" the label becomes "Abc ".
                        int mStartingIndex = subtypeLabel.indexOf('\u2192');
                        int mLeftIndex = subtypeLabel.indexOf('(');
                        if (mStartingIndex != -1 && mLeftIndex != -1) {
                            label = subtypeLabel.substring(0, mLeftIndex);
                        } else {
                            label = SubtypeManager.getSubtypeLanguagePart(subtype);
                        }
                    }
                } else {
                    if (SubtypeManager.isMixedInputActive(subtype)) {
                        label = SubtypeManager.getMixedInputLabel(subtype);
                    } else {
                        // Takes the part before the first '_' and cuts it at '-' before
                        // upper-casing: "en_US" gives "EN", "sr-Latn_RS" gives "SR". The array is
                        // empty only for a name made of underscores alone, which leaves the label
                        // empty.
                        final String[] languages = subtype.name.split("_");
                        if (languages.length > 0) {
                            if (languages[0].indexOf('-') != -1) {
                                label = languages[0].substring(0, languages[0].indexOf('-')).toUpperCase();
                            } else {
                                label = languages[0].toUpperCase();
                            }
                        } else {
                            label = "";
                        }
                    }

                }
            } else {
                // Keys with the other code (-47) show their own label unchanged.
                label = spacebar.getLabel();
            }

            // Text size is the key height divided by the height ratio, times a factor per subtype
            // and orientation. Example: height 120, ratio 1.2, portrait default 0.21 gives 100 ×
            // 0.21 = 21.
            float heightRatio = KeyboardHeightManager.getHeightRatio(getContext());
            float textSize;

            String name = subtype.name;
            if (name.equals("ml_IN") || name.equals("pt_BR") || name.equals("pt_PT") || name.equals("de_CH") || name.equals("eu_ES")
                    || name.equals("fr_CA") || name.equals("es_419") || name.equals("az_AZ") || name.equals("in") || name.equals("uz") ) {
                textSize = spacebar.height / heightRatio * (layoutMode == 2 ? 0.19f : 0.18f);
            } else if (name.equals("ar")) {
                textSize = spacebar.height / heightRatio * 0.24f;
            } else if (name.equals("th")) {
                textSize = spacebar.height / heightRatio * 0.3f;
            } else if (name.equals("ka_GE")){
                textSize = spacebar.height / heightRatio * (layoutMode == 2 ? 0.14f : 0.13f);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    if ("zh_TW".equals(name) && layoutMode != 2) {
                        textSize = spacebar.height / heightRatio * 0.13f;
                    } else {
                        textSize = spacebar.height / heightRatio * 0.21f;
                    }

                } else {
                    textSize = spacebar.height / heightRatio * 0.27f;
                }
            }

            // The size grows to 4/3 of the base but shrinks for labels longer than 18 characters.
            // With base 21: a 2-character label gets min(28, 252) = 28; a 30-character label gets
            // min(28, 16.8) = 16.8. An empty label divides by zero, which gives Infinity, so the
            // 4/3 size is used.
            float smallerTextSize = Math.min(textSize * 12f / 9f, textSize * 24f / label.length());
            int bottomDistance = 0;
            // piano theme: smaller label, shifted left and up
            String themeName = "";
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            if (theme != null) {
                if (theme instanceof ApkTheme) {
                    themeName = ((ApkTheme) theme).getSkinName();
                    if (TextUtils.equals(themeName, "piano")) {
                        smallerTextSize = (float) (smallerTextSize * 0.9);
                        bottomDistance = DisplayUtils.dipToPx(getContext(), 2f);
                        height = (int) (height * 0.85);
                    }
                }
            }
            // A font-size value of -1 means no user scale, and the size is left unchanged.
            float englishScale = KeyboardHeightManager.getKeyboardFontSize();
            if (englishScale != -1) {
                smallerTextSize = smallerTextSize * englishScale;
            }

            paint.setTextSize(smallerTextSize);

            final float descent = paint.descent();
            final float ascent = -paint.ascent();
            final float positionX = width / 2.0f;
            // Centers the text vertically: with height 100, ascent 20 and descent 5, positionY is
            // 62.5, and the baseline passed to drawText is 62.5 - 5 = 57.5, so the glyphs run from
            // 37.5 to 62.5 around the middle at 50.
            final float positionY = height / 2.0f + (ascent + descent) / 2;
            if (shadowRadius > 0f) {
                // Outside debug mode the shadow is offset 1 pixel right and down; in debug mode it
                // sits directly under the text.
                paint.setShadowLayer(shadowRadius, DebugConfig.isDebugMode() ? 0f : 1f, !DebugConfig.isDebugMode() ? 1f : 0f, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            int color = paint.getColor();
            // In layout mode 0 the label color is the theme's function key color with reduced
            // alpha: 60% for a white SkinTheme, 80% for any other theme, so alpha 255 becomes 153
            // or 204.
            if (layoutMode == 0) {
                ViewAttachState.isAvailable();
                int themeColor = color;
                if (theme != null) {
                    themeColor = theme.getColorStateList("keyboard", "function_key_color").getColorForState(new int[0], color);
                    int alpha = Color.alpha(themeColor);
                    if (theme != null && (theme instanceof SkinTheme)) {
                        color = ColorUtils.getAlphaColor(themeColor, (int) (((SkinTheme) theme).white ? alpha * 0.6f : alpha * 0.8f));
                    } else {
                        color = ColorUtils.getAlphaColor(themeColor, (int) (alpha * 0.8f));
                    }
                }

                paint.setTypeface(paint.getTypeface());
                paint.setAntiAlias(true);
                paint.setColor(color);
            }
            // The piano theme's offset moves the text left by bottomDistance; in every other theme
            // it is zero.
            canvas.drawText(label, positionX - bottomDistance, positionY - descent, paint);
            // KeyboardHelper is reset and refreshed on each space-label draw unless the layout
            // mode is 2.
            if (layoutMode != 2) {
                ViewAttachState.isAvailable();
                KeyboardHelper.reset();
                KeyboardHelper.refresh();
            }
            // Arrows appear only on the real space key (code 32), outside layout mode 0, and only
            // when more than one subtype is enabled; the earth icon is drawn for code 32 in every
            // mode.
            if (keyCode == 32) {
                if (layoutMode == 0) {
                    ViewAttachState.isAvailable();
                } else if (SubtypeManager.isMultipleSubtypes()) {
                    float textWidth = TextMeasureUtils.getTextWidth(label, paint);
                    // Arrow height is 60% of the text size and arrow width 60% of that; the margin
                    // puts each arrow just outside the label plus a gap, never closer than 5dp to
                    // the edge. Example: width 400, text width 60, gap 48px, text size 28 gives
                    // size 16, arrow width 9 and margin (400 - 60 - 48) / 2 - 9 = 137.
                    int size = (int) (smallerTextSize * 0.6f);
                    int arrowWidth = (int) (size * 0.6);
                    boolean isLandscape = DisplayUtils.isLandscape(FeatureGate.appContext);
                    float distanceLabel = DisplayUtils.dipToPx(getContext(), (!isLandscape && layoutMode == 1) ? 10f : 16f);
                    int margin = Math.max((int) ((width - textWidth - distanceLabel) / 2 - arrowWidth), DisplayUtils.dipToPx(getContext(), 5f));

                    int top = (height - size) / 2;
                    drawDrawableWithShadow(canvas, leftDrawable, margin - bottomDistance, top, arrowWidth, size, shadowRadius, shadowColor, paint);
                    leftDrawable.setBounds(margin - bottomDistance, top, margin - bottomDistance + arrowWidth, top + size);
                    leftDrawable.draw(canvas);

                    // The right arrow mirrors the left one: it ends margin pixels from the right
                    // edge, shifted by the same piano offset.
                    int end = width - margin - bottomDistance;
                    drawDrawableWithShadow(canvas, rightDrawable, end - arrowWidth, top, arrowWidth, size, shadowRadius, shadowColor, paint);
                    rightDrawable.setBounds(end - arrowWidth, top, end, top + size);
                    rightDrawable.draw(canvas);

                }
                // The earth icon is a square 90% of the text size, drawn 5dp from the key's right
                // edge and 4dp from its top.
                int earthSize = (int) (smallerTextSize * 0.9);
                int earthRight = DisplayUtils.dipToPx(FeatureGate.appContext, 5f);
                int earthTop = DisplayUtils.dipToPx(FeatureGate.appContext, 4f);
                int earthLeft = width - earthRight - earthSize;
                drawDrawableWithShadow(canvas, earthDrawable, earthLeft - earthRight, earthTop, earthSize, earthSize, shadowRadius, shadowColor, paint);
                earthDrawable.setBounds(earthLeft, earthTop, earthLeft + earthSize, earthTop + earthSize);
                earthDrawable.draw(canvas);
            }
        }
    }

    /**
     * Returns total keyboard height over the base height for the current orientation, capped at 1:
     * total 600 over base 800 gives 0.75, while total 900 gives 1.
     */
    private float getSpaceRegionRatio() {
        float baseHeight;
        if (DisplayUtils.isLandscape(FeatureGate.appContext)) {
            baseHeight = KeyboardHeightManager.getLandscapeBaseHeight(FeatureGate.appContext);
        } else {
            baseHeight = KeyboardHeightManager.getPortraitBaseHeight(FeatureGate.appContext);
        }
        float totalHeight = KeyboardHeightManager.getTotalHeight(FeatureGate.appContext);

        return totalHeight < baseHeight ? totalHeight / baseHeight : 1;
    }

    @Override
    public final void prepareKeyDrawing(Key2 key, Canvas canvas, Keyboard keyboard) {
        // Only frame type 1 with a vertical divider, and only for keys in the last row, gets a
        // divider on its left edge.
        if (frameType == 1 && verticalDivider != null && keyboard.isLastRow(key.row)) {
            final Rect bounds = key.hitBox;
            final int dx = bounds.left;
            // The leftmost key, starting at or left of the padding, gets no divider, so none is
            // drawn on the keyboard's outer edge.
            if (dx <= keyboard.paddingLeft) {
                return;
            }
            final int dy = key.y - keyboard.verticalGap / 2;
            // The divider is inset by 1% of keyboard height at both ends: with height 500 and row
            // top 400, it runs from 405 to 495 in keyboard coordinates.
            int offsetY = (int) (keyboard.height * 0.01);
            verticalDivider.setBounds(-verticalDivider.getIntrinsicWidth() / 2, offsetY, verticalDivider.getIntrinsicWidth() / 2, keyboard.height - dy - offsetY);

            // The canvas is translated to the key's corner for the draw and then translated back,
            // so later drawing is not shifted.
            canvas.translate(dx, dy);
            verticalDivider.draw(canvas);
            canvas.translate(-dx, -dy);
        }
    }

    @Override
    public final boolean drawKeyboardOverlay(final Keyboard keyboard, final Canvas canvas) {
        // Row 0 gets no divider; rows 1 to 4 each get one drawn just above their top edge, and
        // rows past 4 get none.
        if (frameType == 1 && keyboard.rows != null) {
            final int count = keyboard.rows.size();
            for (int i = 1; i < count; i++) {
                Drawable tmp = null;
                int dy = keyboard.rows.get(i).getKeyY() - keyboard.verticalGap / 2;
                switch (i) {
                    case 1:
                        tmp = dividerHorizontal1;
                        break;
                    case 2:
                        tmp = dividerHorizontal2;
                        break;
                    case 3:
                        // In a four-row keyboard row 3 is the last row, so the last boundary uses
                        // divider 4 whether there are four or five rows.
                        if (i == count - 1) {
                            tmp = dividerHorizontal4;
                        } else {
                            tmp = dividerHorizontal3;
                        }
                        break;
                    case 4:
                        tmp = dividerHorizontal4;
                        break;
                }
                if (tmp != null) {
                    // Bounds span from minus the intrinsic height up to 0, so after the translate
                    // the divider sits just above the row's top edge.
                    tmp.setBounds(0, -tmp.getIntrinsicHeight(), keyboard.width, 0);
                    canvas.translate(0, dy);
                    tmp.draw(canvas);
                    canvas.translate(0, -dy);
                }
                // Returns true only when a last-line background exists, after painting it and
                // recording its area in keyboardBounds.
                if (i == count - 1 && lastLineBackground != null) {
                    // The background covers from the last row's top edge down to the keyboard's
                    // bottom.
                    lastLineBackground.setBounds(0, 0, keyboard.width, keyboard.height - dy);
                    canvas.translate(0, dy);
                    lastLineBackground.draw(canvas);
                    canvas.translate(0, -dy);
                    keyboardBounds.set(0, dy, keyboard.width, keyboard.height);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null for resource id 0; the loaded animator is cast to ObjectAnimator, so a resource
     * of another animator type throws ClassCastException.
     */
    protected final ObjectAnimator loadAnimator(int resId, Object target) {
        if (resId == 0) {
            return null;
        }
        final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), resId);
        if (animator != null) {
            animator.setTarget(target);
        }
        return animator;
    }

    @Override
    public void setTheme(@NonNull ThemeApi theme) {
        // The base class gets the theme first; then the four key backgrounds are replaced from the
        // theme's keyboard group.
        super.setTheme(theme);
        Drawable drawable = theme.getDrawable("keyboard", "key_background");
        setKeyBackground(drawable);

        drawable = theme.getDrawable("keyboard", "function_key_background");
        setFunctionalKeyBackground(drawable);

        drawable = theme.getDrawable("keyboard", "space_bar_key_background");
        setSpacebarBackground(drawable);

        drawable = theme.getDrawable("keyboard", "enter_key_background");
        setEnterBackground(drawable);

        // The values returned for these names are stored and later used directly as a paint color,
        // a shadow color and a shadow radius in drawKeyLabel.
        spaceKeyColor = theme.getResourceId("keyboard", "space_key_color");
        shadowColor = theme.getResourceId("keyboard", "key_shadow_color");
        shadowRadius = theme.getDimension("keyboard", "key_shadow_radius");
        ColorStateList colorStateList = theme.getColorStateList("keyboard", "space_key_color");

        // For a SkinTheme with either of these flags set, the arrows are tinted with
        // space_arrow_color and the earth icon with space_earth_color.
        if (theme instanceof SkinTheme && (((SkinTheme) theme).white || ((SkinTheme) theme).xiaomi)) {
            colorStateList = theme.getColorStateList("keyboard", "space_earth_color");
            ColorStateList arrowColors = theme.getColorStateList("keyboard", "space_arrow_color");
            leftDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_left_xiaomi), arrowColors);
            rightDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_right_xiaomi), arrowColors);
            earthDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_earth), colorStateList);
        } else {
            if (DebugConfig.isDebugMode()) {
                leftDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_left_xiaomi), colorStateList);
                rightDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_right_xiaomi), colorStateList);
                // In debug mode the earth icon's first color filter is replaced by the second
                // setColorFilter call: the hint key color with alpha set to 72% of the function
                // key color's alpha, so alpha 255 becomes 183.
                int color = theme.getResourceId("keyboard", "hint_key_color");
                earthDrawable = getResources().getDrawable(R.drawable.space_earth);
                earthDrawable.setColorFilter(ColorFilterCache.obtainColorFilter(color));
                color = ColorUtils.getAlphaColor(color, (int) (Color.alpha(theme.getResourceId("keyboard", "function_key_color")) * 0.72f));
                earthDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                // Otherwise the arrows follow the space_key_color list, the top drawable is
                // reloaded, and the earth icon keeps whatever drawable it already had.
                leftDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_left_xiaomi), colorStateList);
                rightDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.space_right_xiaomi), colorStateList);
                topDrawable = getResources().getDrawable(R.drawable.space_top);
            }
        }

        frameType = theme.getDimension("keyboard", "frame_type");
        // All frame drawables are cleared before reloading, so moving to a theme whose frame type
        // is not 1 leaves no dividers or last-line background from the previous theme.
        dividerHorizontal1 = dividerHorizontal2 = dividerHorizontal3 = dividerHorizontal4 = verticalDivider = lastLineBackground = null;
        if (frameType == 1) {
            dividerHorizontal1 = theme.getDrawable("keyboard", "divider_horizontal_1");
            dividerHorizontal2 = theme.getDrawable("keyboard", "divider_horizontal_2");
            dividerHorizontal3 = theme.getDrawable("keyboard", "divider_horizontal_3");
            dividerHorizontal4 = theme.getDrawable("keyboard", "divider_horizontal_4");
            verticalDivider = theme.getDrawable("keyboard", "divider_vertical");
            lastLineBackground = theme.getDrawable("keyboard", "last_line_background");
        }

        // The keyboard may not be set yet when a theme arrives; in that case setKeyboard applies
        // the theme later, and invalidateAllKeys redraws either way.
        Keyboard keyboard = getKeyboard();
        if (keyboard != null)
            keyboard.applyTheme(theme, keyDrawParams);
        invalidateAllKeys();
    }

}
