/*
 * Hands input from this keyboard over to a system voice input method. It looks for the first
 * installed input method whose package starts with com.google.android and that has a voice-mode
 * subtype, and caches whether one exists. switchToVoiceInput then asks InputMethodManager to
 * switch to it, passing the first shortcut subtype if one exists. switchedToVoice records that a
 * switch was requested until resetSwitchedToVoice clears it. Helpers also report whether the
 * current editor is a search box or a password field.
 */
package com.baidu.simeji.voice;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DeviceUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.util.SystemInfoCache;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.keyboardialog.GoogleVoiceDisableDialog;
import com.zalbetia.R;

import java.util.List;
import java.util.Map;

public final class VoiceInputSwitcher {
    /**
     * -1 means not yet checked, 0 means absent and 1 means present. Once set, the value is never
     * recomputed in this class.
     */
    private static int googleVoiceStatus = -1;

    /**
     * Set just before the switch request in switchToVoiceInput and cleared only by
     * resetSwitchedToVoice.
     */
    private static boolean switchedToVoice = false;

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Walks each installed method's subtypes and returns the first method with a voice-mode
     * subtype whose package has the prefix; returns null if there is none.
     */
    private static InputMethodInfo findGoogleVoiceMethod(InputMethodManager imm) {
        List<InputMethodInfo> inputMethods = SystemInfoCache.getInputMethods(imm);
        for (InputMethodInfo info : inputMethods) {
            for (int i = 0; i < info.getSubtypeCount(); i++) {
                InputMethodSubtype subtype = info.getSubtypeAt(i);
                boolean isVoice = "voice".equals(subtype.getMode());
                boolean isGoogle = info.getComponent().getPackageName().startsWith("com.google.android");

                if (isVoice && isGoogle) {
                    return info;
                }
            }
        }

        return null;
    }

    public static void resetSwitchedToVoice() {
        switchedToVoice = false;
    }

    public static boolean isSwitchedToVoice() {
        return switchedToVoice;
    }

    /**
     * 判断系统是否具备语音输入法
     */
    public static boolean isGoogleVoiceAvailable(Context context) {
        // A cached answer is returned without querying the system again.
        if (googleVoiceStatus != -1) {
            return googleVoiceStatus != 0;
        }

        // Below API 14, or with no context, absence is recorded for good.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            googleVoiceStatus = 0;
            return false;
        }

        if (context == null) {
            googleVoiceStatus = 0;
            return false;
        }

        InputMethodInfo info = findGoogleVoiceMethod(getInputMethodManager(context));
        if (info == null) {
            googleVoiceStatus = 0;
            return false;
        }

        // A method found here always has at least one subtype, because it was matched by one, so
        // this stores 1.
        googleVoiceStatus = info.getSubtypeCount() > 0 ? 1 : 0;
        return googleVoiceStatus == 1;
    }

    /**
     * True only when the running IME's current editor belongs to the fixed search-box package.
     */
    public static boolean isSearchBoxEditor() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        EditorInfo editorInfo = null;
        if (ime != null) {
            editorInfo = ime.getCurrentInputEditorInfo();
        }
        return editorInfo != null && editorInfo.packageName.equals("com.google.android.googlequicksearchbox");
    }

    /**
     * False only for password input types; a null ime counts as a text field.
     */
    public static boolean isTextInputField(InputMethodService ime) {
        if (ime != null) {
            EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
            return !com.android.inputmethod.latin.utils.InputTypeUtils.isPasswordInputType(editorInfo.inputType);
        }
        return true;
    }

    /**
     * Statistics are recorded before any check, so they are logged even when no switch happens.
     */
    public static void switchToVoiceInput(AlredorIME ime) {
        reportVoiceSwitch();
        String recordId = DeviceUtils.isPad(App.getInstance()) ? "pad" : "phone";
        StatisticUtil.recordValue(100247, recordId);

        if (ime == null || !isGoogleVoiceAvailable(ime)) {
            ToastManager.getInstance().showToast(com.zalbetia.R.string.toast_no_voice_input, Toast.LENGTH_SHORT);
            return;
        }

        InputMethodManager imm = getInputMethodManager(ime.getApplicationContext());
        InputMethodInfo info = findGoogleVoiceMethod(imm);
        if (info == null) {
            return;
        }

        InputMethodSubtype subtype = null;
        // Takes the first shortcut subtype registered for the voice method; null is passed when it
        // has none.
        Map<InputMethodInfo, List<InputMethodSubtype>> shortMap = imm.getShortcutInputMethodsAndSubtypes();
        List<InputMethodSubtype> subtypes = shortMap.get(info);
        if (subtypes != null && subtypes.size() > 0) {
            subtype = subtypes.get(0);
        }

        AlredorIME currentIme = InputViewSwitcher.getInstance().ime;
        if (currentIme == null) {
            return;
        }

        List<InputMethodInfo> enabledInputMethods = SystemInfoCache.getEnabledInputMethods(imm);
        if (enabledInputMethods != null) {
            // When one specific package is the only enabled input method, a dialog is shown
            // instead of switching.
            if (enabledInputMethods.size() == 1 && TextUtils.equals(enabledInputMethods.get(0).getPackageName(), "com.facemoji.lite.zte")) {
                if (currentIme != null) {
                    new GoogleVoiceDisableDialog(currentIme).getDialog().show();
                }
                return;
            }
        }

        switchedToVoice = true;
        // The switch is requested with the token of the IME's window.
        imm.setInputMethodAndSubtype(ime.getWindow().getWindow().getAttributes().token, info.getId(), subtype);
    }

    public static void reportVoiceSwitch() {
        StatisticUtil.recordValue(200304, InputViewSwitcher.getInstance().getCurrentPackageName());
    }
}
