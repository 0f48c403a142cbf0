/*
 * Shows one line of suggested words in a horizontal container inside a sideways scroller, and
 * reuses the word views from one update to the next. setSuggestions fills the container and puts
 * each DictionaryWord on its view as the view tag. onClick reads that tag back and passes the word
 * to the listener's onPickSuggestionManually. Scroll changes go to the scroll callback. Either the
 * listener or the callback may be unset, and the call is then skipped.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.alredor.common.util.DisplayUtils;

/**
 * One line of the Chinese suggestion list: its words side by side, scrolled sideways when they do
 * not fit. A tapped word is picked through the listener; scrolling the line is reported to the
 * callback.
 */
public class MainSuggestionViewCN extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout wordContainer;
    private Keyboard2 listener;
    private SuggestionScrollCallback scrollCallback;

    public MainSuggestionViewCN(Context context) {
        this(context, null);
    }

    public MainSuggestionViewCN(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so a view inflated from a layout and one built in
     * code get the same container. A HorizontalScrollView holds a single child, so every word view
     * goes into wordContainer.
     */
    public MainSuggestionViewCN(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        wordContainer = new LinearLayout(context);
        wordContainer.setOrientation(LinearLayout.HORIZONTAL);
        wordContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(wordContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setListener(Keyboard2 listener) {
        this.listener = listener;
    }

    public void setScrollCallback(SuggestionScrollCallback callback) {
        this.scrollCallback = callback;
    }

    /**
     * Word views are reused from the previous line; extra ones are removed, missing ones created.
     */
    public void setSuggestions(Dictionary suggestions) {
        int count = suggestions.size();
        // Views are removed from the end first, so the lower indices stay in place for reuse. For
        // example, 7 old views and 4 suggestions remove indices 6, 5 and 4. With 0 suggestions the
        // container ends up empty.
        while (wordContainer.getChildCount() > count) {
            wordContainer.removeViewAt(wordContainer.getChildCount() - 1);
        }
        int padding = DisplayUtils.dipToPx(getContext(), 14);
        for (int i = 0; i < count; i++) {
            SuggestedWordViewCN view;
            // A reused view keeps the size, padding and click setup it was given when it was
            // created. Only its word and tag change below.
            if (i < wordContainer.getChildCount()) {
                view = (SuggestedWordViewCN) wordContainer.getChildAt(i);
            } else {
                view = new SuggestedWordViewCN(getContext());
                view.setTextSize(20);
                view.setGravity(Gravity.CENTER);
                view.setSingleLine();
                view.setPadding(padding, 0, padding, 0);
                view.setClickable(true);
                view.setOnClickListener(this);
                wordContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            Dictionary.DictionaryWord word = suggestions.getWord(i);
            view.setSuggestion(word, false);
            // onClick reads this tag back. A tapped view whose tag is not a DictionaryWord is
            // ignored.
            view.setTag(word);
        }
        // A new line starts at its first word. When the line was scrolled, this jump fires
        // onScrollChanged, so the callback also hears about the reset.
        scrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Dictionary.DictionaryWord && listener != null) {
            listener.onPickSuggestionManually((Dictionary.DictionaryWord) tag);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The callback gets no offsets, only the fact that the line moved.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            scrollCallback.onScrolled();
        }
    }
}
