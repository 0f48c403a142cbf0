package com.zalbetia.plutus.business.data.sug.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the slide handle of the
 * sponsored-suggestion panel. It shows nothing and never slides, so its listener is never called.
 */
public class SlideView extends View {

    public interface SlideListener {
        void onSlideStateChanged(SlideView view, int slideState);
    }

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideStateChangedListener(SlideListener listener) {
    }

    public void setIcons(int hideIcon, int showIcon, int color) {
    }

    public int getCurrentState() {
        return 0;
    }
}
