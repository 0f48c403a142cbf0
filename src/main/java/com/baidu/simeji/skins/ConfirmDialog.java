/*
 * Tracks one update prompt dialog and the statistics for how it ends. Both click listeners set the
 * shared confirmed flag, record a statistic id picked by whether the prompt is for stickers, and
 * close the dialog; the update button then calls RateAppFragment.rateApp. DismissListener runs on
 * any close, records a third id only when no button set the flag, and then tells InputViewSwitcher
 * the update dialog is gone.
 */
package com.baidu.simeji.skins;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.content.DialogInterface;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;

public final class ConfirmDialog {
    /**
     * Starts false and is set by either button; DismissListener reads it to tell a button choice
     * from any other way of closing.
     */
    public boolean confirmed;
    public Context context;
    public Dialog dialog;

    public ConfirmDialog(Context context) {
        confirmed = false;
        this.context = context;
    }

    /**
     * The reference is cleared after dismissing, so a second call, or a call before any dialog is
     * set, does nothing.
     */
    protected final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static final class GoUpdateClickListener implements View.OnClickListener {
        final boolean forSticker;
        final Context context;
        final ConfirmDialog confirmDialog;

        public GoUpdateClickListener(ConfirmDialog confirmDialog, boolean forSticker, Context context) {
            this.confirmDialog = confirmDialog;
            this.forSticker = forSticker;
            this.context = context;
        }

        @Override
        public final void onClick(View v) {
            // Set before dismiss() so that a DismissListener attached to this dialog already sees
            // the choice and skips its own statistic.
            this.confirmDialog.confirmed = true;
            int resId = 0x18795;
            // The sticker prompt uses its own statistic id in place of the default one.
            if (forSticker) {
                resId = 0x187bc;
            }

            StatisticUtil.recordId(resId);
            this.confirmDialog.dismiss();
            RateAppFragment.rateApp(this.context);
        }
    }

    public static final class TryLaterClickListener implements View.OnClickListener {
        final boolean forSticker;
        final ConfirmDialog confirmDialog;

        public TryLaterClickListener(ConfirmDialog confirmDialog, boolean forSticker) {
            this.confirmDialog = confirmDialog;
            this.forSticker = forSticker;
        }

        @Override
        public final void onClick(View v) {
            this.confirmDialog.confirmed = true;
            int resId = 0x18796;
            if (forSticker) {
                resId = 0x187bd;
            }

            StatisticUtil.recordId(resId);
            this.confirmDialog.dismiss();
        }
    }

    public static final class DismissListener implements DialogInterface.OnDismissListener {
        final boolean forSticker;
        final ConfirmDialog confirmDialog;

        public DismissListener(ConfirmDialog confirmDialog, boolean forSticker) {
            this.confirmDialog = confirmDialog;
            this.forSticker = forSticker;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Only a close without a button press (back key, outside touch) records this id.
            if (!this.confirmDialog.confirmed) {
                int resId = 0x18799;
                if (forSticker) {
                    resId = 0x187be;
                }

                StatisticUtil.recordId(resId);
            }

            // Runs on every dismissal, whether or not a button was used.
            InputViewSwitcher.getInstance().dismissUpdateDialog();
        }
    }
}
