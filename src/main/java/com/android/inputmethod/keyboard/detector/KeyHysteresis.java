package com.android.inputmethod.keyboard.detector;

import com.android.inputmethod.keyboard.KeyDetector;
import com.android.inputmethod.keyboard.Keyboard;

/**
 * The key detector of the main keyboard: a pointer that slides off a key stays on it until it is
 * farther than the hysteresis distance (a larger one when it slides from a modifier key).
 */
public final class KeyHysteresis extends KeyDetector {
    private final int hysteresisDistanceSquared;
    private final int hysteresisDistanceForSlidingModifierSquared;
    private int gesturePosition = -1;

    public KeyHysteresis(float hysteresisDistance, float hysteresisDistanceForSlidingModifier) {
        super(hysteresisDistance, hysteresisDistanceForSlidingModifier);
        this.hysteresisDistanceSquared = (int) (hysteresisDistance * hysteresisDistance);
        this.hysteresisDistanceForSlidingModifierSquared =
                (int) (hysteresisDistanceForSlidingModifier * hysteresisDistanceForSlidingModifier);
    }

    /**
     * Binds the keyboard with the view's correction offsets.
     *
     * @param gesturePosition 0 where gesture input may start on this keyboard, -1 where it may not
     */
    public void configure(Keyboard keyboard, float correctionX, float correctionY, int gesturePosition) {
        setKeyboard(keyboard, correctionX, correctionY);
        this.gesturePosition = gesturePosition;
    }

    public boolean isGestureEnabled() {
        return gesturePosition >= 0;
    }

    public int getHysteresisDistanceSquared(boolean isSlidingFromModifier) {
        return isSlidingFromModifier ? hysteresisDistanceForSlidingModifierSquared : hysteresisDistanceSquared;
    }
}
