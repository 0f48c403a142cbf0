/*
 * Keeps the most recently used kaomoji, newest first and at most 40, and shows them in a grid, or
 * an empty view when there are none. bindItem moves a used kaomoji to the front and sets dirty,
 * and saveRecent writes the whole list as a JSON array to the private file "kaomoji_recently" and
 * then clears dirty. The list is saved on loadItems when dirty and on every detach, and on attach
 * the adapter is refreshed and scrolled to the top. The adapter is held only weakly, so refreshes
 * skip it once it has been collected.
 */
package com.baidu.simeji.inputview.convenient.kaomoji;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.IoUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.alredor.inputview.convenient.kaomoji.adapter.KaomojiPageAdapter;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.widget.RecycleViewDividerLine;
import com.zalbetia.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class RecentKaomojiPage
        extends ItemPage
{
    private RecyclerView recyclerView;

    /**
     * The page's own copy of the history; the constructor copies the caller's list, and a null
     * argument throws from the ArrayList constructor.
     */
    private List<String> recentList;
    /**
     * Held weakly; refreshAdapter checks get() each time before using it.
     */
    private WeakReference<KaomojiPageAdapter> adapterRef;

    public RecentKaomojiPage(List<String> recentList) {
        this.recentList = new ArrayList<>(recentList);
    }

    @Override
    public final View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context)
                .inflate(R.layout.layout_recycler, null);
        // remove top and bottom padding.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight(),
                0);
        // Both the adapter and the layout manager use this column count, so the two agree.
        final int spanCount = context.getResources().getInteger(R.integer.aa_item_num);

        KaomojiPageAdapter adapter = new KaomojiPageAdapter(context, spanCount);
        adapter.setItems(recentList);
        adapter.clickListener = itemClickListener;

        GridLayoutManager glm = new GridLayoutManager(context, spanCount);
        glm.setSpanSizeLookup(adapter.spanSizeLookup);

        RecycleViewDividerLine line = new RecycleViewDividerLine();

        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (null != theme) {
            line.setColor(theme.getResourceId("convenient", "divider_color"));
        }

        adapterRef = new WeakReference<>(adapter);
        recyclerView.addItemDecoration(line);
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adapter);
        this.view = recyclerView;

        FrameLayout container = new FrameLayout(context);
        // An empty history starts with the empty view; refreshAdapter swaps the grid in once the
        // adapter reports items.
        if (recentList != null && !recentList.isEmpty()) {
            ViewUtils.replaceChild(container, recyclerView, null);
        } else {
            ViewUtils.replaceChild(container, createEmptyView(context), null);
        }
        this.container = container;

        return container;
    }

    @Override
    public final void loadItems() {
        // dirty is set by bindItem, so this writes only after the history has changed.
        if (dirty) {
            saveRecent();
        }
    }

    @Override
    public final boolean hasContent() {
        return recentList == null || recentList.isEmpty();
    }

    private void refreshAdapter() {
        if (adapterRef != null && adapterRef.get() != null) {
            adapterRef.get().setItems(recentList);
            // The grid replaces the container's child only when the adapter has items; an empty
            // list leaves the current child in place.
            if (adapterRef.get().getItemCount() != 0 && container != null && recyclerView != null) {
                ViewUtils.replaceChild(container, recyclerView, null);
            }
        }
        if (recyclerView != null) {
            // Scrolls to the top so that the newest entry, at index 0, is visible.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        refreshAdapter();
        super.onViewAttachedToWindow(v);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Saves on every detach, dirty or not, so the file matches the list whenever the page
        // leaves the window.
        saveRecent();
        super.onViewDetachedFromWindow(v);
    }

    @Override
    public final void bindItem(Object object) {
        // A non-String argument throws ClassCastException here.
        String kaomoji = (String) object;
        if (recentList != null) {
            dirty = true;
            // Removing before inserting keeps entries unique: with [a, b, c], using c gives [c, a,
            // b] and a new d gives [d, a, b, c]; the loop below then drops the oldest entries
            // beyond 40.
            if (recentList.contains(kaomoji)) {
                recentList.remove(kaomoji);
            }
            recentList.add(0, kaomoji);
            while (recentList.size() > 40) {
                recentList.remove(recentList.size() - 1);
            }
            // The grid refreshes right away only when InputViewSwitcher reports that the symbol
            // page is not first; otherwise it waits for the next attach.
            if (!InputViewSwitcher.getInstance().isSymbolPageFirst()) {
                refreshAdapter();
            }
        }
    }

    private void saveRecent() {
        // An empty list is never written, so any earlier file is left as it was.
        if (recentList == null || recentList.size() == 0) {
            return;
        }
        FileOutputStream fos = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces the file's previous contents.
            fos = App.getInstance().openFileOutput("kaomoji_recently", 0);
            fos.write(new JSONArray(recentList).toString().getBytes());
            // dirty is cleared only after a successful write; after an IOException it stays set,
            // so the next loadItems tries again.
            dirty = false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when openFileOutput failed and fos is still null.
            IoUtils.closeQuietly(fos);
        }

    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener()
    {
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
