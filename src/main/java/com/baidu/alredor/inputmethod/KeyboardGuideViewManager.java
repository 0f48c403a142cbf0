/*
 * Shows and removes one-shot guide overlays on the keyboard as the input view switches between
 * view types, and reopens the emoji skin dialog. A single shared instance remembers the overlay
 * last shown in guideView. Each active branch of handleOpenGuidePage first removes that overlay,
 * then may build a new view, size it to the screen width and padded keyboard height, hand it to
 * InputViewSwitcher.addViewToGuide and remember it. Integer and boolean states in
 * MainProcessPreference decide whether a guide appears, and each branch advances them so the guide
 * does not return. markRankingGuideShown finishes the ranking-guide state that this class starts.
 */
package com.baidu.alredor.inputmethod;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateStore;
import com.baidu.alredor.inputview.convenient.ConvenientPage;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiSkinPage;
import com.baidu.alredor.inputview.convenient.emoji.EmojiCategoryView;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.alredor.widget.keyboardialog.EmojiSkinDialog;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

public final class KeyboardGuideViewManager {
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static KeyboardGuideViewManager INSTANCE = new KeyboardGuideViewManager();

    /**
     * The overlay last added through addViewToGuide, or null. A tap or the six-second timer
     * removes the view from its parent without clearing this field; only dismissGuideView clears
     * it.
     */
    View guideView;

    private KeyboardGuideViewManager() {

    }

    public static KeyboardGuideViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Chooses the guide from the previous and current view type. curType 0 after preViewType 1 may
     * show the emoji menu guide, curType 0 after -1 may show the language-space guide, and curType
     * 1 handles the emoji skin dialog. Any other combination does nothing, not even dismissing the
     * current overlay.
     */
    public void handleOpenGuidePage(int preViewType, int curType) {
        if (DebugLog.DEBUG) {
            DebugLog.d("KeyboardGuideViewManage", "handleOpenGuidePage: " +
                    "  preViewType:" + preViewType + "   curType:" + curType);
        }

        switch (curType) {
            case 0:
                if (preViewType == 1) {
                    dismissGuideView();

                    final Context context = InputViewSwitcher.getInstance().context;

                    if (context == null) {
                        return;
                    }

                    if (!SceneMonitor.isTextScene()) {
                        return;
                    }


                    // The emoji menu guide is shown only while its state is 1. The state then
                    // moves to 0 for excluded editors, or to 2 once the guide is shown, so it
                    // appears at most once. The ranking guide state is lifted from 0 to 1 here,
                    // and markRankingGuideShown later takes it from 1 to 2.
                    if (MainProcessPreference.getInt(App.getInstance(),
                            "key_emoji_menu_dialog_state", 0)
                            == 1) {
                        if (MainProcessPreference.getInt(App.getInstance(),
                                "key_emoji_ranking_guide_state",
                                0) == 0) {
                            MainProcessPreference.putInt(App.getInstance(),
                                    "key_emoji_ranking_guide_state", 1);
                        }
                        EditorInfo editorInfo =
                                InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo();
                        // Restricted editors, and editors of one fixed host package, skip the
                        // guide and set the state back to 0 instead of 2.
                        if (editorInfo.packageName.equals("com.facemoji.lite.zte")
                                || EditorInfoUtils.isRestrictedEditor(editorInfo)) {
                            MainProcessPreference.putInt(App.getInstance(),
                                    "key_emoji_menu_dialog_state",
                                    0);
                        } else {
                            MainProcessPreference.putInt(App.getInstance(),
                                    "key_emoji_menu_dialog_state",
                                    2);
                            final View view;
                            // From API 18 the animated layout is used; its image drawable must be
                            // an AnimationDrawable, since it is cast and started. Older versions
                            // get the low layout with no animation started.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                view = View.inflate(context, R.layout.emoji_menu_dialog, null);
                                ImageView iv = view.findViewById(R.id.image);
                                AnimationDrawable animationDrawable =
                                        (AnimationDrawable) iv.getDrawable();
                                animationDrawable.start();
                            } else {
                                view = View.inflate(context, R.layout.emoji_menu_dialog_low, null);
                            }

                            // Taps are ignored for the first second after creation. Example: a tap
                            // 400 ms later does nothing, while one at 1200 ms removes the view. A
                            // negative difference, from the clock moving back, also removes it.
                            final long time = System.currentTimeMillis();
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    long delTime = System.currentTimeMillis() - time;
                                    if (delTime < 0 || delTime > 1000L) {
                                        ViewUtils.removeFromParent(view);
                                    }
                                }
                            });
                            // Sized to the full screen width and the keyboard height including
                            // padding, with bottom gravity in a LinearLayout parent.
                            int width = KeyboardHeightManager.getScreenWidth(context);
                            int height = KeyboardHeightManager.getKeyboardHeightWithPadding(context);
                            final LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(width, height);
                            layoutParams.gravity = Gravity.BOTTOM;
                            view.setLayoutParams(layoutParams);
                            InputViewSwitcher.getInstance().addViewToGuide(view);
                            guideView = view;
                        }
                    }
                } else if (preViewType == -1) {
                    dismissGuideView();

                    final Context context = InputViewSwitcher.getInstance().context;

                    if (context == null) {
                        return;
                    }

                    // In landscape the early return leaves the space guide state unchanged, so the
                    // guide can still show later in portrait.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }

                    // Requires the space guide state to be 1 (default -1) and the add-language
                    // flag to be true (default true). The flag is cleared before the view is
                    // built, so this guide is attempted only once.
                    if (MainProcessPreference.getInt(context,
                            "key_show_space_guide", -1) == 1
                            && MainProcessPreference.getBoolean(context,
                                    "key_show_keyboard_preview_add_language", true)) {
                        StatisticLogger.logEventById(101322);
                        MainProcessPreference.putBoolean(context,
                                "key_show_keyboard_preview_add_language", false);
                        // The view is built inside the posted runnable, so guideView is assigned
                        // there, not before this method returns.
                        HandlerUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final View view = View.inflate(context,
                                        R.layout.dialog_guide_language, null);
                                final View container = view.findViewById(R.id.container);
                                ImageView imageView = view.findViewById(R.id.image);
                                // Glide decodes the drawable resource as a GIF into the image
                                // view.
                                Glide.with(context).load(Integer.valueOf(R.drawable.guide_language_space)).asGif().into(imageView);
                                final long time = System.currentTimeMillis();
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long delTime = System.currentTimeMillis() - time;
                                        if (delTime < 0 || delTime > 1000L) {
                                            ViewUtils.removeFromParent(view);
                                        }
                                    }
                                });
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                                        container.getLayoutParams();
                                // The cast requires the container's parent to be a FrameLayout;
                                // its bottom margin is forced to zero.
                                lp.bottomMargin = 0;
                                container.setLayoutParams(lp);

                                int width = KeyboardHeightManager.getScreenWidth(context);
                                int height = KeyboardHeightManager.getKeyboardHeightWithPadding(context);
                                final LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(width, height);
                                layoutParams.gravity = Gravity.BOTTOM;
                                layoutParams.bottomMargin = 0;
                                view.setLayoutParams(layoutParams);
                                InputViewSwitcher.getInstance().addViewToGuide(view);
                                guideView = view;
                                // After 6000 ms the space guide state moves to 2 and the view is
                                // removed, whether or not a tap removed it first.
                                HandlerUtils.runOnUiThreadDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainProcessPreference.putInt(context,
                                                "key_show_space_guide", 2);
                                        ViewUtils.removeFromParent(view);
                                    }
                                }, 6000);
                            }
                        });
                    }

                }
                break;
            case 1:
                // The skin dialog is reopened only when EmojiSkinDialog reports it as showing, and
                // the "emoji_page" flag records which case applied.
                dismissGuideView();

                if (InputViewSwitcher.getInstance().ime != null) {
                    if (EmojiSkinDialog.isShow()) {
                        SubCandidateStore.SingletonHolder.getInstance().put("emoji_page", true);
                        InputViewSwitcher.getInstance().ime.keyboardDialogManager.showDialog(
                                new EmojiSkinDialog(InputViewSwitcher.getInstance().ime)
                                        .getDialog());

                        EmojiManager.getInstance().refresh();

                        // The new Handler binds to the calling thread's looper. After 50 ms it
                        // scrolls the page at index 1 of the cached emoji adapter to the dialog's
                        // saved position. Each null or type check skips the scroll instead of
                        // failing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EmojiManager emojiManager = EmojiManager.getInstance();
                                int scrollPosition = EmojiSkinDialog.getScrollPosition();
                                if (emojiManager.cachedPage != null) {
                                    ConvenientPagerAdapter adapter = emojiManager.cachedPage.get();
                                    if (adapter != null) {
                                        ConvenientPage2 page = adapter.getPage(1);
                                        if (page instanceof EmojiCategoryView) {
                                            ((EmojiCategoryView) page).scrollTo(scrollPosition);
                                        }
                                    }
                                }
                            }
                        }, 50);
                    } else {
                        SubCandidateStore.SingletonHolder.getInstance().put("emoji_page", false);
                    }
                }
                break;
        }
    }

    /**
     * Removes the tracked overlay and clears the field, so a repeated call, or a call with nothing
     * shown, does nothing.
     */
    private void dismissGuideView() {
        if (guideView != null) {
            ViewUtils.removeFromParent(guideView);
            guideView = null;
        }
    }

    /**
     * Only state 1 becomes 2; in state 0 or 2 nothing changes, so a guide that was never set up
     * cannot be marked.
     */
    public static void markRankingGuideShown() {
        App.getInstance();
        if (MainProcessPreference.getInt(App.getInstance(),
                "key_emoji_ranking_guide_state", 0) == 1) {
            MainProcessPreference.putInt(App.getInstance(),
                    "key_emoji_ranking_guide_state", 2);
        }
    }
}
