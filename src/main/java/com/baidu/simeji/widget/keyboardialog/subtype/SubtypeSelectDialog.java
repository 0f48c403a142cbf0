/*
 * Shows the keyboard's language picker: a list of enabled subtypes with the active ones first, an
 * optional mixed-input switch, and a link to language settings. getDialog inflates the layout,
 * runs initData and then initView, registers for KEY_FINISH dispose events, and attaches a
 * full-screen dialog to the keyboard window. Picking an item applies any pending mixed-input
 * change, switches the subtype, updates the dictionary, dismisses the dialog and sends a key code
 * to the keyboard. mIsMixedInputOpen tracks the switch, while mIsMixedInputOpenPre keeps the value
 * read at setup; refreshMixSubtype writes the preference only when the two differ.
 */
package com.baidu.simeji.widget.keyboardialog.subtype;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogImp;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubtypeSelectDialog extends KeyboardDialogImp implements View.OnClickListener, Disposable, RecyclerItemClickListener {

    private static final String TAG = "SubtypeSelectDialog";

    private Context mContext;
    FrameLayout mFlSubtypeSelect;
    LinearLayout mSubtypeSelectContent;
    /**
     * Set in getDialog and read by hideDialog. It is held weakly so this object does not keep a
     * closed dialog alive.
     */
    private WeakReference<Dialog> mDialogRef;
    /**
     * Panel sizes in dp. One is the fixed landscape height for three or more languages, one is the
     * part added to every computed height, and one is the extra row for the mixed-input switch.
     */
    private static final int RECY_HEIGHT = 300;
    private static final int OTHER_HEIGHT = 115;
    private static final int MULTI_SWITCH_HEIGHT = 60;

    private RecyclerView mRecycleView;
    /**
     * Rows in display order, rebuilt by initData each time getDialog runs.
     */
    List<InputMethodSubtypeSettingActivity.LanguageItem> downloadedItems = new ArrayList<>();
    TextView mGoSetting;
    TextView mTitle;
    /**
     * Live switch state. It stays false with one language or none, because the preference is then
     * never read.
     */
    private boolean mIsMixedInputOpen;
    private boolean mIsMixedInputOpenPre; //初始状态
    private SwitchButton mMixedInputSwitch;
    private RelativeLayout mLayoutMulti;
    boolean mIsFlSubtypeSelectMeasured;
    boolean mIsStatisticExit;

    @Override
    public Dialog getDialog() {
        if (mContext == null) return null;
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_subtype_select, null);
        init(contentView);
        // Registered on every build; onDispose removes the registration again.
        DisposeListenerRegistry.getInstance().addListener(this,DisposeReason.KEY_FINISH);
        Dialog dialog = new DialogBuilder(App.getInstance()).create();
        mDialogRef = new WeakReference<Dialog>(dialog);
        dialog.setContentView(contentView);
        // Tapping outside does not cancel the dialog. Closing on a tap goes through the
        // fl_subtype_select case in onClick instead.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        InputView inputView = InputViewSwitcher.getInstance().inputView;
        if (inputView == null) return null;
        // The keyboard view's token with the attached-dialog type places the picker over the
        // keyboard window; the flags keep key focus off it.
        layoutParams.token = inputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }

    public SubtypeSelectDialog(Context context) {
        mContext = context;

    }

    @Override
    public int getPriority() {
        return 0;
    }

    private void init(View view) {
        // initData must run first, because initView builds the adapter and sizes the panel from
        // downloadedItems.
        initData();
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "size:" + downloadedItems.size());
        }

        initView(view);
    }

    private void initView(View view) {
        mMixedInputSwitch = (SwitchButton) view.findViewById(R.id.mixed_input_switch);
        mLayoutMulti = (RelativeLayout) view.findViewById(R.id.layout_multi);
        mRecycleView = (RecyclerView) view.findViewById(R.id.rv_subtype_list);
        mFlSubtypeSelect = (FrameLayout) view.findViewById(R.id.fl_subtype_select);
        mFlSubtypeSelect.setOnClickListener(this);
        mGoSetting = (TextView) view.findViewById(R.id.tv_go_setting);
        mSubtypeSelectContent = (LinearLayout) view.findViewById(R.id.rl_subtype_select_content);
        mSubtypeSelectContent.setOnClickListener(this);
        mTitle = (TextView) view.findViewById(R.id.tv_select);
        mGoSetting.setOnClickListener(this);
        mTitle.setOnClickListener(this);


        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        // With no languages the list gets no adapter, the panel keeps its layout size, and the
        // mixed-input section stays as inflated.
        if (downloadedItems.size() <= 0) {
            return;
        }
        SubtypeSelectAdapter adapter = new SubtypeSelectAdapter(mContext, downloadedItems);
        mRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        //设定高度
        if (DisplayUtils.isLandscape(App.getInstance())) {
            //横屏
            int panelHeight;
            // Landscape sizing: one language gives 0 + 115 + 57 = 172dp, and two give 60 + 115 +
            // 114 = 289dp. Three or more use the fixed 300dp.
            if (downloadedItems.size() <= 2) {
                //只有一个时无按钮
                panelHeight = downloadedItems.size() == 1 ? 0 : MULTI_SWITCH_HEIGHT;
                //每一种语言57dp,按照数量计算高度
                panelHeight += OTHER_HEIGHT + downloadedItems.size() * 57;

            } else {
                //超过两个的时候列表中间滚动,高度不增加
                panelHeight = RECY_HEIGHT;

            }
            ViewGroup.LayoutParams layoutParams = mSubtypeSelectContent.getLayoutParams();
            layoutParams.width = DisplayUtils.dipToPx(mContext, 300);
            layoutParams.height = DisplayUtils.dipToPx(mContext, panelHeight);
            mSubtypeSelectContent.setLayoutParams(layoutParams);

        } else {
            //竖屏
            if (downloadedItems.size() <= 4) {
                //一到四个时候,只有一个时无按钮
                int panelHeight = downloadedItems.size() == 1 ? 0 : MULTI_SWITCH_HEIGHT;
                // Portrait sizing: four languages give 60 + 115 + 4*57 = 403dp. With more than
                // four, the layout's own height is left untouched.
                panelHeight += OTHER_HEIGHT + downloadedItems.size() * 57;
                ViewGroup.LayoutParams layoutParams = mSubtypeSelectContent.getLayoutParams();
                layoutParams.width = DisplayUtils.dipToPx(mContext, 300);
                layoutParams.height = DisplayUtils.dipToPx(mContext, panelHeight);
                mSubtypeSelectContent.setLayoutParams(layoutParams);

            }
        }

        // The switch is shown only with two or more languages. Its state comes from the
        // multi-process preference and is also kept as the starting value.
        if (downloadedItems.size() > 1) {
            mIsMixedInputOpen = AlredorMultiProcessPreference.getBooleanPreference(mContext,
                    "key_language_mixed_input", false);
            mIsMixedInputOpenPre = mIsMixedInputOpen;
            // Zero duration, so applying the stored state does not animate when the dialog opens.
            mMixedInputSwitch.setAnimationDuration(0);
            mMixedInputSwitch.setChecked(mIsMixedInputOpen);
            // Attached after setChecked, so the initial state is not logged. The listener only
            // updates the field and logs; the change is saved by refreshMixSubtype on an item
            // pick, an outside tap or a settings tap.
            mMixedInputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsMixedInputOpen = isChecked;
                    if (isChecked) {
                        StatisticLogger.logEventById(101298);
                    } else {
                        StatisticLogger.logEventById(101299);
                    }
                }
            });
        } else {
            mLayoutMulti.setVisibility(View.GONE);
        }

    }

    private void initData() {
        List<Subtype> downloadedList = SubtypeManager.getEnabledSubtypes();
        Subtype currentSubtype = SubtypeManager.getCurrentSubtype();


        downloadedItems = new ArrayList<>();

        if (!downloadedList.isEmpty()) {
            // The list is walked backwards: active items go to the front and the others to the
            // back. Example: [A, B, C] with B current gives [C], then [B, C], then [B, C, A]. So
            // active items keep their original order, and inactive ones come out reversed.
            for (int i = downloadedList.size() - 1; i >= 0; i--) {
                Subtype keyBoardSubType = downloadedList.get(i);
                InputMethodSubtypeSettingActivity.LanguageItem item = new InputMethodSubtypeSettingActivity.LanguageItem(keyBoardSubType);
                // An item is active if it is the current subtype, or if it has a null modeTag and
                // is in the active mixed-input set.
                if (TextUtils.equals(currentSubtype.name, keyBoardSubType.name) ||
                        (TextUtils.equals(null, keyBoardSubType.modeTag) && SubtypeManager.isMixedInputActive(keyBoardSubType))) {
                    item.enabled = true;
                } else {
                    item.enabled = false;
                }
                // Stores the subtype name, which onItemClick later uses to look the subtype up
                // again.
                item.local = downloadedList.get(i).name;
                item.title = SubtypeManager.getSubtypeDisplayName(keyBoardSubType);
                if (item.enabled) {
                    downloadedItems.add(0, item);
                } else {
                    downloadedItems.add(item);

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tap on the outer frame: it applies any mixed-input change and then closes the
            // dialog.
            case R.id.fl_subtype_select:
                if (!mIsStatisticExit) {
                    mIsStatisticExit = true;
                }
                //关闭多语言设置
                refreshMixSubtype();
                hideDialog();
                break;
            // These views have listeners only so their taps end here without any action.
            case R.id.rl_subtype_select_content:
                break;
            case R.id.tv_go_setting:
                StatisticLogger.logEventById(101321);
                // Any pending mixed-input change is saved before settings opens, and the dialog is
                // not dismissed here. Starting from the application context needs NEW_TASK, and
                // CLEAR_TASK opens settings on a fresh task.
                refreshMixSubtype();
                Intent languageSettings = new Intent(App.getInstance(), InputMethodSubtypeSettingActivity.class);

                languageSettings.putExtra("entry", false);
                languageSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                App.getInstance().startActivity(languageSettings);
                break;
            case R.id.tv_select:
                break;

            default:
                break;

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        //index越界
        if (downloadedItems.size() <= position) return;
        StatisticLogger.logEventById(101300);

        // Rows store only the name, so the subtype is fetched again by that name.
        Subtype subtype = SubtypeManager.getSubtypeByName(downloadedItems.get(position).local);
        // There are three cases. If the switch changed, the preference is saved, the group is
        // reordered or cleared, and the subtype is selected. If mixed input is on, unchanged, and
        // the subtype is in the group, only the group's primary moves. Otherwise it is a plain
        // switch.
        if (mIsMixedInputOpen != mIsMixedInputOpenPre) {
            //混合化输入状态改变
            refreshMixSubtype();
            SubtypeManager.setCurrentSubtype(subtype);
        } else if(mIsMixedInputOpen && SubtypeManager.isInMixedInputGroup(subtype)) {
            SubtypeManager.switchMixedInputPrimary(subtype.name);

        } else {
            SubtypeManager.setCurrentSubtype(subtype);
        }
        // In every case the dictionary follows the picked subtype's name and its base language.
        DictionaryUtils.updateDictionary(subtype.name, DictionaryUtils.getBaseLanguage(subtype.name));
        hideDialog();
        // The dialog is dismissed first, and then a key code is sent back to the keyboard.
        backToKeyboard();
    }

    private void refreshMixSubtype() {
        // Does nothing when the switch ends where it started, for example when it is toggled on
        // and then off again.
        if (mIsMixedInputOpen != mIsMixedInputOpenPre) {
            AlredorMultiProcessPreference.saveBooleanPreference(mContext,
                    "key_language_mixed_input", mIsMixedInputOpen);
            if (mIsMixedInputOpen) {
                //从不支持到支持换位置
                String groupName = SubtypeManager.getCurrentSubtype().name;
                // Turning mixed input on makes the current subtype the group's primary.
                SubtypeManager.switchMixedInputPrimary(groupName);
            } else {
                SubtypeManager.clearMixedInput();
            }
        }
    }


    private void hideDialog() {
        // A collected or never-built dialog is simply skipped.
        Dialog dialog = mDialogRef.get();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void backToKeyboard() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        // Without an IME, or without its input handler, no key code is sent.
        if (ime == null) return;

        com.android.inputmethod.keyboard.Keyboard2 keyboard = ime.controller.inputHandler;
        if (keyboard != null) {
            // Sends key code -16 through the input handler as an input, then as a release.
            keyboard.onCodeInput(-16, -1, -1, false);
            keyboard.onKeyReleased(-16, false);
        }
    }

    @Override
    public void onDispose(Disposable.DisposeReason reason) {
        // Unregisters from the registry once a KEY_FINISH dispose reaches this dialog.
        DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.KEY_FINISH);
        if (!mIsStatisticExit) {
            mIsStatisticExit = true;
        }
    }

}
