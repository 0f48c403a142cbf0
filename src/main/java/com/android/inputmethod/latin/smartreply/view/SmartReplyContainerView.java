/*
 * Strip shown above the keyboard that lists the fetched replies as clickable chips in a horizontal
 * scroll view, with a close button. showReplies is the entry point: it rebuilds the chips, or
 * hides the strip for an empty list. Tapping a chip commits that reply through the IME's manual
 * suggestion path and hides the strip. Closing counts toward switching the feature off in
 * preferences. While attached, the view listens for theme changes, which recolor the background
 * and close icon and set the chip colors used on the next rebuild.
 */
package com.android.inputmethod.latin.smartreply.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.smartreply.SmartReplyState;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

import java.util.ArrayList;

/**
 * smart reply UI
 */

public class SmartReplyContainerView extends RelativeLayout implements ThemeManager2.ThemeChangeListener {

    /**
     * Set in onFinishInflate, so the inflated layout must contain both ids. Both fields are null
     * until then.
     */
    private HorizontalScrollView scrollView;
    private ImageView closeButton;
    /**
     * Both colors come from the theme. Zero means the theme gave none, so chips keep their
     * defaults. A theme change affects only chips built afterwards.
     */
    private int backgroundColor;
    private int iconColor;

    public SmartReplyContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        // Hides the strip and counts the close. On the fifth close, counting from the last reply
        // pick or reset, the smart reply switch preference is saved as false and the count
        // restarts at 0. Example: with a count of 4, the next close makes it 5, saves false, and
        // resets the count to 0.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                setVisibility(GONE);
                StatisticUtil.recordId(100734);
                SmartReplyState state = SmartReplyState.getInstance();
                ++state.dismissCount;
                if (state.dismissCount >= 5) {
                    StatisticUtil.recordId(100735);
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_smart_reply_switch", false);
                    state.dismissCount = 0;
                }
            }
        });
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
        // Hidden on detach. The next showReplies makes the strip visible again.
        setVisibility(View.GONE);
    }

    /**
     * Builds a new row on every call. The row is given a fixed width: the screen width minus 48dp.
     * For example, with a 1080px screen where 48dp is 144px, the width is 936px. Each chip has
     * weight 1, so the chips share that width, and the scroll view handles any overflow.
     */
    private void populateReplies(ArrayList<Dictionary.DictionaryWord> replies) {
        LinearLayout replyContainer = new LinearLayout(getContext());
        replyContainer.setGravity(Gravity.CENTER_VERTICAL);
        int minimumWidth = (int) ((float) DisplayUtils.getScreenWidth() - (float) DisplayUtils.dipToPx(getContext(), 48.0f));

        for (int i = 0; i < replies.size(); ++i) {
            final Dictionary.DictionaryWord word = replies.get(i);
            // The position is captured so the click handler can record which reply was chosen.
            final int index = i;
            TextView textView = new TextView(this.getContext());
            textView.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.background_white_corners));
            textView.setPadding(DisplayUtils.dipToPx(this.getContext(), 8.0f), DisplayUtils.dipToPx(this.getContext(), 7.0f), DisplayUtils.dipToPx(this.getContext(), 8.0f), DisplayUtils.dipToPx(this.getContext(), 7.0f));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.leftMargin = DisplayUtils.dipToPx(this.getContext(), 4.0f);
            layoutParams.rightMargin = layoutParams.leftMargin;
            layoutParams.topMargin = DisplayUtils.dipToPx(this.getContext(), 6.0f);
            layoutParams.bottomMargin = layoutParams.topMargin;
            textView.setLayoutParams(layoutParams);
            textView.setMaxLines(1);
            textView.setClickable(true);
            textView.setTextSize(14.0f);
            textView.setGravity(Gravity.CENTER);
            textView.setText(word.word);
            if (iconColor != 0) {
                textView.setTextColor(iconColor);
            }
            // setBackgroundColor replaces the rounded drawable set above with a plain color.
            if (backgroundColor != 0) {
                textView.setBackgroundColor(backgroundColor);
            }

            textView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AlredorIME ime = InputViewSwitcher.getInstance().ime;
                    if (ime != null) {
                        ime.setCustomInputConnection(null, 0);
                        if (word != null) {
                            // A space separates the reply from a word right before the cursor.
                            ime.controller.suggestionController.onWordStarted(ime.controller.inputState.currentSettings.current);

                            // The reply is rewrapped with the same maximum score and HARDCODED
                            // type that the receiver uses. The input handler then commits it as a
                            // manually picked suggestion.
                            Dictionary.DictionaryWord dictionaryWord = new Dictionary.DictionaryWord(word.toString(), Integer.MAX_VALUE, 2, DictionaryType.HARDCODED, -1, -1, 0);
                            ime.controller.inputHandler.onPickSuggestionManually(dictionaryWord);
                        }
                    }
                    // A pick hides the strip, resets the dismiss count so earlier closes stop
                    // counting, and records the chosen index.
                    setVisibility(GONE);
                    StatisticUtil.recordId(100737);
                    SmartReplyState.getInstance().dismissCount = 0;
                    StatisticUtil.recordIntValue(200520, index);
                }
            });
            replyContainer.addView(textView);
        }

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(minimumWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        replyContainer.setLayoutParams(containerParams);
        // HorizontalScrollView accepts only one direct child, so the old row is removed before the
        // new one is added.
        this.scrollView.removeAllViews();
        this.scrollView.addView(replyContainer);
        // Posted so that the scroll runs after the new row is laid out, which makes the list start
        // at its left edge.
        this.scrollView.post(new Runnable() {
            @Override
            public final void run() {
                SmartReplyContainerView.this.scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onThemeChanged(ThemeApi themeApi) {
        // A null theme leaves the current look unchanged.
        if (themeApi != null) {
            Drawable drawable = themeApi.getDrawable("convenient", "background");
            if (drawable != null) {
                // Uses a new instance from the drawable's constant state when one exists,
                // otherwise the theme's drawable itself.
                Drawable newDrawable = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
                this.setBackgroundDrawable(newDrawable);
            }

            ColorStateList tabIconColor = themeApi.getColorStateList("convenient", "tab_icon_color");
            Drawable closeIcon = this.getResources().getDrawable(R.drawable.ic_close);
            Drawable closeBtn = new ColorFilterStateListDrawable(closeIcon, tabIconColor);
            this.closeButton.setImageDrawable(closeBtn);
            this.backgroundColor = themeApi.getResourceId("convenient", "setting_icon_background_color");
            this.iconColor = themeApi.getResourceId("convenient", "setting_icon_color");
        }
    }

    /**
     * An empty list hides the strip rather than showing an empty row.
     */
    public final void showReplies(ArrayList<Dictionary.DictionaryWord> replies) {
        if (replies.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            populateReplies(replies);
        }
    }
}
