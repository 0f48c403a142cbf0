package com.android.inputmethod.keyboard;

import android.app.Activity;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.simeji.AlredorIME;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The shift rule of the keyboard switcher and its KeyboardState, in the running input method:
 * touches on its keyboard view go through PointerTracker and the IME's input handler, which tells
 * the switcher of each key and types into a real EditText.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitcherTest {

    private MainKeyboardView view;
    private EditText editor;

    private void tap(int code) {
        Key2 key = view.getKeyboard().getKeyByCode(code);
        long now = SystemClock.uptimeMillis();
        int x = key.getX() + key.getWidth() / 2;
        int y = key.getY() + key.getHeight() / 2;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.onTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        AlredorIME ime = Robolectric.buildService(AlredorIME.class).create().get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.setInputType(InputType.TYPE_CLASS_TEXT);
        EditorInfo info = new EditorInfo();
        info.packageName = activity.getPackageName();
        InputConnection connection = editor.onCreateInputConnection(info);
        ime.onCreateInputMethodInterface().startInput(connection, info);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        view = ime.controller.inputView.mainKeyboardView;
    }

    @Test
    public void shiftThenALetterTypesUpperCaseThenLowerCaseAgain() {
        assertEquals(KeyboardId.ELEMENT_ALPHABET, view.getKeyboard().keyboardId.elementId);
        tap(-1);
        assertEquals(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED, view.getKeyboard().keyboardId.elementId);
        tap('Q');
        assertEquals(KeyboardId.ELEMENT_ALPHABET, view.getKeyboard().keyboardId.elementId);
        tap('w');
        assertEquals("Qw", editor.getText().toString());
    }

    @Test
    public void doubleTappedShiftLocksUpperCase() {
        tap(-1);
        tap(-1);
        assertEquals(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, view.getKeyboard().keyboardId.elementId);
        tap('Q');
        tap('W');
        assertEquals(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, view.getKeyboard().keyboardId.elementId);
        assertEquals("QW", editor.getText().toString());
    }
}
