/*
 * Provides the translate panel's input field. It watches its own text and forwards each change to
 * the presenter unless a translation is running. When focused, or asked through
 * openLanguagePicker, it installs a TextViewInputConnection on the IME so keys typed go into this
 * field. It also reports its own selection changes to the IME so the IME's selection tracking
 * follows this field.
 */
package com.baidu.simeji.translate;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.alredor.util.DebugLog;
import com.android.inputmethod.latin.input.SuggestionListener;

public class TranslateEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Created lazily on the first openLanguagePicker call that reaches the IME and reused
     * afterwards; onSelectionChanged reports to the IME only once it exists.
     */
    private TextViewInputConnection gifCallback;
    private TranslateContract.Presenter presenter;
    /**
     * Previous selection, reported to the IME as the old range and compared with the new one to
     * detect a move to the left.
     */
    private int lastSelStart;
    private int lastSelEnd;

    public TranslateEditText(Context context) {
        super(context);
        init();
    }

    public TranslateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(DebugLog.DEBUG){
            DebugLog.d("TranslateEditText", "onFocusChange() called with: v = [" + v + "], hasFocus = [" + hasFocus + "]");
        }

        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            if (hasFocus && InputViewSwitcher.getInstance().isTranslateVisible()) {
                openLanguagePicker();
            } else {
                ime.setCustomInputConnection(null, 0);
            }
        }
    }

    public void setPresenter(TranslateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (presenter == null) {
            return;
        }
        // While the presenter is translating, text changes are only logged, not echoed to the
        // panel; otherwise each change goes on as a non-null string and the cursor is made
        // visible.
        if (presenter.isTranslating()) {
            if(DebugLog.DEBUG){
                DebugLog.d("TranslateEditText", "onTextChanged() called with: s = [" + s + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
            }

        } else {
            presenter.onInputChanged(TextUtils.isEmpty(s) ? "" : s.toString());
            setCursorVisible(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Does nothing once the switcher reports the IME as ready. Otherwise it attaches the lazily
     * created connection as the TRANSLATE editor kind and shows the cursor, even when the IME is
     * null.
     */
    public final void openLanguagePicker() {
        boolean ready = InputViewSwitcher.getInstance().isImeReady();
        if (!ready) {
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime != null) {
                if (gifCallback == null) {
                    gifCallback = new TextViewInputConnection(this);
                }
                ime.setCustomInputConnection(gifCallback, AlredorIME.EditorKind.TRANSLATE);
            }
            setCursorVisible(true);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null && gifCallback != null && InputViewSwitcher.getInstance().isImeReady()) {
            SuggestionListener suggestionStore = ime.controller.suggestionController;
            if (suggestionStore != null) {
                if (lastSelStart > selStart && lastSelEnd > selEnd) {
                    if (!suggestionStore.getWordComposer().isEmptyInput()) {
                        suggestionStore.setEnabled(false);
                    } else {
                        suggestionStore.setEnabled(true);
                    }
                }
            }
            // Passes the old and new selection plus the composing span of this field's text, in
            // the same order as an IME selection update.
            ime.onUpdateSelection(lastSelStart, lastSelEnd, selStart, selEnd, BaseInputConnection.getComposingSpanStart(getText()),
                    BaseInputConnection.getComposingSpanEnd(getText()));

        }
        // Stored on every call, even when the IME was not told, so the next comparison uses the
        // latest selection.
        lastSelStart = selStart;
        lastSelEnd = selEnd;
    }
}
