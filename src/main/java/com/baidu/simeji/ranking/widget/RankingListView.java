package com.baidu.simeji.ranking.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.baidu.simeji.widget.AutoListView;

/**
 * A ranking list with a floating "add" button over it: the button fades out while the list
 * scrolls and fades back in a moment after the list has come to rest.
 */
public class RankingListView extends AutoListView {
    private static final long SHOW_DELAY = 600;
    private static final long FADE_DURATION = 200;

    public Handler handler = new Handler();
    /**
     * The pending fade-in of the add button, if any.
     */
    public Runnable pendingTask;
    private ImageView addView;

    public RankingListView(Context context) {
        super(context);
    }

    public RankingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * In a CoordinatorLayout the list scrolls nested, so that the layout's app bar follows it.
     */
    public void setInCoordinateLayout(boolean inCoordinateLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(inCoordinateLayout);
        }
    }

    public void setAddView(ImageView addView) {
        this.addView = addView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (addView == null) {
            return;
        }
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    pendingTask = null;
                    if (addView != null) {
                        addView.animate().alpha(1f).setDuration(FADE_DURATION).start();
                    }
                }
            };
            handler.postDelayed(pendingTask, SHOW_DELAY);
        } else {
            addView.animate().alpha(0f).setDuration(FADE_DURATION).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }
}
