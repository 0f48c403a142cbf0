package com.zalbetia.plutus.business;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.baidu.alredor.adapter.plutus.IPlutusMessage;
import com.baidu.simeji.adapter.plutus.api.IApplication;
import com.baidu.simeji.adapter.plutus.api.IBusiness;
import com.baidu.simeji.adapter.plutus.api.IFeedback;
import com.baidu.simeji.adapter.plutus.api.IKeyBoard;
import com.baidu.simeji.suggest.session.GdprSwitchCondition;
import com.baidu.simeji.suggest.session.SugProviderFactory;
import com.baidu.simeji.suggest.session.SugSessionHandler;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;

import org.json.JSONObject;

/**
 * The module behind PlutusEntry: each editor gets the suggestion session SugProviderFactory picks
 * for it, if any, and the keyboard's events go to that session until the input view closes.
 */
public final class BusinessImpl implements IApplication, IBusiness, IFeedback, IKeyBoard {

    private SugProviderFactory factory;
    private SugSessionHandler session;

    @Override
    public void init(Application application, int protocolVersion, String sdkVersionName, String extraInfo) {
        factory = new SugProviderFactory(new GdprSwitchCondition());
    }

    @Override
    public void onTerminate() {
        releaseSession();
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (session != null) {
            session.restore();
        }
    }

    @Override
    public void onReceiveServerMsg(String action, JSONObject json) {
    }

    @Override
    public void onSchedulerBroadcastReceive() {
    }

    /**
     * The sponsored-suggestion service has no QA mode here, so there is nothing to switch.
     */
    @Override
    public void triggerQaMode(Context context, Object param) {
    }

    @Override
    public void onVoiceServiceStart() {
        releaseSession();
    }

    @Override
    public void hideSug() {
        releaseSession();
    }

    @Override
    public void execInterfaceAutoTest() {
    }

    /**
     * Turning the full-screen store suggestions off closes the running session; the switch itself
     * is read from the preferences when the next editor starts.
     */
    @Override
    public void gpFullScreenSwitchChange(boolean fullScreen) {
        if (!fullScreen) {
            releaseSession();
        }
    }

    @Override
    public boolean interceptInput(CharSequence input) {
        return false;
    }

    @Override
    public boolean interceptDelete() {
        return false;
    }

    /**
     * The module answers no message of the host.
     */
    @Override
    public Object sendMessage(String action, IPlutusMessage.IMsgFeedback feedback, Object... params) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        releaseSession();
    }

    @Override
    public void onCreateInputView() {
    }

    @Override
    public void onCreateCandidatesView() {
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
    }

    /**
     * A restart in the same editor keeps its session.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        if (restarting && session != null) {
            return;
        }
        releaseSession();
        if (factory == null || info == null || info.packageName == null) {
            return;
        }
        session = factory.select(info);
        if (session != null) {
            session.onStartInput(info);
        }
    }

    @Override
    public void onFinishInput() {
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        releaseSession();
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
    }

    @Override
    public void onWindowShown() {
    }

    @Override
    public void onWindowHidden() {
        releaseSession();
    }

    /**
     * The text before the cursor is the query, so every move of the cursor or change of the text
     * sends it again.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        if (session != null) {
            session.onInput(InputConnectionHelper.getTypedText());
        }
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y) {
        if (session != null) {
            session.onKeyEvent(primaryCode);
        }
    }

    @Override
    public boolean onPickSuggestionManually() {
        return false;
    }

    @Override
    public void onKeyboardSizeChanged() {
        if (session != null) {
            session.restore();
        }
    }

    @Override
    public void onComposingChanged() {
        if (session != null) {
            session.onInput(InputConnectionHelper.getTypedText());
        }
    }

    @Override
    public void onSubtypeChanged() {
        if (session != null) {
            session.restore();
        }
    }

    @Override
    public void onClearCandidate() {
    }

    @Override
    public void onNewGifSearchClick() {
        releaseSession();
    }

    @Override
    public void onKeyboardHide(int type) {
        releaseSession();
    }

    private void releaseSession() {
        if (session != null) {
            session.release();
            session = null;
        }
    }
}
