package com.baidu.alredor.inputview.convenient.emoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.simeji.inputview.convenient.emoji.adapter.StringListAdapter;
import com.baidu.simeji.preferences.AlredorPreference;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recently used emoji, newest first and capped at 40. They are kept as one ":::"-separated string
 * in "key_recently_emoji", the same history the emoji menu reads.
 */
public final class RecentEmojiPage extends ItemPage<String> {
    public List<String> codes;
    private final FilterScene scene;
    private RecyclerView recyclerView;
    private StringListAdapter adapter;

    public RecentEmojiPage(Context context, FilterScene scene) {
        this.scene = scene;
        String content = AlredorPreference.getStringPreference(context, "key_recently_emoji", "");
        if (TextUtils.isEmpty(content)) {
            codes = new ArrayList<>();
        } else {
            codes = new ArrayList<>(Arrays.asList(content.split(":::")));
        }
    }

    @Override
    public View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_recycler, null);
        recyclerView.setPadding(5, 0, 5, 0);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        adapter = new StringListAdapter(context, scene, itemClickListener);
        adapter.updateItems(codes);
        recyclerView.setAdapter(adapter);
        view = recyclerView;

        FrameLayout container = new FrameLayout(context);
        // An empty history shows the empty view until an emoji is bound.
        if (!codes.isEmpty()) {
            ViewUtils.replaceChild(container, recyclerView, null);
        } else {
            ViewUtils.replaceChild(container, createEmptyView(context), null);
        }
        this.container = container;
        return container;
    }

    @Override
    public void loadItems() {
        // dirty is set by bindItem, so this writes only after the history has changed.
        if (dirty) {
            saveRecent();
        }
    }

    @Override
    public void bindItem(String emoji) {
        dirty = true;
        // An existing entry moves to the front instead of being added twice.
        codes.remove(emoji);
        codes.add(0, emoji);
        while (codes.size() > 40) {
            codes.remove(codes.size() - 1);
        }
        refreshAdapter();
    }

    /**
     * Same convention as the recent kaomoji page: true while the history is empty.
     */
    @Override
    public boolean hasContent() {
        return codes.isEmpty();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Refresh first so the list shows emoji bound while the view was detached.
        refreshAdapter();
        super.onViewAttachedToWindow(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Persist on detach so the history survives the page going away.
        saveRecent();
        super.onViewDetachedFromWindow(v);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.updateItems(codes);
            if (adapter.getItemCount() != 0 && container != null && recyclerView != null) {
                ViewUtils.replaceChild(container, recyclerView, null);
            }
        }
    }

    private void saveRecent() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < codes.size(); i++) {
            if (i > 0) {
                buffer.append(":::");
            }
            buffer.append(codes.get(i));
        }
        AlredorPreference.saveStringPreference(App.getInstance(), "key_recently_emoji", buffer.toString());
        dirty = false;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticUtil.recordValue(200408, "emoji");
            Object tag = v.getTag();
            if (tag instanceof String) {
                EmojiUtils.commitEmoji(keyboard, (String) tag, v, "recent", true);
            }
        }
    };
}
