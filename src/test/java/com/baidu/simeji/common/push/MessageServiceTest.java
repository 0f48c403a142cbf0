package com.baidu.simeji.common.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message service that the app starts: the stand-in's messages are applied, the next request
 * is scheduled, and the update message shows the update dialog on the main screen.
 */
@RunWith(HostRunner.class)
public class MessageServiceTest {

    @Test
    public void messagesAppliedAndUpdateDialogShown() throws Exception {
        ProgramStart.startAll();
        StandInServer server = StandInServer.get();
        int asked = server.received("/getmsg").size();
        Application app = RuntimeEnvironment.getApplication();
        runStartedMessageService(app);

        assertEquals(asked + 1, server.received("/getmsg").size());
        assertEquals("en", server.received("/getmsg").get(asked).param("locale", null));
        // The update message (450 > 449) is stored; the French-only switch is not sent to en.
        assertTrue(AlredorMultiProcessPreference.getStringPreference(app, "key_update_keyboard_dialog", "").contains("\"code\":450"));
        assertEquals(450, AlredorMultiProcessPreference.getIntPreference(app, "key_upgrade_version", 0));
        assertEquals(false, AlredorMultiProcessPreference.getBooleanPreference(app, "key_new_space_language_switch", false));
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(app, "key_voice_logcat_switch", false));
        // The predict push reached the keyboard's receiver.
        assertTrue(MainProcessPreference.getBoolean(app, "key_use_whole_and_delete_predict", false));
        // The next request every 6 hours.
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(App.ALARM_SERVICE)).getScheduledAlarms()) {
            scheduled |= alarm.getIntervalMs() == 6 * 3600 * 1000L;
        }
        assertTrue(scheduled);

        // The main screen checks for the update and shows its dialog.
        Intent main = new Intent(app, SkinIndexActivity.class).putExtra("extra_entry", 18);
        Robolectric.buildActivity(SkinIndexActivity.class, main).setup();
        TextView ok = null;
        Dialog dialog = null;
        for (int i = 0; i < 50 && ok == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing() && shown.findViewById(R.id.bottom_dialog_ok) != null) {
                    dialog = shown;
                    ok = (TextView) shown.findViewById(R.id.bottom_dialog_ok);
                }
            }
        }
        assertNotNull(ok);
        assertEquals("Update", ok.getText().toString());
        assertTrue(ok.isShown() && ok.getWidth() > 0);
        assertEquals(1, AlredorMultiProcessPreference.getIntPreference(app, "key_update_show_count_450", 0));
        // Later closes it.
        dialog.findViewById(R.id.bottom_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());
    }

    /**
     * The message service the app started runs, once the device has been up longer than the request
     * interval. Each test is a new process, so the time of the last request (static) starts unset.
     */
    public static void runStartedMessageService(Application app) throws Exception {
        Field lastRequestTime = MessageService.class.getDeclaredField("lastRequestTime");
        lastRequestTime.setAccessible(true);
        lastRequestTime.setLong(null, 0);
        Intent intent = startedService(app, MessageService.class);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(73));
        Robolectric.buildService(MessageService.class, intent).create().get().onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    static Intent startedService(Application app, Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getName() + " was not started");
    }
}
