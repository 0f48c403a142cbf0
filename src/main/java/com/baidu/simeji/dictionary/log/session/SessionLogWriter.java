package com.baidu.simeji.dictionary.log.session;

import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.dictionary.log.LogEntry;
import com.baidu.simeji.dictionary.log.output.EmptyOutputEntry;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.simeji.dictionary.log2.SessionLogHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the outputs of the open word (entries) to the session log. While not active only
 * commits pass, so the open session is still flushed.
 */
public final class SessionLogWriter {
    public static volatile SessionLogWriter instance;
    public volatile boolean active = true;
    public EditorInfo editorInfo;
    public final List<LogEntry> entries = new ArrayList<>();

    private SessionLogWriter() {
    }

    public static SessionLogWriter getInstance() {
        if (instance == null) {
            synchronized (SessionLogWriter.class) {
                if (instance == null) {
                    instance = new SessionLogWriter();
                }
            }
        }
        return instance;
    }

    public final synchronized void write(LogEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry instanceof EmptyOutputEntry) {
            // This commit was already logged ahead of it.
            if (!SessionLogHelper.commitEnabled) {
                SessionLogHelper.commitEnabled = true;
                return;
            }
            entries.clear();
        } else if (!active) {
            return;
        } else {
            entries.add(entry);
        }
        if (editorInfo == null) {
            return;
        }
        SessionLogHelper2 helper = SessionLogHelper2.getInstance();
        helper.editorInfo = editorInfo;
        helper.addLog(entry);
    }
}
