package com.baidu.simeji.dictionary.log2;

import android.text.TextUtils;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.appcontext.AppContextProvider;

import java.util.Random;

/**
 * A log that is kept for a share of the sessions. The switches and rates come from the server
 * (MessageService stores them as strings): a switch is on for "on", "1" or "true", a rate is a
 * percentage.
 */
public abstract class RateSwitch {
    private final Random random = new Random();

    protected abstract boolean isEnabled();

    protected static String readConfig(String key) {
        return AlredorMultiProcessPreference.getStringPreference(
                AppContextProvider.AppContextHolder.getInstance().getContext(), key, "");
    }

    protected static boolean readSwitchConfig(String key) {
        String value = readConfig(key);
        return "on".equalsIgnoreCase(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * An empty or malformed rate counts as 0.
     */
    protected static int readRateConfig(String key) {
        String value = readConfig(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for about percent of the calls: 0 never, 100 always.
     */
    protected final boolean rollPercent(int percent) {
        return random.nextInt(100) < percent;
    }
}
