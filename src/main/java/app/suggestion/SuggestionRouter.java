/*
 * Static entry point for suggestion-bar work. It reads the suggestion views stored in
 * InputViewRegistry, hands out the SuggestionStateManager singleton, and forwards clearing,
 * number-keyboard and search checks to the KeyboardEvents bridge. Its instance is built in a
 * static block, so getInstance never returns null.
 */
package app.suggestion;

import app.suggestion.state.SuggestionStateManager;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

public final class SuggestionRouter {

    private static SuggestionRouter instance;

    static {
        instance = new SuggestionRouter();
    }

    private SuggestionRouter() {
    }

    public static SuggestionRouter getInstance() {
        return instance;
    }

    public static void clearSuggestions() {
        KeyboardEvents.getInstance().bridge.clearCandidate();
    }

    /**
     * Null until the registry's suggestionScrollView field has been assigned.
     */
    public static MainSuggestionScrollView getSuggestionScrollView() {
        return InputViewRegistry.getInstance().suggestionScrollView;
    }

    public static MainSuggestionView getSuggestionView() {
        return InputViewRegistry.getInstance().suggestionView;
    }

    public static SuggestionStateManager getSuggestionState() {
        return SuggestionStateManager.getInstance();
    }

    public static void showNumberKeyboard() {
        KeyboardEvents.getInstance().bridge.showNumberKeyboard();
    }

    public static boolean isSearchActivated() {
        return KeyboardEvents.getInstance().bridge.isSearchActivated();
    }

    public static void hideNumberKeyboard() {
        KeyboardEvents.getInstance().bridge.hideNumberKeyboard();
    }

    public static void updateRightView() {
        KeyboardEvents.getInstance().bridge.updateRightView();
    }
}
