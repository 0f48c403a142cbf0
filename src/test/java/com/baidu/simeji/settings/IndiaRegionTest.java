package com.baidu.simeji.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A user in India, from the start: the stand-in answers the region from the device's country, and
 * the languages screen lists the region's languages, each named in its own script.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "en-rIN")
public class IndiaRegionTest {

    @After
    public void restoreLanguages() {
        LanguageSettingTest.restoreEnglish();
    }

    @Test
    public void regionAnsweredAndItsLanguagesListed() throws Exception {
        ProgramStart.startAll();
        assertEquals("IN", answeredArea());
        List<StandInServer.Call> asked = StandInServer.get().received("/getRegion");
        assertEquals("IN", asked.get(asked.size() - 1).params.get("a_country"));

        InputMethodSubtypeSettingActivity activity = Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        for (String language : new String[] {"हिन्दी", "தமிழ்", "اردو", "සිංහල", "سنڌي", "ꯃꯩꯇꯩꯂꯣꯟ"}) {
            assertTrue(language, LanguageSettingTest.row(list, language).isShown());
        }
    }

    /** The area the keyboard's start asked the region server for, once it is stored. */
    static String answeredArea() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        String area = null;
        for (int i = 0; i < 200 && area == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            area = AlredorMultiProcessPreference.getStringPreference(app, "key_current_area", null);
        }
        return area;
    }
}
