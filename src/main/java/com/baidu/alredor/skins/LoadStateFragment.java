/*
 * Base fragment that places a subclass's content under three load-state overlays: a progress view,
 * a network error stub and an out-of-stock stub. onCreateView inflates the wrapper, asks
 * createContentView for the content and inserts it beneath the overlays. The show methods keep at
 * most one overlay visible, and each overlay stays hidden unless its canShow hook is overridden to
 * return true. Loading starts through startLoading, either when the fragment becomes visible to
 * the user with autoLoad set or from the refresh button on the network error view.
 */
package com.baidu.alredor.skins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.zalbetia.R;

public class LoadStateFragment extends BaseFragment {
    private FrameLayout rootLayout;
    /**
     * Set in onCreateView to 112/360 of the screen width, e.g. 336 px on a 1080 px wide screen;
     * only applyTopMargin applies it.
     */
    protected int topMargin;
    private ViewStub networkErrorStub;
    private ViewStub outOfStockStub;
    private View progressView;
    private View rootView;
    /**
     * When true, the next setUserVisibleHint(true) on a visible fragment starts loading;
     * scheduleReload sets it back to true.
     */
    protected boolean autoLoad = true;
    protected Handler handler = new Handler();
    /**
     * Time in milliseconds of the last refresh button tap, or 0 if there has been none.
     */
    protected long lastRefreshTime = 0L;
    protected View contentView;

    /**
     * After 50 ms shows the network error view and re-arms autoLoad so the next visibility change
     * retries loading.
     */
    protected final void scheduleReload() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                LoadStateFragment.this.showNetworkError(View.VISIBLE);
                LoadStateFragment.this.autoLoad = true;
            }
        }, 50L);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.gallery_progress_networkerror_notopbar, null);
        this.rootLayout = ((FrameLayout) layout.findViewById(R.id.layout));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootLayout.getLayoutParams();
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        this.topMargin = (displayMetrics.widthPixels * 112 / 360);
        // Margins start at zero; the top margin is added later only if a subclass calls
        // applyTopMargin.
        layoutParams.setMargins(0, 0, 0, 0);
        this.contentView = layout.findViewById(R.id.parent_add);
        this.networkErrorStub = ((ViewStub) layout.findViewById(R.id.network_error_vs));
        this.outOfStockStub = ((ViewStub) layout.findViewById(R.id.out_of_stock));
        this.progressView = layout.findViewById(R.id.progressview);
        // Clickable so taps on the progress view are consumed while it shows.
        this.progressView.setClickable(true);
        View view = this.createContentView(inflater, container, savedInstanceState);
        // Index 0 puts the content first in the FrameLayout, so the overlay views from the layout
        // draw over it.
        layout.addView(view, 0);
        this.rootView = layout;
        // Consume all touches so they don't reach views underneath
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return this.rootView;
    }

    protected final void applyTopMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootLayout.getLayoutParams();
        layoutParams.setMargins(0, this.topMargin, 0, 0);
    }

    /**
     * Subclasses override this to supply their content; the default falls back to BaseFragment's
     * onCreateView.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void setUserVisibleHint(boolean visible) {
        // Loading starts only when the flag is true, the isVisible() check passes and autoLoad is set.
        if ((visible) && (this.isVisible()) && (this.autoLoad)) {
            this.startLoading();
        } else if (visible) {
            this.isVisible();
        }
        super.setUserVisibleHint(visible);
    }

    /**
     * All three canShow hooks return false here, which makes the matching show method a no-op
     * until a subclass overrides it.
     */
    protected boolean canShowProgress() {
        return false;
    }

    protected boolean canShowNetworkError() {
        return false;
    }

    protected boolean canShowOutOfStock() {
        return false;
    }

    /**
     * The default only shows progress; subclasses override it to load data, and both the refresh
     * button and setUserVisibleHint call it.
     */
    public void startLoading() {
        if (this.canShowProgress()) {
            this.showProgress(View.VISIBLE);
        }
    }

    /**
     * VISIBLE shows progress and hides the other two overlays; any other value hides progress. At most
     * one overlay is shown at a time.
     */
    public final void showProgress(int visibility) {
        if ((!this.canShowProgress()) || (this.progressView == null)) {
            return;
        }
        if (visibility == View.VISIBLE) {
            this.progressView.setVisibility(View.VISIBLE);
            // The mutual calls cannot loop: each show method only calls the others with GONE, and
            // the GONE branches call nothing further.
            this.showNetworkError(View.GONE);
            this.showOutOfStock(View.GONE);
        } else {
            this.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Only VISIBLE counts as show; any other value goes straight to the stub. Showing inflates the stub,
     * so the refresh button is looked up afterwards.
     */
    public final void showNetworkError(int visibility) {
        if ((!this.canShowNetworkError()) || (this.networkErrorStub == null)) {
            return;
        }
        if (visibility == View.VISIBLE) {
            this.showProgress(View.GONE);
            this.showOutOfStock(View.GONE);
            // The first VISIBLE inflates the stub; later setVisibility calls on the stub are
            // forwarded to the inflated view, which is why hiding through the stub keeps working.
            this.networkErrorStub.setVisibility(View.VISIBLE);
            Button refreshButton;
            // Searches getView() first, then the root built in onCreateView. With neither available, no
            // refresh listener is set.
            if (this.getView() != null) {
                refreshButton = (Button) this.getView().findViewById(R.id.refresh);
            } else {
                if (this.rootView == null) {
                    return;
                }
                refreshButton = (Button) this.rootView.findViewById(R.id.refresh);
            }
            if (refreshButton == null) {
                return;
            }
            // A new listener replaces the previous one each time the error view is shown.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    StatisticUtil.recordId(100612);
                    LoadStateFragment.this.lastRefreshTime = System.currentTimeMillis();
                    LoadStateFragment.this.startLoading();
                }
            });
        } else {
            this.networkErrorStub.setVisibility(visibility);
        }
    }

    public final void showOutOfStock(int visibility) {
        if ((!this.canShowOutOfStock()) || (this.outOfStockStub == null)) {
            return;
        }
        if (visibility == View.VISIBLE) {
            this.outOfStockStub.setVisibility(View.VISIBLE);
            this.showNetworkError(View.GONE);
            this.showProgress(View.GONE);
        } else {
            this.outOfStockStub.setVisibility(View.GONE);
        }
    }

    @Override
    public final Context getContext() {
        Activity activity = this.getActivity();
        // Returns the application context rather than the activity, and falls back to App's
        // context once detached, so callers never get null.
        return activity != null ? activity.getApplicationContext() : App.getInstance().getApplicationContext();
    }
}
