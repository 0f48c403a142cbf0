/*
 * Drives the my box screen through logging in and out, with the whole program started by
 * ProgramStart.startAll and its agreement guide accepted before any SelfActivity is built. logIn
 * opens the login dialog from the name view, taps its Google button, answers the system picker's
 * recorded intent with a chosen account name, then polls AccountManager2 until account info loads.
 * Each tap is preceded by userPause and followed by settle, and outcomes that arrive later are
 * awaited in bounded settle loops. The second test builds two SelfActivity instances and logs out
 * in only one, so both read the account from the AccountManager2 singleton.
 */
package com.baidu.alredor.self;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.baidu.simeji.account.AccountManager2;
import com.zalbetia.R;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static com.zalbetia.start.ProgramStart.settle;
import static com.zalbetia.start.ProgramStart.userPause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: from my box, log in with an account of the device (the system's account picker), the
 * name shows and log out clears it.
 */
@RunWith(HostRunner.class)
public class LoginTest {

    @Test
    public void logInShowsAccountAndLogOutClearsIt() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        // setup() drives the activity through create, start and resume, so its views exist and can
        // be looked up at once.
        FragmentActivity self = Robolectric.buildActivity(SelfActivity.class).setup().get();
        TextView name = (TextView) self.findViewById(R.id.name);
        logIn(self, "ann@example.com");
        // logIn may return as soon as the account loads; this extra settle lets the name view and
        // the logout button catch up before they are checked.
        settle();
        assertEquals("ann@example.com", name.getText().toString());
        assertTrue(self.findViewById(R.id.logout_btn).isShown());

        userPause();
        self.findViewById(R.id.logout_btn).performClick();
        settle();
        android.support.v4.app.DialogFragment logout =
                (android.support.v4.app.DialogFragment) self.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        userPause();
        logout.getDialog().findViewById(R.id.logout).performClick();
        // Logout finishes later: up to 50 settle rounds run while account info is still present,
        // and the loop ends early once it is gone.
        for (int i = 0; i < 50 && AccountManager2.getInstance().loadAccountInfo() != null; i++) {
            settle();
        }
        assertNull(AccountManager2.getInstance().loadAccountInfo());
        // The account may be cleared before the screen reacts to it, so one more settle runs
        // before the button's visibility is checked.
        settle();
        assertTrue(!self.findViewById(R.id.logout_btn).isShown());
    }

    @Test
    public void logOutInOneMyBoxClearsEveryOpenMyBox() throws Exception {
        ProgramStart.Started started = ProgramStart.startAll();
        started.activity.findViewById(R.id.agree_guide_btn).performClick();
        FragmentActivity first = Robolectric.buildActivity(SelfActivity.class).setup().get();
        logIn(first, "bob@example.com");
        // My box opened a second time (from the keyboard's theme view, say) shows the account too.
        FragmentActivity second = Robolectric.buildActivity(SelfActivity.class).setup().get();
        // The second screen is built after the login has finished, so it must pick up the existing
        // account rather than a login of its own.
        settle();
        assertEquals("bob@example.com", ((TextView) second.findViewById(R.id.name)).getText().toString());
        TabLayout tabs = (TabLayout) second.findViewById(R.id.tab_layout);
        // Logged in, the tab layout has 4 tabs; the same TabLayout object is checked again after
        // logout, where 3 are expected.
        assertEquals(4, tabs.getTabCount());

        // Logging out in the second one clears the account in both, and its UPLOADS tab goes.
        userPause();
        second.findViewById(R.id.logout_btn).performClick();
        settle();
        userPause();
        ((android.support.v4.app.DialogFragment) second.getSupportFragmentManager().findFragmentByTag("LogoutDialog"))
                .getDialog().findViewById(R.id.logout).performClick();
        settle();
        assertNull(AccountManager2.getInstance().loadAccountInfo());
        assertTrue(!second.findViewById(R.id.logout_btn).isShown());
        // The first screen was never touched after login, yet it must also lose its logout button.
        assertTrue(!first.findViewById(R.id.logout_btn).isShown());
        assertEquals(3, tabs.getTabCount());
    }

    /** Taps the name, then Google in the login dialog, and picks this account of the device in the system's picker. */
    private static void logIn(FragmentActivity self, String account) throws InterruptedException {
        userPause();
        self.findViewById(R.id.name).performClick();
        settle();
        // The tap adds the dialog through a fragment transaction; running pending transactions
        // makes it findable by its tag on the next line.
        self.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) self.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        userPause();
        dialog.getDialog().findViewById(R.id.google_login).performClick();
        settle();
        // The system's account picker opens; the user picks an account of the device.
        ShadowActivity.IntentForResult picker = shadowOf(self).getNextStartedActivityForResult();
        assertNotNull(picker);
        // Delivers the result for that same intent, so the activity receives it as if the picker
        // returned RESULT_OK with the chosen name.
        shadowOf(self).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        // Up to 100 settle rounds until account info loads; the method returns without failing if
        // it never does, leaving the check to its callers.
        for (int i = 0; i < 100 && AccountManager2.getInstance().loadAccountInfo() == null; i++) {
            settle();
        }
    }
}
