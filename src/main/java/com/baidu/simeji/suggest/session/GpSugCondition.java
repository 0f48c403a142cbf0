/*
 * Session handler for search fields. onStartInput and restore store the result of accept in
 * enabled. onInput then drives a lazily built SuggestionPresenterImpl: it clears or refills the
 * presenter on empty text and dismisses its view when offline. onKeyEvent reports an Enter press
 * only while the presenter's view is attached.
 */
package com.baidu.simeji.suggest.session;

import android.app.Application;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.suggest.panel.SuggestionContract;
import com.baidu.simeji.suggest.panel.SuggestionPresenterImpl;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.UrlConfig;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.SugFlags;
import com.zalbetia.plutus.business.data.sug.track.SugTracker;
import com.zalbetia.plutus.debug.DebugSwitches;
import com.zalbetia.plutus.debug.log.DebugLogger;
import com.zalbetia.plutus.debug.log.LogMessage;
import com.zalbetia.plutus.debug.log.LogTag;
import com.zalbetia.plutus.util.FileValidator;

public final class GpSugCondition implements SugSessionHandler {

    /**
     * Result of the last accept call; onInput does nothing while it is false.
     */
    private boolean enabled = false;
	/**
	 * Read in onStartInput from key_gp_sug_new_preset_switch, default true. It chooses between
	 * onMoreRequested and reset for empty input.
	 */
	private boolean preset;

    private SuggestionContract.SuggestionPresenter session;
    /**
     * Creates the presenter on first use, so any call after release gets a fresh instance.
     */
    private SuggestionContract.SuggestionPresenter getSession() {
        if (session == null) {
            session = new SuggestionPresenterImpl();
        }
        return session;
    }

    @Override
    public final void release() {
        if (session != null) {
            session.reset();
            session = null;
        }
    }

    @Override
    public final void restore() {
        EditorInfo editInfo = (EditorInfo) BusinessData.query("plutus_order_get_edit_info", new Object[0]);
        if (editInfo != null) {
            enabled = accept(editInfo);
            // Releasing after re-evaluation drops the old presenter, so the next input starts with
            // a new one.
            release();
        }

    }

    @Override
    public final void onStartInput(EditorInfo info) {
        enabled = accept(info);
        preset = AlredorMultiProcessPreference.getBooleanPreference(BusinessGlobals.application,
				"key_gp_sug_new_preset_switch", true);
        // When enabled, not in preset mode and not restricted, a HEAD request to the preset URL
        // goes out on a worker thread; its result is not used here.
        if (enabled && !preset
				&& !BusinessData.isRestricted(BusinessGlobals.application)) {
			WorkerThreadPool.getInstance().executeImmediate(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.head(
                            UrlConfig.getUrl(UrlConfig.PRESET_SUG)
                    );
                }
            });
        }
        // Feeds in the text already in the field, so a field opened with text gets suggestions
        // without waiting for a keystroke.
        onInput(InputConnectionHelper.getCurrentInput());
    }

    @Override
    public final void onInput(String key) {
        // Restriction is checked on every input, not only at start, so it can stop suggestions
        // mid-session.
        if (!enabled
                || BusinessGlobals.application == null
                || BusinessData.isRestricted(BusinessGlobals.application)) {
            return;
        }
        SugTracker.getInstance().begin();
        if (TextUtils.isEmpty(key)) {
            // Empty text either asks for more preset items or resets the presenter; both paths
            // then call onClear.
            if (preset) {
                getSession().onMoreRequested();
            } else {
                getSession().reset();
            }
            getSession().onClear();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            getSession().getView().dismiss();
            return;
        }
        getSession().onQueryChanged(key);
    }

    @Override
    public final void onKeyEvent(int keyCode) {
        //0A为回车按钮
        if (keyCode == 10) {
            // The flag swallows exactly one Enter and is cleared here, so the next Enter is
            // reported normally.
            if (SugFlags.skipNextEnter) {
                SugFlags.skipNextEnter = false;
                return;
            }
            if (session == null) {
                return;
            }
            SuggestionContract.SuggestionView view = session.getView();
            if (view == null || !view.isAttached()) {
                return;
            }
            BusinessData.reportEvent(120086, null);
        }
    }

    @Override
    public final boolean accept(Object... args) {
        boolean printInfo = DebugSwitches.INSTANCE.isOn("print_sug_info");
        Object gdprSwitch = BusinessData.query(
                "plutus_order_get_gdpr_switch", new Object[0]);
        // gdpr开关为true才进行接下来的判断，否则就拦截
        if (gdprSwitch != null && (Boolean) gdprSwitch) {
            Application app = BusinessGlobals.application;
            if (app == null) {
                return false;
            }

            // 获取gp sug的渠道黑名单，如果为渠道黑名单中的渠道，则不请求
            String blockedChannelList = AlredorPreference.getStringPreference(
                    app, "key_reference_channel_not_show_gp_sug", "");
            // An empty preference still splits into one empty entry, so the length test normally
            // passes. Matching is exact, and a null current channel never matches.
            String[] notShowChannels = blockedChannelList.split(",");
            if (notShowChannels.length > 0) {
                // 获取当前渠道号
                String currentChannel = (String) BusinessData.query(
                        "plutus_order_get_host_channel", new Object[0]);
                for (String channel : notShowChannels) {
                    if (!channel.equals(currentChannel)) {
                        continue;
                    }
                    return false;
                }
            }

            // Without an EditorInfo as the first argument the editor is rejected, after the
            // channel check has already run.
            if (args == null
                    || args.length <= 0
                    || args[0] == null
                    || !(args[0] instanceof EditorInfo)) {
                return false;
            }

            EditorInfo editorInfo = (EditorInfo) args[0];
            if (!InputConnectionHelper.isPackageAllowed(editorInfo.packageName)) {
                return false;
            }

            boolean is = FileValidator.isInvalid(app);
            if (is) {
                if (printInfo) {
                    DebugLogger.log(LogTag.SUG, LogMessage.VALIDATION_FAILED, new Object[0]);
                }
                return false;
            }
            // The suggestion switch defaults to off, so it must be stored as on for anything to
            // pass.
            if (!"on".equals(AlredorMultiProcessPreference.getStringPreference(
                    app, "sug_view_manager_key_sug_switch", "off"))) {
                if (printInfo) {
                    DebugLogger.log(LogTag.SUG, LogMessage.SWITCH_OFF, "预置");
                }
                return false;
            }
            // Reported only for editors that passed every check up to the switch, before the
            // language test.
            BusinessData.reportEvent(120027, null);
            String key = BusinessData.getLanguage(app);
            String lang = AlredorMultiProcessPreference.getStringPreference(app,
                    "sug_view_manager_key_sug_view_lang", "en_IN,in");
            // This is a substring match. With the default en_IN,in, language in passes, and en
            // also passes because it occurs inside en_IN.
            if (TextUtils.isEmpty(lang) || !lang.contains(key)) {
                if (printInfo) {
                    DebugLogger.log(LogTag.SUG, LogMessage.LANGUAGE_MISMATCH, key, lang);
                }
                return false;
            }

            // 只接受动作为搜索的输入框
            int action = editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            if (EditorInfo.IME_ACTION_SEARCH != action) {
                return false;
            }
        } else {
            if (printInfo) {
                DebugLogger.log(LogTag.SUG, LogMessage.GDPR_SWITCH_OFF, new Object[0]);
            }
            return false;
        }
        return true;
    }
}
