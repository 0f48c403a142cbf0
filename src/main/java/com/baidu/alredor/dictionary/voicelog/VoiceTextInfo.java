/*
 * Holds one voice-inserted span as start, current and end editor offsets, plus the sn, resultId
 * and tag strings and the original and edited text with their times. VoiceWordLogManager shifts
 * the offsets through moveCurrent and moveEnd, which add a signed delta, and logs the whole
 * record.
 */
package com.baidu.alredor.dictionary.voicelog;

public final class VoiceTextInfo{
    int start;
    public int current;
    public int end;

    public String tag;
    public String resultId;
    public String sn;
    public String originalText;
    public long originalTime;
    public String finalText;
    public long finalTime;

    @Override
    public final String toString() {
        return "mStart:" + start +
                ",mCurrent:" + current +
                ",mEnd:" + end +
                ",mSn:" + sn +
                ",mOriginalText:" + originalText +
                ",mOriginalTime:" + originalTime +
                ",mFinalText:" + finalText +
                ",mFinalTime:" + finalTime;
    }

    /**
     * The copy carries the text, times, tag and identifiers, but start, current and end are left
     * at 0, so a clone holds no position.
     */
    @Override
    public final Object clone() {
        VoiceTextInfo cloneInfo = new VoiceTextInfo();
        cloneInfo.sn = sn;
        cloneInfo.originalText = originalText;
        cloneInfo.originalTime = originalTime;
        cloneInfo.finalText = finalText;
        cloneInfo.finalTime = finalTime;
        cloneInfo.tag = tag;
        cloneInfo.resultId = resultId;
        return cloneInfo;
    }

    public final void moveCurrent(int length) {
        current += length;
    }

    public final void moveEnd(int length) {
        end += length;
    }
}
