package app.ime.context.features;

import app.context.FeatureGate;
import app.ime.context.gif.GifSupport;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;

/**
 * Which optional buttons the candidate strip offers.
 */
public final class FeatureSwitches {

    public static boolean isGifEnabled() {
        return GifSupport.isEnabled();
    }

    /**
     * The search button follows the web search main switch.
     */
    public static boolean isSearchEnabled() {
        return ScreenOffsetHelper.isEnabled();
    }

    /**
     * The candidate strip logs which dictionary its words came from only while the server switch
     * for it is on; it is off until the server turns it on.
     */
    public static boolean isCandidateLogEnabled() {
        return AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext,
                "key_candidate_log_switch", false);
    }
}
