/*
 * Builds each picker row in code rather than from a layout file: a fixed-height vertical
 * LinearLayout holding a title and a subtitle TextView, kept in ItemHolder. Binding reads the
 * current subtype from SubtypeManager every time and compares its name with the item's local
 * field, so the selection mark only moves when rows are bound again. The list is held by
 * reference, so changes to it show only after the adapter is notified.
 */
package com.baidu.simeji.widget.keyboardialog.subtype;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.widget.RecyclerItemClickListener;

import java.util.List;

/**
 * The rows of the language picker: each enabled language with its active layout under it. The
 * current language is shown selected and in bold. A tap goes to the item click listener with the
 * row's position.
 */
public class SubtypeSelectAdapter extends RecyclerView.Adapter<SubtypeSelectAdapter.ItemHolder> {
    /**
     * Row height in dp; SubtypeSelectDialog sizes its panel with it.
     */
    private static final int ITEM_HEIGHT = 57;

    private final Context mContext;
    private final List<InputMethodSubtypeSettingActivity.LanguageItem> mItems;
    private RecyclerItemClickListener mOnItemClickListener;

    public SubtypeSelectAdapter(Context context, List<InputMethodSubtypeSettingActivity.LanguageItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding only; the vertical centring comes from the gravity above, inside the
        // fixed row height.
        int padding = DisplayUtils.dipToPx(mContext, 20);
        row.setPadding(padding, 0, padding, 0);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(mContext, ITEM_HEIGHT)));
        TextView title = new TextView(mContext);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setSingleLine();
        row.addView(title);
        TextView subtitle = new TextView(mContext);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitle.setSingleLine();
        row.addView(subtitle);
        return new ItemHolder(row, title, subtitle);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        InputMethodSubtypeSettingActivity.LanguageItem item = mItems.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        // An empty subtitle is removed from layout (GONE, not INVISIBLE), so the title alone is
        // centred vertically in the row.
        holder.subtitle.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);
        // Looked up on every bind, so after the subtype changes the rows must be rebound for the
        // bold and selected marks to move; a null subtype leaves every row unselected.
        Subtype current = SubtypeManager.getCurrentSubtype();
        boolean selected = current != null && TextUtils.equals(current.name, item.local);
        holder.itemView.setSelected(selected);
        // Both branches set a style because holders are recycled; without NORMAL, a row reused
        // after showing the current language would stay bold.
        holder.title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bind argument, because
                // rows can shift after binding; NO_POSITION, for a removed row or a pending
                // layout, drops the click.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Holds direct references to both text views, since the views are created without ids and
     * cannot be looked up later.
     */
    static final class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ItemHolder(View itemView, TextView title, TextView subtitle) {
            super(itemView);
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
