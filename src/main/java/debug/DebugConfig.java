package debug;

/**
 * The build mode, set once by App.attachBaseContext. Debug-only code paths check it.
 */
public final class DebugConfig {

    public enum Mode {
        DEBUG,
        RELEASE,
        /** Release, with experiments and debug overrides switched off. */
        DISABLED
    }

    private static volatile Mode mode = Mode.RELEASE;
    private static volatile String packageName;

    private DebugConfig() {
    }

    public static void setMode(Mode newMode) {
        mode = newMode;
    }

    public static Mode getMode() {
        return mode;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static boolean isDebug() {
        return mode == Mode.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return mode == Mode.DEBUG;
    }

    public static boolean isDebugMode() {
        return mode == Mode.DEBUG;
    }

    public static boolean isEnabled() {
        return mode == Mode.DEBUG;
    }

    public static boolean isDisabled() {
        return mode == Mode.DISABLED;
    }
}
