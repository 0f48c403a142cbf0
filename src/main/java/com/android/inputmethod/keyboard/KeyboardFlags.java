package com.android.inputmethod.keyboard;

/**
 * Switches of the keyboard view's drawing.
 */
public final class KeyboardFlags {

    private KeyboardFlags() {
    }

    /**
     * The flat key style: key text without a shadow offset, smaller labels on the Xiaomi and black
     * skins, and hint icons loaded on every draw.
     */
    public static final class FeatureFlags {

        public static boolean enabled = false;

        private FeatureFlags() {
        }

        public static boolean isActive() {
            return enabled;
        }
    }
}
