/*
 * Base for the app's FragmentActivity screens. It loads a shared base layout with an optional
 * action bar and moves the content id onto an inner frame, so every setContentView override and
 * fragment container lands there. It may first send new users to the agreement guide. A stopped
 * flag gates back presses: it is set when state is saved or the activity stops, and cleared on
 * create, start and resume. The first window focus gain pushes a fully-drawn signal to every
 * attached BaseFragment, and an optional receiver forwards home-key presses to a listener set by a
 * subclass.
 */
package com.baidu.simeji.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.actionbar.ActionBarController;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.simeji.settings.guide.AgreeGuideActivity;
import com.baidu.alredor.settings.guide.GuidingForUserActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.util.CrashReportUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;
import com.baidu.simeji.widget.ActionbarView;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends android.support.v4.app.FragmentActivity {
    public RelativeLayout rootLayout;
    private TextView skinTabTitle;
    private View titleView;
    public ActionBarController actionBar;
    protected HomeKeyListener homeKeyListener;
    protected HomeKeyReceiver homeKeyReceiver;
    /**
     * True between onSaveInstanceState or onStop and the next onStart or onResume; while it is
     * true, back presses are ignored.
     */
    protected boolean stopped;
    public boolean destroyed;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            if (view.getId() == R.id.action_bar_icon) {
                onActionBack();
            }
        }
    };

    /**
     * Every fragment attached through onAttachFragment, in attach order; null until the first
     * attach.
     */
    private List<android.support.v4.app.Fragment> childFragments;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared on the first focus gain, so the fully-drawn dispatch in onWindowFocusChanged
        // runs once per created instance.
        this.awaitingFirstFocus = true;
        // Window features must be requested before any content is set, so this comes ahead of
        // setBaseLayout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The guide and privacy screens and SkinIndexActivity are excluded so they can open
        // without being redirected back to the guide; any other screen is finished when
        // needsAgreeGuide holds.
        if(!(this instanceof AgreeGuideActivity) && !(this instanceof GuidingForUserActivity) && !(this instanceof SkinIndexActivity) && !(this instanceof PrivacyActivity) && this.needsAgreeGuide()) {
            Intent intent = new Intent(this, AgreeGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
        }

        this.handler = new Handler();
        super.onCreate(savedInstanceState);
        this.stopped = false;
        // setBaseLayout goes through super.setContentView, because the overrides below need
        // contentFrame, which is still null at this point.
        this.setBaseLayout();
        boolean showActionBar = this.hasActionBar();
        // The base layout must contain this view, because it is used without a null check in both
        // branches.
        ActionbarView actionBar = (ActionbarView)this.findViewById(com.facebook.R.id.action_bar);
        if(showActionBar) {
            actionBar.setVisibility(View.VISIBLE);
            this.actionBar = new ActionBarController(actionBar);
            // The icon and the title both route to onActionBack, so either acts as a back button.
            this.actionBar.actionbarView.setIconClickListener(this.backClickListener);
            this.actionBar.setIcon(getResources().getDrawable(R.drawable.actionbar_back_drawable));
            this.skinTabTitle = (TextView)this.findViewById(R.id.skin_tab_title);
            this.titleView = this.findViewById(com.facebook.R.id.action_bar_title);
            if(this.titleView != null) {
                this.titleView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        onActionBack();
                    }
                });
            }
        }
        else {
            actionBar.setVisibility(View.GONE);
        }

        // Move the content id onto the inner frame so content and fragments go there.
        this.findViewById(android.R.id.content).setId(0);
        this.rootLayout = (RelativeLayout)this.findViewById(R.id.root_layout);
        this.contentFrame = (FrameLayout)this.findViewById(R.id.main_frame);
        // Subclass setContentView calls and fragment containers that target android.R.id.content
        // resolve to this frame only after this swap, so they must run after super.onCreate
        // returns.
        this.contentFrame.setId(android.R.id.content);
        this.destroyed = false;
    }

    private boolean awaitingFirstFocus;
    private FrameLayout contentFrame;

    @Override
    public void onBackPressed() {
        // Back is skipped after state has been saved, so the fragment back stack is never popped
        // past that point.
        if(!this.stopped) {
            super.onBackPressed();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregistered only when registerHomeKeyReceiver was called; the field is nulled so it is
        // not unregistered twice.
        if(this.homeKeyReceiver != null) {
            this.unregisterReceiver(this.homeKeyReceiver);
            this.homeKeyReceiver = null;
        }

        App.doNothing();
        this.destroyed = true;
    }

    /**
     * Forwards title changes to the action bar only when hasActionBar created one.
     */
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if(this.actionBar != null) {
            this.actionBar.setTitle(title);
        }
    }

    /**
     * A layout set here must provide the same action_bar, root_layout and main_frame ids that
     * onCreate looks up.
     */
    protected final void setCustomSkinBaseLayout() {
        super.setContentView(R.layout.layout_custom_skin_base_activity);
    }

    /**
     * Each overload replaces whatever the frame held, so only one content view is ever present.
     */
    public void setContentView(int layout) {
        View inflatedView = View.inflate(this, layout, null);
        this.contentFrame.removeAllViews();
        this.contentFrame.addView(inflatedView);
    }

    public void setContentView(View view) {
        this.contentFrame.removeAllViews();
        this.contentFrame.addView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.contentFrame.removeAllViews();
        this.contentFrame.addView(view, params);
    }

    public void onActionBack() {
        this.onBackPressed();
    }

    public void onSaveInstanceState(Bundle outState) {
        this.stopped = true;
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();
        this.stopped = false;
    }

    public void onResume() {
        // An exception from the superclass resume is printed and swallowed, so the statistics and
        // state updates below still run.
        try {
            super.onResume();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        StatisticUtil.acquirePending();
        CrashReportUtils.setCrashKey("Activity", this.getClass().getName());
        this.stopped = false;
        this.handler.post(new Runnable() {
            public final void run() {
            }
        });
    }

    public void onPause() {
        super.onPause();
        StatisticUtil.releasePending();
    }

    public void onStop() {
        this.stopped = true;
        super.onStop();
    }

    public final boolean needsAgreeGuide() {
        // True only for a new install where the privacy-agreement preference is not set (it
        // defaults to false) and this input method is not the default one.
        return App.getInstance().installInfo.newUser && !AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_use_had_agree_privacy", false) && !InputMethodUtils.isDefaultInputMethod(this, AlredorIME.class.getName());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts on the first gain of focus only; later focus changes just reach the superclass.
        if(this.awaitingFirstFocus && hasFocus) {
            this.awaitingFirstFocus = false;
            HandlerUtils.runOnUiThread(new Runnable() {
                public final void run() {
                    BaseActivity.this.logDisplayed();

                    // Only BaseFragment children receive the signal; each of them passes it on to
                    // its own children.
                    if(BaseActivity.this.childFragments != null) {
                        for (android.support.v4.app.Fragment next : BaseActivity.this.childFragments) {
                            if (next != null && (next instanceof BaseFragment)) {
                                ((BaseFragment)next).dispatchFullyDrawn();
                            }
                        }
                    }
                }
            });
        }

    }

    public interface HomeKeyListener {
        public void onHomeKeyPressed();
    }

    public final class HomeKeyReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String ACTION_CLOSE_SYSTEM_DIALOGS = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
            // Reacts only when the close-system-dialogs broadcast gives "homekey" as its reason
            // and a listener has been set.
            if(intent.getAction().equals(ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if("homekey".equals(reason) && BaseActivity.this.homeKeyListener != null) {
                    BaseActivity.this.homeKeyListener.onHomeKeyPressed();
                }
            }

        }
    }

    protected void logDisplayed() {
        if(DebugLog.DEBUG) {
            DebugLog.d("Displayed", this.getClass().getName() + " onFullyDrawn");
        }
    }

    public final void onAttachFragment(android.support.v4.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if(this.childFragments == null) {
            this.childFragments = new ArrayList();
        }

        this.childFragments.add(fragment);
    }

    /**
     * Must be paired with onDestroy, which unregisters it; the receiver reports to whatever
     * listener is set at the time a broadcast arrives.
     */
    protected void registerHomeKeyReceiver() {
        this.homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        this.registerReceiver(this.homeKeyReceiver, homeFilter);
    }

    protected final void setHomeKeyListener(HomeKeyListener listener) {
        this.homeKeyListener = listener;
    }

    protected final void runWhenDecorReady(final Runnable runnable) {
        // Posting to the decor view defers the runnable until that view's queue runs, and only
        // then hands it to HandlerUtils.runOnUiThread.
        this.getWindow().getDecorView().post(new Runnable() {
            public final void run() {
                HandlerUtils.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Subclasses return false to hide the action bar; onCreate then skips the controller, so
     * actionBar stays null.
     */
    protected boolean hasActionBar() {
        return true;
    }

    protected void setBaseLayout() {
        super.setContentView(R.layout.layout_base_activity);
    }
}
