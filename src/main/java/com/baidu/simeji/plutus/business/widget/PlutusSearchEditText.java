package com.baidu.simeji.plutus.business.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;

/**
 * The search box of the search panel. The keyboard types into it while searchActive is set.
 */
public class PlutusSearchEditText extends EditText {
    public boolean searchActive;
    private TextViewInputConnection connection;

    public PlutusSearchEditText(Context context) {
        super(context);
    }

    public PlutusSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlutusSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While searchActive is set the keyboard's keys go to this box; once it is cleared they go back
     * to the editor, if this box still held them.
     */
    public final void updateInputConnection() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return;
        }
        if (searchActive) {
            if (connection == null) {
                connection = new TextViewInputConnection(this);
            }
            ime.setCustomInputConnection(connection, AlredorIME.EditorKind.SEARCH);
        } else if (ime.editorKind == AlredorIME.EditorKind.SEARCH - 1) {
            ime.setCustomInputConnection(null, 0);
        }
    }

    /**
     * A TextWatcher whose methods do nothing, to override only the ones needed.
     */
    public static class TextWatcherAdapter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
