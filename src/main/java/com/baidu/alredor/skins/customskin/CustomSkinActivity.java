/*
 * Hosts a keyboard skin editor. A five-page ViewPager inside an expandable bottom sheet drives a
 * SkinPreviewManager, which renders a live keyboard preview over a cropped background image. An
 * "extra_entry" of 1 in the launch intent opens the image picker (request 2). Its result goes to
 * the cropper (request 0), and the crop result resets the page selections and loads the cropped
 * file as the background. Pages call back through the apply methods and addSticker, which expand
 * the sheet and update skinConfig. Saving runs SkinSaveTask, which composes the background and
 * sticker views into one bitmap and passes it, with skinConfig's state, to SkinApplyThread.
 */
package com.baidu.alredor.skins.customskin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageCropLauncher;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.preferences.SkinProcessPreference;
import com.baidu.alredor.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.alredor.skins.customskin.imagepicker.SettingTopView;
import com.baidu.simeji.skins.customskin.widget.CustomSkinControllerPanel;
import com.baidu.simeji.skins.customskin.widget.CustomSkinNestedScrollView;
import com.baidu.simeji.skins.preview.SkinPreviewManager;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;
import com.baidu.simeji.util.MusicPlayerUtils;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.FragmentAdapter;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.zalbetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Activity that holds both the editor state and the save flow; the page fragments reach it through
 * getActivity and through its public fields and methods.
 */
public class CustomSkinActivity extends BaseActivity {
    /**
     * Icon for each tab, indexed in step with tabNameResIds and with the fragment order in
     * onCreate; the tab loop runs over tabNameResIds.length, so both arrays must keep the same
     * length.
     */
    private static final int[] tabIconResIds = {
            R.drawable.custom_skin_tab_btn_slt,
            R.drawable.custom_skin_tab_effect_slt,
            R.drawable.custom_skin_tab_font_slt,
            R.drawable.custom_skin_tab_music_slt,
            R.drawable.custom_skin_tab_bg_slt,
    };
    /**
     * Label for each tab; entry i names page i of the pager, whose fragments are added in the same
     * order in onCreate.
     */
    private static final int[] tabNameResIds = {
            R.string.custom_skin_resource_button,
            R.string.custom_skin_resource_effect,
            R.string.custom_skin_resource_font,
            R.string.custom_skin_resource_music,
            R.string.custom_skin_resource_sticker,
    };

    public static final int[] colorPalette = {-1, -769226, -37312, -21696, -15360, -5317, -3285959, -7617718,
            -16718337, -12401665, -9533697, -6391041, -49023, -7645398, -16777216};

    /**
     * Created on the first global layout of bottomSheetScrollView, so it is null until then;
     * expandSheet and the page callbacks check for that.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public CustomSkinNestedScrollView bottomSheetScrollView;
    public ViewPager viewPager;
    public SkinPreviewManager skinConfig;
    /**
     * Fragment of the selected page, set in onPageSelected; it is told the panel and pager heights
     * whenever the sheet expands or the page changes.
     */
    public BaseFragment currentPage;

    public ImageView previewBgImage;
    public Drawable backgroundDrawable;
    public View expandButton;
    /**
     * bottomSheetPeekHeight is 49dp in pixels. screenHeight is refreshed to the keyboard height
     * with padding each time the sheet reaches EXPANDED, and stays 0 until the first expansion.
     */
    public int bottomSheetPeekHeight, screenHeight;
    /**
     * Sticker views placed over the preview, in insertion order. addSticker caps the list at 10,
     * SkinSaveTask draws them into the saved background, and onActionBack removes them all.
     */
    public List<GestureImageView> stickerViews;
    /**
     * Set when a crop result arrives for an entry of type 1; while it is true and no dialog is
     * open, the back key runs onActionBack instead of leaving.
     */
    public boolean pendingCrop;
    public TabLayout tabLayout;

    private FragmentAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    public int selectedTab = 0;

    private ButtonFragment buttonFragment;
    private EffectFragment effectFragment;
    private MusicFragment musicFragment;
    private FontFragment fontFragment;
    /**
     * Page 4 of the pager; while it is current, the preview ignores touches and the sheet
     * intercepts them.
     */
    CustomSkinStickerFragment adjustFragment;

    private FrameLayout stickerLayer;
    private ViewGroup previewImageLayout;
    private CustomSkinControllerPanel controllerPanel;
    private SettingTopView topView;

    /**
     * Forwarded unchanged to SkinApplyThread on save, and logged after the task starts.
     */
    public boolean applyFlag = true;

    private boolean resumeFlag = false;
    /**
     * Last nonzero extra_entry read by handleIntentEntry; a value of 1 makes the next crop result
     * set pendingCrop and reset this field to 0.
     */
    private int entryType = 0;
    private int lastEntryFlag = 0;
    private boolean initialFlag = true;
    /**
     * Gate for handleIntentEntry; cleared when a canceled result carries entry 2 and the activity
     * finishes, and set again by onActionBack.
     */
    private boolean entryFromIntent = true;
    /**
     * True only while onActivityResult resets the pages after a crop; applyFontPath then passes
     * false to setFont.
     */
    public boolean restoring = false;

    /**
     * File path of the current cropped background. It is saved in the instance state so that
     * onCreate can reload it, and deleteTempBackground deletes the file.
     */
    private String lastSkinBgPath;
    /**
     * Source image URI returned with the crop; together with lastSkinBgPath it lets onActionBack
     * reopen the cropper on the same image.
     */
    private Uri imageUri;
    /**
     * Re-entry guard for onActionBack, held only for the length of that synchronous call.
     */
    private boolean exiting;

    private Bitmap backgroundBitmap;
    ProgressDialog saveProgressDialog;
    private Dialog dialog;
    SkinSaveTask saveTask;
    /**
     * Set when a save starts and never cleared in this class, so later presses of the save button
     * return early.
     */
    boolean saving = false;
    private boolean bgChanged = false;
    private View effectRedPoint;
    public ColorMatrix colorMatrix = new ColorMatrix();

    /**
     * Handles the buttons of the dialog held in dialog. Cancel deletes the cropped file, then
     * either finishes with a canceled result for a keyboard caller or goes back. Both buttons then
     * dismiss and clear the dialog.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.dialog_cancel) {
                deleteTempBackground();
                String from = getIntent().getStringExtra("extra_input_type");
                // A keyboard caller gets RESULT_CANCELED with extra_out 14 and the input type;
                // FLAG_ACTIVITY_CLEAR_TASK is added to that result intent.
                if (!TextUtils.isEmpty(from) && from.equals("keyboard_type")) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_out", 14);
                    intent.putExtra("extra_input_type", "keyboard_type");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    onBackPressed();
                }
                StatisticUtil.recordId(100346);
            }
            if (v.getId() == R.id.dialog_ok) {
                StatisticUtil.recordId(100345);
            }
            // Clearing the field matters: onBackPressed only treats pendingCrop while dialog is
            // null.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    @Override
    public final void setBaseLayout() {
        setCustomSkinBaseLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardHeightManager.requestReinit();

        // The preview is sized like the real keyboard: the number row or dynamic keyboard setting
        // selects the taller scaled height, and the width is the screen width.
        boolean numberRowEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_number_row_enabled", false);
        boolean dynamicEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_keyboard_dynamic", false);
        int height = KeyboardHeightManager.getScaledMainHeight(getApplicationContext(), numberRowEnable || dynamicEnable);
        int width = KeyboardHeightManager.getScreenWidth(getApplicationContext());
        skinConfig = new SkinPreviewManager(width, height);

        // The base action bar is hidden; topView takes its place as the title bar.
        actionBar.actionbarView.setVisibility(View.GONE);
        setContentView(R.layout.setting_skin_kbd_preview_f);

        // Pressing Home finishes the editor rather than leaving it in the background.
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public final void onHomeKeyPressed() {
                finish();
            }
        });
        registerHomeKeyReceiver();

        topView = (SettingTopView) findViewById(R.id.custom_skin_top_view);
        topView.setBackgroundColor(-0x14c5);
        topView.centerTitle();
        previewImageLayout = (ViewGroup) findViewById(R.id.privew_image_layout);
        controllerPanel = (CustomSkinControllerPanel) findViewById(R.id.privew_effect_layout);
        controllerPanel.setCustomSkinActivity(this);
        controllerPanel.setMode(CustomSkinControllerPanel.PanelMode.Button);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.skin_view_pager);
        // The controller panel is given the keyboard's bottom padding as its height.
        controllerPanel.getLayoutParams().height = KeyboardHeightManager.getBottomPadding(this);

        // The order of adds is the page order: 0 button, 1 effect, 2 font, 3 music, 4 sticker.
        // onPageSelected, the red point on tab 1 and the tab arrays all rely on these positions.
        fragments.clear();
        buttonFragment = new ButtonFragment();
        effectFragment = new EffectFragment();
        fontFragment = new FontFragment();
        musicFragment = new MusicFragment();
        adjustFragment = new CustomSkinStickerFragment();
        fragments.add(buttonFragment);
        fragments.add(effectFragment);
        fragments.add(fontFragment);
        fragments.add(musicFragment);
        fragments.add(adjustFragment);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), this);
        pagerAdapter.setData(fragments, null);
        viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 4 keeps every page in memory, so the fragment fields stay
        // attached after a page change.
        viewPager.setOffscreenPageLimit(4);

        stickerLayer = (FrameLayout) findViewById(R.id.sticker_layer);
        previewBgImage = (ImageView) findViewById(R.id.preview_bg);
        expandButton = findViewById(R.id.expand_btn);

        // Kept in step with page 0 so the sheet callback has a page to notify before any page
        // change.
        currentPage = buttonFragment;

        bottomSheetScrollView = (CustomSkinNestedScrollView) findViewById(R.id.bottom_sheet);
        bottomSheetPeekHeight = DisplayUtils.dipToPx(App.getInstance(), 49.0F);
        // The behavior is set up on the first global layout of the sheet. The null check makes
        // later layout passes skip it, so only one callback is ever installed.
        bottomSheetScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (bottomSheetBehavior == null) {
                    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetScrollView);
                    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public final void onStateChanged(View bottomSheet, int state) {
                            switch (state) {
                                // expanded
                                case BottomSheetBehavior.STATE_EXPANDED:
                                    // On expansion the expand button hides, the sheet stops
                                    // intercepting, and the current page learns the keyboard
                                    // height with padding and the pager height. The sticker page
                                    // also turns on touch interception, matching onPageSelected.
                                    expandButton.setVisibility(View.GONE);
                                    bottomSheetScrollView.setIntercept(false);
                                    screenHeight = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                                    if (currentPage != null) {
                                        currentPage.onPanelHeightChanged(screenHeight, viewPager.getHeight());
                                    }
                                    if (currentPage == adjustFragment) {
                                        bottomSheetScrollView.setTouchIntercept(true);
                                    }
                                    break;
                                // collapsed
                                case BottomSheetBehavior.STATE_COLLAPSED:
                                    // On collapse the expand button shows again, any sticker in
                                    // edit mode leaves it, and touch interception goes off.
                                    expandButton.setVisibility(View.VISIBLE);
                                    bottomSheetScrollView.setIntercept(true);
                                    GestureImageView.exitActiveEditMode();
                                    bottomSheetScrollView.setTouchIntercept(false);
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public final void onSlide(View bottomSheet, float slideOffset) {
                        }
                    });
                    // The sheet peeks at 49dp and is then opened fully at once; the expand button
                    // stays visible until the EXPANDED callback hides it.
                    bottomSheetBehavior.setPeekHeight(bottomSheetPeekHeight);
                    expandButton.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Posted so that it runs after onCreate returns; if bottomSheetBehavior is still null at
        // that point, expandSheet only hides the expand button.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public final void run() {
                expandSheet();
            }
        });

        stickerViews = new ArrayList<>();

        topView.setTitle(getResources().getString(R.string.skin_customzation));
        topView.setRightVisibility(View.VISIBLE);
        topView.setRightTitle(getString(R.string.custom_skin_save));
        TextView rightText = topView.getRightText();
        rightText.setBackgroundResource(R.drawable.custom_skin_save_bg);
        rightText.setTextColor(getResources().getColorStateList(R.color.custom_skin_save_txt));
        setupTopViewListeners();
        StatisticUtil.recordId(100429);

        // Reloads the cropped background after recreation from the path that onSaveInstanceState
        // stored. If the file can't be decoded, loadBackground leaves the preview as it was.
        if (savedInstanceState != null && savedInstanceState.containsKey("last_skin_bg_path")) {
            lastSkinBgPath = savedInstanceState.getString("last_skin_bg_path");
            if (!TextUtils.isEmpty(lastSkinBgPath)) {
                loadBackground(lastSkinBgPath);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores null when no background has been chosen; onCreate skips an empty value.
        outState.putString("last_skin_bg_path", lastSkinBgPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        bgChanged = false;
        // Each resume rechecks the launch intent; handleIntentEntry zeroes extra_entry after
        // reading it, so later resumes don't repeat the same request.
        handleIntentEntry(getIntent());
        // Resets the panel sliders. The font slider goes to 255 when isBlackKeyColor holds and to
        // 0 otherwise, the adjust slider to 128, and the button slider to 255.
        if (controllerPanel != null) {
            CustomSkinControllerPanel panel = controllerPanel;
            if (panel.fontPanel != null) {
                panel.fontPanel.getSeekBar().setProgress(
                        panel.activity != null && panel.activity.isBlackKeyColor() ? 255 : 0);
            }
            if (panel.adjustPanel != null) {
                panel.adjustPanel.getSeekBar().setProgress(128);
            }
            if (panel.buttonPanel != null) {
                panel.buttonPanel.getSeekBar().setProgress(255);
            }
            if (panel.effectPanel != null) {
                panel.effectPanel.setIsKeyPreview(true);
            }
        }
        // Registered here and unregistered in onPause, so the headset receiver is active only
        // while the editor is in front.
        com.android.inputmethod.latin.SoundManager.getInstance().registerHeadsetReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.android.inputmethod.latin.SoundManager.getInstance().unregisterHeadsetReceiver(this);
    }

    /**
     * Wires the back and save buttons of topView, builds one custom view per tab, and links the
     * tabs and the pager both ways. Page changes are routed to currentPage and to the panel mode.
     * It must run after tabLayout, viewPager, controllerPanel, skinConfig and expandButton are
     * set, as in onCreate.
     */
    private void setupTopViewListeners() {
        topView.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onActionBack();
            }
        });

        topView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("custom_skin_jump_to_self_activity");
                JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("custom_skin_jump_to_skin_index_activity");
                FacebookDialog.actionDone();

                // The save needs a preview bitmap in skinConfig. The saving flag makes every press
                // after the first one return here.
                if (saving || skinConfig == null || skinConfig.previewBitmap == null) {
                    return;
                }

                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_app_has_custom_skin", true);
                // The cropped file is deleted before saving; the save draws the bitmap already
                // held by backgroundDrawable.
                deleteTempBackground();
                StatisticUtil.recordId(100095);
                saving = true;
                StatisticUtil.recordValue(2, skinConfig.defaultSkinPath);

                // For statistics each path is cut to its last segment. lastIndexOf gives the
                // separator's index, so the kept text still starts with it:
                // "assets/button/0_borderless" becomes "/0_borderless". A path with no separator,
                // or with one only at index 0, is kept whole, and an empty optional path becomes
                // "empty".
                String defaultPath = skinConfig.defaultSkinPath;
                String finalEffectPath = skinConfig.tapEffectPath;
                String finalMusicPath = skinConfig.skinPath;
                String finalFontPath = skinConfig.fontPath;

                int lastSlash = defaultPath.lastIndexOf(File.separator);
                if (lastSlash > 0) {
                    defaultPath = defaultPath.substring(lastSlash);
                }
                if (TextUtils.isEmpty(finalEffectPath)) {
                    finalEffectPath = "empty";
                } else {
                    lastSlash = finalEffectPath.lastIndexOf(File.separator);
                    if (lastSlash > 0) {
                        finalEffectPath = finalEffectPath.substring(lastSlash);
                    }
                }
                if (TextUtils.isEmpty(finalMusicPath)) {
                    finalMusicPath = "empty";
                } else {
                    lastSlash = finalMusicPath.lastIndexOf(File.separator);
                    if (lastSlash > 0) {
                        // Only a music path with a separator after index 0 copies the preview
                        // music volume (default 10) into the keyboard volume and turns keyboard
                        // music on.
                        finalMusicPath = finalMusicPath.substring(lastSlash);

                        int volume = SkinProcessPreference.getInt(App.getInstance(),
                                "key_custom_skin_preview_music_volume",
                                10);
                        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                                "key_keyboard_music_volume",
                                volume);
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                                "key_keyboard_music_enable_switch",
                                true);
                    }
                }
                if (TextUtils.isEmpty(finalFontPath)) {
                    finalFontPath = "empty";
                } else {
                    lastSlash = finalFontPath.lastIndexOf(File.separator);
                    if (lastSlash > 0) {
                        finalFontPath = finalFontPath.substring(lastSlash);
                    }
                }
                StatisticUtil.recordValue(200283, defaultPath);
                StatisticUtil.recordValue(200284, finalEffectPath);
                StatisticUtil.recordValue(200300, finalMusicPath);
                StatisticUtil.recordValue(200530, finalFontPath);
                StatisticUtil.recordId(100594);
                // A key color equal to the background color, other than 0, is logged separately,
                // with the borderless default style told apart from the others.
                if ((skinConfig.keyColor == skinConfig.backgroundColor) && skinConfig.keyColor != 0) {
                    if (TextUtils.equals(skinConfig.defaultSkinPath, "assets/button/0_borderless")) {
                        StatisticUtil.recordId(100684);
                    } else {
                        StatisticUtil.recordValue(200489, defaultPath);
                    }
                }

                // Logs the sticker count and each sticker's source, read back from the tag set in
                // addSticker. A "server" source is logged with that text removed, so "server12" is
                // logged as "12"; a null or unknown tag falls to the last branch.
                StatisticUtil.recordIntValue(200388, stickerViews.size());
                for (GestureImageView view : stickerViews) {
                    String stickerSource = (String) view.getTag();
                    if (TextUtils.equals(stickerSource, "local")) {
                        StatisticUtil.recordId(100549);
                    } else if (TextUtils.equals(stickerSource, "history")) {
                        StatisticUtil.recordId(100548);
                    } else if (stickerSource != null && stickerSource.startsWith("server")) {
                        StatisticUtil.recordValue(200396, stickerSource.replace("server", ""));
                    } else {
                        StatisticUtil.recordId(100550);
                    }
                }

                // A non-cancelable indeterminate dialog stays up while the task runs; it is only
                // dismissed in onDestroy.
                saveProgressDialog = new ProgressDialog(CustomSkinActivity.this);
                saveProgressDialog.setIndeterminate(true);
                saveProgressDialog.setCancelable(false);
                saveProgressDialog.setOwnerActivity(CustomSkinActivity.this);
                saveProgressDialog.setMessage(getString(R.string.custom_skin_save_dialog));
                saveProgressDialog.show();

                saveTask = new SkinSaveTask();
                // Runs on the bolts background executor rather than on AsyncTask's default serial
                // executor.
                saveTask.executeOnExecutor(Task.BACKGROUND_EXECUTOR, new Void[0]);

                StatisticUtil.recordValue(200090, String.valueOf(applyFlag));
            }
        });

        // Builds a custom view for each tab. Only tab 1 keeps a red point, shown while its
        // preference is true; selecting page 1 sets that preference to false and hides the point.
        for (int i = 0; i < tabNameResIds.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = View.inflate(this, R.layout.item_custom_skin_tab, null);
            ((TextView) view.findViewById(R.id.tab_name)).setText(getString(tabNameResIds[i]).toUpperCase());
            ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(tabIconResIds[i]);
            if (i == 1) {
                effectRedPoint = view.findViewById(R.id.red_point);
                effectRedPoint.setVisibility(SkinProcessPreference.getBoolean(this, "key_effect_redpoint_show", true) ? View.VISIBLE : View.GONE);
            }
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        // One listener moves the tabs with the pager and the other moves the pager with the tabs,
        // so either control keeps both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // On page 4 the preview root, keyboard and candidate menu ignore touches and the
                // sheet intercepts them; every page change also ends sticker editing.
                boolean touchDisable = position == 4;
                if (skinConfig.previewRoot != null) {
                    skinConfig.previewRoot.setTouchDisable(touchDisable);
                }
                if (skinConfig.keyboardView != null) {
                    skinConfig.keyboardView.setTouchDisable(touchDisable);
                }
                if (skinConfig.candidateMenuView != null) {
                    skinConfig.candidateMenuView.setTouchDisable(touchDisable);
                }
                bottomSheetScrollView.setTouchIntercept(position == 4);
                GestureImageView.exitActiveEditMode();
                switch (position) {
                    case 0:
                        currentPage = buttonFragment;
                        controllerPanel.setMode(CustomSkinControllerPanel.PanelMode.Button);
                        StatisticUtil.recordId(100380);
                        break;
                    case 1:
                        currentPage = effectFragment;
                        controllerPanel.setMode(CustomSkinControllerPanel.PanelMode.Effect);
                        StatisticUtil.recordId(100381);
                        SkinProcessPreference.putBoolean(CustomSkinActivity.this, "key_effect_redpoint_show", false);
                        effectRedPoint.setVisibility(View.GONE);
                        break;
                    case 2:
                        currentPage = fontFragment;
                        controllerPanel.setMode(CustomSkinControllerPanel.PanelMode.Font);
                        StatisticUtil.recordId(100382);
                        break;
                    case 3:
                        currentPage = musicFragment;
                        controllerPanel.setMode(CustomSkinControllerPanel.PanelMode.Music);
                        StatisticUtil.recordId(100409);
                        break;
                    case 4:
                        currentPage = adjustFragment;
                        controllerPanel.setMode(CustomSkinControllerPanel.PanelMode.Adjust);
                        StatisticUtil.recordId(100759);
                        break;
                    default:
                        break;
                }
                // The new page gets the latest expanded height, which is 0 before the sheet has
                // first expanded.
                if (currentPage != null) {
                    currentPage.onPanelHeightChanged(screenHeight, viewPager.getHeight());
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                expandSheet();
            }
        });
    }

    @Override
    public final void onActionBack() {
        if (exiting) {
            return;
        }

        exiting = true;
        Intent intent = getIntent();

        if (!TextUtils.isEmpty(lastSkinBgPath) && imageUri != null) {
            for (GestureImageView view : stickerViews) {
                ViewUtils.removeFromParent(view);
            }
            stickerViews.clear();
            // Each crop writes to a new random file name in the tmp directory; this call passes 0
            // for width and height, while the picker path in onActivityResult passes the keyboard
            // size.
            String outPath = ExternalStrageUtil.getExternalFilesDir(CustomSkinActivity.this, "tmp") + "/" + UUID.randomUUID().toString() + ".png";
            ImageCropLauncher.startCrop(CustomSkinActivity.this, 0, imageUri, outPath, 0.0F, 0.0F, true);
            if (buttonFragment != null) {
                buttonFragment.resetSelection();
            }
            if (fontFragment != null) {
                fontFragment.resetSelection();
            }
            bgChanged = true;
        } else if (intent != null) {
            // Forces handleIntentEntry to act: entry 1 opens the image picker with request 2.
            entryFromIntent = true;
            intent.putExtra("extra_entry", 1);
            handleIntentEntry(intent);
        } else {
            finish();
        }

        exiting = false;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (pendingCrop && dialog == null) {
            onActionBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (saveProgressDialog != null && saveProgressDialog.isShowing()) {
            saveProgressDialog.dismiss();
        }
        if (skinConfig != null) {
            if (skinConfig.previewBitmap != null) {
                skinConfig.previewBitmap.recycle();
                skinConfig.previewBitmap = null;
            }
            if (MusicPlayerUtils.player != null) {
                MusicPlayerUtils.player.release();
                MusicPlayerUtils.player = null;
            }
            com.android.inputmethod.latin.SoundManager.getInstance().release();
            if (skinConfig.keyboardView != null) {
                skinConfig.keyboardView.setHardWare(false);
            }
        }
        super.onDestroy();
        GestureImageView.exitActiveEditMode();
    }

    /**
     * Saves the skin. onPreExecute captures the preview on the main thread. doInBackground
     * composes the background and stickers and starts SkinApplyThread. With no
     * backgroundDrawable it returns null and starts no generation. The progress dialog is not
     * dismissed here; onDestroy dismisses it if it is still showing.
     */
    private final class SkinSaveTask extends AsyncTask {
        /**
         * Captured from preview_container on the main thread in onPreExecute, then passed to
         * SkinApplyThread as the preview image.
         */
        private Bitmap previewBitmap;

        @Override
        protected final void onPreExecute() {
            GestureImageView.exitActiveEditMode();
            previewBitmap = skinConfig.captureView(findViewById(R.id.preview_container));
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            Bitmap composedBitmap = null;
            if (backgroundDrawable != null) {
                // The composed bitmap is as wide as the screen and as tall as the keyboard with
                // padding, in ARGB_4444; the background is drawn first, then the stickers on top
                // in list order.
                int width = KeyboardHeightManager.getScreenWidth(App.getInstance());
                int height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                composedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(composedBitmap);
                backgroundDrawable.draw(canvas);
                drawStickers(canvas);

                SkinPreviewManager manager = skinConfig;
                if (composedBitmap != null) {
                    manager.previewBitmap = composedBitmap;
                }
                // cropBitmap is called over the whole stored bitmap, from (0,0) at its own width
                // and height, and its result is the background handed to SkinApplyThread.
                Bitmap background = ImageUtil.cropBitmap(manager.previewBitmap, 0.0F, 0.0F,
                        manager.previewBitmap.getWidth(), manager.previewBitmap.getHeight());
                if (manager.defaultAlpha != 128) {
                    StatisticUtil.recordId(100395);
                }
                if (manager.alpha != 255) {
                    StatisticUtil.recordId(100396);
                }
                // a key color taken from the theme still lets the function key color come from the theme
                int keyColor;
                // For example, with keyColor 0 and a theme, manager.keyColor takes the theme
                // value, the local keyColor stays 0 and functionKeyColor comes from the theme.
                // With a key color X, both are X. With 0 and no theme, both stay 0.
                if (manager.keyColor == 0) {
                    if (manager.theme != null) {
                        manager.keyColor = ((ThemeApi) manager.theme).getResourceId("keyboard", "key_color");
                    }
                    keyColor = 0;
                } else {
                    keyColor = manager.keyColor;
                }
                int functionKeyColor = keyColor == 0 && manager.theme != null
                        ? ((ThemeApi) manager.theme).getResourceId("keyboard", "function_key_color") : keyColor;
                // A keyColorAlpha of 0 is filled from the theme's hint_key_color when a theme is
                // present.
                if (manager.keyColorAlpha == 0 && manager.theme != null) {
                    manager.keyColorAlpha = ((ThemeApi) manager.theme).getResourceId("keyboard", "hint_key_color");
                }
                // A styleIndex below 4 is passed as the shaped-button flag; 4 and above pass
                // false.
                boolean shapedButton = manager.styleIndex < 4;
                new SkinPreviewManager.SkinApplyThread(CustomSkinActivity.this, previewBitmap, background,
                        manager.keyColor, manager.defaultSkinPath, manager.tintColor,
                        manager.textColor, manager.convenientPath, manager.candidatePath,
                        manager.iconColor, manager.blurBackground, manager.shadowAlpha,
                        manager.tapEffectPath, manager.skinPath, applyFlag, manager.alpha, manager.defaultAlpha,
                        shapedButton, manager.keyColorAlpha, manager.animated, manager.fontFamily,
                        functionKeyColor, manager.fontPath).start();
            }
            // Null when there was no background; onPostExecute ignores the value either way.
            return composedBitmap;
        }

        @Override
        protected final void onPostExecute(Object o) {
        }

        /**
         * Draws each sticker view that has been laid out into its own bitmap, draws that bitmap at
         * the canvas origin, then recycles it. Views with zero width or height are skipped.
         */
        private void drawStickers(Canvas canvas) {
            for (GestureImageView view : stickerViews) {
                if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
                    view.draw(new Canvas(bitmap));
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            finish();
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            int entry = data.getIntExtra("extra_entry", 0);
            if (entry == 1) {
                handleIntentEntry(data);
                return;
            }
            if (entry == 2) {
                // Entry 2 ends the editor: handleIntentEntry is turned off, and the caller gets
                // extra_out 14 plus its input type when one was given.
                entryFromIntent = false;
                String from = getIntent().getStringExtra("extra_input_type");
                Intent intent = new Intent();
                intent.putExtra("extra_out", 14);
                if (!TextUtils.isEmpty(from)) {
                    intent.putExtra("extra_input_type", from);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
            }
            return;
        }
        if (requestCode == 2) {
            boolean numberRowEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_number_row_enabled", false);
            boolean dynamicEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_keyboard_dynamic", false);
            // The crop target matches the keyboard: the screen width by the scaled main height
            // plus the bottom padding, using the same settings as in onCreate.
            int height = KeyboardHeightManager.getScaledMainHeight(CustomSkinActivity.this,
                    numberRowEnable || dynamicEnable) + KeyboardHeightManager.getBottomPadding(CustomSkinActivity.this);
            int width = KeyboardHeightManager.getScreenWidth(CustomSkinActivity.this);
            String outPath = ExternalStrageUtil.getExternalFilesDir(CustomSkinActivity.this, "tmp") + "/" + UUID.randomUUID().toString() + ".png";
            ImageCropLauncher.startCrop(CustomSkinActivity.this, 0, data.getData(), outPath, width, height, true);
            return;
        }
        if (requestCode == 0) {
            // restoring is true only across these resets, so the font reset reaches setFont with
            // false.
            restoring = true;
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
                StatisticUtil.recordId(100380);
            }
            if (buttonFragment != null) {
                buttonFragment.resetSelection();
            }
            if (effectFragment != null) {
                // Resets the effect page. The tap effect is cleared, the old row is refreshed, and
                // the selection moves to row 0. A selected value of -1 means no row was selected,
                // so there is no old row to refresh; a selected value of 0 skips the second
                // refresh.
                EffectFragment fragment = effectFragment;
                if (fragment.adapter != null) {
                    int selected = fragment.adapter.selectedPosition;
                    FragmentActivity activity = fragment.getActivity();
                    if (activity instanceof CustomSkinActivity) {
                        ((CustomSkinActivity) activity).applyEffectPath(null);
                    }
                    if (selected != -1) {
                        fragment.adapter.notifyItemChanged(selected);
                    }
                    if (selected != 0) {
                        fragment.adapter.setSelectedPosition(0);
                        fragment.adapter.notifyItemChanged(0);
                    }
                    fragment.selectedIndex = 0;
                }
            }
            if (fontFragment != null) {
                fontFragment.resetSelection();
            }
            if (musicFragment != null) {
                // The music page is reset the same way; applyBackgroundPathWithFlag(null, true)
                // clears skinConfig's skinPath, which the save handler reports as the music path.
                MusicFragment fragment = musicFragment;
                if (fragment.adapter != null) {
                    int selected = fragment.adapter.selectedPosition;
                    FragmentActivity activity = fragment.getActivity();
                    if (activity instanceof CustomSkinActivity) {
                        ((CustomSkinActivity) activity).applyBackgroundPathWithFlag(null, true);
                    }
                    if (selected != -1) {
                        fragment.adapter.notifyItemChanged(selected);
                    }
                    if (selected != 0) {
                        fragment.adapter.setSelectedPosition(0);
                        fragment.adapter.notifyItemChanged(0);
                    }
                    fragment.selectedIndex = 0;
                }
            }
            restoring = false;
            // The cropper returns the output file in "outpath" and the source image in "imguri";
            // keeping both lets onActionBack reopen the cropper.
            lastSkinBgPath = data.getStringExtra("outpath");
            imageUri = data.getParcelableExtra("imguri");
            loadBackground(lastSkinBgPath);
            // A crop reached through entry 1 arms pendingCrop, so a later back press reopens the
            // cropper.
            if (entryType == 1) {
                entryType = 0;
                pendingCrop = true;
            }
        }
    }

    /**
     * Decodes the file sampled to the keyboard size, scales it to the screen width, and shows it
     * in both the preview manager and previewBgImage. backgroundDrawable becomes that ImageView's
     * drawable, which SkinSaveTask draws when saving. A failed decode or scale returns before the
     * preview is touched.
     */
    private void loadBackground(String outPath) {
        boolean numberRowEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_number_row_enabled", false);
        boolean dynamicEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_keyboard_dynamic", false);
        int height = KeyboardHeightManager.getScaledMainHeight(CustomSkinActivity.this,
                numberRowEnable || dynamicEnable) + KeyboardHeightManager.getBottomPadding(CustomSkinActivity.this);
        int width = KeyboardHeightManager.getScreenWidth(CustomSkinActivity.this);
        Bitmap raw = ImageUtil.decodeSampledFile(outPath, width, height);
        if (raw == null) {
            return;
        }
        backgroundBitmap = ImageUtil.scaleBitmapToWidth(raw, width);
        raw.recycle();

        if (backgroundBitmap == null) {
            return;
        }

        skinConfig.showPreview(backgroundBitmap, this, previewImageLayout);
        previewBgImage.setImageBitmap(backgroundBitmap);
        backgroundDrawable = previewBgImage.getDrawable();
    }

    /**
     * Deletes the cropped file when cancelling and before saving; lastSkinBgPath keeps its value.
     */
    final void deleteTempBackground() {
        if (!TextUtils.isEmpty(lastSkinBgPath)) {
            FileUtils.delete(lastSkinBgPath);
        }
    }

    /**
     * Reads extra_entry once and writes 0 back into the intent, so repeated onResume calls don't
     * act again. Any nonzero type is kept in entryType, and type 1 opens the image picker with
     * request 2. It does nothing for a null intent or while entryFromIntent is false.
     */
    private void handleIntentEntry(Intent intent) {
        if (intent == null || !entryFromIntent) {
            return;
        }
        int type = intent.getIntExtra("extra_entry", 0);
        intent.putExtra("extra_entry", 0);
        if (type == 0) {
            return;
        }
        entryType = type;
        if (entryType == 1) {
            ImageCropLauncher.startImagePicker(this, 2, R.string.custom_theme_choose_picture_tip);
        }
    }

    /**
     * Compares keyColor with one fixed color value; the panel code sets the font slider to 255
     * when this returns true.
     */
    public final boolean isBlackKeyColor() {
        return skinConfig.keyColor == -16777216;
    }

    /**
     * Called by the effect page and, with null, by the crop reset; the effect is applied with true
     * here, while applyButtonStyle re-applies it with false.
     */
    public final void applyEffectPath(String path) {
        expandSheet();
        if (skinConfig != null) {
            skinConfig.setTapEffect(path, true);
        }
    }

    /**
     * The reset flag is passed through unchanged; the crop reset passes true, while
     * applyButtonStyle re-applies the music path with false.
     */
    public final void applyBackgroundPathWithFlag(String path, boolean reset) {
        expandSheet();
        if (skinConfig != null) {
            skinConfig.setSkinPath(path, reset);
        }
    }

    /**
     * Clears every cached key style before applyPreviewTheme so none of the old style's pieces
     * survive. It then re-applies the current music and tap effect with the flag false, because
     * those depend on the button style. Finally it resyncs the key color slider, since a new style
     * may change the key color.
     */
    public final void applyButtonStyle(final String path, final int index) {
        if (DebugLog.DEBUG) {
            DebugLog.d("applyBtn", "updateButtonStyle : start");
        }
        expandSheet();
        if (skinConfig != null) {
            SkinPreviewManager manager = skinConfig;
            SkinPreviewManager.LabelEntry style = new SkinPreviewManager.LabelEntry(path, index);
            String stylePath = style.label;
            int styleIndex = style.index;
            // apply this style, then any styles queued meanwhile
            while (true) {
                manager.defaultSkinPath = stylePath;
                manager.keyBackground = null;
                manager.keyBackgroundAlt = null;
                manager.convenientPath = null;
                manager.candidatePath = null;
                manager.iconColor = null;
                manager.shadowAlpha = 0;
                manager.tintColor = null;
                manager.applyPreviewTheme(App.getInstance(), styleIndex);
                if (!TextUtils.isEmpty(manager.skinPath)) {
                    manager.setSkinPath(manager.skinPath, false);
                }
                if (!TextUtils.isEmpty(manager.tapEffectPath)) {
                    manager.setTapEffect(manager.tapEffectPath, false);
                }
                SkinPreviewManager.LabelEntry next = manager.pendingEffects.poll();
                if (next == null) {
                    // keyboardEnabled is cleared only once the queue is empty, so any style queued
                    // during the loop is still applied before the flag drops.
                    manager.keyboardEnabled = false;
                    break;
                }
                stylePath = next.label;
                styleIndex = next.index;
            }
        }
        // controllerPanel is used without a null check, so this method may only run after onCreate
        // has set it.
        CustomSkinControllerPanel panel = controllerPanel;
        if (panel.effectPanel != null) {
            panel.effectPanel.setIsKeyPreview(true);
        }
        if (panel.fontPanel != null) {
            panel.fontPanel.getSeekBar().setProgress(
                    panel.activity != null && panel.activity.isBlackKeyColor() ? 255 : 0);
        }
    }

    /**
     * Passes !restoring, so a font applied during the crop reset in onActivityResult uses false.
     */
    public final void applyFontPath(String path) {
        expandSheet();
        if (skinConfig != null) {
            skinConfig.setFont(path, !restoring);
        }
    }

    @Override
    public final void logDisplayed() {
        super.logDisplayed();
        // Closes the jump timer for the crop-to-editor transition once this screen is displayed.
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("crop_activity_jump_to_custom_skin_activity");
    }

    /**
     * Returns when the sheet is already expanded (3 is BottomSheetBehavior.STATE_EXPANDED).
     * Otherwise it hides the expand button and, if the behavior exists, requests expansion; the
     * EXPANDED callback then completes the state change.
     */
    public final void expandSheet() {
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == 3) {
            return;
        }
        expandButton.setVisibility(View.INVISIBLE);
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Adds a sticker view for an image file and logs its source. nameSuffix becomes the view's
     * tag, which the save handler reads back as "local", "history", a "server" prefix or anything
     * else. At most 10 stickers are allowed: an 11th shows a toast and is dropped.
     */
    public final void addSticker(String path, String nameSuffix) {
        if (stickerViews.size() >= 10) {
            ToastManager.getInstance().showToast(R.string.custom_skin_crop_max_sticker, Toast.LENGTH_SHORT);
            return;
        }
        expandSheet();
        if (TextUtils.equals(nameSuffix, "local")) {
            StatisticUtil.recordId(100546);
        } else if (TextUtils.equals(nameSuffix, "history")) {
            StatisticUtil.recordId(100545);
        } else {
            StatisticUtil.recordId(100547);
        }
        StatisticUtil.recordId(100543);
        GestureImageView sticker = (GestureImageView) View.inflate(this, R.layout.crop_sticker_layout, null);
        try {
            // The target size is a square of one fifth of the keyboard height with padding; a
            // 1000px keyboard gives 200x200.
            int keyboardHeight = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance()) / 5;
            sticker.setImageURI(Uri.fromFile(new File(path)));
            sticker.setTargetSize(keyboardHeight, keyboardHeight);
            sticker.setTouchPadding(DisplayUtils.dipToPx(App.getInstance(), 2.0F));
            sticker.setMinSize(DisplayUtils.dipToPx(App.getInstance(), 11.0F), DisplayUtils.dipToPx(App.getInstance(), 11.0F));
            int bottomPadding = KeyboardHeightManager.getBottomPadding(App.getInstance());
            // Only the bottom padding is nonzero, set equal to the keyboard's bottom padding.
            sticker.paddingTop = 0;
            sticker.paddingBottom = bottomPadding;
            sticker.paddingRight = 0;
            sticker.paddingLeft = 0;
            sticker.setInEditMode(true);
            sticker.setActivity(this);
            // Any throw during setup reaches the empty catch; if it happens before addView, the
            // sticker ends up in neither the layer nor stickerViews.
            stickerLayer.addView(sticker);
            sticker.setTag(nameSuffix);
            stickerViews.add(sticker);
            StatisticUtil.recordId(100593);
        } catch (Throwable t) {
        }
    }
}
