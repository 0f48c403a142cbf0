package com.zalbetia.start;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.guide.AgreeGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start as ProgramStart does it: the app, the screen the launcher hands on to, and the input
 * method with its English keyboard on a text field.
 */
@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void appLauncherAndKeyboardComeUp() {
        ProgramStart.Started started = ProgramStart.startAll();

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // App.onCreate read its product from the manifest and stored it through the preference provider.
        assertEquals("Pre_zte", AlredorMultiProcessPreference.getStringPreference(
                RuntimeEnvironment.getApplication(), "key_product", ""));
        assertTrue(started.activity instanceof AgreeGuideActivity);
        assertNotNull(started.activity.findViewById(com.zalbetia.R.id.agree_guide_btn));

        assertNotNull(started.keyboardView);
        assertNotNull(started.keyboardView.getKeyboard());
        // The keyboard's window is shown and laid out at its size.
        assertTrue(started.ime.isInputViewShown());
        assertTrue(started.keyboardView.getWidth() > 0 && started.keyboardView.getHeight() > 0);
        // On a provisioned device data collection is confirmed and networking initialised.
        assertTrue(NetworkUtils.isInitialied());
        List<String> rows = ProgramStart.keyRows(started.keyboardView.getKeyboard());
        assertEquals("q w e r t y u i o p", rows.get(0));
        assertTrue(rows.get(2).contains("z x c v b n m"));
    }
}
