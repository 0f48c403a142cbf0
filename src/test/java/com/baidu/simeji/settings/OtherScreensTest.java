package com.baidu.simeji.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.alredor.settings.PowerSaveActivity;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;
import com.zalbetia.standin.StandInServer;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the app opens by intent: FAQ, feedback, privacy, agreement, power save, manage space,
 * the invoke tip and emoji style, each used as a user does after the start.
 */
@RunWith(HostRunner.class)
public class OtherScreensTest {

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void eachScreenShowsAndWorks() throws Exception {
        // A new user agrees on the first screen; the other screens then stay open.
        ProgramStart.startAll().activity.findViewById(R.id.agree_guide_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();

        // FAQ: a section title opens no row; a question shows its answer below it.
        ExpandableListView faq = (ExpandableListView) open(FaqActivity.class).findViewById(R.id.elv_faq);
        faq.performItemClick(faq.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(6, faq.getAdapter().getCount());
        faq.performItemClick(faq.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(7, faq.getAdapter().getCount());
        assertTrue(faq.isGroupExpanded(3));
        assertEquals(app.getString(R.string.faq_text_answer3),
                ((TextView) faq.findViewById(R.id.tv_faq_answer)).getText().toString());

        // Feedback: Send stays off for an empty message; a real one reaches the server.
        FeedbackActivity feedback = open(FeedbackActivity.class);
        TextView send = (TextView) feedback.findViewById(R.id.action_bar_menu);
        assertFalse(feedback.isFinishing());
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("The comma key is too small");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("ann@mail.example");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(app.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        List<StandInServer.Call> posted = StandInServer.get().received("/feedback/index.php");
        for (int i = 0; i < 50 && posted.isEmpty(); i++) {
            Thread.sleep(100);
            posted = StandInServer.get().received("/feedback/index.php");
        }
        assertEquals("The comma key is too small", posted.get(0).param("content", null));
        assertEquals("ann@mail.example", posted.get(0).param("contact", null));

        // Privacy (outside the US) and agreement load the pages the app ships.
        Locale.setDefault(Locale.GERMANY);
        assertPage(open(PrivacyActivity.class), R.id.privacy_webview, "html/privacy");
        assertPage(open(AgreementActivity.class), R.id.agreement_webview, "html/agreement");

        // Power save: the dialog's two steps show; OK closes it.
        PowerSaveActivity power = open(PowerSaveActivity.class);
        View dialog = power.getSupportFragmentManager().findFragmentByTag("PowerSaveDialogFragment").getView();
        assertTrue(((TextView) dialog.findViewById(R.id.step1)).getText().length() > 0);
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(power.isFinishing());

        // Manage space: Clear without the box ticked keeps the cache; ticked, it clears it.
        File cached = new File(app.getCacheDir(), "gif.tmp");
        assertTrue(cached.createNewFile());
        open(ManageSpaceActivity.class).findViewById(R.id.btn_clear).performClick();
        assertTrue(cached.exists());
        ManageSpaceActivity space = open(ManageSpaceActivity.class);
        space.findViewById(R.id.cache).performClick();
        assertTrue(((CheckBox) ((ViewGroup) space.findViewById(R.id.cache)).getChildAt(1)).isChecked());
        space.findViewById(R.id.btn_clear).performClick();
        assertFalse(cached.exists());

        // The invoke tip shows its hint and closes when the guide says the keyboard is on.
        InvokeIMEActivity invoke = open(InvokeIMEActivity.class);
        assertTrue(((TextView) invoke.findViewById(R.id.hint)).getText().length() > 0);
        app.sendBroadcast(new Intent("com.baidu.simeji.settings.CLOSE_INVOKE_WINDOW"));
        ShadowLooper.idleMainLooper();
        assertTrue(invoke.isFinishing());

        // Emoji style: tapping EmojiOne (the row after System, the style in use) makes it the keyboard's.
        EmojiStyleSettingActivity emoji = open(EmojiStyleSettingActivity.class);
        ViewGroup styles = (ViewGroup) ((ViewGroup) emoji.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.emoji_one), ((TextView) ((ViewGroup) styles.getChildAt(2)).getChildAt(0)).getText().toString());
        styles.getChildAt(2).performClick();
        int style = 1;
        for (int i = 0; i < 50 && style == 1; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            style = AlredorMultiProcessPreference.getIntPreference(app, "key_setting_emoji_style", 1);
        }
        assertEquals(0, style);
    }

    private static void assertPage(Activity activity, int webViewId, String asset) throws Exception {
        WebView web = (WebView) activity.findViewById(webViewId);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        InputStream page = activity.getAssets().open(asset);
        assertTrue(page.read() > 0);
        page.close();
    }
}
