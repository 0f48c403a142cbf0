package com.baidu.simeji.inputmethod;

import com.baidu.simeji.dictionary.log.output.EmptyOutputEntry;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;

/**
 * The input in one field. Finishing it ends the word being logged, which flushes the session log.
 */
public final class InputSession {

    private InputSession() {
    }

    public static void finish() {
        SessionLogHelper.getInstance().writer.write(new EmptyOutputEntry(""));
    }
}
