/*
 * Connects the keyboard bridge interface to the input-method runtime by forwarding nearly every
 * call to a singleton such as InputViewSwitcher, VoiceSDKManager, AccountManager2, EmojiManager,
 * StickerRedPointManager or UpgradeManager. The class keeps no fields, so all state lives in those
 * singletons and is read fresh on each call. Most methods look up the current IME, dialog manager
 * or candidate controller and quietly do nothing, or return false, when that piece is absent.
 * Theme sharing and skin applying both build a ThemeShareTask and run it through startShareTask,
 * which sets up the progress dialog, handles the offline case, starts the share on the worker pool
 * and schedules a timed cancel. The remaining logic decides the candidate text colour from
 * rendered pixels, whether sticker and mushroom red points show, and whether an update counts as
 * new.
 */
package com.alredor.keyboardbridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import app.context.AppContext;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.util.CommonUtils;
import app.share.IconButtonConfig;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.bridge.KeyboardBridge;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.CancelShareRunnable;
import com.baidu.alredor.common.share.KeyValueStore;
import com.baidu.alredor.common.share.ShareCallback;
import com.baidu.alredor.common.share.ShareHelper2;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.share.ThemeShareTask;
import com.baidu.simeji.common.upgrade.UpgradeManager;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ShareHelper;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.gdpr.GdprDialog;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSpanner;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.alredor.inputview.convenient.font.MushroomFont;
import com.baidu.alredor.inputview.convenient.gif.data.HahamojiShareContentManager;
import com.baidu.alredor.keyboard.emoji.RecentEmojiCache;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.plutus.business.WebSearchActivity;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.simeji.skins.data.GalleryDataSource;
import com.baidu.simeji.skins.data.GalleryThemeData;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.sticker.manager.StickerAutoDownloadManager;
import com.baidu.simeji.sticker.manager.StickerRedPointManager;
import com.baidu.alredor.theme.FileTheme;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogManager;
import com.baidu.simeji.widget.keyboardialog.subtype.SubtypeSelectDialog;

public final class KeyboardBridgeImpl implements KeyboardBridge, KeyboardEvents.Delegate {

    @Override
    public final int getSubViewHeight() {
        InputViewSwitcher.getInstance();
        return InputViewSwitcher.getSubViewHeight();
    }

    @Override
    public final void reloadInputMethod() {
        InputViewSwitcher.getInstance().reloadInputMethod();
    }

    @Override
    public final void showSubtypeSelectDialog() {
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        // The dialog needs both the IME and its dialog manager, so the call is skipped while the
        // keyboard service has no IME attached.
        if (switcher.ime != null) {
            KeyboardDialogManager dialogManager = switcher.ime.keyboardDialogManager;
            if (dialogManager != null) {
                dialogManager.showDialog(new SubtypeSelectDialog(switcher.ime).getDialog());
            }
        }
    }

    @Override
    public final void showThemeErrorDialog(@NonNull FileTheme fileTheme) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            // The dialog manager is not null-checked here, unlike the other dialog methods; it is
            // anchored to the switcher's current input view.
            ime.keyboardDialogManager.showThemeErrorDialog(ime, InputViewSwitcher.getInstance().inputView, fileTheme);
        }
    }

    @Override
    public final void clearRecentEmojis() {
        RecentEmojiCache.clearCache();
    }

    @Override
    public final boolean isRecentEmojiEmpty() {
        // A null list counts as empty, so callers get true both before the cache is loaded and
        // after it is cleared.
        return RecentEmojiCache.getRecentEmojis() == null || RecentEmojiCache.getRecentEmojis().size() == 0;
    }

    @Override
    public final boolean hasVoicePresenter() {
        return VoiceSDKManager.getInstance().hasPresenter();
    }

    @Override
    public final boolean isVoiceConfigReady() {
        return VoiceSDKManager.getInstance().isConfigReady();
    }

    @Override
    public final void startVoiceInput(boolean showHelpDialog) {
        // The second argument is passed to the voice SDK unchanged.
        VoiceSDKManager.getInstance().startVoiceInput(showHelpDialog, 1);
    }

    @Override
    public final boolean canUseVoice() {
        return VoiceSDKManager.getInstance().canUseVoice();
    }

    @Override
    public final boolean isRepeatLastChar() {
        return MushroomFont.repeatLastChar();
    }

    @Override
    public final boolean isVoiceInputActive() {
        return InputMediator.isVoiceInputActive();
    }

    @Override
    public final void hideKeyboard() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        // Without an attached IME there is no keyboard to hide, so the call does nothing.
        if (ime != null) {
            ime.hideKeyboard();
        }
    }

    @Override
    public final void clearCandidate() {
        PlutusProxy.getInstance().onClearCandidate();
    }

    @Override
    public final boolean hasActiveGifView() {
        return GestureImageView.hasActiveView();
    }

    @Override
    public final boolean isDedicatedVoiceInputMode() {
        return VoiceInputSwitcher.isSwitchedToVoice();
    }

    @Override
    public final void shareFile(@NonNull Context context, @NonNull String path, @NonNull String itemId, @Nullable String logMethodName, @NonNull ShareListener listener) {
        ShareHelper.shareFile(context, path, itemId, logMethodName, listener);
    }

    @Override
    public final void shareFileFromSource(@NonNull Context context, @NonNull String imagePath, @NonNull String shareItem, @Nullable String logShareItem, @NonNull String skinName, @NonNull ShareListener shareListener) {
        ShareHelper.shareFileFromSource(context, imagePath, shareItem, logShareItem, skinName, shareListener);
    }

    @Override
    public final boolean isLogin() {
        return AccountManager2.getInstance().isLoggedIn();
    }

    @Override
    public final String getAccountDirName() {
        return AccountInfo.accountDirName(AccountManager2.getInstance().loadAccountInfo(), true);
    }

    @Override
    public final void deleteSkin(SkinEntry skinEntry) {
        SkinLocalData.deleteSkin(skinEntry);
    }

    @Override
    public final void shareTheme(Context context, String targetPackage, String resultMessage, ShareListener listener, ShareCallback resultCallback) {
        ThemeShareTask task = new ThemeShareTask(context, targetPackage, resultMessage, listener, resultCallback);
        // Shares the same share path as applySkin; only the background path differs.
        startShareTask(task);
    }

    private void startShareTask(ThemeShareTask task) {
        // Outside an activity the progress dialog has to be attached to the keyboard window.
        if (!(task.context instanceof Activity)) {
            Window window = task.progressDialog.getWindow();
            InputView inputView = InputViewSwitcher.getInstance().inputView;
            // If either the window or the keyboard view is missing, the method returns before the
            // network check, so no share starts, the callback is not called and no dialog appears.
            if (inputView == null || window == null) {
                return;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Using the keyboard view's window token with the attached-dialog type lets the dialog
            // appear over the keyboard even though the context has no activity window of its own.
            attributes.token = inputView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(attributes);
        }
        // When offline, the result callback is handed the share directly and no dialog, worker
        // task or timeout is started; if there is no callback, the full online path runs anyway.
        if (!NetworkUtils.isNetworkAvailable(task.context) && task.resultCallback != null) {
            task.resultCallback.onShare(task.context, task.targetPackage, task.listener);
            return;
        }
        // The dialog is shown before the share runnable is queued, so it is already up while the
        // work runs on the worker pool.
        task.progressDialog.show();
        WorkerThreadPool.getInstance().execute(task.shareRunnable, true);
        // postDelayed takes milliseconds, so CancelShareRunnable runs on the task's handler five
        // seconds after the share starts.
        task.handler.postDelayed(new CancelShareRunnable(task), 5000L);
    }

    @Override
    public final boolean share(Context context, KeyValueStore originStore, String targetShareUri) {
        return ShareHelper2.share(context, originStore, targetShareUri);
    }

    @Override
    public final void markGalleryUpdated(int skinStatus) {
        GalleryDataSource.markUpdated(skinStatus);
    }

    @Override
    public final void deleteDownloadTheme(DownloadSkinEntry downloadSkinEntry) {
        GalleryThemeData.deleteTheme(downloadSkinEntry);
    }

    @Override
    public final FilterScene getPanelScene(Context context) {
        // getPanelScene and getKeyboardScene both return the emoji manager's filter scene for the
        // context, so callers get the same scene either way.
        return EmojiManager.getInstance().getFilterScene(context);
    }

    @Override
    public final FilterScene getKeyboardScene(Context context) {
        return EmojiManager.getInstance().getFilterScene(context);
    }

    @Override
    public final EmojiStyle getEmojiStyle() {
        // The emoji style is always fetched for scene id 1 in EmojiSceneFactory, whatever the
        // current editor.
        return EmojiSceneFactory.getEmojiStyle(1);
    }

    @Override
    public final boolean hasEmoji(String key) {
        return EmojiPickerData.getInstance().hasEmoji(key);
    }

    @Override
    public final void showNumberKeyboard() {
        // The candidate controller exists only once the keyboard views are built; before then the
        // number keyboard calls are no-ops.
        if (InputViewSwitcher.getInstance().candidateController != null) {
            InputViewSwitcher.getInstance().candidateController.showNumberKeyboard();
        }
    }

    @Override
    public final void hideNumberKeyboard() {
        if (InputViewSwitcher.getInstance().candidateController != null) {
            InputViewSwitcher.getInstance().candidateController.hideNumberKeyboard();
        }
    }

    @Override
    public final boolean isSearchActivated() {
        if (InputViewSwitcher.getInstance().candidateController != null) {
            // Reads the controller's searchActive field directly; with no controller the answer is
            // false.
            return InputViewSwitcher.getInstance().candidateController.searchActive;
        }
        return false;
    }

    @Override
    public final boolean isKeyboardDialogShowing() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            KeyboardDialogManager dialogManager = ime.keyboardDialogManager;
            if (dialogManager != null) {
                // Returns the dialog manager's own answer; a missing IME or manager counts as no
                // dialog showing.
                return dialogManager.isDialogShowing();
            }
        }
        return false;
    }

    @Override
    public final void dismissKeyboardDialog() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            KeyboardDialogManager dialogManager = ime.keyboardDialogManager;
            if (dialogManager != null) {
                dialogManager.dismissAlertDialog();
            }
        }
    }

    @Override
    public final void removeTranslateView() {
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        // The view is removed only while it is visible and no translation is running, so a
        // translation in progress is never cut off by this call.
        if (switcher.translateController != null && switcher.isTranslateVisible() && !switcher.translateController.isTranslating()) {
            switcher.translateController.finish(false);
            // Both the controller and its container are cleared, so the next call sees no
            // controller and stops at the first check.
            switcher.translateController = null;
            switcher.translateContainer = null;
        }
    }

    @Override
    public final void hideSmartReply() {
        InputViewSwitcher.getInstance().hideSmartReply();
    }

    @Override
    public final void clearCandidateBackground() {
        // Passing null removes the container's background drawable.
        InputViewSwitcher.getInstance().candidateController.candidateContainer.setBackgroundDrawable(null);
    }

    @Override
    public final void setCandidateWithoutBackground() {
        InputViewSwitcher.getInstance().candidateController.candidateContainer.setWithoutBackground(true);
    }

    @Override
    public final boolean isSharedSceneEnabled() {
        return SceneMonitor.isSharedSceneEnabled();
    }

    @Override
    public final void showTranslateView(String query) {
        InputViewSwitcher.getInstance().showTranslateView(query);
    }

    @Override
    public final void addViewAbove(View view, View ref) {
        InputViewSwitcher.getInstance().addViewAbove(view, ref);
    }

    @Override
    public final void showKeyboardDialog(Dialog dialog) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            KeyboardDialogManager dialogManager = ime.keyboardDialogManager;
            if (dialogManager != null) {
                dialogManager.showDialog(dialog);
            }
        }
    }

    @Override
    public final boolean showGdprDialog(IconButtonConfig.ActionListener listener, String from) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null && ime.keyboardDialogManager != null) {
            // Returns whether the dialog manager accepted the dialog; the listener may be null, in
            // which case agreeing has no further effect here.
            return ime.keyboardDialogManager.showDialog(new GdprDialog(ime, new GdprDialog.OnAgreeListener() {
                @Override
                public final void onAgree() {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            }, from));
        }
        return false;
    }

    @Override
    public final void setGifSearchInCandidate() {
        // Sets a static field on CandidateViewManager, so the position applies to every candidate
        // view manager, not one instance.
        CandidateViewManager.gifSearchPosition = 1;
    }

    @Override
    public final void applySkin(Context context, String targetPackage, String resultMessage, ShareListener listener, ShareCallback resultCallback, String skinId, int skinType, CustomSkinEntry skinEntry) {
        ThemeShareTask task = new ThemeShareTask(context, targetPackage, resultMessage, listener, resultCallback);
        // Type 1 hands the skin's background picture in skinId; skinEntry is the fallback
        // callback already.
        if (skinType == 1) {
            // Other skin types leave task.backgroundPath at whatever ThemeShareTask sets by
            // default; skinEntry is not read.
            task.backgroundPath = skinId;
        }
        startShareTask(task);
    }

    @Override
    public final void onCandidateUpdate(String keyword) {
        InputViewSwitcher.getInstance().onCandidateUpdate(keyword);
    }

    @Override
    public final void switchToPredefine() {
        // Switches the input view to view type 7 through the switcher's own toggle logic.
        InputViewSwitcher.getInstance().toggleViewType(7);
    }

    @Override
    public final boolean isSimpleInputScene() {
        return SceneMonitor.isSimpleInputScene();
    }

    @Override
    public final boolean isAccountInfoMissing() {
        // A null account info counts as missing, whether or not isLogin reports a session.
        return AccountManager2.getInstance().loadAccountInfo() == null;
    }

    @Override
    public final String getSuggestion(String word) {
        return ScreenOffsetHelper.getSuggestion(word);
    }

    @Override
    public final void startWebSearch(Context context, Bundle bundle) {
        WebSearchActivity.start(context, bundle);
    }

    @Override
    public final boolean isHahamojiShareEnabled() {
        return HahamojiShareContentManager.getInstance().isHahamojiShareEnabled();
    }

    @Override
    public final boolean hasGifData() {
        return HahamojiShareContentManager.getInstance().hasGifData();
    }

    @Override
    public final boolean isSearchBoxEditor() {
        return VoiceInputSwitcher.isSearchBoxEditor();
    }

    @Override
    public final void hideSug() {
        // Guards against a null proxy here, though clearCandidate calls the proxy without this
        // check.
        if (PlutusProxy.getInstance() != null) {
            PlutusProxy.getInstance().hideSug();
        }
    }

    @Override
    public final void updateRightView() {
        CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().candidateController;
        if (candidateViewManager != null) {
            candidateViewManager.updateRightView();
        }
    }

    // Picks white or black depending on how dark the candidate bar currently looks.
    @Override
    public final int getCandidateTextColor() {
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        // The drawing cache must be enabled before getDrawingCache can return a bitmap of the
        // rendered keyboard, including the candidate bar area.
        switcher.mainKeyboardView.setDrawingCacheEnabled(true);
        Bitmap cache = switcher.mainKeyboardView.getDrawingCache();
        Bitmap result = null;
        if (cache != null) {
            // With no controller or container the crop is skipped, result stays null and the
            // method falls back to black.
            ViewGroup candidateContainer = switcher.candidateController != null
                    ? switcher.candidateController.candidateContainer : null;
            if (candidateContainer != null) {
                int width = candidateContainer.getWidth();
                int height = candidateContainer.getHeight();
                int left = candidateContainer.getLeft();
                int top = candidateContainer.getTop();
                // The container's left and top are used as offsets into the keyboard bitmap.
                // Bitmap.createBitmap throws if the rectangle runs past the source edges. For
                // example, a 1080 by 120 container at left 0, top 0 copies the top 1080 by 120
                // strip.
                result = Bitmap.createBitmap(cache, left, top, width, height);
            }
            // The crop is a separate bitmap, so the cache can be recycled right away.
            cache.recycle();
        }
        // The cache is destroyed and turned off on every path, including a null cache, so the view
        // does not keep a full-keyboard bitmap between calls.
        switcher.mainKeyboardView.destroyDrawingCache();
        switcher.mainKeyboardView.setDrawingCacheEnabled(false);
        int color = Color.BLACK;
        if (result != null) {
            // The crop is scaled to 36 pixels wide before isDark looks at it, which keeps that
            // check cheap however wide the bar is.
            Bitmap scaled = ImageUtil.scaleBitmapToWidth(result, 36);
            boolean isDark = ColorUtils.isDark(scaled);
            result.recycle();
            // Both bitmaps are recycled once the darkness result has been read, since neither is
            // returned.
            scaled.recycle();
            if (isDark) {
                color = Color.WHITE;
            }
        }
        return color;
    }

    @Override
    public final boolean shouldShowStickerRedPoint() {
        StickerRedPointManager redPointManager = StickerRedPointManager.getInstance();
        // While stickers are loading or refreshing, the list may be incomplete, so no red point is
        // shown.
        if (redPointManager.loading || redPointManager.refreshing) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "mIsLoading or mIsRefreshing");
            }
            return false;
        }
        if (CollectionUtils.isEmpty(redPointManager.redPointStickers)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "mRedPointStickers is empty");
            }
            return false;
        }
        if (redPointManager.currentRedPointSticker == null) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "mCurrentRedPointSticker == null");
            }
            return false;
        }
        // A chosen sticker whose package is not installed also gets no red point.
        if (!StickerAutoDownloadManager.isStickerInstalled(redPointManager.currentRedPointSticker.packageName)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "Sticker 文件不存在");
            }
            return false;
        }
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        // Both flags start true, so with no IME, or with a null EditorInfo, the red point stays
        // suppressed.
        boolean suppressRedPoint = true;
        boolean isEditInfoNotShowRedPoint = true;
        if (ime != null) {
            EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
            // For the one package named in the literal, EditorInfoUtils is not consulted and the
            // flag keeps its true value, so the red point is suppressed in that app; in any other
            // editor EditorInfoUtils decides.
            if (editorInfo == null || !editorInfo.packageName.equals("com.facemoji.lite.zte")) {
                if (editorInfo != null) {
                    isEditInfoNotShowRedPoint = EditorInfoUtils.isNotShowRedPoint(editorInfo);
                }
            }
            suppressRedPoint = isEditInfoNotShowRedPoint;
        }
        if (suppressRedPoint) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "isEditInfoNotShowRedPoint");
            }
            return false;
        }

        // Reached only after all five checks pass: not loading, non-empty list, a current sticker,
        // that sticker installed, and an editor that allows red points.
        return true;
    }

    @Override
    public final String getRedPointStickerId() {
        StickerRedPointManager redPointManager = StickerRedPointManager.getInstance();
        if (redPointManager.currentRedPointSticker != null) {
            return redPointManager.currentRedPointSticker.packageName;
        }
        // Returns an empty string rather than null when no red-point sticker is chosen.
        return "";
    }

    @Override
    public final Spannable createEmojiSpannable(FilterScene scene, String text) {
        // The false flag is passed to EmojiSpanner unchanged for every call from this bridge.
        return EmojiSpanner.createEmojiSpannable(scene, text, false);
    }

    // The mushroom red point shows at most once per day.
    @Override
    public final boolean shouldShowMushroomRedPoint() {
        UpgradeManager upgradeManager = UpgradeManager.getInstance();
        boolean showRedPoint;
        if (upgradeManager.hasUpgrade()) {
            // The stored date is read from multi-process preferences only once and then kept on
            // the UpgradeManager instance, so later calls compare against that cached value.
            if (upgradeManager.mushroomRedPointDate == null) {
                upgradeManager.mushroomRedPointDate = AlredorMultiProcessPreference.getStringPreference(AppContext.context,
                        "mushroom_show_red_point_date", "");
            }
            // The red point shows whenever the cached date differs from today's date from
            // CommonUtils, so writing today's date under this key hides it until the date changes.
            showRedPoint = !upgradeManager.mushroomRedPointDate.equals(CommonUtils.getCurrentDate());
        } else {
            // Without a pending upgrade no red point shows, whatever date is stored.
            showRedPoint = false;
        }
        return showRedPoint;
    }

    @Override
    public final boolean hasNewUpdate() {
        UpdateInfoBean bean = UpdateDialogHelper.loadUpdateInfo();
        if (UpdateDialogHelper.isValidUpdate(bean)) {
            int code = bean.code;
            // The code must be above 449 (450 passes, 449 does not), the update must be allowed
            // for the area, and there must be no click flag for that code. For code 450 the flag
            // key is key_had_click_update_item_view_450, so once that flag is true this method
            // stops reporting that update.
            if (449 < code && UpdateDialogHelper.isAllowedForArea(bean.countries)
                    && !AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                    "key_had_click_update_item_view_".concat(String.valueOf(code)), false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void refreshSettings() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            // Reloads the input state from the IME so changed settings take effect; with no IME
            // there is nothing to reload.
            ime.controller.inputState.loadFromIme(ime);
        }
    }

    @Override
    public final void notifyInputChanged() {
        // Refreshes layouts through the switcher rather than reloading the whole input method as
        // reloadInputMethod does.
        InputViewSwitcher.getInstance().refreshLayouts();
    }

    /**
     * View type 1 is the emoji panel.
     */
    @Override
    public final boolean isEmojiPanelOpen() {
        return InputViewSwitcher.getInstance().isModeActive(1);
    }
};
