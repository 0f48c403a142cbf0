/*
 * Click handler that records statistic id 100198, dismisses the shared dialog through
 * DialogHolder, then opens the feedback flow with FeedbackActivity.sendFeedback using the context
 * given at construction.
 */
package com.baidu.alredor.skins;

import android.content.Context;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.settings.FeedbackActivity;

public final class FeedbackClickListener implements View.OnClickListener {
    final DialogHolder holder;
    final Context context;

    public FeedbackClickListener(DialogHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        StatisticUtil.recordId(100198);
        this.holder.dismissDialog();
        FeedbackActivity.sendFeedback(this.context);
    }
}
