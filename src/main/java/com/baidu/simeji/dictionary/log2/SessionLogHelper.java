package com.baidu.simeji.dictionary.log2;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.alredor.dictionary.voicelog.VoiceTextInfo;
import com.baidu.simeji.dictionary.AlredorDictionary;
import com.baidu.simeji.dictionary.log.session.SessionLogWriter;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.appcontext.AppContextProvider;
import debug.DebugConfig;

import org.json.JSONObject;

/**
 * The entry of the keyboard's word log: key actions, picks and commits go to SessionLogHelper2,
 * through the writer for the outputs. The log is on when the server's pickup switch is on; the
 * local backdoor (debug builds) keeps every session on the device instead of uploading it.
 */
public final class SessionLogHelper extends RateSwitch {
    public static volatile SessionLogHelper instance;
    /** Cleared when a commit is logged ahead of the commit itself: the writer then skips it once. */
    public static volatile boolean commitEnabled = true;
    private static boolean localBackdoor;

    public EditorInfo editorInfo;
    public String packageName;
    public final SessionLogWriter writer;
    private String text = "";

    private SessionLogHelper() {
        writer = SessionLogWriter.getInstance();
    }

    public static SessionLogHelper getInstance() {
        if (instance == null) {
            synchronized (SessionLogHelper.class) {
                if (instance == null) {
                    instance = new SessionLogHelper();
                }
            }
        }
        return instance;
    }

    public static void checkLocalBackdoor() {
        localBackdoor = DebugConfig.isEnabled() && AlredorMultiProcessPreference.getBooleanPreference(
                AppContextProvider.AppContextHolder.getInstance().getContext(), "key_session_log_local_backdoor", false);
    }

    public final boolean isLocalBackdoorOn() {
        return localBackdoor;
    }

    public final boolean isPickupSwitchOn() {
        return readSwitchConfig("session_log_pickup_switch");
    }

    @Override
    protected final boolean isEnabled() {
        return isLocalBackdoorOn() || isPickupSwitchOn();
    }

    /**
     * The languages typed in: the mixed input family, or the current locale.
     */
    public final String getKeyboardLanguage() {
        String family = SubtypeManager.getMixedInputFamily();
        return TextUtils.isEmpty(family) ? DictionaryUtils.getCurrentLocale() : family;
    }

    public final boolean hasPendingLog() {
        return LocalRecordHelper.getInstance().hasPendingRecords();
    }

    /**
     * The field's text, set from outside typing (a new field): the key group still open belongs to
     * the text before and is dropped.
     */
    public final void updateText(String text) {
        if (TextUtils.equals(this.text, text)) {
            return;
        }
        this.text = text;
        sessionLog().pendingLogs.clear();
    }

    private SessionLogHelper2 sessionLog() {
        SessionLogHelper2 helper = SessionLogHelper2.getInstance();
        helper.editorInfo = editorInfo;
        return helper;
    }

    public final void logEvent(String key, int x, int y, long time) {
        log(key, x, y, time);
    }

    public final void logKeyPress(String key, int x, int y, long time) {
        log(key, x, y, time);
    }

    public final void log(String key, int x, int y, long time) {
        if (!isEnabled() || !writer.active || key == null || editorInfo == null) {
            return;
        }
        sessionLog().logInput(key, x, y, time);
    }

    /**
     * A pick from the candidates of the typed word (its touch points xs, ys).
     */
    public final void logCandidate(String word, int[] xs, int[] ys, int index, int pos, String chosen,
            EditorInfo attr, int[] scores) {
        if (!isEnabled() || !writer.active || editorInfo == null) {
            return;
        }
        sessionLog().logBatchInput(word, xs, ys, index, pos, chosen, attr, scores,
                AlredorDictionary.getActiveMiniDictName());
    }

    /**
     * Text committed outside the typing (an emoji): it ends the open word.
     */
    public final void logInput(String text) {
        if (!isEnabled() || editorInfo == null) {
            return;
        }
        sessionLog().logCommit(text);
    }

    /**
     * The text was cleared or cut: what is being collected no longer matches it.
     */
    public final void onClear() {
        sessionLog().clear();
    }

    /**
     * A voice input and the text it ended as, kept for the share of sessions the voice switch and
     * rate give.
     */
    public final void log(VoiceTextInfo info) {
        if (info == null || !readSwitchConfig("session_log_voice_switch")
                || !rollPercent(readRateConfig("session_log_voice_rate"))) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"voice\":{");
        sb.append("\"sn\":\"").append(info.sn).append("\"");
        sb.append(",\"resultId\":\"").append(info.resultId).append("\"");
        sb.append(",\"tag\":\"").append(info.tag).append("\"");
        sb.append(",\"originalText\":").append(JSONObject.quote(info.originalText));
        sb.append(",\"originalTime\":\"").append(info.originalTime).append("\"");
        sb.append(",\"finalText\":").append(JSONObject.quote(info.finalText));
        sb.append(",\"finalTime\":\"").append(info.finalTime).append("\"");
        sb.append(",\"packageName\":\"").append(packageName).append("\"");
        sb.append("}}");
        if (DebugLog.DEBUG) {
            DebugLog.d("SessionLogHelper", "voice log : " + sb);
        }
        WordLog.getInstance().logRecord(sb.toString(), getKeyboardLanguage(), AlredorDictionary.getDictDir());
    }
}
