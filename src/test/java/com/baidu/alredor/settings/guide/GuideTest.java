package com.baidu.alredor.settings.guide;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.alredor.skins.StickerFragment;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.SettingsFragment;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user from the start: agrees, reads the two guide steps, turns the keyboard on in the system's
 * input-method page, switches to it, and lands on the main screen, whose four tabs switch.
 */
@RunWith(HostRunner.class)
public class GuideTest {

    @Test
    public void newUserFollowsTheGuideToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The system's input-method settings page, which step one opens.
        ComponentName imeSettings = new ComponentName("com.android.settings", "InputMethodSettings");
        // Android only resolves an implicit activity intent to activities whose filter has
        // CATEGORY_DEFAULT, so the settings intent from step one needs both the action and the
        // category here.
        IntentFilter filter = new IntentFilter(Settings.ACTION_INPUT_METHOD_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(imeSettings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(imeSettings, filter);

        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // Robolectric records started activities without launching them, so the guide is built
        // from the intent that the agree click queued.
        ActivityController<GuidingForUserActivity> guide = Robolectric.buildActivity(GuidingForUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Running posted main-thread work lets layout finish, so the height checks below see
        // measured views.
        ShadowLooper.idleMainLooper();
        Activity activity = guide.get();
        View stepOne = activity.findViewById(R.id.guide_step_one_layout);
        View stepTwo = activity.findViewById(R.id.guide_step_two_layout);
        assertEquals(app.getString(R.string.settings_guide_step_one),
                ((TextView) activity.findViewById(R.id.guide_step_one_tv)).getText().toString());
        // A nonzero height shows step one was laid out, not just inflated.
        assertTrue(stepOne.getHeight() > 0 && stepOne.isEnabled());
        assertFalse(stepTwo.isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.guide_agreement)).getText().length() > 0);

        stepOne.performClick();
        // Each getNextStartedActivity call removes the intent it returns, so later calls see only
        // intents started after this point.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // There the user turns the keyboard on; the guide, polling, comes back to the front.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), AlredorIME.class.getName(), "Alredor", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        // Both the enabled list and the full list name the keyboard, so a check against either
        // list finds it.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        // Advancing the clock 300 ms lets delayed polling run; an intent it starts is read next.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent back = shadowOf(app).getNextStartedActivity();
        // The guide goes through pause, stop, new intent, restart and resume, as when an existing
        // activity is brought back to the front.
        guide.pause().stop().newIntent(back).restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(stepTwo.isEnabled());
        assertFalse(stepOne.isEnabled());

        // The picker is open; the user picks the keyboard and the guide's window gets focus again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        // Going from no focus back to focus stands for the picker closing; only after this does
        // the guide read the default input method set above.
        guide.windowFocusChanged(false).windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(SkinIndexActivity.class.getName(), main.getComponent().getClassName());

        SkinIndexActivity index = Robolectric.buildActivity(SkinIndexActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        View themes = index.findViewById(R.id.themes);
        View sticker = index.findViewById(R.id.sticker);
        View setting = index.findViewById(R.id.setting);
        assertTrue(themes.getHeight() > 0 && themes.getWidth() > 0);
        sticker.performClick();
        ShadowLooper.idleMainLooper();
        // Each tab click shows its fragment and hides the one shown before, which the sticker
        // check below confirms.
        assertTrue(index.getSupportFragmentManager().findFragmentByTag(StickerFragment.TAG).isVisible());
        setting.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(index.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG).isVisible());
        assertFalse(index.getSupportFragmentManager().findFragmentByTag(StickerFragment.TAG).isVisible());
    }

    @Test
    public void firstArrivalWithTheKeyboardPickedRecordsTheSwitchTime() {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before startAll so the guide finds the keyboard already enabled and
        // chosen.
        ProgramStart.keyboardOnAndPicked();
        // The guide passes on to the main screen at once.
        assertTrue(ProgramStart.startAll().activity instanceof SkinIndexActivity);
        // The store reads this time to tell a new user.
        assertTrue(AlredorMultiProcessPreference.getLongPreference(app, "key_switch_to_default_ime_time", 0L) > 0);
    }
}
