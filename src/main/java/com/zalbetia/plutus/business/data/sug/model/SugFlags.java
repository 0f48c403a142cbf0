package com.zalbetia.plutus.business.data.sug.model;

/**
 * State shared by the suggestion panel parts.
 */
public final class SugFlags {
    /** The user clicked a suggestion the client handles itself. */
    public static volatile boolean clientClicked;
    /** The next Enter closes the panel only, it is not sent. */
    public static volatile boolean skipNextEnter;
    /** The suggestion part of the module is on. */
    public static volatile boolean enabled = true;
    /** The JSON list of models on which the suggestion call fails, until the server sends one. */
    public static final String defaultFailedModels = "[]";

    private SugFlags() {
    }
}
