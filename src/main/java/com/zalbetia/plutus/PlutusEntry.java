/*
 * Acts as one process-wide facade that the host keyboard calls for application, input-method,
 * feedback and keyboard events, and forwards each call to one BusinessImpl. Every forwarding
 * method first checks the static ENABLE flag and then that the delegate exists. When ENABLE is
 * false or init failed, the calls do nothing and the value-returning ones give false or null. init
 * must come first: it fills the shared BusinessGlobals fields, queues receiver and server setup on
 * BusinessGlobals.mainHandler, and hands the same arguments to the delegate.
 */
package com.zalbetia.plutus;

import static com.baidu.alredor.adapter.plutus.PlutusAdapter.ENABLE;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.Keep;
import android.view.inputmethod.EditorInfo;

import com.baidu.alredor.adapter.plutus.IPlutusMessage;
import com.baidu.simeji.adapter.plutus.api.IApplication;
import com.baidu.simeji.adapter.plutus.api.IBusiness;
import com.baidu.simeji.adapter.plutus.api.IFeedback;
import com.baidu.simeji.adapter.plutus.api.IKeyBoard;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.BusinessImpl;
import com.zalbetia.plutus.common.CommonHelper;
import com.zalbetia.plutus.common.MoneyServerReceiver;
import com.zalbetia.plutus.common.ReceiverHolder;
import com.zalbetia.plutus.server.ServerSetup;
import com.zalbetia.plutus.qa.QaModeReceiver;
import com.zalbetia.plutus.util.ContextChecker;

import org.json.JSONObject;

@Keep
public class PlutusEntry implements IApplication, IBusiness, IFeedback, IKeyBoard {
    /**
     * Created lazily by get() and never reset, so all callers share one delegate for the life of
     * the process.
     */
    private static PlutusEntry sInstance;
    /**
     * Null when ENABLE was false at construction or after init threw; every forwarder checks it
     * before use.
     */
    private BusinessImpl mImp;

    /**
     * Private so that get() is the only way to obtain an instance; BusinessImpl is built only when
     * ENABLE holds, so a disabled build never constructs it.
     */
    private PlutusEntry() {
        if (ENABLE)
            mImp = new BusinessImpl();
    }

    /**
     * Double-checked creation: the unlocked check skips the monitor once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    @Keep
    public static PlutusEntry get() {
        if (sInstance == null) {
            synchronized (PlutusEntry.class) {
                if (sInstance == null) {
                    sInstance = new PlutusEntry();
                }
            }
        }
        return sInstance;
    }

    public BusinessImpl getImp() {
        return mImp;
    }

    @Override
    public void init(Application application, int protocolVersion, String sdkVersionName, String extraInfo) {
        try {
            // The four arguments are stored before anything else so that the queued setup,
            // ServerSetup.init and ScreenStateMonitor can read BusinessGlobals.application and the
            // rest.
            BusinessGlobals.protocolVersion = protocolVersion;
            BusinessGlobals.sdkVersionName = sdkVersionName;
            BusinessGlobals.extraInfo = extraInfo;
            BusinessGlobals.application = application;

            if (ENABLE) {
                if (mImp != null) {
                    // The setup is posted rather than run inline, so it runs on the handler's
                    // thread and is not guaranteed to finish before mImp.init below; an exception
                    // thrown inside it escapes the surrounding try.
                    BusinessGlobals.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = application;
                            boolean contextEnable = ContextChecker.isValid(context);
                            // When ContextChecker rejects the context, no receivers are registered
                            // and ServerSetup is skipped, but CommonHelper.onInit still runs.
                            if (contextEnable) {
                                // Only senders that hold this permission reach these receivers.
                                String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
                                // One receiver instance serves both the normal and the retry
                                // action, and it is kept in ReceiverHolder so other code can reach
                                // it.
                                ReceiverHolder.moneyServerReceiver = new MoneyServerReceiver();
                                IntentFilter filter = new IntentFilter("com.zalbetia.money.server");
                                IntentFilter retryFilter = new IntentFilter("com.zalbetia.money.server.retry");
                                // The third argument admits only broadcasters holding the
                                // permission built above, and the null scheduler makes onReceive
                                // run on the main thread.
                                context.registerReceiver(ReceiverHolder.moneyServerReceiver, filter, permission, null);
                                context.registerReceiver(ReceiverHolder.moneyServerReceiver, retryFilter, permission, null);

                                // Runs after the money server receiver is registered and before
                                // the QA receiver is.
                                ServerSetup.init(BusinessGlobals.application);

                                ReceiverHolder.qaModeReceiver = new QaModeReceiver();
                                IntentFilter qaModeFilter = new IntentFilter("com.gbu.facemojiconfigapp.openqamode");
                                context.registerReceiver(ReceiverHolder.qaModeReceiver, qaModeFilter, permission, null);
                            }
                            CommonHelper.onInit();
                        }
                    });
                    // The delegate gets the same four values that were just stored in
                    // BusinessGlobals.
                    mImp.init(application,protocolVersion,sdkVersionName,extraInfo);
                }
            }
        } catch (Throwable e) {
            // Any failure during init, including one from mImp.init, drops the delegate, which
            // turns every later forwarding call into a no-op.
            mImp = null;
        }
    }

    @Override
    public void onTerminate() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onTerminate();
            }
        }
    }

    @Override
    public void onLowMemory() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onLowMemory();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onTrimMemory(level);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onConfigurationChanged(config);
            }
        }
    }

    @Override
    public void onCreateCandidatesView() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onCreateCandidatesView();
            }
        }
    }

    @Override
    public void onCreateInputView() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onCreateInputView();
            }
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // A null EditorInfo or packageName throws here and falls back to an empty name; this runs
        // before the ENABLE check, so sourceName stays current even when there is no delegate.
        try {
            BusinessGlobals.sourceName = info.packageName.toString();
        } catch (Exception e) {
            BusinessGlobals.sourceName = "";
        }
        if (ENABLE) {
            if (mImp != null) {
                mImp.onStartInputView(info, restarting);
            }
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (ENABLE) {
            if (mImp != null) {
                // CommonHelper is notified before the delegate, and only when the delegate exists.
                CommonHelper.onFinishInputView();
                mImp.onFinishInputView(finishingInput);
            }
        }
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onFinishCandidatesView(finishingInput);
            }
        }
    }

    @Override
    public void onWindowShown() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onWindowShown();
            }
        }
    }

    @Override
    public void onWindowHidden() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onWindowHidden();
            }
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onStartInput(attribute, restarting);
            }
        }
    }

    @Override
    public void onFinishInput() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onFinishInput();
            }
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            }
        }
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onCodeInput(primaryCode, x, y);
            }
        }
    }

    @Override
    public void onReceiveServerMsg(String action, JSONObject jsonObj) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onReceiveServerMsg(action, jsonObj);
            }
        }
    }

    @Override
    public void triggerQaMode(Context context, Object param) {
        if (ENABLE){
            if (mImp != null) {
                mImp.triggerQaMode(context, param);
            }
        }
    }

    @Override
    public void onSchedulerBroadcastReceive() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onSchedulerBroadcastReceive();
            }
        }
    }

    @Override
    public void onCreate() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onCreate();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onDestroy();
            }
        }
    }

    @Override
    public boolean onPickSuggestionManually() {
        if (ENABLE) {
            if (mImp != null) {
                // The delegate's answer passes through unchanged; false is the fallback whenever
                // ENABLE is off or the delegate is null.
                return mImp.onPickSuggestionManually();
            }
        }
        return false;
    }

    @Override
    public void onKeyboardSizeChanged() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onKeyboardSizeChanged();
            }
        }
    }

    @Override
    public void onComposingChanged() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onComposingChanged();
            }
        }
    }

    @Override
    public boolean interceptInput(CharSequence input) {
        if (ENABLE) {
            if (mImp != null) {
                return mImp.interceptInput(input);
            }
        }
        return false;
    }

    @Override
    public void onSubtypeChanged() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onSubtypeChanged();
            }
        }
    }

    @Override
    public void onClearCandidate() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onClearCandidate();
            }
        }
    }

    @Override
    public boolean interceptDelete() {
        if (ENABLE) {
            if (mImp != null) {
                return mImp.interceptDelete();
            }
        }
        return false;
    }

    @Override
    public void onVoiceServiceStart() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onVoiceServiceStart();
            }
        }
    }

    @Override
    public void onNewGifSearchClick() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onNewGifSearchClick();
            }
        }
    }

    @Override
    public void hideSug() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.hideSug();
            }
        }
    }

    @Override
    public void onKeyboardHide(int type) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.onKeyboardHide(type);
            }
        }
    }

    @Override
    public void execInterfaceAutoTest() {
        if (ENABLE) {
            if (mImp != null) {
                mImp.execInterfaceAutoTest();
            }
        }
    }

    @Override
    public void gpFullScreenSwitchChange(boolean isFullScreen) {
        if (ENABLE) {
            if (mImp != null) {
                mImp.gpFullScreenSwitchChange(isFullScreen);
            }
        }
    }

    @Override
    public Object sendMessage(String action, IPlutusMessage.IMsgFeedback msgFeedback, Object... params) {
        if (ENABLE) {
            if (mImp != null) {
                // The varargs array goes to the delegate as is; with no delegate the result is
                // null and msgFeedback is never called here, so callers must handle both.
                return mImp.sendMessage(action, msgFeedback, params);
            }
        }
        return null;
    }

}
