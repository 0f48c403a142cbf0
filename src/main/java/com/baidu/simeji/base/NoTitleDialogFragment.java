package com.baidu.simeji.base;

import com.baidu.simeji.App;
import com.zalbetia.R;

public class NoTitleDialogFragment extends android.support.v4.app.DialogFragment {
    public NoTitleDialogFragment() {
        super();
        // The style is set in the constructor, so every instance uses NoTitleDialog.
        this.setStyle(STYLE_NORMAL, R.style.NoTitleDialog);
    }

    /**
     * With allowStateLoss the dialog also goes after the activity saved its state.
     */
    public void dismissDialog(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        App.doNothing();
    }
}
