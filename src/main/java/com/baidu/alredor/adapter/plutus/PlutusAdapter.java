/*
 * Static holder for the single host proxy and a global enable flag. The proxy stays null until
 * registAdHostProxy runs, so that call must come before Utils's getters.
 */
package com.baidu.alredor.adapter.plutus;

public class PlutusAdapter {
    public static boolean ENABLE = true;
    private static IPlutusMessage sPlutusMessenger;

    public static void registAdHostProxy(IPlutusMessage messenger) {
        sPlutusMessenger = messenger;
    }

    public static IPlutusMessage getAdHostProxy() {
        return sPlutusMessenger;
    }

    public static void setAllEnable(boolean enable) {
        ENABLE = enable;
    }
}
