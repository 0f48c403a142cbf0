package com.baidu.simeji.skins;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.alredor.settings.guide.GuidingForUserActivity;
import com.baidu.alredor.skins.SkinIndexFragment;
import com.zalbetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The skin store opens; while the keyboard is not set up, a plain start hands on to the setup guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinIndexActivityTest {

    @Test
    public void opensFromSkinEntry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinIndexActivity.class);
        // Entry 18 (from a skin) skips the setup check.
        intent.putExtra("extra_entry", 18);
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        // No tab chosen by entry or saved state: the themes tab opens with its fragment.
        RedPointContainerLayout themes = (RedPointContainerLayout) activity.findViewById(R.id.themes);
        assertTrue(themes.getChildAt(0).isSelected());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(SkinIndexFragment.TAG);
        assertTrue(fragment instanceof SkinIndexFragment);
        assertTrue(fragment.isAdded());
    }

    @Test
    public void plainStartWithoutEnabledKeyboardGoesToSetupGuide() {
        SkinIndexActivity activity = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidingForUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
