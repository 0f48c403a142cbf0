package com.baidu.alredor.permission;

import android.support.v4.app.FragmentActivity;

import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.permission.IntroPermissionDialog;
import com.baidu.simeji.permission.PermissionIntroCallback;

/**
 * Asks for permissions from a screen: first the intro dialog, whose confirm starts the system
 * request with code 105. With skipCheck set, as when the screen asks again after the user came
 * back, the system request starts at once. The screen drops the dialog when it pauses.
 */
public final class PermissionRequester {

    public static final int REQUEST_CODE = 105;

    public IntroPermissionDialog dialog;
    public boolean skipCheck;

    public void request(final FragmentActivity activity, final String[] permissions) {
        if (skipCheck) {
            new PermissionHelper(activity).requestPermissions(activity, permissions, REQUEST_CODE);
            return;
        }
        if (dialog != null) {
            return;
        }
        dialog = IntroPermissionDialog.newInstance(permissions);
        dialog.confirmCallback = new PermissionIntroCallback() {
            @Override
            public void onConfirm() {
                dialog = null;
                new PermissionHelper(activity).requestPermissions(activity, permissions, REQUEST_CODE);
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "PermissionIntroDialogFragment")
                .commitAllowingStateLoss();
    }
}
