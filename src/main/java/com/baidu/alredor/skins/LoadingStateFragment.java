/*
 * Wraps a subclass's content view in a frame that also holds a progress view and two lazily
 * inflated stubs, one for a network error and one for an out-of-stock state. It switches among
 * these overlays so that showing any one hides the other two. onCreateView inflates the frame,
 * puts the content from createContentView underneath the overlays, and returns the frame as the
 * fragment's root. Each overlay is gated by an is...Enabled hook that returns false here, so an
 * overlay appears only if a subclass overrides its hook. The error overlay's refresh button
 * records a statistic, stamps lastRefreshTime and calls refresh.
 */
package com.baidu.alredor.skins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

public class LoadingStateFragment extends BaseFragment {

    private View rootView;
    private View progressView;
    private ViewStub networkErrorStub;
    private ViewStub outOfStockStub;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it. Only
     * scheduleReset uses it.
     */
    protected Handler handler = new Handler();

    /**
     * Gates the refresh in setUserVisibleHint. It starts true, and scheduleReset sets it back to
     * true.
     */
    boolean isReady = true;

    /**
     * Wall-clock milliseconds of the last tap on the error overlay's refresh button; 0 until the
     * first tap.
     */
    protected long lastRefreshTime = 0;

    /**
     * After 50 ms, shows the network error overlay and marks the fragment ready. The overlay
     * appears only if isNetworkErrorEnabled returns true when the task runs.
     */
    protected final void scheduleReset() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNetworkErrorVisibility(View.VISIBLE);
                isReady = true;
            }
        }, 50);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so the frame becomes the returned root.
        FrameLayout container_form_fragment = (FrameLayout) inflater.inflate(R.layout.sticker_progress_networkerror_notopbar, null);
        networkErrorStub = (ViewStub) container_form_fragment.findViewById(R.id.network_error_vs);
        outOfStockStub = (ViewStub) container_form_fragment.findViewById(R.id.out_of_stock);
        progressView = container_form_fragment.findViewById(R.id.progressview);
        progressView.setClickable(false);

        View contentView = createContentView(inflater, container, savedInstanceState);
        // Index 0 places the content below the progress view and stubs, so the overlays draw on
        // top of it.
        container_form_fragment.addView(contentView, 0);

        this.rootView = container_form_fragment;
        // Swallow touches so they don't reach views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    /**
     * Hook for subclasses to supply the page content; the default returns whatever
     * BaseFragment.onCreateView gives.
     */
    public
    @Nullable
    View createContentView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes only when all three hold: becoming visible, isVisible() true, and isReady.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible() && isReady) {
            refresh();
        } else if (isVisibleToUser) {
            isVisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows the progress overlay, which also hides the other two overlays. Nothing happens when
     * isProgressEnabled is false.
     */
    public void refresh() {
        if (isProgressEnabled()) {
            setProgressVisibility(View.VISIBLE);
        }
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, hides the progress view with GONE.
     */
    public final void setProgressVisibility(int visibility) {
        if (isProgressEnabled() && progressView != null) {
            if (visibility == View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);

                setNetworkErrorVisibility(View.GONE);
                setOutOfStockVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    public final void setNetworkErrorVisibility(int visibility) {
        if (isNetworkErrorEnabled() && networkErrorStub != null) {
            if (visibility == View.VISIBLE) {
                StatisticUtil.recordId(100254);
                setProgressVisibility(View.GONE);
                setOutOfStockVisibility(View.GONE);
                // The first time a ViewStub is made visible, it inflates its layout, so the
                // refresh button can only be looked up after this call.
                networkErrorStub.setVisibility(View.VISIBLE);

                Button button;
                // getView() is null until onCreateView has returned, so rootView is tried next. If
                // neither is set, the overlay stays shown without a click listener.
                if (getView() != null) {
                    button = (Button) getView().findViewById(R.id.refresh);
                } else if (rootView != null) {
                    button = (Button) rootView.findViewById(R.id.refresh);
                } else {
                    return;
                }
                if (button == null) {
                    return;
                }
                // A new listener replaces the previous one each time the overlay is shown.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtil.recordId(100618);
                        lastRefreshTime = System.currentTimeMillis();
                        refresh();
                    }
                });
            } else {
                // The value passes through unchanged, so INVISIBLE stays INVISIBLE here, while the
                // other two setters turn it into GONE.
                networkErrorStub.setVisibility(visibility);
            }
        }
    }

    public final void setOutOfStockVisibility(int visibility) {
        if (isOutOfStockEnabled() && outOfStockStub != null) {
            if (visibility == View.VISIBLE) {
                outOfStockStub.setVisibility(View.VISIBLE);

                setNetworkErrorVisibility(View.GONE);
                setProgressVisibility(View.GONE);

            } else {
                outOfStockStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overlay hooks: each returns false here, which turns its setter into a no-op until a subclass
     * overrides it.
     */
    protected boolean isProgressEnabled() {
        return false;
    }

    protected boolean isNetworkErrorEnabled() {
        return false;
    }

    protected boolean isOutOfStockEnabled() {
        return false;
    }

    @Override
    public Context getContext() {
        Activity activity = getActivity();
        // Always hands out the application context, falling back to the App singleton while the
        // fragment has no activity.
        return activity != null ? activity.getApplicationContext() : App.getInstance().getApplicationContext();
    }
}
