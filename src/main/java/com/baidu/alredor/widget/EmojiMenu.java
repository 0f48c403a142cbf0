/*
 * A radial menu of five emoji buttons that fans out from the bottom-right of the keyboard during a
 * long press. openMenu fills the buttons from the stored menu list, tops it up with defaults,
 * records the pointer that opened the menu and animates each button from a shared resting point
 * out along an arc. Moving that pointer selects the button whose sector contains the finger's
 * angle, and lifting it commits the selected emoji, moves it to the front of the recent history
 * and closes the menu. isOpen, isOpening and isClosing are shared between these calls and the
 * animation callbacks, and the callbacks ignore an animation whose direction has since been
 * reversed.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.keyboard.PointerTracker;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.dialog.DefaultImePopupHelper;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiMenuDatabase;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.alredor.inputview.convenient.emoji.EmojiTextView;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.baidu.simeji.widget.EmojiMenuBase;

public class EmojiMenu extends EmojiMenuBase {

    private EmojiMenuDatabase emojiMenuProvider;

    private Context context;

    /**
     * refreshData fills exactly this many entries, and onFinishInflate looks up the same number of
     * buttons.
     */
    private final static int MENU_ITEM_SUM = 5;

    private View btns[];

    private int buttonWidth;

    private final int animationTime = 200;
    private final int scaleTime = 200;

    private boolean isOpen = false;

    /**
     * Left margin where every button rests while the menu is closed; opening offsets each button
     * from this point.
     */
    private int centerX = 0;

    private int centerY = 0;

    /**
     * Index of the enlarged button, or -1 when nothing is selected.
     */
    private int currentIndex = -1;

    /**
     * Set from the start of an open or close until its translate animation ends. While either flag
     * is set, choose and onMoveEvent do nothing.
     */
    private boolean isOpening = false;
    private boolean isClosing = false;

    private float buttondp = 34;

    private static final String DEFAULT_DATA = "\uD83D\uDE02:::\u2764:::\uD83D\uDE0D:::\uD83D\uDE2D:::\uD83D\uDE12";

    /**
     * Last accepted touch position; -1 means no move has been seen since the last up event.
     */
    private int lastX = -1;
    private int lastY = -1;

    /**
     * Keyboard height below which the smaller button and emoji sizes are used.
     */
    private float mSizeBound = 0.0f;

    /**
     * onFinishInflate assigns the same value again and uses it to narrow the fan and to offset its
     * start.
     */
    private float paddingAngle = 0.1308997f;

    //布局参数
    private int radius;
    private float angle;
    private float startAngle;

    private int keyboardWidth;
    private int keyboardHeight;

    /**
     * emoji可使用的属性
     */
    private static final int TYPE_HAVE_CANDIDATE = 0;
    private static final int TYPE_NO_CANDIDATE = 1;
    /**
     * Candidate mode that the current geometry was computed for; openMenu compares it with the
     * live mode to decide whether to recompute.
     */
    int mViewType = -1;

    /**
     * 历史记录
     */
    private ArrayList<String> mHistoryContent;

    /**
     * Side, in px, of the square at the keyboard's bottom-right corner where moves leave the
     * selection unchanged.
     */
    private int invalidRect;

    /**
     * The pointer that opened the menu. Events from other pointers are ignored, and closeMenu sets
     * this to -1.
     */
    private int mActivePointerId;

    public EmojiMenu(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btns = new View[MENU_ITEM_SUM];
        btns[0] = findViewById(R.id.emoji_1);
        btns[1] = findViewById(R.id.emoji_2);
        btns[2] = findViewById(R.id.emoji_3);
        btns[3] = findViewById(R.id.emoji_4);
        btns[4] = findViewById(R.id.emoji_5);

        emojiMenuProvider = EmojiMenuDatabase.getInstance(getContext());

        paddingAngle = 0.1308997f;
        // Five buttons have four gaps and the divisor is 8, so the fan from startAngle to the last
        // button spans (π − 4·paddingAngle)/2 radians.
        angle = (float) (Math.PI - paddingAngle * 4) / (((btns.length - 1) * 2));
        startAngle = 4.712389f + paddingAngle;
        mSizeBound = getContext().getResources().getDimension(R.dimen.emojimenu_scale_gap);
        invalidRect = DisplayUtils.dipToPx(getContext(), 43);
        notifySizeChange();
    }

    @Override
    public void notifySizeChange() {
        boolean isKeyboardNum = AlredorMultiProcessPreference.getBooleanPreference(getContext(), "key_number_row_enabled", false);
        boolean isDynamic = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_keyboard_dynamic", false);
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        // The no-candidate mode applies only when the editor hides candidates and either the
        // number row or the dynamic keyboard is enabled. openMenu repeats this same test.
        mViewType = EditorInfoUtils.shouldHideCandidates(ime != null ? ime.getCurrentInputEditorInfo() : null) && (isKeyboardNum || isDynamic) ? TYPE_NO_CANDIDATE : TYPE_HAVE_CANDIDATE;

        keyboardWidth = KeyboardHeightManager.getScreenWidth(App.getInstance());
        keyboardHeight = KeyboardHeightManager.getMainKeyboardHeight(App.getInstance());
        float emojiSize;
        // Smaller keyboards get 28dp buttons and 20.33dp emoji instead of 34dp and 22.7dp.
        if (keyboardHeight < mSizeBound) {
            buttondp = 28;
            emojiSize = 20.33f;
        } else {
            buttondp = 34;
            emojiSize = 22.7f;
        }
        buttonWidth = DisplayUtils.dipToPx(getContext(), buttondp);

        // Integer arithmetic: an 800px keyboard with 90px buttons gives 800*34/40 − 90 = 590px.
        // Landscape uses the full height instead.
        radius = keyboardHeight * 34 / 40 - buttonWidth;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            radius = keyboardHeight - buttonWidth;
        }
        // The resting point is one button width in from the right screen edge and from the bottom
        // of the padded keyboard height.
        centerX = KeyboardHeightManager.getScreenWidth(App.getInstance()) - buttonWidth;
        centerY = KeyboardHeightManager.getHeightWithPadding(App.getInstance(), isKeyboardNum) - buttonWidth;
        for (int i = 0; i < btns.length; i++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.height = buttonWidth;
            layoutParams.width = buttonWidth;
            // All buttons are stacked at the resting point, and only their margins and animations
            // move them.
            layoutParams.setMargins(centerX, centerY, 0, 0);
            btns[i].setLayoutParams(layoutParams);
            EmojiTextView view = btns[i].findViewById(R.id.text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, emojiSize);
        }

    }

    /**
     * The lock is on the class, so every instance shares it. isClosing is set before the
     * animations start so that any open animation still running skips its end handler. Each button
     * moves back by the negated open offset, and its end handler hides the whole menu.
     */
    public void closeMenu() {
        if (isOpen) {
            synchronized (EmojiMenu.class) {
                if (isOpen) {
                    isOpening = false;
                    isClosing = true;
                    mActivePointerId = -1;
                    isOpen = false;
                    for (int i = 0; i < btns.length; i++) {
                        float offsetX = (float) (radius * Math.sin(startAngle + angle * i));
                        float offsetY = (float) (radius * Math.cos(startAngle + angle * i));
                        Animation translateAnimation = animTranslate(-offsetX, offsetY, centerX, centerY, btns[i], animationTime, false);
                        btns[i].startAnimation(translateAnimation);
                    }
                }
            }
        }
    }

    @Override
    public void openMenu(PointerTracker tracker) {
        // The preference write, the popup mark and the statistic run on every call, even when the
        // menu is already open.
        PointerTracker.clearLongPressTracker();
        boolean isKeyboardNum = AlredorMultiProcessPreference.getBooleanPreference(getContext(), "key_number_row_enabled", false);
        boolean isDynamic = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_keyboard_dynamic", false);
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        int type = EditorInfoUtils.shouldHideCandidates(ime != null ? ime.getCurrentInputEditorInfo() : null) && (isKeyboardNum || isDynamic) ? TYPE_NO_CANDIDATE : TYPE_HAVE_CANDIDATE;
        if (mViewType != type) {
            // KeyBoard跳转之后更新布局
            notifySizeChange();
        }
        MainProcessPreference.putInt(getContext(), "key_emoji_menu_dialog_state", 2);
        DefaultImePopupHelper.markDefaultImePopupShown();
        StatisticUtil.recordId(100294);
        if (!isOpen) {
            synchronized (EmojiMenu.class) {
                if (!isOpen) {
                    // The history is reloaded on each open, so a commit in onUpEvent builds on the
                    // latest stored list.
                    mHistoryContent = loadRecentlyEmoji();
                    isOpening = true;
                    isClosing = false;
                    refreshData();
                    setVisibility(View.VISIBLE);
                    mActivePointerId = tracker.pointerId;
                    tracker.emojiMenu = this;
                    isOpen = true;
                    for (int i = 0; i < btns.length; i++) {
                        float offsetX = (float) (radius * Math.sin(startAngle + angle * i));
                        float offsetY = (float) (radius * Math.cos(startAngle + angle * i));
                        // Margins are reset to the resting point first, because a close that is
                        // cut short by this open leaves them at the outer position.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btns[i].getLayoutParams();
                        layoutParams.height = buttonWidth;
                        layoutParams.width = buttonWidth;
                        layoutParams.setMargins(centerX, centerY, 0, 0);
                        btns[i].setLayoutParams(layoutParams);
                        // Each button travels by (offsetX, −offsetY). Its final margins, the
                        // resting point plus that offset truncated to int, are applied when the
                        // animation ends.
                        Animation translateAnimation = animTranslate(offsetX, -offsetY, centerX + (int) offsetX, centerY - (int) offsetY, btns[i], animationTime, true);
                        btns[i].startAnimation(translateAnimation);
                    }
                }
            }
        }
    }

    /**
     * Keeps the stored entries that the filter scene does not remove and whose
     * EmojiUtils.getEmojiLength is positive and equal to their string length, then tops up from
     * DEFAULT_DATA without duplicates. For example, two valid stored entries are joined by the
     * first three defaults not already present. More than five stored entries are all kept, but
     * only the first five reach the buttons.
     */
    private void refreshData() {
        String preList = null;
        String[] emojiMenuList = null;
        ArrayList<String> list = new ArrayList<>();
        preList = emojiMenuProvider.getEmojiList();
        FilterScene scene = EmojiManager.getInstance().getFilterScene(App.getInstance());
        if (!preList.isEmpty()) {
            emojiMenuList = preList.split(":::");
            List<String> wrapList = new ArrayList<>(Arrays.asList(emojiMenuList));
            list = new ArrayList<>();
            for (String source : wrapList) {
                if (scene.isEnabled() && scene.isEmojiRemoved(source)) {
                    continue;
                }
                int emojiCount = EmojiUtils.getEmojiLength(source);
                if (emojiCount > 0 && emojiCount == source.length()) {
                    list.add(source);
                }
            }
        }

        if (list.size() < MENU_ITEM_SUM) {
            for (String source : Arrays.asList(DEFAULT_DATA.split(":::"))) {
                if (list.size() < MENU_ITEM_SUM) {
                    if (!list.contains(source)) {
                        list.add(source);
                    }
                } else {
                    break;
                }
            }
        }
        for (int i = 0; i < btns.length; i++) {
            EmojiTextView textView = btns[i].findViewById(R.id.text);
            ImageView imageView = btns[i].findViewById(R.id.image);
            String source = list.get(i);
            // The tag keeps the unaliased string; onUpEvent commits the tag, not what is
            // displayed.
            btns[i].setTag(source);
            EmojiPickerData.getInstance();
            if (EmojiPickerData.isEnabled() && EmojiPickerData.getInstance().hasEmoji(source)) {
                source = EmojiPickerData.getInstance().getAlias(source);
            }
            // A style image replaces the text when the current style has a drawable for the emoji,
            // which may be an alias.
            if (scene.getCurrentStyle().hasEmoji(source)) {
                imageView.setImageDrawable(scene.getCurrentStyle().getEmojiDrawable(source));
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(source);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scales about the view's centre and keeps the end scale through fillAfter, so a chosen button
     * stays enlarged. The listener does nothing.
     */
    private Animation animScale(float fromX, float fromY, float toX, float toY) {
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        animation.setDuration(scaleTime);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    private Animation animTranslate(final float x, final float y, final int lastX, final int lastY, final View button, long duration, final boolean visable) {
        TranslateAnimation ta = new TranslateAnimation(0, x, 0, y);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the result of a reversed animation: an open ending during a close, or a
                // close ending during an open.
                if (visable && isClosing || (!visable && isOpening)) {
                    return;
                }
                // The animation is cleared and its end position is written into the margins, so
                // the view is actually laid out there.
                button.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
                layoutParams.height = buttonWidth;
                layoutParams.width = buttonWidth;
                layoutParams.setMargins(lastX, lastY, 0, 0);
                button.setLayoutParams(layoutParams);
                if (visable) {
                    // isOpening is cleared before choose(0) because choose returns early while it
                    // is set. As a result, the first button's arrival preselects that button.
                    isOpening = false;
                    if (button == btns[0]) {
                        choose(0);
                    }

                } else {
                    isClosing = false;
                    // Runs once for each button, and every run hides the same menu.
                    setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ta.setDuration(duration);
        return ta;
    }

    private void choose(int index) {
        // Choosing the current index, or choosing during an animation, does nothing.
        if (currentIndex == index || isClosing || isOpening) {
            return;
        }

        if (currentIndex != -1) {
            // The previous button shrinks from 1.7 back to 1.0. choose(-1) only does this and then
            // clears the selection, since no button matches -1.
            Animation animGone = animScale(1.7f, 1.7f, 1.0f, 1.0f);
            btns[currentIndex].startAnimation(animGone);
        }
        for (int i = 0; i < btns.length; i++) {
            if (i == index) {
                Animation animShow = animScale(1.0f, 1.0f, 1.7f, 1.7f);
                btns[i].startAnimation(animShow);

                SoundManager.getInstance();
                SoundManager.vibrateShort();
            }
        }
        currentIndex = index;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onMoveEvent(int x, int y, int pointerId, long eventTime) {
        // Only the pointer that opened the menu can move the selection, and never while an open or
        // close animation runs.
        if (mActivePointerId != pointerId) {
            return;
        }
        if (isClosing || isOpening) {
            return;
        }
        int distanceX = 0;
        int distanceY = 0;
        // A stored coordinate of 0 counts as no previous position.
        if (lastX > 0 && lastY > 0) {
            distanceX = Math.abs(lastX - x);
            distanceY = Math.abs(lastY - y);

            // Moves under 7px on both axes are ignored.
            if (distanceX < 7 && distanceY < 7) {
                return;
            }
        } else {
            // the first move only records the position
            lastX = x;
            lastY = y;
            return;
        }

        lastX = x;
        lastY = y;

        // A touch above the keyboard, or left of a square of side keyboardHeight at the right
        // edge, clears the selection.
        if (y < 0 || x < keyboardWidth - keyboardHeight) {
            choose(-1);
            return;
        }


        // The finger's angle above the horizontal, seen from the keyboard's bottom-right corner.
        // For example, x = W−100 and y = H−100 give atan(1) ≈ 0.785, which the middle formula maps
        // to sector 2.
        double touchAngle = Math.atan((keyboardHeight - y) / (keyboardWidth - x * 1.0f));
        // Inside the corner square the selection stays as it is.
        if (y > keyboardHeight - invalidRect && x > keyboardWidth - invalidRect) {
            return;
        }
        // map the angle in radians to one of the menu sectors
        int index = -1;
        // At the two bounds the middle formula gives 1.125 and 3.875, so it only yields sectors 1
        // to 3.
        if (touchAngle < 0.2454369260617026) {
            index = 0;
        } else if (touchAngle > 1.325359400733194) {
            index = 4;
        } else {
            // Middle sectors each span 0.3927 rad. For example, touchAngle 0.6 gives (0.6 − 0.1963) /
            // 0.3927 + 1 = 2.03, which is index 2.
            index = (int) ((touchAngle - 0.19634954084936207) / 0.39269908169872414 + 1.0);
        }

        if (index >= 0 && index < btns.length) {
            choose(index);
        }
    }

    /**
     * Only the opening pointer's up event commits and closes. The reset position means the next
     * gesture's first move is only recorded.
     */
    @Override
    public void onUpEvent(int x, int y, int pointerId, long eventTime) {
        if (mActivePointerId != pointerId) {
            return;
        }
        lastX = -1;
        lastY = -1;

        if (currentIndex != -1) {
            Object tag = btns[currentIndex].getTag();
            Keyboard2 keyboard2 = null;
            if (InputViewSwitcher.getInstance().ime != null) {
                keyboard2 = InputViewSwitcher.getInstance().ime.controller.inputHandler;
            }
            // The emoji is committed only when the IME and its input handler are available, and it
            // goes into history unless EmojiManager excludes it.
            if ((tag != null) && (tag instanceof String) && (keyboard2 != null)) {
                StatisticUtil.recordId(100293);
                SessionLogHelper.getInstance().log("long_enter_emoji", -1, -1, -1L);
                String emoji = (String) tag;
                EmojiUtils.commitEmoji(keyboard2, emoji, btns[currentIndex], "emojimenu", false);
                if (!EmojiManager.getInstance().isExcludedFromHistory(emoji)) {
                    addItemToHistory(emoji);
                    saveHistory();
                }
            }
        }
        closeMenu();
        // Reset here because closeMenu leaves the index unchanged.
        currentIndex = -1;
    }

    /**
     * An empty preference gives an empty list; otherwise the entries are split on ":::".
     */
    private ArrayList<String> loadRecentlyEmoji() {
        String content = AlredorPreference.getStringPreference(App.getInstance(), "key_recently_emoji", "");
        ArrayList<String> data;
        if (content.isEmpty()) {
            data = new ArrayList<>();
        } else {
            String[] emojis = content.split(":::");
            List<String> wrapList = new ArrayList<>(Arrays.asList(emojis));
            data = new ArrayList<>(wrapList);
        }
        return data;
    }

    /**
     * Joins the history with ":::" immediately and writes it 400ms later on the IME handler. The
     * joined string is fixed at call time, so later changes need another save.
     */
    private void saveHistory() {

        if (mHistoryContent != null) {
            final StringBuffer buffer = new StringBuffer();
            boolean isFirst = true;
            for (String source : mHistoryContent) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buffer.append(":::");
                }
                buffer.append(source);
            }
            InputViewSwitcher.getInstance().ime.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlredorPreference.saveStringPreference(App.getInstance(), "key_recently_emoji", buffer.toString());
                }
            }, 400);
        }
    }

    /**
     * Moves an existing emoji to the front instead of adding a duplicate; the list is not trimmed
     * here.
     */
    private void addItemToHistory(String emoji) {
        if (mHistoryContent == null) return;
        if (mHistoryContent.contains(emoji)) {
            mHistoryContent.remove(emoji);
        }
        mHistoryContent.add(0, emoji);
    }

    @Override
    public boolean isShownInCurrentTracker(int pointerId) {
        // True only while the menu is shown and for a pointer other than the one driving the menu.
        return isShown() && pointerId != mActivePointerId;
    }
}
