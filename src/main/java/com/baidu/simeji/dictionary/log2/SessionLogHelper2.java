package com.baidu.simeji.dictionary.log2;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.lantavel.core.bridge.CoreRegistry;
import com.baidu.simeji.dictionary.AlredorDictionary;
import com.baidu.simeji.dictionary.log.InputRecord;
import com.baidu.simeji.dictionary.log.LogEntry;
import com.baidu.simeji.dictionary.log.SessionLogFormatter;
import com.baidu.simeji.dictionary.log.action.BatchEntry;
import com.baidu.simeji.dictionary.log.action.DeleteListEntry;
import com.baidu.simeji.dictionary.log.action.EnterEntry;
import com.baidu.simeji.dictionary.log.action.KeyEntry;
import com.baidu.simeji.dictionary.log.action.KeyEntryFactory;
import com.baidu.simeji.dictionary.log.action.SpaceEntry;
import com.baidu.simeji.dictionary.log.action.SpecialEntry;
import com.baidu.simeji.dictionary.log.output.EditRecord;
import com.baidu.simeji.dictionary.log.output.EmptyOutputEntry;
import com.baidu.simeji.dictionary.log.output.OutputLogEntry;
import com.baidu.simeji.dictionary.log.output.PlainOutputEntry;
import com.baidu.simeji.dictionary.log.output.RawOutputEntry;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.dictionary.sessionlog.json.DeleteRecord;
import com.baidu.simeji.dictionary.sessionlog.json.SessionRecord;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.util.DebugLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects key and output events in pendingLogs. On the next key or commit, it folds them into
 * SessionRecords in sessionItems. A commit, or reaching 300 records, flushes the session to
 * LocalRecordHelper.
 */
public class SessionLogHelper2 extends RateSwitch {
    public static volatile SessionLogHelper2 instance = null;
    public boolean sampling = true;//当前session的采样率决策结果
    public EditorInfo editorInfo;
    public List<LogEntry> pendingLogs = new LinkedList<>();
    private List<SessionRecord> sessionItems = new LinkedList<>();//当前session的日志记录结果
    private InputRecord pickupInfo;
    private String sessionId;
    private boolean enterPending;
    boolean discardSession;

    private SessionLogHelper2() {
    }

    public static SessionLogHelper2 getInstance() {
        if (instance == null) {
            synchronized (SessionLogHelper2.class) {
                if (instance == null) {
                    instance = new SessionLogHelper2();
                }
            }
        }
        return instance;
    }

    /**
     * The order matters: attachToSession must first turn the pending group into a record, then
     * organizeSession may flush it. A commit (EmptyOutputEntry) is never queued itself. The
     * session id is captured when the first entry of a new group is queued.
     */
    public final void addLog(LogEntry newEntry) {
        if (newEntry == null) return;
        if (!shouldAdd(newEntry)) return;
        attachToSession(newEntry);
        organizeSession(newEntry);

        if (newEntry instanceof EmptyOutputEntry) {
            return;
        }
        if (pendingLogs.size() == 0) {
            this.sessionId = AlredorDictionary.getSessionKey();
        }
        pendingLogs.add(newEntry);
    }

    private boolean shouldAdd(LogEntry newEntry) {
        // A RawOutputEntry equal to the immediately preceding one is dropped as a duplicate.
        if (newEntry instanceof RawOutputEntry && pendingLogs.size() > 0) {
            LogEntry lastEntry = pendingLogs.get(pendingLogs.size() - 1);
            if (lastEntry instanceof RawOutputEntry && ((RawOutputEntry) lastEntry).output.equals(((RawOutputEntry) newEntry).output)) {
                return false;
            }
        }
        return true;
    }

    private void organizeSession(LogEntry newEntry) {
        int size = sessionItems.size();
        if (size > 0) {
            if (newEntry instanceof EmptyOutputEntry) {
                flushSession();
            } else if (size >= 300) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("WordLogSessionHelper", "organizeSession size>=300");
                }
                attachToSession(new EmptyOutputEntry(""));
                flushSession();
            }
        }
    }

    private void flushSession() {
        // A one-shot flag: pending and collected entries are all dropped, and the flag is reset.
        if (discardSession) {
            clear();
            discardSession = false;
            return;
        }

        // Sessions are dropped when the rate roll fails. With sampling off, the rate is ignored
        // and the upload is marked samplingEnabled = false.
        if (sampling && !isEnabled()) {
            if (DebugLog.DEBUG)
                DebugLog.d("SessionLogHelper", "本次采样率丢弃");

            clear();
            return;
        }

        List<List<SessionRecord>> sessionList = new LinkedList<List<SessionRecord>>();
        List<SessionRecord> sessionItem = new LinkedList<SessionRecord>();
        boolean digit = false;
        // Splits records into words, where a word ends at a record whose last item is a word or
        // that has a marked tail. Once a record headed by a digit or '@' appears, that word's
        // collected records are cleared, and the rest up to its end are skipped, so such words are
        // never uploaded.
        for (int i = 0; i < sessionItems.size(); i++) {
            SessionRecord record = sessionItems.get(i);
            if (!digit) {
                sessionItem.add(record);
            }
            if (!digit && isDigitOrAt(record.head.key)) {
                sessionItem.clear();
                digit = true;
            }
            if (record.lastIsWordItem() || record.hasMarkedTail()) {
                if (sessionItem.size() > 0) {
                    sessionList.add(sessionItem);
                    sessionItem = new LinkedList<>();
                }
                digit = false;
            }
        }
        if (sessionList.size() > 0) {
            SessionLogFormatter session = new SessionLogFormatter(sessionList);
            if (!sampling) {
                session.samplingEnabled = false;
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("WordLogSessionHelper", "session :" + session);
            }

            // Clearing this prevents a later logBatchInput from adding an "enter" commit for a
            // session already handed off.
            if (enterPending) {
                enterPending = false;
            }
            if (!TextUtils.isEmpty(session.toString())) {
                session.sessionTag = SessionLogHelper.getInstance().getKeyboardLanguage();
                session.sessionKey = sessionId;
                LocalRecordHelper.getInstance().uploadRecord(session);
            }
        }
        // pendingLogs is left intact, so the group still open continues into the next session.
        sessionItems.clear();
    }

    final void clear() {
        pendingLogs.clear();
        sessionItems.clear();
    }

    /**
     * key must be non-null, because a switch on a null String throws NullPointerException.
     */
    private static boolean isDigitOrAt(String key) {
        switch (key) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
            case "@":
                return true;
        }
        return false;
    }

    private static boolean isPunctuation(String key) {
        if (key == null) return false;
        switch (key) {
            case "!":
            case "\"":
            case "'":
            case "(":
            case ")":
            case ",":
            case "-":
            case ".":
            case ":":
            case ";":
            case "?":
            case "_":
            case "&":
            case "[":
            case "]":
            case "{":
            case "}":
            case "*":
            case "+":
            case "/":
            case "<":
            case ">":
            case "’":
            case "”":
            case "‘":
            case "“":
            case "，":
            case "。":
            case "：":
            case "；":
            case "、":
            case "！":
            case "…":
            case "？":
            case "（":
            case "）":
            case "—":
            case "【":
            case "】":
                return true;
        }
        return false;
    }

    /**
     * Runs only when a key or a commit arrives and something is pending. pendingLogs must hold one
     * KeyEntry followed only by OutputLogEntry items. Otherwise the cast below fails, or the whole
     * group is discarded.
     */
    private void attachToSession(LogEntry newEntry) {
        int size = pendingLogs.size();
        if (size <= 0) return;
        if (!(newEntry instanceof KeyEntry) && !(newEntry instanceof EmptyOutputEntry)) {
            return;
        }
        if (!(pendingLogs.get(0) instanceof KeyEntry)) {
            pendingLogs.clear();
            return;
        }

        boolean isInputEntry = true;
        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.head = (KeyEntry) pendingLogs.get(0);

        List<EditRecord> recordList = new ArrayList<>();
        boolean hasEditRecord = false;
        // EditRecords are taken out of both the record and pendingLogs. i and size step back so
        // the following entry is not skipped and later loops see the shortened list.
        for (int i = 1; i < size; i++) {
            OutputLogEntry entry = (OutputLogEntry) pendingLogs.get(i);
            sessionRecord.add(entry);
            if (entry instanceof EditRecord && sessionRecord.head instanceof KeyEntry) {
                EditRecord editRecord = (EditRecord) entry;
                hasEditRecord = true;
                recordList.add(editRecord);
                sessionRecord.removeLast();
                pendingLogs.remove(i);
                i--;
                size--;
            }
        }

        // A batch group followed by delete, enter, space or a special key is dropped. Any other
        // key rebuilds it as a DeleteRecord carrying the pickupInfo from the last logBatchInput.
        if (sessionRecord.head instanceof BatchEntry) {
            if (newEntry instanceof DeleteListEntry
                    || newEntry instanceof EnterEntry // 回车
                    || newEntry instanceof SpaceEntry
                    || newEntry instanceof SpecialEntry) {
                pendingLogs.clear();
                isInputEntry = false;
            } else {
                sessionRecord = new DeleteRecord();
                sessionRecord.head = (KeyEntry) pendingLogs.get(0);
                for (int i = 1; i < size; i++)
                    sessionRecord.add((OutputLogEntry) pendingLogs.get(i));
                if (!(sessionRecord.head instanceof DeleteListEntry)) {
                    ((DeleteRecord) sessionRecord).info = pickupInfo;
                }
            }
        } else if (sessionItems.size() > 0 && sessionRecord.lastIsWordItem()
                && sessionItems.get(sessionItems.size() - 1).lastIsPickup()) {
            // Reached when the previous stored record ended with a pickup and this one ends with a
            // word. It gets the same DeleteRecord treatment as a batch group.
            sessionRecord = new DeleteRecord();
            sessionRecord.head = (KeyEntry) pendingLogs.get(0);
            for (int i = 1; i < size; i++)
                sessionRecord.add((OutputLogEntry) pendingLogs.get(i));
            if (!(sessionRecord.head instanceof DeleteListEntry)) {
                ((DeleteRecord) sessionRecord).info = pickupInfo;
            }
        }

        OutputLogEntry last = sessionRecord.last();
        String key = sessionRecord.head.key;
        // 单个空格输出替换为按键本身
        if (last != null && !TextUtils.isEmpty(key) && TextUtils.equals(last.toString(), " ")
                && com.android.inputmethod.latin.InputTextUtils.isWordCodePoint(key.codePointAt(0))
                && sessionRecord.size() == 1) {
            sessionRecord.removeLast();
            last.output = key;
            sessionRecord.add(last);
        }
        // editorInfo must be set before the first group is attached, since it is dereferenced
        // without a check.
        sessionRecord.packageName = editorInfo.packageName;
        if (com.android.inputmethod.latin.utils.InputTypeUtils.isSearchEditor(editorInfo)) {
            sessionRecord.closed = true;
        }
        // Only false for a dropped batch group. Its EditRecords are still stored below.
        if (isInputEntry) {
            sessionItems.add(sessionRecord);
        }

        // Each EditRecord becomes its own record, headed by a fresh DeleteListEntry.
        if (hasEditRecord && !recordList.isEmpty()) {
            for (int i=0; i<recordList.size(); i++) {
                SessionRecord editSession = new SessionRecord();
                editSession.head = new DeleteListEntry();
                editSession.add(recordList.get(i));
                sessionItems.add(editSession);
            }
        }
        pendingLogs.clear();
    }

    @Override
    protected final boolean isEnabled() {
        // The backdoor forces sampling on. Otherwise the outcome is a percentage roll against the
        // "session_log_pickup_rate" config.
        if (SessionLogHelper.getInstance().isLocalBackdoorOn()) return true;
        return rollPercent(readRateConfig("session_log_pickup_rate"));
    }

    public final void logCommit(String commit) {
        addLog(new EmptyOutputEntry(commit));
    }

    public final void logInput(String key, int x, int y, long currentTime) {
        KeyEntry entry = KeyEntryFactory.create(key, x, y, currentTime);
        // An Enter is remembered so the next batch input can commit it. Delete keys are never
        // logged through this path.
        if (entry instanceof EnterEntry) {
            enterPending = true;
        } else if (entry instanceof DeleteListEntry) {
            // 不记录
            return;
        }
        addLog(entry);
    }

    public final void logDelete(String text) {
        if (pendingLogs != null) {
            // If the last pending entry is a PlainOutputEntry, look one entry back for the key
            // that produced it.
            int i = pendingLogs.size() - 1;
            if (i >= 0) {
                LogEntry lastEntry = pendingLogs.get(i);
                if (lastEntry != null && lastEntry instanceof PlainOutputEntry) {
                    if (i > 0) {
                        i -= 1;
                        lastEntry = pendingLogs.get(i);
                    }
                }

                if (lastEntry != null && lastEntry instanceof KeyEntry) {
                    KeyEntry key = (KeyEntry) lastEntry;
                    // Deleting exactly the text of the last non-punctuation key undoes that
                    // keystroke and commits "", instead of logging the deletion as output. For
                    // example, pending [Key "a"] followed by logDelete("a") removes the key.
                    if (!isPunctuation(key.key) && TextUtils.equals(text, key.key)) {
                        pendingLogs.remove(i);
                        logCommit("");
                        return;
                    }
                }
            }
        }
        addLog(new PlainOutputEntry(text));
    }

    public final void logPress(int index, int pos, final String oriWord, final String oriOutput, String commitWord, String commitOutput) {
        addLog(new EditRecord(index, pos, oriWord, oriOutput, commitWord, commitOutput));
    }

    public final void logBatchInput(String points, int[] xCoordinates, int[] yCoordinates, int currentIndex,
                                    int pickupIndex, String chosen, EditorInfo attr, int[] targetCounts, String... dictNames) {
        Subtype currentSubtype = SubtypeManager.getSubtypeByName(DictionaryUtils.getCurrentLocale());
        String layouts = DictionaryUtils.getCurrentLocale();
        // For mixed input, layouts lists every family joined with "&", e.g. ["A","B"] gives "A&B".
        if (SubtypeManager.isMixedInputActive(currentSubtype)) {
            String[] families = SubtypeManager.getMixedInputFamilyArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < families.length; i++) {
                sb.append(families[i]);
                if (i < families.length - 1) sb.append("&");
            }
            layouts = sb.toString();
        }
        pickupInfo = new InputRecord(points, xCoordinates, yCoordinates, currentIndex, pickupIndex,
                chosen, layouts, attr, targetCounts, dictNames);

        // A pending Enter becomes an "enter" commit, which flushes the open session before the
        // next batch.
        if (enterPending) {
            logCommit("enter");
            enterPending = false;
        }

        if (DebugLog.DEBUG) {
            if (xCoordinates != null) {
                DebugLog.d("batch input log session, pickup info : " + pickupInfo.toString());
            }
        }
    }
}
