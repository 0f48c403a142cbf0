package com.baidu.simeji.permission;

/**
 * Called when the user confirms the permission intro dialog.
 */
public interface PermissionIntroCallback {
    void onConfirm();
}
