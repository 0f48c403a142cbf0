/*
 * Callbacks a suggestion handler receives during an input session, added to the accept guard it
 * inherits.
 */
package com.baidu.simeji.suggest.session;

import android.view.inputmethod.EditorInfo;

import com.zalbetia.plutus.business.data.sug.filter.RequestGuard;

public interface SugSessionHandler extends RequestGuard {
    void release();
    void restore();
    void onStartInput(EditorInfo info);
    void onInput(String key);
    void onKeyEvent(int keyCode);
}
