package com.zalbetia.plutus.debug.log;

/**
 * The messages of the module's debug log, formats for DebugLogger.log.
 */
public final class LogMessage {
    public static final String EMPTY_RESULT = "%s suggestions: empty result";
    public static final String GDPR_SWITCH_OFF = "GDPR switch is off";
    public static final String LANGUAGE_MISMATCH = "language mismatch: %s is not %s";
    public static final String SWITCH_OFF = "%s suggestions: switch is off";
    public static final String VALIDATION_FAILED = "validation failed";

    private LogMessage() {
    }
}
