/*
 * Keeps a most-recent-first list of sticker paths, capped at 24, and stores it as one preference
 * string joined by ":::". The constructor reads that string, bindItem moves a sticker to the front
 * and saves, and detaching the view saves again. createView builds a four-column grid inside a
 * frame, which shows a dimmed placeholder when the list is empty at creation. refreshView later
 * hands the grid to the container once items exist. Tapping a sticker shares its String view tag
 * through the keyboard with the source "history".
 */
package com.baidu.alredor.skins.customskin.cropper.sticker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.sticker.StickerLayoutFactory;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RecentStickerPanel extends ItemPage {

    private RecyclerView recyclerView;
    private List<String> recentStickers;
    private LocalStickerAdapter adapter;
    private Keyboard2 keyboard;

    /**
     * Pushes the current list into the adapter. Once it has items, the grid is passed to
     * ViewUtils.replaceChild on the container, covering the case where createView showed the
     * placeholder. It then scrolls to position 0, where the newest sticker sits.
     */
    private void refreshView() {
        if (adapter != null) {
            adapter.setItems(recentStickers);
            if (adapter.getItemCount() != 0 && container != null && view != null) {
                ViewUtils.replaceChild(container, view, null);
            }
            adapter.notifyDataSetChanged();

        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        refreshView();
        if (recyclerView != null) {
            // Clears any touch listener on the grid. When the attached view is a ViewParent, it
            // also lets its ancestors intercept touches again.
            recyclerView.setOnTouchListener(null);
            if (v instanceof ViewParent) {
                ((ViewParent) v).requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Saves before the base class handles the detach, so the stored string matches the
        // in-memory list.
        saveRecent();
        super.onViewDetachedFromWindow(v);
    }

    /**
     * Example: [a, b] becomes "a:::b". An entry containing ":::" would split into extra entries on
     * reload. Saving clears dirty.
     */
    private void saveRecent() {
        if (recentStickers != null) {
            StringBuffer buffer = new StringBuffer();
            boolean first = true;
            for (String s : recentStickers) {
                if (first) {
                    first = false;
                } else {
                    buffer.append(":::");
                }
                buffer.append(s);
            }
            AlredorPreference.saveStringPreference(App.getInstance(),
                    "key_custom_skin_recent_use_sticker", buffer.toString());
            dirty = false;
        }
    }

    @Override
    public final String getTabTitle() {
        return "";
    }

    public RecentStickerPanel(Context context, Keyboard2 keyboard) {
        // An empty stored value gives an empty list rather than one empty entry. Split also drops
        // trailing empty strings, so "a:::" gives [a].
        String recent = AlredorPreference
                .getStringPreference(context, "key_custom_skin_recent_use_sticker", "");
        if (recent.isEmpty()) {
            recentStickers = new ArrayList<>();
        } else {
            String[] items = recent.split(":::");
            // Copied into an ArrayList because Arrays.asList is fixed-size, and bindItem must
            // insert and remove.
            recentStickers = new ArrayList<>(Arrays.asList(items));
        }
        this.keyboard = keyboard;
    }

    @Override
    public final View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).
                inflate(R.layout.layout_recycler, null);
        recyclerView.setPadding(5, 0, 5, 0);
        // createConfig(0) supplies the sticker layout settings for the base adapter.
        adapter = new LocalStickerAdapter(context,
                StickerLayoutFactory.createConfig(0), "");
        adapter.setItems(recentStickers);
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        adapter.setOnItemClickListener(tagClickListener);
        recyclerView.setAdapter(adapter);
        view = recyclerView;
        FrameLayout parent = new FrameLayout(context);
        // The placeholder choice is made only here. If the list is empty now, refreshView replaces
        // it after the first sticker is added.
        if (recentStickers == null || recentStickers.isEmpty() || adapter.getItemCount() == 0) {
            // Show empty view
            View emptyView = createEmptyView(context);
            ImageView iv = (ImageView) emptyView.findViewById(R.id.img);
            TextView tv = (TextView) emptyView.findViewById(com.facebook.R.id.text);
            iv.setImageResource(R.drawable.load_fail);
            // 0x7A000000 is ARGB black with alpha 0x7A (122 of 255), so the icon and the text are
            // both drawn at roughly half opacity.
            iv.setColorFilter(0x7A000000);
            tv.setTextColor(0x7A000000);
            ViewUtils.replaceChild(parent, emptyView, null);
        } else {
            ViewUtils.replaceChild(parent, recyclerView, null);
        }
        // container and view are the inherited fields that refreshView reads to replace the
        // placeholder.
        container = parent;

        return container;
    }

    private final View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Object tag = v.getTag();
            // Taps on views without a String tag, or made while no keyboard was given, do nothing.
            if (tag instanceof String) {
                if (keyboard != null) {
                    keyboard.sharePath((String) tag, null, "history");
                }
            }
        }
    };

    @Override
    public final void loadItems() {
        // dirty marks changes not yet saved.
        if (dirty) {
            saveRecent();
        }
    }

    @Override
    public final void bindItem(Object item) {
        // item must be a String, or the cast throws.
        String url = (String) item;
        if (recentStickers != null) {
            dirty = true;
            // Removing an existing copy first keeps each path listed once. Example: [a, b, c] with
            // b gives [b, a, c], and a new 25th path pushes out the oldest, the last entry.
            if (recentStickers.contains(url)) {
                recentStickers.remove(url);
            }
            recentStickers.add(0, url);
            while (recentStickers.size() > 24) {
                recentStickers.remove(recentStickers.size() - 1);
            }
            // Saves at once and clears dirty, then redraws the grid so the new first item shows.
            saveRecent();
            refreshView();
        }
    }

    @Override
    public final boolean hasContent() {
        return recentStickers == null || recentStickers.size() == 0;
    }

}
