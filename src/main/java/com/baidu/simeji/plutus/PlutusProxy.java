/*
 * Forwards application, keyboard, business and feedback events to an implementation object that
 * init loads by reflection. Every forwarder checks that the object exists and swallows any
 * exception it throws. If loading fails, each call becomes a no-op, and methods with results
 * return false or null. init must run first; until then target is null and nothing is forwarded.
 * init also registers a message dispatcher and puts this proxy into SubRegistry. PlutusParams
 * reads values back through sendMessage.
 */
package com.baidu.simeji.plutus;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.alredor.adapter.plutus.IPlutusMessage;
import com.baidu.alredor.adapter.plutus.PlutusAdapter;
import com.baidu.alredor.adapter.plutus.Utils;
import com.baidu.simeji.adapter.plutus.api.IApplication;
import com.baidu.simeji.adapter.plutus.api.IBusiness;
import com.baidu.simeji.adapter.plutus.api.IFeedback;
import com.baidu.simeji.adapter.plutus.api.IKeyBoard;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.c.c.PlutusEntryShellSub;
import com.c.c.SubRegistry;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class PlutusProxy implements IApplication, IBusiness, IFeedback, IKeyBoard, PlutusEntryShellSub {
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static PlutusProxy instance;

    /**
     * Holds the reflectively loaded implementation, or null. Each forwarder casts it to the
     * interface that method needs.
     */
    private Object target;

    /**
     * An inner-class instance, so its getters reach this proxy's sendMessage and, through it, the
     * target.
     */
    public PlutusParams params = new PlutusParams();

    private PlutusProxy() {
    }

    public static PlutusProxy getInstance() {
        if (instance == null) {
            synchronized (PlutusProxy.class) {
                if (instance == null) {
                    instance = new PlutusProxy();
                }
            }
        }

        return instance;
    }

    /**
     * Safe to call more than once: the implementation is loaded only while target is null, but the
     * dispatcher registration and the SubRegistry assignment repeat on every call.
     */
    public void init(Application application, int mStartCount, String channel, String version) {
        // register the ad host proxy
        PlutusAdapter.registAdHostProxy(new PlutusMessageDispatcher());

        if (target == null) {
            synchronized (PlutusProxy.class) {
                if (target == null) {
                    try {
                        // The class is found by name at runtime. For a static "get", Method.invoke
                        // ignores the receiver, so passing entryCls as the receiver has no effect.
                        Class<?> entryCls = Class.forName("com.zalbetia.plutus.PlutusEntry");
                        Method method = entryCls.getMethod("get");
                        method.setAccessible(true);
                        target = method.invoke(entryCls);
                    } catch (Exception e) {
                        target = null;
                    }
                }
            }
        }

        // Unlike the other forwarders, this cast and call are not wrapped in try/catch, so an
        // exception from the target's init propagates to the caller.
        if (target != null) {
            ((IApplication) target).init(application, mStartCount, channel, version);
        }

        // Assigned even when loading failed, so SubRegistry always refers to this proxy after
        // init.
        SubRegistry.getInstance().plutusEntryShellSub = this;
    }

    /**
     * Each forwarder below follows the same pattern: skip when target is null, and swallow any
     * exception, including a ClassCastException from the interface cast.
     */
    public void onTerminate() {
        if (target != null) {
            try {
                ((IApplication) target).onTerminate();
            } catch (Exception e) {
            }
        }
    }

    public void onLowMemory() {
        if (target != null) {
            try {
                ((IApplication) target).onLowMemory();
            } catch (Exception e) {
            }
        }
    }

    public void onTrimMemory(int level) {
        if (target != null) {
            try {
                ((IApplication) target).onTrimMemory(level);
            } catch (Exception e) {
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (target != null) {
            try {
                ((IApplication) target).onConfigurationChanged(newConfig);
            } catch (Exception e) {
            }
        }
    }

    public void onCreateCandidatesView() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onCreateCandidatesView();
            } catch (Exception e) {
            }
        }
    }

    public void onCreateInputView() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onCreateInputView();
            } catch (Exception e) {
            }
        }
    }

    public void onCodeInput(int code, int x, int y) {
        if (target != null) {
            try {
                ((IKeyBoard) target).onCodeInput(code, x, y);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The body is empty, so the target never receives this event.
     */
    @Override
    public void onNewGifSearchClick() {

    }

    public void onKeyboardSizeChanged() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onKeyboardSizeChanged();
            } catch (Exception e) {
            }
        }
    }

    public void onComposingChanged() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onComposingChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gates forwarding on the version the target reports. For example, version "1" is all digits
     * and 1 < 2, so the call is skipped and event 101097 is logged. "2", "abc" or an empty value
     * is forwarded. A digit string beyond int range makes parseInt throw NumberFormatException,
     * and this method does not catch it.
     */
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        boolean shouldInit = true;
        String version = params.getVersion();
        if (!TextUtils.isEmpty(version) && TextUtils.isDigitsOnly(version)) {
            int v = Integer.parseInt(version);
            if (v < 2) {
                shouldInit = false;
                StatisticLogger.logEventById(101097);
            }
        }

        if (target != null && shouldInit) {
            try {
                ((IKeyBoard) target).onStartInputView(attribute, restarting);
            } catch (Exception e) {
            }
        }
    }

    public void onFinishInputView(boolean finishingInput) {
        if (target != null) {
            try {
                ((IKeyBoard) target).onFinishInputView(finishingInput);
            } catch (Exception e) {
            }
        }
    }

    public void onFinishCandidatesView(boolean finishingInput) {
        if (target != null) {
            try {
                ((IKeyBoard) target).onFinishCandidatesView(finishingInput);
            } catch (Exception e) {
            }
        }
    }

    public void onWindowShown() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onWindowShown();
            } catch (Exception e) {
            }
        }
    }

    public void onWindowHidden() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onWindowHidden();
            } catch (Exception e) {
            }
        }
    }

    public void onStartInput(EditorInfo attribute, boolean restarting) {
        if (target != null) {
            try {
                ((IKeyBoard) target).onStartInput(attribute, restarting);
            } catch (Exception e) {
            }
        }
    }

    public void onFinishInput() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onFinishInput();
            } catch (Exception e) {
            }
        }
    }

    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        if (target != null) {
            try {
                ((IKeyBoard) target).onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            } catch (Exception e) {
            }
        }
    }

    public void onCreate() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onCreate();
            } catch (Exception e) {
            }
        }
    }

    public void onDestroy() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onDestroy();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The body is empty, so this event is not forwarded.
     */
    @Override
    public void onKeyboardHide(int switchStatus) {

    }

    /**
     * Returns the target's answer, or false when there is no target or the call throws.
     */
    public boolean onPickSuggestionManually() {
        if (target != null) {
            try {
                return ((IKeyBoard) target).onPickSuggestionManually();
            } catch (Exception e) {
            }
        }

        return false;
    }

    public void onSubtypeChanged() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onSubtypeChanged();
            } catch (Exception e) {
            }
        }
    }

    public void onClearCandidate() {
        if (target != null) {
            try {
                ((IKeyBoard) target).onClearCandidate();
            } catch (Exception e) {
            }
        }
    }

    public void onReceiveServerMsg(String returnJson, JSONObject json) {
        if (target != null) {
            try {
                ((IBusiness) target).onReceiveServerMsg(returnJson, json);
            } catch (Exception e) {
            }
        }
    }

    public void onSchedulerBroadcastReceive() {
        if (target != null) {
            try {
                ((IBusiness) target).onSchedulerBroadcastReceive();
            } catch (Exception e) {
            }
        }
    }

    public void triggerQaMode(Context context, Object wmParams) {
        if (target != null) {
            try {
                ((IBusiness) target).triggerQaMode(context, wmParams);
            } catch (Exception e) {
            }
        }
    }

    public void onVoiceServiceStart() {
        if (target != null) {
            try {
                ((IBusiness) target).onVoiceServiceStart();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The body is empty, so the target never runs this.
     */
    @Override
    public void execInterfaceAutoTest() {

    }

    /**
     * Returns false when there is no target or the call throws, the same as a target that does not
     * intercept.
     */
    public boolean interceptInput(CharSequence string) {
        if (target != null) {
            try {
                return ((IFeedback) target).interceptInput(string);
            } catch (Exception e) {
            }
        }

        return false;
    }

    public boolean interceptDelete() {
        if (target != null) {
            try {
                return ((IFeedback) target).interceptDelete();
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Returns null when there is no target or the call throws. PlutusParams passes that result to
     * Utils.getParam.
     */
    public Object sendMessage(String action, IPlutusMessage.IMsgFeedback callback, Object... params) {
        if (target != null) {
            try {
                return ((IFeedback) target).sendMessage(action, callback, params);
            } catch (Exception e) {
            }
        }

        return null;
    }

    public void hideSug() {
        if (target != null) {
            try {
                ((IBusiness) target).hideSug();
            } catch (Exception e) {
            }
        }
    }

    public void gpFullScreenSwitchChange(boolean fullScreen) {
        if (target != null) {
            try {
                ((IBusiness) target).gpFullScreenSwitchChange(fullScreen);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads values through the enclosing proxy's sendMessage, so their results depend on target
     * being loaded.
     */
    public final class PlutusParams {
        public final String getGaid(Context context) {
            // Sends the context as the only message parameter and casts element 0 of the reply to
            // String.
            return ((String) Utils.getParam(0, sendMessage("plutus_order_get_gaid_immediately", null, context)));
        }

        /**
         * The user id of this install, as the app keeps it.
         */
        public final String getUid(Context context) {
            return AlredorMultiProcessPreference.getUserId(context);
        }

        public final String getVersion() {
            // Sends the version action with no parameters; onStartInputView uses the result to
            // decide whether to forward.
            return ((String) Utils.getParam(0, sendMessage("plutus_order_get_version", null)));
        }
    }
}
