/*
 * Tracks the text of one voice recognition result while the user edits it in the editor, and logs
 * the edited text when it differs from the inserted one. The voice listener drives the state:
 * onTextRecognized creates a fresh VoiceTextInfo and ComposingRange (state 1), onSuggestionPicked
 * anchors start, current and end at the cursor and attaches an input listener to voiceInput (state
 * 2), and later commit, delete and composing callbacks shift those offsets (state 3). Each edit is
 * checked against the cursor in textSource, and a mismatch drops the session without a report.
 * reportWordLog reads the span back through textSource and passes it to SessionLogHelper.
 */
package com.baidu.alredor.dictionary.voicelog;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.inputmethod.latin.input.SuggestedWord;
import com.android.inputmethod.latin.InputConnectionWrapper;
import com.android.inputmethod.latin.InputEventListener;
import com.android.inputmethod.latin.SuggestionSource;
import com.baidu.simeji.App;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.voice.VoiceListener;
import com.baidu.alredor.voice.VoiceSDKManager;

public class VoiceWordLogManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile VoiceWordLogManager instance = null;
    // 0: idle, 1: recognized, 2: committed to the editor, 3: being edited
    public int state;
    /**
     * Read by dismissIfOutOfRange, where it and committed decide whether the position just past
     * end still counts as inside the span; reset clears it.
     */
    public boolean composing;
    /**
     * Set once a non-empty text is committed during tracking, before that text is checked; it
     * narrows the span check in dismissIfOutOfRange.
     */
    boolean committed;
    public VoiceTextInfo voiceTextInfo;
    /**
     * Region being composed, in editor offsets. It is null outside a session, and isInvalid reads
     * that as no session.
     */
    ComposingRange composingRange;
    /**
     * Its listener field receives inputListener in onSuggestionPicked and is set back to null by
     * reset.
     */
    public InputConnectionWrapper voiceInput;
    /**
     * Supplies the selection and the text around the cursor; while it is null, getCursorPosition
     * gives -1 and getFinalText gives null.
     */
    public SuggestionSource textSource;
    /**
     * While state is 2, each edit callback requires voiceTextInfo.end to equal this value,
     * otherwise it drops the session; reset sets it to -1.
     */
    public int expectedEnd;
    /**
     * Set by dismissIfOutOfRange(true) instead of reporting at once; reset clears it.
     */
    public boolean pendingDismiss;
    /**
     * Built anew for each recognition result, and attached to voiceInput only after the result is
     * committed.
     */
    private InputEventListener inputListener;
    /**
     * Registered on VoiceSDKManager in the constructor; its callbacks start, anchor and cancel a
     * session.
     */
    private VoiceListener voiceListener = new VoiceListener() {
        @Override
        public final void onTextRecognized(String sn, String resultId) {
            // Ends any earlier session without reporting, so a new result never extends an old
            // span.
            finishEditing(false);
            composingRange = new ComposingRange();
            voiceTextInfo = new VoiceTextInfo();
            // Its callbacks read the manager's fields at call time, so after reset they meet state
            // 0 and null objects and return early.
            inputListener = new InputEventListener() {
                @Override
                public final void onCommitText(String text) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceWordLogManagerImpl","commitText:"+text+ "##");
                    }
                    if (text != null) {
                        // Edits are ignored while idle or before the result is committed (state
                        // 1).
                        if (state == 0 || state == 1 || isInvalid()) {
                            return;
                        }
                        logPositions();
                        // In state 2 no edit has been applied yet, and an end that differs from
                        // expectedEnd drops the session.
                        if (state == 2
                                && voiceTextInfo.end != expectedEnd) {
                            if (DebugLog.DEBUG) {
                                DebugLog.d("VoiceWordLogManagerImpl","checkCommitPosition ERROR");
                            }
                            finishEditing(false);
                            return;
                        }
                        state = 3;
                        // The commit length drives the offset shifts below. A non-empty commit
                        // must match the text just before the cursor, otherwise the session is
                        // dropped, and a null textSource drops it too.
                        int commitedLength = text.length();
                        if(commitedLength > 0) {
                            committed = true;
                            //check commit content
                            if(textSource == null || !text.equals(textSource.getTextBeforeCursor(commitedLength).toString())) {
                                if(DebugLog.DEBUG){
                                    DebugLog.d("VoiceWordLogManagerImpl",
                                            "checkErrorCommitContent true");
                                }
                                finishEditing(false);
                                return;
                            }
                        }
                        if (composingRange.hasRange()){// 在正在编辑的状态下上屏文本则认为其是一个整体
                            // The commit replaces the composing region: with a region of 5..8 and
                            // a 5-char commit, current becomes 10, end shifts by 5-3 = +2, and the
                            // region is cleared.
                            voiceTextInfo.current = composingRange.start + commitedLength;
                            final int oldLength = composingRange.end - composingRange.start;
                            voiceTextInfo.moveEnd(commitedLength-oldLength);
                            composingRange.clear();
                            // Reports and resets if the new cursor is no longer strictly inside
                            // the span.
                            dismissIfOutOfRange(false);
                        } else {
                            // 光标在上屏文字的最后面,则结束监听
                            if (voiceTextInfo!= null && voiceTextInfo.current == voiceTextInfo.end && commitedLength > 0) {
                                // Typing at the end of the span ends the session with a report
                                // rather than growing the span.
                                voiceTextInfo.moveCurrent(commitedLength);
                                finishEditing(true);
                                return;
                            } else {
                                // Typing inside the span shifts the cursor and end alike: start 0,
                                // current 3, end 6 and a 2-char commit give current 5 and end 8.
                                voiceTextInfo.moveCurrent(commitedLength);
                                voiceTextInfo.moveEnd(commitedLength);
                            }
                        }
                        // Drops the session if the editor's cursor is not where the offsets say.
                        checkCurrentPosition();
                        logPositions();
                    }
                }

                @Override
                public final void onDeleteSurrounding(int beforeLength, int afterLength) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceWordLogManagerImpl",
                                "deleteSurroundingText beforeLength:" + beforeLength
                                        + "afterLength:" + afterLength);
                    }
                    if (state == 0 || state == 1) {
                        return;
                    }
                    if (isInvalid()) {
                        return;
                    }
                    logPositions();
                    if (state == 2
                            && voiceTextInfo.end != expectedEnd) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("VoiceWordLogManagerImpl","checkCommitPosition ERROR");
                        }
                        finishEditing(false);
                        return;
                    }
                    // Both flags use the cursor before the delete moves it. Example: start 2,
                    // current 5, end 8, with 4 chars deleted before and 1 after. reachesStart (1
                    // <= 2) is true and reachesEnd (6 >= 8) is false, so current and start become
                    // 1 and end drops by 5 to 3, keeping the two surviving span chars.
                    boolean reachesStart = voiceTextInfo.current - beforeLength <= voiceTextInfo.start;
                    boolean reachesEnd = voiceTextInfo.current + afterLength >= voiceTextInfo.end;

                    voiceTextInfo.moveCurrent(-beforeLength);
                    if (reachesStart) {
                        voiceTextInfo.start = voiceTextInfo.current;
                    }
                    // A delete that reaches past end pulls the span's end onto the cursor.
                    if (reachesEnd) {
                        voiceTextInfo.end = voiceTextInfo.current;
                    } else {
                        voiceTextInfo.moveEnd(-(beforeLength + afterLength));
                    }
                    // Any delete discards the composing region.
                    composingRange.clear();

                    state = 3;
                    // The cursor must stay strictly after start, so in the example above, where
                    // current equals start, the session reports and resets.
                    dismissIfOutOfRange(false);
                    checkCurrentPosition();
                    logPositions();
                }

                @Override
                public final void onSetComposingRegion(int start, int end) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceWordLogManagerImpl",
                                "setComposingRegion start:" + start + " end:" + end);
                    }
                    if (state == 0 || state == 1) {
                        return;
                    }
                    if (isInvalid()) {
                        return;
                    }
                    logPositions();
                    if (state == 2
                            && voiceTextInfo.end != expectedEnd) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("VoiceWordLogManagerImpl","checkCommitPosition ERROR");
                        }
                        finishEditing(false);
                        return;
                    }
                    // An empty region only clears composingRange; it neither enters state 3 nor
                    // checks the cursor.
                    if (start==end) {
                        composingRange.clear();
                        return;
                    }
                    // The region is stored as the editor gives it, without a check that it lies
                    // within the span.
                    composingRange.start = start;
                    composingRange.end = end;
                    DebugLog.d("VoiceWordLogManagerImpl", "setComposingRegion调用完成：" +
                            "com_start:" + composingRange.start +
                            "com_end:" + composingRange.end);
                    state = 3;
                    checkCurrentPosition();
                    logPositions();
                }

                @Override
                public final void onSetComposingText(String text) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceWordLogManagerImpl","setComposingText "+text);
                    }
                    if (text != null) {
                        if (state == 0 || state == 1) {
                            return;
                        }
                        if (isInvalid()) {
                           return;
                        }
                        logPositions();
                        if (state == 2
                                && voiceTextInfo.end != expectedEnd) {
                            if(DebugLog.DEBUG){
                                DebugLog.d("VoiceWordLogManagerImpl","checkCommitPosition ERROR");
                            }
                            finishEditing(false);
                            return;
                        }
                        final int composingLength = text.length();
                        // New composing text replaces the region: a region of 4..6 with a 3-char
                        // text moves end by +1 and leaves the region at 4..7 and the cursor at 7.
                        if (composingRange.hasRange()) {
                            final int rangeLength = composingRange.end - composingRange.start;
                            voiceTextInfo.moveEnd(composingLength-rangeLength);
                            composingRange.end = composingRange.start + composingLength;
                            voiceTextInfo.current = composingRange.end;
                        } else {
                            // As with a commit, composing at the span's end ends the session with
                            // a report.
                            if (voiceTextInfo!= null && voiceTextInfo.current == voiceTextInfo.end && composingLength > 0) {
                                voiceTextInfo.moveCurrent(composingLength);
                                finishEditing(true);
                                return;
                            } else {
                                // Otherwise the region opens at the cursor, and the cursor, the
                                // region end and the span end all move by the text length.
                                composingRange.start = voiceTextInfo.current;
                                voiceTextInfo.moveCurrent(composingLength);
                                composingRange.end = voiceTextInfo.current;
                                voiceTextInfo.moveEnd(composingLength);
                            }
                        }
                        state = 3;
                        checkCurrentPosition();
                        logPositions();
                    }
                }

                @Override
                public final void onFinishComposing() {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceWordLogManagerImpl","finishComposingText");
                    }
                    if (state == 0 || state == 1) {
                        return;
                    }
                    if (isInvalid()) {
                        return;
                    }
                    logPositions();
                    if (state == 2
                            && voiceTextInfo.end != expectedEnd) {
                        if(DebugLog.DEBUG){
                            DebugLog.d("VoiceWordLogManagerImpl","checkCommitPosition ERROR");
                        }
                        finishEditing(false);
                        return;
                    }
                    // Fixes the composed text in place; the offsets stay and only the region is
                    // dropped.
                    composingRange.clear();
                    state = 3;
                    checkCurrentPosition();
                    logPositions();
                }

                @Override
                public final void onKeyEvent(KeyEvent event) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("VoiceWordLogManagerImpl","sendKeyEvent event:"+event);
                    }
                    if (state == 0 || state == 1) {
                        return;
                    }
                    if (isInvalid()) {
                        return;
                    }
                    // Any key event during tracking ends the session without a report.
                    finishEditing(false);
                }
            };
            if (voiceTextInfo!=null) {
                voiceTextInfo.sn = sn;
                voiceTextInfo.resultId = resultId;
                // 进入监听状态
                state = 1;
            }
        }

        @Override
        public final void onSuggestionPicked(SuggestedWord suggestion) {
            // Accepted only directly after onTextRecognized; a pick in any other state, a null
            // output or a missing session drops the session.
            if (state != 1 || suggestion==null || suggestion.output ==null
                    || isInvalid()) {
                finishEditing(false);
                return;
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl","onVoiceResultFinishAndCommit voiceText:" + suggestion);
            }
            // Needs a collapsed selection; with the cursor at 12 after a 5-char result, end and
            // current become 12 and start becomes 7.
            int cursorPos = getCursorPosition();
            if (cursorPos < 0) {
                finishEditing(false);
                return;
            }
            //上屏位置信息
            voiceTextInfo.end = cursorPos;
            //记录上屏文本
            voiceTextInfo.originalText = suggestion.output.toString();
            //记录上屏时间
            voiceTextInfo.originalTime = System.currentTimeMillis();
            //记录上屏光标位置
            voiceTextInfo.current = cursorPos;
            //记录起始位置
            voiceTextInfo.start = cursorPos-(voiceTextInfo.originalText!=null?
                    voiceTextInfo.originalText.length() : 0);

            // Edits start reaching the listener only from here; with a null voiceInput nothing is
            // attached.
            if (voiceInput!=null) {
                voiceInput.listener = inputListener;
            }

            // Stays 2 until an edit callback passes its checks and moves it to 3.
            state = 2;

            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl", "语音上屏结束,上屏位置start:" + voiceTextInfo.start +
                        "end:" + voiceTextInfo.end);
            }
        }

        @Override
        public final void onVoiceCancelled() {
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl","onVoiceError");
            }
            // Drops any session without reporting.
            finishEditing(false);
        }
    };

    /**
     * The first call also runs the constructor, which hooks voiceListener into VoiceSDKManager.
     */
    public static VoiceWordLogManager getInstance() {
        if (instance == null) {
            synchronized (VoiceWordLogManager.class) {
                if (instance == null) {
                    instance = new VoiceWordLogManager();
                }
            }
        }
        return instance;
    }

    private VoiceWordLogManager() {
        // Overwrites the resultListener field, so this manager receives the voice callbacks from
        // now on.
        VoiceSDKManager.getInstance().resultListener = voiceListener;
        state = 0;
    }

    /**
     * True outside a session, since both objects exist only from onTextRecognized until reset.
     */
    public final boolean isInvalid() {
        return (voiceTextInfo == null || composingRange == null);
    }

    /**
     * The cursor must lie strictly between start and end, except that end itself is allowed while
     * neither composing nor committed is set. With start 3 and end 8, current 8 stays only in that
     * case, and current 3 never stays. With true it only sets pendingDismiss; with false it
     * reports and resets.
     */
    public final void dismissIfOutOfRange(boolean dismissIfEditingFinished) {
        boolean outOfRange = true;
        if (voiceTextInfo!=null) {
            final int position = voiceTextInfo.start;
            int end = voiceTextInfo.end;
            // 正在编辑时只记录顶屏字符之间变化的内容，当不在编辑状态或词库中选择之后则有可能有末尾插入
            if (!composing && !committed) {
                end += 1;
            }
            outOfRange = voiceTextInfo.current <= position || voiceTextInfo.current >= end;
        }
        if (outOfRange) {
            if(dismissIfEditingFinished){
                if(DebugLog.DEBUG){
                    DebugLog.d("VoiceWordLogManagerImpl",
                            "设置跳出是由于光标移动");
                }
                pendingDismiss = true;
            }else{
                reportWordLog();
                reset();
            }
        }
    }

    /**
     * Returns the cursor only when the selection is collapsed; a range selection or a null
     * textSource yields -1.
     */
    private int getCursorPosition() {
        if (textSource!=null && textSource.selectionStart == textSource.selectionEnd){
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl","直接获取的当前光标位置:"+textSource.selectionStart);
            }
            return textSource.selectionStart;
        }
        return -1;
    }

    /**
     * Reports only from state 3 and only when asked, and does so before reset because
     * reportWordLog needs voiceTextInfo; an idle manager is left untouched.
     */
    public final void finishEditing(boolean report) {
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceWordLogManagerImpl","语言输入编辑结束 isReport:"+report+
                    "  mCurrentState:" + state);
        }
        if (state == 3 && report) {
            reportWordLog();
        }
        if (state != 0) {
            reset();
        }
    }

    public final void reportWordLog() {
        if (voiceTextInfo == null || voiceTextInfo.originalText == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("VoiceWordLogManagerImpl","reportWordLog" +
                    "记录的位置:" + voiceTextInfo.current +
                    "获取的位置:" + getCursorPosition());
        }
        // If the recorded cursor is stale, this resets the session, voiceTextInfo becomes null,
        // getFinalText returns null and nothing is logged.
        checkCurrentPosition();
        String finalText = getFinalText();
        // 只有前后文本内容不一致才上报
        if (finalText != null && !voiceTextInfo.originalText.equals(finalText)) {
            voiceTextInfo.finalText = finalText;
            voiceTextInfo.finalTime = System.currentTimeMillis();
            if(DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl","最终上报的内容:" + finalText);
            }
            if (DebugLog.DEBUG) {
                Context context = App.getInstance().getApplicationContext();
                Toast.makeText(context, finalText, Toast.LENGTH_LONG).show();
            }
            // Logs the whole record, including the sn and resultId set on recognition.
            SessionLogHelper.getInstance().log(voiceTextInfo);
        }
    }

    /**
     * Reads the span's current text relative to the cursor, in one of three ways depending on
     * where the cursor lies; null means the text could not be read.
     */
    private String getFinalText() {
        String finalText = null;
        if (voiceTextInfo == null || textSource == null) {
            return null;
        }
        // A collapsed or inverted span yields an empty string, so a non-empty original counts as
        // fully deleted.
        if (voiceTextInfo.start >= voiceTextInfo.end) {
            return "";
        }
        if (voiceTextInfo.current <= voiceTextInfo.start) {
            // Cursor at or before start: read up to end, then drop the part before start; current
            // 2, start 4, end 9 reads 7 chars and keeps 2..7.
            int afterLength = voiceTextInfo.end - voiceTextInfo.current;
            CharSequence textAfterCursor = textSource.getTextAfterCursor(afterLength);
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl", "afterCursorLen:" + afterLength);
                DebugLog.d("VoiceWordLogManagerImpl", "textAfterCursor:" + textAfterCursor);
            }
            if (textAfterCursor != null) {
                final int afterStart = voiceTextInfo.start - voiceTextInfo.current;
                final int afterEnd = voiceTextInfo.end - voiceTextInfo.current;
                // If fewer chars come back than the range needs, the result stays null and nothing
                // is reported.
                if (isValidRange(afterStart, afterEnd, textAfterCursor.length())) {
                    finalText = textAfterCursor.subSequence(afterStart, afterEnd).toString();
                }
            }
        } else if (voiceTextInfo.current >= voiceTextInfo.end) {
            // Cursor at or after end: read back to start and keep the first end-start chars; start
            // 4, end 9, current 12 reads 8 chars and keeps 0..5.
            int beforeLength = voiceTextInfo.current - voiceTextInfo.start;
            CharSequence textBeforeCursor = textSource.getTextBeforeCursor(beforeLength);
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl", "beforeCursorLen:" + beforeLength);
                DebugLog.d("VoiceWordLogManagerImpl", "textBeforeCursor:" + textBeforeCursor);
            }
            if (textBeforeCursor != null) {
                final int beforeStart = 0;
                final int beforeEnd = voiceTextInfo.end - voiceTextInfo.start;
                if (isValidRange(beforeStart, beforeEnd, textBeforeCursor.length())) {
                    finalText = textBeforeCursor.subSequence(beforeStart, beforeEnd).toString();
                }
            }
        } else {
            // Cursor inside the span: join the text on either side; start 4, current 6, end 9
            // reads 2 chars before and 3 after.
            int beforeLength = voiceTextInfo.current - voiceTextInfo.start;
            int afterLength = voiceTextInfo.end - voiceTextInfo.current;
            final String beforeStr = textSource.getTextBeforeCursor(beforeLength).toString();
            final String afterStr = textSource.getTextAfterCursor(afterLength).toString();
            if (DebugLog.DEBUG) {
                DebugLog.d("VoiceWordLogManagerImpl", "beforeCursorLen:" + beforeLength);
                DebugLog.d("VoiceWordLogManagerImpl", "afterCursorLen:" + afterLength);
                DebugLog.d("VoiceWordLogManagerImpl", "beforeStr:" + beforeStr);
                DebugLog.d("VoiceWordLogManagerImpl", "afterStr:" + afterStr);
            }
            finalText = beforeStr + afterStr;
        }
        return finalText;
    }

    /**
     * Returns to idle and detaches the input listener; voiceListener stays registered on
     * VoiceSDKManager.
     */
    public final void reset() {
        state = 0;
        composing = false;
        pendingDismiss = false;
        committed = false;
        expectedEnd = -1;
        if (voiceInput!=null) {
            voiceInput.listener = null;//反注册
        }
        composingRange = null;
        voiceTextInfo = null;
        inputListener = null;
    }

    /**
     * Ends the session without a report when the editor cursor differs from current, including a
     * range selection, which reads as -1.
     */
    final void checkCurrentPosition() {
        if (isInvalid()) {
            return;
        }
        int currentPos = getCursorPosition();
        if (voiceTextInfo.current != currentPos) {
            if(DebugLog.DEBUG){
                DebugLog.d("VoiceWordLogManagerImpl",
                    "checkErrorCurrentPosition mVoiceTextInfo.getCurrent()"+
                            voiceTextInfo.current);
            }
            finishEditing(false);
        }
    }

    /**
     * Debug builds only; prints the span and composing offsets.
     */
    public final void logPositions() {
        if (!DebugLog.DEBUG) {
            return;
        }
        if (isInvalid()) {
            return;
        }
        DebugLog.d("VoiceWordLogManagerImpl", "start:" + voiceTextInfo.start +
                "end:" + voiceTextInfo.end +
                "current:" + voiceTextInfo.current);
        DebugLog.d("VoiceWordLogManagerImpl", "com_start:" +
                composingRange.start +
                "com_end:" + composingRange.end);
    }

    /**
     * Accepts only a non-empty range [start, end) that fits inside lengthLimit chars.
     */
    private static boolean isValidRange(int start,int end, int lengthLimit) {
        return 0 <= start && start < end && end <= lengthLimit;
    }
}
