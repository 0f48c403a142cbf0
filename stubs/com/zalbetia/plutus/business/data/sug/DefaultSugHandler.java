package com.zalbetia.plutus.business.data.sug;

import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.suggest.session.SugSessionHandler;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the sponsored-suggestion
 * session for other apps' editors. It accepts no editor, so no session starts.
 */
public class DefaultSugHandler implements SugSessionHandler {

    @Override
    public boolean accept(Object... obj) {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void restore() {
    }

    @Override
    public void onStartInput(EditorInfo info) {
    }

    @Override
    public void onInput(String key) {
    }

    @Override
    public void onKeyEvent(int keyCode) {
    }
}
