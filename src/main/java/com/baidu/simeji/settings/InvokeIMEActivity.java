/*
 * Shows a full-width, touch-through window that keeps the screen on. It closes itself either after
 * a timeout or when a close broadcast arrives. The timeout is rescheduled on every resume, and
 * both the pending message and the receiver are released in onDestroy.
 */
package com.baidu.simeji.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class InvokeIMEActivity extends BaseActivity {

    private CloseReceiver closeReceiver;
    /**
     * The handler is created with the activity, so it binds to the looper of the thread that
     * constructs the activity and delivers the timeout message there.
     */
    private TimeoutHandler timeoutHandler = new TimeoutHandler(this);
    private int counter = 0;

    public void onResume() {
        super.onResume();
        // Any pending message is dropped first, so each resume restarts the full 3.5 second
        // countdown instead of stacking a second one.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, 3500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.actionbarView.setVisibility(android.view.View.GONE);
        setContentView(R.layout.activity_invoke);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        // Assigning flags replaces all flags already in the attributes with KEEP_SCREEN_ON alone.
        // NOT_TOUCHABLE is then added on top so touches pass through to whatever is behind the
        // window.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(wl);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.simeji.settings.CLOSE_INVOKE_WINDOW");
        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // activity lifetime.
        registerReceiver(closeReceiver, filter);

        StatisticUtil.recordId(100450);
    }

    public void onDestroy() {
        super.onDestroy();
        timeoutHandler.removeMessages(0);
        unregisterReceiver(closeReceiver);
    }

    static final class TimeoutHandler extends Handler {
        /**
         * The weak reference keeps a pending timeout message from holding the activity in memory.
         * If the activity has already been collected, the message is ignored.
         */
        WeakReference<InvokeIMEActivity> activityRef;

        TimeoutHandler(InvokeIMEActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public final void handleMessage(Message msg) {
            InvokeIMEActivity activity = this.activityRef.get();
            if (activity != null && msg.what == 0) {
                activity.finish();
            }
        }
    }

    final class CloseReceiver extends BroadcastReceiver {
        private CloseReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Finishing is skipped once the activity is destroyed or already finishing, so a late
            // or repeated broadcast does not call finish again.
            if (!TextUtils.isEmpty(action) && action.equals("com.baidu.simeji.settings.CLOSE_INVOKE_WINDOW") && !InvokeIMEActivity.this.destroyed && !InvokeIMEActivity.this.isFinishing()) {
                InvokeIMEActivity.this.finish();
            }
        }
    }
}
