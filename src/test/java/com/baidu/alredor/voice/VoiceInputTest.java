package com.baidu.alredor.voice;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.common.push.MessageServiceTest;
import com.baidu.speech.AsrEventManager;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice input from the bar: the config comes from the stand-in at the start and the speech switch from
 * the stand-in's messages; what the speech stand-in hears lands in the editor, and after silence the voice
 * view shows its error state.
 */
@RunWith(HostRunner.class)
public class VoiceInputTest {

    @Test
    public void speakIntoTheEditorAndSilence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        ProgramStart.Started s = ProgramStart.startAll();
        idle();
        assertEquals("en_US", last("voice/list").params.get("kbd_lang"));
        // The message service that the app started fetches the stand-in's speech switch for the config's pid.
        MessageServiceTest.runStartedMessageService(app);
        idle();
        // The menu opened and closed again shows the bar with the voice button.
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        idle();
        s.inputView.findViewById(R.id.control_mushroom).performClick();
        idle();
        View voice = s.inputView.findViewById(R.id.control_voice);
        assertTrue(voice.isShown() && voice.getWidth() > 0);
        voice.performClick();
        idle();

        AsrEventManager asr = (AsrEventManager) VoiceSDKManager.getInstance().eventManager;
        asr.speak("hello");
        idle();
        asr.speak("hello world");
        idle();
        asr.finish();
        idle();
        assertEquals("hello world", s.editor.getText().toString());
        // Listening goes on: a second utterance follows the first.
        asr.speak("good night");
        idle();
        asr.finish();
        idle();
        assertEquals("hello world good night", s.editor.getText().toString());

        // Nothing said, then Done: nothing is added and the view asks to tap and speak again.
        s.inputView.getRootView().findViewById(R.id.voice_bottom_finished).performClick();
        idle();
        assertEquals("hello world good night", s.editor.getText().toString());
        TextView hint = (TextView) s.inputView.getRootView().findViewById(R.id.voice_tap_hint);
        assertEquals("Tap to speak en_US_model", hint.getText().toString());
        assertFalse(VoiceSDKManager.getInstance().inputActive);
    }

    private static StandInServer.Call last(String path) throws Exception {
        java.util.List<StandInServer.Call> calls = StandInServer.get().received(path);
        return calls.get(calls.size() - 1);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
