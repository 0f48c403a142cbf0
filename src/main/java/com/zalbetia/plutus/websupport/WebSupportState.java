package com.zalbetia.plutus.websupport;

/**
 * What the web page in the keyboard has asked for through the bridge.
 */
public final class WebSupportState {

    /** The page may set the height of the region it is shown in. */
    public static boolean extViewEnabled = true;
    /** The page has set the region's height at least once. */
    public static boolean heightReported;
    /** The region's height in pixels, as the page last set it. */
    public static int extViewHeight;
    /** The height the page keeps for later, handed back to it as it was set. */
    public static int cachedHeight;
    /** The page takes the keyboard's input instead of the editor. */
    public static boolean hookInput;

    private WebSupportState() {
    }
}
