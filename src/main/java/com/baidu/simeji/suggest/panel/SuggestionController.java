/*
 * Bridges input-session events to a single SugManager. Each new input field rebuilds the manager's
 * engine, tracker and session listener, and then feeds the text already typed into the query path.
 * Typed text goes to SugManager.onQuery, and key events switch panel visibility. release hides the
 * panel and wipes the shared cache and state, while restore only touches a popup that is already
 * showing.
 */
package com.baidu.simeji.suggest.panel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.suggest.session.SugSessionHandler;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.PresetLoadTask;
import com.zalbetia.plutus.business.data.sug.PreloadTask;
import com.zalbetia.plutus.business.data.sug.SugEngine;
import com.zalbetia.plutus.business.data.sug.SugManager;
import com.zalbetia.plutus.business.data.sug.model.SugFlags;
import com.zalbetia.plutus.business.data.sug.theme.DarkSugColors;
import com.zalbetia.plutus.business.data.sug.theme.LightSugColors;
import com.zalbetia.plutus.business.data.sug.track.SugTracker;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @title: 【真实的提词】控制器
 */
public final class SuggestionController implements SugSessionHandler {

    private SugManager manager;

    public SuggestionController(Context context) {
        manager = new SugManager(context);
    }

    @Override
    public final void onStartInput(EditorInfo editorInfo) {
        SugManager sugManager = manager;
        // Night mode is read before the engine is built because it picks the dark or light color
        // set passed to the engine.
        sugManager.nightMode = InputConnectionHelper.isNightMode(sugManager.context.getResources().getConfiguration());
        sugManager.engine = new SugEngine(sugManager.context, SugManager.requestParams,
                sugManager.nightMode ? new DarkSugColors() : new LightSugColors());
        sugManager.engine.setCallback(sugManager.engineCallback);
        sugManager.tracker = new SugTracker(sugManager.context, sugManager.engine);
        sugManager.sessionListener = sugManager.new SessionListener();
        Context context = sugManager.context;
        if (context != null) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model)) {
                // 调用失败的机型列表
                String failedModels = AlredorMultiProcessPreference.getStringPreference(context,
                        "key_gp_call_failed_modle_list", SugFlags.defaultFailedModels);
                // The preference holds a JSON array of device model strings and defaults to
                // SugFlags.defaultFailedModels; a matching Build.MODEL turns gpCallEnabled off.
                // Malformed JSON is only logged and leaves the flag as it was, and nothing here
                // sets it back to true.
                if (!TextUtils.isEmpty(failedModels)) {
                    JSONArray array = null;
                    try {
                        array = new JSONArray(failedModels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // The comparison is exact and case-sensitive, and the loop stops at
                            // the first match.
                            if (model.equals(array.optString(i))) {
                                sugManager.gpCallEnabled = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Preloading always runs on a worker thread, while the preset load task is queued only
        // when the new-preset switch, default on, is off.
        WorkerThreadPool.getInstance().executeImmediate(new PreloadTask(sugManager));
        sugManager.newPresetEnabled = AlredorMultiProcessPreference.getBooleanPreference(BusinessGlobals.application,
                "key_gp_sug_new_preset_switch", true);
        if (!sugManager.newPresetEnabled) {
            WorkerThreadPool.getInstance().executeImmediate(new PresetLoadTask(sugManager));
        }
        // Runs the query path at once with whatever text the field already holds.
        onInput(InputConnectionHelper.getTypedText());
    }

    @Override
    public final void onInput(String query) {
        manager.onQuery(query);
    }

    @Override
    public final void release() {
        manager.hide();
        // clearCache and clearState are static calls on SugManager, not calls on this manager
        // instance.
        SugManager.clearCache();
        SugManager.clearState();
    }

    @Override
    public final void restore() {
        SugManager sugManager = manager;
        // Layout is recomputed only for a popup that is already showing; computePopupLayout
        // refreshes the popupX, popupY, popupWidth and popupHeight values that update then
        // applies.
        if (SugManager.popupWindow != null && SugManager.popupWindow.isShowing()) {
            int oldY = sugManager.popupY;
            sugManager.computePopupLayout();
            if (oldY != sugManager.popupHeight) {
                SugManager.popupWindow.update(sugManager.popupX, sugManager.popupY,
                        sugManager.popupWidth, sugManager.popupHeight);
            }
        }
    }

    @Override
    public final void onKeyEvent(int keyCode) {
        SugManager sugManager = manager;
        // 管理贴词面板的显示与隐藏
        if (keyCode != -28) {
            // Key codes -28, -11, -34 and -35 reach updateVisibility(true), -16 hides the panel,
            // and any other code returns with no change. For example, -34 breaks out of the switch
            // and falls through to the show call.
            if (keyCode == -16) {
                sugManager.updateVisibility(false);
                return;
            }
            if (keyCode != -11) {
                switch (keyCode) {
                    case -35:
                    case -34:
                        break;
                    default:
                        return;
                }
            }
        }
        sugManager.updateVisibility(true);
    }

    /**
     * args[0] must be the EditorInfo of the field: an empty array throws, and any other type fails
     * the cast.
     */
    @Override
    public final boolean accept(Object... args) {
        // 是否显示预测面板
        return SugManager.canShow(BusinessGlobals.application, (EditorInfo) args[0]);
    }
}
