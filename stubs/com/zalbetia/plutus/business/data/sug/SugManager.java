package com.zalbetia.plutus.business.data.sug;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.zalbetia.plutus.business.data.sug.track.SugTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the sponsored-suggestion
 * panel over the store app. It never shows, sends no query and opens no window.
 */
public final class SugManager {

    public static final Map<String, String> requestParams = new HashMap<String, String>();
    public static PopupWindow popupWindow;

    public Context context;
    public boolean nightMode;
    public SugEngine engine;
    public final SugEngine.Callback engineCallback = new SugEngine.Callback() {
    };
    public SugTracker tracker;
    public SessionListener sessionListener;
    public boolean gpCallEnabled = true;
    public boolean newPresetEnabled;
    public int popupX;
    public int popupY;
    public int popupWidth;
    public int popupHeight;

    public SugManager(Context context) {
        this.context = context;
    }

    public final class SessionListener {
    }

    /**
     * No sponsored suggestions: the panel is never offered.
     */
    public static boolean canShow(Context context, EditorInfo info) {
        return false;
    }

    public static void clearCache() {
    }

    public static void clearState() {
    }

    public void onQuery(String query) {
    }

    public void hide() {
    }

    public void computePopupLayout() {
    }

    public void updateVisibility(boolean visible) {
    }
}
