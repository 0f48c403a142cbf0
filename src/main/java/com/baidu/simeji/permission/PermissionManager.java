/*
 * Coordinates runtime permission requests for the app. The instance requestPermission checks only
 * the first permission. If that permission is granted, it calls back at once. Otherwise it reads a
 * per-permission flag from the multi-process preferences. When the flag is set or the call comes
 * from the IME, it shows a settings guide: a keyboard dialog for the IME, or GuidePermissionDialog
 * otherwise. Without the flag it shows IntroPermissionDialog, whose confirmation starts the system
 * request. Each stage records a statistics event. Static helpers check the current grants, batch
 * grant results and whether to show the guide.
 */
package com.baidu.simeji.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import com.baidu.alredor.permission.PermissionCallback;
import com.baidu.alredor.widget.keyboardialog.AudioPermissionDialog;
public class PermissionManager {

    private static PermissionManager instance;

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }

        return instance;
    }

    /**
     * Same as the five-argument form with fromIme false.
     */
    public final void requestPermission(@NonNull final Context context, final PermissionCallback callback,
                                        @NonNull final String[] permissions, final int requestCode) {

        requestPermission(context, callback, permissions, requestCode, false);
    }

    public final void requestPermission(@NonNull final Context context, final PermissionCallback callback,
                                        @NonNull final String[] permissions, final int requestCode, boolean fromIme) {

        final PermissionHelper helper = new PermissionHelper(context);
        // Only permissions[0] decides, so callers must pass at least one element; an empty array
        // throws ArrayIndexOutOfBoundsException here.
        boolean granted = PermissionHelper.isGranted(context, permissions[0]);
        if (granted) {
            // callback is used without a null check on this path.
            callback.onAllGranted();
            return;
        }
        String guideKey = getPreferenceKey(permissions[0]);
        // The flag defaults to false when unset, which leads to the intro dialog.
        boolean shouldShowGuide = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), guideKey, false);
        // fromIme takes precedence: an IME call always goes to the keyboard dialog, whatever the
        // flag says.
        if (shouldShowGuide || fromIme) {
            if (fromIme) {
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                // Without an IME or a dialog manager, nothing is shown and no callback fires; the
                // method just returns.
                if (ime != null && ime.keyboardDialogManager != null) {
                    AudioPermissionDialog keyboardDialog = new AudioPermissionDialog(context);
                    ime.keyboardDialogManager.showDialog(keyboardDialog.getDialog());
                    StatisticUtil.recordValue(200539, permissions[0]);
                }
                return;
            }
            // guide user to settings page
            GuidePermissionDialog dlg = GuidePermissionDialog.newInstance(permissions);
            // The context must be an android.support.v4.app.FragmentActivity, otherwise this cast throws
            // ClassCastException.
            dlg.show(((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager(), "PermissionSettingDialogFragment");

            // Event 200539 marks that a settings guide was shown, the same as the IME branch
            // records.
            StatisticUtil.recordValue(200539, permissions[0]);

        } else {
            IntroPermissionDialog dlg = IntroPermissionDialog.newInstance(permissions);
            // The system request happens only after the user confirms the intro. Closing the
            // dialog instead ends the flow without any callback.
            dlg.confirmCallback = new PermissionIntroCallback() {
                @Override
                public void onConfirm() {
                    StatisticUtil.recordValue(200538,
                            permissions[0]);

                    if (!(context instanceof Activity)) {
                        return;
                    }
                    // requestCode is passed through unchanged so the host activity can match the
                    // result to this request.
                    helper.requestPermissions((Activity) context, permissions, requestCode);

                    StatisticUtil.recordValue(200535,
                            permissions[0]);
                }
            };
            // The same cast as in the guide branch; 200537 is recorded only when
            // getSupportFragmentManager() returns non-null.
            android.support.v4.app.FragmentManager fragmentManager = ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager();
            // The dialog is added with a fragment transaction instead of show(); commit schedules
            // it asynchronously.
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .add(dlg, "PermissionIntroDialogFragment")
                        .commit();
                StatisticUtil.recordValue(200537, permissions[0]);
            }
        }
    }

    /**
     * Answers at once from the current state: onAllGranted when every permission is granted,
     * otherwise onDenied, where the caller decides how to ask.
     */
    public static void requestPermission(@NonNull Context context, @NonNull PermissionCallback callback,
                                         @NonNull String[] permissions) {
        // Stops at the first permission that is not granted. An empty array reaches onAllGranted.
        for (String permission : permissions) {
            if (!PermissionHelper.isGranted(context, permission)) {
                callback.onDenied();
                return;
            }
        }
        callback.onAllGranted();
    }

    /**
     * Maps a permission to its guide-flag key. For example, AUDIO_PERMISSIONS[0] gives
     * "no_voice_permission_warning". Any permission other than the audio one, including null,
     * falls back to the storage key.
     */
    private static String getPreferenceKey(String permission) {
        String key;
        if (TextUtils.equals(permission, PermissionHelper.STORAGE_PERMISSIONS[0])) {
            key = "no_storage_permission_warning";
        } else if (TextUtils.equals(permission, PermissionHelper.AUDIO_PERMISSIONS[0])) {
            key = "no_voice_permission_warning";
        } else {
            key = "no_storage_permission_warning";
        }

        return key;
    }

    /**
     * Returns false for null or empty results. For example, {PERMISSION_GRANTED,
     * PERMISSION_DENIED}, which is {0, -1}, stops at the second entry and returns false.
     */
    public static boolean allGranted(@NonNull int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true whenever the guide flag is unset. Otherwise the answer comes from
     * shouldShowRequestPermissionRationale for the first permission, checked through
     * ContextHolderActivity on the application context.
     */
    public static boolean shouldShowGuide(String[] permissions, String guideKey) {
        boolean shouldShowGuide = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                guideKey, false);
        if (!shouldShowGuide) {
            return true;
        }

        // ContextHolderActivity stands in for the Activity argument and answers getPackageManager
        // from the application context; an empty permissions array throws here.
        return android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(new ContextHolderActivity(App.getInstance()),
                permissions[0]);
    }
}
