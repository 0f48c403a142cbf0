package com.baidu.simeji.plutus.business.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the search panel. The keyboard types into it while searchActive is set.
 */
public class PlutusSearchEditText extends EditText {
    public boolean searchActive;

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
