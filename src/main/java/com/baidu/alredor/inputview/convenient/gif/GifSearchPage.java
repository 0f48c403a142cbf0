/*
 * Shows GIF search results in a paged grid, with a strip of hashtags above it for search-type
 * pages, and for searchType 0 builds a text card GIF from the search text. Most state lives in
 * GifSearchPresenter: this page wires its adapter, load listener and tag adapter into the views,
 * starts the hashtag and result requests, and maps its CategoryListener calls onto the state
 * controller and single tiles. On attach the card renderer's text, colors and sizes are set up
 * once from a seeded random and a GifCreateTask is started; on detach the send is cancelled, an
 * unfinished card is flagged cancelled and the presenter's handler queue is emptied.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.GifCardRenderer;
import com.baidu.alredor.inputview.convenient.ConvenientPage;
import com.baidu.simeji.inputview.convenient.gif.callback.CategoryListener;
import com.baidu.simeji.inputview.convenient.gif.data.GifRequester;
import com.baidu.alredor.inputview.convenient.gif.a.GifCreateTask;
import com.baidu.alredor.inputview.convenient.gif.a.GifSearchPresenter;
import com.baidu.alredor.inputview.convenient.gif.widget.GifItemViewHolder;
import com.baidu.alredor.inputview.convenient.gif.widget.GifTagAdapter;
import com.baidu.alredor.inputview.convenient.gif.widget.TextGifViewHolder;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.util.fetch.JsonFetchTask;
import com.baidu.simeji.widget.AutoRecyclerView;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.baidu.alredor.widget.HorizontalSpaceItemDecoration;
import com.zalbetia.R;

public final class GifSearchPage extends ConvenientPage implements CategoryListener {
    private String keyword;
    private GifSearchPresenter controller;
    public GifSearchPage(Context context, Keyboard2 keyboard, String keyword, int type) {
        super(context);
        this.keyword = keyword;
        // Type 0 searches record the host app's package and the keyword; the editor info comes
        // from the running input method, so the statistic is skipped without one.
        if (type == 0) {
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime != null) {
                StatisticUtil.recordValue(200320, ime.getCurrentInputEditorInfo().packageName + ":" + this.keyword);
            }
        }
        // The presenter holds the keyword, adapter, tag list and card renderer that every method
        // below uses.
        this.controller = new GifSearchPresenter(this, context, keyboard, keyword, type);
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        GifSearchPresenter gifSearchPresenter = this.controller;
        if (!visible) {
            // Hiding the page cancels any send the presenter's gifSelector has in flight.
            gifSearchPresenter.gifSelector.cancel();
        }
    }

    @Override
    public final boolean hasData() {
        return this.controller.hasResults();
    }

    @Override
    public final void reloadData() {
        GifSearchPresenter presenter = this.controller;
        // Only search-type pages fetch hashtags; the request asks for 10 tags in the dictionary
        // language, runs on the worker pool and reports to hashTagCallback.
        if (presenter.isSearchType()) {
            WorkerThreadPool pool = WorkerThreadPool.getInstance();
            App.getInstance();
            String tagUrl = String.format(ServerConfig.ApiUrls.hashtagUrl, presenter.sessionId, 10, LocaleLayoutUtils.getDictionaryLanguage());
            pool.execute(new JsonFetchTask(tagUrl, presenter.hashTagCallback));
        }
        // Results are requested on every reload with an empty second argument, and the presenter
        // receives them as the callback.
        GifRequester.searchGifs(presenter.sessionId, "", presenter);
    }

    @Override
    public final View createEmptyView(LayoutInflater inflater, ViewGroup container) {
        GifSearchPresenter presenter = this.controller;
        // Logging of sessionId is opt-in through a main-process preference that defaults to false.
        if (MainProcessPreference.getBoolean(App.getInstance(), "key_show_session_log_value", false)) {
            StatisticUtil.recordValue(200331, presenter.sessionId);
        }
        if (presenter.searchType == 0) {
            StatisticUtil.recordId(100744);
        }
        View emptyView = View.inflate(presenter.context, R.layout.layout_autorecycle, null);
        AutoRecyclerView autoRecyclerView = (AutoRecyclerView) emptyView.findViewById(R.id.recycler);
        // Two columns in portrait, three otherwise.
        autoRecyclerView.setLayoutManager(new GridLayoutManager(presenter.context,
                presenter.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));
        autoRecyclerView.setAdapter(presenter.adapter);
        // The presenter, not this page, handles loading at the end of the list.
        autoRecyclerView.setOnLoadListener(presenter);
        if (presenter.isSearchType()) {
            // The tag strip is a separate list; LinearLayoutManager orientation 0 lays it out
            // horizontally.
            presenter.recyclerView = (RecyclerView) View.inflate(presenter.context, R.layout.gif_search_page, null);
            RecyclerView.Adapter adapter = autoRecyclerView.getAdapter();
            presenter.recyclerView.setLayoutManager(new LinearLayoutManager(presenter.context, 0, false));
            presenter.recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(presenter.context.getResources()
                    .getDimensionPixelOffset(R.dimen.gif_search_tag_divider)));
            presenter.tagAdapter = new GifTagAdapter(presenter.context, presenter.tagClickListener);
            presenter.recyclerView.setAdapter(presenter.tagAdapter);
            // The tag strip is shown as a header above the results
            if (adapter instanceof HeaderFooterAdapter) {
                ((HeaderFooterAdapter) adapter).addHeaderView(presenter.recyclerView);
            }
            // Shows any hashtags the presenter already holds, since the fetch started in
            // reloadData may finish before this view is created.
            presenter.showTags(presenter.hashTags);
        }
        return emptyView;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        super.onViewAttachedToWindow(view);
        GifSearchPresenter presenter = this.controller;
        if (presenter.searchType == 0) {
            GifCardRenderer builder = presenter.gifMaker;
            Context presenterContext = presenter.context;
            String text = presenter.sessionId;
            long seed = presenter.startTime;
            // Setup runs only while the renderer has no text and the session text is non-empty, so
            // reattaching keeps the first card's look.
            if (TextUtils.isEmpty(builder.text) && !TextUtils.isEmpty(text)) {
                builder.text = text;
                builder.context = presenterContext;
                builder.paint.setAntiAlias(true);
                // Seeding with presenter.startTime makes the layout repeatable: the same start
                // time gives the same theme, sizes and colors.
                builder.random.setSeed(seed);
                // Sizes and colors are drawn only while the size list is empty; later setups reuse
                // the lists already filled.
                if (builder.sizeList.size() == 0) {
                    builder.colorList.clear();
                    builder.sizeList.clear();
                    // nextInt(4) adds 0 to 3: text under 8 characters gets 8 to 11 entries, longer
                    // text 6 to 9. For the text "hello" a draw of 2 gives 10.
                    int count = builder.text.length() < 8 ? builder.random.nextInt(4) + 8 : builder.random.nextInt(4) + 6;
                    // One index picks the background, foreground and color set, so fallbackColors
                    // and paletteSets need at least as many entries as palette.
                    int themeIndex = builder.random.nextInt(GifCardRenderer.palette.length);
                    builder.backgroundColor = GifCardRenderer.palette[themeIndex];
                    builder.textColor = GifCardRenderer.fallbackColors[themeIndex];
                    SparseArray<Integer> styleCounts = new SparseArray<>();
                    SparseArray<Integer> colorCounts = new SparseArray<>();
                    // Each style and each color is picked at most twice
                    for (int n = 0; n < count; n++) {
                        int styleIndex;
                        int styleCount;
                        // Each style and color may be used at most twice. fontSizes and the chosen
                        // paletteSets row therefore need at least half of count, rounded up,
                        // entries (6 for a count of 11), or these loops never end.
                        do {
                            styleIndex = builder.random.nextInt(GifCardRenderer.fontSizes.length);
                            styleCount = styleCounts.get(styleIndex, Integer.valueOf(0)).intValue() + 1;
                        } while (styleCount > 2);
                        styleCounts.put(styleIndex, styleCount);
                        // sizeList and colorList each get one entry per pass, so both end with
                        // count entries.
                        builder.sizeList.add(Integer.valueOf(GifCardRenderer.fontSizes[styleIndex]));
                        int colorIndex;
                        int colorCount;
                        do {
                            colorIndex = builder.random.nextInt(GifCardRenderer.paletteSets[themeIndex].length);
                            colorCount = colorCounts.get(colorIndex, Integer.valueOf(0)).intValue() + 1;
                        } while (colorCount > 2);
                        colorCounts.put(colorIndex, colorCount);
                        builder.colorList.add(Integer.valueOf(GifCardRenderer.paletteSets[themeIndex][colorIndex]));
                    }
                }
                // The card is drawn from the stored lists even when they were built on an earlier
                // attach.
                builder.renderCard(presenterContext, builder.paint, builder.text, builder.backgroundColor, builder.colorList, builder.sizeList);
            }
            // The GIF task goes to the worker pool on every type 0 attach, whether or not setup
            // ran this time.
            WorkerThreadPool.getInstance().execute(new GifCreateTask(presenter), true);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        super.onViewDetachedFromWindow(view);
        // Cancels the presenter's selector through setVisible(false) before the renderer and
        // handler are stopped.
        setVisible(false);
        GifSearchPresenter presenter = this.controller;
        // Only a card still being built is flagged cancelled; a finished one keeps its state.
        if (!presenter.gifMaker.finished) {
            presenter.gifMaker.cancelled = true;
        }
        // A null token removes every pending callback and message on the presenter's handler.
        presenter.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onCategorySelected(int status) {
        if (this.stateController != null) {
            // Status 0 and 2 set state 1 with load status 0 or 4, status 1 sets state 2, and
            // status 3 only sets load status 1; other values are ignored.
            switch (status) {
                case 0:
                    this.stateController.setState(1);
                    ((AutoRecyclerView) this.stateController.emptyView.findViewById(R.id.recycler)).setLoadStatus(0);
                    return;
                case 1:
                    this.stateController.setState(2);
                    return;
                case 2:
                    this.stateController.setState(1);
                    ((AutoRecyclerView) this.stateController.emptyView).setLoadStatus(4);
                    return;
                case 3:
                    ((AutoRecyclerView) this.stateController.emptyView.findViewById(R.id.recycler)).setLoadStatus(1);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onCategorySelectedWithState(int index, boolean isDownloading) {
        if (this.stateController != null) {
            // The list is looked up by id inside the empty view built in createEmptyView.
            View recyclerView = this.stateController.emptyView.findViewById(R.id.recycler);
            if (recyclerView != null && recyclerView instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) recyclerView).getAdapter();
                if (adapter instanceof HeaderFooterAdapter) {
                    // index counts results only; the tag strip header shifts adapter positions, so
                    // with one header result 3 is adapter position 4.
                    index += ((HeaderFooterAdapter) adapter).getHeaderCount();
                }
                // Tiles that are not on screen have no view and are left alone.
                View targetView = ((RecyclerView) recyclerView).getLayoutManager().findViewByPosition(index);
                if (!(targetView == null || ((RecyclerView) recyclerView).getChildViewHolder(targetView) == null)) {
                    RecyclerView.ViewHolder holder = ((RecyclerView) recyclerView).getChildViewHolder(targetView);
                    // Image tiles and text card tiles each have their own busy indicator.
                    if (holder instanceof GifItemViewHolder) {
                        ((GifItemViewHolder) holder).setDownloading(isDownloading);
                        return;
                    }
                    if (holder instanceof TextGifViewHolder) {
                        ((TextGifViewHolder) holder).setLoading(isDownloading);
                    }
                }
            }
        }
    }
}
