/*
 * Shows one of three views for a LoadStateCallback by swapping it into a FrameLayout container:
 * loading, data or error. Each view is built lazily through the callback and then cached.
 * createRootView must run before load(). load() checks hasData and either shows the data view, or
 * shows loading and asks the callback to reload. The current state is remembered, so asking for
 * the same state again does nothing.
 */
package com.baidu.simeji.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.util.PowerSaveHelper;
import com.zalbetia.R;

public final class LoadStateHelper {
    public String errorMessage;
    public View emptyView;
    private ViewGroup container;
    private View loadingView;
    private View errorView;
    /**
     * Starts at -1, outside 0 to 2, so the first setState(0) in createRootView always takes
     * effect.
     */
    private int state = -1;
    private final LoadStateCallback callback;
    private final Context context;

    public LoadStateHelper(Context context, LoadStateCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call makes a new container and clears every cached view, so all views are rebuilt
     * against it; loadingView takes the just-cleared emptyView value and is therefore null too.
     */
    public final View createRootView() {
        this.container = new FrameLayout(this.context);
        this.emptyView = null;
        this.errorView = null;
        this.loadingView = this.emptyView;
        this.setState(0);
        return this.container;
    }

    public final void load() {
        if(this.container == null) {
            throw new RuntimeException("Should call inflate before onResume.");
        }

        if(!this.callback.hasData()) {
            this.setState(0);
            this.callback.reloadData();
        }
        else {
            this.setState(1);
        }
    }

    // 0 shows the loading view, 1 the data view, 2 the error view.
    public final void setState(int newState) {
        // Example: in state 1, setState(1) does nothing, so no view is rebuilt and no callback
        // repeats. A value outside 0 to 2 is stored but shows nothing.
        if(this.state != newState) {
            this.state = newState;
            switch(this.state) {
                case 0: {
                    this.showLoadingView();
                    break;
                }
                case 1: {
                    this.showEmptyView();
                    break;
                }
                case 2: {
                    this.showErrorView();
                    break;
                }
            }
        }

    }

    private void showLoadingView() {
        if(this.loadingView == null) {
            this.loadingView = this.callback.createLoadingView(LayoutInflater.from(this.context), this.container);
        }

        this.notifyLoadingShown();
        this.loadingView.setVisibility(View.VISIBLE);
        ViewUtils.replaceChild(this.container, this.loadingView, null);
    }

    private void showEmptyView() {
        // onLoadingHidden is sent before the data view appears, and only if a loading view was
        // ever built.
        this.notifyLoadingHidden();
        if(this.emptyView == null) {
            this.emptyView = this.callback.createEmptyView(LayoutInflater.from(this.context), this.container);
        }

        this.emptyView.setVisibility(View.VISIBLE);
        ViewUtils.replaceChild(this.container, this.emptyView, null);
    }

    private void showErrorView() {
        this.notifyLoadingHidden();
        // Drop a cached error view that no longer matches the current power-save state.
        if(this.errorView != null && (PowerSaveHelper.isPowerSaveEnabled(this.context) && this.errorView.getId() != R.id.power_layout || !PowerSaveHelper.isPowerSaveEnabled(this.context) && this.errorView.getId() == R.id.power_layout)) {
            this.errorView = null;
        }

        if(this.errorView == null) {
            this.errorView = this.callback.createErrorView(LayoutInflater.from(this.context), this.container);
        }

        this.errorView.setVisibility(View.VISIBLE);
        // The error view, including the power-save variant, must contain a TextView with this id.
        TextView tv = (TextView) this.errorView.findViewById(com.facebook.R.id.text);
        // errorMessage is used once: it is shown and then cleared, so the next error falls back to
        // the network error text unless it is set again.
        if(this.errorMessage != null) {
            tv.setText(this.errorMessage);
            this.errorMessage = null;
        }
        else {
            tv.setText(tv.getResources().getString(R.string.network_error));
        }
        ViewUtils.replaceChild(this.container, this.errorView, null);
    }

    private void notifyLoadingShown() {
        if(this.loadingView != null) {
            this.callback.onLoadingShown();
        }
    }

    private void notifyLoadingHidden() {
        if(this.loadingView != null) {
            this.callback.onLoadingHidden();
        }
    }

    public interface LoadStateCallback {
        public boolean hasData();
        public void reloadData();
        public void onLoadingShown();
        public void onLoadingHidden();
        public View createLoadingView(LayoutInflater inflater, ViewGroup parent);
        public View createErrorView(LayoutInflater inflater, ViewGroup parent);
        public View createEmptyView(LayoutInflater inflater, ViewGroup parent);
    }
}
