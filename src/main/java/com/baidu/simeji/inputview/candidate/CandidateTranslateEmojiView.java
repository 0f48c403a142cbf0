/*
 * Shows a tappable undo strip that, when pressed, sends the IME's stored originalText back through
 * the keyboard listener's onVoiceInput with code 2 and records a statistic. While the view is
 * attached, a theme listener restyles its background, text and icon from the theme's candidate
 * suggestion text colors.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public class CandidateTranslateEmojiView extends LinearLayout implements View.OnClickListener, ThemeManager2.ThemeChangeListener {
    private View undoLayout;
    private TextView textView;
    private ImageView iconView;

    /**
     * Must be set before the first click, because onClick uses it without a null check.
     */
    private Keyboard2 keyboardActionListener;

    public CandidateTranslateEmojiView(Context context) {
        super(context);
    }

    public CandidateTranslateEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateTranslateEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // Needs the IME and its lazy helper to be present when the tap happens.
        String content = InputViewSwitcher.getInstance().ime.getLazyHelper().originalText;
        keyboardActionListener.onVoiceInput(content, 2);
        StatisticUtil.recordId(100674);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        undoLayout = findViewById(R.id.undo_layout);
        textView = findViewById(R.id.undo_text);
        iconView = findViewById(R.id.undo_icon);
        // The whole undo layout is the tap target, not just the text or icon.
        undoLayout.setOnClickListener(this);
    }

    public void setKeyboardActionListener(Keyboard2 keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        // A null theme leaves the previous styling in place.
        if (theme != null) {
            ColorStateList textColors = theme.getColorStateList("candidate", "suggestion_text_color");
            StateListDrawable background = new StateListDrawable();
            ColorDrawable translucent = new ColorDrawable();
            // Alpha 0 makes the background invisible when the strip is not pressed.
            translucent.setAlpha(0);
            ColorDrawable light = new ColorDrawable();
            // Adds 0x32000000 to the selected-state text color. A color with zero alpha such as
            // 0x00336699 becomes 0x32336699, and the fallback 0 gives 0x32000000.
            light.setColor(0x32000000 + textColors.getColorForState(new int[]{android.R.attr.state_selected}, 0));
            // The pressed state is added first because StateListDrawable picks the first state
            // that matches, and a pressed view is also enabled.
            background.addState(new int[]{android.R.attr.state_pressed}, light);
            background.addState(new int[]{android.R.attr.state_enabled}, translucent);
            undoLayout.setBackgroundDrawable(background);
            textView.setTextColor(textColors);
            // The same color list is fetched again to tint the undo icon by state.
            ColorStateList color = theme.getColorStateList("candidate", "suggestion_text_color");
            Drawable drawable = getResources().getDrawable(R.drawable.icn_emoji_translate_undo);
            ColorFilterStateListDrawable ic = new ColorFilterStateListDrawable(drawable, color);
            iconView.setImageDrawable(ic);
        }
    }
}
