/*
 * Extends the base adapter so emojis that have skin-tone variants in EmojiPickerData show a corner
 * triangle and open a variant popup on long press. Binding shows EmojiPickerData's alias when
 * enabled and tags the item with an IndexedText holding its position and raw emoji. It also
 * installs a touch listener that turns a 300 ms hold into performLongClick through a Handler
 * message. The long-click listener builds a full-window transparent dialog with one holder per
 * variant above the pressed key and shows it through the IME's KeyboardDialogManager. While the
 * popup is open the parent swallows touches; dismissal restores it and rebinds the pressed
 * position.
 */
package com.baidu.alredor.inputview.convenient.emoji.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSkinPopup;
import com.baidu.simeji.inputview.convenient.emoji.SkinPopupClickListener;
import com.baidu.simeji.inputview.convenient.emoji.adapter.EmojiTextViewHolder;
import com.baidu.simeji.inputview.convenient.emoji.adapter.IndexedText;
import com.baidu.simeji.inputview.convenient.emoji.adapter.PageViewHolder;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogManager;
import com.zalbetia.R;

import java.util.List;

public abstract class SkinColorEmojiAdapter extends BaseEmojiAdapter {
    /**
     * Set on the pressed item's parent while the popup is up; returning true consumes every event,
     * so the list below can't react to the ongoing gesture.
     */
    private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(final View view) {
            // Stays null unless a popup window is actually built; a null dialog at the end means
            // the touch blocking must be undone.
            Dialog dialog;
            final Object tag = view.getTag();
            // Only items bound with variants carry an IndexedText tag; any other view skips
            // everything and the long click is still reported as handled.
            if (tag instanceof IndexedText) {
                dialog = null;
                ViewParent parent = view.getParent();
                // Touches are blocked before the dialog exists, so the rest of the current gesture
                // can't scroll or click the list.
                if (parent instanceof View) {
                    ((View) parent).setOnTouchListener(blockTouchListener);
                    ViewParent grandParent = parent.getParent();
                    if (grandParent != null) {
                        // Stops the grandparent from intercepting the remaining events of this
                        // gesture.
                        grandParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                StatisticUtil.recordId(100457);
                EmojiSkinPopup emojiSkinPopup = new EmojiSkinPopup();
                Context context = view.getContext();
                // The tag holds the raw emoji rather than the alias on screen, so variants are
                // looked up by the raw form.
                String baseEmoji = ((IndexedText) tag).text;
                InputView inputView = InputViewSwitcher.getInstance().inputView;
                // Without the input view there is no window token to attach the dialog to, so no
                // popup is made.
                if (inputView != null) {
                    // A popup that already holds a dialog reuses it instead of building a new one.
                    if (emojiSkinPopup.dialog != null) {
                        dialog = emojiSkinPopup.dialog;
                    } else if (context != null) {
                        emojiSkinPopup.baseEmoji = baseEmoji;
                        int[] popupPosition = new int[2];
                        int[] keyLocation = new int[2];
                        view.getLocationInWindow(keyLocation);
                        int screenWidth = DisplayUtils.getScreenWidth();
                        int popupWidth = App.getInstance().getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_width);
                        int popupHeight = App.getInstance().getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_height);
                        // Keep the popup inside the screen and place it above the pressed key
                        if (screenWidth < popupWidth + keyLocation[0]) {
                            // Example: screen 1080, popup 400, key x 800: 1200 exceeds 1080, so x
                            // becomes 680 and the popup's right edge meets the screen edge; key x
                            // 300 keeps x 300.
                            popupPosition[0] = screenWidth - popupWidth;
                        } else {
                            popupPosition[0] = keyLocation[0];
                        }
                        // Example: key y 900 and popup height 150 give a top of 750; a key less
                        // than popupHeight from the top gives a negative margin.
                        popupPosition[1] = keyLocation[1] - popupHeight;
                        List<String> emojisForKey = EmojiPickerData.getInstance().getEmojisForKey(baseEmoji);
                        // The FrameLayout is the dialog's whole content; the variant strip sits
                        // inside it at the margins computed above.
                        FrameLayout frameLayout = new FrameLayout(context);
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setBackgroundResource(R.drawable.bg_emoji_skin_color);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_width), context.getResources().getDimensionPixelSize(R.dimen.color_emoji_popup_height));
                        layoutParams.leftMargin = popupPosition[0];
                        layoutParams.topMargin = popupPosition[1];
                        frameLayout.addView(linearLayout, layoutParams);
                        // One cell per variant, chosen image or text by the same test as
                        // getItemViewType but with EmojiManager's FilterScene; variant clicks go
                        // to the popup's clickListener, and an empty list gives an empty strip.
                        for (int i = 0; i < emojisForKey.size(); i++) {
                            PageViewHolder emojiViewHolder;
                            String variant = emojisForKey.get(i);
                            switch (EmojiManager.getInstance().getFilterScene(App.getInstance()).getCurrentStyle().hasEmoji(variant) ? 1 : 2) {
                                case 1:
                                    emojiViewHolder = new EmojiImageViewHolder(LayoutInflater.from(App.getInstance()).inflate(R.layout.item_emoji_image, linearLayout, false), EmojiManager.getInstance().getFilterScene(App.getInstance()), emojiSkinPopup.clickListener);
                                    break;
                                case 2:
                                    emojiViewHolder = new EmojiTextViewHolder(LayoutInflater.from(App.getInstance()).inflate(R.layout.item_emoji_text, linearLayout, false), emojiSkinPopup.clickListener);
                                    break;
                                default:
                                    throw new IllegalArgumentException();
                            }
                            emojiViewHolder.bind(variant);
                            emojiViewHolder.itemView.setBackgroundResource(R.drawable.dialog_button_bg);
                            // Width 0 with weight 1 shares the strip evenly: five variants in a
                            // 400 px strip get 80 px each.
                            LinearLayout.LayoutParams variantParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                            variantParams.weight = 1.0f;
                            linearLayout.addView(emojiViewHolder.itemView, variantParams);
                        }
                        // Clicks on the frame outside the strip go to a SkinPopupClickListener
                        // built around this popup.
                        frameLayout.setOnClickListener(new SkinPopupClickListener(emojiSkinPopup));
                        emojiSkinPopup.dialog = new Dialog(context, R.style.transparent);
                        emojiSkinPopup.dialog.setCanceledOnTouchOutside(true);
                        emojiSkinPopup.dialog.setContentView(frameLayout);
                        Window window = emojiSkinPopup.dialog.getWindow();
                        if (window != null) {
                            // Zero turns off window animations, so the popup appears at once.
                            window.setWindowAnimations(0);
                            WindowManager.LayoutParams attributes = window.getAttributes();
                            // The input view's window token and TYPE_APPLICATION_ATTACHED_DIALOG
                            // attach the dialog to the keyboard's window; width and height match
                            // the parent, so the margins above are measured across the whole
                            // window.
                            attributes.token = inputView.getWindowToken();
                            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                            window.setAttributes(attributes);
                            // FLAG_NOT_FOCUSABLE keeps the dialog from taking key input focus from
                            // the editor.
                            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            // Records that the skin dialog has been shown; the flag is written
                            // only while it is still false.
                            if (!AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_emoji_skin_dialog_show", false)) {
                                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_emoji_skin_dialog_show", true);
                            }
                            // Set only when the window exists; a null window leaves dialog null
                            // and falls through to the cleanup below.
                            dialog = emojiSkinPopup.dialog;
                        }
                    }
                }
                // No popup will appear, so the parent's touch blocking and the grandparent's
                // intercept lock are released; the long press is still consumed.
                if (dialog == null) {
                    if (parent instanceof View) {
                        ((View) parent).setOnTouchListener(null);
                        ViewParent grandParent = parent.getParent();
                        if (grandParent != null) {
                            grandParent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return true;
                }
                // On dismiss, the pressed position is rebound through the tag's index and the
                // parent's touch handling is restored; the parent is read again from the view at
                // that moment.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        SkinColorEmojiAdapter.this.notifyItemChanged(((IndexedText) tag).index);
                        ViewParent parent = view.getParent();
                        if (parent instanceof View) {
                            ((View) parent).setOnTouchListener(null);
                            ViewParent grandParent = parent.getParent();
                            if (grandParent != null) {
                                grandParent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                });
                // The dialog is shown through the keyboard's dialog manager; with no IME or no
                // manager it is not shown.
                AlredorIME alredorIME = InputViewSwitcher.getInstance().ime;
                if (alredorIME != null) {
                    KeyboardDialogManager keyboardDialogManager = alredorIME.keyboardDialogManager;
                    if (keyboardDialogManager != null) {
                        keyboardDialogManager.showDialog(dialog);
                    }
                }
            }
            // Returning true marks the long click as handled.
            return true;
        }
    };
    /**
     * Built lazily on the first bind of a variant-capable emoji once a theme exists, then shared
     * by all such items; tinted with the theme's convenient/tab_background colour state list.
     */
    private Drawable triangleDrawable;
    /**
     * A single instance serves every item, so it tracks only one pressed view at a time.
     */
    private View.OnTouchListener touchListener = new LongPressTouchListener();

    // Message 17 signals that a press lasted long enough to count as a long press
    static final class LongPressHandler extends Handler {
        /**
         * Receives the timeout; set by LongPressTouchListener's constructor.
         */
        LongPressCallback callback;

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Any other message code is ignored, and a null callback drops the timeout.
            if (message.what == 17 && this.callback != null) {
                this.callback.onTimeout();
            }
        }

        interface LongPressCallback {
            void onTimeout();
        }
    }

    /**
     * Replaces the view's own press detection for variant items: down arms a 300 ms timer, the
     * timer calls performLongClick, and up performs a plain click only if no long press fired.
     */
    final class LongPressTouchListener implements View.OnTouchListener, LongPressHandler.LongPressCallback {
        /**
         * The no-argument Handler binds to the Looper of the thread that creates it, so the
         * adapter must be built on a thread that has one.
         */
        private LongPressHandler handler = new LongPressHandler();
        /**
         * Becomes true once the long click fired or the up-click ran, so one gesture never yields
         * both.
         */
        private boolean longPressed;
        /**
         * Non-null only between a down and its up or cancel; a timeout after that does nothing.
         */
        private View pressedView;

        public LongPressTouchListener() {
            this.handler.callback = this;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.pressedView = view;
                    this.longPressed = false;
                    LongPressHandler longPressHandler = this.handler;
                    // Clearing pending messages first keeps an earlier press's timer from firing
                    // during this one.
                    longPressHandler.removeCallbacksAndMessages(null);
                    // Example: down at 0 ms and up at 200 ms gives a click; holding to 300 ms
                    // fires onTimeout's long click, and the later up skips the click.
                    longPressHandler.sendEmptyMessageDelayed(17, 300);
                    break;
                case MotionEvent.ACTION_UP:
                    if (!this.longPressed) {
                        this.longPressed = true;
                        view.performClick();
                    }
                    // Stops the timer and forgets the view, so a late message can't trigger a long
                    // click.
                    cancelPress();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelPress();
                    break;
            }
            // Every event is consumed, moves included, so the view's own click and long-click
            // detection never runs beside this one.
            return true;
        }

        private void cancelPress() {
            this.handler.removeCallbacksAndMessages(null);
            this.pressedView = null;
        }

        @Override
        public final void onTimeout() {
            if (this.pressedView != null) {
                this.pressedView.performLongClick();
                this.longPressed = true;
            }
        }
    }

    /**
     * Delegates to the final bindEmojiViewHolder below, which adds the variant decoration.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindEmojiViewHolder((PageViewHolder) holder, i);
    }

    public SkinColorEmojiAdapter(Context context, FilterScene filterScene, View.OnClickListener onClickListener) {
        super(context, filterScene, onClickListener);
    }

    @Override
    public final void bindEmojiViewHolder(PageViewHolder pageViewHolder, int i) {
        // emojiAt is the raw list emoji; displayedEmoji is what the holder shows.
        String emojiAt = getEmojiAt(i);
        String displayedEmoji;
        EmojiPickerData.getInstance();
        // Example: an emoji that EmojiPickerData knows is shown through getAlias while the tag
        // keeps the raw form; with the picker disabled the raw emoji is shown.
        if (EmojiPickerData.isEnabled() && EmojiPickerData.getInstance().hasEmoji(emojiAt)) {
            displayedEmoji = EmojiPickerData.getInstance().getAlias(emojiAt);
        } else {
            displayedEmoji = emojiAt;
        }
        pageViewHolder.bind(displayedEmoji);
        // The long-click listener needs both parts of the tag: the text to find variants and the
        // index to rebind on dismiss.
        pageViewHolder.itemView.setTag(new IndexedText(i, emojiAt));
        EmojiPickerData.getInstance();
        if (EmojiPickerData.isEnabled() && EmojiPickerData.getInstance().hasEmoji(emojiAt)) {
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            // With no theme yet the drawable stays null, so the corner shows nothing until a later
            // bind finds a theme.
            if (this.triangleDrawable == null && theme != null) {
                ColorStateList colorStateList = theme.getColorStateList("convenient", "tab_background");
                this.triangleDrawable = new ColorFilterStateListDrawable(this.context.getResources().getDrawable(R.drawable.icn_more_triangle), colorStateList);
            }
            pageViewHolder.corner.setVisibility(View.VISIBLE);
            pageViewHolder.corner.setImageDrawable(this.triangleDrawable);
            // Both listeners go on together: the touch listener consumes all events, so the long
            // click only comes from its timer.
            pageViewHolder.itemView.setOnLongClickListener(this.longClickListener);
            pageViewHolder.itemView.setOnTouchListener(this.touchListener);
            return;
        }
        // Holders are recycled, so a plain emoji must clear the corner and both listeners that an
        // earlier variant emoji left on this holder.
        pageViewHolder.corner.setVisibility(View.GONE);
        pageViewHolder.itemView.setOnLongClickListener(null);
        pageViewHolder.itemView.setOnTouchListener(null);
    }
}
