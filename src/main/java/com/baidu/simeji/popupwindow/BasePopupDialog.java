/*
 * Builds its whole view tree in the constructor: a frame tinted half-transparent black, holding a
 * white panel pinned to the bottom with the title, the summary and a row of buttons. Texts start
 * empty and come from the setters. Both buttons send their clicks to this view's onClick, which
 * tells them apart by the ids set on them.
 */
package com.baidu.simeji.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetia.R;

/**
 * A panel at the bottom of its window with a title, a summary and two buttons. Subclasses handle
 * the button clicks; close hands the closing to the listener, which owns the window.
 */
public abstract class BasePopupDialog extends FrameLayout implements View.OnClickListener {

    public interface BottomDialogViewListener {
        void close();
    }

    private final TextView titleView;
    private final TextView summaryView;
    private final Button okButton;
    private final Button cancelButton;
    private BottomDialogViewListener listener;

    public BasePopupDialog(Context context) {
        super(context);
        // 0x80000000 is black at half opacity; it shows wherever the frame extends past the panel.
        setBackgroundColor(0x80000000);
        // The panel gets 16 dp of padding on every side, converted to pixels once for this
        // screen's density.
        int padding = dp(16);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        addView(panel, panelParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        panel.addView(titleView);

        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        summaryView.setPadding(0, dp(8), 0, dp(8));
        panel.addView(summaryView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // End gravity pushes the buttons to the trailing edge, and cancel is added first, so it
        // sits before ok.
        buttons.setGravity(Gravity.END);
        panel.addView(buttons);

        cancelButton = new Button(context);
        cancelButton.setId(R.id.bottom_dialog_cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton);

        okButton = new Button(context);
        okButton.setId(R.id.bottom_dialog_ok);
        okButton.setOnClickListener(this);
        buttons.addView(okButton);
    }

    /**
     * Converts dp to pixels for the screen's density and truncates the result; for example, 16 dp
     * at density 2.0 gives 32 px, and at 1.5 gives 24 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSummary(String summary) {
        summaryView.setText(summary);
    }

    public void setOk(String ok) {
        okButton.setText(ok);
    }

    /**
     * An empty text hides the cancel button.
     */
    public void setCancel(String cancel) {
        cancelButton.setText(cancel);
        // A null text counts as empty too. GONE, unlike INVISIBLE, frees the button's space,
        // leaving ok alone at the end of the row.
        cancelButton.setVisibility(cancel == null || cancel.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setBottomDialogViewListener(BottomDialogViewListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener this does nothing.
     */
    public void close() {
        if (listener != null) {
            listener.close();
        }
    }

    public void onBackPressed() {
        close();
    }
}
