/*
 * A LinearLayout subclass with no behavior of its own; each constructor passes on to the
 * three-argument one with null attributes and style 0, and TAG holds the class name.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UpdateDialogKeyboard extends LinearLayout {
    public static final String TAG = UpdateDialogKeyboard.class.getName();

    public UpdateDialogKeyboard(Context context) {
        this(context, null);
    }


    public UpdateDialogKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateDialogKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
