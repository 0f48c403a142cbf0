package com.android.inputmethod.keyboard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What kind of layout a keyboard is: its layout name (hash), its locale, and whether it is a
 * compact (landscape), small (number or phone pad) or dark styled layout. Keys are sized and the
 * number-emoji bar is offered by it.
 */
public final class FileValidator {
    private static final Set<String> LATIN_LAYOUTS = new HashSet<>(Arrays.asList(
            "qwerty", "qwertz", "azerty", "dvorak", "colemak", "pcqwerty", "qzerty"));

    /**
     * The locale a layout was built for.
     */
    public static final class LayoutInfo {
        public final String layoutId;

        LayoutInfo(String layoutId) {
            this.layoutId = layoutId;
        }
    }

    public final String hash;
    public final boolean compact;
    public final LayoutInfo layoutInfo;
    private final boolean small;
    private final boolean dark;

    FileValidator(KeyboardId id, boolean compact, int themeId) {
        this.hash = id != null ? LayoutSetIds.getLayoutSetName(id.layoutSet) : null;
        this.compact = compact;
        this.layoutInfo = new LayoutInfo(id != null && id.subtype != null ? id.subtype.name
                : (id != null ? id.locale.toString() : null));
        this.small = id != null && (id.isNumberPad() || id.isNumberLayout() || id.isPhoneLayout());
        this.dark = themeId == 1;
    }

    /**
     * Whether the layout is one of the Latin letter layouts (qwerty and its variants), whose keys
     * keep their full label size and which can show the number-emoji bar.
     */
    public static boolean isValid(String layoutName) {
        final String name = LayoutSetIds.getLayoutSetName(layoutName);
        return name != null && LATIN_LAYOUTS.contains(name.toLowerCase(Locale.ENGLISH));
    }

    public boolean isSmallLayout() {
        return small;
    }

    public boolean isCompactLayout() {
        return compact;
    }

    /**
     * Layouts whose XML asks for the dark key style (themeId 1).
     */
    public boolean hasDarkBackground() {
        return dark;
    }
}
