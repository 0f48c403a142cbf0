package com.baidu.alredor.theme;

import android.content.Context;

import com.baidu.simeji.dpreference.PreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The built-in white skin: res/xml/skin_white_config.xml read through SkinTheme/ApkTheme, as the
 * keyboard asks for its values.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinThemeConfigTest {

    private static ThemeApi loadedWhite() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeApi theme = new SkinTheme(context, "white");
        theme.loadConfig();
        return theme;
    }

    @Test
    public void storedDefaultThemeIsWhiteSkinAndAnswersKeyboardValues() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing stored: type 1 and the default id give the built-in skin.
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.getAuthority(context));
        ThemeManager2.getInstance().reloadThemeType();
        ThemeManager2.getInstance().reloadThemeId();
        ThemeApi theme = ThemeManager2.getInstance().resolveCurrentTheme(context);
        assertTrue(theme instanceof SkinTheme);
        theme.loadConfig();

        assertEquals("white", theme.getThemeName());
        assertTrue(theme.isActive());
        assertEquals(0xFFECEFF1, theme.getResourceId("keyboard", "background"));
        // pressed_key_color is a reference to keyboard@key_color.
        assertEquals(0xFF333333, theme.getResourceId("keyboard", "pressed_key_color"));
        assertEquals(0xFF333333, theme.getColorStateList("keyboard", "key_color").getDefaultColor());
        assertEquals(3, theme.getDimension("keyboard", "hintlabel_paddingright"));
        assertEquals("true", theme.getStringValue("keyboard", "key_preview"));
        // A drawable resource of the app, and a reference to it.
        assertNotNull(theme.getDrawable("keyboard", "key_background"));
        assertNotNull(theme.getDrawable("keyboard", "space_bar_key_background"));
    }

    @Test
    public void missingKeyGivesDefaultAndHintColorFallsBackToKeyColor() {
        ThemeApi theme = loadedWhite();

        assertEquals(0, theme.getResourceId("keyboard", "no_such_color"));
        assertEquals(0, theme.getResourceId("no_such_group", "background"));
        assertEquals(0, theme.getDimension("keyboard", "no_such_int"));
        assertNull(theme.getStringValue("keyboard", "no_such_string"));
        assertNull(theme.getDrawable("keyboard", "no_such_drawable"));
        // No hint_key_color in the group: key_color with alpha 0xCC (release build).
        assertEquals(0xCC333333, theme.getResourceId("candidate", "hint_key_color"));
        // Missing keys are not failures: the theme still answers.
        assertEquals(0xFFF5F6F7, theme.getResourceId("candidate", "background"));
    }

    @Test
    public void lookupOfWrongTypeLatchesEveryGetterToItsDefault() {
        ThemeApi theme = loadedWhite();

        // "background" is a color, not an int: loadInt throws.
        assertEquals(0, theme.getDimension("keyboard", "background"));

        assertEquals(0, theme.getResourceId("keyboard", "background"));
        assertNull(theme.getStringValue("keyboard", "key_preview"));
        assertNull(theme.getDrawable("keyboard", "key_background"));
        // An empty list, whose default colour is the platform's red.
        assertEquals(0xFFFF0000, theme.getColorStateList("keyboard", "key_color").getDefaultColor());
    }
}
