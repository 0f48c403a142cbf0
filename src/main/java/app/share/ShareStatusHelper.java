/*
 * Reads the share-enabled switch from multi-process preferences through FeatureGate.appContext,
 * giving true when unset.
 */
package app.share;

import app.context.FeatureGate;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class ShareStatusHelper {

    public static boolean isShareEnabled() {
        return AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext, "key_share_status_enabled", true);
    }
}
