package com.baidu.simeji.translate;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.alredor.widget.WheelView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.common.push.MessageServiceTest;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.LanguageSettingTest;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.Panels;
import com.zalbetia.start.ProgramStart;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The keyboard's translation strip, offered in the bar's menu once the server's message switches it
 * on: the keys type into its field, the stand-in translates, Send puts the translation in the editor;
 * an empty field asks nothing, and the back button gives the keys back to the editor.
 */
@RunWith(HostRunner.class)
public class TranslateTest {

    /** English again, for the tests that follow in this process. */
    @After
    public void restoreLanguages() {
        LanguageSettingTest.restoreEnglish();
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
        TranslateContainerView strip = openStrip(s);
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
        List<StandInServer.Call> calls = server.received("/smallapp/api/translate");
        StandInServer.Call call = calls.get(calls.size() - 1);
        assertEquals("auto", call.param("from", null));
        assertEquals("en", call.param("to", null));
        button.performClick();
        Panels.settle();
        assertEquals("hello friend", s.editor.getText().toString().trim());

        // Translate on an empty field asks the server nothing.
        strip.findViewById(R.id.input_clear).performClick();
        button.performClick();
        Panels.settle();
        assertEquals(calls.size(), server.received("/smallapp/api/translate").size());

        // Back closes the strip; the keys type into the editor again.
        strip.findViewById(R.id.translate_back).performClick();
        Panels.settle();
        assertFalse(strip.isShown());
        ProgramStart.type(s, "a");
        assertTrue(s.editor.getText().toString(), s.editor.getText().toString().endsWith("a"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void languagesPickedInTheDialog() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        TranslateContainerView strip = openStrip(s);
        // On the English keyboard the target starts on Emoji.
        TextView target = (TextView) strip.findViewById(R.id.target_lang);
        assertEquals("Emoji", target.getText().toString());
        strip.findViewById(R.id.lang_container).performClick();
        Panels.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WheelView from = (WheelView) dialog.findViewById(R.id.initial_lang);
        WheelView to = (WheelView) dialog.findViewById(R.id.target_lang);
        // An English source keeps Emoji among the targets.
        spin(from, "English (US)");
        assertNotNull(Panels.findText(to, "Emoji"));
        spin(to, "German");
        dialog.findViewById(R.id.ok_btn).performClick();
        Panels.settle();
        ProgramStart.type(s, "Hello");
        TextView button = (TextView) strip.findViewById(R.id.translate_btn);

        // The reply to German is still on its way when the user picks French instead: it is dropped,
        // and the strip translates again.
        StandInServer server = StandInServer.get();
        Field routesField = StandInServer.class.getDeclaredField("routes");
        routesField.setAccessible(true);
        final StandInServer.Route translation = ((Map<String, StandInServer.Route>) routesField.get(server)).get("/smallapp/api/translate");
        final CountDownLatch reply = new CountDownLatch(1);
        server.route("/smallapp/api/translate", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                try {
                    reply.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return translation.handle(call, server);
            }
        });
        try {
            int asked = server.received("/smallapp/api/translate").size();
            button.performClick();
            for (int i = 0; i < 40 && server.received("/smallapp/api/translate").size() == asked; i++) {
                Panels.settle();
            }
            strip.findViewById(R.id.lang_container).performClick();
            Panels.settle();
            dialog = ShadowDialog.getLatestDialog();
            spin((WheelView) dialog.findViewById(R.id.target_lang), "French");
            dialog.findViewById(R.id.ok_btn).performClick();
            Panels.settle();
        } finally {
            reply.countDown();
            server.route("/smallapp/api/translate", translation);
        }
        assertEquals("French", target.getText().toString());
        TranslateManager manager = InputViewSwitcher.getInstance().translateController;
        for (int i = 0; i < 40 && manager.isTranslating(); i++) {
            Panels.settle();
        }
        button.performClick();
        for (int i = 0; i < 40 && !"Send".contentEquals(button.getText()); i++) {
            Panels.settle();
        }
        assertEquals("bonjour", ((TextView) strip.findViewById(R.id.translate_result)).getText().toString());
        button.performClick();
        Panels.settle();
        assertEquals("bonjour", s.editor.getText().toString().trim());
    }

    /** The server's messages switch translation on; the bar's menu then opens the strip. */
    private static TranslateContainerView openStrip(ProgramStart.Started s) throws Exception {
        MessageServiceTest.runStartedMessageService(RuntimeEnvironment.getApplication());
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        Panels.settle();
        Panels.tapItem(s.inputView.findViewById(R.id.keyboard_view_container), "Translate");
        Panels.settle();
        return (TranslateContainerView) s.inputView.findViewById(R.id.translate_region);
    }

    /** A finger drags the wheel until the row with the text sits in the middle, holds, and lifts. */
    private static void spin(WheelView wheel, String text) throws Exception {
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        int row = rows.indexOfChild(Panels.findText(rows, text));
        int rowHeight = rows.getChildAt(0).getHeight();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float end = y - (row - 1 - wheel.getSeletedIndex()) * rowHeight;
        long down = SystemClock.uptimeMillis();
        drag(wheel, down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            drag(wheel, down, down + step * 100, MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 4);
        }
        drag(wheel, down, down + 800, MotionEvent.ACTION_MOVE, x, end);
        drag(wheel, down, down + 800, MotionEvent.ACTION_UP, x, end);
        Panels.settle();
        assertEquals(text, wheel.getSeletedItem());
    }

    private static void drag(View view, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
