/*
 * Theme button on the candidate bar: besides sending key codes on tap, it runs a one-time guide
 * dialog that is shown when the app has no custom skin. Guide state is kept in multi-process
 * preferences: refreshGuideState turns the show flag on or off by elapsed time, shouldShow reads
 * that flag along with applied downloaded skins, and execute consumes it by building and showing
 * guideDialog. The dialog is made with GuideDialogBuilder and is closed by its buttons, by Back or
 * by a dispose event. The instance is registered as a Disposable from the moment the dialog is
 * about to be shown until a button click or a dispose.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogManager;
import com.zalbetia.R;

public final class ThemeCandidate extends AbstractCandidateItem implements Disposable {

    /**
     * Bound to the looper of the thread that constructs this item; onDispose posts the dialog
     * closing to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Non-null while a built guide dialog exists; execute reuses it, and the click listener,
     * onDispose and DialogDismissListener set it to null.
     */
    Dialog guideDialog;
    private View.OnClickListener clickListener;

    public ThemeCandidate() {
        setKey("candidate_theme");
        // Shared by the OK and Cancel buttons; because ButtonClickListener dismisses the dialog
        // before calling this, the isShowing check at the end may find it already closed.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialog_cancel)
                    StatisticUtil.recordId(100384);
                // OK hides the IME and opens SkinIndexActivity with entry 6, tab page 1 and an
                // input type extra, then records a statistic.
                if (view.getId() == R.id.dialog_ok) {
                    InputViewSwitcher.getInstance().hideIme();
                    Context context = view.getContext();
                    Intent intent = new Intent(context, SkinIndexActivity.class);
                    intent.putExtra("extra_entry", 6);
					// Defaults to keyboard_type and switches to skin_type only when the current
					// editor's package equals ZTE_CUSTOM_PACKAGE.
					String inputType = "keyboard_type";
					AlredorIME keyboardIme = InputViewSwitcher.getInstance().ime;
                    if (keyboardIme != null) {
						EditorInfo info = keyboardIme.getCurrentInputEditorInfo();
						if (info.packageName.equals(ZTE_CUSTOM_PACKAGE)){
							inputType = "skin_type";
						}
					}
                    intent.putExtra("extra_input_type", inputType);
                    intent.putExtra("tab_page", 1);
                    // NEW_TASK lets the start work from a non-activity context, and CLEAR_TASK
                    // replaces any existing task for the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    StatisticUtil.recordId(100385);
                }
                // Both buttons unregister the two dispose reasons added in execute, so a later
                // dispose no longer reaches this item.
                DisposeListenerRegistry.getInstance().removeListener(ThemeCandidate.this, Disposable.DisposeReason.KEY_FINISH);
                DisposeListenerRegistry.getInstance().removeListener(ThemeCandidate.this, Disposable.DisposeReason.SCREEN_SWITCH);
                if (guideDialog != null && guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    guideDialog = null;
                }
            }
        };
    }
    @Override
    public Drawable getIcon(Context context) {
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_theme);
        } else {
            return context.getResources().getDrawable(R.drawable.icn_theme);
        }
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable d = null;
        if (theme != null) {
            // The theme's key here is candidate_icon_skin, and badgeCount below depends on whether
            // it exists.
            d = theme.getDrawable("candidate", "candidate_icon_skin");
        }
        // 10 dp in pixels when the theme supplies its own skin icon; otherwise the item padding
        // dimension.
        badgeCount = d != null ? DisplayUtils.dipToPx(context, 10f) : (int) context.getResources().getDimension(R.dimen.candidate_item_padding);

        if (d == null && theme != null) {
            ColorStateList colorStateList = theme.getColorStateList("candidate", colorKey);
            if (colorStateList != null) {
                d = new ColorFilterStateListDrawable(getIcon(context), colorStateList);
                ((ColorFilterStateListDrawable) d).setStateChangeDisable(stateChangeDisabled);
            }
        }
        if (d == null) {
            d = getIcon(context);
        } else {
            // Large screens with a non-SkinTheme theme get 1.6 times scaling; for example, 50
            // becomes 80 for both width and height.
            if (DisplayUtils.isLargeScreen() && !(theme instanceof SkinTheme)) {
                int height = d.getIntrinsicHeight();
                if (height != 0) {
                    height = (int) (height * 1.6f);
                    d = ViewUtils.scaleDrawable(d, height, height);
                }
            }
        }
        return d;
    }

    @Override
    public void execute(View view, Keyboard2 keyboard) {
        // Outside mode 0 a tap only sends the first code pair; no statistic and no guide follow.
        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            keyboard.onCodeInput(-16, -1, -1, false);
            keyboard.onKeyReleased(-16, false);
            return;
        }

        if (ScreenOffsetHelper.isScreenOffset()) {
            InputViewSwitcher.getInstance().candidateController.plutusHelper.dismiss();
            InputViewSwitcher.getInstance().setViewType(0, true);
            return;
        }

        // The key codes are sent and the last-download list is cleared before the base execute, so
        // shouldShow no longer returns true for applied downloads once the button is tapped.
        StatisticUtil.recordId(100020);
        keyboard.onCodeInput(-16, -1, -1, false);
        keyboard.onKeyReleased(-16, false);
        keyboard.onCodeInput(-27, 0, 0, false);
        keyboard.onKeyReleased(-27, false);
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_last_skin_download", "");
        super.execute(view, keyboard);
        // The refresh brings the show flag up to date with elapsed time before it is read on the
        // next line.
        refreshGuideState();
        boolean isShowingDialog = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_is_keyboard_guide_dialog_show", false);
        if (!AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_app_has_custom_skin", false)
                && isShowingDialog) {
            // The red-point flag is set even in landscape, which ends shouldShow's guide path; the
            // show flag is not cleared in landscape, so a later portrait tap can still show the
            // dialog if refreshGuideState keeps the flag on.
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_had_keyboard_guide_red_point_show", true);

            if (DisplayUtils.isLandscape(view.getContext())) {
                // 非竖屏不弹出该引导Dialog
                return;
            }

            // Registered before showing, so a KEY_FINISH or SCREEN_SWITCH disposal closes the
            // dialog through onDispose.
            DisposeListenerRegistry.getInstance().addListener(ThemeCandidate.this, Disposable.DisposeReason.KEY_FINISH);
            DisposeListenerRegistry.getInstance().addListener(ThemeCandidate.this, Disposable.DisposeReason.SCREEN_SWITCH);
            // Dialog弹出即移除该状态
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_is_keyboard_guide_dialog_show", false);
            // 弹出Dialog
            if (guideDialog == null) {
                // The dialog is built only when none is held, so a dialog that is still referenced
                // is shown again as is, with its existing listeners.
                GuideDialogBuilder builder = new GuideDialogBuilder(view.getContext());
                builder.title = builder.context.getResources().getString(R.string.custom_skin_guide_text);
                builder.message = builder.context.getResources().getString(R.string.custom_skin_guide_content);
                builder.cancelText = builder.context.getResources().getString(R.string.custom_skin_guide_cancel);
                builder.okText = builder.context.getResources().getString(R.string.custom_skin_guide_go);
                builder.cancelColor = Color.GRAY;
                builder.okColor = view.getContext().getResources().getColor(R.color.app_high_light_color);
                builder.okClickListener = clickListener;
                builder.cancelClickListener = clickListener;
                // With customView and listAdapter left null, the default image layout is used; the
                // title and message views become visible only when their text is set.
                Dialog dialog = new Dialog(builder.context, R.style.SkinDialog);
                if (builder.customView != null) {
                    dialog.setContentView(builder.customView);
                } else {
                    if (builder.listAdapter != null) {
                        dialog.setContentView(R.layout.dialog_list);
                        ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
                        listView.setAdapter(builder.listAdapter);
                        listView.setOnItemClickListener(builder.itemClickListener);
                    } else {
                        dialog.setContentView(R.layout.dialog_img_default);
                    }
                    if (builder.title != null) {
                        TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
                        titleView.setText(builder.title);
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (builder.message != null) {
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        messageView.setText(builder.message);
                        messageView.setVisibility(View.VISIBLE);
                        if (builder.textSize > 0) {
                            messageView.setTextSize(builder.textSize);
                        }
                    }
                    // Each button's listener is wrapped in ButtonClickListener, so a click
                    // dismisses the dialog before clickListener runs.
                    if (builder.okText != null || builder.okClickListener != null) {
                        TextView okView = (TextView) dialog.findViewById(R.id.dialog_ok);
                        if (builder.okText != null) {
                            okView.setText(builder.okText);
                        }
                        okView.setOnClickListener(builder.new ButtonClickListener(builder.okClickListener, dialog));
                        okView.setVisibility(View.VISIBLE);
                    }
                    if (builder.okColor != null) {
                        TextView okView = (TextView) dialog.findViewById(R.id.dialog_ok);
                        if (builder.okColor != null) {
                            okView.setTextColor(builder.okColor.intValue());
                        }
                    }
                    if (builder.cancelColor != null) {
                        TextView cancelView = (TextView) dialog.findViewById(R.id.dialog_cancel);
                        if (builder.cancelColor != null) {
                            cancelView.setTextColor(builder.cancelColor.intValue());
                        }
                    }
                    if (builder.middleClickListener != null) {
                        TextView middleView = (TextView) dialog.findViewById(R.id.dialog_middle);
                        middleView.setText(builder.middleText);
                        middleView.setOnClickListener(builder.new ButtonClickListener(builder.middleClickListener, dialog));
                        middleView.setVisibility(View.VISIBLE);
                    }
                    if (builder.cancelText != null || builder.cancelClickListener != null) {
                        TextView cancelView = (TextView) dialog.findViewById(R.id.dialog_cancel);
                        if (builder.cancelText != null) {
                            cancelView.setText(builder.cancelText);
                        }
                        cancelView.setOnClickListener(builder.new ButtonClickListener(builder.cancelClickListener, dialog));
                        cancelView.setVisibility(View.VISIBLE);
                    }
                }
                guideDialog = dialog;
                // The key and dismiss listeners are attached once, at build time; they are what
                // null guideDialog on Back or on any dismissal.
                guideDialog.setOnKeyListener(new DialogKeyListener(this));
                guideDialog.setOnDismissListener(new DialogDismissListener(this));
                guideDialog.setCancelable(false);
                guideDialog.setCanceledOnTouchOutside(true);
            }
            // Show parameters are adjusted before showing. If the IME or its dialog manager is
            // null the dialog is not shown, but the shown flags below are still saved.
            KeyboardDialogManager.handleShowParamsCoverKeyboard(guideDialog);
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime != null && ime.keyboardDialogManager != null) {
                ime.keyboardDialogManager.showDialog(guideDialog);
            }
            // 记录该 Dialog 已弹出
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_had_keyboard_guide_dialog_show", true);
            // 设置容器页引导 Dialog 的时间（两天后）
            if (!AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_had_container_guide_dialog_show", false)) {
                // Two days ahead: 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms added to now; the long
                // cast makes the sum long arithmetic. This is written only if the container guide
                // has not been shown.
                long time = System.currentTimeMillis() + (long) 2 * 24 * 60 * 60 * 1000;
                AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "key_container_guide_dialog_time", time);
            }
            // Recorded after every run of this branch in portrait, whether or not a dialog manager
            // was available.
            StatisticUtil.recordId(100383);
        }
    }


    @Override
    public boolean shouldShow(Context context) {
        boolean isShowingDialog;
        boolean isApplied = false;

        // Refreshes the time-based show flag before reading it, so this query can change stored
        // state.
        refreshGuideState();
        isShowingDialog = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_is_keyboard_guide_dialog_show", false);
        boolean hasCustomSkin = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_app_has_custom_skin", false);
        boolean hadGuideRedPointShow = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_had_keyboard_guide_red_point_show", false);
        String downloadTypeholderStr = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_last_skin_download", "");
        // The stored value is a comma-separated list; for example, "a,b" checks key_skin_apply_a
        // and then key_skin_apply_b, returning true at the first applied one. An empty value skips
        // the loop.
        if (!TextUtils.isEmpty(downloadTypeholderStr)) {
            String[] strings = downloadTypeholderStr.split(",");
            for (String string : strings) {
                isApplied = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), ANK_APPLY_SKIN + string, false);
                if (isApplied) {
                    return true;
                }
            }
        }
        // app 没有应用自定义皮肤、未展示过红点且需展示引导弹窗时返回 true
        boolean result = !hasCustomSkin && !hadGuideRedPointShow && isShowingDialog;

        // True only when there is no custom skin, the guide red point has not been shown yet, and
        // the time-based flag is on.
        return result;
    }

    @Override
    public void onDispose(Disposable.DisposeReason reason) {
        // 在 handler 所在线程关闭 Dialog
        if (handler != null) {
            // Posting defers both the unregistering and the dismissal until the handler's thread
            // runs the task, after onDispose has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DisposeListenerRegistry.getInstance().removeListener(ThemeCandidate.this, Disposable.DisposeReason.KEY_FINISH);
                    DisposeListenerRegistry.getInstance().removeListener(ThemeCandidate.this, Disposable.DisposeReason.SCREEN_SWITCH);
                    if (guideDialog != null && guideDialog.isShowing()) {
                        guideDialog.dismiss();
                        guideDialog = null;
                    }
                }
            });

        }
    }

    /**
     * 刷新 Dialog 展示条件
     */
    private static void refreshGuideState() {
        // 获取上次保存的时间
        boolean hadShown = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_had_keyboard_guide_dialog_show", false);
        // A missing time reads as 0, so elapsed equals the current epoch time and is always past
        // the 24-hour limit.
        long time = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_keyboard_guide_dialog_time", 0);
        long now = System.currentTimeMillis();
        // For example, a stored time 25 hours ago gives 90,000,000 ms, which is over the
        // 86,400,000 ms limit.
        long elapsed = now - time;
        // 大于24小时后，设置为展示
        if (elapsed > 24 * 60 * 60 * 1000L) {
            // Past the limit the flag is turned on only if the dialog has never been shown, and is
            // otherwise left unchanged; within the limit it is forced off.
            if (!hadShown) {
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_is_keyboard_guide_dialog_show", true);
            }
        } else {
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_is_keyboard_guide_dialog_show", false);
        }
    }

    /**
     * Compared with the current editor's packageName to choose the input type extra sent to
     * SkinIndexActivity.
     */
    private static final String ZTE_CUSTOM_PACKAGE = "com.facemoji.lite.zte";
	/**
	 * Prefix joined with each entry of key_last_skin_download to form the applied-skin preference
	 * key that shouldShow reads.
	 */
	private static final String ANK_APPLY_SKIN = "key_skin_apply_";
}
