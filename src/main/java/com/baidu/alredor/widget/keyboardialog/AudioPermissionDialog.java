/*
 * Builds the keyboard-attached dialog that asks for audio permission for voice input, and handles
 * its buttons. getDialog inflates the layout, registers this class as the click listener and
 * attaches the window to the input view's token; only a weak reference to the dialog is kept, for
 * dismiss. The settings button mutes voice, opens the system app details page and, 200 ms later,
 * starts the voice settings screen.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.settings.Voice2SettingActivity;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class AudioPermissionDialog extends KeyboardDialogImp implements View.OnClickListener {

    /**
     * Weak, so this object does not keep a dismissed dialog alive; dismiss checks for a cleared
     * reference.
     */
    private WeakReference<Dialog> mDialogRef;

    private Context mContext;

    public AudioPermissionDialog(Context context) {
        mContext = context;
    }

    @Override
    public Dialog getDialog() {
        View dialogView = View.inflate(mContext, R.layout.dialog_voice_audio_permission, null);
        // Semi-transparent black overlay behind the dialog content, with an alpha of 0x88.
        dialogView.setBackgroundColor(Color.parseColor("#88000000"));

        dialogView.findViewById(R.id.close).setOnClickListener(this);
        dialogView.findViewById(R.id.go_to_setting).setOnClickListener(this);

        Dialog dialog = new DialogBuilder(App.getInstance()).create();

        mDialogRef = new WeakReference<Dialog>(dialog);

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Without an input view there is no window token to attach to, so no dialog is returned.
        if (inputView == null) {
            return null;
        }
        params.token = inputView.getWindowToken();
        // Using the attached-dialog type with the input view's token makes this a child window of
        // the keyboard.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        // Not focusable, so the text field being edited keeps its focus while the dialog is up.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel also mutes voice, then falls through to share the close handling.
            case R.id.dialog_cancel:
                VoiceSDKManager.getInstance().setMuted(true);
                // fall through
            case R.id.close:
                StatisticUtil.recordId(100482);
                dismiss();
                break;
            case R.id.go_to_setting:
                StatisticUtil.recordId(100483);
                dismiss();
                VoiceSDKManager.getInstance().setMuted(true);
                jumpToPermissionSetting();
                // Posted on the current thread's Handler 200 ms after the details page is
                // requested; NEW_TASK with CLEAR_TASK starts the voice settings screen in a
                // cleared task.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, Voice2SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the system details screen for this package, where permissions can be granted. The
     * helper is built from the application instance and only its context is used; the intent
     * carries NEW_TASK for starting from that context.
     */
    private void jumpToPermissionSetting() {
        PermissionHelper permissionHelper = new PermissionHelper(App.getInstance());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + permissionHelper.context.getPackageName()));
        permissionHelper.context.startActivity(intent);
    }

    private void dismiss() {
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
        }
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.AUDIO_PERMISSION;
    }
}
