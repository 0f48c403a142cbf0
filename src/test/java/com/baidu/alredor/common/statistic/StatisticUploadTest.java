/*
 * Records a keyboard event by typing and an app event through StatisticUtil, then hands both to
 * StatisticService by hiding the keyboard and pausing the activity. It runs the service's queued
 * intents by hand and polls the upload action until StandInServer holds an upload containing them.
 * Upload bodies are decrypted with the key read from EncryptUtils and searched as text. acts keeps
 * only calls to dukeyboard_new.cgi with ty=act, and the count taken beforehand marks which of
 * those belong to this test. The second test checks that the install referrer broadcast ends up in
 * StatisticManager.
 */
package com.baidu.alredor.common.statistic;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.InputMethod;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.alredor.common.util.EncryptUtils;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events that the app and the keyboard record reach StatisticService, are written to the action
 * file, and the upload action sends them to the stand-in, which keeps them.
 */
@RunWith(HostRunner.class)
public class StatisticUploadTest {

    @Test
    public void recordedEventsUploaded() throws Exception {
        ProgramStart.Started s = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        ProgramStart.type(s, "hi");
        // The value "fr" for 200108 is later found in the decrypted upload as a count of one,
        // {"fr":1}.
        StatisticUtil.recordValue(200108, "fr");
        // The user leaves: the keyboard hides and the screen pauses, which hands the events batched
        // meanwhile to StatisticService (recording runs on the statistics thread).
        ((InputMethod) s.ime.onCreateInputMethodInterface()).hideSoftInput(0, null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(s.activity);
        // The sleep gives the statistics thread time to record; then the main looper runs what it
        // posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The service is built once and its onHandleIntent called directly, since Robolectric only
        // queues started services.
        StatisticService service = Robolectric.buildService(StatisticService.class).create().get();
        StandInServer server = StandInServer.get();
        // Uploads already received are counted, so only the ones after this point are decrypted.
        int sent = acts(server).size();
        runStatisticService(app, service);
        // Either the action file was written, or an upload already carried the events.
        assertTrue(new File(app.getFilesDir(), "das_action_file.data__2.3.1").exists() || acts(server).size() > sent);

        // The upload action sends what was written (again if an upload was still under way).
        String actions = "";
        // Up to 30 rounds of trigger, run the service, wait 100 ms and rebuild the text, stopping
        // once the app's event appears.
        for (int i = 0; i < 30 && !actions.contains("\"i\":200108"); i++) {
            StatisticUtil.sendActionStatistic(app);
            ShadowLooper.idleMainLooper();
            runStatisticService(app, service);
            Thread.sleep(100);
            List<StandInServer.Call> uploads = acts(server);
            // The text is rebuilt from all new uploads each round, not appended across rounds.
            actions = "";
            for (StandInServer.Call call : uploads.subList(sent, uploads.size())) {
                actions += decrypt(call.body);
            }
        }
        // Kept by the stand-in: the app's event and the keyboard's (the shown layout, en_US).
        assertTrue(actions.contains("{\"i\":200108,\"v\":\"{\\\"fr\\\":1}\"}"));
        // For the keyboard's event only the id is matched, not its value.
        assertTrue(actions.contains("\"i\":310001"));
    }

    @Test
    public void installReferrerBroadcastSaved() {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        ShadowLooper.idleMainLooper();
        runStatisticService(app, Robolectric.buildService(StatisticService.class).create().get());
        assertEquals("utm_source=store", StatisticManager.getReferrer(app));
    }

    private static void runStatisticService(Application app, StatisticService service) {
        Intent intent;
        // Drains every started-service intent, handling those addressed to StatisticService and
        // dropping the rest.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && StatisticService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onHandleIntent(intent);
            }
        }
    }

    private static List<StandInServer.Call> acts(StandInServer server) {
        List<StandInServer.Call> uploads = new ArrayList<StandInServer.Call>();
        for (StandInServer.Call call : server.received("dukeyboard_new.cgi")) {
            // A call without a ty parameter gets "" and is skipped.
            if ("act".equals(call.param("ty", ""))) {
                uploads.add(call);
            }
        }
        return uploads;
    }

    private static String decrypt(byte[] body) throws Exception {
        // The install's AES key, as EncryptUtils holds it once made.
        Field field = EncryptUtils.class.getDeclaredField("aesKey");
        field.setAccessible(true);
        byte[] key = (byte[]) field.get(null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the body are the IV and the rest is ciphertext; e.g. a 48-byte
        // body gives a 16-byte IV and 32 bytes, two AES blocks.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(body, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(body, 16, body.length)), StandardCharsets.UTF_8);
    }
}
