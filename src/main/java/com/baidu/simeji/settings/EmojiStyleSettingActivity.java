/*
 * Lists the emoji styles from EmojiStyleRegistry, one row each, and marks the row whose style id
 * equals the id saved under "key_setting_emoji_style". onCreate builds the items, installs a
 * RecyclerView as the whole content view, and hands an EmojiListFetcher for this activity to the
 * worker pool. Every row shares one EmojiItemClickListener that also holds this activity. The only
 * per-row data on a row's view is the position stored in its tag. applyEmojiStyle writes the same
 * preference that onBindViewHolder reads, so a row's mark follows the saved id at each bind.
 */
package com.baidu.simeji.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.filter.WhatsappLegacyEmojiStyle;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.inputview.convenient.emoji.EmojiItem;
import com.baidu.simeji.popupwindow.update.EmojiStyleRegistry;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import org.json.JSONArray;

import java.util.List;

/**
 * The emoji styles the keyboard can draw with (system, bundled and downloadable packs), with the
 * one in use marked. Tapping a style switches to it; a pack that is not installed is offered in the
 * store first.
 */
public class EmojiStyleSettingActivity extends BaseActivity {
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    public Handler handler = new Handler();
    /**
     * Whether a click switches the keyboard to the clicked style.
     */
    public boolean shouldApplyStyle = true;
    public RecyclerView.Adapter adapter;
    /**
     * The server's list of emoji styles, once fetched.
     */
    public volatile JSONArray emojiList;
    /**
     * Filled in onCreate; until then it is null and getItemCount reports 0 rows.
     */
    List<EmojiItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = EmojiStyleRegistry.buildEmojiStyles(this, true);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StyleAdapter(new EmojiItemClickListener(this));
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // The fetch runs off the main thread; because emojiList is volatile, a value written there
        // by another thread is seen by main-thread readers.
        WorkerThreadPool.getInstance().execute(new EmojiListFetcher(this));
    }

    /**
     * Makes the keyboard draw emoji in the given style from now on.
     */
    public void applyEmojiStyle(int styleId) {
        // Only stores the id; rows already drawn keep their bold or normal look until they are
        // bound again.
        AlredorMultiProcessPreference.saveIntPreference(this, "key_setting_emoji_style", styleId);
    }

    /**
     * Gives -1 when there is no provider or no current style, so such a row is marked only if the
     * saved id is itself -1.
     */
    static int getStyleId(FilterScene provider) {
        EmojiStyle style = provider == null ? null : provider.getCurrentStyle();
        return style == null ? -1 : style.getStyleId();
    }

    /**
     * A style that comes as an app of its own, named by its package.
     */
    public static final class EmojiPackSource extends WhatsappLegacyEmojiStyle {
        /**
         * The package of the app that carries this style.
         */
        public final String packageName;

        public EmojiPackSource(String packageName) {
            super(App.getInstance());
            this.packageName = packageName;
        }
    }

    private final class StyleAdapter extends RecyclerView.Adapter<StyleHolder> {
        private final View.OnClickListener clickListener;

        StyleAdapter(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(EmojiStyleSettingActivity.this);
            row.setOrientation(LinearLayout.VERTICAL);
            // 16dp becomes the left and right padding and half of it the top and bottom padding;
            // at a density of 3 that is 48px and 24px.
            int padding = DisplayUtils.dipToPx(EmojiStyleSettingActivity.this, 16);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(EmojiStyleSettingActivity.this);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(title);
            TextView label = new TextView(EmojiStyleSettingActivity.this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(label);
            // One listener serves every row; it can tell rows apart only by the position tag set
            // in onBindViewHolder.
            row.setOnClickListener(clickListener);
            return new StyleHolder(row, title, label);
        }

        @Override
        public void onBindViewHolder(StyleHolder holder, int position) {
            EmojiItem item = items.get(position);
            // Read again on every bind, with 1 used when nothing has been saved yet.
            int current = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_setting_emoji_style", 1);
            boolean selected = getStyleId(item.provider) == current;
            holder.title.setText(item.emoji);
            holder.title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            holder.label.setText(item.label);
            // A null or empty label removes the second line entirely rather than leaving a blank
            // gap.
            holder.label.setVisibility(TextUtils.isEmpty(item.label) ? View.GONE : View.VISIBLE);
            holder.itemView.setSelected(selected);
            // The tag is the position at bind time, which a click handler can use to look up the
            // row in items.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty list instead of a NullPointerException.
            return items == null ? 0 : items.size();
        }
    }

    private static final class StyleHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView label;

        StyleHolder(View itemView, TextView title, TextView label) {
            super(itemView);
            this.title = title;
            this.label = label;
        }
    }
}
