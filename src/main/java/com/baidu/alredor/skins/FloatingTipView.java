/*
 * Shows a short tip as a system overlay anchored to the bottom of the screen, full width and not
 * focusable. showFloatView removes any current tip, inflates the layout for type 1 or 2, adds it
 * through WindowManager and schedules its removal 3.5 seconds later through TipHandler; a tap
 * removes it sooner. showInvokeTip either shows the type 1 overlay or starts InvokeIMEActivity.
 * All paths share tipView, which holds the tip currently attached, or null.
 */
package com.baidu.alredor.skins;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.settings.InvokeIMEActivity;
import com.baidu.simeji.util.ActivityUtils;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public final class FloatingTipView {
    private Context context;
    private final WindowManager windowManager;
    /**
     * Message 0 means hide; built with the default Handler constructor, so it binds to the looper
     * of the thread that creates this object.
     */
    public FloatingTipView.TipHandler handler = new FloatingTipView.TipHandler(this);
    private View tipView;

    public FloatingTipView(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final void showInvokeTip(int type) {
        // Type 3 maps to the type 1 overlay; every other type opens InvokeIMEActivity, which needs
        // NEW_TASK because the context can be the application rather than an activity.
        if (type == 3) {
            showFloatView(1);
        } else {
            Intent intent = new Intent(this.context, InvokeIMEActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    public final void showFloatView(int type) {
        if (ActivityUtils.isContextInvalid(this.context)) {
            return;
        }
        // Removing any previous tip first keeps at most one overlay attached.
        hideFloatView();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;

        params.format = PixelFormat.RGBA_8888;

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only types 1 and 2 assign tipView; the lines after the switch dereference it, so callers
        // must pass one of those two.
        switch (type) {
            case 1:
                params.height = (int) App.getInstance().getResources().getDimension(R.dimen.guide_invoke_flow_view_height);
                this.tipView = LayoutInflater.from(this.context).inflate(R.layout.float_view_invoke, null);
                StatisticUtil.recordId(100450);
                break;
            case 2:
                params.height = (int) App.getInstance().getResources().getDimension(R.dimen.guide_select_flow_view_height);
                this.tipView = LayoutInflater.from(this.context).inflate(R.layout.float_view_select, null);
                StatisticUtil.recordId(100451);
                break;
            default:
                break;
        }
        ViewUtils.autoFitText((TextView) this.tipView.findViewById(R.id.hint));
        // A failed addView is only logged; the hide timer and click listener are still set
        // afterwards.
        try {
            this.windowManager.addView(this.tipView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hide the tip automatically after a short delay
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 3500L);
        this.tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FloatingTipView.this.hideFloatView();
            }
        });
    }

    public final void hideFloatView() {
        try {
            if (this.tipView != null && this.windowManager != null) {
                this.windowManager.removeView(this.tipView);
                this.tipView = null;
            }
            // Cancels the pending auto-hide so a stale message cannot remove a tip shown later.
            this.handler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class TipHandler extends Handler {
        /**
         * Weak reference so a queued hide message does not keep the tip object alive; once the
         * owner is collected, the message does nothing.
         */
        WeakReference<FloatingTipView> owner;

        TipHandler(FloatingTipView tipView) {
            this.owner = new WeakReference<>(tipView);
        }

        @Override
        public final void handleMessage(Message message) {
            FloatingTipView tipView = this.owner.get();
            if (tipView == null) {
                return;
            }
            if (message.what == 0) {
                tipView.hideFloatView();
            }
        }
    }
}
