/*
 * Shows the dialog that guides the user to the system settings for a denied permission.
 * onCreateView picks the permission image and the second-step text by comparing the permissions
 * array with the storage or audio arrays, and Glide plays an animated switch image. The OK button
 * records an event, dismisses the dialog and finishes the host activity. onDismiss also finishes
 * the host activity, so the activity does not outlive the dialog on either path. A tap on the root
 * view is only passed on to dismissListener.
 */
package com.baidu.simeji.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.facemoji.constants.PermissionHelper;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

import java.util.Arrays;

public final class GuidePermissionDialog extends NoTitleDialogFragment {

    /**
     * Set only through newInstance. It is compared with Arrays.equals, so order and content must
     * match PermissionHelper's arrays exactly; any other array, or null, keeps the layout's
     * default image and text.
     */
    String[] permissions;
    /**
     * Optional hook for taps on the root view; null means such taps do nothing. onDismiss clears
     * it, which drops the reference the dialog holds to the caller.
     */
    View.OnClickListener dismissListener;

    private TextView okButton;
    private TextView hintTextView;
    private ImageView switchImage;
    private ImageView permissionImage;

    public static GuidePermissionDialog newInstance(String[] permission) {
        GuidePermissionDialog dialog = new GuidePermissionDialog();
        dialog.permissions = permission;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_guide_permission, null);
        switchImage = (ImageView) rootView.findViewById(R.id.guide_permission_switch_iv);
        permissionImage = (ImageView) rootView.findViewById(R.id.permission_iv);
        hintTextView = (TextView) rootView.findViewById(R.id.permission_hint_two);
        okButton = (TextView) rootView.findViewById(R.id.ok);

        if (Arrays.equals(permissions, PermissionHelper.STORAGE_PERMISSIONS)) {
            permissionImage.setImageResource(R.drawable.ic_guide_storage);
            hintTextView.setText(R.string.dialog_storage_permission_setting_step_2);
        } else if (Arrays.equals(permissions, PermissionHelper.AUDIO_PERMISSIONS)) {
            permissionImage.setImageResource(R.drawable.ic_guide_voice);
            hintTextView.setText(R.string.dialog_voice_permission_setting_step_2);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onClick(rootView);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first permission is recorded with event 200542. A null or empty array
                // skips the record, but the dialog is still dismissed and the activity finished.
                if (permissions != null && permissions.length > 0) {
                    StatisticUtil.recordValue(200542,
                            permissions[0]);
                }

                dismissDialog(false);

                // getActivity returns null once the fragment is detached, so finish is called only
                // while a host is still attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        // Touches outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);

        // DiskCacheStrategy.SOURCE makes Glide cache the original GIF data rather than transformed
        // frames.
        Glide.with(this).load(R.drawable.enable_permission_switch).asGif().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .into(switchImage);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        dismissListener = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
