/*
 * show offers the login dialog when no account is stored; otherwise it shows ReportDialog with the
 * skin id in its arguments. Confirming calls report, which sends a GET on a background thread and
 * toasts the outcome on the UI thread. A report counts as done only when the response parses as
 * JSON and its errno is 0.
 */
package com.baidu.simeji.skins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.account.dialog.LoginDialog;
import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Reports a user skin to the server after the user confirms. Without an account the login dialog
 * is offered instead.
 */
public final class ReportDialogFragment {

    private static final String TAG = "ReportDialogFragment";
    private static final String ARG_SKIN_ID = "skin_id";

    private ReportDialogFragment() {
    }

    public static void show(FragmentManager manager, String skinId) {
        if (AccountManager2.getInstance().loadAccountInfo() == null) {
            LoginDialog.show(manager);
            return;
        }
        ReportDialog dialog = new ReportDialog();
        Bundle args = new Bundle();
        args.putString(ARG_SKIN_ID, skinId);
        dialog.setArguments(args);
        // TAG lets the fragment manager find this dialog again by its tag.
        dialog.show(manager, TAG);
    }

    private static void report(final String skinId) {
        final AccountInfo info = AccountManager2.getInstance().loadAccountInfo();
        // The account can vanish between showing the dialog and confirming it; in that case
        // nothing is sent and no toast is shown.
        if (info == null) {
            return;
        }
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Any exception here, such as a response that is not JSON, leaves the task
                // faulted, and the continuation treats that as a failure.
                String response = NetworkUtils.get(ServerConfig.ApiUrls.reportSkinUrl
                        + "?uuid=" + AlredorMultiProcessPreference.getUserId(App.getInstance())
                        + "&access_token=" + info.accessToken
                        + "&sid=" + skinId);
                // A missing errno reads as -1 and therefore counts as a failure.
                return response != null && new JSONObject(response).optInt("errno", -1) == 0;
            }
        }).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // The result is read only when the task did not fault; a false or null result both
                // give the failure toast.
                boolean reported = !task.isFaulted() && Boolean.TRUE.equals(task.getResult());
                // The success string takes two format arguments, both given the same emoji.
                ToastManager.getInstance().showToast(reported ? App.getInstance().getString(R.string.ranking_sub_dialog_submitted, "\uD83C\uDF89", "\uD83C\uDF89")
                        : App.getInstance().getString(R.string.submit_fail), Toast.LENGTH_SHORT);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static final class ReportDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments, so the id survives when the dialog is recreated; it is null
            // if the arguments are absent.
            final String skinId = getArguments() == null ? null : getArguments().getString(ARG_SKIN_ID);
            return new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            report(skinId);
                        }
                    })
                    .setNegativeButton(R.string.custom_skin_guide_cancel, null)
                    .create();
        }
    }
}
