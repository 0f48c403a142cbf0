/*
 * Handles statistic intents one at a time on the IntentService worker thread. The action name is
 * taken from the "statistic_action" extra, falling back to the intent's action, and the intent is
 * dropped when both are null. StatisticManager.checkConfig runs before any branch, then each
 * action is routed to ActionStatistic, UuReporter or StatisticManager. APP_START and unknown
 * actions do nothing.
 */
package com.baidu.alredor.common.statistic;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import com.baidu.simeji.common.statistic.StatisticManager;

public class StatisticService extends IntentService {
    public StatisticService() {
        super("StatisticService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        StatisticManager.checkConfig();
        String action = intent.getStringExtra("statistic_action");
        if (action == null) {
            action = intent.getAction();
            if (action == null) {
                return;
            }
        }
        switch (action) {
            case "com.baidu.alredor.common.push.ACTION.WRITE_STATISTIC": {
                // Ids of zero or below, including the -1 default for a missing extra, record
                // nothing. A saved action is followed by a throttled upload, and ids above 400000
                // also resend the last UU extra.
                final int id = intent.getIntExtra("statistic_id", -1);
                String value = intent.getStringExtra("statistic_extra");
                boolean ignoreTime = intent.getBooleanExtra("ignore_time", false);
                if (id > 0) {
                    ActionStatistic.saveAction(this, id, value, ignoreTime);
                    ActionStatistic.tryUpload(this, false, false);
                    if (ActionStatistic.isCountAction(id)) {
                        UuReporter.uploadLastUuExtra(this);
                    }
                }
                break;
            }
            case "com.baidu.alredor.common.push.ACTION.WRITE_BATCH_STATISTIC": {
                String value = intent.getStringExtra("statistic_extra");
                // A null or malformed extra is logged inside saveBatchActions and nothing is
                // saved; the UU extra is still resent below.
                ActionStatistic.saveBatchActions(this, value);
                ActionStatistic.tryUpload(this, false, false);
                UuReporter.uploadLastUuExtra(this);
                break;
            }
            case "com.baidu.alredor.common.push.SEND_ACTION_STATISTIC": {
                // Forces an upload regardless of the interval, unless one is already pending.
                ActionStatistic.tryUpload(this, true, false);
                break;
            }
            case "com.baidu.alredor.common.push.SAVE_APPSFLYER_REFERRER": {
                String referrer = intent.getStringExtra("extra_referrer");
                String campaign = intent.getStringExtra("extra_campaign");
                // Returns only when both values are empty; each non-empty value is saved on its
                // own.
                if (TextUtils.isEmpty(referrer) && TextUtils.isEmpty(campaign)) {
                    return;
                }
                if (!TextUtils.isEmpty(referrer)) {
                    StatisticManager.saveAppsflyerReferrer(this, referrer);
                }
                if (!TextUtils.isEmpty(campaign)) {
                    StatisticManager.saveAppsflyerCampaign(this, campaign);
                }
                break;
            }
            case "com.baidu.alredor.common.push.INSTALL_REFERRER": {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String referrer = intent.getStringExtra("referrer");
                // An empty referrer is stored as "unknown", so this branch always saves a value.
                referrer = TextUtils.isEmpty(referrer) ? "unknown" : referrer;
                StatisticManager.saveReferrer(this, referrer);
                UuReporter.uploadLastUuExtra(this);
                break;
            }
            case "com.baidu.alredor.common.push.SEND_UU_STATISTIC": {
                String value = intent.getStringExtra("statistic_extra");
                // The value is stored before sending so the uploadLastUuExtra calls in other
                // branches can resend it later.
                StatisticManager.saveLastUuExtra(this, value);
                UuReporter.sendUuStatistic(this, value);
                break;
            }
            case "com.baidu.alredor.common.push.CONNECTIVITY_CHANGE": {
                // A connectivity change retries the throttled upload and resends the last UU
                // extra.
                ActionStatistic.tryUpload(this, false, false);
                UuReporter.uploadLastUuExtra(this);
                break;
            }
            case "com.baidu.alredor.common.push.APP_START": {
                break;
            }
            case "com.baidu.alredor.common.push.APP_UPDATE": {
                /*
                当app更新或做出大体改变后，为避免还在外层文件堆积的文件未传输上去，尝试遍历其他层文件
                 */
                ActionStatistic.uploadPendingFiles(this);
                break;
            }
            default:
                break;
        }
    }
}
