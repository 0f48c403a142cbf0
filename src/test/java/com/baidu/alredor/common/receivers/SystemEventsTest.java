/*
 * Starts the whole program with ProgramStart.startAll, sends system broadcasts through the
 * Application, and checks the state each receiver leaves behind: posted notifications,
 * multi-process preferences, the chosen files directory and the enabled subtypes. The main looper
 * is idled or settled after each broadcast, since delivery is posted there. The theme and
 * language-pack parts also check that a package with a non-matching name is passed over.
 */
package com.baidu.alredor.common.receivers;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.push.WakeupBroadcastReceiver;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.self.MyBoxTest;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import static com.zalbetia.start.ProgramStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's broadcasts reach the receivers that the app registers at run time or declares.
 */
@RunWith(HostRunner.class)
public class SystemEventsTest {

    @Test
    public void systemBroadcastsReachTheirReceivers() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A reminder due while the screen is off waits until it turns on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The receiver is called directly with its show action; with the screen off, no
        // notification is posted yet.
        new WakeupBroadcastReceiver().onReceive(app, new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // Turning the screen on posts the one notification that was waiting.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // A theme app installed: my box lists it, another app is passed over.
        String theme = "com.adamrocker.android.input.alredor.global.theme.ocean";
        // Both packages are registered with the shadow package manager before their broadcasts, so
        // the receiver can look them up. They carry the same metadata, so only the package name
        // tells them apart.
        installTheme(app, theme);
        installTheme(app, "com.example.notatheme");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notatheme")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + theme)));
        ShadowLooper.idleMainLooper();
        // Only the theme's name is recorded, followed by a comma; the other package adds nothing.
        assertEquals(theme + ",", AlredorMultiProcessPreference.getStringPreference(app, "key_last_skin_download", ""));
        assertTrue(AlredorMultiProcessPreference.getBooleanPreference(app, "key_skin_apply_" + theme, false));
        // The guide is agreed first; then SelfActivity is built and settled so its list is laid
        // out before the search.
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        Activity self = Robolectric.buildActivity(SelfActivity.class).setup().get();
        settle();
        View item = MyBoxTest.findEntry(self.getWindow().getDecorView(), theme);
        // The entry must be visible and laid out, not only present in the view tree.
        assertTrue(item.isShown() && item.getHeight() > 0);
        assertEquals(null, MyBoxTest.findEntry(self.getWindow().getDecorView(), "com.example.notatheme"));

        // The card ejected: files go to internal storage.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
        // After the eject, getExternalFilesDir gives the app's private "gif" directory.
        assertEquals(app.getDir("gif", Context.MODE_PRIVATE), ExternalStrageUtil.getExternalFilesDir(app, "gif"));
        // The mount broadcast follows; nothing is checked after it.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));

        // The system language changes while another keyboard is current: it is recorded.
        Locale system = Locale.getDefault();
        // Changes the JVM default locale, which the receiver records as the system language; it is
        // reset after the check.
        Locale.setDefault(Locale.FRANCE);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        // Recorded in language_COUNTRY form, here "fr_FR" from Locale.FRANCE.
        assertEquals("fr_FR", AlredorMultiProcessPreference.getStringPreference(app, "key_system_locale", ""));
        Locale.setDefault(system);
    }

    @Test
    public void languagePackAnnouncementEnablesOnlyADictionaryPackagesLanguage() throws Exception {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // Another app names itself as German's pack, then the Italian dictionary pack announces itself.
        app.sendBroadcast(languagePack("com.example.notadictionary", "de"));
        app.sendBroadcast(languagePack("com.sampledev.input.android.alredor.global.dictionary.it", "it"));
        // Settles up to 50 rounds and stops as soon as Italian is enabled, since the subtype may
        // turn on only after several rounds.
        for (int i = 0; i < 50 && !SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("it")); i++) {
            settle();
        }
        // One more round, so any late handling of the German announcement would show before it is
        // checked.
        settle();
        assertTrue(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("it")));
        // German stays off: the package that named itself as its pack is not a dictionary package.
        assertFalse(SubtypeManager.isSubtypeEnabled(SubtypeManager.getSubtypeByName("de")));
    }

    /**
     * Builds the announcement: a "bundle" extra of type "lang", whose package and sender both name
     * the given pack.
     */
    private static Intent languagePack(String packageName, String locale) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "lang");
        bundle.putString("lang_extpackage", packageName);
        bundle.putString("from", packageName);
        bundle.putString("locale", locale);
        return new Intent("com.adamrocker.android.input.alredor.global").putExtra("bundle", bundle);
    }

    /**
     * Registers a package whose metadata carries a theme name and a minimum support version.
     */
    private static void installTheme(Application app, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("theme_name", "ocean");
        info.applicationInfo.metaData.putInt("min_support_version", 1);
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
