/*
 * Shows an explanation of why a permission is needed before the system prompt appears. The banner,
 * title and content are chosen by comparing the permissions array with the storage or audio
 * arrays. The "got it" button runs confirmCallback and then dismisses the dialog. The close button
 * only dismisses it. PermissionManager fills confirmCallback with the code that launches the
 * system permission request.
 */
package com.baidu.simeji.permission;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.facemoji.constants.PermissionHelper;
import com.zalbetia.R;

import java.util.Arrays;

public final class IntroPermissionDialog extends NoTitleDialogFragment {

    /**
     * Assigned by the caller after newInstance. It may stay null, in which case "got it" only
     * dismisses. Only the "got it" button invokes it.
     */
    public PermissionIntroCallback confirmCallback;

    private String[] permissions;
    private TextView titleTextView;
    private TextView hintTextView;
    private ImageView headerImage;

    public static IntroPermissionDialog newInstance(String[] permissions) {
        IntroPermissionDialog dialog = new IntroPermissionDialog();
        dialog.permissions = permissions;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_intro_permission, null);
        headerImage = (ImageView) rootView.findViewById(R.id.header);
        titleTextView = (TextView) rootView.findViewById(R.id.permission_intro_title);
        hintTextView = (TextView) rootView.findViewById(R.id.permission_intro_hint);
        rootView.findViewById(R.id.permission_intro_close).setOnClickListener(clickListener);
        rootView.findViewById(R.id.permission_intro_got_it).setOnClickListener(clickListener);

        // Touches outside the dialog do not dismiss it, so the user must choose one of the two
        // buttons.
        getDialog().setCanceledOnTouchOutside(false);

        // If the array matches neither storage nor audio, the layout's default banner and texts
        // remain.
        if (Arrays.equals(permissions, PermissionHelper.STORAGE_PERMISSIONS)) {
            headerImage.setImageResource(R.drawable.ic_storage_permission_banner);
            titleTextView.setText(R.string.dialog_storage_permission_title);
            hintTextView.setText(R.string.dialog_storage_permission_intro_content);
        } else if (Arrays.equals(permissions, PermissionHelper.AUDIO_PERMISSIONS)) {
            headerImage.setImageResource(R.drawable.ic_voice_permission_banner);
            titleTextView.setText(R.string.dialog_voice_permission_title);
            hintTextView.setText(R.string.dialog_microphone_permission_intro_content);
        }

        return rootView;
    }

    /**
     * A field initializer runs during construction, so this listener already exists when
     * onCreateView attaches it to both buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The callback runs before dismissDialog, so it still runs while the dialog is
                // attached. The case then falls through to the close handling.
                case R.id.permission_intro_got_it:
                    if (confirmCallback != null) {
                        confirmCallback.onConfirm();
                    }

                    //no break;
                case R.id.permission_intro_close:
                    dismissDialog(true);
                    break;
                default:
                    break;
            }
        }
    };
}
