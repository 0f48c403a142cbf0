/*
 * Holds static state for a feature switch: an application context, a FeatureState pairing a flag
 * with keyboard attributes, and a cached enabled answer.
 */
package app.context;

import android.content.Context;

import com.android.inputmethod.keyboard.internal.KeyAttributes;
import com.baidu.alredor.common.util.ProcessUtils;

public final class FeatureGate {

    public static Context appContext;
    public static FeatureState state;
    /**
     * Null until the first isEnabled call; after that the process check is never repeated, so
     * appContext must be set before that call.
     */
    private static Boolean cachedEnabled;

    public static boolean isEnabled() {
        if (cachedEnabled == null) {
            cachedEnabled = ProcessUtils.isCurrentProcess(appContext, null);
        }
        return cachedEnabled;
    }

    public static final class FeatureState {

        private boolean enabled;

        public final KeyAttributes keyboardAttr;

        public FeatureState(final boolean enabled, final KeyAttributes keyboardAttr) {
            this.enabled = enabled;
            this.keyboardAttr = keyboardAttr;
        }
    }
}
