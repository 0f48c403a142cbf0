package com.baidu.simeji.translate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.common.push.MessageServiceTest;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The keyboard's translation strip, offered in the bar's menu once the server's message switches it
 * on: the keys type into its field, the stand-in translates, Send puts the translation in the editor;
 * an empty field asks nothing, and the back button gives the keys back to the editor.
 */
@RunWith(HostRunner.class)
public class TranslateTest {

    @After
    public void restoreLanguages() {
        Context app = RuntimeEnvironment.getApplication();
        MultiPreferenceCache.commitString(app, "profile_enable_subtype", "key_enable_subtype", "en_US");
        AlredorMultiProcessPreference.saveStringPreference(app, "key_current_subtype", "en_US");
        SubtypeManager.resetSubtypeState();
        SubtypeManager.reloadCurrentSubtype();
    }

    @Test
    public void typedTextTranslatedIntoTheEditor() throws Exception {
        // French was added in the language settings before; the user switches to it in the bar's menu.
        SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName("fr"));
        ProgramStart.Started s = ProgramStart.startAll();
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(s.inputView.findViewById(R.id.keyboard_view_container), "Languages");
        Panels.settle();
        String french = SubtypeManager.getSubtypeDisplayName(SubtypeManager.getSubtypeByName("fr"));
        ((View) Panels.findText(s.inputView.findViewById(R.id.list), french).getParent().getParent()).performClick();
        Panels.settle();
        StandInServer server = StandInServer.get();
        // The app's message service asks the stand-in, whose messages switch translation on.
        MessageServiceTest.runStartedMessageService(RuntimeEnvironment.getApplication());

        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(s.inputView.findViewById(R.id.keyboard_view_container), "Translate");
        Panels.settle();
        TranslateContainerView strip = (TranslateContainerView) s.inputView.findViewById(R.id.translate_region);
        assertTrue(strip.isShown() && strip.getHeight() > 0 && s.keyboardView.isShown());
        // Above the bar and the keyboard, not over them.
        int[] stripAt = new int[2];
        int[] barAt = new int[2];
        strip.getLocationOnScreen(stripAt);
        s.inputView.findViewById(R.id.candidate_view).getLocationOnScreen(barAt);
        assertTrue(stripAt[1] + strip.getHeight() <= barAt[1]);
        assertEquals("English", ((TextView) strip.findViewById(R.id.target_lang)).getText().toString());

        // The field asks for capitals, so the keyboard starts shifted.
        ProgramStart.type(s, "Bonjour ami");
        assertEquals("Bonjour ami", ((TextView) strip.findViewById(R.id.translate_input)).getText().toString().trim());
        assertEquals("", s.editor.getText().toString());
        TextView button = (TextView) strip.findViewById(R.id.translate_btn);
        button.performClick();
        for (int i = 0; i < 40 && !"Send".contentEquals(button.getText()); i++) {
            Panels.settle();
        }
        assertEquals("hello friend", ((TextView) strip.findViewById(R.id.translate_result)).getText().toString());
        StandInServer.Call call = server.received("/smallapp/api/translate").get(0);
        assertEquals("auto", call.param("from", null));
        assertEquals("en", call.param("to", null));
        button.performClick();
        Panels.settle();
        assertEquals("hello friend", s.editor.getText().toString().trim());

        // Translate on an empty field asks the server nothing.
        strip.findViewById(R.id.input_clear).performClick();
        button.performClick();
        Panels.settle();
        assertEquals(1, server.received("/smallapp/api/translate").size());

        // Back closes the strip; the keys type into the editor again.
        strip.findViewById(R.id.translate_back).performClick();
        Panels.settle();
        assertFalse(strip.isShown());
        ProgramStart.type(s, "a");
        assertTrue(s.editor.getText().toString(), s.editor.getText().toString().endsWith("a"));
    }
}
