package com.zalbetia.plutus.debug.log;

/**
 * The tags of the module's debug log.
 */
public final class LogTag {
    public static final String SUG = "PlutusSug";
    public static final String REQUEST = "PlutusRequest";

    private LogTag() {
    }
}
