/*
 * A reusable panel that inflates a layout holding a title TextView and a SeekBar, and exposes both
 * to subclasses and callers. Touches on the SeekBar's parent view are handed to a
 * SeekBarTouchForwarder built around the bar.
 */
package com.baidu.alredor.skins.customskin.cropper.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.alredor.common.util.SeekBarTouchForwarder;
import com.zalbetia.R;

/**
 * right panel layout
 * contains a textView and a seekBar
 */
public class BasePanel extends FrameLayout {

    /**
     * Both views come from the inflated layout. They are protected so that subclasses can bind
     * titles and ranges.
     */
    protected TextView panelTv;
    protected SeekBar seekBar;

    public BasePanel(@NonNull Context context) {
        this(context, null);
    }

    public BasePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.custom_skin_res_panel, this);
        panelTv = findViewById(R.id.panel_title);
        seekBar = findViewById(R.id.panel_seekbar);
        // The listener goes on the SeekBar's direct parent, so touches that land in the area
        // around the bar are passed to the forwarder rather than lost.
        View parent = (View) seekBar.getParent();
        parent.setOnTouchListener(new SeekBarTouchForwarder(seekBar));
    }

    public TextView getPanelTv() {
        return panelTv;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

}
