/*
 * Shows a more-keys keyboard as a popup placed over an anchor view and turns touches on it into
 * key input. attach stores the anchor, the listener and the target Keyboard2, then updatePosition
 * moves the parent container so the first key's center sits at the anchor point; setTheme restyles
 * the keys and recomputes that position. Down, move and up events come from onTouchEvent or from a
 * caller using translateX and translateY, and they share currentKey and pointerId. Down picks a
 * key, move follows the finger, and up logs statistics and sends the key's code or text to
 * keyListener. The view must sit inside a container view, and a MoreKeysKeyboard must be set
 * before positioning.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.utils.PunctuationUtils;
import com.android.inputmethod.latin.utils.SymbolUtils;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import app.suggestion.InputViewRegistry;
import debug.DebugConfig;

import java.lang.ref.WeakReference;

public class MoreKeysKeyboardView extends BaseKeyboardView implements PagerScroller {
    /**
     * Anchor point given to attach; updatePosition places the container relative to it.
     */
    private int anchorX;
    private int anchorY;
    protected final KeyDetector keyDetector;
    protected Keyboard2 keyListener;
    /**
     * Held weakly; if the anchor is gone, positioning reuses the last window location read into
     * windowLocation.
     */
    private WeakReference<View> anchorView;
    /**
     * Offset of this view's content in the parent's coordinates, which translateX and translateY
     * subtract.
     */
    private int containerX;
    private int containerY;
    private final Drawable dividerDrawable;
    private Key2 currentKey;
    /**
     * Pointer that last went down; move and up events from any other pointer are ignored.
     */
    private int pointerId;
    private PagerScroller.PagerListener moreKeysListener = EMPTY_LISTENER;

    /**
     * Reused buffer for the anchor's location in the window.
     */
    private final int[] windowLocation = new int[2];

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.moreKeysKeyboardViewStyle);
    }

    public MoreKeysKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreKeysKeyboardView, defStyle, R.style.MoreKeysKeyboardView);
        // Alpha 128 of 255 draws the divider at about half opacity.
        this.dividerDrawable = a.getDrawable(R.styleable.MoreKeysKeyboardView_moreDivider);
        if (this.dividerDrawable != null) {
            this.dividerDrawable.setAlpha(128);
        }
        a.recycle();
        // Built with the slide-allowance dimension; findKeyAt asks it for the key at each touch.
        this.keyDetector = new NearestKeyDetector(getResources().getDimension(R.dimen.config_more_keys_keyboard_slide_allowance));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ends the show-panel timing on every draw.
        KeyboardTracker.endTiming("event_show_more_keyboard");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Keyboard keyboard = getKeyboard();
        // When a keyboard is set, the size is exactly the keyboard plus padding, whatever the
        // parent's measure specs are.
        if (keyboard != null) {
            setMeasuredDimension(keyboard.width + (getPaddingLeft() + getPaddingRight()), keyboard.height + (getPaddingTop() + getPaddingBottom()));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected final void drawKeyLabel(Key2 key, Canvas canvas, Paint paint, KeyStyle labelStyle) {
        int keyHeight;
        // Only a DividerKey, and only when a divider drawable is configured, draws the drawable;
        // every other key draws its label as usual.
        if (!(key instanceof Key2.BaseKey) || !(key instanceof MoreKeysKeyboard.DividerKey) || this.dividerDrawable == null) {
            super.drawKeyLabel(key, canvas, paint, labelStyle);
            return;
        }
        int keyWidth = key.getWidth();
        keyHeight = key.getHeight();
        // Centers the divider in the key, with its width capped at the key width: a 16 by 100 key
        // with a 2 by 60 drawable draws it at 7, 20.
        int dividerSize = Math.min(this.dividerDrawable.getIntrinsicWidth(), keyWidth);
        int dividerHeight = this.dividerDrawable.getIntrinsicHeight();
        drawDrawable(canvas, this.dividerDrawable, (keyWidth - dividerSize) / 2, (keyHeight - dividerHeight) / 2, dividerSize, dividerHeight);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // Offsets by the negative padding plus the vertical correction, so view coordinates map
        // onto keyboard coordinates.
        this.keyDetector.setKeyboard(keyboard, (float) (-getPaddingLeft()), ((float) (-getPaddingTop())) + getVerticalCorrection());
    }

    @Override
    public final void attach(View anchor, PagerScroller.PagerListener listener, int x, int y, Keyboard2 keyListener) {
        this.moreKeysListener = listener;
        this.keyListener = keyListener;
        this.anchorView = new WeakReference<View>(anchor);
        this.anchorX = x;
        this.anchorY = y;
        updatePosition();
        // The listener is told only after the container has been placed.
        listener.onPageChanged(this);
    }

    private void updatePosition() {
        View container = getContainerView();
        // Left edge that puts the first key's center at anchorX after both views' left padding:
        // anchorX 300 with defaultCoordX 136 and no padding gives 164.
        int x = this.anchorX - getDefaultCoordX() - container.getPaddingLeft() - getPaddingLeft();
        // Top edge that puts the container's bottom, less the bottom padding, at anchorY.
        int y = this.anchorY - container.getMeasuredHeight() + container.getPaddingBottom() + getPaddingBottom();
        int pw = 0;
        if (this.anchorView != null && this.anchorView.get() != null) {
            this.anchorView.get().getLocationInWindow(this.windowLocation);
            pw = this.anchorView.get().getMeasuredWidth() - container.getMeasuredWidth();
        }
        // x is clamped to 0..pw, the room left inside the anchor's width: anchor width 1080 and
        // container width 368 give pw 712, so 164 stays and -20 becomes 0.
        container.setX((float) (this.windowLocation[0] + Math.max(0, Math.min(pw, x))));
        container.setY((float) (this.windowLocation[1] + y));
        // Stored from x and y before the window offset and the clamp are added.
        this.containerX = x + container.getPaddingLeft();
        this.containerY = y + container.getPaddingTop();
    }

    protected int getDefaultCoordX() {
        // Requires the current keyboard to be a MoreKeysKeyboard.
        return ((MoreKeysKeyboard) getKeyboard()).defaultCoordX;
    }

    @Override
    public final void onDownEvent(int x, int y, int ptr) {
        this.pointerId = ptr;
        // Presses the key under the point and records which pointer owns the gesture.
        this.currentKey = findKeyAt(x, y);
    }

    @Override
    public final void onMoveEvent(int x, int y, int ptr) {
        if (this.pointerId != ptr) {
            return;
        }
        boolean hadKey = this.currentKey != null;
        if (this.currentKey != null) {
            this.currentKey.getCode();
        }
        this.currentKey = findKeyAt(x, y);
        // Sliding off every key after being on one tells the listener through onPageStart.
        if (hadKey && this.currentKey == null) {
            this.moreKeysListener.onPageStart();
        }
    }

    @Override
    public final void onUpEvent(int x, int y, int ptr, long eventTime) {
        if (this.pointerId == ptr) {
            this.currentKey = findKeyAt(x, y);
            if (this.currentKey != null) {
                // A key with a hint is recorded in the session log with the touch point and time.
                if (this.currentKey.getHint() != null) {
                    SessionLogHelper.getInstance().logKeyPress(this.currentKey.getHint(), x, y, eventTime);
                }
                releaseKey(this.currentKey);
                Key2 releasedKey = this.currentKey;
                int code = releasedKey.getCode();
                // Per-symbol statistics for the listed codes; 46 and any unlisted code log nothing
                // here.
                switch (code) {
                    case 34:
                        StatisticLogger.logEvent(100263, "\"");
                        break;
                    case -11:
                        StatisticLogger.logEventById(100023);
                        break;
                    case -10:
                        StatisticLogger.logEventById(100024);
                        break;
                    case 37:
                        StatisticLogger.logEvent(100263, "%");
                        break;
                    case 38:
                        StatisticLogger.logEvent(100263, "&");
                        break;
                    case 39:
                        StatisticLogger.logEvent(100263, "'");
                        break;
                    case 40:
                        StatisticLogger.logEvent(100263, "(");
                        break;
                    case 41:
                        StatisticLogger.logEvent(100263, ")");
                        break;
                    case 43:
                        StatisticLogger.logEvent(100263, "+");
                        break;
                    case 44:
                        StatisticLogger.logEventById(100026);
                        break;
                    case 45:
                        StatisticLogger.logEvent(100263, "-");
                        break;
                    case 46:
                        break;
                    case 47:
                        StatisticLogger.logEvent(100263, "/");
                        break;
                    case 58:
                        StatisticLogger.logEvent(100263, ":");
                        break;
                    case 59:
                        StatisticLogger.logEvent(100263, ";");
                        break;
                    default:
                        break;
                }
                handleInput:
                {
                    // CODE_UNSPECIFIED sends no input. CODE_OUTPUT_TEXT and 32 send the key's output
                    // text instead of a code.
                    if (code == Key2.CODE_UNSPECIFIED) {
                        break handleInput;
                    }
                    if (code == Key2.CODE_OUTPUT_TEXT) {
                        this.keyListener.onTextInput(this.currentKey.getOutputText());
                        break handleInput;
                    }
                    if (code == 32) {
                        this.keyListener.onTextInput(this.currentKey.getOutputText());
                        break handleInput;
                    }
                    // Code 44 skips the keyboard-type checks below and goes straight to sending.
                    if (code == 44) {
                        StatisticLogger.logEventById(100205);
                    } else {
                        StatisticLogger.logEvent(200220, InputTextUtils.keyCodeToName(code));
                        Keyboard keyboard = InputViewRegistry.getInstance().getKeyboard();
                        // Without a shown keyboard and its id the key is not sent.
                        if (keyboard == null) {
                            break handleInput;
                        }
                        KeyboardId keyboardId = keyboard.keyboardId;
                        if (keyboardId == null) {
                            break handleInput;
                        }
                        // At most one branch logs, chosen by the shown keyboard: emoji first, then
                        // a symbol keyboard with a math or arrow code, then tablet mode for any
                        // code except 46.
                        if (keyboardId.isEmojiKeyboard()) {
                            if (InputTextUtils.isCurrencySymbol(this.currentKey.getLabel())) {
                                StatisticLogger.logEvent(200801, AreaUtils.getSubtypeParams() + "|" + this.currentKey.getLabel());
                            }
                            if (PunctuationUtils.isSpecialPunctuation(code)) {
                                StatisticLogger.logEvent(200240, InputTextUtils.keyCodeToName(code));
                            }
                        } else if (keyboardId.isSymbolKeyboard() && SymbolUtils.isMathOrArrowSymbol(code)) {
                            StatisticLogger.logEvent(200242, InputTextUtils.keyCodeToName(code));
                        } else if (KeyboardId.isTabletMode(keyboardId.mode) && this.currentKey.getCode() != 46) {
                            if (InputTextUtils.isCurrencySymbol(this.currentKey.getLabel())) {
                                StatisticLogger.logEvent(200799, AreaUtils.getSubtypeParams() + "|" + this.currentKey.getLabel());
                            }
                            if (InputTextUtils.isWordCodePoint(releasedKey.getCode())) {
                                StatisticLogger.logEventById(200290);
                            }
                            Keyboard openKeyb = getKeyboard();
                            // Logs the code, this panel's element id and whether the parent key is
                            // enabled; a missing parent counts as disabled.
                            if (openKeyb != null && (openKeyb instanceof MoreKeysKeyboard)) {
                                Key2 parentKey = ((MoreKeysKeyboard) openKeyb).parentKey;
                                boolean parentEnabled = true;
                                if (parentKey == null || !parentKey.isEnabled()) {
                                    parentEnabled = false;
                                }
                                StatisticLogger.logEvent(200740, InputTextUtils.keyCodeToName(code) + "|" + openKeyb.keyboardId.elementId + "|" + String.valueOf(parentEnabled));
                            }
                            KeyboardTracker.recordPendingEvent();
                        }
                    }
                    // Touch coordinates are passed on only when this panel has a key with that
                    // code; otherwise -1, -1 is sent.
                    if (getKeyboard().getKeyByCode(code) != null) {
                        this.keyListener.onCodeInput(code, x, y, false);
                    } else {
                        this.keyListener.onCodeInput(code, -1, -1, false);
                    }
                }
                // Runs after every exit from handleInput, so the next gesture starts with no
                // current key.
                this.currentKey = null;
            }
        }
    }

    /**
     * Moves the pressed state to the key at the point: the old key is released and the new one
     * pressed and redrawn, and nothing changes when the key is the same. A code 32 key counts only
     * when the point lies inside it, and pressing a new code 32 key vibrates briefly.
     */
    private Key2 findKeyAt(int x, int y) {
        Key2 oldKey = this.currentKey;
        Key2 key = this.keyDetector.detectKey(x, y);
        if (key != null && key.getCode() == 32 && !key.containsPoint(x, y)) {
            return null;
        }
        if (key == oldKey) {
            return key;
        }
        if (oldKey != null) {
            releaseKey(oldKey);
            invalidateKey(oldKey);
        }
        if (key != null) {
            pressKey(key);
            invalidateKey(key);
        }
        if (key == null || key.getCode() != 32) {
            return key;
        }
        SoundManager.getInstance();
        SoundManager.vibrateShort();
        return key;
    }

    private void releaseKey(Key2 key) {
        key.pressed = false;
        invalidateKey(key);
    }

    private void pressKey(Key2 pressKey) {
        pressKey.pressed = true;
        invalidateKey(pressKey);
    }

    @Override
    public final void dismiss() {
        // Does nothing when the container is detached; otherwise it only calls onPageEnd.
        if (isShowing()) {
            this.moreKeysListener.onPageEnd();
        }
    }

    @Override
    public final int translateX(int pointX) {
        // Maps a point in the container's parent coordinates into this view, using the offset set
        // by updatePosition.
        return pointX - this.containerX;
    }

    @Override
    public final int translateY(int pointY) {
        return pointY - this.containerY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For ACTION_MOVE the action index is 0, so the first pointer's position is used;
        // onMoveEvent drops it unless that pointer is the tracked one.
        int action = event.getActionMasked();
        long eventTime = event.getEventTime();
        int index = event.getActionIndex();
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        int ptr = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDownEvent(x, y, ptr);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUpEvent(x, y, ptr, eventTime);
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveEvent(x, y, ptr);
                break;
            default:
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    private View getContainerView() {
        // The parent is the popup container that gets moved, measured and attached; the view must
        // already be inside it.
        return (View) getParent();
    }

    @Override
    public final void bindContainer(ViewGroup container) {
        // Detaches the container from any old parent first, since addView fails for a view that
        // still has a parent; a null container only detaches.
        removeFromParent();
        if (container != null) {
            container.addView(getContainerView());
        }
    }

    @Override
    public final void removeFromParent() {
        View containerView = getContainerView();
        ViewGroup parent = (ViewGroup) containerView.getParent();
        if (parent != null) {
            parent.removeView(containerView);
        }
    }

    @Override
    public final boolean isShowing() {
        // Counts as showing while the container is attached to a parent.
        return getContainerView().getParent() != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void setTheme(@NonNull ThemeApi theme) {
        super.setTheme(theme);
        if (theme instanceof SkinTheme) {
            boolean custom;
            SkinTheme skin = (SkinTheme) theme;
            boolean hasPadding = false;
            // Skins other than the three flagged kinds lose any padding, which changes the
            // measured size and the position computed below.
            if (getPaddingTop() > 0 || getPaddingBottom() > 0 || getPaddingLeft() > 0 || getPaddingRight() > 0) {
                hasPadding = true;
            }
            if (skin.white || skin.xiaomi || skin.black) {
                custom = true;
            } else {
                custom = false;
            }
            if (!custom && hasPadding) {
                setPadding(0, 0, 0, 0);
            }
        }
        setBackgroundDrawable(theme.getDrawable("keyboard", "more_pannel_background"));
        // Re-measures the container so updatePosition uses its current height.
        getContainerView().measure(-2, -2);
        Drawable compat = null;
        // The theme's picture background is looked up only when the orientation is not landscape.
        if (getResources().getConfiguration().orientation != 2) {
            compat = theme.getDrawable("keyboard", "more_key_background_pic");
        }
        // Debug builds always use the tinted base drawable; otherwise the picture is used when
        // present, with the tinted base as fallback.
        if (DebugConfig.isDebugEnabled()) {
            Drawable drawable = getResources().getDrawable(R.drawable.skin_base_keyboard_more_key_background);
            ColorStateList backgroundColors = theme.getColorStateList("keyboard", "more_key_background");
            setKeyBackground(new ColorFilterStateListDrawable(drawable, backgroundColors));
        } else if (compat != null) {
            setKeyBackground(compat);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.skin_base_keyboard_more_key_background);
            ColorStateList backgroundColors = theme.getColorStateList("keyboard", "more_key_background");
            setKeyBackground(new ColorFilterStateListDrawable(drawable, backgroundColors));
        }
        this.keyDrawParams.textColor = theme.getResourceId("keyboard", "more_key_color");
        this.keyDrawParams.pressedTextColor = theme.getResourceId("keyboard", "more_pressed_key_color");
        this.keyDrawParams.textOffset = 0;
        // Padding and size may have changed, so position and all keys are redone; getDefaultCoordX
        // needs a MoreKeysKeyboard to be set already.
        updatePosition();
        invalidateAllKeys();
    }
}
