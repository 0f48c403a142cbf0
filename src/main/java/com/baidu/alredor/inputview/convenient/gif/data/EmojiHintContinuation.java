/*
 * Receives the GIF list from a preceding task, stores it on the manager, and decides whether to
 * show the one-time Hahamoji hint above the keyboard. The hint is considered only when mode 0 is
 * active, the current keyboard's element is alphabetic, sharing is enabled, GIFs exist and the
 * shown flag in MainProcessPreference is still false. A blocked editor or host package skips
 * display but still sets that flag. In portrait, GlobalLayoutPositioner finishes placing the hint
 * after layout; in landscape the manager shows it at once.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import java.util.List;

public final class EmojiHintContinuation implements Continuation<List<GifBean>, Void> {
    /**
     * Shared state holder; gifList, hintShowing and hintView are read and written on it directly.
     */
    final HahamojiShareContentManager manager;

    public EmojiHintContinuation(HahamojiShareContentManager manager) {
        this.manager = manager;
    }

    @Override
    public final Void then(Task<List<GifBean>> task) throws Exception {
        // The list is stored even when empty, so hasGifData then reports false and no hint
        // follows.
        manager.gifList = task.getResult();
        manager.hintShowing = false;
        // The getKeyboard() null checks run in order and must precede the keyboardId.elementId
        // read.
        if (InputViewSwitcher.getInstance().isModeActive(0)
                && InputViewSwitcher.getInstance().getKeyboard() != null
                && InputViewSwitcher.getInstance().getKeyboard().keyboardId != null
                && com.android.inputmethod.keyboard.KeyboardId.isAlphabetElement(InputViewSwitcher.getInstance().getKeyboard().keyboardId.elementId)
                && manager.isHahamojiShareEnabled()) {

            boolean hintHadShown = MainProcessPreference.getBoolean(App.getInstance(), HahamojiShareContentManager.KEY_EMOJI_HINT_SHOWN, false);
            if (HahamojiShareContentManager.getInstance().hasGifData() && !hintHadShown) {

                // Starts true; either branch below can clear it.
                boolean passedEmojiHintBlackListCheck = true;

                String currectPackageName = InputViewSwitcher.getInstance().getCurrentPackageName();
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                // Blocked when there is no IME, when the editor check holds, or when the host
                // package starts with "com.zalbetia".
                if (ime == null ||
                        com.android.inputmethod.latin.utils.InputTypeUtils.isEmailEditor(ime.getCurrentInputEditorInfo())) {
                    passedEmojiHintBlackListCheck = false;
                } else if (currectPackageName.startsWith("com.zalbetia")) {
                    passedEmojiHintBlackListCheck = false;
                }

                if (passedEmojiHintBlackListCheck) {

                    if (DebugLog.DEBUG) {
                        DebugLog.d(HahamojiShareContentManager.TAG, "showEmojiHint: ");
                    }

                    // Built once and reused; dismissEmojiHint nulls it, so a later pass inflates a
                    // fresh view.
                    if (manager.hintView == null) {
                        manager.hintView = (TextView) View.inflate(App.getInstance(), R.layout.hahamoji_hint, null);
                        manager.hintView.setText(R.string.hahamoji_emoji_hint);
                        manager.hintView.setBackgroundResource(R.drawable.bg_hahamoji_emoji_hint);
                        manager.hintView.setPadding(DisplayUtils.dipToPx(App.getInstance(), 15f), 0, DisplayUtils.dipToPx(App.getInstance(), 15f), 0);
                        Drawable icon = App.getInstance().getResources().getDrawable(R.drawable.gif_category_hahamoji);
                        // SRC_IN paints every opaque pixel of the icon white while keeping its
                        // alpha.
                        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                        // Bounds must be set because setCompoundDrawables draws with the
                        // drawable's existing bounds.
                        icon.setBounds(0, 0, DisplayUtils.dipToPx(App.getInstance(), 21f), DisplayUtils.dipToPx(App.getInstance(), 21f));
                        manager.hintView.setCompoundDrawablePadding(DisplayUtils.dipToPx(App.getInstance(), 7f));
                        manager.hintView.setCompoundDrawables(icon, null, null, null);
                    }


                    boolean screenPortrait = App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                    final int x, y;

                    if (screenPortrait) {
                        x = DisplayUtils.dipToPx(App.getInstance(), 38f);

                        // Example: if dipToPx gives 90 px and the height ratio is 1.2, y = (int)
                        // 108.0 = 108; the cast truncates fractions.
                        y = (int) (DisplayUtils.dipToPx(App.getInstance(), 45f) * KeyboardHeightManager.getHeightRatio(App.getInstance()));
                        // Portrait defers showing, since the view heights used for the correction
                        // are only known after layout.
                        DrawingPreviewPlacerView previewPlacerView = InputViewSwitcher.getInstance().drawingPreviewPlacer;
                        final InputView inputView = InputViewSwitcher.getInstance().inputView;

                        final int finalY = y;

                        // the hint's y is corrected by the height difference once both views are laid out
                        previewPlacerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutPositioner(manager, previewPlacerView, inputView, x, finalY));

                    } else {
                        x = DisplayUtils.dipToPx(App.getInstance(), 96f);

                        y = (int) (DisplayUtils.dipToPx(App.getInstance(), 39f) * KeyboardHeightManager.getHeightRatio(App.getInstance()));

                        // Landscape applies no height correction.
                        manager.showEmojiHintAt(x, y);
                    }
                }
                // Written whether or not the blacklist check passed, so the hint is tried at most
                // once per stored preference.
                MainProcessPreference.putBoolean(App.getInstance(), HahamojiShareContentManager.KEY_EMOJI_HINT_SHOWN, true);
            }
        }

        return null;
    }
}
