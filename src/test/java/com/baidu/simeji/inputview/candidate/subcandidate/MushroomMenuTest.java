package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The bar's menu: its entries show with their labels, and the language entry lists the enabled
 * languages and switches the keyboard to the one tapped.
 */
@RunWith(HostRunner.class)
public class MushroomMenuTest {

    @Test
    public void menuEntriesAndLanguageSwitch() {
        // Spanish was added in the language settings before; English is the current language.
        SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName("es"));
        SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName("en_US"));
        ProgramStart.Started s = ProgramStart.startAll();

        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        View menu = s.inputView.findViewById(R.id.keyboard_view_container);
        for (String label : new String[]{"Languages", "Font", "Themes", "Clipboard", "Settings"}) {
            View entry = (View) Panels.findText(menu, label).getParent();
            assertTrue(label, entry.getWidth() > 0 && entry.getHeight() > 0);
        }

        Panels.tapItem(menu, "Languages");
        Panels.settle();
        View list = s.inputView.findViewById(R.id.list);
        assertNotNull(Panels.findText(list, "English (US)"));
        // Tapping the language in use keeps it.
        clickLanguage(list, "English (US)");
        assertEquals("en_US", SubtypeManager.getCurrentSubtype().name);

        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(s.inputView.findViewById(R.id.keyboard_view_container), "Languages");
        Panels.settle();
        clickLanguage(s.inputView.findViewById(R.id.list), SubtypeManager.getSubtypeDisplayName(
                SubtypeManager.getSubtypeByName("es")));
        assertEquals("es", SubtypeManager.getCurrentSubtype().name);
        // Back on the keyboard, now Spanish.
        assertTrue(s.keyboardView.isShown());
        assertEquals("es", s.keyboardView.getKeyboard().keyboardId.subtype.name);
    }

    @Test
    public void soundSwitchedOnLeavesTheAudioModeWhileTyping() {
        ProgramStart.Started s = ProgramStart.startAll();
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(s.inputView.findViewById(R.id.keyboard_view_container), "Sound and vibration");
        Panels.settle();
        s.inputView.findViewById(R.id.sw_sound).performClick();
        s.inputView.findViewById(R.id.iv_control_back_main).performClick();
        Panels.settle();

        // Back on the keyboard with its key sound on, typing leaves the phone's audio as it was.
        AudioManager audio = (AudioManager) s.ime.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        ProgramStart.type(s, "hi");
        assertEquals("hi", s.editor.getText().toString());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void menuOpensWithTheSearchPanelSwitchedOnButClosed() {
        ProgramStart.Started s = ProgramStart.startAll();
        // The server's web search setting has switched the search panel on; no search is open.
        AlredorMultiProcessPreference.saveBooleanPreference(s.ime, "key_web_search_main_switch", true);
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        assertNotNull(Panels.findText(s.inputView.findViewById(R.id.keyboard_view_container), "Languages"));
    }

    private static void clickLanguage(View list, String title) {
        View row = (View) Panels.findText(list, title).getParent().getParent();
        row.performClick();
        Panels.settle();
    }
}
