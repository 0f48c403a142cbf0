/*
 * Shows a data-collection prompt as a plain FrameLayout rather than a Dialog. The constructor
 * inflates the layout, joins four string resources into one styled text with a privacy link and an
 * agreement link, and wires the OK button. Tapping either link or OK ends in dismiss, which only
 * notifies the CloseListener, so any hiding has to happen in the listener registered with
 * setDismissListener. Both link handlers first record a shared preference flag saying a link was
 * clicked.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.alredor.util.UrlUtils;
import com.zalbetia.R;

public final class DataCollectionDialog extends FrameLayout {
    private TextView contentView;
    private CloseListener dismissListener;
    private OnClickListener okClickListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            DataCollectionDialog.this.dismiss();
        }
    };
    private TextView okButton;

    /**
     * Opens the agreement page in whatever app handles VIEW for the formatted URL;
     * UrlUtils.formatWebUrl fills in the template's two positional placeholders.
     */
    final class AgreementLinkSpan extends ClickableSpan {
        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required when startActivity is called from a context that is not an
            // Activity; CLEAR_TOP clears activities above an existing instance of the target in
            // that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String agreementUrl = UrlUtils.formatWebUrl("https://www.app-vendor.example/page/partner/%1$s/%2$s/agreement.html");
            intent.setData(Uri.parse(agreementUrl));
            // Checking for a handler first turns a missing browser into a toast instead of an
            // ActivityNotFoundException.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
            }
            // The click is recorded and the prompt dismissed whether or not the browser opened.
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_has_clicked_data_collection_dialog_link", true);
            DataCollectionDialog.this.dismiss();
        }
    }

    public interface CloseListener {
        void close();
    }

    /**
     * Opens the in-app privacy screen, then records the same clicked flag as the agreement link
     * and dismisses.
     */
    final class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public final void onClick(View view) {
            PrivacyActivity.start(getContext());
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_has_clicked_data_collection_dialog_link", true);
            DataCollectionDialog.this.dismiss();
        }
    }

    public DataCollectionDialog(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.dialog_data_collection_prompt, this);
        String content = context.getResources().getString(R.string.data_collection_dialog_content);
        String policy = context.getResources().getString(R.string.data_collection_dialog_policy);
        String join = context.getResources().getString(R.string.data_collection_dialog_content_join);
        String agreement = context.getResources().getString(R.string.data_collection_dialog_agreement);
        int contentLength = content.length();
        int policyLength = policy.length();
        int joinLength = join.length();
        // The span offsets below depend on this concatenation order. For example, with content,
        // policy and join lengths of 10, 6 and 5, the privacy link covers 10 to 16 and the
        // agreement link runs from 21 to the end of the text.
        SpannableStringBuilder span = new SpannableStringBuilder((((content + policy) + join) + agreement));
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#8A000000")), 0, contentLength - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new PrivacyLinkSpan(), contentLength, contentLength + policyLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00ADFF")), contentLength, ((contentLength + policyLength) - 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#8A000000")), contentLength + policyLength, ((contentLength + policyLength) + joinLength) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AgreementLinkSpan(), (contentLength + policyLength) + joinLength, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00ADFF")), (contentLength + policyLength) + joinLength, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.contentView = (TextView) findViewById(R.id.data_collection_content);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.contentView.setText(span);
        this.okButton = (TextView) findViewById(R.id.data_collection_btn_ok);
        this.okButton.setOnClickListener(this.okClickListener);
    }

    /**
     * Calls the close listener when one is set; with none registered, the view stays as it is.
     */
    public final void dismiss() {
        if (this.dismissListener != null) {
            this.dismissListener.close();
        }
        this.okClickListener = null;
    }

    public final void setDismissListener(CloseListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
