/*
 * Process-wide registry of the keyboard's view objects, built eagerly in a static block. Its
 * public fields are filled by other code and read here and by SuggestionRouter. Instance methods
 * work on those fields, such as reading the current keyboard or removing extra views from the
 * container and clearing the matching ViewAttachState flags. Static methods forward keyboard and
 * candidate actions to the KeyboardEvents bridge or delegate.
 */
package app.suggestion;

import android.view.View;

import app.context.InputMethodHelper;
import app.view.state.ViewAttachState;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.alredor.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

public final class InputViewRegistry {

    private static InputViewRegistry instance;

    static {
        // Created when the class loads, so getInstance never returns null and needs no lock.
        instance = new InputViewRegistry();
    }

    private InputViewRegistry() {
    }

    public static InputViewRegistry getInstance() {
        return instance;
    }

    public InputMethodHelper controller;
    public InputView inputView;
    public KeyboardRegion keyboardRegion;
    public KeyboardContainer keyboardContainer;
    public KeyboardSwitcher keyboardHolder;
    public MainKeyboardView mainKeyboardView;
    public MainSuggestionView suggestionView;
    public MainSuggestionScrollView suggestionScrollView;
    private View primaryView;
    public View secondaryView;
    /**
     * Taken from SuggestionRouter, whose instance is built in its own static block, so this field
     * is not null.
     */
    public SuggestionRouter router = SuggestionRouter.getInstance();

    public static int getSubViewHeight() {
        return KeyboardEvents.getInstance().bridge.getSubViewHeight();
    }

    /**
     * Gives null when no main keyboard view is registered, so callers must check.
     */
    public final Keyboard getKeyboard() {
        if (mainKeyboardView != null) {
            return mainKeyboardView.getKeyboard();
        } else {
            return null;
        }
    }

    public static void notifyInputChanged() {
        KeyboardEvents.getInstance().delegate.notifyInputChanged();
    }

    /**
     * Only makes sure the KeyboardEvents instance exists; no other work happens when input starts.
     */
    public static void prepareInput() {
        KeyboardEvents.getInstance();
    }

    /**
     * Same as prepareInput: only the KeyboardEvents instance is created if missing.
     */
    public static void prepareKeyboard() {
        KeyboardEvents.getInstance();
    }

    public static void finishInput() {
        KeyboardEvents.getInstance().bridge.removeTranslateView();
    }

    public static void startInputView() {
        KeyboardEvents.getInstance().bridge.hideSmartReply();
    }

    public final void removePrimaryView() {
        if (primaryView != null) {
            // Assumes keyboardContainer is set whenever the view is non-null.
            keyboardContainer.removeView(primaryView);
            // Lets the container re-measure now that a child is gone.
            keyboardContainer.requestLayout();
            // Cleared only after a removal; when the view is null the flag keeps its value.
            ViewAttachState.getInstance().keyViewAttached = false;
        }
    }

    public final void removeSecondaryView() {
        if (secondaryView != null) {
            keyboardContainer.removeView(secondaryView);
            keyboardContainer.requestLayout();
            ViewAttachState.getInstance().secondViewAttached = false;
        }
    }

    /**
     * Takes both extra views out of the keyboard container.
     */
    public final void hideExtraViews() {
        // Primary first, then secondary; each step checks its own view, so a missing view is
        // simply skipped.
        removePrimaryView();
        removeSecondaryView();
    }

    /**
     * Lets the input view follow a theme change: it is rebuilt when the padding style changed.
     */
    public static void refreshInputViews() {
        InputViewSwitcher.getInstance().resetKeyboard();
    }

    public static void startGifSearch(final String src) {
        KeyboardEvents.getInstance().bridge.onCandidateUpdate(src);
    }

    public static void showTranslateView(final String src) {
        KeyboardEvents.getInstance().bridge.showTranslateView(src);
    }

    public static void hideKeyboard() {
        KeyboardEvents.getInstance().bridge.hideKeyboard();
    }

    public static boolean isKeyboardLocked() {
        // Only makes sure the shared instance exists; always reports false.
        KeyboardEvents.getInstance();
        return false;
    }

    public final int getMainKeyboardHeight() {
        final MainKeyboardView keyboardView = mainKeyboardView;
        // Gives 0 when no view is registered, otherwise the height field of the view's keyboard.
        return keyboardView != null ? keyboardView.getKeyboard().height : 0;
    }

    public static int getCandidateTextColor() {
        return KeyboardEvents.getInstance().bridge.getCandidateTextColor();
    }

    public static boolean shouldShowStickerRedPoint() {
        return KeyboardEvents.getInstance().bridge.shouldShowStickerRedPoint();
    }

    public static void addViewAbove(View view, View ref) {
        KeyboardEvents.getInstance().bridge.addViewAbove(view, ref);
    }

    public static String getRedPointStickerId() {
        return KeyboardEvents.getInstance().bridge.getRedPointStickerId();
    }

    public static void reloadKeyboard() {
        KeyboardEvents.getInstance().bridge.reloadInputMethod();
    }
}
