/*
 * Tests AlredorMultiProcessPreference's static save and get methods under both values of
 * AppConfig.multiProcess. setUp registers PreferenceProvider under its authority before any call,
 * so calls made with the flag false have a provider to reach. tearDown puts the flag back because
 * it is a static field seen by every later test in the process. saveAndReadBack writes string,
 * int, boolean and named-set values, then reads them back together with the defaults returned for
 * missing keys.
 */
package com.baidu.simeji.preferences;

import android.content.Context;

import com.baidu.alredor.AppConfig;
import com.baidu.simeji.dpreference.PreferenceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Values saved through AlredorMultiProcessPreference in the main process (the provider's own
 * preference sets) and in another process (writes through the provider's content uri).
 */
@RunWith(RobolectricTestRunner.class)
public class AlredorMultiProcessPreferenceTest {

    private Context context;
    /**
     * The flag's value before the test, so tearDown can restore it.
     */
    private boolean multiProcess;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        multiProcess = AppConfig.multiProcess;
        // The manifest's provider: its onCreate hands the main process its preference sets.
        Robolectric.setupContentProvider(PreferenceProvider.class, PreferenceProvider.getAuthority(context));
    }

    @After
    public void tearDown() {
        AppConfig.multiProcess = multiProcess;
    }

    private void saveAndReadBack() {
        AlredorMultiProcessPreference.saveStringPreference(context, "test_string", "value");
        AlredorMultiProcessPreference.saveIntPreference(context, "test_int", 42);
        AlredorMultiProcessPreference.saveBooleanPreference(context, "test_boolean", true);
        // Uses the same key "test_string" as the first save, but in the set named "test_set", so
        // both values must survive side by side.
        AlredorMultiProcessPreference.saveStringPreferenceByName(context, "test_set", "test_string", "other");

        assertEquals("value", AlredorMultiProcessPreference.getStringPreference(context, "test_string", "def"));
        assertEquals(42, AlredorMultiProcessPreference.getIntPreference(context, "test_int", 0));
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(context, "test_boolean", false));
        // Each name is its own set.
        assertEquals("other", AlredorMultiProcessPreference.getStringPreferenceByName(context, "test_set",
                "test_string", "def"));

        // Missing keys return the caller's default, whatever its type.
        assertEquals("def", AlredorMultiProcessPreference.getStringPreference(context, "missing", "def"));
        assertEquals(7, AlredorMultiProcessPreference.getIntPreference(context, "missing", 7));
        assertFalse(AlredorMultiProcessPreference.getBooleanPreference(context, "missing", false));
        // An empty key is also answered with the default.
        assertEquals("def", AlredorMultiProcessPreference.getStringPreference(context, "", "def"));
    }

    @Test
    public void mainProcessSavesAndReadsBack() {
        AppConfig.multiProcess = true;
        saveAndReadBack();
    }

    @Test
    public void otherProcessWritesThroughProviderAndReadsTheSameSet() {
        // With the flag false the calls act as a non-main process, and saveAndReadBack must still
        // read its own writes.
        AppConfig.multiProcess = false;
        saveAndReadBack();
        // The main process sees what the other process wrote.
        AppConfig.multiProcess = true;
        // Flipping the flag back reads from the main process's side; finding 42 rather than the
        // default 0 shows that both sides use one store.
        assertEquals(42, AlredorMultiProcessPreference.getIntPreference(context, "test_int", 0));
    }
}
