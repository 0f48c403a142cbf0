/*
 * Provides a keyboard page that lists emoji items from a JSON array passed in at construction.
 * createView builds a vertical RecyclerView whose LikeAdapter is wrapped in a HeaderFooterAdapter.
 * The wrapper adds a themed title header and a "more" footer button handled by
 * LikeMoreTouchListener. Tapping an item whose tag is a string commits that emoji to the keyboard,
 * with the page title passed along.
 */
package com.baidu.simeji.ranking.view.like;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.alredor.inputview.convenient.emoji.EmojiSkinPage;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.ranking.widget.LikeAdapter;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ThemeViewUtils;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.zalbetia.R;

import org.json.JSONArray;
import org.json.JSONException;

public final class RankingLikePage extends BaseConvenientPage implements EmojiSkinPage {
    private String statKey;
    private String title;
    private JSONArray likeData;
    private LikeAdapter likeAdapter;
    private LinearLayout headerLayout;
    private View footerView;

    private final FilterScene emojiListener;
    /**
     * Every tap records the page statistic; only a String tag is committed, and that records a
     * second statistic.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticUtil.recordValue(200408, "ranklike");
            Object object = v.getTag();
            if (object instanceof String) {
                StatisticUtil.recordId(100410);
                EmojiUtils.commitEmojiSimple(keyboard, (String) object, v, title);
            }
        }
    };

    public RankingLikePage(FilterScene emojiListener, String data) {
        this.emojiListener = emojiListener;
        // Fixed key returned by getStatKey.
        statKey = "emojiranklike";
        // Empty or null data, or JSON that fails to parse, leaves likeData null, which createView
        // then hands to the adapter unchanged.
        if (!TextUtils.isEmpty(data)) {
            try {
                likeData = new JSONArray(data);
                if (likeAdapter != null) {
                    likeAdapter.setData(likeData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skin-tone changes are ignored on this page.
     */
    @Override
    public void onSkinToneChanged(int viewType) {

    }

    @Override
    public String getStatKey() {
        return statKey;
    }

    @Override
    public void onHide() {
        super.onHide();
        ViewUtils.removeFromParent(footerView);
    }

    @Override
    public View createView(Context context) {
        // The title is loaded here, so getTabTitle returns null until the view has been created.
        title = context.getResources().getString(R.string.emoji_like_title);
        RecyclerView recycler = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_recycler, null);
        // Padding is in raw pixels: 5 on the left and 5 on the right.
        recycler.setPadding(5, 0, 5, 0);
        likeAdapter = new LikeAdapter(context, emojiListener);
        // Data parsed in the constructor is applied here, once the adapter exists.
        likeAdapter.setData(likeData);
        likeAdapter.itemClickListener = itemClickListener;

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(llm);
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(context, likeAdapter);
        adapter.init(recycler);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(context);
        header.setText(title);
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        // Without a current theme the header keeps its default text colour.
        if (null != themeApi) {
            ColorStateList csl = themeApi.getColorStateList("convenient", "ranking_text_color");

            header.setTextColor(csl);
        }
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_keyboard_sub_emoji_title_textsize));
        // Adds 15 dp of left padding and 5 dp of top padding, converted to pixels.
        header.setPadding(DisplayUtils.dipToPx(context, 15), DisplayUtils.dipToPx(context, 5), 0, 0);
        headerLayout.addView(header);
        adapter.addHeaderView(headerLayout);

        // Inflated with a null parent, so explicit layout params are set to match the parent in
        // both directions.
        View footerView = LayoutInflater.from(context).inflate(R.layout.item_emoji_like_more, null, false);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button moreBtn = (Button) footerView.findViewById(R.id.more);
        // 设置emoji大家爱用的换肤按钮
        ThemeViewUtils.applyInvertedTheme(moreBtn);
        // While pressed, the touch listener switches the button to the ranking theme, then returns
        // it to this inverted theme on release.
        moreBtn.setOnTouchListener(new LikeMoreTouchListener(this));
        adapter.addFooterView(footerView);

        recycler.setAdapter(adapter);
        return recycler;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        super.onViewAttachedToWindow(view);
        if (headerLayout != null) {
            view.getContext();
            View lastView = null;
            this.footerView = lastView;
            if (lastView != null) {
                headerLayout.addView(lastView, 0);
            }
        }
    }
}
