/*
 * Offers to contribute a custom skin and uploads it on confirm. create stores the preview path in
 * the arguments and shows the dialog. pendingEntry and resultListener are public fields read only
 * later, so they belong on the returned instance before the user answers. onCreateDialog builds an
 * AlertDialog, with the preview image when the file exists. The positive button passes
 * pendingEntry to contribute, which zips and posts the skin in the background, then marks its
 * database row contributed. A failure shows a network toast on the UI thread. onDismiss calls
 * resultListener once.
 */
package com.baidu.simeji.skins.customskin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.database.LocalSkin;
import com.baidu.alredor.theme.recover.CustomSkinBackupHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.zalbetia.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Offers to contribute a custom skin to the skin store. It shows the skin's preview; on confirm the
 * zipped skin is sent for the logged-in account and the skin is marked contributed.
 */
public class CustomSkinDialog extends DialogFragment {

    public static final String TAG = "CustomSkinDialog";

    private static final String ARG_PREVIEW_PATH = "preview_path";

    /**
     * Read only when the positive button is pressed; if it is still null then, contribute returns
     * without doing anything.
     */
    public CustomSkinEntry pendingEntry;

    public ResultListener resultListener;

    public interface ResultListener {
        void onResult();
    }

    /**
     * Builds the dialog for the preview image at previewPath and shows it at once.
     */
    public static CustomSkinDialog create(FragmentManager manager, String previewPath) {
        CustomSkinDialog dialog = new CustomSkinDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PREVIEW_PATH, previewPath);
        dialog.setArguments(args);
        // show only schedules the fragment transaction. onCreateDialog runs later and reads the
        // path back from the arguments, which also survive the fragment being recreated.
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.upload_title);
        String previewPath = getArguments() == null ? null : getArguments().getString(ARG_PREVIEW_PATH);
        // The preview is added only for an existing file. decodeFile returns null for a file it
        // cannot decode, which leaves the image view empty.
        if (!TextUtils.isEmpty(previewPath) && new File(previewPath).exists()) {
            ImageView preview = new ImageView(getActivity());
            preview.setAdjustViewBounds(true);
            preview.setImageBitmap(BitmapFactory.decodeFile(previewPath));
            builder.setView(preview);
        }
        builder.setPositiveButton(R.string.new_guide_popup_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                contribute(pendingEntry);
            }
        });
        // A null listener makes the button just close the dialog.
        builder.setNegativeButton(R.string.custom_skin_guide_cancel, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is cleared after its call, so a dialog reports at most once even if
        // onDismiss runs again.
        if (resultListener != null) {
            resultListener.onResult();
            resultListener = null;
        }
    }

    /**
     * Being static, the background task keeps no reference to the fragment and carries on after
     * the dialog closes.
     */
    private static void contribute(final CustomSkinEntry entry) {
        final AccountInfo info = AccountManager2.getInstance().loadAccountInfo();
        // With no entry or no logged-in account it returns at once, with no toast.
        if (entry == null || info == null) {
            return;
        }
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // backupSkin gives the zip's path; an empty path makes the result false, which
                // leads to the failure toast.
                String zipPath = CustomSkinBackupHelper.backupSkin(entry.skinName);
                if (TextUtils.isEmpty(zipPath)) {
                    return false;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", info.accessToken);
                params.put("uuid", AlredorMultiProcessPreference.getUserId(App.getInstance()));
                params.put("sid", entry.skinName);
                String result = NetworkUtils.postZipFileWithParams(ServerConfig.ApiUrls.contributeSkinUrl,
                        params, new File(zipPath));
                // A null response, a missing errno (read as -1) or a non-zero errno counts as
                // failure. A response that is not JSON throws JSONException, which faults the task
                // and ends in the same toast.
                if (result == null || new JSONObject(result).optInt("errno", -1) != 0) {
                    return false;
                }
                // contribute_state 1 marks the skin as contributed, in the row its save wrote (saveSkin
                // adds no second row for the id it saved last).
                ContentValues values = new ContentValues();
                values.put("contribute_state", 1);
                App.getInstance().getContentResolver().update(LocalSkin.CONTENT_URI, values, "skinid=?", new String[]{entry.skinName});
                entry.priority = 1;
                return true;
            }
        }).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // A faulted task and a false result both show the network toast; success shows
                // nothing.
                if (task.isFaulted() || !Boolean.TRUE.equals(task.getResult())) {
                    // The continuation runs on Task.UI_THREAD_EXECUTOR, so the Toast is created on
                    // the main thread.
                    Toast.makeText(App.getInstance(), R.string.feedback_check_network, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
