/*
 * Shows one emoji category as a seven-column grid page with a title row on top, and commits a
 * tapped emoji to the keyboard. createView builds the RecyclerView, wraps a JsonEmojiAdapter in a
 * HeaderFooterAdapter and adds the title header. The later calls (attach, show, skin-tone change,
 * scrollTo) all act on that recyclerView and do nothing until createView has run. The emoji list,
 * title and statistic key are fixed when the page is constructed.
 */
package com.baidu.alredor.inputview.convenient.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.inputview.convenient.emoji.adapter.IndexedText;
import com.baidu.simeji.inputview.convenient.emoji.adapter.JsonEmojiAdapter;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.zalbetia.R;

import org.json.JSONArray;

public final class EmojiCategoryView extends BaseConvenientPage implements EmojiSkinPage {

    private RecyclerView recyclerView;
    private FilterScene emojiGroup;
    /**
     * Passed unchanged to the adapter, which reads the cells from it.
     */
    private final JSONArray emojiArray;
    private View headerExtraView;
    private LinearLayout headerLayout;
    /**
     * Serves both as the header text and as the tab title.
     */
    private String title;
    /**
     * Statistic key, also passed to commitEmoji so commits are attributed to this category.
     */
    private String key;

    public EmojiCategoryView(FilterScene emojiGroup, JSONArray array, String title, String key) {
        this.emojiGroup = emojiGroup;
        this.emojiArray = array;
        this.title = title;
        this.key = key;
    }

    @Override
    public View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_recycler, null);
        // These paddings are raw pixels, unlike the header padding below, which is converted from
        // dp.
        recyclerView.setPadding(5, 0, 5, 0);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(layoutManager);
        JsonEmojiAdapter jea = new JsonEmojiAdapter(context, emojiArray, emojiGroup, itemClickListener);
        HeaderFooterAdapter hfa = new HeaderFooterAdapter(context, jea);
        hfa.init(recyclerView);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(context);
        tv.setText(title);
        ThemeApi tc = ThemeManager2.getInstance().currentTheme;
        // With no current theme, the title keeps the TextView's default color.
        if (tc != null)
            tv.setTextColor(tc.getColorStateList("convenient", "ranking_text_color"));
        // getDimensionPixelSize already returns pixels, so the unit must be PX; an SP unit would
        // scale the size a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.dimen_keyboard_sub_emoji_title_textsize));
        tv.setPadding(DisplayUtils.dipToPx(context, 15), DisplayUtils.dipToPx(context, 5), 0, 0);
        headerLayout.addView(tv);
        // The title sits inside a vertical LinearLayout so that extra views can be inserted above
        // it at index 0.
        hfa.addHeaderView(headerLayout);
        recyclerView.setAdapter(hfa);
        return recyclerView;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        if (recyclerView != null) {
            // Each attach shows the category from the top again.
            recyclerView.scrollToPosition(0);
            recyclerView.setOnTouchListener(null);
            // Passing false lets the ancestors of v intercept touch events again.
            if (v instanceof ViewParent) {
                ((ViewParent) v).requestDisallowInterceptTouchEvent(false);
            }

            v.getContext();
            headerExtraView = null;

            if (headerExtraView != null) {
                headerLayout.addView(headerExtraView, 0);
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        ViewUtils.removeFromParent(headerExtraView);
    }

    @Override
    public void setVisible(boolean visibility) {
        super.setVisible(visibility);

        // Rebinding on show makes the cells reflect the current adapter state each time the page
        // becomes visible.
        if (visibility && recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public String getStatKey() {
        return key;
    }

    /**
     * Rebinds the cells so they are drawn in the new skin tone.
     */
    @Override
    public void onSkinToneChanged(int viewType) {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void scrollTo(int index) {
        // Does nothing before createView; the index is an adapter position of the header-wrapping
        // adapter.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * Every tap records the first statistic, but only a cell tagged with an IndexedText gets the
     * second record, the session log and the commit. Other tags stop after the first record. The
     * keyboard field comes from BaseConvenientPage.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticUtil.recordValue(200408, "emoji");
            Object tag = v.getTag();
            if (tag instanceof IndexedText) {
                StatisticUtil.recordId(100273);
                SessionLogHelper.getInstance().log("secondary_emoji", -1, -1, -1L);
                EmojiUtils.commitEmoji(keyboard, ((IndexedText) tag).text, v, key, true);
            }
        }
    };
}
