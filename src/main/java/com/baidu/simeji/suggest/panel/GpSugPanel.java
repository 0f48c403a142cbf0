package com.baidu.simeji.suggest.panel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.facemoji.router.RouterManager;
import com.facemoji.router.theme.IThemeObserver;
import com.zalbetia.plutus.R;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.adapter.NoBugLinearLayoutManager;
import com.zalbetia.plutus.business.data.sug.adapter.SugAdapter;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.business.data.sug.theme.ThemeSugColors;
import com.zalbetia.plutus.business.data.sug.track.SugClientTracker;
import com.zalbetia.plutus.business.data.sug.track.SugTrackingStarter;
import com.zalbetia.plutus.business.data.sug.widget.SlideView;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.zalbetia.plutus.window.PluginWindows;
import com.zalbetia.plutus.display.PopupSizes;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows suggestions in two popups managed by PluginWindows.PopupManager: the panel under the key
 * "com.android.vending" and a mask under "com.android.vending_mask". Row 0 of the panel is always
 * the typed query, followed by the suggestions.
 */
public final class GpSugPanel implements View.OnClickListener, SuggestionContract.SuggestionView, IThemeObserver {
    private Context context;

    private View rootView;
    private RecyclerView recyclerView;
    private View maskView;
    private SlideView hideSlideView;

    private PopupWindow panelWindow;
    private PopupWindow maskWindow;

    private SuggestionContract.SuggestionPresenter actionListener;

    private SugAdapter adapter;

    private SugItem inputItem;
    private List<SugItem> lastItems;

    private ThemeSugColors themeHelper;

    /**
     * The theme observer is registered only when the helper is created. dismiss() unregisters it
     * and clears the helper, so the next call registers again and no observer is added twice.
     */
    private ThemeSugColors getThemeHelper() {
        if (this.themeHelper == null) {
            this.themeHelper = new ThemeSugColors(RouterManager.getInstance().getThemeRouter());
            RouterManager.getInstance().getThemeRouter().registerThemeObserver(this, false);
        }
        return this.themeHelper;
    }

    public GpSugPanel(Context context) {
        this.context = context;
    }

    @Override
    public final void showQuery(String query) {
        // Ignores an empty query and a query equal to the current input row. This avoids
        // rebuilding the list on every repeated call.
        if (!TextUtils.isEmpty(query) && !query.equals(inputItem == null ? "" : inputItem.text)) {
            SugItem sugItem = new SugItem();
            sugItem.query = query;
            sugItem.text = query;
            inputItem = sugItem;
            
            // A redraw happens only when earlier suggestions exist. The new query row replaces the
            // old one at index 0, and the whole list is replaced (replace=true) after the mask is
            // shown.
            if (lastItems != null && lastItems.size() > 0 && showPanel()) {
                List<SugItem> items = new ArrayList<>();
                items.add(inputItem);
                items.addAll(lastItems);
                onStop();
                showItems(items, true, false);
            }
        }
    }

    /**
     * A null or empty list does nothing. The adapter is created on the first non-empty list and is
     * reused until dismiss() clears it.
     */
    private void showItems(List<SugItem> list, boolean replace, boolean showMore) {
        if (list != null && list.size() > 0) {
            if (this.adapter != null) {
                if (replace) {
                    this.adapter.setItems(list);
                }
                this.adapter.showMore = showMore;
                this.adapter.updateItems(list);
            } else {
                this.adapter = new SugAdapter(this.context, list, this, getThemeHelper());
                this.adapter.showMore = showMore;
                this.recyclerView.setAdapter(this.adapter);
            }
        }
    }

    private boolean showPanel() {
        // Nothing is shown unless this flag is true. A missing value counts as false.
        Object isShown = BusinessData.get("plutus_order_get_is_shown", new Object[0]);
        if (isShown != null && ((Boolean) isShown).booleanValue()) {
            int panelHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.gp_sug_panel_height);

            // The window is inflated once and reused until dismiss() sets it to null.
            if (this.panelWindow == null) {
                View panelView = LayoutInflater.from(this.context).inflate(R.layout.layout_gp_sug, null);
                this.rootView = panelView.findViewById(R.id.vg_gp_sug_root);
                this.recyclerView = panelView.findViewById(R.id.rcv_gp_sug_show);
                this.recyclerView.setLayoutManager(new NoBugLinearLayoutManager(this.context));

                this.maskView = panelView.findViewById(R.id.v_gp_sug_mask);
                this.maskView.setOnClickListener(this);

                this.hideSlideView = panelView.findViewById(R.id.sv_gp_sug_hide);
                // The slide listener is attached only if the presenter is bound and implements
                // SlideListener when the window is first built. Binding a presenter later does not
                // attach it.
                if (actionListener != null && actionListener instanceof SlideView.SlideListener) {
                    this.hideSlideView.setOnSlideStateChangedListener((SlideView.SlideListener) this.actionListener);
                }

                this.panelWindow = new PopupWindow(panelView, PopupSizes.width, panelHeight);
            }

            if (!this.panelWindow.isShowing()) {
                applyTheme();
                int navigationBarHeight;
                navigationBarHeight = BusinessData.hasNavigationBar() ? DisplayUtils.getNavigationBarHeight(BusinessGlobals.application) : 0;

                // This is the Y offset that puts the panel just above the navigation bar. For
                // example, 2000 - 120 - 600 = 1280. A negative value means the panel does not fit,
                // and it is not shown.
                int panelY = BusinessData.getScreenHeight() - navigationBarHeight - panelHeight;
                if (panelY < 0) {
                    return false;
                }
                PluginWindows.PopupManager.getInstance().show("com.android.vending", this.panelWindow, 0, panelY);
            }
            // Also true when the panel was already showing.
            return true;
        }
        return false;
    }

    private void applyTheme() {
        if (this.rootView != null) {
            this.rootView.setBackgroundColor(getThemeHelper().panelBackgroundColor());
        }
        // The list background is tinted only when it is a GradientDrawable. Other backgrounds keep
        // their own color.
        if (this.recyclerView != null && (this.recyclerView.getBackground() instanceof GradientDrawable)) {
            ((GradientDrawable) this.recyclerView.getBackground()).setColor(getThemeHelper().listBackgroundColor());
        }
        if (this.hideSlideView != null) {
            this.hideSlideView.setIcons(R.drawable.icon_sug_hide, R.drawable.icon_sug_show, getThemeHelper().secondaryTextColor());
        }
    }

    @Override
    public final void showSuggestions(List<SugItem> list) {
        // The list is stored even when it is not shown, so showQuery() can rebuild the panel from
        // it later.
        this.lastItems = list;
        if (list != null && list.size() > 0 && showPanel() && this.inputItem != null) {
            List<SugItem> items = new ArrayList<>();
            items.add(this.inputItem);
            items.addAll(list);

            // In slide state 2 the mask is shown before the items are updated.
            if (this.hideSlideView != null && this.hideSlideView.getCurrentState() == 2) {
                onStop();
            }
            showItems(items, false, false);
        }
    }

    @Override
    public final void appendSuggestions(List<SugItem> list) {
        if (list != null && list.size() > 0 && showPanel()) {
            // Show-more mode hides the mask. The items are passed without replace, and the
            // adapter's showMore is set.
            onStart();
            showItems(list, false, true);
        }
    }

    @Override
    public final void bindPresenter(SuggestionContract.SuggestionPresenter presenter) {
        this.actionListener = presenter;
    }

    @Override
    public final boolean isShowing() {
        // True only in show-more mode, not whenever the window is visible. Window visibility is
        // reported by isAttached().
        return this.adapter != null && this.adapter.showMore;
    }

    @Override
    public final List<SugItem> getSuggestions() {
        // Null until the first non-empty list has been shown, and again after dismiss().
        if (this.adapter == null) {
            return null;
        }
        return this.adapter.items;
    }

    @Override
    public final boolean isAttached() {
        return this.panelWindow != null && this.panelWindow.isShowing();
    }

    @Override
    public final void dismiss() {
        if (this.panelWindow != null && this.panelWindow.isShowing()) {
            // A different tracking event is sent depending on whether the panel was in show-more
            // mode.
            if (this.adapter == null || !this.adapter.showMore) {
                BusinessData.track(120081, null);
            } else {
                BusinessData.track(120090, null);
            }
            PluginWindows.PopupManager.getInstance().hide("com.android.vending");
            this.panelWindow = null;
        }
        if (this.maskWindow != null && this.maskWindow.isShowing()) {
            PluginWindows.PopupManager.getInstance().hide("com.android.vending_mask");
            this.maskWindow = null;
        }
        if (this.lastItems != null) {
            // Empties the list passed to showSuggestions() in place, because lastItems holds that
            // same list object.
            this.lastItems.clear();
        }
        RouterManager.getInstance().getThemeRouter().unregisterThemeObserver(this);
        this.themeHelper = null;
        this.adapter = null;
    }

    @Override
    public final void onClick(View view) {
        SugItem sugItem;
        // A tap on the mask hides both popups but keeps the window objects, so showPanel() can
        // show them again without inflating.
        if (view.getId() == R.id.v_gp_sug_mask || view.getId() == R.id.v_gp_sug_mask_top) {
            if (this.actionListener != null) {
                this.actionListener.onSlideClose();
            }
            if (this.panelWindow != null && this.panelWindow.isShowing()) {
                BusinessData.track(120082, null);
                PluginWindows.PopupManager.getInstance().hide("com.android.vending");
            }
            if (this.maskWindow != null && this.maskWindow.isShowing()) {
                PluginWindows.PopupManager.getInstance().hide("com.android.vending_mask");
            }
        } else if (view.getId() == R.id.vg_gp_sug_item_root) {
            Object tag = view.getTag();
            if (tag != null) {
                // The view tag holds the row position.
                int position = (Integer) tag;
                if (this.adapter != null && this.actionListener != null) {
                    // In show-more mode the position indexes the adapter's items directly, with no
                    // query row.
                    if (this.adapter.showMore) {
                        List<SugItem> list = this.adapter.items;
                        if (list != null && list.size() > 0) {
                            if (this.panelWindow != null && this.panelWindow.isShowing()) {
                                PluginWindows.PopupManager.getInstance().hide("com.android.vending");
                                BusinessData.track(120087, null);
                            }
                            this.actionListener.onSuggestionClick(position, list.get(position));
                        }
                    } else if (position == 0) {
                        this.actionListener.onSlideOpen();

                        // Tracking runs only when the preference is "on" (default "off") and
                        // InputConnectionHelper allows it.
                        if ("on"
                                .equals(AlredorMultiProcessPreference.getStringPreference(
                                        BusinessGlobals.application,
                                        "key_cfg_sug_client_tracking_switch",
                                        "off"))
                                && InputConnectionHelper.canTrack()) {
                            sugItem = new SugItem();
                            sugItem.set(actionListener.getQuery(), actionListener.getQuery(),2);
                            new SugTrackingStarter();
                            new SugClientTracker(BusinessGlobals.application,
                                    sugItem,
                                    true).track();
                        }
                    } else if (this.lastItems != null && this.lastItems.size() > 0 && this.lastItems.size() >= position) {
                        if (this.actionListener != null) {
                            this.actionListener.onSlideClose();
                        }
                        if (this.panelWindow != null && this.panelWindow.isShowing()) {
                            PluginWindows.PopupManager.getInstance().hide("com.android.vending");
                            BusinessData.track(120083, null);
                        }
                        if (this.maskWindow != null && this.maskWindow.isShowing()) {
                            PluginWindows.PopupManager.getInstance().hide("com.android.vending_mask");
                        }
                        // Position p maps to lastItems[p - 1] because row 0 is the query. The
                        // popups are hidden even when p is out of range.
                        if (position - 1 >= 0 && position - 1 < this.lastItems.size()) {
                            this.actionListener.onSuggestionClick(position, this.lastItems.get(position - 1));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onThemeChanged() {
        // Does nothing after dismiss() or before the helper exists. In both cases no observer is
        // registered.
        if (this.themeHelper != null) {
            this.themeHelper.resetCache(RouterManager.getInstance().getThemeRouter());
            applyTheme();
            if (this.adapter != null) {
                this.adapter.refreshTheme();
                // Rows are rebound so they pick up the new colors.
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onStart() {
        if (this.maskWindow != null && this.maskWindow.isShowing()) {
            if ((Boolean) BusinessData.get("plutus_order_get_is_shown", new Object[0])) {
                if (this.maskView != null && this.maskView.getVisibility() != View.GONE) {
                    this.maskView.setVisibility(View.GONE);
                }
                if (this.maskWindow != null && this.maskWindow.isShowing()) {
                    // The mask window is hidden but kept, so onStop() can show it again.
                    PluginWindows.PopupManager.getInstance().hide("com.android.vending_mask");
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // With no presenter or an empty query, the mask is never shown.
        if (isActionDisabled()) {
            return;
        }
        if (!isActionDisabled() && !(this.maskWindow != null && this.maskWindow.isShowing())) {
            if ((Boolean) BusinessData.get("plutus_order_get_is_shown", new Object[0])) {
                if (this.maskView != null && this.maskView.getVisibility() != View.VISIBLE) {
                    this.maskView.setVisibility(View.VISIBLE);
                }
                if (this.maskWindow == null) {
                    View maskLayout = LayoutInflater.from(this.context).inflate(R.layout.layout_gp_sug_mask, null);
                    maskLayout.findViewById(R.id.v_gp_sug_mask_top).setOnClickListener(this);

                    int panelHeight = context.getResources().getDimensionPixelOffset(R.dimen.gp_sug_panel_height);
                    int navigationBarHeight = BusinessData.hasNavigationBar() ? DisplayUtils.getNavigationBarHeight(BusinessGlobals.application) : 0;
                    // The mask fills the screen above the panel: screen height minus panel height
                    // minus navigation bar, placed at (0, 0).
                    this.maskWindow = new PopupWindow(maskLayout, PopupSizes.width, BusinessData.getScreenHeight() - panelHeight - navigationBarHeight);
                }
                // The mask is only shown while the panel itself is showing.
                if (! this.maskWindow.isShowing() && this.panelWindow != null && this.panelWindow.isShowing()) {
                    PluginWindows.PopupManager.getInstance().show("com.android.vending_mask", this.maskWindow, 0, 0);
                }
            }
        }
    }

    private boolean isActionDisabled() {
        if (this.actionListener == null) {
            return true;
        }
        return TextUtils.isEmpty(this.actionListener.getQuery());
    }
}
