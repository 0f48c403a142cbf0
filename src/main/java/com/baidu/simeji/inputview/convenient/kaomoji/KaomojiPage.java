/*
 * Shows a fixed list of kaomoji strings in a grid with themed divider lines, using a column count
 * read from a resource. The constructor copies the given list, and null gives an empty one, so
 * later changes by the caller do not reach the page. A tap on a cell whose tag is a String records
 * that string as a statistic and commits it through EmojiUtils to the page's keyboard.
 */
package com.baidu.simeji.inputview.convenient.kaomoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.alredor.inputview.convenient.kaomoji.adapter.KaomojiPageAdapter;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.widget.RecycleViewDividerLine;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class KaomojiPage
        extends BaseConvenientPage {
    private List<String> kaomojis;

    public KaomojiPage(List<String> list) {
        if (list != null) {
            this.kaomojis = new ArrayList<>(list);
        } else {
            this.kaomojis = new ArrayList<>();
        }
    }

    @Override
    public final View createView(Context context) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.layout_recycler, null);
        // Sets 5 raw pixels, not dp, on the left and right, and none on the top or bottom.
        recyclerView.setPadding(5, 0, 5, 0);
        // The same resource value sets both the adapter's and the layout manager's column count,
        // so the two agree.
        final int spanCount = context.getResources().getInteger(R.integer.aa_item_num);

        KaomojiPageAdapter adapter = new KaomojiPageAdapter(context, spanCount);
        GridLayoutManager glm = new GridLayoutManager(context, spanCount);
        adapter.setItems(kaomojis);
        adapter.clickListener = itemClickListener;
        // Span sizes come from the adapter's lookup, so the adapter decides how many columns each
        // cell takes.
        glm.setSpanSizeLookup(adapter.spanSizeLookup);

        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adapter);

        RecycleViewDividerLine line = new RecycleViewDividerLine();
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (null != theme) {
            // The divider is recoloured only when a theme is loaded; otherwise it keeps its
            // default color.
            line.setColor(theme.getResourceId("convenient", "divider_color"));
        }
        recyclerView.addItemDecoration(line);
        recyclerView.setLayoutManager(glm);

        return recyclerView;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Cells without a String tag are ignored.
            if (tag instanceof String) {
                StatisticUtil.recordValue(200193, (String) tag);
                EmojiUtils.commitEmojiFromPage(keyboard, (String) tag, v);
            }
        }
    };
}
