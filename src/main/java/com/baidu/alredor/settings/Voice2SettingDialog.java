/*
 * Shows a voice settings dialog whose OK button and whole view share one click listener, assigned
 * by the caller before the view is created. Tapping outside cannot close the dialog for its first
 * 2000 ms; after that, an outside tap cancels it. Dismissing clears the listener and finishes the
 * host activity.
 */
package com.baidu.alredor.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.base.NoTitleDialogFragment;
import com.zalbetia.R;

public final class Voice2SettingDialog extends NoTitleDialogFragment {
    /**
     * Read in onCreateView, so it must be assigned before the dialog is shown.
     */
    public View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_voice2setting, null);
        view.findViewById(R.id.ok).setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        // getDialog() is non-null here only when the fragment is shown as a dialog.
        getDialog().setCanceledOnTouchOutside(false);
        // The Handler posts to the current thread's looper. After 2000 ms, outside touches start
        // cancelling the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run skips the call if the dialog is null by then.
                if (getDialog() != null) {
                    getDialog().setCanceledOnTouchOutside(true);
                }
            }
        }, 2000);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing also drops the listener and finishes the host Activity, when there
        // is one.
        super.onDismiss(dialog);
        this.clickListener = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
