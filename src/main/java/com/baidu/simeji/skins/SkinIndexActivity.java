/*
 * Hosts the skin home screen with four tabs (themes, stickers, ranking, settings) whose fragments
 * share one container; switching shows the chosen fragment and hides all the others. Launches are
 * routed by an integer extra_entry taken from the starting intent, a new intent or a VIEW URI's
 * entry parameter, and handleEntry maps it to a tab, a stat, a storage permission request or a
 * guide action. onResume first sends the user to a setup guide when the IME is not enabled or not
 * selected, unless the launch came from a guide, a notification or entry 18. It then handles the
 * entry and selects the themes tab when no tab is set yet. tabPosition is the selection state
 * shared by selectTab, onBackPressed and the saved instance state, and receivers and listeners
 * registered in onCreate are released in onDestroy.
 */
package com.baidu.simeji.skins;

import com.baidu.alredor.skins.InputMethodGuide;
import com.baidu.alredor.skins.StickerFragment;
import com.baidu.alredor.skins.SkinIndexFragment;
import com.baidu.alredor.skins.SkinKeyboardPreviewFragment;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.facemoji.constants.PermissionHelper;
import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.account.AccountInfo2;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.account.AccountPresenter;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.config.EntryConfig;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.dialog.DialogManager;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.alredor.permission.PermissionCallback;
import com.baidu.simeji.permission.PermissionManager;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.preferences.SkinProcessPreference;
import com.baidu.simeji.ranking.view.container.DictionaryRankingFragment;
import com.baidu.simeji.ranking.view.container.RankingCategory;
import com.baidu.simeji.ranking.view.container.RankingListFragment;
import com.baidu.simeji.self.MyBoxRankingFragment;
import com.baidu.alredor.settings.guide.GuidingForUserActivity;
import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.data.PresetSkinData;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

import java.io.File;
import java.util.List;

import com.baidu.alredor.Disposable.DisposeReason;
/**
 * Implements OnGlobalLayoutListener for the one-time notification handling in onGlobalLayout, and
 * Disposable so it can sit in DisposeListenerRegistry for IME_ENABLED from onCreate until
 * onDestroy.
 */
public class SkinIndexActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, Disposable {

    /**
     * Re-read by tag in selectTab, handleEntry, onBackPressed and onActivityResult before use, so
     * it follows whatever instance the fragment manager currently holds.
     */
    public SkinIndexFragment themeFragment;
    /**
     * Selected tab: 1 themes, 2 stickers, 3 ranking, 4 settings. -1 means none yet, which makes
     * onResume select tab 1. Written to the saved instance state and restored in onCreate.
     */
    public int tabPosition = -1;
    private RedPointContainerLayout themesTab;
    private RedPointContainerLayout stickerTab;
    private RedPointContainerLayout rankingTab;
    private RedPointContainerLayout settingTab;

    /**
     * Set when the launch entry is 17, in onCreate or handleEntry. It makes the home key finish
     * the activity and lets the first global layout pass schedule finishGuide.
     */
    private boolean openedFromNotification;
    /**
     * Keeps onGlobalLayout's delayed finishGuide to a single post. The listener stays registered
     * and is called on every layout pass.
     */
    private boolean globalLayoutHandled;
    private Context context;

    /**
     * True for entry 18. Together with finishOnCreate and openedFromNotification, it skips the IME
     * setup redirect in onResume.
     */
    private boolean fromSkinEntry;
    /**
     * Guide view hidden on every onResume and by HideRankingGuideListener.
     */
    public LinearLayout rankingNewGuide;
    /**
     * True for the guide entries 16, 15 and 3 or for a notification launch. The home key then
     * finishes the activity, and onResume skips the IME check.
     */
    public boolean finishOnCreate;
    /**
     * Set once openCustomSkinPicker starts the picker. It stops entry 6 from asking for storage
     * permission again, and it survives recreation through the saved state.
     */
    boolean hadOpenCustomSkinPage;

    /**
     * Set for entry 19 in onCreate and cleared in the first onResume, so the default theme is
     * applied and previewed only once per creation.
     */
    private boolean showThemePreview;
    private RebuildUuidReceiver rebuildUuidReceiver;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every posted runnable runs there.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The inflated root is kept in a local variable so its view tree can take the global
        // layout listener below.
        View view = View.inflate(this, R.layout.activity_skin_index, null);
        setContentView(view);

        EntryConfig entryConfig = EntryConfig.getInstance();
        if (intent != null) {
            // Entries 1 and 18 tell the shared EntryConfig to skip its guide. A missing extra
            // reads as 0 and changes nothing.
            int entry = intent.getIntExtra("extra_entry", 0);
            if (entry == 1 || entry == 18) {
                entryConfig.skipGuide = true;
            }
        }
        // DialogManager holds this activity until onDestroy sets it back to null.
        DialogManager.getInstance().activity = this;
        // Stays registered for the activity's life. onGlobalLayout limits its own work to one run.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                // Reads the fields at press time, so values assigned later in onCreate or in
                // handleEntry take effect.
                if (finishOnCreate || openedFromNotification) {
                    finish();
                }
            }
        });
        registerHomeKeyReceiver();
        // Unregistered in onDestroy. When the rebuild action arrives, it releases the stored user
        // id.
        rebuildUuidReceiver = new RebuildUuidReceiver();
        IntentFilter rebuildUuidFilter = new IntentFilter();
        rebuildUuidFilter.addAction(AlredorMultiProcessPreference.REBUILD_UUID_ACTION);
        registerReceiver(rebuildUuidReceiver, rebuildUuidFilter);

        actionBar.actionbarView.setVisibility(View.GONE);
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        rankingNewGuide = (LinearLayout) findViewById(R.id.ranking_new_guide_2);

        // context must be assigned before initRedPointTab, which uses it for the dp conversion and
        // for the shouldShow check.
        context = this;
        themesTab = (RedPointContainerLayout) findViewById(R.id.themes);
        initRedPointTab(themesTab, "key_theme_tab_guide_red_point");
        themesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectTab consumes the same tab's red point again inside its branch, so the
                // click path and the restore path both clear it.
                themesTab.consumeRedPoint(context);
                selectTab(1);
                // Flips the shared InputMediator.enabled flag on every themes-tab click, so two
                // clicks leave it as it was.
                InputMediator.enabled ^= true;
            }
        });
        stickerTab = (RedPointContainerLayout) findViewById(R.id.sticker);
        initRedPointTab(stickerTab, "sticker_tab_red_point");
        stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerTab.consumeRedPoint(context);
                selectTab(2);
            }
        });
        rankingTab = (RedPointContainerLayout) findViewById(R.id.ranking);
        initRedPointTab(rankingTab, "ranking_tab_red_point");
        rankingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankingTab.consumeRedPoint(context);
                selectTab(3);
            }
        });
        settingTab = (RedPointContainerLayout) findViewById(R.id.setting);
        initRedPointTab(settingTab, "setting_tab_red_point");
        settingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingTab.consumeRedPoint(context);
                selectTab(4);
            }
        });

        // Restores the tab after recreation. A stored -1 reaches selectTab's default branch and
        // opens the ranking tab (3), after which onResume no longer selects tab 1.
        if (savedInstanceState != null) {
            tabPosition = savedInstanceState.getInt("tab_position", -1);
            selectTab(tabPosition);
            if (savedInstanceState.containsKey("had_open_custom_skin_page")) {
                hadOpenCustomSkinPage = savedInstanceState.getBoolean("had_open_custom_skin_page");
            }
        }


        FacebookDialog.refreshActionStatus();

        // Any guide still running from before is cancelled before this launch decides whether to
        // start one.
        SkinManager.getInstance().inputMethodGuide.cancelGuide();
        int entry = getIntent().getIntExtra("extra_entry", 0);
        // Entries 16, 15 and 3 count as coming from the guide. When shouldShowGuide is false, the
        // guide is prepared, a stat is recorded and showGuide runs 100 ms later; otherwise
        // startGuide runs at once.
        boolean fromGuide = entry == 16 || entry == 15 || entry == 3;
        if (fromGuide) {
            if (!SkinManager.getInstance().shouldShowGuide(this)) {
                SkinManager.getInstance().prepareGuide();
                // A posted runnable always runs after onCreate returns, so showGuide sees the
                // activity fully set up.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SkinManager.getInstance().showGuide(SkinIndexActivity.this);
                    }
                }, 100);
                StatisticUtil.recordId(100507);
            } else {
                SkinManager.getInstance().startGuide();
            }
        } else if (entry == 17) {
            openedFromNotification = true;
        }

        // Computed after the entry check, so a notification launch (17) has already set
        // openedFromNotification.
        finishOnCreate = fromGuide || openedFromNotification;
        // Each flag reads the entry afresh from the intent. A missing extra yields 0, which
        // matches neither 18 nor 19.
        fromSkinEntry = getIntent().getIntExtra("extra_entry", 0) == 18;
        showThemePreview = getIntent().getIntExtra("extra_entry", 0) == 19;
        // Paired with removeListener in onDestroy.
        DisposeListenerRegistry.getInstance().addListener(this, DisposeReason.IME_ENABLED);

        // Records whether the screen has a cutout once the decor view has run its posted work. See
        // fitFullScreen.
        fitFullScreen(getWindow().getDecorView());
    }

    /**
     * 1：非刘海屏
     * 2：刘海屏
     */
    public void fitFullScreen(final View contentView) {

        int sdk = Build.VERSION.SDK_INT;//版本号
        int keyVersion = android.os.Build.VERSION_CODES.P; //可刘海版本

        // Display cutouts exist only from API 28 (P). On older versions nothing is written, and
        // any earlier value of key_is_full_screen stays.
        if (sdk >= keyVersion) {
            // Posting defers the check until the view is attached, because getRootWindowInsets
            // returns null for a detached view.
            contentView.post(new Runnable() {
                @Override
                public void run() {

                    // The application context is used for the preference write so it does not
                    // depend on this activity.
                    Context context = contentView.getContext().getApplicationContext();
                    WindowInsets windowInsets = contentView.getRootWindowInsets();
                    // Missing insets, a null cutout or an empty list of bounding rects all store
                    // 1. Only a non-empty list of rects stores 2.
                    if (windowInsets == null) {
                        AlredorMultiProcessPreference.saveIntPreference(context, "key_is_full_screen", 1);
                        return;
                    }
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout == null) {
                        AlredorMultiProcessPreference.saveIntPreference(context, "key_is_full_screen", 1);

                    } else {
                        List<Rect> rects = cutout.getBoundingRects();
                        if (rects == null || rects.size() == 0) {
                            AlredorMultiProcessPreference.saveIntPreference(context, "key_is_full_screen", 1);
                        } else {
                            AlredorMultiProcessPreference.saveIntPreference(context, "key_is_full_screen", 2);
                        }
                    }

                }
            });
        }
    }


    /**
     * Expects the tab's first child to be a RelativeLayout whose second child is the red-point
     * ImageView; a different layout fails the casts.
     */
    private void initRedPointTab(RedPointContainerLayout tab, String key) {
        RelativeLayout rl = (RelativeLayout) tab.getChildAt(0);
        ImageView redPointView = (ImageView) rl.getChildAt(1);
        // The custom image path is stored under the tab key with a prefix. For example, key
        // sticker_tab_red_point is read from red_point_stylesticker_tab_red_point. A null or empty
        // value, or a missing file, keeps the layout's own image.
        String jpgPath = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "red_point_style" + key, null);
        if (!TextUtils.isEmpty(jpgPath) && FileUtils.checkFileExist(jpgPath)) {
            File jpgFile = new File(jpgPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bmp = BitmapFactory.decodeFile(jpgFile.getAbsolutePath(), opts);
            // The custom image is scaled to a 16 by 16 dp square, and its top margin is set to
            // zero.
            int width = DisplayUtils.dipToPx(context, 16.0f);
            int height = DisplayUtils.dipToPx(context, 16.0f);
            Bitmap redPoint = Bitmap.createScaledBitmap(bmp, width, height, true);
            RelativeLayout.LayoutParams redPointParams = (RelativeLayout.LayoutParams) redPointView.getLayoutParams();
            redPointParams.topMargin = 0;
            redPointView.setLayoutParams(redPointParams);
            redPointView.setImageBitmap(Bitmap.createScaledBitmap(redPoint, width, height, true));
        }
        // Key and view are handed to the tab so that later consumeRedPoint and shouldShow calls
        // work on them.
        tab.setKey(key);
        tab.setRedPointView(redPointView);
        // Only turns the dot on. When shouldShow is false, the view keeps the visibility the
        // layout gave it.
        if (tab.shouldShow(context)) {
            redPointView.setVisibility(View.VISIBLE);
        }
    }

    private void selectTab(int tabPosition) {
        // Leaving the themes tab lets the theme fragment run hasSelectedThemeTab. Its return value
        // is not used here.
        if (this.tabPosition == 1 && tabPosition != this.tabPosition) {
            themeFragment = (SkinIndexFragment) getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
            if (themeFragment != null) {
                themeFragment.hasSelectedThemeTab();
            }
        }
        // oldPosition lets the ranking branch skip its page refresh when the same tab is selected
        // again.
        int oldPosition = this.tabPosition;
        this.tabPosition = tabPosition;
        // All four tabs are deselected, so only the branch below marks one as selected.
        themesTab.getChildAt(0).setSelected(false);
        stickerTab.getChildAt(0).setSelected(false);
        rankingTab.getChildAt(0).setSelected(false);
        settingTab.getChildAt(0).setSelected(false);
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // The list is taken before this call's add is committed. Because commit is asynchronous, a
        // fragment added now is not in it and stays visible as added, while every other listed
        // fragment is hidden.
        List<android.support.v4.app.Fragment> fragments = fragmentManager.getFragments();
        switch (tabPosition) {
            // Each branch looks up its fragment by tag, creates one if absent, and adds it to
            // fragment_container only if it is not yet added. It then shows that fragment type and
            // hides every other fragment in the list.
            case 1:
                themesTab.consumeRedPoint(context);
                StatisticUtil.recordId(100037);
                themesTab.getChildAt(0).setSelected(true);
                themeFragment = (SkinIndexFragment) fragmentManager.findFragmentByTag(SkinIndexFragment.TAG);
                if (themeFragment == null) {
                    themeFragment = new SkinIndexFragment();
                }
                // Runs pending transactions first, so isAdded reflects commits that were still
                // queued.
                fragmentManager.executePendingTransactions();
                if (!themeFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.fragment_container, themeFragment, SkinIndexFragment.TAG).commit();
                }

                if (fragments != null) {
                    for (android.support.v4.app.Fragment fragment : fragments) {
                        if (fragment != null) {
                            if (fragment instanceof SkinIndexFragment) {
                                SkinIndexFragment skinIndexFragment = (SkinIndexFragment) fragment;
                                // Stat 100039 is recorded only when the theme fragment's current
                                // inner tab is 0.
                                if (skinIndexFragment.currentTab == 0) {
                                    StatisticUtil.recordId(100039);
                                }
                                showFragment(fragmentManager, fragment);
                            } else {
                                hideFragment(fragmentManager, fragment);
                            }
                        }
                    }
                }

                return;
            case 2:
                StatisticUtil.recordId(100250);
                stickerTab.consumeRedPoint(context);
                // Child 0 of the sticker tab layout is shown and children 1 and 2 are hidden;
                // child 1 is the red-point view wired in initRedPointTab.
                RelativeLayout rl = (RelativeLayout) stickerTab.getChildAt(0);
                rl.getChildAt(0).setVisibility(View.VISIBLE);
                rl.getChildAt(1).setVisibility(View.GONE);
                rl.getChildAt(2).setVisibility(View.GONE);
                stickerTab.getChildAt(0).setSelected(true);
                StickerFragment stickerFragment = (StickerFragment) fragmentManager.findFragmentByTag(StickerFragment.TAG);
                if (stickerFragment == null) {
                    stickerFragment = new StickerFragment();
                }
                fragmentManager.executePendingTransactions();
                if (!stickerFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.fragment_container, stickerFragment, StickerFragment.TAG).commit();
                }

                if (fragments != null) {
                    for (android.support.v4.app.Fragment fragment : fragments) {
                        if (fragment != null) {
                            if (fragment instanceof StickerFragment) {
                                StickerFragment emojiFragment = (StickerFragment) fragment;
                                // Stat 100251 is recorded only when the sticker fragment's
                                // tabIndex is 0.
                                if (emojiFragment.tabIndex == 0) {
                                    StatisticUtil.recordId(100251);
                                }
                                showFragment(fragmentManager, fragment);
                            } else {
                                hideFragment(fragmentManager, fragment);
                            }
                        }
                    }
                }
                return;
            case 3:
                rankingTab.consumeRedPoint(context);
                StatisticUtil.recordId(100090);
                rankingTab.getChildAt(0).setSelected(true);
                // The ranking and settings tabs remove any keyboard preview overlay 50 ms later;
                // the themes and stickers tabs leave it in place.
                removeKeyboardPreview();
                RankingCategory rankingCategory = (RankingCategory) fragmentManager.findFragmentByTag(RankingCategory.TAG);
                if (rankingCategory == null) {
                    rankingCategory = new RankingCategory();
                }
                fragmentManager.executePendingTransactions();
                if (!rankingCategory.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.fragment_container, rankingCategory, RankingCategory.TAG).commit();
                }

                if (fragments != null) {
                    for (android.support.v4.app.Fragment fragment : fragments) {
                        if (fragment != null) {
                            if (fragment instanceof RankingCategory) {
                                showFragment(fragmentManager, fragment);
                            } else {
                                hideFragment(fragmentManager, fragment);
                            }
                        }
                    }
                }
                // Selecting the ranking tab again only shows it again. The refresh below runs when
                // arriving from another tab, including the first selection from -1.
                if (oldPosition == tabPosition) {
                    return;
                }
                // On page 0, each RankingListFragment inside the dictionary page is told it is
                // fully drawn. On page 1, the box page refreshes its data. Any other page, or a
                // null adapter, gets nothing.
                if (rankingCategory.currentPage == 0 && rankingCategory.pagerAdapter != null) {
                    android.support.v4.app.Fragment fragment = rankingCategory.pagerAdapter.getItem(0);
                    if (fragment != null && fragment instanceof DictionaryRankingFragment) {
                        DictionaryRankingFragment dictionaryRankingFragment = (DictionaryRankingFragment) fragment;
                        for (int i = 0; i < dictionaryRankingFragment.fragments.size(); i++) {
                            if (dictionaryRankingFragment.fragments.get(i) instanceof RankingListFragment) {
                                ((RankingListFragment) dictionaryRankingFragment.fragments.get(i)).dispatchFullyDrawn();
                            }
                        }
                    }
                } else if (rankingCategory.currentPage == 1 && rankingCategory.pagerAdapter != null) {
                    android.support.v4.app.Fragment fragment = rankingCategory.pagerAdapter.getItem(1);
                    if (fragment != null && fragment instanceof MyBoxRankingFragment) {
                        ((MyBoxRankingFragment) fragment).refreshData();
                    }

                }

                return;
            case 4:
                settingTab.consumeRedPoint(context);
                StatisticUtil.recordId(100038);
                settingTab.getChildAt(0).setSelected(true);
                removeKeyboardPreview();
                SettingsFragment settingsFragment = (SettingsFragment) fragmentManager.findFragmentByTag(SettingsFragment.TAG);
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }
                fragmentManager.executePendingTransactions();
                if (!settingsFragment.isAdded()) {
                    fragmentManager.beginTransaction().add(R.id.fragment_container, settingsFragment, SettingsFragment.TAG).commit();
                }

                if (fragments != null) {
                    for (android.support.v4.app.Fragment fragment : fragments) {
                        if (fragment != null) {
                            if (fragment instanceof SettingsFragment) {
                                showFragment(fragmentManager, fragment);
                            } else {
                                hideFragment(fragmentManager, fragment);
                            }
                        }
                    }
                }

                return;
            default:
                // Any other value, such as -1 restored from a bundle, falls back to the ranking
                // tab.
                selectTab(3);
        }
    }

    /**
     * Each hide or show is its own committed transaction, and null fragments are skipped.
     * showFragment follows the same pattern.
     */
    private static void hideFragment(android.support.v4.app.FragmentManager fragmentManager, android.support.v4.app.Fragment fragment) {
        if (fragment != null) {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    private static void showFragment(android.support.v4.app.FragmentManager fragmentManager, android.support.v4.app.Fragment fragment) {
        if (fragment != null) {
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }

    /**
     * After 50 ms, removes the preview fragment that onResume adds to android.R.id.content under
     * the same tag. It then sets the window's soft input mode whether or not a preview was found.
     */
    private void removeKeyboardPreview() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SkinKeyboardPreviewFragment skinPreviewFragment = (SkinKeyboardPreviewFragment) getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
                if (skinPreviewFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(skinPreviewFragment).commit();
                }
                getWindow().setSoftInputMode(3);
            }
        }, 50);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including those in the onResume that follows, see
        // the new intent.
        setIntent(intent);
        int entry = intent.getIntExtra("extra_entry", 0);
        handleEntry(entry);
        // Resetting the entry after handling it keeps the following onResume from handling it a
        // second time. That onResume then handles 0, which only reports red points.
        intent.putExtra("extra_entry", 0);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, where tabPosition is passed to selectTab.
        outState.putInt("tab_position", tabPosition);
        outState.putBoolean("had_open_custom_skin_page", hadOpenCustomSkinPage);
    }

    private void handleEntry(int entry) {
        // Every entry except 6 first reports the tabs whose red point is showing.
        if (entry != 6) {
            reportRedPoints();
        }

        switch (entry) {
            case 2:
                selectTab(1);
                // Replacing the int with a string makes later getIntExtra calls on this key return
                // their default 0, so a later resume does not handle the entry again.
                getIntent().putExtra("extra_entry", "");
                themeFragment = (SkinIndexFragment) getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
                if (themeFragment != null) {
                    // The theme fragment is looked up after selectTab so that it exists when
                    // possible; if it is still null, the notification is skipped.
                    themeFragment.onOpenedFromEntry();
                }
                break;
            case 4:
                StatisticUtil.recordId(100107);
                break;
            case 6:
                // The request code is matched again in onRequestPermissionsResult.
                if (!hadOpenCustomSkinPage) {
                    // Requested only while the picker has not been opened in this activity. The
                    // callback opens the picker once permission is granted.
                    PermissionManager.getInstance().requestPermission(this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            openCustomSkinPicker();
                        }
                    }, PermissionHelper.STORAGE_PERMISSIONS, ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
                }
                break;
            case 7:
                selectTab(4);
                // Cleared the same way as case 2, so the settings tab is not reselected by entry
                // on later resumes.
                getIntent().putExtra("extra_entry", "");
                break;
            // Cases 8, 10, 11, 12 and 13 store a page index extra in the intent before switching
            // tabs. Unlike 2, 7, 8 and 9, cases 10 to 13 leave extra_entry set.
            case 8:
                Intent intent2 = getIntent();
                if (intent2 != null) {
                    intent2.putExtra("ranking_tab_page", 0);
                }
                selectTab(3);
                getIntent().putExtra("extra_entry", "");
                break;
            case 9:
                selectTab(2);
                getIntent().putExtra("extra_entry", "");
                break;
            case 10:
                Intent intent3 = getIntent();
                if (intent3 != null) {
                    intent3.putExtra("tab_page", 0);
                }
                selectTab(1);
                break;
            case 11:
                Intent intent4 = getIntent();
                if (intent4 != null) {
                    intent4.putExtra("tab_page", 1);
                }
                selectTab(1);
                break;
            case 12:
                Intent intent5 = getIntent();
                if (intent5 != null) {
                    intent5.putExtra("sticker_tab_page", 1);
                }
                selectTab(2);
                break;
            case 13:
                Intent intent6 = getIntent();
                if (intent6 != null) {
                    intent6.putExtra("ranking_tab_page", 1);
                }
                selectTab(3);
                break;
            case 15:
                // A positive notification_index is recorded as the value of stat 200339. Zero or a
                // missing extra records 100214 instead.
                int notificationIndex = 0;
                Intent intent = getIntent();
                if (intent != null) {
                    notificationIndex = intent.getIntExtra("notification_index", 0);
                }
                if (notificationIndex > 0) {
                    StatisticUtil.recordIntValue(200339, notificationIndex);
                } else {
                    StatisticUtil.recordId(100214);
                }
                break;
            case 16:
                StatisticUtil.recordId(100215);
                break;
            case 17:
                // Marks a notification launch. A positive notification_index is also recorded
                // under stat 200473.
                openedFromNotification = true;

                int notificationIndex0 = 0;
                Intent intent0 = getIntent();
                if (intent0 != null) {
                    notificationIndex0 = intent0.getIntExtra("notification_index", 0);
                }
                if (notificationIndex0 > 0) {
                    StatisticUtil.recordIntValue(200473, notificationIndex0);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level shows the warning, at most three times per calendar date
        // and at least five minutes apart.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            String settingPtDate = SkinProcessPreference.getString(App.getInstance(), "key_low_memory_show_date", "");
            String currentDate = CommonUtils.getCurrentDate();
            App app = App.getInstance();
            // ensureSkinProcess is called before each direct MultiPreferenceCache access to the
            // AlredorSkinProcessPreference file.
            SkinProcessPreference.ensureSkinProcess(app);
            long lastShowTime = MultiPreferenceCache.getLong(app, "AlredorSkinProcessPreference", "key_low_memory_show_time", 0L);
            long currentSettingPushTime = System.currentTimeMillis();
            // A stored date that differs from today resets the count, so the limit of three starts
            // again each day.
            if (!TextUtils.equals(settingPtDate, currentDate)) {
                SkinProcessPreference.putInt(App.getInstance(), "key_low_memory_show_count", 0);
            }
            int count = SkinProcessPreference.getInt(App.getInstance(), "key_low_memory_show_count", 0);
            // 1000 * 60 * 5 is 300000 ms. For example, a last show 240000 ms ago fails the check,
            // and a fourth trigger on the same date fails count < 3.
            boolean show = currentSettingPushTime - lastShowTime > (1000 * 60 * 5) && count < 3;
            if (show) {
                ToastManager.getInstance().showToast(R.string.low_memory, Toast.LENGTH_SHORT);
                // Date, time and the incremented count are saved only when the toast is actually
                // shown.
                SkinProcessPreference.putString(App.getInstance(), "key_low_memory_show_date", currentDate);
                App saveApp = App.getInstance();
                SkinProcessPreference.ensureSkinProcess(saveApp);
                MultiPreferenceCache.putLong(saveApp, "AlredorSkinProcessPreference", "key_low_memory_show_time", currentSettingPushTime);
                SkinProcessPreference.putInt(App.getInstance(), "key_low_memory_show_count", count + 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Facebook dialog, the skin data refresh and the jump trackers wait until the decor
        // view is ready.
        runWhenDecorReady(new Runnable() {
            @Override
            public void run() {

                if (FacebookDialog.isShow()) {
                    FacebookDialog.getDialog(SkinIndexActivity.this).show();
                }
                SkinDataManager.getInstance().refresh();

                JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("custom_skin_jump_to_skin_index_activity");
                JumpActionStatistic.InstanceHolder.getInstance().cancelJumpTracker("custom_skin_jump_to_self_activity");
            }
        });
        DialogManager dialogManager = DialogManager.getInstance();
        // scheduled is set before the task is queued, so later resumes skip the update check while
        // it stays true.
        if (DialogManager.isCooldownOver() && !dialogManager.scheduled) {
            dialogManager.scheduled = true;
            WorkerThreadPool.getInstance().execute(dialogManager.updateCheckTask, true);
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        // A VIEW intent's entry query parameter becomes extra_entry. For example, entry=8 leads
        // handleEntry to the ranking tab; a non-numeric value is logged and stored as 0.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri scheme = intent.getData();
            if (scheme != null) {
                String entryValue = scheme.getQueryParameter("entry");
                if (!TextUtils.isEmpty(entryValue)) {
                    int entryCode = 0;
                    try {
                        entryCode = Integer.valueOf(entryValue);
                    } catch (NumberFormatException e) {
                        DebugLog.d("scheme format error", e.toString());
                    }
                    intent.putExtra("extra_entry", entryCode);
                    if (DebugLog.DEBUG) {
                        DebugLog.d("SkinIndexActivity", "entry into skinindex from h5, entrycode=" + entryCode);
                    }
                }
                // Clearing the data stops the same URI from being parsed again on the next resume.
                intent.setData(null);
            }
        }
        // Checked on every resume, not only for the guide entries handled in onCreate.
        if (SkinManager.getInstance().shouldShowGuide(this)) {
            SkinManager.getInstance().startGuide();
        }
        final Intent guideIntent = getIntent();
        // When open_ime_step2 is set, the guide is finished 200 ms later and the flag is cleared,
        // so this happens once per intent.
        if (guideIntent != null && guideIntent.getBooleanExtra("open_ime_step2", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SkinManager.getInstance().finishGuide();
                    guideIntent.putExtra("open_ime_step2", false);
                }
            }, 200);
        }

        Intent activityIntent = getIntent();
        // Launches from a guide, a notification or entry 18 skip the IME check. Otherwise, an IME
        // that is not enabled or not the current one sends the user to GuidingForUserActivity with
        // the same entry, and this activity finishes without handling it.
        boolean startGuide = finishOnCreate || openedFromNotification || fromSkinEntry;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!startGuide && (!InputMethodUtils.isImeEnabled(SkinIndexActivity.this, inputMethodManager) || !InputMethodUtils.isCurrentImeSelected(this, inputMethodManager))) {
            Intent setupGuideIntent = new Intent(this, GuidingForUserActivity.class);
            if (activityIntent != null) {
                int entry = activityIntent.getIntExtra("extra_entry", 0);
                // Entry 4 records the same stat 100107 here that handleEntry would record.
                if (entry == 4) {
                    StatisticUtil.recordId(100107);
                }
                setupGuideIntent.putExtra("extra_entry", entry);
            }
            startActivity(setupGuideIntent);
            finish();
            return;
        }

        // handleEntry runs before the fallback, so an entry that selects a tab wins, and tab 1 is
        // chosen only when no tab is set.
        if (activityIntent != null) {
            handleEntry(activityIntent.getIntExtra("extra_entry", 0));
        }
        if (tabPosition == -1) {
            selectTab(1);
        }

        if (rankingNewGuide != null) {
            rankingNewGuide.setVisibility(View.GONE);
        }

        // Entry 19 applies a preset skin once, and only when getImeStatus returns 2 and the OpenGL
        // theme flag is false.
        if (showThemePreview) {
            showThemePreview = false;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            int status = InputMethodUtils.getImeStatus(App.getInstance(), imm);

            boolean isMiuiOpenGLTheme = AlredorPreference.getBooleanPreference(App.getInstance(), "key_had_opengl_theme_show", false);

            if (status == 2 && !isMiuiOpenGLTheme) {
                // An index at or past the end of PresetSkinData.ids falls back to 0. For example,
                // with five presets, index 7 becomes 0.
                int index = getIntent().getIntExtra("extra_default_theme_index", 0);
                if (index >= PresetSkinData.ids.length) {
                    index = 0;
                }

                // All five preset arrays are read at the same index, so they must keep the same
                // length.
                ResourceSkinEntry skinEntry = new ResourceSkinEntry(PresetSkinData.ids[index], PresetSkinData.shareIconIds[index],
                        PresetSkinData.boxIconIds[index], PresetSkinData.iconIds[index],
                        PresetSkinData.names[index]);

                skinEntry.applyThemeWithStat(this, 5, false);
                try {
                    SkinKeyboardPreviewFragment previewFragment = ((SkinKeyboardPreviewFragment) this.getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment"));
                    if (previewFragment == null) {
                        previewFragment = new SkinKeyboardPreviewFragment();
                    }

                    android.support.v4.app.FragmentManager fragmentManager = this.getSupportFragmentManager();
                    // Only a preview that is not yet added is configured and placed over the whole
                    // content view. One that is already showing is left as it is.
                    if (!previewFragment.isAdded()) {
                        if (themeFragment != null) {
                            themeFragment.showGalleryList();
                        }

                        previewFragment.skin = skinEntry;
                        previewFragment.isShareEnabled = false;
                        previewFragment.isShareFailed = true;
                        previewFragment.applySkin = true;
                        previewFragment.showPopAnimation = true;
                        fragmentManager.beginTransaction().add(android.R.id.content, previewFragment, "SkinKeyboardPreviewFragment").commit();
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }

        // A new AccountInfo2 and presenter are created and presented on every resume.
        AccountInfo2 info = new AccountInfo2();
        AccountPresenter accountPresenter = new AccountPresenter();
        accountPresenter.info = info;
        accountPresenter.present();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus cancels the input method guide.
        if (hasFocus) {
            SkinManager.getInstance().inputMethodGuide.cancelGuide();
        }
    }

    /**
     * Called from handleEntry for every entry except 6. Records stat 200197 with the key of each
     * tab whose red point should show, in the order ranking, settings, themes, stickers.
     */
    private void reportRedPoints() {
        reportRedPoint(rankingTab);
        reportRedPoint(settingTab);
        reportRedPoint(themesTab);
        reportRedPoint(stickerTab);
    }

    private void reportRedPoint(RedPointContainerLayout tab) {
        if (tab.shouldShow(context)) {
            StatisticUtil.recordValue(200197, tab.getKey());
        }
    }

    @Override
    public void onBackPressed() {
        // On the themes tab, the theme fragment handles back first. When hasSelectedThemeTab
        // returns true, the press is consumed and the activity stays.
        if (tabPosition == 1) {
            themeFragment = (SkinIndexFragment) getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
            if (themeFragment != null && themeFragment.hasSelectedThemeTab()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to AccountManager2 before this activity looks at it.
        AccountManager2.getInstance().onActivityResult(requestCode, resultCode, data);
        // A cancelled result carrying extra_out 14 relaunches SkinIndexActivity with
        // FLAG_ACTIVITY_CLEAR_TOP. This instance also finishes when extra_input_type equals
        // keyboard_type.
        if (resultCode == RESULT_CANCELED) {
            if (data != null) {
                int extraOut = data.getIntExtra("extra_out", 0);
                if (14 == extraOut) {
                    Intent skinIndexActivityIntent = new Intent(this, SkinIndexActivity.class);
                    skinIndexActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(skinIndexActivityIntent);
                    String keyboardEntryExtraKey = data.getStringExtra("extra_input_type");
                    if (!TextUtils.isEmpty(keyboardEntryExtraKey) && (keyboardEntryExtraKey.equals("keyboard_type"))) {
                        finish();
                    }
                }
            }
        } else {
            // Results for 34322 and 34323 go to the theme fragment. 34323 is the request code
            // openCustomSkinPicker starts with.
            if (requestCode == 34322 || requestCode == 34323) {
                themeFragment = (SkinIndexFragment) getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
                if (themeFragment != null) {
                    themeFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For both storage request codes, only the first grant result is checked, and an empty
        // result array skips the branch.
        if ((requestCode == ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON || requestCode == ExternalStrageUtil.REQUEST_CODE_ASK_PERMISSON_DO_NOTHING) && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // When the system will no longer show a rationale, the denial is recorded in
                // no_storage_permission_warning before the toast.
                if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "no_storage_permission_warning", true);
                }
                Toast.makeText(App.getInstance(), App.getInstance().getText(R.string.permission_external_storage_denied), Toast.LENGTH_LONG).show();
            } else if (requestCode == ExternalStrageUtil.REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON) {
                openCustomSkinPicker();
            }
        } else if (requestCode == 100 && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Intent intent = getIntent();
                        if (intent != null) {
                            if (intent.getIntExtra("extra_entry", 0) == 6) {
                                intent.putExtra("extra_entry", 0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void registerHomeKeyReceiver() {
        // Overrides the base registration to listen for ACTION_CLOSE_SYSTEM_DIALOGS. The receiver
        // is unregistered in onDestroy.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeKeyFilter = new IntentFilter();
        homeKeyFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeKeyFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Glide's memory cache is cleared only on the main thread and only while the activity is
        // stopped without finishing.
        if (com.bumptech.glide.util.Util.isOnMainThread() && !isFinishing()) {
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference set in onCreate before dismissing the current dialog.
        DialogManager.getInstance().activity = null;
        DialogManager.getInstance().dismissCurrent();
        SkinManager skinManager = SkinManager.getInstance();
        InputMethodGuide inputMethodGuide = skinManager.inputMethodGuide;
        // Pending guide operations are cancelled and the shared skin cache is cleared, each only
        // when present.
        if (inputMethodGuide.enableCancelSource != null) {
            inputMethodGuide.enableCancelSource.cancel();
        }
        if (inputMethodGuide.pickerCancelSource != null) {
            inputMethodGuide.pickerCancelSource.cancel();
        }
        if (skinManager.cache != null) {
            skinManager.cache.clear();
        }
        // Each receiver is set to null after it is unregistered, so a second pass does not
        // unregister it again.
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        if (rebuildUuidReceiver != null) {
            unregisterReceiver(rebuildUuidReceiver);
            rebuildUuidReceiver = null;
        }
        // Matches addListener in onCreate.
        DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.IME_ENABLED);
    }

    @Override
    public void onDispose(DisposeReason disposeReason) {
    }

    @Override
    public void onGlobalLayout() {
        // On a notification launch, the first layout pass posts finishGuide for 250 ms later. The
        // flag makes every later pass do nothing.
        if (openedFromNotification && !globalLayoutHandled) {
            globalLayoutHandled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SkinManager.getInstance().finishGuide();
                }
            }, 250);
        }
    }

    private void openCustomSkinPicker() {
        // Starts the jump tracker, passes extra_input_type through, and uses request code 34323,
        // whose result onActivityResult forwards to the theme fragment.
        JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("skin_index_jump_to_image_picker_activity");
        String keyboardEntryExtraKey = getIntent().getStringExtra("extra_input_type");
        Intent intent = new Intent(this, CustomSkinActivity.class);
        if (!TextUtils.isEmpty(keyboardEntryExtraKey)) {
            intent.putExtra("extra_input_type", keyboardEntryExtraKey);
        }
        intent.putExtra("extra_entry", 1);
        startActivityForResult(intent, 34323);
        // Set after starting the picker, so entry 6 will not request permission again and the
        // saved state keeps this.
        hadOpenCustomSkinPage = true;
    }

    /**
     * Registered in onCreate for REBUILD_UUID_ACTION and unregistered in onDestroy. The action
     * check means only that action releases the user id.
     */
    static final class RebuildUuidReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), AlredorMultiProcessPreference.REBUILD_UUID_ACTION)) {
                AlredorMultiProcessPreference.releaseUserId();
            }
        }
    }
}
