/*
 * Scrolls one keyboard row sideways between a number layout and an emoji layout, driven by touch
 * drags, snap animations and a guide animation. setKeyboard decides whether scrolling is enabled,
 * finds the row's bounds and dot centre, and hooks the row's digit and emoji keys to two
 * providers. Both providers derive their values from the shared scrollX. onTouchEvent moves
 * scrollX during a drag and starts a snap animation on release. computeScroll advances whichever
 * Scroller is active, and draw paints two indicator dots. scrollTo applies each drag or animation
 * step and calls notifyScrollChanged, which redraws the dynamic keys.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import bolts.Continuation;
import bolts.Task;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.keyboard.emoji.EmojiKey;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.abtest.AbTestManager;

import app.suggestion.InputViewRegistry;
import app.theme.reset.ThemeCleaner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 滚动键盘
 */
public final class MainKeyboardScrollFacade {
    private final MainKeyboardView view;
    private Paint paint;
    /**
     * Resolved on the first draw and then kept for this instance.
     */
    Integer hintColor;

    private boolean enabled;
    /**
     * scrollX is the row's horizontal offset: 0 shows the number layout, and plus or minus the
     * view width shows the emoji layout. scrollTo keeps it within one period of twice the width.
     */
    protected int scrollX, scrollY;
    /**
     * -1 means no gesture is in progress. These are set on down and cleared on release.
     */
    private int downX = -1;
    private int downY = -1;
    private int moveX = -1;
    /**
     * X of the previous move event. Each scroll step is the difference from it.
     */
    private int lastX = -1;
    private boolean touchMoved;
    /**
     * Set when a drag that began in the row leaves it before passing the slop. The rest of that
     * gesture is then ignored.
     */
    private boolean touchOutside;
    private int touchSlop;

    /**
     * Centre of the indicator dots. It stays -1 until setKeyboard finds the scroll row.
     */
    private int centerX = -1, centerY = -1;
    private Keyboard keyboard;
    /**
     * Union of the scroll row's hit boxes. A drag scrolls only if it went down inside it.
     */
    private Rect bounds = new Rect();
    /**
     * Added to event coordinates, so touches are compared in the same space as the key hit boxes.
     */
    private int touchOffsetX, touchOffsetY;

    private Context context;
    private Scroller scroller;
    /**
     * Drives the guide animation, while scroller drives drag snapping. computeScroll reads only
     * one of them, chosen by guideAnimating.
     */
    private Scroller guideScroller;
    private boolean guideAnimating;

    /**
     * Sets the direction of the guide animation and, together with the guide flag, stroke mode.
     */
    private boolean rtl;

    /**
     * Given to digit keys: folds scrollX into -W..W by one 2W period. With W = 1080, -1500 becomes
     * 660 and 1500 becomes -660.
     */
    private final KeyCodeProvider leftWrapper = new KeyCodeProvider() {
        @Override
        public int getKeyCode() {
            int offset = getScrollX();

            if (offset < -view.getWidth()) {
                return offset + view.getWidth() * 2;
            } else if (offset > view.getWidth()) {
                return offset - view.getWidth() * 2;
            }

            return offset;
        }
    };

    /**
     * Given to emoji keys: a positive scrollX is shifted down by 2W, so with W = 1080, 500 becomes
     * -1660. Zero and negative values pass through unchanged.
     */
    private final KeyCodeProvider rightWrapper = new KeyCodeProvider() {
        @Override
        public int getKeyCode() {
            int offset = getScrollX();

            if (offset > 0) {
                return offset - view.getWidth() * 2;
            }

            return offset;
        }
    };

    MainKeyboardScrollFacade(MainKeyboardView view) {
        this.view = view;
        this.paint = new Paint();
        paint.setAntiAlias(true);

        context = view.getContext();
        scroller = new Scroller(context, quinticInterpolator);
        guideScroller = new Scroller(context, new AccelerateDecelerateInterpolator());

        // Paging slop: a drag must get further than this from the down point before it scrolls.
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();

        rtl = AbTestManager.getInstance().isFirstLineEmoji();
    }

    /**
     * Resets all scroll state for a new keyboard. Scrolling is enabled only when the layout,
     * number-row, controller and emoji-bar checks pass and the recent emojis are not known to be
     * empty. Otherwise the method only refreshes, with scrolling disabled.
     */
    public void setKeyboard(Keyboard keyboard, float touchOffsetX, float touchOffsetY) {
        this.keyboard = keyboard;
        this.touchOffsetX = (int) touchOffsetX;
        this.touchOffsetY = (int) touchOffsetY;

        centerX = centerY = -1;
        downX = downY = -1;
        scrollX = 0;
        scroller.abortAnimation();
        guideScroller.abortAnimation();

        enabled = false;
        // 是否显示NumEmojiBar
        if (FileValidator.isValid(keyboard.keyboardId.layoutSet)
                && !KeyboardLayoutUtils.isKeyboardLayoutSupported(keyboard.keyboardId.layoutSubtype)
                && keyboard.keyboardId.hasNumberRow
                && InputViewRegistry.getInstance().controller != null) {
            InputViewRegistry.getInstance();
            // recentEmojiEmpty is static, so once any instance has found the recent emojis empty,
            // later keyboards keep scrolling disabled.
            if (KeyboardLayoutUtils.shouldShowEmojiBar()
                    && (recentEmojiEmpty == null || !recentEmojiEmpty)) {
                enabled = true;
                resetScrollX();

                if (DebugLog.DEBUG) {
                    DebugLog.d("MainKeyboardScrollFacade", "setKeyboard scrollX = " + scrollX);
                }

                int minX = 0;
                int minY = 0;
                int maxX = 0;
                int maxY = 0;

                if (this.keyboard != null) {
                    List<Key2> list = this.keyboard.keys;
                    for (int i = 0; i < list.size(); i++) {
                        Key2 key = list.get(i);
                        if (key.inScrollRow) {
                            // centerY comes from the first scroll-row key in list order: its drawn
                            // top, plus its draw offset, plus half a key height.
                            if (centerY == -1) {
                                centerY = key.getDrawY() + key.getDrawOffsetY() + this.keyboard.keyHeight / 2;
                            }

                            // Digit keys and emoji keys read different providers, so the two
                            // layouts use different wraps of the same scrollX.
                            if (Character.isDigit(key.getCode())) {
                                key.setKeyCodeProvider(leftWrapper);
                            } else if (key instanceof EmojiKey) {
                                key.setKeyCodeProvider(rightWrapper);
                            }

                            // The extents start from 0, so the bounds always include the origin as
                            // well as every scroll-row hit box.
                            if (key.hitBox.left < minX) {
                                minX = key.hitBox.left;
                            }

                            if (key.hitBox.top < minY) {
                                minY = key.hitBox.top;
                            }

                            if (key.hitBox.right > maxX) {
                                maxX = key.hitBox.right;
                            }

                            if (key.hitBox.bottom > maxY) {
                                maxY = key.hitBox.bottom;
                            }
                        }
                    }
                }

                bounds = new Rect(minX, minY, maxX, maxY);
                // Places the dot centre a quarter of the width left of the row centre: bounds
                // 0..1080 give 540 - 270 = 270.
                centerX = bounds.centerX() - bounds.width() / 4;

                // 延后一点执行
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // 显示导航
                        if (!KeyboardLayoutUtils.shouldShowGuideAnim()) {
                            if (DebugLog.DEBUG) {
                                DebugLog.d("MainKeyboardScrollFacade", "start guide Anim ：guid");
                            }
                            guideAnimating = true;

                            // Runs after setKeyboard returns, using the view width at that time.
                            // The first leg moves half a width over 1500 ms: from 0 to -W/2, or
                            // with rtl from W to 3W/2. computeScroll starts the second leg when
                            // this one ends.
                            int startX = rtl ? view.getWidth() : 0;
                            int dx = rtl ? view.getWidth() : -view.getWidth();
                            guideScroller.startScroll(startX, 0,
                                    dx / 2, 0,
                                    1500);
                            notifyScrollChanged();
                        }
                    }
                });

                notifyScrollChanged();

                // check num Anim and emoji empty
                if (recentEmojiEmpty == null && isStrokeMode()) {
                    // Runs only while the static result is unknown and stroke mode is on. The
                    // query runs on a background thread and its result is applied on the UI
                    // thread.
                    Task.callInBackground(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return KeyboardEvents.getInstance().bridge.isRecentEmojiEmpty();
                        }
                    }).continueWith(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            // Stored in the static field, so later setKeyboard calls on any
                            // instance skip the query and, if the value is true, stay disabled.
                            recentEmojiEmpty = task.getResult();

                            if (recentEmojiEmpty) {
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("MainKeyboardScrollFacade", "recent emoji is empty");
                                }

                                // 无最近使用表情
                                enabled = false;
                                // 关闭表情动画
                                stopGuideAnimation();
                                // 界面刷新
                                scrollX = 0;
                                notifyScrollChanged();
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
                // Returning here skips the refresh at the end, since this path has already
                // refreshed.
                return;
            }
        }

        notifyScrollChanged();
    }

    /**
     * Handles horizontal scrolling of the number/emoji row.
     *
     * @param me the touch event
     * @return true if the event was consumed by scrolling
     */
    public boolean onTouchEvent(MotionEvent me) {
        if (!enabled) {
            return false;
        }

        // Any touch during the guide stops it, resets the offset and leaves the event unconsumed.
        if (guideAnimating) {
            stopGuideAnimation();
            return false;
        }

        // Coordinates of the pointer that caused this event, shifted into keyboard space.
        final int index = me.getActionIndex();
        int ix = (int) me.getX(index) + touchOffsetX;
        int iy = (int) me.getY(index) + touchOffsetY;

        switch (me.getAction()) {
            // Also reached by every action other than down and move, such as a second pointer
            // going down or up.
            default: // touch up or cancel
                final boolean scrolled;
                // The row is already at a rest position (number row at 0, emoji row at ±W), so
                // there is nothing to snap.
                if (scrollX == 0 || scrollX == -view.getWidth() || scrollX == view.getWidth()) {
                    scrolled = false;
                } else {
                    // already scrolled,check to see if it snaps back
                    int diff = view.getWidth() / 4;
                    // Picks the animation delta from the total drag lastX - downX. Beyond a
                    // quarter width the row moves on to the next rest position in the drag
                    // direction; otherwise it returns. With W = 1080 and scrollX = -300 after a
                    // drag of -300 (< -270), end = -(1080 - 300) = -780 and the row stops at
                    // -1080. From -100 after a drag of -100, end = 100 and the row stops at 0.
                    final int width = view.getWidth();
                    int currentPosition = Math.abs(scrollX) % width;
                    int end;
                    int mscrollX = lastX - downX;
                    if (mscrollX > diff) {// right
                        end = scrollX > 0 ? width - currentPosition : currentPosition;
                    } else if (mscrollX < -diff) {// left
                        end = scrollX < 0 ? -(width - currentPosition) : -currentPosition;
                    } else if (mscrollX > 0) {// back right
                        end = scrollX > 0 ? -currentPosition : -(width - currentPosition);
                    } else { //back left
                        end = scrollX >= 0 ? width - currentPosition : currentPosition;
                    }

                    // startScroll takes a delta, so the animation ends at scrollX + end, using
                    // Scroller's default duration.
                    scroller.startScroll(scrollX, 0, end, 0);
                    notifyScrollChanged();
                    scrolled = true;
                }

                // Clears the gesture so the next one starts fresh. True is returned only when a
                // snap animation started.
                downX = downY = -1;
                touchMoved = false;
                touchOutside = false;
                return scrolled;

            case MotionEvent.ACTION_DOWN: // touch down
                downX = ix;
                downY = iy;
                lastX = downX;

                touchMoved = false;
                touchOutside = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!bounds.contains(downX, downY)) { // only scroll when the touch started inside the row
                    break;
                }

                // A gesture that has left the row stays ignored until release.
                if (touchOutside) {
                    return false;
                }

                // Leaving the row before the slop is passed gives up the gesture. Once scrolling
                // has started, the finger may move outside the row.
                if (!bounds.contains(ix, iy) && !touchMoved) {
                    touchOutside = true;
                    break;
                }

                moveX = ix;
                // The slop is measured from the down point, while each scroll step is measured
                // from lastX.
                if (Math.abs(this.moveX - downX) > touchSlop) {
                    touchMoved = true;
                    final int diff = this.moveX - lastX;
                    lastX = this.moveX;
                    scrollTo(scrollX + diff, scrollY + 0);
                    return true;
                }
                // lastX is updated even below the slop, so the first scroll step is only the move
                // since the previous event, with no jump.
                lastX = this.moveX;
                break;
        }

        return false;
    }

    /**
     * Applies the active Scroller's position. When the first guide leg ends it starts the second
     * leg, and when that leg ends it clears guideAnimating.
     */
    public void computeScroll() {
        if (!enabled) {
            return;
        }
        
        Scroller mscroller = guideAnimating ? guideScroller : scroller;

        if (mscroller.computeScrollOffset()) {
            scrollTo(mscroller.getCurrX(), mscroller.getCurrY());
            notifyScrollChanged();
        } else {
            // The first leg started at 0 or W, and the second starts at -W/2, so the end of the
            // second leg takes the else branch. The second leg runs from -W/2 to 0, or with rtl
            // from -W/2 to -W. -W/2 is 3W/2 less one 2W period, so in the rtl case the row
            // continues from where the first leg stopped.
            if (guideAnimating && mscroller.isFinished() && (mscroller.getStartX() == 0 || mscroller.getStartX() == view.getWidth())) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("MainKeyboardScrollFacade", "start guid anim : resume");
                }

                int dx = rtl ? -view.getWidth() : view.getWidth();
                int startX = -view.getWidth() / 2;
                mscroller.startScroll(startX, 0, dx / 2, 0, 1500);
                notifyScrollChanged();
                // check once
                AlredorMultiProcessPreference.saveBooleanPreference(view.getContext(), "num_emoji_bar_guide_anim", true);
            } else if (guideAnimating) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("MainKeyboardScrollFacade", "guid anim complete");
                }
                guideAnimating = false;
            }
        }
    }

    /**
     * Draws two dots of radius keyHeight / 4 at centerX ∓ 1.5 * horizontalGap (a gap of 10 gives
     * ±15), in opposite styles. In stroke mode the left dot is outlined and the right one filled;
     * otherwise it is the reverse.
     */
    public void draw(Canvas canvas) {
        if (!enabled) {
            return;
        }

        // The colour is taken from the view's theme, else the current theme, else a built-in
        // colour.
        if (hintColor == null) {
            ThemeApi theme = view.getTheme() != null ? view.getTheme() : ThemeManager2.getInstance().currentTheme;
            if (theme == null) {
                hintColor = context.getResources().getColor(R.color.skin_white_hint_key_color);
            } else {
                hintColor = theme.getResourceId("keyboard", "hint_key_color");
            }
        }

        paint.setColor(hintColor);
        paint.setStyle(isStrokeMode() ? Paint.Style.STROKE : Paint.Style.FILL);
        final int radius = keyboard.keyHeight / 4;
        int offset = (int) (keyboard.horizontalGap * 1.5);
        canvas.drawCircle(centerX - offset, centerY, radius, paint);

        paint.setStyle(!isStrokeMode() ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawCircle(centerX + offset, centerY, radius, paint);
    }

    /**
     * Quintic ease-out: (t - 1)^5 + 1 maps 0 to 0 and 1 to 1, moving fast at first and slowing
     * toward the end. For example, t = 0.5 gives 0.96875.
     */
    private final static Interpolator quinticInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };

    /**
     * Redraws the dynamic keys so they pick up the current offset from their providers.
     */
    private void notifyScrollChanged() {
        view.invalidateDynamicKeys();
        // clearRecentEmojis runs on every notification made while the offset is 0, not only on
        // arrival there.
        if (scrollX == 0) {
            ThemeCleaner.clearRecentEmojis();
        }
    }

    public int getScrollX() {
        return scrollX;
    }

    /**
     * Applies a new offset and wraps it by one 2W period once it reaches ±2W. At a rest position
     * it logs and saves which layout is showing, then refreshes. An unchanged value does nothing,
     * so each arrival at a rest position is recorded once.
     */
    private void scrollTo(int x, int y) {
        if (scrollX != x || scrollY != y) {
            scrollX = x;
            scrollY = y;

            // Performs a single wrap step: with W = 1080, 2200 becomes 40 and -2160 becomes 0.
            if (scrollX <= -view.getWidth() * 2) {
                scrollX += view.getWidth() * 2;
            } else if (scrollX >= view.getWidth() * 2) {
                scrollX -= view.getWidth() * 2;
            }

            if (scrollX == -view.getWidth() || scrollX == view.getWidth()) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("MainKeyboardScrollFacade", "scroll to emoji bar");
                }
                StatisticLogger.logEvent(200352, "emoji");
                AlredorMultiProcessPreference.saveBooleanPreference(view.getContext(), "num_emoji_bar_show_emoji", true);
            } else if (scrollX == 0) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("MainKeyboardScrollFacade", "scroll to num bar");
                }
                StatisticLogger.logEvent(200352, "num");
                AlredorMultiProcessPreference.saveBooleanPreference(view.getContext(), "num_emoji_bar_show_emoji", false);
            }

            notifyScrollChanged();
        }
    }

    /**
     * True when shouldShowEmojiBar is true, or when the guide check is false and rtl is set. It
     * decides the start offset and which dot is filled.
     */
    public boolean isStrokeMode() {
        return KeyboardLayoutUtils.shouldShowEmojiBar() || (!KeyboardLayoutUtils.shouldShowGuideAnim() && rtl);
    }

    /**
     * Aborts the guide and returns to the start offset without a refresh. It also saves the guide
     * flag, so the guide counts as shown.
     */
    private void stopGuideAnimation() {
        if (guideAnimating) {
            if (DebugLog.DEBUG) {
                DebugLog.d("MainKeyboardScrollFacade", "stop guid Anim");
            }

            guideAnimating = false;
            guideScroller.abortAnimation();
            resetScrollX();

            AlredorMultiProcessPreference.saveBooleanPreference(view.getContext(), "num_emoji_bar_guide_anim", true);
        }
    }

    /**
     * Start offset: minus the screen width in stroke mode, otherwise 0 (the number layout). It
     * bypasses scrollTo, so nothing is logged or saved.
     */
    private void resetScrollX() {
        scrollX = (isStrokeMode() ? -KeyboardHeightManager.getScreenWidth(view.getContext()) : 0);
    }

    /**
     * Static, so the result is shared by all instances; null means it has not been checked yet.
     */
    private static Boolean recentEmojiEmpty;
}
