/*
 * Dialog fragment offering to download pending skin updates, queued by DialogManager with priority
 * 3. onShown records a statistic and stores the show time, which DialogManager's update check
 * reads for its three-hour gap and daily reset. The view has three exits. The cancel button just
 * dismisses. The confirm button parses the JSON array stored under key_skin_update_list and hands
 * it to SkinDataProvider. A tap on the root layout records a statistic and dismisses.
 */
package com.baidu.simeji.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SkinUpdateDialog extends NoTitleDialogFragment implements DialogContent{

    @Override
    public void onShown() {
        if (DebugLog.DEBUG) {
            DebugLog.d("SkinUpdateDialog", "\u76ae\u80a4\u5347\u7ea7\u5f39\u7a97\u5c55\u793a");
        }
        StatisticUtil.recordId(100186);
        // The show time is stored here, unlike the counters, which DialogManager raises when it
        // queues the dialog.
        AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "key_skin_update_list_show_time", System.currentTimeMillis());
    }

    public String getDialogTag() {
        return "SkinUpdateDialog";
    }

    public int getPriority() {
        return 3;
    }

    /**
     * The fragment is the content itself, so the same object is both queued and added to the
     * FragmentManager.
     */
    public android.support.v4.app.DialogFragment getFragment() {
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog cannot be closed by touching outside it; the ways out are the two buttons and
        // the root layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_skin_update, null);
        FrameLayout rootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        TextView title = (TextView) view.findViewById(R.id.skin_update_content_tv);
        String emojiStr = "\uD83C\uDF89";
        String ghostStr = "\uD83D\uDC7B";
        String balloonStr = "\uD83C\uDF88";
        // The title wraps the localized text with the characters defined just above.
        String titleText = emojiStr + getString(R.string.skin_update_content) + ghostStr + balloonStr;
        title.setText(titleText);
        TextView cancelTextView = (TextView) view.findViewById(R.id.skin_update_no_tv);
        cancelTextView.setText(R.string.dialog_button_update_later);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the exception dismiss would throw after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
        });

        TextView yesTextView = (TextView) view.findViewById(R.id.skin_update_yes_tv);
        yesTextView.setText(R.string.dialog_button_update_skin);
        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtil.recordId(100187);
                String updateJson = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_skin_update_list", "");
                // With no stored list, the confirm button only records and dismisses.
                if (!TextUtils.isEmpty(updateJson)) {
                    updateJson = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_skin_update_list", "");
                    JSONArray jsonArray = null;
                    try {
                        // A malformed list is logged and nothing is downloaded; the dialog is
                        // dismissed either way.
                        jsonArray = new JSONArray(updateJson);
                        SkinDataProvider.downloadSkinUpdates(App.getInstance(), jsonArray);
                    } catch (JSONException e) {
                        DebugLog.e(e);
                    }
                }
                dismissAllowingStateLoss();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtil.recordId(100188);
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
