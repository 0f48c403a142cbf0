/*
 * Groups into one contract the calls the keyboard makes into the app: voice input, emoji and
 * skins, sharing, account state, the candidate bar and keyboard dialogs. Callers hold only this
 * interface, so every behaviour here is decided by the implementation the app supplies, and the
 * interface itself keeps no state.
 */
package com.baidu.simeji.bridge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;

import app.share.IconButtonConfig;
import com.baidu.alredor.common.share.KeyValueStore;
import com.baidu.alredor.common.share.ShareCallback;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.FileTheme;
import com.baidu.simeji.skins.entry.CustomSkinEntry;

/**
 * What the keyboard asks of the app half (voice, sharing, skins, candidate bar, dialogs). App
 * creates the implementation and hands it to KeyboardEvents.
 */
public interface KeyboardBridge {

    int getSubViewHeight();

    void reloadInputMethod();

    void showSubtypeSelectDialog();

    void showThemeErrorDialog(FileTheme fileTheme);

    void clearRecentEmojis();

    boolean isRecentEmojiEmpty();

    boolean hasVoicePresenter();

    boolean isVoiceConfigReady();

    void startVoiceInput(boolean showHelpDialog);

    boolean canUseVoice();

    boolean isRepeatLastChar();

    boolean isVoiceInputActive();

    void hideKeyboard();

    void clearCandidate();

    boolean hasActiveGifView();

    boolean isDedicatedVoiceInputMode();

    /**
     * shareFile and shareFileFromSource report through a ShareListener and return nothing, while
     * share further down returns a boolean and takes no listener.
     */
    void shareFile(Context context, String path, String itemId, String logMethodName, ShareListener listener);

    void shareFileFromSource(Context context, String imagePath, String shareItem, String logShareItem, String skinName, ShareListener shareListener);

    boolean isLogin();

    String getAccountDirName();

    void deleteSkin(SkinEntry skinEntry);

    /**
     * shareTheme and applySkin take the same first five parameters (context, target package,
     * result message, listener, callback); applySkin adds the skin id, its type and a
     * CustomSkinEntry.
     */
    void shareTheme(Context context, String targetPackage, String resultMessage, ShareListener listener, ShareCallback resultCallback);

    boolean share(Context context, KeyValueStore originStore, String targetShareUri);

    void markGalleryUpdated(int skinStatus);

    void deleteDownloadTheme(DownloadSkinEntry downloadSkinEntry);

    /**
     * The FilterScene returned here or by getKeyboardScene is the type createEmojiSpannable takes,
     * so a caller resolves the scene from a Context first and then builds spans for it.
     */
    FilterScene getPanelScene(Context context);

    FilterScene getKeyboardScene(Context context);

    EmojiStyle getEmojiStyle();

    boolean hasEmoji(String key);

    void showNumberKeyboard();

    void hideNumberKeyboard();

    boolean isSearchActivated();

    boolean isKeyboardDialogShowing();

    void dismissKeyboardDialog();

    void removeTranslateView();

    void hideSmartReply();

    void clearCandidateBackground();

    void setCandidateWithoutBackground();

    boolean isSharedSceneEnabled();

    void showTranslateView(String query);

    void addViewAbove(View view, View ref);

    void showKeyboardDialog(Dialog dialog);

    boolean showGdprDialog(IconButtonConfig.ActionListener listener, String from);

    void setGifSearchInCandidate();

    void applySkin(Context context, String targetPackage, String resultMessage, ShareListener listener, ShareCallback resultCallback, String skinId, int skinType, CustomSkinEntry skinEntry);

    void onCandidateUpdate(String keyword);

    void switchToPredefine();

    boolean isSimpleInputScene();

    boolean isAccountInfoMissing();

    String getSuggestion(String word);

    void startWebSearch(Context context, Bundle bundle);

    boolean isHahamojiShareEnabled();

    boolean hasGifData();

    boolean isSearchBoxEditor();

    /**
     * Same name and signature as IBusiness.hideSug, so a class implementing both interfaces
     * satisfies both with a single method.
     */
    void hideSug();

    void updateRightView();

    int getCandidateTextColor();

    boolean shouldShowStickerRedPoint();

    String getRedPointStickerId();

    Spannable createEmojiSpannable(FilterScene scene, String text);

    boolean shouldShowMushroomRedPoint();

    boolean hasNewUpdate();
}
