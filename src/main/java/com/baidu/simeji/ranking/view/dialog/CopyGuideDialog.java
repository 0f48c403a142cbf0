/*
 * A cancelable copy-guide dialog whose close and "know" buttons both simply dismiss it.
 */
package com.baidu.simeji.ranking.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zalbetia.R;

public final class CopyGuideDialog extends Dialog implements View.OnClickListener {

    public CopyGuideDialog(Context context) {
        super(context, R.style.dialogNoTitleDialogSessionLog);

        // The layout must contain both the close and btn_know views, since their listeners are set
        // without a null check.
        View rootView = View.inflate(context, R.layout.dialog_copy_guide, null);
        View closeButton = rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        View knowButton = rootView.findViewById(R.id.btn_know);
        knowButton.setOnClickListener(this);

        // Back press and touches outside the dialog dismiss it too.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
