/*
 * Backs a dialog that lets the user resize the keyboard by dragging, plus its close and reset
 * buttons. The shared fields hold the dialog, the resized layout, the bottom bar hidden during a
 * drag, the touch start position and the height at open time. AdjustTouchListener turns vertical
 * drags into new heights through KeyboardHeightManager and refreshes the input view;
 * ResetClickListener restores the default height. On dismissal DismissListener compares the final
 * height with initialHeight and records whether it grew or shrank.
 */
package com.baidu.simeji.skins;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.content.DialogInterface;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.App;

public final class KeyboardHeightDialog {
    public Context context;
    public Dialog dialog;
    public LinearLayout layout;
    public LinearLayout bottomLayout;
    public TextView titleView;
    public TextView messageView;
    /**
     * Y of the ACTION_DOWN that began the current drag; move and up events measure from it, and it
     * is set back to 0 at the end.
     */
    int lastTouchY;

    /**
     * Height recorded at open time; DismissListener compares the final height with it.
     */
    public int initialHeight;

    public KeyboardHeightDialog(Context context) {
        this.context = context;
    }

    /**
     * Clears the reference after dismissing, so repeated calls do nothing.
     */
    protected final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static final class CloseClickListener implements View.OnClickListener {
        final KeyboardHeightDialog heightDialog;

        public CloseClickListener(KeyboardHeightDialog heightDialog) {
            this.heightDialog = heightDialog;
        }

        @Override
        public final void onClick(View v) {
            StatisticUtil.recordId(0x187bf);
            this.heightDialog.dismiss();
        }
    }

    public static final class ResetClickListener implements View.OnClickListener {
        final KeyboardHeightDialog heightDialog;

        public ResetClickListener(KeyboardHeightDialog heightDialog) {
            this.heightDialog = heightDialog;
        }

        @Override
        public final void onClick(View v) {
            StatisticUtil.recordId(0x187c0);
            // The dialog closes before the height is reset and the input view refreshed with it.
            this.heightDialog.dismiss();
            KeyboardHeightManager.resetHeight();
            InputViewSwitcher.getInstance().ime.refreshInputView();
            InputViewSwitcher.getInstance();
            InputViewSwitcher.hideSugStatic();
        }
    }

    public static final class AdjustTouchListener implements View.OnTouchListener {
        /**
         * Smallest drag distance in pixels that changes the height; shorter drags leave the layout
         * alone.
         */
        final int touchThreshold;
        final KeyboardHeightDialog heightDialog;

        public AdjustTouchListener(KeyboardHeightDialog heightDialog, int touchThreshold) {
            this.heightDialog = heightDialog;
            this.touchThreshold = touchThreshold;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The bottom bar is hidden for the length of the drag and shown again on up or
                // cancel.
                this.heightDialog.lastTouchY = ((int) event.getY());
                if (this.heightDialog.bottomLayout != null) {
                    this.heightDialog.bottomLayout.setVisibility(View.INVISIBLE);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Upward drags give a positive delta and a taller keyboard: down at y=500, up at
                // y=460 gives delta 40, so a height of 600 becomes 640 when touchThreshold is 40
                // or less.
                int delta = this.heightDialog.lastTouchY - ((int) event.getY());

                if (InputViewSwitcher.getInstance().ime == null) {
                    // With no input method available the event is consumed at once, before
                    // lastTouchY is reset and the bottom bar shown again.
                    return true;
                }

                if (this.heightDialog.layout != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.heightDialog.layout.getLayoutParams();
                    int temp = lp.height + delta;
                    // This equals the absolute value of delta, so the check compares drag distance
                    // with touchThreshold.
                    int abs = Math.abs(lp.height - temp);
                    if (abs >= this.touchThreshold) {
                        KeyboardHeightManager.setKeyboardHeight(App.getInstance(), temp);
                        // The layout takes the height the manager reports with padding, not temp,
                        // so the dialog follows the stored value.
                        lp.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                        this.heightDialog.layout.setLayoutParams(lp);
                        InputViewSwitcher.getInstance().ime.refreshInputView();
                    }
                }

                this.heightDialog.lastTouchY = 0;
                if (this.heightDialog.bottomLayout != null) {
                    this.heightDialog.bottomLayout.setVisibility(View.VISIBLE);
                }

                InputViewSwitcher.getInstance();
                // Once a drag ends, the keyboard-size-changed notice goes out whether or not the
                // height changed.
                InputViewSwitcher.onKeyboardSizeChangedStatic();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same resize as on release, applied live while dragging; delta is still measured
                // from the ACTION_DOWN position.
                delta = this.heightDialog.lastTouchY - ((int) event.getY());
                if (this.heightDialog.layout != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.heightDialog.layout.getLayoutParams();
                    int temp = lp.height + delta;
                    int abs = Math.abs(lp.height - temp);
                    if (abs >= this.touchThreshold) {
                        KeyboardHeightManager.setKeyboardHeight(App.getInstance(), temp);
                        lp.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                        this.heightDialog.layout.setLayoutParams(lp);
                        if (InputViewSwitcher.getInstance().ime != null) {
                            InputViewSwitcher.getInstance().ime.refreshInputView();
                        }
                    }
                }
                break;
            }
            return true;
        }
    }

    public static final class DismissListener implements DialogInterface.OnDismissListener {
        final KeyboardHeightDialog heightDialog;

        public DismissListener(KeyboardHeightDialog heightDialog) {
            this.heightDialog = heightDialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Statistics are recorded only when the dialog opened at the default height; an equal
            // final height records nothing.
            if (KeyboardHeightManager.isDefaultHeight(this.heightDialog.initialHeight)) {
                int height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                // Growing and shrinking get separate ids; the return keeps the shrink check from
                // running after a grow.
                if (height > this.heightDialog.initialHeight) {
                    StatisticUtil.recordId(0x187c2);
                    return;
                }

                if (height < this.heightDialog.initialHeight) {
                    StatisticUtil.recordId(0x187c3);
                }
            }
        }
    }
}
