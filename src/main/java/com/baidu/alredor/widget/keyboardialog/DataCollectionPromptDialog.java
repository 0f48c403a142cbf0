/*
 * Shows the data collection prompt as a keyboard-attached dialog and decides, when it is
 * dismissed, whether to treat it as confirmed. getDialog first resets the link-clicked flag and
 * the confirmed state, then records when the prompt view attaches to and detaches from its window.
 * On dismiss, if the prompt has been shown, its link was not clicked and it stayed attached for
 * more than 500 ms, collection is confirmed, a language recommend dialog may be shown and
 * operation info is requested on a worker thread.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.latin.DataCollectionDialog;
import com.baidu.facemoji.util.DataCollectionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.push.OperationInfoManager;
import com.baidu.simeji.common.push.OperationService;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.widget.dialog.LanguageRecommendDialog;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class DataCollectionPromptDialog extends KeyboardDialogImp {
    /**
     * Wall-clock times written by the attach listener; their difference is the on-screen duration
     * checked on dismiss.
     */
    private long mAttachedTime;
    private long mDetachedTime;
    private WeakReference<Dialog> mDialogRef;
    private Context mContext;

    private static final String TAG = "DataCollectionPromptDialog";
    /**
     * Milliseconds; the check is strictly greater, so a prompt shown for exactly 500 ms does not
     * count.
     */
    private static final long MIN_DIALOG_SHOW_DURATION = 500;

    public DataCollectionPromptDialog(Context context) {
        mContext = context;
    }

    @Override
    public Dialog getDialog() {
        // Runs before the dialog is built, so each show starts unconfirmed with the link flag
        // cleared.
        init();

        DataCollectionDialog promptInfo = new DataCollectionDialog(mContext);

        promptInfo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mAttachedTime = System.currentTimeMillis();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mDetachedTime = System.currentTimeMillis();

            }
        });
        // The back key also dismisses the prompt view itself.
        Dialog dialog = new Dialog(mContext, R.style.dialogNoTitleDialogSessionLog){
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                promptInfo.dismiss();
            }
        };
        mDialogRef = new WeakReference<Dialog>(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                boolean hasClickedLink = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                        "key_has_clicked_data_collection_dialog_link", false);
                boolean hasShowDialog = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                        "key_data_collection_dialog_has_show", false);
                // Example: attached at 1000 and detached at 1600 gives 600, which passes the 500
                // ms check.
                long showDuration = mDetachedTime - mAttachedTime;
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "hasClickedLink :" + hasClickedLink + " ,hasShow: " + hasShowDialog + " ,showDuration: " + showDuration);
                }
                if (!hasClickedLink && hasShowDialog && showDuration > MIN_DIALOG_SHOW_DURATION) {
                    //set open
                    DataCollectionHelper.setConfirmed(true);
                    showLanguageRecommendDialog();
                    //Request Operation Info
                    requestOperationInfo();
                }
            }
        });
        dialog.setContentView(promptInfo);
        dialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so neither outside touches nor the super call in onBackPressed close the
        // dialog directly.
        dialog.setCancelable(false);
        // The prompt's close callback dismisses the dialog through the weak reference, which fires
        // the dismiss listener above.
        promptInfo.setDismissListener(new DataCollectionDialog.CloseListener() {
            @Override
            public void close() {
                if (mDialogRef != null) {
                    mDialogRef.get().dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Without an input view there is no token to attach the window to, so no dialog is
        // returned.
        if (inputView == null) {
            return null;
        }
        params.token =inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    /**
     * Shows the language recommend dialog only when the IME and its dialog manager exist, input is
     * not finished, no other dialog is showing and the scene allows dialogs. The shown flag is
     * saved only when showDialog reports success.
     */
    private void showLanguageRecommendDialog() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return;
        }
        KeyboardDialogManager keyboardDialogManager = ime.keyboardDialogManager;
        if (keyboardDialogManager == null) {
            return;
        }
        if (ime.inputFinished || keyboardDialogManager.isDialogShowing() || keyboardDialogManager.isSceneNotShowDialog()) {
            return;
        }
        if (KeyboardDialogManager.shouldLanguageRecommendDialog(mContext)) {
            if (keyboardDialogManager.showDialog(new LanguageRecommendDialog(mContext))) {
                AlredorPreference.saveBooleanPreference(App.getInstance(), "language_recommend_shown", true);
            }
        }
    }

    private void requestOperationInfo() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The return value is unused. The call runs on a worker thread so whatever
                // getInstance does stays off the calling thread; OperationService refreshes the
                // operation info and re-arms its alarm.
                OperationInfoManager.getInstance();
                App.getInstance().startService(new Intent(App.getInstance(), OperationService.class));
            }
        });
    }

    /**
     * Clears the link-clicked flag in the multi-process preferences and marks collection as
     * unconfirmed.
     */
    private void init() {
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                "key_has_clicked_data_collection_dialog_link", false);
        DataCollectionHelper.setConfirmed(false);
    }


    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.DATA_COLLECTION_PROMPT;
    }
}
