package com.android.inputmethod.keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Typing on the shown keyboard: what its keys and the emoji panel's tabs show, long-pressed more
 * keys (twice in a row), two quick spaces, and the keyboards of password, number, phone, email and
 * sentence fields, and the number row.
 */
@RunWith(HostRunner.class)
public class KeyboardTypingTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachKeyAndEmojiTabShowsItsLabelOrIcon() {
        ProgramStart.Started s = ProgramStart.startAll();
        for (int code : new int[]{'q', 'a', 'm', -3, ' ', -1, -5, -11, 10}) {
            int[] shown = drawnKey(s, code);
            int painted = 0;
            for (int pixel : shown) {
                painted += pixel >>> 24 != 0 ? 1 : 0;
            }
            assertTrue("key " + code + " shows nothing", painted > shown.length / 50);
        }
        // Shift off, shifted, and locked by a double tap: three different icons.
        int[] off = drawnKey(s, -1);
        ProgramStart.tapKey(s, -1);
        int[] shifted = drawnKey(s, -1);
        ProgramStart.tapKey(s, -1);
        assertEquals(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, s.keyboardView.getKeyboard().keyboardId.elementId);
        int[] locked = drawnKey(s, -1);
        assertFalse(Arrays.equals(off, shifted) || Arrays.equals(shifted, locked) || Arrays.equals(off, locked));

        // The emoji panel's category tabs: each has its own icon.
        ProgramStart.tapKey(s, -11);
        RecyclerView tabs = (RecyclerView) s.inputView.findViewById(R.id.symbol_view_category);
        Bitmap[] icons = new Bitmap[tabs.getChildCount()];
        for (int i = 0; i < icons.length; i++) {
            View icon = tabs.getChildAt(i).findViewById(R.id.symbol_category_image);
            icons[i] = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(icons[i]));
            for (int j = 0; j < i; j++) {
                assertFalse("emoji tabs " + j + " and " + i + " look the same", icons[i].sameAs(icons[j]));
            }
        }
    }

    /** The pixels of the key with this code in the keyboard as it is drawn. */
    private static int[] drawnKey(ProgramStart.Started s, int code) {
        Bitmap drawn = Bitmap.createBitmap(s.keyboardView.getWidth(), s.keyboardView.getHeight(), Bitmap.Config.ARGB_8888);
        s.keyboardView.draw(new Canvas(drawn));
        Key2 key = s.keyboardView.getKeyboard().getKeyByCode(code);
        int[] pixels = new int[key.getWidth() * key.getHeight()];
        drawn.getPixels(pixels, 0, key.getWidth(), key.getX() + s.keyboardView.getPaddingLeft(),
                key.getY() + s.keyboardView.getPaddingTop(), key.getWidth(), key.getHeight());
        return pixels;
    }

    @Test
    public void twoQuickSpacesAfterAWordGiveAPeriodWithTheSettingOn() {
        ProgramStart.Started s = ProgramStart.startAll();
        ProgramStart.type(s, "ok  ");
        assertEquals("ok. ", s.editor.getText().toString());
        PreferenceManager.getDefaultSharedPreferences(s.ime).edit()
                .putBoolean("pref_key_use_double_space_period", false).commit();
        ProgramStart.type(s, "ok  ");
        assertEquals("ok. ok  ", s.editor.getText().toString());
    }

    @Test
    public void capsLockStaysOnAfterTheSymbols() {
        ProgramStart.Started s = ProgramStart.startAll();
        ProgramStart.tapKey(s, -1);
        ProgramStart.tapKey(s, -1);
        ProgramStart.tapKey(s, -3);
        ProgramStart.type(s, "!");
        ProgramStart.tapKey(s, -3);
        assertEquals(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, s.keyboardView.getKeyboard().keyboardId.elementId);
        ProgramStart.type(s, "OK");
        assertEquals("!OK", s.editor.getText().toString());
    }

    @Test
    public void moreKeysTwiceInARowAndNumberPad() {
        ProgramStart.Started s = ProgramStart.startAll();
        ProgramStart.type(s, "th");
        ProgramStart.longPressAndSlide(s, 'e', 'é');
        ProgramStart.longPressAndSlide(s, 'e', 'è');
        // The panel holds only the key's more keys, and it is closed after each slide.
        assertEquals("théè", s.editor.getText().toString());
        assertFalse(s.keyboardView.isMoreKeysPanelShowing());
        // A long press released off the panel types nothing.
        Key2 e = s.keyboardView.getKeyboard().getKeyByCode('e');
        ProgramStart.touchAt(s, MotionEvent.ACTION_DOWN, e.getX() + e.getWidth() / 2f, e.getY() + e.getHeight() / 2f);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ProgramStart.touchAt(s, MotionEvent.ACTION_UP, s.keyboardView.getWidth() - 1, s.keyboardView.getHeight() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals("théè", s.editor.getText().toString());
        assertFalse(s.keyboardView.isMoreKeysPanelShowing());

        // ?123, then 123 opens the number pad; #+= goes back to the symbols.
        ProgramStart.tapKey(s, -3);
        ProgramStart.tapKey(s, -44);
        assertTrue(s.keyboardView.getKeyboard().keyboardId.isNumberPad());
        ProgramStart.type(s, "7");
        ProgramStart.tapKey(s, -44);
        assertTrue(s.keyboardView.getKeyboard().keyboardId.isSymbolKeyboard());
        ProgramStart.type(s, "!");
        assertEquals("théè7!", s.editor.getText().toString());
    }

    @Test
    public void eachFieldGetsItsKeyboard() {
        ProgramStart.Started s = ProgramStart.startAll();
        field(s, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ProgramStart.type(s, "pw");
        assertEquals("pw", s.editor.getText().toString());

        field(s, InputType.TYPE_CLASS_NUMBER);
        assertEquals("1 2 3 +", ProgramStart.keyRows(s.keyboardView.getKeyboard()).get(0));
        assertEquals(null, s.keyboardView.getKeyboard().getKeyByCode('q'));
        ProgramStart.type(s, "42");
        assertEquals("42", s.editor.getText().toString());

        field(s, InputType.TYPE_CLASS_PHONE);
        assertTrue(s.keyboardView.getKeyboard().keyboardId.isPhoneLayout());
        ProgramStart.type(s, "5-1");
        assertEquals("5-1", s.editor.getText().toString());

        field(s, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertNotNull(s.keyboardView.getKeyboard().getKeyByCode('@'));
        ProgramStart.type(s, "a@b");
        assertEquals("a@b", s.editor.getText().toString());

        // Auto-caps: a sentence field starts shifted and shifts again after ". ".
        field(s, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ProgramStart.type(s, "Hi. Ok");
        assertEquals("Hi. Ok", s.editor.getText().toString());

        // The number row setting puts the digits above the letters.
        PreferenceManager.getDefaultSharedPreferences(s.ime).edit().putBoolean("number_row", true).commit();
        field(s, InputType.TYPE_CLASS_TEXT);
        List<String> rows = ProgramStart.keyRows(s.keyboardView.getKeyboard());
        assertEquals(5, rows.size());
        assertEquals("1 2 3 4 5 6 7 8 9 0", rows.get(0));
        ProgramStart.type(s, "a1");
        assertEquals("a1", s.editor.getText().toString());
    }

    /** Focus moves to a new field of this input type: the system starts input on it again. */
    static void field(ProgramStart.Started s, int inputType) {
        EditText editor = new EditText(s.activity);
        editor.setInputType(inputType);
        s.editor = editor;
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        info.packageName = s.activity.getPackageName();
        info.fieldId = inputType;
        InputMethod method = (InputMethod) s.ime.onCreateInputMethodInterface();
        method.startInput(editor.onCreateInputConnection(info), info);
        method.showSoftInput(0, null);
        ShadowLooper.idleMainLooper();
    }
}
