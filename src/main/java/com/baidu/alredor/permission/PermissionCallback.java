package com.baidu.alredor.permission;

/**
 * The answer to a permission request. Callers override what they handle.
 */
public abstract class PermissionCallback {

    public void onGranted() {
    }

    public void onDenied() {
    }

    /**
     * Every requested permission is granted.
     */
    public void onAllGranted() {
        onGranted();
    }
}
