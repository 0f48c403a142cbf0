package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.keyboard.internal.KeyboardLayoutParser;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * The keyboards of one layout set (the subtype's layout, such as qwerty) for one editor and one
 * keyboard size. Each element (alphabet, symbols, number ...) is parsed from its XML keyboard the
 * first time it is asked for; built keyboards are shared through a cache keyed by KeyboardId,
 * which is cleared when the subtype, the theme context or the layouts change.
 * <p>
 * The XML keyboard of an element is res/xml/kbd_LAYOUT for the alphabet (kbd_qwerty for the
 * default English layout) and kbd_ELEMENT for the others, with the fallbacks of ELEMENT_XML.
 */
public final class LayoutSetIds {
    public static final String LAYOUT_SET_PREFIX = "keyboard_layout_set_";
    private static final String DEFAULT_LAYOUT = "qwerty";

    private static final HashMap<KeyboardId, SoftReference<Keyboard>> keyboardCache = new HashMap<>();
    private static Subtype cachedSubtype;

    private final Context context;
    private final Params params;

    /**
     * What every keyboard of the set is built for.
     */
    public static final class Params {
        public EditorInfo editorInfo;
        public Subtype subtype;
        public Locale locale;
        public String[] localeCodes;
        public String layoutSetName;
        public int mode;
        public int keyboardWidth;
        public int keyboardHeight;
        public int screenHeight;
        public boolean noSettingsKey;
        public boolean voiceInputKeyEnabled;
        public boolean languageSwitchKeyEnabled;
        public boolean numberRowEnabled;
        public boolean symbolHintEnabled;
        public boolean extraKeysEnabled;
        public boolean isPreload;
        public boolean inputBindingChanged;
        public int flags;
    }

    @SuppressWarnings("serial")
    public static final class LoadException extends RuntimeException {
        public final String reason;

        public LoadException(String reason, Throwable cause) {
            super(reason, cause);
            this.reason = reason;
        }
    }

    private LayoutSetIds(Context context, Params params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Drops every cached keyboard, for instance when the keyboard's theme context is rebuilt.
     */
    public static void reset() {
        synchronized (keyboardCache) {
            keyboardCache.clear();
        }
    }

    /**
     * Drops every cached keyboard, so the layouts are parsed again.
     */
    public static void invalidate() {
        reset();
    }

    /**
     * Keyboards of another subtype are not kept.
     */
    public static void setSubtype(Subtype subtype) {
        synchronized (keyboardCache) {
            if (subtype == null || !subtype.equals(cachedSubtype)) {
                keyboardCache.clear();
            }
            cachedSubtype = subtype;
        }
    }

    /**
     * The layout of a layout set name: "keyboard_layout_set_qwerty" gives "qwerty".
     */
    public static String getLayoutSetName(String layoutSetName) {
        if (layoutSetName == null) {
            return null;
        }
        return layoutSetName.startsWith(LAYOUT_SET_PREFIX)
                ? layoutSetName.substring(LAYOUT_SET_PREFIX.length()) : layoutSetName;
    }

    /**
     * The keyboard of an element, from the cache or parsed now.
     *
     * @param settingEnabled whether auto-completion is on; it enables the keyboard's shift
     *         caching (Keyboard.isShiftKeyVisible)
     */
    public Keyboard getKeyboard(int baseElementId, boolean settingEnabled) {
        // Number, date and time fields get the number keyboard, phone fields the phone keyboard
        // (and its symbols); the other modes get the element asked for.
        final int elementId;
        switch (params.mode) {
            case KeyboardId.MODE_PHONE:
                elementId = baseElementId == KeyboardId.ELEMENT_SYMBOLS
                        ? KeyboardId.ELEMENT_PHONE_SYMBOLS : KeyboardId.ELEMENT_PHONE;
                break;
            case KeyboardId.MODE_NUMBER:
            case KeyboardId.MODE_DATE:
            case KeyboardId.MODE_TIME:
            case KeyboardId.MODE_DATETIME:
                elementId = KeyboardId.ELEMENT_NUMBER;
                break;
            default:
                elementId = baseElementId;
                break;
        }
        final KeyboardId id = new KeyboardId(elementId, params);
        synchronized (keyboardCache) {
            final SoftReference<Keyboard> ref = keyboardCache.get(id);
            final Keyboard cached = ref != null ? ref.get() : null;
            if (cached != null) {
                return cached;
            }
        }
        final int xmlId = getKeyboardXmlId(elementId);
        if (xmlId == 0) {
            throw new LoadException("no keyboard for " + id, null);
        }
        final Keyboard keyboard;
        try {
            final KeyboardBuilderParams builderParams = new KeyboardBuilderParams();
            builderParams.cacheEnabled = settingEnabled;
            builderParams.compact = !id.isPortrait();
            final KeyboardLayoutParser<KeyboardBuilderParams> parser =
                    new KeyboardLayoutParser<>(context, builderParams);
            parser.parseKeyboard(xmlId, id);
            keyboard = parser.buildKeyboard();
            keyboard.layoutResId = xmlId;
        } catch (RuntimeException e) {
            throw new LoadException(id.toString(), e);
        }
        synchronized (keyboardCache) {
            keyboardCache.put(id, new SoftReference<>(keyboard));
        }
        return keyboard;
    }

    private int getKeyboardXmlId(int elementId) {
        final Resources res = context.getResources();
        final String packageName = context.getPackageName();
        for (String name : getKeyboardXmlNames(elementId)) {
            final int resId = res.getIdentifier(name, "xml", packageName);
            if (resId != 0) {
                return resId;
            }
        }
        return 0;
    }

    private String[] getKeyboardXmlNames(int elementId) {
        final String alphabet = "kbd_" + getLayoutSetName(params.layoutSetName);
        final String defaultAlphabet = "kbd_" + DEFAULT_LAYOUT;
        switch (elementId) {
            case KeyboardId.ELEMENT_SYMBOLS:
                return new String[] {alphabet + "_symbols", "kbd_symbols"};
            case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                return new String[] {alphabet + "_symbols_shift", "kbd_symbols_shift", "kbd_symbols"};
            case KeyboardId.ELEMENT_PHONE:
                return new String[] {"kbd_phone", "kbd_number", "kbd_password_num"};
            case KeyboardId.ELEMENT_PHONE_SYMBOLS:
                return new String[] {"kbd_phone_symbols", "kbd_symbols"};
            case KeyboardId.ELEMENT_NUMBER:
            case KeyboardId.ELEMENT_NUMBER_PAD:
                return new String[] {"kbd_number", "kbd_password_num"};
            case KeyboardId.ELEMENT_EMOJI:
                return new String[] {"kbd_emoji", alphabet, defaultAlphabet};
            case KeyboardId.ELEMENT_SYMBOLS_PAGE:
                return new String[] {alphabet + "_symbols_page", "kbd_symbols"};
            case KeyboardId.ELEMENT_SYMBOLS_PAGE_TWO:
                return new String[] {alphabet + "_symbols_page_two", "kbd_symbols_shift", "kbd_symbols"};
            case KeyboardId.ELEMENT_EMOJI_PAGE:
                return new String[] {alphabet + "_emoji_page", "kbd_emoji", alphabet, defaultAlphabet};
            default:
                // The alphabet and its shifted states share one keyboard file.
                return new String[] {alphabet, defaultAlphabet};
        }
    }

    public static final class Builder {
        private final Context context;
        public final Params params = new Params();

        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            params.editorInfo = editorInfo != null ? editorInfo : new EditorInfo();
            params.mode = KeyboardId.getMode(params.editorInfo);
            params.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            setSubtype(SubtypeManager.getDefaultSubtype());
        }

        public Builder setKeyboardGeometry(int width, int height) {
            params.keyboardWidth = width;
            params.keyboardHeight = height;
            return this;
        }

        /**
         * The subtype decides the locale and the layout; a null subtype keeps the default one.
         */
        public Builder setSubtype(Subtype subtype) {
            if (subtype == null) {
                return this;
            }
            params.subtype = subtype;
            params.locale = LocaleUtils.toLocale(subtype.name);
            String layout = SubtypeManager.getActiveLayout(subtype);
            if (TextUtils.isEmpty(layout)) {
                layout = DEFAULT_LAYOUT;
            }
            layout = KeyboardLayoutUtils.mapLanguageToLayout(subtype.name, layout.toLowerCase(Locale.ENGLISH));
            params.layoutSetName = LAYOUT_SET_PREFIX + layout;
            return this;
        }

        public Builder setMixedInputFamilies(String[] localeCodes) {
            params.localeCodes = localeCodes;
            return this;
        }

        public Builder setVoiceInputKeyEnabled(boolean enabled) {
            params.voiceInputKeyEnabled = enabled;
            return this;
        }

        public Builder setNumberRowEnabled(boolean enabled) {
            params.numberRowEnabled = enabled;
            return this;
        }

        public Builder setExtraKeysEnabled(boolean enabled) {
            params.extraKeysEnabled = enabled;
            return this;
        }

        public Builder setSymbolHintEnabled(boolean enabled) {
            params.symbolHintEnabled = enabled;
            return this;
        }

        public Builder setMultipleSubtypesEnabled(boolean enabled) {
            params.languageSwitchKeyEnabled = enabled;
            return this;
        }

        public Builder setPreload(boolean preload) {
            params.isPreload = preload;
            return this;
        }

        public LayoutSetIds build() {
            return new LayoutSetIds(context, params);
        }
    }
}
