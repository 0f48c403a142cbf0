/*
 * Sign-out confirmation dialog: Cancel only dismisses, while Logout calls
 * AccountManager2.logout(true), clears the account display when the host is a still-valid
 * SelfActivity, and then dismisses. show() adds a new instance under the tag "LogoutDialog" unless
 * ClickThrottle reports a recent click.
 */
package com.baidu.alredor.account.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.util.ActivityUtils;
import com.baidu.alredor.util.ClickThrottle;
import com.zalbetia.R;

public final class LogoutDialog extends NoTitleDialogFragment {
    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.logout_dialog, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before the UI update, so SelfActivity is refreshed to the signed-out
                // state with a null AccountInfo.
                AccountManager2.getInstance().logout(true);
                FragmentActivity activity = getActivity();
                // The instanceof test also rules out a null activity when the fragment is no
                // longer attached.
                if (activity instanceof SelfActivity) {
                    if (!ActivityUtils.isContextInvalid(activity)) {
                        ((SelfActivity) activity).updateAccountInfo((AccountInfo) null);
                    }
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Unlike LoginDialog.show this returns nothing, and since commit() is asynchronous the dialog
     * appears later.
     */
    public static void show(FragmentManager fm) {
        if (ClickThrottle.isThrottled()) {
            return;
        }
        LogoutDialog dlg = new LogoutDialog();
        dlg.setArguments(new Bundle());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dlg, "LogoutDialog");
        transaction.commit();
    }
}
