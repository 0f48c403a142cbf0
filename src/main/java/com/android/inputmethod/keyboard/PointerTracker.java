package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.inputmethod.keyboard.detector.KeyHysteresis;
import com.android.inputmethod.keyboard.internal.GestureHandler;
import com.baidu.simeji.widget.EmojiMenuBase;

import java.util.ArrayList;

/**
 * Follows one pointer (finger) over the keyboard: on down it finds the key under it and presses it,
 * on move it slides to other keys, on up it sends the key's code (or text) to the keyboard action
 * listener and releases it. A long press opens the key's more keys panel, to which the pointer's
 * later events then go; delete repeats while it is held.
 * <p>
 * The trackers, the listener and the key detector are shared by every keyboard view: the view
 * that is attached registers itself.
 */
public final class PointerTracker {

    /**
     * What a tracker asks of the keyboard view: key previews and redraws, the more keys panel.
     */
    public interface Listener {
        /** Drops every running preview animation. */
        void cancelAllOngoingEvents();

        /** Shows the key's preview. */
        void showKeyPreview(Key2 key);

        /** Hides the key's preview after its linger time. */
        void hideKeyPreviewDelayed(Key2 key);

        void showSlidingKeyPreview(PointerTracker tracker);

        void cancelSlidingKeyPreview();

        void showGestureFloatingPreviewAt(int x, int y);

        void showGesturePreview(PointerTracker tracker, boolean showFloatingPreviewText);

        void showMoreKeysPanel(PointerTracker tracker);

        /** Redraws the key, whose pressed state changed. */
        void updateKeyLabel(Key2 key);

        void onStartInput();

        void onEndInput();
    }

    /**
     * Told when a tracker stops following its pointer.
     */
    public interface TrackerCallback {
        void onTrackerReleased(PointerTracker tracker);
    }

    private static final ArrayList<PointerTracker> trackers = new ArrayList<>();
    private static final ArrayList<PointerTracker> activeTrackers = new ArrayList<>();

    private static Keyboard2 keyboardActionListener = Keyboard2.EMPTY;
    private static Listener trackerListener;
    private static GestureHandler gestureHandler;
    private static KeyHysteresis keyDetector;
    private static boolean dictionaryAvailable;
    private static boolean gestureEnabled;
    private static int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static int keyRepeatStartTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int KEY_REPEAT_INTERVAL = 50;

    /**
     * Removes a released tracker from the active ones.
     */
    public static final TrackerCallback trackerCallback = new TrackerCallback() {
        @Override
        public void onTrackerReleased(PointerTracker tracker) {
            synchronized (activeTrackers) {
                activeTrackers.remove(tracker);
            }
        }
    };

    public final int pointerId;
    public Key2 key;
    public int posX;
    public int posY;
    public int startX;
    public int startY;
    public PagerScroller moreKeysPanel;
    public EmojiMenuBase emojiMenu;

    private Listener listener;
    private boolean inLongPress;
    private boolean isRepeating;
    private int repeatCount;
    private boolean inGesture;
    private boolean isSlidingFromModifier;

    private PointerTracker(int pointerId) {
        this.pointerId = pointerId;
    }

    public static void init(TypedArray mainKeyboardViewAttrs, GestureHandler handler) {
        gestureHandler = handler;
    }

    public static void setKeyboardActionListener(Keyboard2 listener) {
        keyboardActionListener = listener != null ? listener : Keyboard2.EMPTY;
    }

    public static void setTrackerListener(Listener listener) {
        trackerListener = listener;
    }

    public static void setDetector(KeyHysteresis detector) {
        keyDetector = detector;
    }

    public static void setDictionaryAvailable(boolean available) {
        dictionaryAvailable = available;
    }

    public static void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    public static PointerTracker getTracker(int pointerId) {
        synchronized (trackers) {
            for (int i = trackers.size(); i <= pointerId; i++) {
                trackers.add(new PointerTracker(i));
            }
            return trackers.get(pointerId);
        }
    }

    public static int getActiveCount() {
        synchronized (activeTrackers) {
            return activeTrackers.size();
        }
    }

    public static boolean isGestureActive() {
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                if (tracker.inGesture) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Releases the key graphics of every tracker.
     */
    public static void resetAll() {
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                tracker.releaseKeyGraphics(tracker.key);
            }
        }
    }

    /**
     * Stops every tracker: no pending code is sent for the pointers that are down.
     */
    public static void cancelAll() {
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                tracker.cancel();
            }
        }
        synchronized (activeTrackers) {
            activeTrackers.clear();
        }
    }

    /**
     * Forgets the panels and menus the trackers were routing to.
     */
    public static void clearAll() {
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                tracker.moreKeysPanel = null;
                tracker.emojiMenu = null;
            }
        }
    }

    /**
     * Cancels every pending long press, when a menu opens on its own.
     */
    public static void clearLongPressTracker() {
        if (gestureHandler == null) {
            return;
        }
        synchronized (trackers) {
            for (PointerTracker tracker : trackers) {
                gestureHandler.cancelLongPressOf(tracker);
            }
        }
    }

    private Listener listener() {
        return listener != null ? listener : trackerListener;
    }

    public boolean isGestureTracking() {
        return inGesture;
    }

    public boolean isShowingMoreKeysPanel() {
        return moreKeysPanel != null;
    }

    public void getLocation(int[] location) {
        location[0] = posX;
        location[1] = posY;
    }

    /**
     * The press became a long press: its up sends nothing.
     */
    public void onLongPressed() {
        inLongPress = true;
    }

    public void cancelKeyTimers() {
        if (gestureHandler != null) {
            gestureHandler.cancelKeyTimersOf(this);
        }
    }

    /**
     * Shows the key released (after its long press opened a panel).
     */
    public void updateKey(Key2 key) {
        releaseKeyGraphics(key);
    }

    /**
     * Handles the event for the pointer that changed in it (down, up) or for every pointer (move).
     *
     * @param view the keyboard view the event came to
     * @param listenerOverride the view to report to instead of the registered one, or null
     */
    public void processEvent(MotionEvent me, KeyHysteresis detector, MainKeyboardView view,
            Listener listenerOverride) {
        if (detector != null) {
            keyDetector = detector;
        }
        final int action = me.getActionMasked();
        final long eventTime = me.getEventTime();
        if (action == MotionEvent.ACTION_MOVE) {
            final int count = me.getPointerCount();
            for (int i = 0; i < count; i++) {
                final PointerTracker tracker = getTracker(me.getPointerId(i));
                tracker.listener = listenerOverride;
                tracker.onMove((int) me.getX(i), (int) me.getY(i), eventTime);
            }
            return;
        }
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        this.listener = listenerOverride;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDown(x, y, me.getPointerCount() == 1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onUp(x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
    }

    private Key2 detectKey(int x, int y) {
        return keyDetector != null ? keyDetector.detectKey(x, y) : null;
    }

    private void onDown(int x, int y, boolean isSinglePointer) {
        final boolean first;
        synchronized (activeTrackers) {
            first = activeTrackers.isEmpty();
            if (!activeTrackers.contains(this)) {
                activeTrackers.add(this);
            }
        }
        final Listener listener = listener();
        if (first && listener != null) {
            listener.onStartInput();
        }
        posX = startX = x;
        posY = startY = y;
        inLongPress = false;
        isRepeating = false;
        repeatCount = 0;
        moreKeysPanel = null;
        final Key2 key = detectKey(x, y);
        this.key = key;
        if (key == null) {
            return;
        }
        isSlidingFromModifier = key.isModifier();
        keyboardActionListener.onKeyPressed(key.getCode(), 0, isSinglePointer);
        // The listener may have changed the keyboard: the key is looked up again.
        final Key2 newKey = detectKey(x, y);
        this.key = newKey;
        if (newKey == null) {
            return;
        }
        pressKeyGraphics(newKey);
        startKeyTimers(newKey);
    }

    private void onMove(int x, int y, long eventTime) {
        posX = x;
        posY = y;
        if (moreKeysPanel != null) {
            moreKeysPanel.onMoveEvent(moreKeysPanel.translateX(x), moreKeysPanel.translateY(y), pointerId);
            return;
        }
        if (inLongPress) {
            return;
        }
        final Key2 oldKey = this.key;
        if (oldKey != null && oldKey.isOnKey(x, y)) {
            return;
        }
        final Key2 newKey = detectKey(x, y);
        if (newKey == oldKey) {
            return;
        }
        if (oldKey != null && keyDetector != null) {
            // Within the hysteresis distance of the old key the pointer stays on it.
            final int distance = oldKey.squaredDistanceFrom(x, y);
            if (distance < keyDetector.getHysteresisDistanceSquared(isSlidingFromModifier)) {
                return;
            }
        }
        cancelKeyTimers();
        if (oldKey != null) {
            releaseKeyGraphics(oldKey);
            keyboardActionListener.onKeyReleased(oldKey.getCode(), true);
            final Listener listener = listener();
            if (listener != null && isSlidingFromModifier) {
                listener.showSlidingKeyPreview(this);
            }
        }
        this.key = newKey;
        if (newKey != null) {
            keyboardActionListener.onKeyPressed(newKey.getCode(), 0, getActiveCount() <= 1);
            pressKeyGraphics(newKey);
            startKeyTimers(newKey);
        }
    }

    private void onUp(int x, int y, long eventTime) {
        posX = x;
        posY = y;
        cancelKeyTimers();
        final Listener listener = listener();
        if (listener != null) {
            listener.cancelSlidingKeyPreview();
        }
        if (moreKeysPanel != null) {
            final PagerScroller panel = moreKeysPanel;
            moreKeysPanel = null;
            panel.onUpEvent(panel.translateX(x), panel.translateY(y), pointerId, eventTime);
            panel.dismiss();
            release();
            return;
        }
        final Key2 key = this.key;
        if (key != null) {
            releaseKeyGraphics(key);
            if (!inLongPress && !isRepeating) {
                sendKey(key, x, y, false);
            }
            keyboardActionListener.onKeyReleased(key.getCode(), false);
        }
        release();
    }

    private void release() {
        this.key = null;
        inLongPress = false;
        isRepeating = false;
        isSlidingFromModifier = false;
        trackerCallback.onTrackerReleased(this);
        final Listener listener = listener();
        if (getActiveCount() == 0 && listener != null) {
            listener.onEndInput();
        }
    }

    private void cancel() {
        cancelKeyTimers();
        if (key != null) {
            releaseKeyGraphics(key);
        }
        final Listener listener = listener();
        if (listener != null) {
            listener.cancelSlidingKeyPreview();
        }
        if (moreKeysPanel != null) {
            moreKeysPanel.dismiss();
        }
        moreKeysPanel = null;
        inGesture = false;
        release();
    }

    private void sendKey(Key2 key, int x, int y, boolean isKeyRepeat) {
        final int code = key.getCode();
        if (code == Key2.CODE_OUTPUT_TEXT) {
            if (key.getOutputText() != null) {
                keyboardActionListener.onTextInput(key.getOutputText());
            }
        } else if (code != Key2.CODE_UNSPECIFIED) {
            keyboardActionListener.onCodeInput(code, x, y, isKeyRepeat);
        }
    }

    private void pressKeyGraphics(Key2 key) {
        key.pressed = true;
        key.stateFlags |= 1;
        final Listener listener = listener();
        if (listener != null) {
            listener.showKeyPreview(key);
            listener.updateKeyLabel(key);
        }
    }

    private void releaseKeyGraphics(Key2 key) {
        if (key == null) {
            return;
        }
        key.pressed = false;
        key.stateFlags &= ~1;
        final Listener listener = listener();
        if (listener != null) {
            listener.hideKeyPreviewDelayed(key);
            listener.updateKeyLabel(key);
        }
    }

    private void startKeyTimers(Key2 key) {
        if (gestureHandler == null) {
            return;
        }
        if (key.getCode() == -5) {
            gestureHandler.startKeyRepeatTimer(this, keyRepeatStartTimeout);
        } else if (key.hasMoreKeys() || key.isSpecialKey()) {
            gestureHandler.startLongPressTimer(this, longPressTimeout);
        }
    }

    /**
     * Called while delete is held: it is sent again, with the repeat count.
     */
    public void onKeyRepeat() {
        final Key2 key = this.key;
        if (key == null) {
            return;
        }
        isRepeating = true;
        repeatCount++;
        keyboardActionListener.onKeyPressed(key.getCode(), repeatCount, true);
        sendKey(key, posX, posY, true);
        if (gestureHandler != null) {
            gestureHandler.startKeyRepeatTimer(this, KEY_REPEAT_INTERVAL);
        }
    }
}
