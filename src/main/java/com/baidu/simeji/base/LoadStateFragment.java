package com.baidu.simeji.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.util.PowerSaveHelper;
import com.zalbetia.R;

/**
 * The content view is the helper's container. The helper is built in onAttach(Activity) and dropped in
 * onDestroyView().
 */
public abstract class LoadStateFragment extends LazyLoadFragment implements LoadStateHelper.LoadStateCallback {
    public LoadStateHelper stateHelper;

    public LoadStateFragment() {
        super();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only created when absent, so a repeated onAttach(Activity) keeps the existing helper and its
        // state.
        if(this.stateHelper == null) {
            this.stateHelper = new LoadStateHelper(activity, this);
        }
    }

    public final void onDestroyView() {
        this.stateHelper = null;
        super.onDestroyView();
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // A helper dropped by onDestroyView is rebuilt here while the fragment is still attached.
        if(this.stateHelper == null && getActivity() != null) {
            this.stateHelper = new LoadStateHelper(getActivity(), this);
        }

        // Returns null when no helper exists, so there is no view.
        if(this.stateHelper != null) {
            rootView = this.stateHelper.createRootView();
        }

        return rootView;
    }

    protected final void loadData() {
        if(this.stateHelper != null) {
            this.stateHelper.load();
        }

    }

    public final View createErrorView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Recorded only when a new error view is built. LoadStateHelper reuses a cached one
        // otherwise.
        StatisticUtil.recordId(100324);
        View errorView;
        if(PowerSaveHelper.isPowerSaveEnabled(viewGroup.getContext())) {
            // showErrorView applies this message once, after this method returns.
            this.stateHelper.errorMessage = viewGroup.getContext().getString(R.string.power_save_error);
            errorView = PowerSaveHelper.createPowerSaveView(layoutInflater, viewGroup);
            return errorView;
        }

        else {
            errorView = layoutInflater.inflate(R.layout.layout_network_error, viewGroup, false);
            errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Retrying goes through the helper and does nothing once onDestroyView() has cleared it.
                    LoadStateFragment.this.loadData();
                }
            });
        }
        return errorView;
    }

    public final View createLoadingView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.layout_load_loading, viewGroup, false);
    }

    public final void onLoadingShown() {
    }

    public final void onLoadingHidden() {
    }
}
