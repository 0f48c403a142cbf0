/*
 * Declares an entry of the candidate menu, extending RedPointItem, that supplies themed and
 * context-based drawables and runs its action against the keyboard listener passed to execute.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.redpoint.RedPointItem;
import com.baidu.alredor.theme.ThemeApi;

public interface CandidateItem extends RedPointItem {

    Drawable getDrawable2(ThemeApi theme, Context context, String colorKey);

    void execute(View v, Keyboard2 keyboardActionListener);

    Drawable getIcon(Context displayContext);
}
