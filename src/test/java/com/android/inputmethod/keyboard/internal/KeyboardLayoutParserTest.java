package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.LayoutSetIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The real parser on res/xml/kbd_qwerty.xml, reached as the keyboard switcher reaches it: through
 * a LayoutSetIds built for a plain text field.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardLayoutParserTest {

    public static Keyboard load(int elementId) {
        Context context = RuntimeEnvironment.getApplication();
        LayoutSetIds.invalidate();
        LayoutSetIds.Builder builder = new LayoutSetIds.Builder(context, new EditorInfo());
        builder.setKeyboardGeometry(1000, 800);
        return builder.build().getKeyboard(elementId, false);
    }

    /** The codes of the keys, one string a row, top to bottom. */
    static List<String> rows(Keyboard keyboard) {
        List<String> rows = new ArrayList<>();
        int y = Integer.MIN_VALUE;
        StringBuilder row = null;
        for (Key2 key : keyboard.keys) {
            if (key.getY() != y) {
                row = new StringBuilder();
                rows.add("");
                y = key.getY();
            }
            int code = key.getCode();
            row.append(code > ' ' ? new String(Character.toChars(code)) : "[" + code + "]");
            rows.set(rows.size() - 1, row.toString());
        }
        return rows;
    }

    @Test
    public void qwertyGivesItsRowsOfKeys() {
        Keyboard keyboard = load(KeyboardId.ELEMENT_ALPHABET);
        List<String> rows = rows(keyboard);
        assertEquals(4, rows.size());
        assertEquals("qwertyuiop", rows.get(0));
        // The half-key spacers at both ends of the second row are keys without a code.
        assertEquals("[-15]asdfghjkl[-15]", rows.get(1));
        assertEquals("[-1]zxcvbnm[-5]", rows.get(2));
        assertEquals("[-3][-11],[32].[10]", rows.get(3));
    }

    @Test
    public void shiftedAlphabetTypesUpperCase() {
        List<String> rows = rows(load(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED));
        assertEquals("QWERTYUIOP", rows.get(0));
    }
}
