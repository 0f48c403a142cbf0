package com.baidu.simeji.span;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

/**
 * Link over the privacy policy phrase of a prompt dialog: a tap opens the policy page in a browser
 * and closes the dialog.
 */
public final class PrivacyPolicyLinkSpan extends ClickableSpan {
    private final String url;
    private final Dialog dialog;
    private final Activity activity;

    public PrivacyPolicyLinkSpan(String url, Dialog dialog, Activity activity) {
        this.url = url;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Checking for a handler avoids ActivityNotFoundException when no browser exists; a toast
        // is shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastManager.getInstance().showToast(R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
