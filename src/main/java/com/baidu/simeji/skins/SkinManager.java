package com.baidu.simeji.skins;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.alredor.skins.InputMethodGuide;
import com.baidu.simeji.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whether the keyboard can be used (enabled and picked as the current input method), and the
 * guide that leads the user there before a skin is applied.
 */
public final class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public final InputMethodGuide inputMethodGuide;

    /**
     * Whether the keyboard was ready ("ready") when prepareGuide ran, read when the prepared guide
     * is shown. The screens clear it when they come back into view or close.
     */
    public final Map<String, Boolean> cache = new HashMap<String, Boolean>();

    /**
     * The "keyboard not enabled" bars of the skin screens; hidden once the keyboard is picked.
     */
    private final List<WeakReference<View>> noDefaultViews = new ArrayList<WeakReference<View>>();

    private SkinManager() {
        inputMethodGuide = new InputMethodGuide(this);
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public boolean isReady(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return InputMethodUtils.isImeEnabled(context, manager)
                && InputMethodUtils.isCurrentImeSelected(context, manager);
    }

    /**
     * Starts the guide at the step the keyboard is at: enabling it, or picking it.
     */
    public void prepare(Context context) {
        inputMethodGuide.guideToEnableIme(context);
    }

    /**
     * Continues the guide once the user is back from enabling the keyboard.
     */
    public void finishGuide() {
        inputMethodGuide.guideToEnableIme(App.getInstance());
    }

    /**
     * The guide is due when the user enabled the keyboard during a running guide but has not picked
     * it yet: the guide then goes on with the picker.
     */
    public boolean shouldShowGuide(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodGuide.isWaiting()
                && InputMethodUtils.isImeEnabled(context, manager)
                && !InputMethodUtils.isCurrentImeSelected(context, manager);
    }

    /**
     * Goes on with the guide at the step the keyboard is at.
     */
    public void startGuide() {
        inputMethodGuide.guideToEnableIme(App.getInstance());
    }

    /**
     * Takes the keyboard's state, so that showGuide knows whether a step is left.
     */
    public void prepareGuide() {
        cache.put("ready", isReady(App.getInstance()));
    }

    /**
     * Shows the guide from the activity: the settings to enable the keyboard, or the picker when
     * it is enabled but not current. Nothing when the keyboard is ready.
     */
    public void showGuide(Activity activity) {
        Boolean ready = cache.get("ready");
        if (ready != null && ready) {
            return;
        }
        inputMethodGuide.guideToEnableIme(activity);
    }

    /**
     * A click on the bar starts the guide; the bar is hidden once the keyboard is picked.
     */
    public void bindNoDefaultView(View view) {
        if (view == null) {
            return;
        }
        noDefaultViews.add(new WeakReference<View>(view));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepare(v.getContext());
            }
        });
    }

    /**
     * Called by the guide once the keyboard is the current input method.
     */
    public void onImeSelected() {
        inputMethodGuide.cancelGuide();
        cache.clear();
        for (WeakReference<View> reference : noDefaultViews) {
            View view = reference.get();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        noDefaultViews.clear();
    }
}
