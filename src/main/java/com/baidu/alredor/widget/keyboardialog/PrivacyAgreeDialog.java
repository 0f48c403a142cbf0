/*
 * Shows the privacy agreement view in a dialog pinned to the bottom of the screen at keyboard
 * height, and counts how many times it was really seen. getDialog first resets the link-clicked
 * flag, then records when the view attaches to and detaches from its window. On dismissal, a
 * showing longer than MIN_DIALOG_SHOW_DURATION with no link click increments a stored counter.
 * Once that counter reaches PRIVACY_AGREE_DIALOG_MAX_SHOW_COUNT and no confirmation is stored, the
 * session_log_switch preference is turned off.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.latin.DataCollectionDialog;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class PrivacyAgreeDialog extends KeyboardDialogImp {

    /**
     * Number of counted showings after which, if nothing is confirmed, session logging is switched
     * off.
     */
    public static final int PRIVACY_AGREE_DIALOG_MAX_SHOW_COUNT = 5;
    private static final String TAG = "PrivacyAgreeDialog";
    private Context mContext;
    private WeakReference<Dialog> mDialogRef;

    /**
     * Five minutes in milliseconds: 300 × 1000 = 300000.
     */
    public static final long PRIVACY_AGREE_DIALOG_INTERVAL = 300 * 1000;

    /**
     * Wall-clock times written by the attach-state listener. Their difference is the showing
     * duration checked on dismissal.
     */
    private long mAttachedTime;
    private long mDetachedTime;

    private static final long MIN_DIALOG_SHOW_DURATION = 500;
    //对话框显示时间至少多久算一次有效的显示

    public PrivacyAgreeDialog(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog getDialog() {
        // Clears the link flag so the dismiss check only sees clicks made during this showing.
        init();
        // Fully qualified because it shares this class's simple name.
        final com.android.inputmethod.latin.PrivacyAgreeDialog privacyInfo = new com.android.inputmethod.latin.PrivacyAgreeDialog(mContext);
        final Dialog dialog = new Dialog(mContext, R.style.style_fullscreen_transparent_no_title) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                privacyInfo.dismiss();
            }
        };
        privacyInfo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mAttachedTime = System.currentTimeMillis();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mDetachedTime = System.currentTimeMillis();
            }
        });
        mDialogRef = new WeakReference<>(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean hasClickedLink = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_has_clicked_privacy_agree_dialog_link", false);
                // Example: attached at 1000 and detached at 1700 gives 700, which exceeds 500 and
                // counts. A 400 ms showing would not count.
                long showDuration = mDetachedTime - mAttachedTime;
                if (DebugLog.DEBUG)
                    DebugLog.d(TAG, "onDismiss()...hasClickedLink = " + hasClickedLink + " ,showDuration = " + showDuration);
                if (!hasClickedLink && showDuration > MIN_DIALOG_SHOW_DURATION) {
                    // The counter persists across showings. A stored 4 becomes 5, and 5 >= 5 with
                    // no confirmation turns logging off.
                    int count = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_privacy_agree_dialog_show_count", 0);
                    count++;
                    AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_privacy_agree_dialog_show_count", count);
                    StatisticLogger.logEventValue(200921, count);
                    if (count >= PRIVACY_AGREE_DIALOG_MAX_SHOW_COUNT && !AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_privacy_agree_dialog_has_confirm", false)) {
                        // Written to the default shared preferences, not to the multi-process
                        // store that holds the counter.
                        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("session_log_switch", false).apply();
                    }
                }
            }
        });
        dialog.setContentView(privacyInfo);
        // Outside taps close it too, and they go through the same onDismiss counting.
        dialog.setCanceledOnTouchOutside(true);
        // The view's own close goes through the dialog's dismiss, so the onDismiss counting also
        // runs.
        privacyInfo.setDismissListener(new DataCollectionDialog.CloseListener() {
            @Override
            public void close() {
                if (mDialogRef != null) {
                    mDialogRef.get().dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Sized to the keyboard height with padding and aligned to the bottom, so it covers the
        // keyboard area rather than the whole screen.
        attr.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
        attr.gravity = Gravity.BOTTOM;
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        if (inputView == null) {
            // Without a keyboard view there is no window token to attach to, so null is returned
            // instead of a dialog.
            return null;
        }
        attr.token = inputView.getWindowToken();
        attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attr);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    private void init() {
        // Written to the multi-process store so the onDismiss check reads the same flag.
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_has_clicked_privacy_agree_dialog_link", false);
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.PRIVACY_AGREE;
    }
}
