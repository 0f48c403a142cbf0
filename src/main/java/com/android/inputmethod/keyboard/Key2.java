/*
 * Models a single keyboard key, built in one of four ways: from a layout's Key element, from
 * explicit values for a more keys popup, as a copy, or as an empty spacer. The XML constructor
 * takes its slot from the row's running x position, sizes the key and its hit box, and reads its
 * type, flags and more keys from the attributes. It then derives the code from the key spec or the
 * label. Every constructor ends in updateBounds, and so do later changes of padding or vertical
 * place, so the drawn bounds follow the key. Theme values given to applyStyle take priority in the
 * drawing getters over the keyboard defaults.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.internal.KeyAttributes;
import com.android.inputmethod.keyboard.internal.KeyData;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.keyboard.internal.KeyStyle2;
import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.keyboard.internal.RowParams;
import com.lantavel.ThemeResources;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.facemoji.keyboard.data.R;

import java.util.Locale;

/**
 * One key of a keyboard: what it types (code, label, output text, more keys), where it sits
 * (draw box and hit box) and how it is drawn (background type, label flags, icon, theme style).
 */
public class Key2 implements Comparable<Key2> {
    /**
     * Code of a key whose spec gave no code; the XML constructor then derives one from the label
     * or output text.
     */
    public static final int CODE_UNSPECIFIED = -15;
    /**
     * Code of a key that types its outputText instead of a single character.
     */
    public static final int CODE_OUTPUT_TEXT = -4;

    // Background types
    public static final int BACKGROUND_EMPTY = 0;
    /**
     * A normal key whose code is a space is switched to BACKGROUND_SPACEBAR by the XML
     * constructor.
     */
    public static final int BACKGROUND_NORMAL = 1;
    public static final int BACKGROUND_FUNCTIONAL = 2;
    public static final int BACKGROUND_STICKY_OFF = 3;
    public static final int BACKGROUND_STICKY_ON = 4;
    public static final int BACKGROUND_ACTION = 5;
    public static final int BACKGROUND_SPACEBAR = 6;
    public static final int BACKGROUND_ICON = 7;

    // Label flags
    public static final int LABEL_FLAGS_ALIGN_LEFT = 0x1;
    public static final int LABEL_FLAGS_ALIGN_RIGHT = 0x2;
    public static final int LABEL_FLAGS_FOLLOW_KEY_LETTER_RATIO = 0x8;
    public static final int LABEL_FLAGS_FONT_NORMAL = 0x10;
    public static final int LABEL_FLAGS_FONT_MONO_SPACE = 0x20;
    public static final int LABEL_FLAGS_FOLLOW_KEY_LABEL_RATIO = 0x80;
    /**
     * Holds the 0x80 label ratio bit plus 0x40, so getTextSize can tell 0x80 alone (label ratio)
     * from 0xC0 (hint label ratio).
     */
    public static final int LABEL_FLAGS_FOLLOW_KEY_HINT_LABEL_RATIO = 0xC0;
    public static final int LABEL_FLAGS_HAS_POPUP_HINT = 0x200;
    public static final int LABEL_FLAGS_HAS_HINT_LABEL = 0x800;
    public static final int LABEL_FLAGS_FIXED_SIZE = 0x1000;
    public static final int LABEL_FLAGS_ICON_TINTED = 0x2000;
    public static final int LABEL_FLAGS_SMALL = 0x10000;
    public static final int LABEL_FLAGS_NO_ICON = 0x20000;
    /**
     * When set, the XML constructor does not copy the first more key's label into hintText.
     */
    public static final int LABEL_FLAGS_DISABLE_HINT_LABEL = 0x40000000;

    // Key flags
    public static final int FLAG_ENABLED = 0x1;
    public static final int FLAG_TOP_ROW = 0x2;
    public static final int FLAG_KEY_START = 0x4;
    public static final int FLAG_ROW_END = 0x8;
    public static final int FLAG_FIXED_COLUMN = 0x100;
    public static final int FLAG_FIXED_ORDER = 0x200;

    public int code;
    public String label;
    public String hintLabel;
    public String outputText;
    public String iconName;
    /** The name of the key's code ("key_emoji" for !code/key_emoji), else its icon name. */
    public String keyName;
    public int labelFlags;
    public int flags;
    public int type;
    public KeyData[] moreKeys;
    /**
     * The low 8 bits hold the more keys column limit that getMaxColumns reads; the constructors
     * store the plain limit, so a limit of 300 would read back as 44.
     */
    public int moreKeysColumnAndFlags;

    /**
     * x, y, width and height describe the visible key with the gaps taken out; keyX, keyY and
     * keyWidth describe the full slot the row gave it, gaps included.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int keyWidth;
    public int keyX;
    public int keyY;
    /**
     * Touch area, wider than the visible key; setKeyStart, finish, updateWidth and
     * setVerticalBounds stretch it after construction.
     */
    public Rect hitBox = new Rect();
    /**
     * Drawn area kept by updateBounds; the Rect itself never changes, only its values.
     */
    public final Rect bounds = new Rect();

    public int row;
    public int column;
    public int rowIndex;
    public int columnIndex;
    public int index;
    public boolean layoutDependentRow;
    public boolean inScrollRow;

    public KeyStyle2 labelStyle;
    /** Whether the key shows its label (in getTextColor); a theme's colour does not hide it. */
    public boolean hasLabelColor = true;
    public int labelColor;
    public String hintText;
    public Drawable hintIcon;
    public Drawable previewIcon;
    /** A dynamic icon, drawn only while the view draws those (shouldDrawIcons); not icon keys. */
    public boolean iconOnly;
    public boolean showsHintLabel;
    public String soundName;

    /** Insets of the drawn key (background and icon) inside the key box. */
    public int paddingX;
    public int paddingY;

    public boolean pressed;
    /**
     * Set true by applyStyle whenever a theme's values are applied to the key.
     */
    public boolean dirty;
    public int stateIndex;
    public int stateFlags;

    /**
     * Theme values from applyStyle; they win over the defaults in getIconDrawable,
     * getBackgroundDrawable, isIconAllowed and getTextColor.
     */
    private Drawable styleIcon;
    private Drawable styleBackground;
    private boolean styleShowIcon = true;
    private boolean hasStyleColor;
    /**
     * When set, getCode asks it for the code instead of reading the code field.
     */
    private KeyCodeProvider keyCodeProvider;
    private int horizontalGap;
    private int verticalGap;
    /**
     * Taken from the key attribute or the builder's default, then copied into
     * moreKeysColumnAndFlags.
     */
    private int maxColumns;

    /**
     * A key parsed from a Key element: its size and place come from the row, what it types from
     * the key spec and the key's attributes (or its style's).
     */
    public Key2(String keySpec, TypedArray keyAttr, KeyAttributes style, KeyboardBuilderParams params,
            RowParams row) {
        this.horizontalGap = params.horizontalGap;
        this.verticalGap = params.verticalGap;
        final int rowHeight = row.rowHeight;
        // The drawn height leaves the vertical gap out of the row height, while the hit box below
        // keeps the full row height.
        this.height = rowHeight - verticalGap;
        final float keyXPos = row.getKeyX(keyAttr);
        final float keyW = row.getKeyWidth(keyAttr, keyXPos);
        final int keyYPos = row.getKeyY();
        // Half the gap goes before x, and width loses the whole gap, so the other half falls after
        // it. For example, a slot at 100 of width 36 with gap 4 gives x 102 and width 32, spanning
        // 102 to 134.
        this.x = Math.round(keyXPos + horizontalGap / 2f);
        this.y = keyYPos;
        this.width = Math.round(keyW - horizontalGap);
        this.keyWidth = Math.round(keyW);
        this.keyX = Math.round(keyXPos);
        this.keyY = keyYPos;
        // Covers the whole slot plus one pixel to the right, moved by the row's top and bottom hit
        // box offsets.
        this.hitBox.set(Math.round(keyXPos), keyYPos + row.getHitBoxTopOffset(),
                Math.round(keyXPos + keyW) + 1, keyYPos + rowHeight + row.getHitBoxBottomOffset());
        // Moves the row's x position to the end of this slot, which the next key of the row reads
        // through getKeyX.
        row.setXPos(keyXPos + keyW);
        this.row = row.rowIndex;
        this.rowIndex = row.rowIndex;

        // The row's default background type applies when neither the attribute nor the style gives
        // one.
        this.type = style.readInt(keyAttr, KeyAttributes.ATTR_BACKGROUND_TYPE, row.defaultBackgroundType);
        // Row label flags are always OR'ed in, so a key cannot clear a flag its row sets.
        this.labelFlags = style.readInt(keyAttr, R.styleable.Keyboard_Key_keyLabelFlags, 0) | row.defaultLabelFlags;
        this.maxColumns = style.readInt(keyAttr, R.styleable.Keyboard_Key_maxMoreKeysColumn, params.maxMoreKeysKeyboardColumn);
        this.flags = FLAG_ENABLED;
        this.moreKeysColumnAndFlags = maxColumns;
        this.labelStyle = KeyStyle2.create(keyAttr);

        // More key specs are parsed with the keyboard's locale, or English when the builder has no
        // keyboard id.
        final Locale locale = params.keyboardId != null ? params.keyboardId.locale : Locale.ENGLISH;
        final String[] moreKeySpecs = style.readStringArray(keyAttr, KeyAttributes.ATTR_MORE_KEYS);
        if (moreKeySpecs != null && moreKeySpecs.length > 0) {
            this.moreKeys = new KeyData[moreKeySpecs.length];
            for (int i = 0; i < moreKeySpecs.length; i++) {
                this.moreKeys[i] = new KeyData(moreKeySpecs[i], false, locale);
            }
        }
        this.hintLabel = style.readText(keyAttr, KeyAttributes.ATTR_HINT_LABEL);
        // With no explicit hint label, the first more key's label becomes the hint text, unless
        // LABEL_FLAGS_DISABLE_HINT_LABEL is set.
        if (hintLabel == null && moreKeys != null && moreKeys.length > 0
                && (labelFlags & LABEL_FLAGS_DISABLE_HINT_LABEL) == 0) {
            this.hintText = moreKeys[0].label;
        }
        this.showsHintLabel = (labelFlags & LABEL_FLAGS_HAS_HINT_LABEL) != 0;

        this.iconName = KeyData.getIconName(keySpec);
        final String codeName = KeyData.getCodeName(keySpec);
        // keyName prefers the code name and falls back to the icon name, so a key with neither has
        // no name and never shows a red point.
        this.keyName = codeName != null ? codeName : iconName;
        this.label = KeyData.getLabel(keySpec);
        this.outputText = KeyData.getOutputText(keySpec);
        final int parsedCode = KeyData.getCode(keySpec, params.codesSet);
        // An unspecified code with no output text and a one code point label uses that code point,
        // so "a" types 97. A longer label such as ".com" becomes the output text with
        // CODE_OUTPUT_TEXT. An unspecified code with any non-null output text also gets
        // CODE_OUTPUT_TEXT; otherwise the parsed code stands.
        if (parsedCode == CODE_UNSPECIFIED && TextUtils.isEmpty(outputText) && !TextUtils.isEmpty(label)) {
            // Counting code points rather than chars keeps a surrogate pair emoji as one character
            // code.
            if (label.codePointCount(0, label.length()) == 1) {
                this.code = label.codePointAt(0);
            } else {
                this.outputText = label;
                this.code = CODE_OUTPUT_TEXT;
            }
        } else if (parsedCode == CODE_UNSPECIFIED && outputText != null) {
            this.code = CODE_OUTPUT_TEXT;
        } else {
            this.code = parsedCode;
        }
        // The shifted alphabets type the upper case of their letters.
        if (params.keyboardId != null && params.keyboardId.isAlphabetShifted() && label != null
                && code > 0 && Character.isLetter(code)) {
            // Upper-cases with the keyboard's locale and then re-reads the code from the new first
            // code point, so the locale's case rules decide what is typed; for example, "i"
            // becomes U+0130 in a Turkish locale.
            this.label = label.toUpperCase(locale);
            this.code = label.codePointAt(0);
        }
        // The shift key's icon tells the alphabet's state: off, shifted or locked.
        if (code == -1 && iconName != null && params.keyboardId != null && params.keyboardId.isAlphabetShifted()) {
            // Element ids from ELEMENT_ALPHABET_SHIFT_LOCKED upward get the "_locked" suffix and
            // lower shifted ids get "_shifted"; code -1 is the value isShift tests.
            this.iconName = params.keyboardId.elementId >= KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED
                    ? iconName + "_locked" : iconName + "_shifted";
        }
        // Only a normal background is switched, so a space key given another type in XML keeps it.
        if (type == BACKGROUND_NORMAL && code == ' ') {
            this.type = BACKGROUND_SPACEBAR;
        }
        updateBounds();
    }

    /**
     * A key of a more keys keyboard: all of its values are given.
     */
    public Key2(int code, String label, int labelFlags, String hintLabel, int flags, int type,
            int x, int y, int width, int height, int horizontalGap, int verticalGap) {
        this.code = code;
        this.label = label;
        this.labelFlags = labelFlags;
        this.hintLabel = hintLabel;
        // Enabled is forced on whatever flags were passed.
        this.flags = flags | FLAG_ENABLED;
        this.type = type;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        // The given size is the full slot, gaps included, as in the XML constructor. x moves by
        // half the horizontal gap with integer division, so a gap of 5 shifts it by 2.
        this.height = height - verticalGap;
        this.width = width - horizontalGap;
        this.keyWidth = width;
        this.x = x + horizontalGap / 2;
        this.y = y;
        this.keyX = x;
        this.keyY = y;
        // The whole slot plus one pixel to the right, with no row offsets, since there is no row
        // here.
        this.hitBox.set(x, y, x + width + 1, y + height);
        updateBounds();
    }

    /**
     * A copy; the hit box is copied too, so moving one key does not move the other.
     */
    public Key2(Key2 key) {
        // pressed, dirty, index, stateIndex, stateFlags, hintIcon and previewIcon are not copied
        // and start at their defaults.
        this.code = key.code;
        this.label = key.label;
        this.hintLabel = key.hintLabel;
        this.outputText = key.outputText;
        this.iconName = key.iconName;
        this.keyName = key.keyName;
        this.labelFlags = key.labelFlags;
        this.flags = key.flags;
        this.type = key.type;
        // The moreKeys array and labelStyle are shared with the source key, so changing their
        // contents affects both keys.
        this.moreKeys = key.moreKeys;
        this.moreKeysColumnAndFlags = key.moreKeysColumnAndFlags;
        this.x = key.x;
        this.y = key.y;
        this.width = key.width;
        this.height = key.height;
        this.keyWidth = key.keyWidth;
        this.keyX = key.keyX;
        this.keyY = key.keyY;
        this.hitBox = new Rect(key.hitBox);
        this.row = key.row;
        this.column = key.column;
        this.rowIndex = key.rowIndex;
        this.columnIndex = key.columnIndex;
        this.labelStyle = key.labelStyle;
        this.hasLabelColor = key.hasLabelColor;
        this.hasStyleColor = key.hasStyleColor;
        this.labelColor = key.labelColor;
        this.hintText = key.hintText;
        this.iconOnly = key.iconOnly;
        this.showsHintLabel = key.showsHintLabel;
        this.soundName = key.soundName;
        this.horizontalGap = key.horizontalGap;
        this.verticalGap = key.verticalGap;
        this.maxColumns = key.maxColumns;
        this.paddingX = key.paddingX;
        this.paddingY = key.paddingY;
        this.styleIcon = key.styleIcon;
        this.styleBackground = key.styleBackground;
        this.styleShowIcon = key.styleShowIcon;
        this.keyCodeProvider = key.keyCodeProvider;
        updateBounds();
    }

    /**
     * A key with no code and no label, of the given size and place: spacers and dividers.
     */
    protected Key2(KeyboardBuilderParams params, int x, int y, int width, int height) {
        // The gaps are stored but not taken out: x, width and height are used exactly as given.
        this.code = CODE_UNSPECIFIED;
        this.type = BACKGROUND_EMPTY;
        this.horizontalGap = params.horizontalGap;
        this.verticalGap = params.verticalGap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.keyWidth = width;
        this.keyX = x;
        this.keyY = y;
        this.hitBox.set(x, y, x + width + 1, y + height);
        updateBounds();
    }

    /**
     * The drawn area of the key, which a redraw covers.
     */
    protected final void updateBounds() {
        // Depends on paddingX and paddingY as well as x, y, width and height, so any change to
        // them needs this called again.
        bounds.set(getDrawX(), getDrawY(), getDrawX() + getDrawWidth(), getDrawY() + getDrawHeight());
    }

    public int getCode() {
        // Only this getter sees the provider; isShift, isModifier and the other checks still read
        // the code field.
        return keyCodeProvider != null ? keyCodeProvider.getKeyCode() : code;
    }

    public void setKeyCodeProvider(KeyCodeProvider provider) {
        this.keyCodeProvider = provider;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return keyName;
    }

    /**
     * Whether the key carries a red point: its name has a badge that was not cleared yet.
     */
    public boolean hasRedPoint(Context context) {
        // A key without a name never carries a red point.
        return keyName != null && RedPointManager.getInstance().isRedPointVisible(context, keyName);
    }

    public String getHint() {
        return hintLabel;
    }

    public String getOutputText() {
        return outputText;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getLeft() {
        return keyX;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCenterX() {
        // Centre of the visible key: x 102 and width 32 give 118.
        return x + width / 2;
    }

    public int getPopupWidth() {
        // The full slot width, gaps included, unlike getWidth.
        return keyWidth;
    }

    public int getDrawX() {
        return x + paddingX;
    }

    public int getDrawY() {
        return y + paddingY;
    }

    public int getDrawOffsetY() {
        // Every constructor and setVerticalBounds keep y equal to keyY, so this comes to paddingY.
        return getDrawY() - keyY;
    }

    public int getDrawWidth() {
        // Padding comes off both sides: width 32 with paddingX 3 draws 26 wide, starting at x + 3.
        return width - 2 * paddingX;
    }

    public int getDrawHeight() {
        return height - 2 * paddingY;
    }

    public int getMaxColumns() {
        return moreKeysColumnAndFlags & 0xff;
    }

    public boolean hasMoreKeys() {
        return moreKeys != null && moreKeys.length > 0;
    }

    public boolean isEnabled() {
        return (flags & FLAG_ENABLED) != 0;
    }

    public boolean hasLabelFlag(int flag) {
        return (labelFlags & flag) != 0;
    }

    public boolean isFixedSize() {
        return (labelFlags & LABEL_FLAGS_FIXED_SIZE) != 0;
    }

    public boolean isSmallKey() {
        return (labelFlags & LABEL_FLAGS_SMALL) != 0;
    }

    public boolean isIconAllowed() {
        // Either the NO_ICON flag or a theme's showIcon that reads as false hides the icon.
        return (labelFlags & LABEL_FLAGS_NO_ICON) == 0 && styleShowIcon;
    }

    public boolean isIconTinted() {
        return (labelFlags & LABEL_FLAGS_ICON_TINTED) != 0;
    }

    public boolean hasHintIcon() {
        // Requires both an icon name and the popup hint flag.
        return !TextUtils.isEmpty(iconName) && (labelFlags & LABEL_FLAGS_HAS_POPUP_HINT) != 0;
    }

    public boolean isShift() {
        return code == -1;
    }

    /**
     * Shift and the alphabet/symbol switch keys: pressing them changes the keyboard, not the text.
     */
    public boolean isModifier() {
        return code == -1 || code == -3 || code == -2 || code == -44 || code == -14;
    }

    public boolean isAction() {
        // Code 10 is '\n', so a key that types a newline counts as an action key whatever its
        // background.
        return type == BACKGROUND_ACTION || code == 10;
    }

    public boolean isFunctional() {
        return type == BACKGROUND_FUNCTIONAL || type == BACKGROUND_STICKY_OFF || type == BACKGROUND_STICKY_ON;
    }

    public boolean isFunctionKey() {
        return isFunctional() || isModifier() || isAction();
    }

    /**
     * Keys whose long press does something other than opening more keys: space, delete, shift,
     * enter and the switch keys.
     */
    public boolean isSpecialKey() {
        return code == ' ' || code == -5 || code == 10 || isModifier();
    }

    public boolean shouldScaleIcon(int keyboardOptions) {
        // Bit 0 of the keyboard options turns icon scaling on; the spacebar never scales.
        return (keyboardOptions & 1) != 0 && type != BACKGROUND_SPACEBAR;
    }

    public boolean isOnKey(int x, int y) {
        // Half-open test: left and top are inclusive, right and bottom exclusive. The extra pixel
        // the constructors add to hitBox.right keeps the slot's last column on the key: with a
        // slot of 100 to 136, right is 137, so x 136 hits.
        return hitBox.left <= x && x < hitBox.right && hitBox.top <= y && y < hitBox.bottom;
    }

    public boolean containsPoint(int x, int y) {
        // Tests the visible key only, so a touch in the gap can be on the hit box without being
        // contained.
        return this.x <= x && x < this.x + width && this.y <= y && y < this.y + height;
    }

    /**
     * Squared distance from the point to the nearest edge of the key, 0 inside it.
     */
    public int squaredDistanceFrom(int x, int y) {
        final int left = this.x;
        final int right = left + width;
        final int top = this.y;
        final int bottom = top + height;
        // Clamps the point onto the key's rectangle, right and bottom edges included. For example,
        // a key spanning 102 to 134 by 0 to 50 clamps the point (140, 60) to (134, 50), giving 36
        // + 100 = 136.
        final int edgeX = x < left ? left : (x > right ? right : x);
        final int edgeY = y < top ? top : (y > bottom ? bottom : y);
        final int dx = x - edgeX;
        final int dy = y - edgeY;
        return dx * dx + dy * dy;
    }

    public void markAsTopRow() {
        flags |= FLAG_TOP_ROW;
    }

    public void setKeyStart() {
        flags |= FLAG_KEY_START;
        // The first key of a row takes touches from the keyboard's left edge.
        hitBox.left = 0;
    }

    public void setRowEnd() {
        flags |= FLAG_ROW_END;
        hitBox.top = 0;
    }

    /**
     * Called for the last key of a row: its hit box reaches the keyboard's right edge.
     */
    public void finish(KeyboardBuilderParams params) {
        // Stops short of the keyboard's right padding.
        hitBox.right = params.occupiedWidth - params.rightPadding;
    }

    /**
     * Keys of the last row reach down to the keyboard's bottom edge.
     */
    public void updateWidth(int occupiedHeight) {
        hitBox.bottom = occupiedHeight;
    }

    /**
     * height is the visible height; the gap is added only below it, to the hit box.
     */
    public void setVerticalBounds(int y, int height, int gap) {
        this.y = y;
        this.keyY = y;
        this.height = height;
        this.hitBox.top = y;
        this.hitBox.bottom = y + height + gap;
        updateBounds();
    }

    /**
     * Turns the key into another one in place: it shows label and types code.
     */
    public void setLabelAndCode(String label, int code) {
        // Output text, icon and bounds stay unchanged, and a key code provider still overrides the
        // new code in getCode.
        this.label = label;
        this.code = code;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
        // Any icon set this way also marks the key iconOnly.
        this.iconOnly = true;
    }

    public Typeface getLabelTypeface(KeyStyle style) {
        // FONT_NORMAL wins when both font flags are set; otherwise the style's typeface is used,
        // or the default one when it is null.
        if ((labelFlags & LABEL_FLAGS_FONT_NORMAL) != 0) {
            return Typeface.DEFAULT;
        } else if ((labelFlags & LABEL_FLAGS_FONT_MONO_SPACE) != 0) {
            return Typeface.MONOSPACE;
        }
        return style.typeface != null ? style.typeface : Typeface.DEFAULT;
    }

    /**
     * Single letters use the letter size, upper case letters its upper case variant, longer labels
     * the label size.
     */
    public int getTextSize(KeyStyle style) {
        // A label of more than one code point, or the 0x80 ratio bit without 0x40, takes the first
        // size. Flags 0x80 match this case, but 0xC0 do not.
        if ((labelFlags & LABEL_FLAGS_FOLLOW_KEY_HINT_LABEL_RATIO) == LABEL_FLAGS_FOLLOW_KEY_LABEL_RATIO
                || (label != null && label.codePointCount(0, label.length()) > 1)) {
            return style.keyPaddingX;
        }
        // Only the first code point decides; a null label falls through to the last size.
        if (label != null && Character.isUpperCase(label.codePointAt(0))) {
            return style.keyHeight;
        }
        return style.keyWidth;
    }

    public int getTextColor(KeyStyle style) {
        // A theme colour from applyStyle wins over both the pressed and the normal colour; a
        // pressed colour of 0 counts as unset.
        if (hasStyleColor) {
            return labelColor;
        }
        if (pressed && style.pressedTextColor != 0) {
            return style.pressedTextColor;
        }
        return style.textColor;
    }

    public int selectPreviewTextSize(KeyStyle style) {
        // A positive style value replaces the key's own text size; 0 or less falls back to
        // getTextSize.
        return style.keyLeft > 0 ? style.keyLeft : getTextSize(style);
    }

    public Typeface selectPreviewTypeface(KeyStyle style) {
        return getLabelTypeface(style);
    }

    /**
     * The theme's icon if the theme styled this key, else the keyboard icon named by the key.
     */
    public Drawable getIconDrawable(ThemeResources theme, int alpha) {
        Drawable icon = styleIcon;
        if (icon == null && theme != null && !TextUtils.isEmpty(iconName)) {
            icon = theme.getDrawable("keyboard", iconName);
        }
        if (icon != null) {
            // The alpha is set on whichever icon is returned, the theme's per-key one included.
            icon.setAlpha(alpha);
        }
        return icon;
    }

    public Drawable getPreviewIconDrawable(ThemeResources theme) {
        // Unlike getIconDrawable, this ignores the theme's per-key icon and sets no alpha.
        if (previewIcon != null) {
            return previewIcon;
        }
        if (theme == null || TextUtils.isEmpty(iconName)) {
            return null;
        }
        return theme.getDrawable("keyboard", iconName);
    }

    /**
     * The background the theme gave this key, else the one of its kind among those passed.
     */
    public Drawable getBackgroundDrawable(Drawable keyBackground, Drawable functionalKeyBackground,
            Drawable spacebarBackground, Drawable actionKeyBackground) {
        if (styleBackground != null) {
            return styleBackground;
        }
        // Both sticky types share the functional background, and an empty key draws none; NORMAL,
        // ICON and any other type use the plain key background.
        switch (type) {
            case BACKGROUND_EMPTY:
                return null;
            case BACKGROUND_FUNCTIONAL:
            case BACKGROUND_STICKY_OFF:
            case BACKGROUND_STICKY_ON:
                return functionalKeyBackground;
            case BACKGROUND_ACTION:
                return actionKeyBackground;
            case BACKGROUND_SPACEBAR:
                return spacebarBackground;
            default:
                return keyBackground;
        }
    }

    /**
     * Applies a theme's per-key values (all strings as the theme stores them); nulls reset the key
     * to the keyboard's defaults.
     */
    public void applyStyle(Keyboard keyboard, Drawable icon, Drawable background, String sound,
            String color, String insetsLeft, String insetsRight, String insetsTop, String insetsBottom,
            String showIcon, String colorFilter) {
        this.styleIcon = icon;
        this.styleBackground = background;
        this.soundName = sound;
        // The colour is reset first, so a null, empty or unparsable colour leaves the key on the
        // style's colours.
        this.hasStyleColor = false;
        if (!TextUtils.isEmpty(color)) {
            try {
                this.labelColor = android.graphics.Color.parseColor(color);
                this.hasStyleColor = true;
            } catch (IllegalArgumentException e) {
                this.hasStyleColor = false;
            }
        }
        // A missing showIcon means show, as do "true" in any letter case and "1"; anything else
        // hides the icon.
        this.styleShowIcon = TextUtils.isEmpty(showIcon) || Boolean.parseBoolean(showIcon)
                || "1".equals(showIcon);
        // Only the larger inset of each axis is kept and applied to both sides: left "2" and right
        // "5" pad 5 on each side.
        this.paddingX = Math.max(parseInset(insetsLeft), parseInset(insetsRight));
        this.paddingY = Math.max(parseInset(insetsTop), parseInset(insetsBottom));
        // Padding may have changed, so the drawn bounds are recomputed.
        updateBounds();
        this.dirty = true;
    }

    private static int parseInset(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Missing or non-numeric text counts as 0, and surrounding spaces are trimmed before
            // parsing.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(Key2 other) {
        // Orders keys top to bottom, then left to right, then by code. Identity hash codes break
        // any remaining tie, and that last order can differ between runs.
        if (y != other.y) {
            return y < other.y ? -1 : 1;
        }
        if (x != other.x) {
            return x < other.x ? -1 : 1;
        }
        if (code != other.code) {
            return code < other.code ? -1 : 1;
        }
        return Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
    }

    @Override
    public String toString() {
        return "Key2{code=" + code + ", label='" + label + "', x=" + x + ", y=" + y + ", width="
                + width + ", height=" + height + '}';
    }

    /**
     * A key that draws nothing of its own: spacers and the dividers of a more keys keyboard.
     */
    public static class BaseKey extends Key2 {
        public BaseKey(TypedArray keyAttr, KeyAttributes style, KeyboardBuilderParams params, RowParams row) {
            this(params, row, keyAttr);
        }

        private BaseKey(KeyboardBuilderParams params, RowParams row, TypedArray keyAttr) {
            // Starts as an empty key at the row's y with zero width, then takes x and width from
            // the row's slot. No horizontal gap is removed here, so a spacer fills its whole slot.
            super(params, 0, row.getKeyY(), 0, row.rowHeight - params.verticalGap);
            final float keyXPos = row.getKeyX(keyAttr);
            final float keyW = row.getKeyWidth(keyAttr, keyXPos);
            this.x = Math.round(keyXPos);
            this.keyX = this.x;
            this.width = Math.round(keyW);
            this.keyWidth = this.width;
            // Spans the full row height with no row hit box offsets.
            this.hitBox.set(this.x, y, Math.round(keyXPos + keyW) + 1, y + row.rowHeight);
            this.row = row.rowIndex;
            this.rowIndex = row.rowIndex;
            // Moves the row's x past the spacer, so the following key starts after it.
            row.setXPos(keyXPos + keyW);
            updateBounds();
        }

        public BaseKey(KeyboardBuilderParams params, int x, int y, int width, int height) {
            super(params, x, y, width, height);
        }
    }

    /**
     * A gap in a row.
     */
    public static class Spacer extends BaseKey {
        public Spacer(TypedArray keyAttr, KeyAttributes style, KeyboardBuilderParams params, RowParams row) {
            super(keyAttr, style, params, row);
        }
    }

    /**
     * Drawable states of the key backgrounds, by background type.
     */
    public static final class KeyState {
        private static final int[] EMPTY = {};
        private static final int[] PRESSED = {android.R.attr.state_pressed};
        private static final int[] CHECKABLE = {android.R.attr.state_checkable};
        private static final int[] CHECKABLE_PRESSED = {android.R.attr.state_checkable, android.R.attr.state_pressed};
        private static final int[] CHECKED = {android.R.attr.state_checkable, android.R.attr.state_checked};
        private static final int[] CHECKED_PRESSED = {android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_pressed};

        /**
         * Indexed by background type, so the entries must follow the BACKGROUND_ constants. Entry
         * 3 (STICKY_OFF) is checkable and entry 4 (STICKY_ON) is checked; the others are plain. A
         * new background type needs an entry at its index.
         */
        public static final KeyState[] states = {
                new KeyState(EMPTY, PRESSED),
                new KeyState(EMPTY, PRESSED),
                new KeyState(EMPTY, PRESSED),
                new KeyState(CHECKABLE, CHECKABLE_PRESSED),
                new KeyState(CHECKED, CHECKED_PRESSED),
                new KeyState(EMPTY, PRESSED),
                new KeyState(EMPTY, PRESSED),
                new KeyState(EMPTY, PRESSED),
        };

        private final int[] releasedState;
        private final int[] pressedState;

        private KeyState(int[] releasedState, int[] pressedState) {
            this.releasedState = releasedState;
            this.pressedState = pressedState;
        }

        /**
         * stateFlags bit 0 set means pressed.
         */
        public int[] getState(int stateFlags) {
            // Any bit of stateFlags other than bit 0 is ignored.
            return (stateFlags & 1) != 0 ? pressedState : releasedState;
        }
    }
}
