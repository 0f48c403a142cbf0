/*
 * Mutable reply record holding text, an int, a long and two flags, marked @Keep.
 */
package com.android.inputmethod.latin.smartreply;

import android.support.annotation.Keep;

@Keep
public class ReplyBean {
    public int mWho;
    public CharSequence mText;
    public long mTime;
    public boolean mReported;
    public boolean mUsed;
}
