/*
 * Picks the suggestion handler for an editor. Once the common guard passes with no arguments, the
 * editor's package decides the candidates. A candidate is returned only if its own accept approves
 * the EditorInfo; null means no suggestions for that editor.
 */
package com.baidu.simeji.suggest.session;

import android.support.annotation.NonNull;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.suggest.panel.SuggestionController;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.DefaultSugHandler;
import com.zalbetia.plutus.business.data.sug.FallbackSugHandler;
import com.zalbetia.plutus.business.data.sug.filter.RequestGuard;
import com.zalbetia.plutus.business.data.sug.track.SugTracker;
import com.zalbetia.plutus.config.ConfigHolder;

/**
 * 根据输入框选择sug处理者
 */
public final class SugProviderFactory {

    /**
     * Guard applied to every editor before package-specific selection.
     */
    private RequestGuard condition;

    public SugProviderFactory(@NonNull RequestGuard condition) {
        this.condition = condition;
    }

    public final SugSessionHandler select(EditorInfo info) {
        // 通用拦截
        if (!condition.accept()) {
            return null;
        }

        SugSessionHandler handler = null;
        // info and its packageName must be non-null, since a String switch throws
        // NullPointerException on null.
        switch (info.packageName) {
            case "com.android.vending":
                BusinessData.reportEvent(120024, null);
                boolean gpSugNewSwitch  = AlredorMultiProcessPreference.getBooleanPreference(
                        BusinessGlobals.application,
                        "key_gp_sug_new_switch",
                        ConfigHolder.getConfig().isGpSugNewEnabled());
                boolean homeScreen = AlredorMultiProcessPreference.getBooleanPreference(BusinessGlobals.application, "key_full_screen_gp_recommened_enabled", true);
                boolean halfScreen = AlredorMultiProcessPreference.getBooleanPreference(BusinessGlobals.application, "turn_fullScreen_to_halfScreen", false);

                // With the new switch off, homeScreen true yields SuggestionController, and
                // homeScreen false with halfScreen false yields null. With the new switch on, or
                // homeScreen false with halfScreen true, the result is GpSugCondition.
                if (!gpSugNewSwitch && (homeScreen || !halfScreen)) { // 新的开关为关
                    if (homeScreen) {
                        handler = new SuggestionController(BusinessGlobals.application);
                    } else {
                        handler = null;
                    }
                } else {
                    handler = new GpSugCondition();
                }
                if (handler != null && handler.accept(info)) {
                    // Tracking begins only once a handler has accepted the editor.
                    SugTracker.getInstance().begin();
                } else {
                    handler = null;
                }
                break;
            default:
                // Other packages try DefaultSugHandler, then FallbackSugHandler, and keep the
                // first that accepts.
                handler = new DefaultSugHandler();
                if (handler.accept(info)) {
                    break;
                }
                handler = new FallbackSugHandler();
                if (handler.accept(info)) {
                    break;
                }
                handler = null;
                break;
        }
        return handler;
    }
}
