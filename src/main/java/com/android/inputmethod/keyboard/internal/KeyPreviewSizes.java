/*
 * Provides the factors that size a preview bubble. Each scale multiplies a key's draw width to
 * give the bubble width, and each ratio multiplies that width to give the height. Scales depend on
 * orientation: a 100 px key in portrait with the compact pair is 135 px wide and (int) 178.2 = 178
 * px tall.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;

import app.context.FeatureGate;
import app.view.state.ViewAttachState;
import com.baidu.alredor.common.util.DisplayUtils;

public final class KeyPreviewSizes {
    private static boolean initialized = false;
    private static boolean tabletMode = false;

    public static float getCompactScale() {
        final Context context = FeatureGate.appContext;
        if (DisplayUtils.isLandscape(context)) {
            return 0.84f;
        } else {
            return 1.35f;
        }
    }

    public static float getCompactRatio() {
        return 1.32f;
    }

    public static float getWideScale() {
        final Context context = FeatureGate.appContext;
        if (DisplayUtils.isLandscape(context)) {
            return 1.2f;
        } else {
            return 2.1f;
        }
    }

    public static float getWideRatio() {
        return 0.78f;
    }

    /**
     * Same values as the compact scale; used for SkinThemes that match none of the named flags.
     */
    public static float getPopupScale() {
        ViewAttachState.isAvailable();
        final Context context = FeatureGate.appContext;
        if (DisplayUtils.isLandscape(context)) {
            return 0.84f;
        } else {
            return 1.35f;
        }
    }

    public static float getPopupRatio() {
        return 1.32f;
    }

    /**
     * Used for previews under themes that are not a SkinTheme; in portrait the bubble is 1.478
     * times the key width.
     */
    public static float getKeyScale() {
        final Context context = FeatureGate.appContext;
        if (DisplayUtils.isLandscape(context)) {
            return 0.84f;
        } else {
            return 1.478f;
        }
    }

    public static float getKeyRatio() {
        return 1.33f;
    }

    public static float getSpecialScale() {
        final Context context = FeatureGate.appContext;
        if (DisplayUtils.isLandscape(context)) {
            return 1.2f;
        } else {
            return 1f;
        }
    }

    public static float getFixedRatio() {
        final Context context = FeatureGate.appContext;
        if (DisplayUtils.isLandscape(context)) {
            return 1.12f;
        } else {
            return 1.12f;
        }
    }

    /**
     * Clears only the two static flags; the factors above are recomputed on every call.
     */
    public static void resetState() {
        initialized = false;
        tabletMode = false;
    }
}
