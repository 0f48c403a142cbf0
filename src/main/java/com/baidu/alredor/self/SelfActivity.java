/*
 * Shows the user's personal area as a tabbed pager with three tabs when signed out and four when
 * signed in, under a header holding the account avatar, name and a logout button. onCreate wires
 * the header, loads the account on a background thread and applies it on the UI thread, builds the
 * tabs, and registers an account listener that rebuilds header and tabs on login and logout.
 * Intent extras, read at creation and again in onNewIntent, pick the start page and may launch the
 * skin editor or the dictionary dialog at once. Their results return to onActivityResult, which
 * may show a rate-limited login prompt and then a full-screen skin preview fragment. setupTabs,
 * the hide-share receiver and showSkinPreview all share the fragments list and expect the
 * SkinLocalFragment at index 0.
 */
package com.baidu.alredor.self;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.alredor.account.dialog.LoginDialog;
import com.baidu.alredor.account.dialog.LogoutDialog;
import com.baidu.simeji.account.AccountListenerHolder.AccountListener;
import com.baidu.simeji.base.BaseCompatActivity;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.ranking.view.container.DicDialogActivity;
import com.baidu.alredor.ranking.view.container.RankingDialog;
import com.baidu.alredor.ranking.view.container.RankingSubDialog;
import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.customskin.CustomSkinDialog;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.skins.SkinKeyboardPreviewFragment;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.simeji.util.ActivityUtils;
import com.baidu.alredor.widget.ViewPagerFixed;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import com.baidu.simeji.self.SkinLocalFragment;
import com.baidu.simeji.self.StickerMyBoxFragment;
import com.baidu.simeji.self.MyBoxRankingFragment;
import com.baidu.simeji.self.ContributeFragment;

public class SelfActivity extends BaseCompatActivity {

    private TabLayout tabLayout;
    private ViewPagerFixed viewPager;
    /**
     * Rebuilt from scratch by every setupTabs call; index 0 always holds the SkinLocalFragment,
     * which the receiver and showSkinPreview cast without checking.
     */
    public List<Fragment> fragments;
    private String[] tabTitles;
    /**
     * Set from the launching intent in handleIntentExtras; when true, a cancelled result from the
     * child activity launched here also finishes this activity.
     */
    private boolean finishWhenCancel;
    private AccountListener accountListener;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread after the current callback returns.
     */
    private Handler handler = new Handler();

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout loginLayout;
    private View actionBarView;

    private SkinLocalFragment skinLocalFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else and unregistered in onDestroy, so the two calls must
        // stay paired over the activity's life.
        registerReceiver(hideShareReceiver, new IntentFilter("alredor.action.hide.share"));
        setContentView(R.layout.activity_self_layout);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
        actionBarView = findViewById(R.id.in_actionbar);
        avatarView = (ImageView) findViewById(R.id.header);
        loginLayout = (LinearLayout) findViewById(R.id.ll);
        nameView = (TextView) findViewById(R.id.name);
        // Tapping the name only opens the login dialog while no account is stored; once signed in,
        // the tap does nothing.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager2.getInstance().loadAccountInfo() == null)
                    LoginDialog.show(getSupportFragmentManager());
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager2.getInstance().loadAccountInfo() == null)
                    LoginDialog.show(getSupportFragmentManager());
            }
        });
        ImageView icon = (ImageView) actionBarView.findViewById(R.id.action_bar_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_back_drawable));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Visibility is set here from a synchronous account read and set again by
        // updateAccountInfo once the background load finishes.
        ImageView logoutBtn = (ImageView) actionBarView.findViewById(R.id.logout_btn);
        if (AccountManager2.getInstance().loadAccountInfo() != null)
            logoutBtn.setVisibility(View.VISIBLE);
        else
            logoutBtn.setVisibility(View.GONE);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog.show(getSupportFragmentManager());
            }
        });

        // Load the account in the background and show it on the UI thread.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return AccountManager2.getInstance().loadAccountInfo();
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // The result is null when no account is stored, which updateAccountInfo renders as
                // the signed-out header.
                AccountInfo info = (AccountInfo) task.getResult();
                updateAccountInfo(info);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // Must run before selectPage, because selectPage moves the pager and looks up tab 0, both
        // of which setupTabs creates.
        setupTabs();
        selectPage(getIntent().getIntExtra("select_page", 0));
        // Login and logout rebuild the tabs as well as the header, because the tab count depends
        // on whether an account is signed in.
        accountListener = new AccountListener() {

            @Override
            public void onLoginStart() {

            }

            @Override
            public void onLoginSuccess(AccountInfo info) {
                updateAccountInfo(info);
                setupTabs();
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onLoginFailed(Exception e) {

            }

            @Override
            public void onLogout() {
                updateAccountInfo(null);
                setupTabs();
            }

        };
        // Removed again in onDestroy; without that the manager would keep calling back into a
        // destroyed activity.
        AccountManager2.getInstance().addListener(accountListener);

        // Runs last so the pager already has its adapter when handleIntentExtras calls
        // setCurrentItem.
        handleIntentExtras();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posting defers the switch until the pager has processed its adapter. Page 0 gets its black
     * label here because selecting the page already shown raises no tab change, so the selection
     * listener in setupTabs would not recolour it.
     */
    private void selectPage(final int page) {
        viewPager.post(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(page, false);
                if (page == 0) {
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        View v = tab.getCustomView();
                        if (v != null) {
                            TextView textView = (TextView) v.findViewById(R.id.textView);
                            if (textView != null) {
                                textView.setTextColor(Color.parseColor("#ff000000"));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Extras are checked in a fixed order: start_custom_skin wins over start_ranking, and jump_to
     * is read only when neither is set. Only jump_to 0 acts; the default -1 does nothing. For
     * example, start() sets start_ranking, so the dictionary activity opens with request code 100.
     */
    private void handleIntentExtras() {
        finishWhenCancel = getIntent().getBooleanExtra("finish_when_cancel", false);
        if (getIntent().getBooleanExtra("start_custom_skin", false)) {
            startCustomSkinActivity();
        } else if (getIntent().getBooleanExtra("start_ranking", false)) {
            startDicDialogActivity();
        } else {
            int position = getIntent().getIntExtra("jump_to", -1);
            if (position == 0) {
                openRankingDialog();
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * Missing extras reach the dialog as -1 for the numbers and null for the strings.
     */
    private void openRankingDialog() {
        RankingDialog.show(getSupportFragmentManager(),
                getIntent().getIntExtra("rank", -1),
                getIntent().getIntExtra("type", -1),
                getIntent().getStringExtra("emoji"),
                getIntent().getStringExtra("stroke_txt")
        );
    }

    private void startCustomSkinActivity() {
        Intent intent = new Intent(this, CustomSkinActivity.class);
        // Defaults the input type to "skin_type"; a non-empty value from the caller's intent
        // overrides it below.
        intent.putExtra("extra_input_type", "skin_type");
        intent.putExtra("extra_entry", 1);
        String inputType = getIntent().getStringExtra("extra_input_type");
        if (!TextUtils.isEmpty(inputType)) {
            intent.putExtra("extra_input_type", inputType);
        }
        // 34322 is the request code that onActivityResult matches to handle the editor's result.
        startActivityForResult(intent, 34322);
    }

    private void startDicDialogActivity() {
        Intent intent = new Intent(this, DicDialogActivity.class);
        intent.putExtra("tag_name", "");
        intent.putExtra("is_mybox", true);
        // 100 is the request code that onActivityResult matches to show the sub dialog.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data stop here, so a cancel that carries no intent never reaches the
        // finishWhenCancel checks below.
        if (data == null) return;
        // Every result with data goes to the account manager first, whatever its request code.
        AccountManager2.getInstance().onActivityResult(requestCode, resultCode, data);
        // 34322 comes from startCustomSkinActivity; 34323 takes the same path, though it is not
        // launched from this class.
        if (requestCode == 34322 || requestCode == 34323) {
            if (resultCode == RESULT_CANCELED) {
                if (finishWhenCancel) {
                    finish();
                }
            } else if (resultCode == RESULT_OK) {
                // Switches to the first tab, where the locally saved skins are listed, before
                // showing the new skin.
                viewPager.setCurrentItem(0);
                final Bundle bundle = data.getExtras();
                if (bundle == null) return;
                final String id = bundle.getString("id");
                final CustomSkinEntry entry = new CustomSkinEntry(id);
                // The remaining number of login prompts is stored as a string and defaults to "3".
                String times = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(),
                        "alredor_multi_account_preference", "key_login_dialog_times", "3");
                boolean isShow = shouldShowLoginDialog();
                // Worked example: stored "3" gives 2 and the prompt shows; then "2" gives 1, "1"
                // gives 0, and "0" gives -1, which blocks it. That allows at most three prompts in
                // all.
                int newTimes = Integer.valueOf(times) - 1;
                if (AccountManager2.getInstance().loadAccountInfo() == null) {
                    if (newTimes >= 0 && isShow) {
                        // The preview waits until the login dialog is dismissed; if show returns
                        // null, this branch shows no preview.
                        LoginDialog dialog = LoginDialog.show(getSupportFragmentManager());
                        if (dialog != null) {
                            dialog.dismissListener = new LoginDialog.DismissListener() {
                                @Override
                                public void onDismissed() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getApplicationContext();
                                            showSkinPreview(entry, entry.isApplied());
                                        }
                                    }, 100);
                                }
                            };
                        }
                        AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(),
                                "alredor_multi_account_preference", "key_login_dialog_times", String.valueOf(newTimes));
                        // Storing -1 makes shouldShowLoginDialog return true next time, so the
                        // following result can prompt again at once while the counter allows it.
                        AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(),
                                "alredor_multi_account_preference", "key_login_dialog_last_show_time", "-1");
                    } else {
                        // When no time is stored yet ("0"), the current time is saved, which
                        // starts the 24-hour wait that shouldShowLoginDialog checks; the preview
                        // is then shown directly.
                        String timeStr = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(),
                                "alredor_multi_account_preference", "key_login_dialog_last_show_time", "0");
                        long time = Long.valueOf(timeStr);
                        if (time == 0) {
                            time = System.currentTimeMillis();
                            AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(),
                                    "alredor_multi_account_preference", "key_login_dialog_last_show_time", time + "");
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getApplicationContext();
                                showSkinPreview(entry, entry.isApplied());
                            }
                        }, 100);
                    }
                } else {
                    // When signed in, no login prompt is shown; the custom-skin dialog opens with
                    // the entry, and the preview follows its result callback.
                    CustomSkinDialog dialog = CustomSkinDialog.create(getSupportFragmentManager(), entry.getPreviewPath());
                    dialog.pendingEntry = entry;
                    dialog.resultListener = new CustomSkinDialog.ResultListener() {
                        @Override
                        public void onResult() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getApplicationContext();
                                    showSkinPreview(entry, entry.isApplied());
                                }
                            }, 100);
                        }
                    };
                }
            }
        }

        // Request 100 comes from startDicDialogActivity; the returned candidate and stroke text
        // are passed to the sub dialog.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String candidate = bundle.getString("candidate");
                    String strokeTxt = bundle.getString("stroke");
                    final String finalCandidate = candidate;
                    final String finalStrokeTxt = strokeTxt;
                    // Posting shows the dialog after onActivityResult has returned, not during it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            RankingSubDialog.show(getSupportFragmentManager(), true, 0, finalCandidate, finalStrokeTxt);
                        }
                    });
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (finishWhenCancel) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 105 and 0 are both handled, but only 105 relaunches the skin editor after a grant.
        // An empty grant array, as in a cancelled request, does nothing.
        if (requestCode == 105 || requestCode == 0) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 105) {
                        startCustomSkinActivity();
                    }
                } else {
                    // When no rationale should be shown, a flag is stored; the denial toast is
                    // shown in both cases.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                            .permission.WRITE_EXTERNAL_STORAGE)) {
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                                "no_storage_permission_warning", true);
                    }
                    Toast.makeText(App.getInstance(), App.getInstance().getText(R.string.permission_external_storage_denied), Toast
                            .LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reads the last prompt time: 0 means no time recorded, so false; -1 means a prompt just
     * happened, so true. Any other value is a timestamp, true once more than 24 hours (86,400,000
     * ms) have passed. Example: stored 0 skips the prompt and onActivityResult records now; a
     * result the next day returns true and prompts, which stores -1.
     */
    public static boolean shouldShowLoginDialog() {
        String timeStr = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(),
                "alredor_multi_account_preference", "key_login_dialog_last_show_time", "0");
        long currentTime = System.currentTimeMillis();
        // Long.valueOf throws NumberFormatException if the stored text is not a number.
        long time = Long.valueOf(timeStr);
        if (time == 0) {
            return false;
        } else if (time == -1) {
            return true;
        }
        return (currentTime - time) > (24 * DateUtils.HOUR_IN_MILLIS);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes selectPage and handleIntentExtras read the new extras;
        // finishWhenCancel is re-read and falls back to false when the new intent omits it.
        setIntent(intent);
        selectPage(getIntent().getIntExtra("select_page", 0));
        handleIntentExtras();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ((TextView) actionBarView.findViewById(com.facebook.R.id.action_bar_title)).setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the decor view, so the tracker calls run from the view queue after onResume
        // returns. One jump tracker is ended and the other cancelled.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("custom_skin_jump_to_self_activity");
                JumpActionStatistic.InstanceHolder.getInstance().cancelJumpTracker("custom_skin_jump_to_skin_index_activity");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(hideShareReceiver);
        if (accountListener != null) AccountManager2.getInstance().removeListener(accountListener);
    }

    /**
     * Called from onCreate and on every login or logout. It rebuilds the titles, fragments,
     * adapter and tabs so their counts match: four when signed in, three when not.
     */
    private void setupTabs() {
        boolean isLoggedIn = AccountManager2.getInstance().isLoggedIn();
        if (isLoggedIn) {
            tabTitles = new String[]{getString(R.string.theme_title), getString(R.string
                    .sticker_title), getString(R.string.emoji_title), getString(R.string.upload_title)};
        } else {
            tabTitles = new String[]{getString(R.string.theme_title), getString(R.string.sticker_title), getString(R.string.emoji_title)};
        }
        fragments = new ArrayList<>();
        skinLocalFragment = (SkinLocalFragment) SkinLocalFragment.newInstance();
        fragments.add(skinLocalFragment);
        fragments.add(StickerMyBoxFragment.newInstance());
        fragments.add(MyBoxRankingFragment.newInstance());
        if (isLoggedIn) {
            fragments.add(ContributeFragment.newInstance());
        }
        viewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
        // The offscreen limit equals the page count, so every page stays alive once created.
        viewPager.setOffscreenPageLimit(isLoggedIn ? 4 : 3);
        SelfPagerAdapter pagerAdapterSimple = new SelfPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) fragments,
                tabTitles);
        viewPager.setAdapter(pagerAdapterSimple);
        // Titles and fragments are index-aligned arrays, both built from the same isLoggedIn
        // value.
        pagerAdapterSimple.notifyDataSetChanged();

        // Clearing the tabs first keeps the rebuilt set from being appended to the tabs of the
        // previous call.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.length; i++) {
            final TabLayout.Tab tab = tabLayout.newTab();
            final View customTabView = getLayoutInflater().inflate(R.layout.mybox_tab_item, null);

            tab.setCustomView(customTabView);
            ((TextView) customTabView.findViewById(R.id.textView)).setText(tabTitles[i].toUpperCase());

            tabLayout.addTab(tab);
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selected labels are opaque black and unselected labels semi-transparent black, applied
        // through the custom tab view.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                View v = tab.getCustomView();
                if (v != null) {
                    TextView textView = (TextView) v.findViewById(R.id.textView);
                    if (textView != null) {
                        textView.setTextColor(Color.parseColor("#ff000000"));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View v = tab.getCustomView();
                if (v != null) {
                    TextView textView = (TextView) v.findViewById(R.id.textView);
                    if (textView != null) {
                        textView.setTextColor(Color.parseColor("#8A000000"));
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 resize the window for the soft keyboard, and pages 2 and 3 leave
                // it unchanged. A statistic id is recorded for pages 0, 1 and 2 but not for 3.
                switch (position) {
                    case 0:
                        StatisticUtil.recordId(100108);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        break;
                    case 1:
                        StatisticUtil.recordId(100252);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        break;
                    case 3:
                    case 2:
                        if (position == 2) {
                            StatisticUtil.recordId(100303);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tells the support fragment manager that its state is no longer marked as saved before
        // the default back handling runs.
        onStateNotSaved();
        super.onBackPressed();
    }

    /**
     * Serves the list and titles built by setupTabs; both arrays are indexed by pager position.
     */
    class SelfPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        private String[] titles;

        SelfPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] tabTitles) {
            super(fm);
            this.fragments = fragments;
            this.titles = tabTitles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the fragment's hash, so a rebuilt list yields new ids instead of
            // reusing fragments cached under the same position.
            return fragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and query them again.
            return POSITION_NONE;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Clear the cached skin state whenever the window regains focus.
            SkinManager.getInstance().cache.clear();
        }
    }

    private BroadcastReceiver hideShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("alredor.action.hide.share")) {
                // Removes the preview overlay, then refreshes the skin list on the first tab.
                SelfActivity.this.removeShareFragment();

                //刷新皮肤
                SkinLocalFragment skinLocalFragment = (SkinLocalFragment) fragments.get(0);
                if (skinLocalFragment != null) {
                    skinLocalFragment.refreshAdapter();
                }
            }
        }
    };

    private void removeShareFragment() {
        // Looks the overlay up by the same tag that showSkinPreview adds it under; nothing happens
        // if it is absent.
        SkinKeyboardPreviewFragment fragment = (SkinKeyboardPreviewFragment) getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    public void showSkinPreview(SkinEntry entry, boolean applySkin) {
        // Does nothing once the activity is no longer usable, which matters because callers reach
        // here through delayed runnables.
        if (ActivityUtils.isContextInvalid(this)) {
            return;
        }
        SkinKeyboardPreviewFragment fragment = (SkinKeyboardPreviewFragment) getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
        if (fragment == null) {
            fragment = new SkinKeyboardPreviewFragment();
        }
        // An overlay already added is left untouched, so the skin and flags of an earlier call
        // stay in place.
        if (fragment.isAdded()) {
            return;
        }
        SkinLocalFragment skinLocalFragment = (SkinLocalFragment) fragments.get(0);
        if (skinLocalFragment != null) {
            skinLocalFragment.hideAddButton();
        }
        // The skin, sharing and apply flags are set before the add transaction, so the fragment
        // has them when it starts.
        fragment.skin = entry;
        fragment.isShareEnabled = true;
        fragment.applySkin = applySkin;
        // Added over android.R.id.content, so the preview covers the whole activity rather than
        // only one tab.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "SkinKeyboardPreviewFragment").commit();
    }

    /**
     * For facebook and google accounts the avatar is loaded circle-cropped, with a provider icon
     * when the URL is empty or fails. Other types leave the avatar unchanged but still set the
     * name and show logout. Null resets the default avatar, shows the tap-to-login text and hides
     * logout.
     */
    public void updateAccountInfo(AccountInfo info) {
        if (info != null) {
            if ("facebook".equals(info.type)) {
                if (!TextUtils.isEmpty(info.picUrl)) {
                    Glide.with(this).load(info.picUrl).transform(new GlideImageView.CircleCropTransformation(this))
                            .error(R.drawable.fb_error_icon).into(avatarView);
                } else {
                    Glide.with(this).load(R.drawable.fb_error_icon).transform(new GlideImageView.CircleCropTransformation(this))
                            .error(R.drawable.fb_error_icon).into(avatarView);
                }
            } else if ("google".equals(info.type)) {
                if (!TextUtils.isEmpty(info.picUrl)) {
                    Glide.with(this).load(info.picUrl).transform(new GlideImageView.CircleCropTransformation(this))
                            .error(R.drawable.google_error_icon).into(avatarView);
                } else {
                    Glide.with(this).load(R.drawable.google_error_icon).transform(new GlideImageView.CircleCropTransformation(this))
                            .error(R.drawable.google_error_icon).into(avatarView);
                }
            }
            nameView.setText(info.name);
            actionBarView.findViewById(R.id.logout_btn).setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(R.drawable.icon_avatar).transform(new GlideImageView.CircleCropTransformation(this)).into(avatarView);
            nameView.setText(getString(R.string.tap_to_login));
            actionBarView.findViewById(R.id.logout_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Launches from the application context, which needs FLAG_ACTIVITY_NEW_TASK. It opens page 2
     * and starts the dictionary flow, and adds finish_when_cancel only when it is true, since an
     * absent extra already reads as false.
     */
    public static void start(boolean finishWhenCancel) {
        Intent intent = new Intent();
        intent.setClass(App.getInstance(), SelfActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("select_page", 2);
        intent.putExtra("start_ranking", true);
        if (finishWhenCancel) {
            intent.putExtra("finish_when_cancel", true);
        }
        App.getInstance().startActivity(intent);
    }
}
