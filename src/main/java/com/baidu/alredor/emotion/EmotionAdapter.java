/*
 * Shows a list of emotion strings as theme-colored text cells and types the one tapped. The
 * constructor fills the list from RecentEmotions, and setData replaces it. Every cell shares one
 * click handler, which finds its emotion through the tag set at bind time. A tap sends the text to
 * the listener, or to the running IME's input handler when no listener is set, then moves the
 * emotion to the front of RecentEmotions and saves it.
 */
package com.baidu.alredor.emotion;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

import java.util.List;

/**
 * The emotions in their recent order. A tap types the emotion and moves it to the front of the
 * recent list. View type 0 lays them out side by side for the candidate bar, any other type one
 * per row for the list dialog.
 */
final class EmotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context context;
    private List<String> emotions;
    /**
     * Null means the input handler of the running IME.
     */
    Keyboard2 listener;
    /**
     * Defaults to one row per emotion; EmotionSuggestionView sets it to 0 for the candidate bar.
     */
    int viewType = 1;

    EmotionAdapter(Context context) {
        this.context = context;
        emotions = RecentEmotions.getInstance(context).getRecent();
    }

    /**
     * The given list is kept as is, not copied, so later changes to it show only after another
     * notify.
     */
    final void setData(List<String> emotions) {
        this.emotions = emotions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so a changed viewType reaches only holders created
        // after a notify.
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = DisplayUtils.dipToPx(context, 12);
        textView.setPadding(padding, 0, padding, 0);
        // Type 0 sizes the cell to its text within the bar's height; other types take the full
        // width at a fixed 48dp row height.
        if (viewType == 0) {
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dipToPx(context, 48)));
        }
        // With no current theme, or no suggestion color in it, the cell keeps the TextView's
        // default color.
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme != null) {
            ColorStateList textColor = theme.getColorStateList("candidate", "suggestion_text_color");
            if (textColor != null) {
                textView.setTextColor(textColor);
            }
        }
        textView.setOnClickListener(this);
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String emotion = emotions.get(position);
        ((TextView) holder.itemView).setText(emotion);
        // onClick reads this tag back, so it is set on every bind, since recycled views change
        // emotion.
        holder.itemView.setTag(emotion);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return emotions != null ? emotions.size() : 0;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof String)) {
            return;
        }
        String emotion = (String) tag;
        Keyboard2 target = listener;
        // Without a listener and with no IME running, the tap is dropped and the recent order
        // stays as it was.
        if (target == null) {
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime == null) {
                return;
            }
            target = ime.controller.inputHandler;
        }
        target.onTextInput(emotion);
        RecentEmotions recentEmotions = RecentEmotions.getInstance(context);
        // The emotion moves to the front only after it is typed, and is then saved, so the next
        // read of RecentEmotions sees the new order.
        recentEmotions.moveToFront(emotion);
        recentEmotions.save();
    }
}
