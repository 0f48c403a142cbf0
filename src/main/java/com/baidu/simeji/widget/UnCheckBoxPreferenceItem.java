package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box item that a click does not toggle: the click listener decides and calls setChecked,
 * after a confirmation for instance.
 */
public class UnCheckBoxPreferenceItem extends CheckBoxPreferenceItem {
    public UnCheckBoxPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
    }
}
