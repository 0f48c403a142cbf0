/*
 * Pairs an action listener with an icon name, the pair ActionHelper.handleAction passes on; two
 * static labels name common icons.
 */
package app.share;

public final class IconButtonConfig {

    public static String voiceLongLabel = "voice_long";
    public static String searchIconLabel = "search_icon";

    public ActionListener listener;
    public String iconName;

    public IconButtonConfig(final ActionListener listener, final String iconName) {
        this.listener = listener;
        this.iconName = iconName;
    }

    public interface ActionListener {
        void onAction();
    }
}
