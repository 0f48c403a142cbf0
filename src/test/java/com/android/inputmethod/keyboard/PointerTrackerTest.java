/*
 * Drives the parsed alphabet keyboard through MainKeyboardView.onTouchEvent with motion events
 * aimed at key centres, and keeps every code the action listener receives in a list that each test
 * then checks. setUp must run before any touch, because the view needs its parent, keyboard and
 * listener set first. A press alone sends nothing: the code goes out on the lift, for the key
 * under the finger at that moment.
 */
package com.android.inputmethod.keyboard;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.KeyboardLayoutParserTest;
import com.baidu.simeji.inputview.KeyboardActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Touches on the main keyboard view, holding the parsed qwerty keyboard, reach the keyboard
 * action listener as key codes (MainKeyboardView -> PointerTracker -> Keyboard2.onCodeInput).
 */
@RunWith(RobolectricTestRunner.class)
public class PointerTrackerTest {

    /**
     * Codes in the order onCodeInput received them; JUnit builds a new instance for each test, so
     * each test starts with an empty list.
     */
    private final List<Integer> codes = new ArrayList<>();
    private MainKeyboardView view;
    private Keyboard keyboard;

    @Before
    public void setUp() {
        keyboard = KeyboardLayoutParserTest.load(KeyboardId.ELEMENT_ALPHABET);
        view = new MainKeyboardView(RuntimeEnvironment.getApplication(), null);
        view.setKeyboardViewParent(KeyboardActionListener.emptyListener);
        view.setKeyboard(keyboard);
        view.setKeyboardActionListener(new Keyboard2.Adapter() {
            @Override
            public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
                // Only the code is kept; the coordinates and the repeat flag are not checked.
                codes.add(code);
            }
        });
    }

    private void touch(int action, Key2 key) {
        // Down time and event time are both the current uptime; the last argument, 0, is the meta
        // state.
        long now = SystemClock.uptimeMillis();
        // Aims at the key's centre with integer division, e.g. a key at x 100 with width 91 gives
        // x 145, well inside the key.
        MotionEvent event = MotionEvent.obtain(now, now, action,
                key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2, 0);
        view.onTouchEvent(event);
        // The event comes from MotionEvent's pool, so it is returned once the view has handled it.
        event.recycle();
    }

    @Test
    public void tapSendsTheCodeOfTheKeyUnderIt() {
        touch(MotionEvent.ACTION_DOWN, keyboard.getKeyByCode('g'));
        // Pressing alone sends no code yet.
        assertEquals(0, codes.size());
        touch(MotionEvent.ACTION_UP, keyboard.getKeyByCode('g'));
        // -5 is the delete key's code, sent on its lift like any letter.
        touch(MotionEvent.ACTION_DOWN, keyboard.getKeyByCode(-5));
        touch(MotionEvent.ACTION_UP, keyboard.getKeyByCode(-5));
        assertEquals(2, codes.size());
        assertEquals('g', (int) codes.get(0));
        assertEquals(-5, (int) codes.get(1));
    }

    @Test
    public void slidingToAnotherKeySendsTheKeyWhereTheFingerLifts() {
        touch(MotionEvent.ACTION_DOWN, keyboard.getKeyByCode('q'));
        // The finger moves onto 'e' while still down, so 'q' is never sent.
        touch(MotionEvent.ACTION_MOVE, keyboard.getKeyByCode('e'));
        touch(MotionEvent.ACTION_UP, keyboard.getKeyByCode('e'));
        assertEquals(1, codes.size());
        assertEquals('e', (int) codes.get(0));
    }
}
