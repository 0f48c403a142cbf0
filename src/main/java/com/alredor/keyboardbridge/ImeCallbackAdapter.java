/*
 * Implements ImeController by forwarding each call to the input method host stored at construction
 * or to shared singletons, with EmojiManager also used for emoji lookup. Most methods are one-line
 * reads or writes. The voice methods clearState, reload, refresh and setIndex read and change
 * fields on the VoiceSDKManager singleton, so their results depend on the session state that other
 * code leaves there, and they share the speechBegun latch. addWord, setEnabled and flush drive the
 * numeric state on VoiceWordLogManager: addWord moves it to 3 on valid user cursor moves, and
 * flush reports and resets only from state 3. pause builds a language-selection dialog and
 * attaches it to the keyboard window.
 */
package com.alredor.keyboardbridge;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.utils.CoordinateUtils;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.dictionary.voicelog.SelectionChange;
import com.baidu.alredor.dictionary.voicelog.VoiceWordLogManager;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.simeji.popupwindow.LanguageSwitchPopup;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.simeji.voice.VoiceStats;
import com.lantavel.core.bridge.ImeController;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Bridges each ImeController call to the AlredorIME host or to the VoiceSDKManager,
 * VoiceWordLogManager and InputViewSwitcher singletons. The only state held here is the host
 * reference.
 */
public final class ImeCallbackAdapter implements ImeController {
    /**
     * Set only by the constructor; the methods that read it do not check it for null, so they need
     * a non-null host.
     */
    private AlredorIME ime;

    public ImeCallbackAdapter(AlredorIME host) {
        ime = host;
    }

    @Override
    public final boolean isReady() {
        // Reads the host's inputFinished flag directly, so the answer changes whenever the host
        // updates that field.
        return ime.inputFinished;
    }

    @Override
    public final void commit() {
        // Writes -1 into the host's editorKind, which getCount returns, so getCount reports -1
        // after commit until the host sets a new value.
        ime.editorKind = -1;
    }

    @Override
    public final int getCount() {
        return ime.editorKind;
    }

    @Override
    public final EditorInfo getEditorInfo() {
        return ime.getCurrentInputEditorInfo();
    }

    @Override
    public final boolean isFullscreen() {
        return ime.isFullscreenMode();
    }

    @Override
    public final boolean isShown() {
        return ime.isInputViewShown();
    }

    /**
     * Returns two ints per code, an x and y pair written at slot i by CoordinateUtils.setXY, so
     * three codes give a six-element array; codes with no matching key get (-1, -1).
     */
    @Override
    public final int[] filterCodes(int[] codes) {
        int[] params;
        int i;
        Key2 key;
        Keyboard keyboard = InputViewSwitcher.getInstance().getKeyboard();
        if (keyboard == null) {
            // With no keyboard every code maps to (-1, -1), and an empty codes array gives an
            // empty result.
            params = new int[(codes.length * 2)];
            for (int index = 0; index < codes.length; index++) {
                CoordinateUtils.setXY(params, index, -1, -1);
            }
            return params;
        }
        params = new int[(codes.length * 2)];
        for (i = 0; i < codes.length; i++) {
            key = keyboard.getKeyByCode(codes[i]);
            if (key != null) {
                // centre of the key
                CoordinateUtils.setXY(params, i, key.getX() + (key.getWidth() / 2), key.getY() + (key.getHeight() / 2));
            } else {
                CoordinateUtils.setXY(params, i, -1, -1);
            }
        }
        return params;
    }

    @Override
    public final boolean isNotActive() {
        // True when the host's current input connection is a TextViewInputConnection rather than
        // an editor connection.
        return ime.getCurrentInputConnection() instanceof TextViewInputConnection;
    }

    @Override
    public final void open() {
        ime.controller.notifyChanged();
    }

    @Override
    public final boolean isOpen() {
        return InputViewSwitcher.getInstance().isTranslateVisible();
    }

    @Override
    public final void close() {
        InputViewSwitcher.getInstance();
    }

    @Override
    public final View getView() {
        return InputViewSwitcher.getInstance().inputView;
    }

    @Override
    public final void show() {
        InputViewSwitcher.getInstance();
        InputViewSwitcher.notifyComposingChanged();
    }

    @Override
    public final boolean hasWord(String word) {
        // Asks the emoji style currently active for the host's filter scene whether the word is
        // one of its emoji.
        return EmojiManager.getInstance().getFilterScene(ime).getCurrentStyle().hasEmoji(word);
    }

    @Override
    public final boolean isVisible() {
        return VoiceSDKManager.getInstance().pendingCommit;
    }

    @Override
    public final boolean isLocked() {
        return VoiceSDKManager.getInstance().hasPresenter();
    }

    @Override
    public final boolean isEmpty() {
        VoiceSDKManager sdkManager = VoiceSDKManager.getInstance();
        // Null model gives false; otherwise the lowercased model must equal one of the three
        // listed names.
        return sdkManager.model != null && (sdkManager.model.toLowerCase().equals("cantonese") || sdkManager.model.toLowerCase().equals("chinese") || sdkManager.model.toLowerCase().equals("japanese"));
    }

    @Override
    public final boolean isDirty() {
        VoiceSDKManager sdkManager = VoiceSDKManager.getInstance();
        // True only when an editor exists, its selection start is still at the recorded cursorPos
        // and there is commit text.
        return sdkManager.inputLogic != null && sdkManager.inputLogic.getSelectionStart() == sdkManager.cursorPos && !TextUtils.isEmpty(sdkManager.commitText);
    }

    /**
     * Uses speechBegun as a once-only latch: event 200546 is recorded with the serial number only
     * when the cursor has not moved from cursorPos, and speechBegun ends up true either way, so
     * later calls do nothing.
     */
    @Override
    public final void clearState() {
        VoiceSDKManager sdkManager = VoiceSDKManager.getInstance();
        com.android.inputmethod.latin.TextEditor editor = sdkManager.inputLogic;
        String serialNumber = sdkManager.serialNumber;
        int cursorPos = sdkManager.cursorPos;
        boolean speechBegun = VoiceSDKManager.getInstance().speechBegun;
        // The local speechBegun copy is taken before any write, so this check and the inner one
        // see the same value.
        if (editor != null && !speechBegun && !TextUtils.isEmpty(serialNumber)) {
            if (editor.getSelectionStart() != cursorPos) {
                VoiceSDKManager.getInstance().speechBegun = true;
            } else if (!speechBegun) {
                StatisticUtil.recordValue(200546, serialNumber);
                VoiceSDKManager.getInstance().speechBegun = true;
            }
        }
    }

    @Override
    public final void reload() {
        // Runs two passes over the voice session. The first counts words and in-range calls in
        // stats. The second logs the serial number once per distinct value. Each pass
        // rereads the singleton's fields.
        VoiceSDKManager sdkManager = VoiceSDKManager.getInstance();
        VoiceStats stats = sdkManager.stats;
        CharSequence charSequence = sdkManager.commitText;
        com.android.inputmethod.latin.TextEditor editor = sdkManager.inputLogic;
        int startCursorPos = sdkManager.startCursorPos;
        int cursorPos = sdkManager.cursorPos;
        if (!(TextUtils.isEmpty(charSequence) || editor == null)) {
            int selectionStart = editor.getSelectionStart();
            // In range means startCursorPos <= selectionStart <= cursorPos; a cursor outside that
            // span changes no counters.
            if (!(selectionStart < startCursorPos || selectionStart > cursorPos)) {
                // Words are counted only while totalCount is still 0. Each non-empty token counts
                // 1, plus 1 more if it ends in ! , . or ?. For example, "Hi there, ok." gives
                // tokens "Hi", "there," and "ok." for 1 + 2 + 2 = 5.
                if (stats.totalCount == 0) {
                    String[] split = charSequence.toString().split(" ");
                    if (!(split == null || split.length <= 0)) {
                        for (int i = 0; i < split.length; i++) {
                            // leading or repeated spaces give empty tokens
                            if (split[i].isEmpty()) {
                                continue;
                            }
                            char lastChar = split[i].charAt(split[i].length() - 1);
                            if (lastChar == '!' || lastChar == ',' || lastChar == '.' || lastChar == '?') {
                                stats.totalCount++;
                            }
                            stats.totalCount++;
                        }
                    }
                }
                // Counted on every in-range call, unlike totalCount, which is filled once.
                stats.matchedCount++;
            }
        }
        stats = sdkManager.stats;
        String serialNumber = sdkManager.serialNumber;
        com.android.inputmethod.latin.TextEditor inputLogic = sdkManager.inputLogic;
        int logStart = sdkManager.startCursorPos;
        int logEnd = sdkManager.cursorPos;
        if (!TextUtils.isEmpty(serialNumber) && inputLogic != null) {
            int selectionStart = inputLogic.getSelectionStart();
            if (selectionStart >= logStart && selectionStart <= logEnd) {
                // Storing the serial number in stats.text means repeated calls for the
                // same session log event 200546 only once.
                if (!serialNumber.equals(stats.text)) {
                    stats.text = serialNumber;
                    StatisticUtil.recordValue(200546, serialNumber);
                    // Setting speechBegun here also stops clearState from recording the same event
                    // again.
                    VoiceSDKManager.getInstance().speechBegun = true;
                }
            }
        }
    }

    @Override
    public final void refresh() {
        VoiceSDKManager sdkManager = VoiceSDKManager.getInstance();
        if (VoiceSDKManager.debug) {
            DebugLog.d("VoiceSDKManager", "commitBeforePerformActionIfWaitingForResult: ");
            DebugLog.d("VoiceSDKManager", "commitBeforePerformActionIfWaitingForResult ----> mIsVoiceInputting: " + sdkManager.inputActive + "mIsReturningText: " + sdkManager.pendingCommit + "isPaused: " + sdkManager.voiceInput.paused + "mIsExited: " + sdkManager.speechEnded);
        }
        // In every branch the partial text is committed before voice input is cancelled. In the
        // paused branch, voiceInput.input is set to lastCommitText before the cancel.
        if (sdkManager.pendingCommit || sdkManager.committing) {
            // An active voice input takes priority over a paused one. Either branch returns, so
            // speechEnded below is left unchanged.
            if (sdkManager.inputActive) {
                sdkManager.commitPartialText();
                sdkManager.cancelVoiceInput();
                return;
            }
            if (sdkManager.voiceInput != null && sdkManager.voiceInput.paused) {
                sdkManager.commitPartialText();
                sdkManager.voiceInput.input = sdkManager.lastCommitText;
                sdkManager.cancelVoiceInput();
                return;
            }
        }
        // Reached when no commit is pending or neither branch above applied. speechEnded is
        // latched on the first such call, and the partial text is committed only if voiceInput
        // holds a non-null input.
        if (!sdkManager.speechEnded) {
            sdkManager.speechEnded = true;
            if (sdkManager.voiceInput != null && sdkManager.voiceInput.input != null) {
                sdkManager.commitPartialText();
                sdkManager.cancelVoiceInput();
            }
        }
    }

    @Override
    public final void setEnabled(boolean open) {
        // Passes the flag straight to finishEditing on the word-log singleton.
        VoiceWordLogManager.getInstance().finishEditing(open);
    }

    @Override
    public final void addWord(SelectionChange change) {
        VoiceWordLogManager logManager = VoiceWordLogManager.getInstance();
        if (DebugLog.DEBUG && change != null) {
            DebugLog.d("VoiceWordLogManagerImpl", "收到光标移动数据：" + change.toString());
        }
        // State 0 and null changes are ignored entirely.
        if (change != null && logManager.state != 0) {
            boolean selectionChanged;
            // A non-empty selection ends editing. For example, newSelStart 5 with newSelEnd 8
            // calls finishEditing(false) and returns.
            if (change.newSelStart != change.newSelEnd) {
                selectionChanged = true;
            } else {
                selectionChanged = false;
            }
            if (selectionChanged) {
                logManager.finishEditing(false);
                return;
            }
            // Enters for any state other than 1 or 2, or for a user move in any state. Inside,
            // only user moves on a valid log are handled, so programmatic moves in those other
            // states are ignored.
            if (logManager.state != 1 && logManager.state != 2 || change.fromUser) {
                if (!logManager.isInvalid() && change.fromUser) {
                    logManager.logPositions();
                    // The move must start where the log last saw the cursor; a mismatch means the
                    // text changed unseen, so editing is ended.
                    if (logManager.voiceTextInfo.current != change.oldSelStart) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("VoiceWordLogManagerImpl", "STATE_EDITING onUpdateSelection 检查光标位置出错");
                        }
                        logManager.finishEditing(false);
                        return;
                    }
                    logManager.voiceTextInfo.current = change.newSelStart;
                    logManager.composing = true;
                    logManager.dismissIfOutOfRange(true);
                    // State 3 is the state that flush checks before reporting.
                    logManager.state = 3;
                    logManager.logPositions();
                    return;
                }
                return;
            }
            // Reached only in state 1 or 2 for a non-user move, where the new cursor becomes the
            // expected end.
            logManager.expectedEnd = change.newSelStart;
            // In state 2, a move that starts at the end of the voice text and goes elsewhere ends
            // editing.
            if (logManager.state == 2 && change.oldSelStart == logManager.voiceTextInfo.end && change.oldSelStart != change.newSelStart) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("VoiceWordLogManagerImpl", "STATE_FINISHED onUpdateSelection 手动移动判定错误");
                }
                logManager.finishEditing(false);
            }
        }
    }

    @Override
    public final void setSuggestions(SuggestionSource suggestionSource) {
        VoiceWordLogManager logManager = VoiceWordLogManager.getInstance();
        logManager.textSource = suggestionSource;
        // Takes the connection wrapper from the source, so a null source throws here.
        logManager.voiceInput = suggestionSource.connectionWrapper;
    }

    @Override
    public final void flush() {
        VoiceWordLogManager logManager = VoiceWordLogManager.getInstance();
        // Reports and resets only when addWord has reached state 3 and a dismiss is pending;
        // otherwise flush does nothing.
        if (logManager.state == 3 && logManager.pendingDismiss) {
            logManager.reportWordLog();
            logManager.reset();
        }
    }

    @Override
    public final void pause() {
        View inputView;
        Dialog dialog;
        Window window = null;
        AlredorIME ime = this.ime;
        inputView = InputViewSwitcher.getInstance().inputView;
        StatisticUtil.recordId(23);
        LanguageSwitchPopup popup = new LanguageSwitchPopup(ime);
        List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();
        List arrayList = new ArrayList();
        // Walks the enabled subtypes from last to first, so the dialog lists them in reverse
        // order.
        for (int size = enabledSubtypes.size() - 1; size >= 0; size--) {
            arrayList.add(popup.new LanguageItem(enabledSubtypes.get(size)));
        }
        DialogBuilder builder = new DialogBuilder(popup.context);
        builder.setTitle(R.string.language_selection_title);
        popup.adapter = popup.new LanguageAdapter(popup.context, arrayList);
        builder.adapter = popup.adapter;
        // The popup handles both item clicks and the middle settings button.
        builder.itemClickListener = popup;
        builder.middleText = builder.context.getResources().getString(R.string.go_to_settings);
        builder.middleListener = popup;
        popup.dialog = builder.create();
        dialog = popup.dialog;
        if (dialog != null) {
            // attach the dialog to the keyboard window
            window = dialog.getWindow();
            android.view.WindowManager.LayoutParams attributes = window.getAttributes();
            // The dialog is created from the input method's context, so it borrows the keyboard
            // view's window token and the attached-dialog type to be placed on the keyboard
            // window.
            attributes.token = inputView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(attributes);
            // Not focusable, so the dialog does not take input focus away from the editor the
            // keyboard is serving.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
        }
    }

    @Override
    public final void resume() {
        ime.controller.clearInput();
    }

    @Override
    public final void setIndex(int index) {
        VoiceSDKManager sdkManager = VoiceSDKManager.getInstance();
        // The cursor position is stored before any cancel, whether or not a recognition session
        // exists.
        sdkManager.cursorPos = index;
        // A cancel is sent only when both an event manager and recognition parameters are present,
        // with an empty JSON object as its parameters.
        if (sdkManager.eventManager != null && sdkManager.asrParams != null) {
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceSDKManager", "asr cancel");
            }
            sdkManager.logVoice("asr cancel : ", false);
            sdkManager.eventManager.send("asr.cancel", new JSONObject().toString(), null, 0, 0);
        }
    }
}
