package app.ime.context.features;

import app.ime.context.gif.GifSupport;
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
}
