package com.baidu.simeji.dictionary.log2;

import android.text.TextUtils;

import com.lantavel.core.ime.api.view.MetricsHelper;
import com.baidu.global.lib.statistic.AbsLog;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.AppConfig;
import com.baidu.alredor.theme.ThemeManager2;
import com.appcontext.AppContextProvider;
import com.c.c.SubRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton sink for word records. Each record batch is wrapped in the JSON header from
 * buildPayload and the footer from LocalRecordHelper, then passed to AbsLog, which stores it under
 * the "wordLog" directory and uploads it to url.
 */
public class WordLog extends AbsLog {
    private static volatile WordLog instance;
    private static volatile String uid;
    private final static String url = ServerConfig.ApiUrls.getStatisUrl() + "coredata/common?product=facemoji&device=android&type=wordlog";
    private Map<String, String> params = new HashMap<>();

    private WordLog() {
    }

    public static WordLog getInstance() {
        if (instance == null) {
            synchronized (WordLog.class) {
                if (instance == null) {
                    instance = new WordLog();
                }
            }
        }
        return instance;
    }

    /**
     * 写入日志
     */
    public final void logRecord(String records, String subtypes, String md5) {
        if (!TextUtils.isEmpty(records)) {
            // The header ends with an open "records" array, so records must be the array body and
            // the footer is expected to close it. Null or empty records write nothing.
            String header = buildPayload(LocalRecordHelper.getUid(), subtypes, md5);
            LocalRecordHelper.getInstance();
            String footer = LocalRecordHelper.getRecordFooter();
            super.log(header + records + footer);
        }
    }

    /**
     * 立即记录
     */
    public final void recordNow(String records, String subtypes, String md5) {
        if (!TextUtils.isEmpty(records)) {
            // Only this path updates the static uid, so reportUid sends nothing until recordNow
            // has run at least once with non-empty records.
            uid = LocalRecordHelper.getUid();
            if (DebugLog.DEBUG) {
                DebugLog.d("WordLog", "写入WordLog的uid:" + uid);
            }
            String header = buildPayload(uid, subtypes, md5);
            LocalRecordHelper.getInstance();
            String footer = LocalRecordHelper.getRecordFooter();
            super.recordImmediately(header + records + footer);
        }
    }

    public static void reportUid() {
        if (DebugLog.DEBUG) {
            DebugLog.d("WordLog", "打点上报的uid:" + uid);
        }
        if (!TextUtils.isEmpty(uid)) {
            StatisticLogger.logEvent(200777, uid);
        }
    }

    @Override
    public String getDir() {
        return "wordLog";
    }

    @Override
    public int getRate() {
        return 100;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * 是否允许上传
     */
    @Override
    public boolean getSwitch() {
        // Upload requires both the pickup switch and global reporting to be on.
        return SessionLogHelper.getInstance().isPickupSwitchOn() && ReportConfig.isGlobalReportEnabled();
    }

    @Override
    public void report() {
        // When isLocalBackdoorOn() is true, no upload happens from here.
        if (SessionLogHelper.getInstance().isLocalBackdoorOn()) {
            return;
        }
        super.report();
    }

    private static String buildPayload(String uid, String subtypes, String md5) {
        LocalRecordHelper.getInstance();
        String mixString = LocalRecordHelper.getSubtypeIds();

        String model = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;

        int width = MetricsHelper.getKeyWidth(AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext());
        int heightWithoutRow = MetricsHelper.getRowHeight(AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext());
        int heightWithRow = MetricsHelper.getKeyHeight(AppContextProvider.AppContextHolder.getInstance().getContext().getApplicationContext());

        String dictMD5;

        // Both null/empty and the literal "empty" become "", so the header then carries an empty
        // md5 field.
        if (TextUtils.isEmpty(md5) || TextUtils.equals(md5, "empty")) {
            dictMD5 = "";
        } else {
            dictMD5 = md5;
        }
        // 截取MD5后7位
        if (!TextUtils.isEmpty(dictMD5) && dictMD5.length() >= 7) {
            // Keeps the last 7 characters, e.g. "0123456789abcdef" becomes "9abcdef". Values
            // shorter than 7 characters are kept whole.
            dictMD5 = dictMD5.substring(dictMD5.length() - 7);
        }
        if (TextUtils.isEmpty(dictMD5)) {
            dictMD5 = "";
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "dictMD5 from file, 词典后7位MD5:" + dictMD5);
        }


        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"" + KEY_MIX + "\":\"" + mixString + "\"");
        sb.append(",");
        sb.append("\"" + KEY_DEVICE + "\":\"" + model + "\"");
        sb.append(",");
        sb.append("\"" + KEY_SYSTEM + "\":\"" + release + "\"");
        sb.append(",");
        sb.append("\"" + KEY_VERSION + "\":\"" + VERSION + "\"");
        sb.append(",");
        sb.append("\"" + KEY_UID + "\":\"" + uid + "\"");
        sb.append(",");
        sb.append("\"" + KEY_MD5 + "\":\"" + dictMD5 + "\"");
        sb.append(",");
        sb.append("\"" + KEY_CHANNEL + "\":\"" + AppContextProvider.AppContextHolder.getInstance().getConfig().getChannel() + "\"");
        sb.append(",");
        sb.append("\"" + KEY_PRODUCT + "\":\"" + AppContextProvider.AppContextHolder.getInstance().getConfig().getProduct() + "\"");
        sb.append(",");
        LocalRecordHelper.getInstance();
        sb.append("\"" + KEY_IP + "\":\"" + LocalRecordHelper.getIp() + "\"");
        // Both keyboard objects use the key width. "keyboard" takes getKeyHeight and
        // "keyboardwithouttoolbar" takes getRowHeight.
        sb.append(",\"" + KEY_KEYBOARD + "\":{");
        sb.append("\"width\":");
        sb.append(width);
        sb.append(",");
        sb.append("\"height\":");
        sb.append(heightWithRow);
        sb.append("},");
        sb.append("\"keyboardwithouttoolbar\":{");
        sb.append("\"width\":");
        sb.append(width);
        sb.append(",");
        sb.append("\"height\":");
        sb.append(heightWithoutRow);
        sb.append("},");
        sb.append("\"numberRowEnable\":");
        AppContextProvider.AppContextHolder.getInstance().getConfig();
        sb.append(AppConfig.isNumberRowEnabled());
        sb.append(",");
        sb.append("\"skin\":\"" + ThemeManager2.getInstance().getCurrentThemeId() + "\"");
        sb.append(",");
        sb.append("\"" + KEY_LAYOUT + "\":\"" + subtypes + "\"");
        // The returned string deliberately stops inside `"records":[`. Callers must append the
        // records and then close both the array and the object.
        sb.append(",\"" + KEY_RECORDS + "\":[");
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "上报内容:" + sb.toString());
        }
        return sb.toString();
    }

    public static final String KEY_MIX = "mix";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_SYSTEM = "system";
    public static final String KEY_VERSION = "version";
    public static final String KEY_IP = "ip";
    public static final String KEY_UID = "uid";
    public static final String KEY_RECORDS = "records";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_KEYBOARD = "keyboard";
    public static final String KEY_LAYOUT = "layout";
    /**
     * Written into every header's "version" field as the payload format version.
     */
    public static final String VERSION = "2.3.1";
    private static final String TAG = "WordLog";

}
