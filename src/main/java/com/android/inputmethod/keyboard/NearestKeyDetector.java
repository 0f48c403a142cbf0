/*
 * Returns the key nearest to a touch, but only within a fixed radius, and reports that it supports
 * fuzzy input.
 */
package com.android.inputmethod.keyboard;

public final class NearestKeyDetector extends KeyDetector {
    private final int radiusSquared;
    private final int upwardRadiusSquared;

    public NearestKeyDetector(float keyboardRoundCornerRadius) {
        radiusSquared = (int) (keyboardRoundCornerRadius * keyboardRoundCornerRadius);
        // Twice the squared radius is √2 times the radius: a radius of 10 gives 100, or 200 (about
        // 14.1 px) for touches above the top edge.
        upwardRadiusSquared = 2 * radiusSquared;
    }

    @Override
    public Key2 detectKey(final int touchX, final int touchY) {
        final Keyboard keyboard = this.keyboard;
        if (keyboard == null) {
            return null;
        }
        final int touchXTotal = touchX + offsetX;
        final int touchYTotal = touchY + offsetY;
        Key2 nearestKey = null;
        int nearestDistance = touchY < 0 ? upwardRadiusSquared : radiusSquared;
        for (final Key2 key : keyboard.keys) {
            final int distance = key.squaredDistanceFrom(touchXTotal, touchYTotal);
            // The strict comparison means the first key in the list wins a tie.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestKey = key;
            }
        }
        return nearestKey;
    }

    @Override
    public boolean supportsFuzzyInput() {
        return true;
    }
}
