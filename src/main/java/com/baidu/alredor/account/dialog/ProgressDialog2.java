/*
 * Loading dialog with an animated image and a loading message, which the user can cancel with the
 * back key but not by touching outside. show() adds it under the tag "ProgressDialog" and returns
 * it, so the caller can set cancelListener, which onCancel calls after the base handling.
 */
package com.baidu.alredor.account.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.base.NoTitleDialogFragment;
import com.zalbetia.R;

public final class ProgressDialog2 extends NoTitleDialogFragment {
    public interface CancelListener {
        void onCancelled();
    }

    public CancelListener cancelListener;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.loading_dialog_view, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        ((TextView) view.findViewById(R.id.tipTextView)).setText(getString(R.string.dialog_loading));
        img.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.skin_picker_loading));
        // The fragment-level flag applies to the dialog it manages, and the getDialog() checks
        // also set both flags directly on a dialog that already exists at this point.
        setCancelable(true);
        if (this.getDialog() != null) {
            this.getDialog().setCancelable(true);
        }
        if (this.getDialog() != null) {
            this.getDialog().setCanceledOnTouchOutside(false);
        }
        return view;
    }

    /**
     * There is no throttle check here, unlike the login and logout dialogs, so each call adds a
     * new instance.
     */
    public static ProgressDialog2 show(FragmentManager fm) {
        ProgressDialog2 dlg = new ProgressDialog2();
        dlg.setArguments(new Bundle());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dlg, "ProgressDialog");
        transaction.commit();
        return dlg;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }
}
