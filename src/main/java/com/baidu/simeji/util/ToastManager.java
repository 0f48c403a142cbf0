/*
 * A lazily created singleton builds a new Toast from the application context on each call, shows
 * it, and keeps the last one in a field.
 */
package com.baidu.simeji.util;

import android.widget.Toast;

import com.baidu.alredor.AppContextHolder;

public final class ToastManager {
    private static ToastManager instance = null;
    private Toast toast;

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * Each call replaces the field with a new Toast; earlier toasts are not cancelled.
     */
    public final void showToast(int resId, int duration) {
        createToast(resId, duration);
        this.toast.show();
    }

    public final void showToast(String text, int duration) {
        createToast(text, duration);
        this.toast.show();
    }

    private void createToast(int resId, int duration) {
        this.toast = Toast.makeText(AppContextHolder.getContext(), resId, duration);
        this.toast.setText(resId);
    }

    private void createToast(String text, int duration) {
        this.toast = Toast.makeText(AppContextHolder.getContext(), text, duration);
        this.toast.setText(text);
    }
}
