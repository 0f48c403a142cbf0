/*
 * Checks and requests Android runtime permissions. The instance methods use the application
 * context taken at construction: isAnyDenied scans a list, and requestPermissions shows the system
 * dialog only when that scan finds a denial. The static isGranted works with any context and picks
 * its check by platform level and the app's target SDK. The static arrays group permissions so
 * callers can pass them as one request.
 */
package com.baidu.facemoji.constants;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public final class PermissionHelper {
    public final Context context;

    public static final String[] CONTACTS_PERMISSIONS   = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] AUDIO_PERMISSIONS      = {
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String[] PHONE_PERMISSIONS      = {
            Manifest.permission.READ_PHONE_STATE,
    };

    public static final String[] STORAGE_PERMISSIONS    = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public PermissionHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns on the first denied permission; an empty array yields false, so requestPermissions
     * then does nothing.
     */
    public final boolean isAnyDenied(String ...permissions) {
        for (String permission : permissions) {
            boolean denied = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
            if (denied) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result arrives later through the activity's onRequestPermissionsResult with this
     * requestCode; when nothing is denied, no dialog appears and no result comes back.
     */
    public final void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions,
            int requestCode) {
        if (isAnyDenied(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean isGranted(Context context, @NonNull String permission) {
        // Stays 0 if the package lookup fails, which sends the check below down the
        // PermissionChecker path.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Below API 23 permissions are granted at install, so the result is true; from 23 up, apps
        // targeting 23 or higher use the plain check and older targets use PermissionChecker, so
        // an app targeting 22 on API 30 takes the second path.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (targetSdkVersion >= Build.VERSION_CODES.M ?
                        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED :
                            PermissionChecker.checkSelfPermission(context, permission)
                                == PermissionChecker.PERMISSION_GRANTED);
    }
}
