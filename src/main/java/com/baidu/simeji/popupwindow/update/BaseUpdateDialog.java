/*
 * Base view for the emoji-update prompt. It inflates a fixed layout and fills it with default
 * title, summary and button strings. Both buttons call close(), which delegates the actual
 * dismissal to subclasses through closeDialog(). Attaching the view to a window records that the
 * prompt was shown.
 */
package com.baidu.simeji.popupwindow.update;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

public abstract class BaseUpdateDialog extends FrameLayout {

    private Context mContext;

    private View mView;

    public BaseUpdateDialog(Context context) {
        super(context);
        mContext = context;
        // Field initializers run before this constructor body, so okListener and cancelListener
        // already exist when initView wires them to the buttons.
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.emoji_update_dialog, this);
        TextView titleView = (TextView) mView.findViewById(com.facebook.R.id.title);
        TextView summaryView = (TextView) mView.findViewById(R.id.summary);
        TextView okView = (TextView) mView.findViewById(R.id.dialog_ok);
        TextView cancelView = (TextView)mView.findViewById(R.id.dialog_cancel);
        titleView.setText(R.string.emoji_default_update_title);
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        summaryView.setText(R.string.emoji_default_update_content);
        okView.setText(R.string.emoji_default_update_upgrade);
        okView.setOnClickListener(okListener);
        cancelView.setText(R.string.emoji_default_update_cancel);
        cancelView.setOnClickListener(cancelListener);
    }

    /**
     * closeDialog() runs first, while the listeners and view are still set. The references are
     * cleared afterwards.
     */
    public void close() {
        closeDialog();
        cancelListener = null;
        okListener = null;
        mView = null;
    }

    protected abstract void closeDialog();

    /**
     * Cancel closes the prompt and then shows the failure toast. The ok button only closes.
     */
    private OnClickListener cancelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            close();
            ToastManager.getInstance().showToast(R.string.emoji_default_update_fail_toast,0);
        }
    };

    private OnClickListener okListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            close();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so the preference flag is set to true and statistic 200251 is
        // recorded each time the prompt appears.
        MainProcessPreference.putBoolean(App.getInstance(), "key_show_ios_emoji_dialog", true);
        StatisticUtil.recordId(200251);
    }

}
