/*
 * Shows a two-step power saving dialog whose quoted phrases are drawn in black. Step 1 marks one
 * quoted phrase and step 2 up to two. The OK button and the whole view share one click listener,
 * which the caller must assign before the view is created. After the first layout pass, each
 * step's TextView is fixed at the line count it measured. Dismissing clears the listener and
 * finishes the host activity.
 */
package com.baidu.alredor.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.baidu.simeji.base.NoTitleDialogFragment;
import com.zalbetia.R;

@SuppressWarnings("PointlessBooleanExpression")
public final class PowerSaveDialog extends NoTitleDialogFragment {
    /**
     * Read in onCreateView, so it must be set before the dialog is shown.
     */
    View.OnClickListener clickListener;
    /**
     * Makes the first-layout work run only once, even though global layout events repeat.
     */
    private boolean layoutDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.power_save_dialog, null);
        view.findViewById(R.id.ok).setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        final TextView step1 = (TextView) view.findViewById(R.id.step1);
        final TextView step2 = (TextView) view.findViewById(R.id.step2);
        view.findViewById(R.id.ok).setOnClickListener(clickListener);

        String stringStep1Start = getResources().getString(R.string.power_save_dialog_step1);
        String stringStep2 = getResources().getString(R.string.power_save_dialog_step2);

        SpannableStringBuilder builderStep1 = new SpannableStringBuilder(stringStep1Start);
        SpannableStringBuilder builderStep2 = new SpannableStringBuilder(stringStep2);
        ForegroundColorSpan blackSpan;

        int start = 0;
        int end = 0;
        // Finds the first pair of double quotes. Example: for Open "Settings" now, start is 5 and
        // end is 14, so the span covers indexes 5 to 15 and includes both quotes.
        start = stringStep1Start.indexOf("\"", 0);
        end = stringStep1Start.indexOf("\"", start + 1);
        // A quote at index 0, or a missing quote (-1), skips the highlight.
        if (start > 0 && end > 0) {
            blackSpan = new ForegroundColorSpan(Color.BLACK);
            builderStep1.setSpan(blackSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        start = stringStep2.indexOf("\"", 0);
        end = stringStep2.indexOf("\"", start + 1);
        if (start > 0 && end > 0) {
            blackSpan = new ForegroundColorSpan(Color.BLACK);
            builderStep2.setSpan(blackSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Searches for a second quoted pair, starting just past the first pair's closing quote, so
        // step 2 can mark two phrases.
        int start2 = stringStep2.indexOf("\"", end + 1);
        end = stringStep2.indexOf("\"", start2 + 1);
        if (start2 > 0 && end > 0) {
            blackSpan = new ForegroundColorSpan(Color.BLACK);
            builderStep2.setSpan(blackSpan, start2, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        step1.setText(builderStep1);
        step2.setText(builderStep2);

        view.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings({"deprecation"})
                @Override
                public void onGlobalLayout() {
                    if (!layoutDone) {
                        layoutDone = true;
                        // setLines pins each TextView to the line count measured in this first
                        // layout, which fixes its height.
                        step1.setLines(step1.getLineCount());
                        step2.setLines(step2.getLineCount());
                        // removeOnGlobalLayoutListener exists from API 16 onward. Older versions
                        // use the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT > 15) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing also drops the listener and finishes the host Activity, when there
        // is one.
        super.onDismiss(dialog);
        // Clears the listener after super.onDismiss.
        clickListener = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
