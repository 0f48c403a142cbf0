/*
 * Wraps a subclass's content view in a frame that also holds a progress view and a lazily inflated
 * network error view, and switches between them. Subclasses build content in createContentView and
 * extend loadData to start their request; loadData here only shows progress. The two visibility
 * setters keep progress and error mutually exclusive, and the error view's refresh button records
 * lastRetryTime and calls loadData. shouldReload marks that the next time the fragment becomes
 * user-visible it should load again.
 */
package com.baidu.simeji.ranking.view.container;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.simeji.App;
import com.zalbetia.R;

public abstract class LoadingErrorFragment extends Fragment {

    private ViewStub networkErrorStub;
    private View progressView;
    private FrameLayout contentLayout;
    private View rootView;

    /**
     * True until a subclass clears it after a successful load; scheduleReload and subclass failure
     * handling set it again.
     */
    boolean shouldReload = true;
    protected Handler handler = new Handler();
    /**
     * Time of the last refresh tap in ms, or 0 when none is pending.
     */
    protected long lastRetryTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.skinstore_progress_networkerror_notopbar, null);
        contentLayout = (FrameLayout) layout.findViewById(R.id.layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        networkErrorStub = (ViewStub) layout.findViewById(R.id.network_error_vs);
        progressView = layout.findViewById(R.id.progressview);
        // A clickable progress view consumes taps, so the content underneath cannot be used while
        // loading.
        progressView.setClickable(true);
        View contentView = createContentView(inflater, container, savedInstanceState);
        // Index 0 puts the content first in the FrameLayout, so the progress and error views draw
        // above it.
        layout.addView(contentView, 0);
        rootView = layout;
        // The root consumes every touch that reaches it, so touches do not fall through to views
        // behind the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    /**
     * Subclasses override this to build their content, which onCreateView adds to the frame.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Reloads when the fragment becomes visible, but only while shouldReload is set and
            // isVisible() holds.
            if (isVisible() && shouldReload) {
                loadData();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadData() {
        setProgressVisibility(View.VISIBLE);
    }

    /**
     * Showing progress hides the error view and the reverse; each setter calls the other only with
     * GONE, so the pair recurses no further. Both do nothing before onCreateView has run.
     */
    public final void setProgressVisibility(int visibility) {
        if (progressView == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
            setNetworkErrorVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * After 50 ms, shows the error view and sets shouldReload, so the page loads again the next
     * time it becomes visible.
     */
    protected void scheduleReload() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNetworkErrorVisibility(View.VISIBLE);
                shouldReload = true;
            }
        }, 50);
    }

    public final void setNetworkErrorVisibility(int visibility) {
        if (networkErrorStub == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            setProgressVisibility(View.GONE);
            // Making a ViewStub visible inflates its layout the first time.
            networkErrorStub.setVisibility(View.VISIBLE);
            Button refresh = null;
            // The refresh button is looked up in the network error view of getView() when it is non-null,
            // otherwise of rootView. If neither finds it, no listener is set.
            if (getView() != null) {
                refresh = (Button) getView().findViewById(R.id.network_error_view).findViewById(R.id.refresh);
            } else {
                if (rootView == null) {
                    return;
                }
                refresh = (Button) rootView.findViewById(R.id.network_error_view).findViewById(R.id.refresh);
            }
            if (refresh == null) {
                return;
            }
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onFailure reads this timestamp to keep the error view off screen for 1.5 s
                    // after a retry.
                    lastRetryTime = System.currentTimeMillis();
                    loadData();
                }
            });
        } else {
            networkErrorStub.setVisibility(visibility);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, falling back to the App instance when the fragment has
        // no activity.
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getApplicationContext();
        } else {
            return App.getInstance().getApplicationContext();
        }
    }
}
