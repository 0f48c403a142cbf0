/*
 * Groups access to the running input method. An instance keeps the service, a vibration helper and
 * two ActionHelper objects, while the static methods read input logic, the word composer and
 * editor info from registry singletons.
 */
package app.context;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import app.action.ActionHelper;
import com.android.inputmethod.latin.input.InputLogic;
import com.android.inputmethod.latin.WordComposer;
import com.c.c.SubRegistry;
import com.lantavel.core.bridge.CoreRegistry;
import com.lantavel.core.ime.api.ImeHolder;

public final class InputMethodHelper {

    public static boolean enabled = true;

    public VibrationHelper vibration;
    public ActionHelper actionHelper;
    /**
     * A separate ActionHelper, so it gets its own new SettingsHolder, distinct from
     * actionHelper's.
     */
    public ActionHelper typeHelper;
    public InputMethodService inputService;

    public InputMethodHelper(final InputMethodService service) {
        vibration = new VibrationHelper();
        inputService = service;
        actionHelper = new ActionHelper();
        typeHelper = new ActionHelper();
    }

    public static InputLogic getLatinKeyboard() {
        return CoreRegistry.getInstance().inputLogic;
    }

    public static EditorInfo getEditorInfo() {
        return ImeHolder.getInstance().getEditorInfo();
    }

    public final boolean isInputViewShown() {
        // Gives false when no service was given, rather than throwing.
        return inputService != null && inputService.isInputViewShown();
    }

    public static boolean isAutoCompleteOn() {
        EditorInfo info = ImeHolder.getInstance().getEditorInfo();
        // Null editor info gives false; otherwise only the TYPE_TEXT_FLAG_AUTO_COMPLETE bit of
        // inputType decides, whatever the input class.
        return info != null && (info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
    }

    public static WordComposer getSuggestHelper() {
        return CoreRegistry.getInstance().inputLogic.mComposer;
    }

    public static final class VibrationHelper {

        /**
         * Static, so callers need no VibrationHelper instance; the duration is passed on unchanged
         * to the suggestion handler sub.
         */
        public static void vibrate(final int duration) {
            SubRegistry.getInstance().getSuggestionHandlerSub().vibrate(duration);
        }
    }
}
