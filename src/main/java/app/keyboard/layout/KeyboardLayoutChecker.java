/*
 * Checks whether a layout name is one of a fixed set, QWERTY or QWERTZ, matched exactly and
 * case-sensitively.
 */
package app.keyboard.layout;

import java.util.Map;
import java.util.TreeMap;

public final class KeyboardLayoutChecker {

    private static final String[] layouts = new String[]{
            "QWERTY", "QWERTZ"
    };

    /**
     * Each name maps to itself; a null layout is rejected before get because a naturally ordered
     * TreeMap throws on a null key.
     */
    private static final Map<String, String> layoutSet = new TreeMap<String, String>();
    static {
        for (int i  = 0; i < layouts.length; i++) {
            layoutSet.put(layouts[i], layouts[i]);
        }
    }

    public static boolean isKnownLayout(String layout) {
        if (layoutSet == null || layout == null) return false;
        if (layoutSet.get(layout) == null) return false;
        return true;
    }
}
