/*
 * Wraps page content in a LoadStateHelper so the page shows a themed loading view, a themed or
 * power-saving error view, or its content. getView builds the view through the base class and then
 * starts loading. The helper calls back into createLoadingView, createErrorView and the shown and
 * hidden hooks that run the loading animation. Detaching stops the animation and resets the helper
 * state. Scroll-bar settings are applied to the helper's emptyView.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.base.LoadStateHelper;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.PowerSaveHelper;
import com.baidu.alredor.widget.ColorFilterCache;
import com.zalbetia.R;

/**
 * A convenient page whose content goes through loading, error and content states.
 */
public abstract class ConvenientPage extends BaseConvenientPage implements LoadStateHelper.LoadStateCallback {
    public LoadStateHelper stateController;
    protected Context context;
    /**
     * Kept from the last createLoadingView so the shown and hidden hooks can reach its animated
     * image.
     */
    private View loadingView;

    public ConvenientPage(Context context) {
        this.context = context;
        stateController = new LoadStateHelper(this.context, this);
    }

    @Override
    public final View getView(Context context, Keyboard2 keyboard) {
        View ret = super.getView(context, keyboard);
        // Loading is triggered on every getView call, after the view exists.
        stateController.load();
        return ret;
    }

    /**
     * 重写当前 page 的加载错误视图，以处理不同的错误显示
     *
     * @param inflater LayoutInflater
     * @param parent   parentView
     * @return View
     */
    @Override
    public View createErrorView(LayoutInflater inflater, ViewGroup parent) {
        // The statistic is recorded either way. In power-save mode the helper's error message is
        // replaced and a power-save view is returned instead of the themed error layout.
        StatisticUtil.recordId(100324);
        if (PowerSaveHelper.isPowerSaveEnabled(parent.getContext())) {
            stateController.errorMessage = context.getString(R.string.power_save_error);
            return PowerSaveHelper.createPowerSaveView(inflater, parent);
        } else {
            View errorView = inflater.inflate(R.layout.layout_page_error, parent, false);
            final TextView textView = (TextView) errorView.findViewById(com.facebook.R.id.text);
            final ImageView imageView = (ImageView) errorView.findViewById(R.id.page_error);
            final ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            if (theme != null) {
                int textColorId = theme.getResourceId("convenient", "gif_search_hint_color");
                // Text and icon share the theme's hint color; with no current theme the layout's
                // own colors remain.
                textView.setTextColor(textColorId);
                imageView.setColorFilter(textColorId);
            }
            return errorView;
        }
    }

    @Override
    public final View createLoadingView(LayoutInflater inflater, ViewGroup parent) {
        loadingView = inflater.inflate(R.layout.layout_page_loading, parent, false);
        final TextView textView = (TextView) loadingView.findViewById(R.id.page_loading_text);
        final ImageView imageView = (ImageView) loadingView.findViewById(R.id.page_loading_gif);
        final ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme != null) {
            int textColorId = theme.getResourceId("convenient", "gif_search_hint_color");
            imageView.setColorFilter(ColorFilterCache.obtainColorFilter(textColorId));
            textView.setTextColor(textColorId);
        }
        return loadingView;
    }

    @Override
    public final View createView(Context context) {
        return stateController.createRootView();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        super.onViewDetachedFromWindow(view);
        onLoadingHidden();
        // The animation is stopped first and the state is then reset to -1, so a reattached page
        // starts without a running loading animation.
        stateController.setState(-1);
    }

    @Override
    public final void onLoadingShown() {
        if (loadingView != null) {
            ImageView imageView = (ImageView) loadingView.findViewById(R.id.page_loading_gif);
            if (imageView != null) {
                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.convenient_loading));
            }
        }
    }

    @Override
    public final void onLoadingHidden() {
        if (loadingView != null) {
            ImageView imageView = (ImageView) loadingView.findViewById(R.id.page_loading_gif);
            if (imageView != null) {
                imageView.clearAnimation();
            }
        }
    }

    @Override
    public final void setVerticalScrollBarEnabled(boolean enable) {
        // Only the helper's emptyView is touched, and nothing happens when it is null. An
        // unchanged value returns early to avoid a redraw.
        View view = stateController.emptyView;
        if (view != null) {
            boolean originEnabled = view.isVerticalScrollBarEnabled();
            if (originEnabled == enable) return;
            if (enable) {
                view.setVerticalScrollBarEnabled(true);
            } else {
                view.setVerticalScrollBarEnabled(false);
            }
            view.invalidate();
        }
    }

    @Override
    public final void setCanAwakenScrollBars(boolean canAwaken) {
        applyCanAwakenScrollBars(stateController.emptyView, canAwaken);
    }


}
