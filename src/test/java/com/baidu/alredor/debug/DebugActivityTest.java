/*
 * Opens DebugActivity after the guide has been agreed, flips the developer toggle and checks the
 * stored preference. It then picks from the monkey barrier dialog and sends the set-barrier
 * broadcast, checking that the button label stays "None" and MonkeyBarrier stays at 0.
 */
package com.baidu.alredor.debug;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The debug screen's toggles are stored; in the release build (debug flags off) the monkey barrier
 * stays "None" whether chosen on the screen or sent by the debug broadcast.
 */
@RunWith(HostRunner.class)
public class DebugActivityTest {

    @Test
    public void togglesAreStoredAndTheReleaseBuildIgnoresTheBroadcast() {
        ProgramStart.startAll().activity.findViewById(R.id.agree_guide_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, new Intent(app, DebugActivity.class))
                .setup().get();
        ToggleButton developer = (ToggleButton) debug.findViewById(R.id.tbDeveloper);
        // Height and text show the toggle is laid out and labelled before it is clicked.
        assertTrue(developer.getHeight() > 0 && developer.getText().length() > 0);
        developer.performClick();
        // One click turns the stored developer switch from its default false to true.
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(app, "debug_switch_developer", false));

        Button barrier = (Button) debug.findViewById(R.id.btn_monkey_barrier);
        barrier.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second entry, position 1 with id 1; the label still reads "None" once the
        // looper has run.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("None", barrier.getText().toString());

        // setPackage keeps the broadcast within this app's package.
        Intent set = new Intent("com.baidu.alredor.debug.action.SET_MONKEY_BARRIER").setPackage(app.getPackageName());
        app.sendBroadcast(set.putExtra("extra_barrier", "container"));
        ShadowLooper.idleMainLooper();
        // The barrier stays 0 even though the broadcast asked for "container".
        assertEquals(0, MonkeyBarrier.getBarrier());
    }
}
