/*
 * Dialog that lets the user rate a skin with stars and an optional comment of up to 200
 * characters, then sends both to the comment server. showDialog stores the skin id in the
 * arguments, and onCreateView reads it, binds the views and wires the listeners that turn submit
 * on and off. Submitting runs a three-step bolts chain: a no-op start on the UI thread, the HTTP
 * request on a background thread, and result handling back on the UI thread. That last step
 * toasts, asks the host to reload comments on success and dismisses the dialog.
 */
package com.baidu.alredor.skins;

import com.baidu.simeji.skins.CustomSkinDetailActivity;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public final class CustomRatingDialog extends NoTitleDialogFragment {
    EditText commentInput;
    TextView countText;
    RatingBar ratingBar;
    Button submitButton;
    ScrollView scrollView;
    String skinId;
    /**
     * Host activity captured in onCreateView; cleared after a successful submit has asked it to
     * reload comments, so the reload is requested only once.
     */
    Activity activity;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), R.layout.dialog_custom_rate_layout, null);

        // Requires the arguments set by showDialog; a fragment created without setArguments gets
        // null from getArguments() and throws here.
        this.skinId = this.getArguments().getString("skin_id");
        this.activity = getActivity();
        this.scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
        this.submitButton = (Button) contentView.findViewById(R.id.submit);
        this.countText = (TextView) contentView.findViewById(R.id.number_count);
        this.ratingBar = (RatingBar) contentView.findViewById(R.id.rating_bar);
        this.commentInput = (EditText) contentView.findViewById(R.id.comment_content);

        // Submit stays off until text is typed or the rating changes.
        this.submitButton.setEnabled(false);
        this.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                // The counter shows the current length against 200, e.g. 57 characters gives
                // "57/200".
                String countStr = String.format("%d/200", Integer.valueOf(editable.toString().length()));
                CustomRatingDialog.this.countText.setText(countStr);
                int count = editable.toString().length();
                // Above 200 characters the counter turns red and submit is disabled; 201
                // characters shows "201/200" and blocks sending.
                if (count > 200) {
                    CustomRatingDialog.this.countText.setTextColor(Color.parseColor("#8AFF0000"));
                    CustomRatingDialog.this.submitButton.setEnabled(false);
                } else {
                    CustomRatingDialog.this.countText.setTextColor(Color.parseColor("#4D000000"));
                    CustomRatingDialog.this.submitButton.setEnabled(true);
                }
                // An empty comment overrides the enable above: at 0 characters submit ends up
                // disabled and the input switches from the stroked background back to the plain
                // gray one.
                if (count > 0) {
                    CustomRatingDialog.this.commentInput.setBackgroundDrawable(CustomRatingDialog.this.getContext().getResources().getDrawable(R.drawable.background_gray_corners_stroke));
                } else {
                    CustomRatingDialog.this.submitButton.setEnabled(false);
                    CustomRatingDialog.this.commentInput.setBackgroundDrawable(CustomRatingDialog.this.getContext().getResources().getDrawable(R.drawable.background_gray_corners));
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Runs on every focus change, whether focus is gained or lost, and each change posts its
        // own delayed scroll.
        this.commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // Wait for the soft keyboard before scrolling to the bottom
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public final void run() {
                                CustomRatingDialog.this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                        , 500L);
            }
        });

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Ignores the click while ClickThrottle reports throttling.
                if(ClickThrottle.isThrottled()){
                    return;
                }
                final String comment = CustomRatingDialog.this.commentInput.getText().toString();
                final float star = CustomRatingDialog.this.ratingBar.getRating();
                final AccountInfo info = AccountManager2.getInstance().loadAccountInfo();
                // With no stored account nothing is sent, no message is shown and the dialog stays
                // open.
                if (info != null) {
                    // The first task does nothing; it only starts the chain so the request can
                    // follow on the background executor.
                    Task.call( new Callable<Object>() {
                                  @Override
                                  public final Object call() {
                                      return null;
                                  }
                              }, Task.UI_THREAD_EXECUTOR)
                            .continueWith(
                                    new Continuation<Object, Object>() {
                                        @Override
                                        public final Object then(Task<Object> task) throws Exception {
                                            String response;
                                            // Only the comment is URL-encoded; the user id, token
                                            // and skin id are appended as they are, and the float
                                            // rating prints like 4.0 or 3.5.
                                            response = NetworkUtils.get(ServerConfig.ApiUrls.commentSkinUrl + "?uuid=" + AlredorMultiProcessPreference.getUserId(App.getInstance()) + "&access_token=" + info.accessToken + "&sid=" + CustomRatingDialog.this.skinId + "&comment=" + URLEncoder.encode(comment, "UTF-8") + "&star=" + star);
                                            // Throwing marks the task faulted, which the UI step
                                            // below turns into the failure toast.
                                            if (response == null) {
                                                throw new RuntimeException("comment fail");
                                            }
                                            JSONObject json = new JSONObject(response);
                                            // optInt returns 0 when errno is missing, so a JSON
                                            // reply without errno counts as success; a reply that
                                            // is not JSON throws while parsing and fails.
                                            if (json.optInt("errno") != 0) {throw new RuntimeException("comment fail result is " + response);}

                                            return null;
                                        }
                                    }
                                    , Task.BACKGROUND_EXECUTOR)
                            .continueWith(
                                    new Continuation<Object, Object>() {
                                        @Override
                                        public final Object then(Task<Object> task) {
                                            // continueWith runs whether or not the request failed,
                                            // so both outcomes are handled here.
                                            if (task.isFaulted()) {
                                                ToastManager.getInstance().showToast(App.getInstance().getResources().getString(R.string.submit_fail), Toast.LENGTH_SHORT);
                                            } else {
                                                ToastManager.getInstance().showToast(App.getInstance().getResources().getString(R.string.submit), Toast.LENGTH_SHORT);
                                                // Disables submit after success so another tap
                                                // cannot send again before the dialog closes.
                                                CustomRatingDialog.this.submitButton.setEnabled(false);
                                                if (CustomRatingDialog.this.activity instanceof CustomSkinDetailActivity) {
                                                    ((CustomSkinDetailActivity) CustomRatingDialog.this.activity).loadComments();
                                                    CustomRatingDialog.this.activity = null;
                                                }
                                            }
                                            // The request can finish after the fragment was
                                            // removed; isAdded covers that, and
                                            // dismissAllowingStateLoss avoids the state-loss
                                            // exception if the host has already saved its state.
                                            if (CustomRatingDialog.this.isAdded()) {
                                                CustomRatingDialog.this.dismissAllowingStateLoss();
                                            }
                                            return null;
                                        }
                                    }
                                    , Task.UI_THREAD_EXECUTOR);
                }
            }
        });

        // Any rating change enables submit, bypassing the comment length checks in the text
        // watcher.
        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public final void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                CustomRatingDialog.this.submitButton.setEnabled(true);
            }
        });
        return contentView;
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the scroll view
            // can bring the input and submit button into view.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    /**
     * The skin id travels in the arguments bundle, which the fragment framework keeps across
     * recreation, and is read back in onCreateView.
     */
    public static void showDialog(android.support.v4.app.FragmentManager manager, String skinId) {
        CustomRatingDialog dialog = new CustomRatingDialog();
        Bundle args = new Bundle();
        args.putString("skin_id", skinId);
        dialog.setArguments(args);
        dialog.show(manager, "CustomRatingDialog");
    }
}
