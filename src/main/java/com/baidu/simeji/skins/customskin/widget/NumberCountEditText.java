/*
 * Combines an EditText and a counter label from one inflated layout; after each edit the label
 * shows the current character count out of 30. getText returns the inner field's editable text.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbetia.R;

public class NumberCountEditText extends FrameLayout {
    public EditText editText;
    public TextView countView;

    public NumberCountEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_number_count_edittext, this);
        editText = (EditText) findViewById(R.id.number_edittext);
        countView = (TextView) findViewById(R.id.number);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length of the whole current text, for example "12/30". The 30 is a
                // fixed part of the label and nothing in this class limits input to it; before the
                // first edit the label shows whatever the layout sets.
                String text = String.format("%d/30", s.toString().length());
                countView.setText(text);
            }
        });
    }

    public Editable getText() {
        return editText.getText();
    }
}
