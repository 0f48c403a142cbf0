/*
 * Provides the keyboard's settings panel: a scrollable list of shortcut items, some of which open
 * a store page, a settings screen or a height-adjust dialog, and others of which flip a setting.
 * Items that open a sub-panel swap it in place of the list. onFinishInflate binds the item views
 * into the itemViews array, and onAttachedToWindow re-applies texts, icons, red points, switch
 * state and theme background on every attach. onClick dispatches on the view id. dismissPanel and
 * animatePanel slide the list and the current panelView in and out, keeping the animators in
 * fields so that the next transition can cancel them first.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.upgrade.UpgradeManager;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.dialog.DialogManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.candidate.model.item.CandidateItem;
import com.baidu.alredor.kdblayout.KdbLayoutConstants;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.settings.SettingsActivity;
import com.baidu.simeji.skins.KeyboardHeightDialog;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeCallbackRegistry;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

/**
 * The list view that hosts every settings shortcut. It is also the click listener for all of them
 * and follows theme changes and theme recovery so that its background matches the active theme.
 */
public class CandidateMushroomSettingsEntryView extends FrameLayout implements View.OnClickListener, ThemeManager2.ThemeChangeListener, ThemeCallbackRegistry.ThemeCallback {
    /**
     * Holds the fully qualified name of this class as a string.
     */
    public static final String CLASS_NAME = "com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView";
    /**
     * Parallel to ITEM_ICONS, and both have 11 entries. Index i labels itemViews[i], so the order
     * must match the slot indexes assigned in onFinishInflate: upgrade is 0, language is 1, and so
     * on up to themes at 10.
     */
    public static final int[] ITEM_TEXT_IDS = {
            R.string.item_text_upgrade,
            R.string.item_text_language,
            R.string.item_text_font,
            R.string.item_setting_text_update,
            R.string.item_text_number,
            R.string.item_text_symbols,
            R.string.item_text_size,
            R.string.item_text_sound_vibration,
            R.string.item_text_settings,
            R.string.item_text_clipboard,
            R.string.item_text_themes,
    };

    /**
     * Extra items have a literal text instead of a string resource, and they take the slots after
     * the ITEM_TEXT_IDS range. The one entry here ends up in slot 11.
     */
    public static final String[] EXTRA_ITEM_NAMES = {"Emoji"};

    private SubCandidateItemView upgradeItem;

    private SubCandidateItemView languageItem;

    private SubCandidateItemView fontItem;

    private SubCandidateItemView settingItem;

    private SubCandidateItemView numberKeyItem;

    private SubCandidateItemView symbolsKeyItem;

    private SubCandidateItemView emojiTranslationItem;

    private SubCandidateItemView clipboardItem;

    private SubCandidateItemView themeItem;

    private SubCandidateItemView soundVibrationItem;

    private SubCandidateItemView updateItem;

    private SubCandidateItemView translateItem;

    /**
     * Holds the 11 regular items followed by the extra items, 12 slots in all. The translate item
     * is not in the array, so the setup loops never touch it.
     */
    private SubCandidateItemView[] itemViews;

    /**
     * Icon for each entry of ITEM_TEXT_IDS at the same index. Keep both arrays the same length, or
     * the setup loops will run past the end of one of them.
     */
    public static int[] ITEM_ICONS = {
            R.drawable.icon_upgrade,
            R.drawable.icn_language,
            R.drawable.icn_font,
            R.drawable.icn_update,
            R.drawable.icn_num_row,
            R.drawable.icn_symbols,
            R.drawable.icn_size,
            R.drawable.ic_sub_candidate_volume,
            R.drawable.icn_setting,
            R.drawable.icn_clipboard,
            R.drawable.icn_theme,
    };

    /**
     * Icon for each entry of EXTRA_ITEM_NAMES at the same index.
     */
    public static int[] EXTRA_ITEM_ICONS = {
            R.drawable.selector_icon_emoji_translate,
    };

    /**
     * Holds the sub-panel currently shown in place of the list. It is null while the item list is
     * showing.
     */
    private View panelView;

    /**
     * The main item list, which is slid out when a sub-panel opens and added back when the panel
     * is dismissed.
     */
    private ScrollView scrollView;

    /**
     * These animators are kept in fields so that every new transition, and a reattach to the
     * window, can cancel one that is still running.
     */
    private Animator fadeInAnimator, slideInAnimator, slideOutAnimator, slideDownAnimator;

    /**
     * Assigned only in onAttachedToWindow, so the symbols toggle in onClick depends on the view
     * having been attached first.
     */
    private SharedPreferences preferences;
    /**
     * Cached symbols-hint state. It is read from the multi-process preference on attach and
     * flipped by the symbols item.
     */
    private boolean symbolEnabled;

    /**
     * Holds the last distinct theme delivered to onThemeChanged. The background lookup in
     * onAttachedToWindow reads it.
     */
    private ThemeApi theme;

    public CandidateMushroomSettingsEntryView(Context context) {
        this(context, null);
    }

    public CandidateMushroomSettingsEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomSettingsEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes the array as 11 regular plus 1 extra, which gives 12 slots.
        itemViews = new SubCandidateItemView[ITEM_TEXT_IDS.length + EXTRA_ITEM_NAMES.length];
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looks up the list container by the generic id "layout". This is the view that the panel
        // transitions swap out.
        scrollView = (ScrollView) findViewById(R.id.layout);

        upgradeItem = findViewById(R.id.sub_candidate_upgrade);
        // Each key identifies the item's red-point state, which onRedPointClicked and
        // refreshRedPoint use.
        upgradeItem.setKey("subcandidate_mushroom_upgrade");
        View languageSettingsRedPointView = upgradeItem.findViewById(R.id.symbol_category_red_point);
        upgradeItem.setRedPointView(languageSettingsRedPointView);
        // The upgrade entry is shown only while the upgrade manager reports that an upgrade is
        // available.
        upgradeItem.setVisibility(UpgradeManager.getInstance().hasUpgrade() ? View.VISIBLE : View.GONE);
        itemViews[0] = upgradeItem;

        languageItem = findViewById(R.id.sub_candidate_language);
        languageItem.setKey("subcandidate_mushroom_language");
        View languageRedPointView = languageItem.findViewById(R.id.symbol_category_red_point);
        languageItem.setRedPointView(languageRedPointView);
        itemViews[1] = languageItem;

        fontItem = findViewById(R.id.sub_candidate_font);
        View fontSettingRedPointView = fontItem.findViewById(R.id.symbol_category_red_point);
        fontItem.setKey("subcandidate_mushroom_font");
        fontItem.setRedPointView(fontSettingRedPointView);
        itemViews[2] = fontItem;

        updateItem = findViewById(R.id.sub_candidate_update);
        updateItem.setKey("subcandidate_mushroom_update");
        // The update entry starts hidden, and nothing in this view makes it visible again.
        updateItem.setVisibility(View.GONE);
        itemViews[3] = updateItem;

        numberKeyItem = findViewById(R.id.sub_candidate_number_key);
        itemViews[4] = numberKeyItem;

        symbolsKeyItem = findViewById(R.id.sub_candidate_symbols_key);
        itemViews[5] = symbolsKeyItem;

        // The size item has no field of its own, because onClick handles it by view id alone.
        itemViews[6] = findViewById(R.id.sub_candidate_size);

        soundVibrationItem = findViewById(R.id.sub_candidate_sound_vibration);
        itemViews[7] = soundVibrationItem;

        settingItem = findViewById(R.id.sub_candidate_setting);
        View settingsRedPointView = settingItem.findViewById(R.id.symbol_category_red_point);
        settingItem.setKey("subcandidate_mushroom_more");
        settingItem.setRedPointView(settingsRedPointView);
        itemViews[8] = settingItem;

        clipboardItem = findViewById(R.id.sub_candidate_clipboard);
        itemViews[9] = clipboardItem;

        themeItem = findViewById(R.id.sub_candidate_theme);
        itemViews[10] = themeItem;

        emojiTranslationItem = findViewById(R.id.sub_candidate_emoji_translation);
        emojiTranslationItem.setKey("subcandidate_mushroom_emoji_translate");
        itemViews[11] = emojiTranslationItem;

        translateItem = findViewById(R.id.sub_candidate_translate);
        // Translate sits outside itemViews, so it gets its label, icon and listener here. The
        // loops below do not set them again in onAttachedToWindow.
        translateItem.setCandidateItem(new CandidateItem(R.string.translate_caps, R.drawable.icn_translate));
        translateItem.setOnClickListener(this);

        // Declared outside the loop on purpose: after the first loop, i is left at
        // ITEM_TEXT_IDS.length (11), and the extra-item loop writes to that slot.
        int i = 0;

        for (i = 0; i < ITEM_TEXT_IDS.length; i++) {
            CandidateItem item = new CandidateItem(ITEM_TEXT_IDS[i], ITEM_ICONS[i]);
            itemViews[i].setOnClickListener(this);
            itemViews[i].setCandidateItem(item);
        }
        // On this pass i is 11, so the single "Emoji" item is bound to itemViews[11], which is
        // emojiTranslationItem. A label id of 0 means the literal text is used instead of a
        // resource.
        for (int j = 0; j < EXTRA_ITEM_NAMES.length; j++) {
            CandidateItem item = new CandidateItem(0, EXTRA_ITEM_ICONS[j]);
            item.text = EXTRA_ITEM_NAMES[j];
            itemViews[i].setOnClickListener(this);
            itemViews[i].setCandidateItem(item);
        }

    }

    /**
     * Handles every item tap, switching on the view id. Some cases swap in a sub-panel through
     * dismissPanel and animatePanel, some launch an activity or dialog, and some toggle a stored
     * setting.
     */
    @Override
    public void onClick(View v) {
        // Taps are ignored while a panel is still sliding in. This keeps a second panel from being
        // stacked on top of one that is mid-transition.
        if(slideInAnimator != null && slideInAnimator.isRunning()) {
            return;
        }

        InputViewSwitcher.getInstance().hideSmartReply();

        switch (v.getId()) {
            case R.id.sub_candidate_upgrade:
                upgradeItem.onRedPointClicked(getContext());
                if (UpgradeManager.getInstance().hasUpgrade()) {
                    StatisticUtil.recordId(101320);
                }
                StatisticUtil.recordId(101318);

                String appPackageName = getContext().getPackageName();
                if(!TextUtils.isEmpty(appPackageName)) {
                    final String linkStr = "id=" + appPackageName;

                    Uri uri = Uri.parse( "market://details?" + linkStr);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    // Restricting the intent to the Play Store package keeps other market handlers
                    // from answering the first attempt.
                    goToMarket.setPackage("com.android.vending");

                    // The activity is started from a non-activity context, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK in that case.
                    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The keyboard is hidden before the launch is attempted, so it stays hidden
                    // even if neither the market link nor the web link resolves.
                    InputViewSwitcher.getInstance().hideIme();

                    PackageManager manager = App.getInstance().getPackageManager();
                    if(goToMarket.resolveActivity(manager) != null) {
                        App.getInstance().startActivity(goToMarket);
                    } else {

                        // Falls back to the web page with the same query. Clearing the package
                        // lets any browser resolve it, and if nothing resolves, nothing is
                        // started.
                        uri = Uri.parse("https://play.google.com/store/apps/details?" + linkStr);
                        goToMarket.setData(uri);
                        goToMarket.setPackage(null);
                        if(goToMarket.resolveActivity(manager) != null) {
                            App.getInstance().startActivity(goToMarket);
                        }
                    }
                }
                break;

            case R.id.sub_candidate_language:
                // Resets the stored scroll position of the language layout so that the language
                // panel opens at the top.
                KdbLayoutConstants.scrollPosition = 0;
                KdbLayoutConstants.scrollOffset = 0;
                languageItem.onRedPointClicked(getContext());
                StatisticUtil.recordId(100172);

                InputViewSwitcher.getInstance().updateSuggestion(getResources().getString(R.string.item_text_language), false);

                // If a panel is already open, it is slid out and the list is restored first.
                // animatePanel(true) then cancels those animators and starts the new transition.
                dismissPanel();
                // Inflating with this view as parent and attachToRoot set to false applies
                // parent-based layout params without adding the view. animatePanel adds it later
                // with explicit params.
                panelView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_language, this, false);
                animatePanel(true);
                break;

            case R.id.sub_candidate_font:
                fontItem.onRedPointClicked(getContext());
                StatisticUtil.recordId(100275);

                InputViewSwitcher.getInstance().updateSuggestion(getResources().getString(R.string.item_text_font), false);

                dismissPanel();
                panelView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_font, this, false);
                animatePanel(true);
                break;

            case R.id.sub_candidate_number_key:
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                // For one specific host package, the settings screen is opened without
                // FLAG_ACTIVITY_CLEAR_TASK. Every other host also clears the existing task.
                if ( InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName.equals("com.facemoji.lite.zte")){
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.putExtra("SettingsActivity", "SettingsMainFragment");
                intent.putExtra("start_by_who", "number_row_key");
                SafeStarter.start(getContext(), intent);
                StatisticUtil.recordId(100354);
                break;

            case R.id.sub_candidate_setting:
                settingItem.onRedPointClicked(getContext());
                StatisticUtil.recordId(100231);

                Intent settingIntent = new Intent(getContext(), SkinIndexActivity.class);
                // Tells the opened screen which entry point started it, using entry code 7.
                settingIntent.putExtra("extra_entry", 7);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SafeStarter.start(getContext(), settingIntent);
                break;

            // Builds the keyboard-height dialog here, filling in the KeyboardHeightDialog fields
            // directly, and shows it above the input view. Nothing happens when the switcher has
            // no context.
            case R.id.sub_candidate_size: {
                StatisticUtil.recordId(100289);
                InputViewSwitcher switcher = InputViewSwitcher.getInstance();
                if (switcher.context != null) {
                    switcher.dismissPopupDialog();
                    // Switches the view type to 0 before the dialog is built.
                    switcher.toggleViewType(0);
                    KeyboardHeightDialog heightDialog = new KeyboardHeightDialog(switcher.context);
                    InputView inputView = InputViewSwitcher.getInstance().inputView;
                    Dialog dialog = null;
                    if (inputView != null) {
                        // A dialog is built only if none exists yet. Otherwise the existing one is
                        // reused.
                        if (heightDialog.dialog == null) {
                            Context dialogContext = heightDialog.context;
                            if (dialogContext != null) {
                                // Build the keyboard height adjusting dialog attached to the input view window
                                View dialogView = View.inflate(dialogContext, R.layout.adjust_keyboard_dialog_keyboard, null);
                                heightDialog.layout = (LinearLayout) dialogView.findViewById(R.id.layout);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) heightDialog.layout.getLayoutParams();
                                // The adjustable area starts at the current keyboard height
                                // including padding. initialHeight records that start value.
                                layoutParams.height = KeyboardHeightManager.getKeyboardHeightWithPadding(dialogContext);
                                heightDialog.initialHeight = layoutParams.height;
                                heightDialog.layout.setLayoutParams(layoutParams);
                                heightDialog.bottomLayout = (LinearLayout) dialogView.findViewById(R.id.btn_layout);
                                heightDialog.titleView = (TextView) dialogView.findViewById(R.id.finish);
                                heightDialog.titleView.setOnClickListener(new KeyboardHeightDialog.CloseClickListener(heightDialog));
                                heightDialog.messageView = (TextView) dialogView.findViewById(R.id.restore);
                                heightDialog.messageView.setOnClickListener(new KeyboardHeightDialog.ResetClickListener(heightDialog));
                                // Converts a 3dp slop to pixels for the drag handle's touch
                                // listener, so small finger jitter is not taken as a resize.
                                int touchSlop = DisplayUtils.dipToPx(dialogContext, 3.0F);
                                dialogView.findViewById(R.id.adjust).setOnTouchListener(new KeyboardHeightDialog.AdjustTouchListener(heightDialog, touchSlop));
                                heightDialog.dialog = new Dialog(dialogContext, R.style.dialogNoTitle);
                                // Outside taps must not close the dialog, so closing goes through
                                // the finish button, the reset button or the dismiss listener.
                                heightDialog.dialog.setCanceledOnTouchOutside(false);
                                heightDialog.dialog.setContentView(dialogView);
                                Window window = heightDialog.dialog.getWindow();
                                if (window != null) {
                                    // Animation 0 disables window enter and exit animations, and
                                    // zero padding lets the content fill the whole window.
                                    window.setWindowAnimations(0);
                                    window.getDecorView().setPadding(0, 0, 0, 0);
                                    WindowManager.LayoutParams attributes = window.getAttributes();
                                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    // Android requires an IME dialog to borrow the input view's
                                    // window token. Without it, the dialog window cannot be added.
                                    attributes.token = inputView.getWindowToken();
                                    attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                                    window.setAttributes(attributes);
                                    // Keeps the dialog from taking focus or touching the
                                    // input-method state, so the host editor stays connected to
                                    // the keyboard.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                    heightDialog.dialog.setOnDismissListener(new KeyboardHeightDialog.DismissListener(heightDialog));
                                    dialog = heightDialog.dialog;
                                }
                            }
                        } else {
                            dialog = heightDialog.dialog;
                        }
                    }
                    // Stored on the switcher, whose dismissPopupDialog is called at the start of
                    // this case. This field is set to null whenever no dialog could be built, for
                    // example when inputView or the window is null.
                    switcher.popupDialog = dialog;
                    if (switcher.popupDialog != null) {
                        switcher.popupDialog.show();
                    }
                    // The time is recorded whenever the switcher has a context, even when no
                    // dialog was shown.
                    DialogManager.saveLastShowTime(System.currentTimeMillis());
                }
                break;
            }

            case R.id.sub_candidate_clipboard:
                StatisticUtil.recordId(100708);

                InputViewSwitcher.getInstance().updateSuggestion(getResources().getString(R.string.item_text_clipboard), false);

                dismissPanel();
                // Inflated with no parent, so the layout's own root params are ignored.
                // animatePanel supplies explicit width and height when it adds the view.
                panelView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_cursor, null);
                animatePanel(true);

                PlutusProxy.getInstance().hideSug();
                break;


            case R.id.sub_candidate_theme:
                InputViewSwitcher.getInstance().updateSuggestion(getResources().getString(R.string.item_text_themes), false);
                dismissPanel();
                panelView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_theme, null);
                animatePanel(true);
                break;
            // Opens the sound and vibration sub-panel in the same way as language and font.
            case R.id.sub_candidate_sound_vibration:

                StatisticLogger.logEventById(120920);
                InputViewSwitcher.getInstance().updateSuggestion(getContext().getString(R.string.item_text_sound_vibration), false);

                dismissPanel();
                panelView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_sound_vibration, this, false);
                animatePanel(true);

                break;

            case R.id.sub_candidate_symbols_key:
                // Flips the cached state, then writes it to two stores. The default preferences
                // hold "symbol_hint", and the multi-process preference holds "key_symbol_enabled",
                // which onAttachedToWindow reads back.
                symbolEnabled = !symbolEnabled;
                StatisticUtil.recordId(symbolEnabled ? 100719 : 100720);
                preferences.edit().putBoolean("symbol_hint", symbolEnabled).apply();

                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance().getApplicationContext(), "key_symbol_enabled", symbolEnabled);
                // The theme is refreshed and the view type reset after saving, so that the new
                // symbol setting takes effect on the keyboard.
                ThemeManager2.getInstance().refreshTheme();

                InputViewSwitcher.getInstance().toggleViewType(0);

                if (symbolEnabled) {
                    ToastManager.getInstance().showToast(R.string.mushroom_symbols_on_toast, Toast.LENGTH_SHORT);
                } else {
                    ToastManager.getInstance().showToast(R.string.mushroom_symbols_off_toast, Toast.LENGTH_SHORT);
                }
                break;

            // Clears the red point only if it is visible. It then opens the store URL from the
            // saved update info, which happens whether or not a red point was shown.
            case R.id.sub_candidate_update: {
                App app = App.getInstance();
                RedPointManager redPointManager = RedPointManager.getInstance();
                if (redPointManager.isRedPointVisible(app, "subcandidate_mushroom_update")) {
                    redPointManager.clearRedPoint(app, "subcandidate_mushroom_update");
                    UpdateInfoBean clickedInfo = UpdateDialogHelper.loadUpdateInfo();
                    if (UpdateDialogHelper.isValidUpdate(clickedInfo)) {
                        // The click flag is stored per update code. For example, code 42 gives the
                        // key "key_had_click_update_item_view_42".
                        AlredorMultiProcessPreference.saveBooleanPreference(app, "key_had_click_update_item_view_" + clickedInfo.code, true);
                    }
                }
                // Loads the update info again and opens the store only when info exists.
                UpdateInfoBean updateInfo = UpdateDialogHelper.loadUpdateInfo();
                if (updateInfo != null) {
                    UpdateDialogHelper.openAppStore(getContext(), updateInfo.getUrl());
                }
                StatisticUtil.recordId(100763);
                StatisticUtil.recordValue(200686, NetworkUtils.getNetworkTypeDes(App.getInstance()));
                break;
            }

            case R.id.sub_candidate_translate:
                InputViewSwitcher.getInstance().toggleViewType(0);
                InputViewSwitcher.getInstance().showTranslatePanel();
                break;

            // While the item shows a red point, a tap can only turn emoji translation on. Without
            // a red point, a tap toggles it. The toast shows only when the dialog state is 2, the
            // editor is an email field, or the screen is in landscape.
            case R.id.sub_candidate_emoji_translation: {
                // Reads the red-point state before onRedPointClicked clears it, because the branch
                // below depends on the earlier value.
                boolean hasRedPoint = emojiTranslationItem.shouldShow(App.getInstance());
                emojiTranslationItem.onRedPointClicked(App.getInstance());
                // Advances the new-dialog state from 1 to 2 on any tap. Other values stay as they
                // are.
                if(MainProcessPreference.getInt(App.getInstance(), "key_emoji_translate_new_dialog_state", 0) == 1) {
                    MainProcessPreference.putInt(App.getInstance(), "key_emoji_translate_new_dialog_state", 2);
                }

                // These are all captured before the toggle: isOn is the old selection, and
                // isEmailEditor is false when no IME is available.
                boolean isOn = emojiTranslationItem.isSelected();
                boolean isEmailEditor = InputViewSwitcher.getInstance().ime != null &&
                        InputTypeUtils.isEmailEditor(InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo());
                boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                if (hasRedPoint) {
                    // Turn On
                    if (!isOn) {
                        // Only the off-to-on change is recorded here. Tapping an item that is
                        // already on while its red point shows changes nothing.
                        AlredorPreference.saveBooleanPreference(App.getInstance(), "key_emoji_translate_user_enable", true);
                        StatisticUtil.recordId(100679);
                        emojiTranslationItem.setSelected(true);

                        // Example: a first enable in landscape with dialog state 0 shows the toast
                        // here, and the state stays 0 because the check below requires portrait.
                        if(MainProcessPreference.getInt(App.getInstance(), "key_emoji_translate_dialog_state", 0) == 2 || isEmailEditor || !isPortrait){
                            ToastManager.getInstance().showToast("Your text will be turned into Emoji in social Apps ❤️", Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    // Toggle
                    AlredorPreference.saveBooleanPreference(App.getInstance(), "key_emoji_translate_user_enable", !isOn);
                    // Records the enable or the disable, depending on the state before the tap.
                    StatisticUtil.recordId(isOn ? 100680 : 100679);
                    emojiTranslationItem.setSelected(!isOn);
                    if(MainProcessPreference.getInt(App.getInstance(), "key_emoji_translate_dialog_state", 0) == 2 || isEmailEditor || !isPortrait){
                        ToastManager.getInstance().showToast(isOn ? "You’ve turned off Emoji Translation\uD83D\uDC94" : "Your text will be turned into Emoji in social Apps ❤️", Toast.LENGTH_SHORT);
                    }
                }

                // The dictionary download is requested only when the feature was off before this
                // tap and a system dictionary entry is present.
                if (!isOn && DictionaryUtils.findLanguageEntity("EMOJIT", "EMOJIT").getSys() != null) {
                    DictionaryUtils.downloadDictionary("EMOJIT", "EMOJIT", null);
                }
                // On the first portrait enable outside email fields, with dialog state 0, the
                // state moves to 1 and the view type is reset. Later taps skip this, because the
                // state is no longer 0.
                if(emojiTranslationItem.isSelected() && isPortrait && !isEmailEditor && MainProcessPreference.getInt(App.getInstance(), "key_emoji_translate_dialog_state", 0) == 0) {
                    MainProcessPreference.putInt(App.getInstance(), "key_emoji_translate_dialog_state", 1);
                    InputViewSwitcher.getInstance().toggleViewType(0);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds all item state on each attach, because the editor, preferences and theme may have
     * changed while the view was detached. It also registers the theme listeners that
     * onDetachedFromWindow removes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // Reloads the symbol state from the multi-process store, so a change made in another
        // process shows here on the next attach.
        symbolEnabled = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance().getApplicationContext(), "key_symbol_enabled", false);
        // Translation is offered while the server's translate_mode message has switched it on.
        translateItem.setVisibility(AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "translate_mode_enable", false) ? VISIBLE : GONE);

        // Registers with both theme sources. onDetachedFromWindow removes both, which keeps the
        // registration and removal in pairs.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        ThemeCallbackRegistry.getInstance().addCallback(this);

        // If a sub-panel was open when the view was detached, its animations are cancelled and the
        // list is put back with the full keyboard width and height. The keyboard therefore always
        // reopens on the item list.
        if(panelView != null) {
            if (slideInAnimator != null) {
                slideInAnimator.cancel();
            }
            if (slideOutAnimator != null) {
                slideOutAnimator.cancel();
            }
            if (slideDownAnimator != null) {
                slideDownAnimator.cancel();
            }
            if (fadeInAnimator != null) {
                fadeInAnimator.cancel();
            }
            if (panelView != null) {
                panelView.setTranslationY(0);
                panelView.setAlpha(1);
            }
            if (scrollView != null) {
                scrollView.setTranslationY(0);
                scrollView.setAlpha(1);
            }
            // The height is the keyboard height with padding minus the bottom padding, which is
            // the same size animatePanel uses for its views.
            ViewUtils.addViewToGroup(this, scrollView, new ViewGroup.LayoutParams(KeyboardHeightManager.getScreenWidth(getContext()), KeyboardHeightManager.getKeyboardHeightWithPadding(getContext()) - KeyboardHeightManager.getBottomPadding(getContext())));
            ViewUtils.removeFromParent(panelView);
            panelView = null;
        }

        // i is declared outside the loop for the same reason as in onFinishInflate: the extra-item
        // loop reuses the final value, 11.
        int i ;
        for(i = 0; i < ITEM_TEXT_IDS.length; i++){
            CandidateItem item = new CandidateItem(ITEM_TEXT_IDS[i], ITEM_ICONS[i]);
            // Only the symbols item gets a switch, and it shows the state loaded above.
            if(itemViews[i] == symbolsKeyItem) {
                itemViews[i].setShowSwitch(true);
                itemViews[i].setSwitchOn(symbolEnabled);
            }
            item.highlighted = false;
            item.clickable = true;
            itemViews[i].setOnClickListener(this);
            itemViews[i].setCandidateItem(item);
        }
        // Binds the single extra item to itemViews[11], because i stays at 11 throughout this
        // loop.
        for (int j = 0; j < EXTRA_ITEM_NAMES.length; j++) {
            CandidateItem item = new CandidateItem(0, EXTRA_ITEM_ICONS[j]);
            item.text = EXTRA_ITEM_NAMES[j];
            item.highlighted = false;
            item.clickable = true;
            itemViews[i].setOnClickListener(this);
            itemViews[i].setCandidateItem(item);
        }

        // Only these four items have red-point views bound in onFinishInflate, so only they are
        // refreshed here.
        upgradeItem.refreshRedPoint();
        languageItem.refreshRedPoint();
        fontItem.refreshRedPoint();
        settingItem.refreshRedPoint();

        // Emoji-translate visibility is settled here after the generic item setup above.
        checkEmailEditor();
        checkEmojiTranslate();

        // Uses the theme's background if it is already available. Otherwise, for a zip theme, it
        // asks the theme to recover asynchronously and applies the background in the callback.
        if (theme != null) {
            Drawable mushroomPanelBg = theme.getDrawable("convenient", "background");
            if (mushroomPanelBg != null) {
                // Clearing first forces the drawable to be applied again. A View ignores
                // setBackgroundDrawable when it is given the same Drawable instance it already
                // holds.
                setBackgroundDrawable(null);
                setBackgroundDrawable(mushroomPanelBg);
                return;
            }
            // Background not ready yet: apply it once the zip theme has been loaded
            if (theme instanceof ZipCustomTheme) {
                ((ZipCustomTheme) theme).recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                    // Logs two statistic events when recovery starts.
                    @Override
                    public final void onPrepare() {
                        StatisticLogger.logEventById(100964);
                        StatisticLogger.logEventById(100965);
                    }

                    @Override
                    public final void onRecovered(ThemeApi loadedTheme) {
                        // Reads the background again after recovery. When it is still null, the
                        // current background is left as it was.
                        Drawable loadedBg = theme.getDrawable("convenient", "background");
                        if (loadedBg != null) {
                            StatisticLogger.logEventById(100966);
                            setBackgroundDrawable(null);
                            setBackgroundDrawable(loadedBg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes both theme registrations made in onAttachedToWindow, so that a detached view no
     * longer receives theme callbacks.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        ThemeCallbackRegistry.getInstance().removeCallback(this);
    }

    /**
     * Shows the item and syncs it from the user preference only when the current subtype's
     * language is "en" and there is no secondary locale. A dictionary update check is requested at
     * most until DictionaryUtils.updateChecked is set.
     */
    private void checkEmojiTranslate() {
        if (TextUtils.equals(com.android.inputmethod.dictionarypack.DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name).getLanguage(), "en")
                && TextUtils.isEmpty(SubtypeManager.getSecondaryLocale())) {
            emojiTranslationItem.setVisibility(View.VISIBLE);
            boolean selected = AlredorPreference.getBooleanPreference(App.getInstance(), "key_emoji_translate_user_enable", false);
            emojiTranslationItem.setSelected(selected);
            if (!DictionaryUtils.updateChecked){
                DictionaryUtils.requestUpdateAsync();
            }
        } else {
            emojiTranslationItem.setVisibility(View.GONE);
        }

        // The emoji translation entry is always hidden
        emojiTranslationItem.setVisibility(GONE);

    }

    /**
     * Does nothing when no panel is open. Otherwise it starts the slide-out transition and clears
     * panelView, which signals to onClick and onAttachedToWindow that the list is showing again.
     */
    private void dismissPanel() {
        if (panelView != null) {
            animatePanel(false);
            panelView = null;
        }
    }

    /**
     * Runs one 450 ms transition between the list and panelView. With isNext set, the panel slides
     * up from one keyboard height below while the list moves up and fades from 0.7 to 0. Otherwise
     * the list comes back down from above, fading in from 0.1 to 1, while the panel slides down.
     */
    private void animatePanel(boolean isNext) {
        // Cancels any earlier transition and resets translation and alpha, so a new transition
        // never starts from a half-finished position.
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }
        if (slideDownAnimator != null) {
            slideDownAnimator.cancel();
        }
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }
        if (panelView != null) {
            panelView.setTranslationY(0);
            panelView.setAlpha(1);
        }
        if (scrollView != null) {
            scrollView.setTranslationY(0);
            scrollView.setAlpha(1);
        }

        float ty;
        // Duration scale for the interpolators. With 1, the formula below reduces to (t−1)^3 + 1.
        int timeUnit = 1;
        if (isNext) {
            ty = KeyboardHeightManager.getMainKeyboardHeight(getContext());
            // Created without a target object, moving translationY from the main keyboard height
            // down to 0.
            slideInAnimator = ObjectAnimator.ofFloat(null, "translationY", ty, 0 );
            slideInAnimator.setDuration(450);
            slideInAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Cubic ease-out. At t = 0 it gives (−1)^3 + 1 = 0, at t = 0.5 it gives −0.125
                    // + 1 = 0.875, and at t = 1 it gives 1, so most of the movement happens early.
                    input = input / timeUnit - 1.0f;
                    return input * input * input + 1.0f * timeUnit + 0.0f;
                }
            });

            // Every swapped view gets the full screen width and the keyboard height with padding
            // minus the bottom padding.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(KeyboardHeightManager.getScreenWidth(getContext()), KeyboardHeightManager.getKeyboardHeightWithPadding(getContext()) - KeyboardHeightManager.getBottomPadding(getContext()));
            ViewUtils.addViewWithAnimation(this, panelView, slideInAnimator, params);

            // The list moves up by one main keyboard height as the panel rises into its place.
            ty = -KeyboardHeightManager.getMainKeyboardHeight(getContext());
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, ty);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.7f, 0);
            slideOutAnimator = new AnimatorSet();
            ((AnimatorSet)slideOutAnimator).playTogether(translationAnimator, alphaAnimator);
            slideOutAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    input = input / timeUnit - 1.0f;
                    return input * input * input + 1.0f * timeUnit + 0.0f;
                }
            });

            // The whole set uses the same 450 ms duration as the slide-in, so the two motions
            // finish together.
            slideOutAnimator.setDuration(450);

            // The list is taken out of the layout only after the slide-out animation has played.
            ViewUtils.removeViewAfterAnimation(scrollView, slideOutAnimator);

        } else {
            // Reverse path: the list is re-added starting one keyboard height above and moves down
            // into place.
            ty = -KeyboardHeightManager.getMainKeyboardHeight(getContext());
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(null, "translationY", ty, 0);
            // Starts at 0.1 rather than 0, so the list is faintly visible from the first frame.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.1f, 1f);
            fadeInAnimator = new AnimatorSet();
            ((AnimatorSet)fadeInAnimator).playTogether(translationAnimator, alphaAnimator);
            fadeInAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    input = input / timeUnit - 1.0f;
                    return input * input * input + 1.0f * timeUnit + 0.0f;
                }
            });

            fadeInAnimator.setDuration(450);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(KeyboardHeightManager.getScreenWidth(getContext()), KeyboardHeightManager.getKeyboardHeightWithPadding(getContext()) - KeyboardHeightManager.getBottomPadding(getContext()));
            // Adds the list back with the same size it is given on attach.
            ViewUtils.addViewWithAnimation(this, scrollView, fadeInAnimator, params);

            ty = KeyboardHeightManager.getMainKeyboardHeight(getContext());
            // The panel slides down by one main keyboard height before it is removed.
            slideDownAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, ty);
            slideDownAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    input = input / timeUnit - 1.0f;
                    return input * input * input + 1.0f * timeUnit + 0.0f;
                }
            });

            slideDownAnimator.setDuration(450);
            // Uses panelView as it was at call time. dismissPanel sets the field to null only
            // after this returns.
            ViewUtils.removeViewAfterAnimation(panelView, slideDownAnimator);
        }
    }
    /**
     * Applies the background of a newly delivered theme. It returns early on null or on the theme
     * already held, and keeps the current background when the theme has none.
     */
    @Override
    public void onThemeChanged(ThemeApi theme) {
        if (theme == null || theme == this.theme) return;
        this.theme = theme;
        Drawable mushroomPanelBg = this.theme.getDrawable("convenient", "background");
        if(mushroomPanelBg != null) {
            setBackgroundDrawable(mushroomPanelBg);
        }
    }

    /**
     * Re-applies the background after a theme recovers. Clearing it first makes the view pick up a
     * drawable instance that is the same as the current one.
     */
    @Override
    public void onThemeRecovered(ThemeApi theme) {
        Drawable mushroomPanelBg = theme.getDrawable("convenient", "background");
        if(mushroomPanelBg != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(mushroomPanelBg);
        }
    }

    /**
     * Looks at the current editor only when an IME is available and the editor belongs to this
     * app's own package.
     */
    private void checkEmailEditor() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if(ime != null)  {
            EditorInfo inputEditor = ime.getCurrentInputEditorInfo();
            if (inputEditor != null && inputEditor.packageName.equals(getContext().getPackageName())) {
                InputTypeUtils.isSearchEditor(inputEditor);
            }
        }
    }
}
