/*
 * Shows a drop-down list of search engines next to an icon over the keyboard and lets the user
 * pick one. The engine list is copied from the presenter's config once, at construction. Each show
 * recomputes position and height, and the window is rebuilt after a dismiss through this class.
 * Picking an engine marks it selected. When the presenter is a SearchEnginePresenter, the pick
 * also stores the engine's index, saves its name to a preference and tells the view; the popup
 * then closes. A rotating arrow and the listener's onShown and onDismissed calls follow the
 * window's visibility.
 */
package com.baidu.simeji.plutus.business.popup;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.SearchEnginePresenter;
import com.baidu.simeji.plutus.business.SearchSugContract;
import com.baidu.simeji.plutus.business.util.PopupLocationUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.searchengine.SearchEngine;
import com.baidu.simeji.searchengine.SearchEngineConfig;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchEnginePopup extends PopupController implements PopupWindow.OnDismissListener {
    private ImageView anchorIcon;
    private ImageView arrowIcon;
    private RecyclerView recyclerView;
    private EngineAdapter adapter;
    /**
     * Holds the search suggestion presenter: the source of the engine config and the target of a
     * selection.
     */
    private SearchSugContract.SearchSugPresenter historyStore;
    private PopupListener listener;
    /**
     * Height handed to the window when it is built; WRAP_CONTENT until updateBounds finds the list
     * taller than the keyboard height less a margin.
     */
    private int mPopupHeight;

    public interface PopupListener {
        void onShown();

        void onDismissed();
    }

    public SearchEnginePopup(Context context, View anchorView, ImageView anchorBtn, ImageView arrowIcon, SearchSugContract.SearchSugPresenter searchSugPresenter, PopupListener listener) {
        super(context, anchorView);
        anchorIcon = anchorBtn;
        this.arrowIcon = arrowIcon;
        historyStore = searchSugPresenter;
        this.listener = listener;
        mPopupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        adapter = new EngineAdapter();
        adapter.setEngineConfig(historyStore.getEngineConfig());
    }

    @Override
    protected final View inflateContent(LayoutInflater inflater) {
        View content = inflater.inflate(R.layout.poplayout_other_search_type, null);
        recyclerView = (RecyclerView) content.findViewById(R.id.recycler_engine);
        recyclerView.setLayoutManager(new LinearLayoutManager(content.getContext()));
        recyclerView.setAdapter(adapter);
        return content;
    }

    @Override
    protected final void updateBounds() {
        int[] positions = new int[2];
        anchorIcon.getLocationOnScreen(positions);
        int top = PopupLocationUtils.getWindowOffsetY(context);
        // With no engines, the previous height is kept. Otherwise the list needs count × 50dp +
        // 31.5dp, and if that does not fit in the keyboard height less a 30dp margin, the height
        // is capped there. For example, at 1 px per dp, 5 engines need about 281 px, so a 250 px
        // keyboard caps the height at 220 px.
        if (adapter.getItemCount() > 0) {
            int limitHeight = InputViewSwitcher.getInstance().keyboardRegion.getHeight();
            int listHeight = DisplayUtils.dipToPx(App.getInstance(), adapter.getItemCount() * 50f + 31.5f);
            int marginHeight = DisplayUtils.dipToPx(App.getInstance(), 30f);
            if (limitHeight - marginHeight > listHeight) {
                mPopupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                mPopupHeight = limitHeight - marginHeight;
            }
        }
        // Only the position is used: 16dp right of the icon and 24dp below it, minus the window's
        // Y offset. Width and height are 0 because createPopup uses wrap content and mPopupHeight.
        bounds = new Rect(positions[0] + DisplayUtils.dipToPx(App.getInstance(), 16f),
                positions[1] - top + DisplayUtils.dipToPx(App.getInstance(), 24f), 0, 0);
    }

    @Override
    protected void createPopup() {
        View content = inflateContent(LayoutInflater.from(context));
        // The computed height only applies when the window is built here; a window that already
        // exists keeps its size.
        popup = new ContentPopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, mPopupHeight);
        // Touches outside close the window, which reaches onDismiss through the listener set
        // below.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this);
    }

    @Override
    public void show(int gravity) {
        updateBounds();
        if (popup == null) {
            createPopup();
        }
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        // Same guard as the base show: nothing happens while the popup is already showing or while
        // the keyboard's input view is hidden.
        if (popup.isShowing() || ime == null || !ime.isInputViewShown()) {
            return;
        }
        try {
            // onShown is called before showAtLocation, so it has already run if the show then
            // fails.
            if (listener != null) {
                listener.onShown();
            }
            if (arrowIcon.getVisibility() == View.VISIBLE) {
                // Turns the arrow to point the other way; onDismiss continues from 180 to 360
                // degrees, so the arrow ends where it started.
                ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0, 180);
                animator.setDuration(100);
                animator.start();
            }
            popup.showAtLocation(anchorView, gravity, bounds.left, bounds.top);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            StatisticLogger.logEventById(100780);
        }
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismissed();
        }
        if (arrowIcon.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 360);
            animator.setDuration(100);
            animator.start();
        }
    }

    final class EngineAdapter extends RecyclerView.Adapter {
        List<SearchEngine> engines;

        public final void setEngineConfig(SearchEngineConfig engineConfig) {
            // A new list is built on each call, so the adapter does not share the config's list; a
            // null config leaves it empty.
            engines = new ArrayList<>();
            if (null != engineConfig) {
                engines.addAll(engineConfig.engines);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_search_engine, parent, false);
            return new EngineViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchEngine engine = null;
            if (engines != null && position < engines.size()) {
                engine = engines.get(position);
            }
            // Captured for the click handler, which stores it as the presenter's engine index.
            final int index = engines.indexOf(engine);
            if (null != engine) {
                EngineViewHolder engineHolder = (EngineViewHolder) holder;
                engineHolder.nameView.setText(engine.engineName);
                // A remote image URL wins over the bundled icon resource when both are set.
                if (TextUtils.isEmpty(engine.imageUrl)) {
                    Glide.with(context).load(engine.iconRes).into(engineHolder.picView);
                } else {
                    Glide.with(context).load(engine.imageUrl).into(engineHolder.picView);
                }
                // The state icon's selected state mirrors the engine's selectable flag.
                engineHolder.stateView.setSelected(engine.selectable);
                final SearchEngine selectedEngine = engine;
                engineHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exactly one engine stays selectable after a click: all flags are
                        // cleared, then the clicked one is set.
                        for (SearchEngine engine : engines) {
                            engine.selectable = false;
                        }
                        selectedEngine.selectable = true;
                        if (historyStore instanceof SearchEnginePresenter) {
                            SearchEnginePresenter presenter = (SearchEnginePresenter) historyStore;
                            presenter.engineIndex = index;
                            // The chosen engine's name is saved in a multi-process preference,
                            // read back from the presenter's config by the stored index.
                            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                                    "key_web_search_engine_last_name",
                                    presenter.engineConfig.getEngine(presenter.engineIndex).engineName);
                            presenter.view.showEngine(presenter.engineConfig.getEngine(presenter.engineIndex));
                        }
                        // Closes and discards the window, which also fires onDismiss; the next
                        // show builds it again with the current flags.
                        dismiss();
                    }
                });
            }
        }

        @Override
        public final int getItemCount() {
            return null != engines ? engines.size() : 0;
        }
    }

    final class EngineViewHolder extends RecyclerView.ViewHolder {

        ImageView picView;
        TextView nameView;
        ImageView stateView;

        public EngineViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_engine_name);
            picView = (ImageView) itemView.findViewById(R.id.iv_engine_pic);
            stateView = (ImageView) itemView.findViewById(R.id.iv_engine_state);
        }
    }
}
