/*
 * Wraps a subclass's content view in a FrameLayout inflated from a layout that holds a progress
 * view and a stub for the network error view. onCreate ends by calling loadData, which shows the
 * progress view. showProgress and showNetworkError do nothing unless the subclass overrides
 * shouldShowProgress or shouldShowNetworkError to return true. Showing either view hides the
 * other, and the refresh button on the error view starts loadData again.
 */
package com.baidu.simeji.skins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.base.BaseActivity;
import com.zalbetia.R;

/**
 * An activity whose content loads from the network: it lays a progress view and a network error
 * view (with a refresh button that loads again) over the content that createContentView gives.
 */
public abstract class ProgressErrorActivity extends BaseActivity {
    private View progressView;
    private ViewStub networkErrorStub;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.gallery_progress_networkerror_notopbar, null);
        this.networkErrorStub = (ViewStub) layout.findViewById(R.id.network_error_vs);
        this.progressView = layout.findViewById(R.id.progressview);
        // A clickable overlay takes the touches, so taps do not reach the content beneath it while
        // loading.
        this.progressView.setClickable(true);
        // Index 0 puts the content first, so the progress and error views are drawn above it.
        layout.addView(createContentView(inflater), 0);
        this.rootView = layout;
        setContentView(layout);
        // This runs inside super.onCreate, so a subclass's loadData override runs before any code
        // that follows super.onCreate in its own onCreate.
        loadData();
    }

    public abstract View createContentView(LayoutInflater layoutInflater);

    protected boolean shouldShowProgress() {
        return false;
    }

    protected boolean shouldShowNetworkError() {
        return false;
    }

    /**
     * Starts a load; subclasses fetch their data after calling this.
     */
    public void loadData() {
        showProgress(View.VISIBLE);
    }

    public final void showProgress(int visibility) {
        if (!shouldShowProgress() || progressView == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
            // This calls showNetworkError with GONE, which takes its else branch, so the two
            // methods do not call each other in a loop.
            showNetworkError(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    public final void showNetworkError(int visibility) {
        if (!shouldShowNetworkError() || networkErrorStub == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            showProgress(View.GONE);
            // Making the stub visible inflates it, so the refresh button can only be found after
            // this line.
            networkErrorStub.setVisibility(View.VISIBLE);
            Button refreshButton = (Button) rootView.findViewById(R.id.refresh);
            if (refreshButton != null) {
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatisticUtil.recordId(100612);
                        loadData();
                    }
                });
            }
        } else {
            networkErrorStub.setVisibility(visibility);
        }
    }
}
