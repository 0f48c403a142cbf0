/*
 * Each step builds on the last, so the order matters. The program is started and the account task
 * is run. Only then are the account and its syncs read. The pushed message must reach the service
 * before the period is polled. The skin row is saved before it is marked, because marking needs an
 * existing row, and it is read only after both writes.
 */
package com.baidu.alredor.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.database.Cursor;

import com.baidu.alredor.database.LocalSkin;
import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.simeji.common.push.MessageService;
import com.zalbetia.start.HostRunner;
import com.zalbetia.start.ProgramStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The push process creates the sync account with its periodic sync, a sync_period message moves
 * the period, and skin rows written through DuKeyboardProvider read back in another component.
 */
@RunWith(HostRunner.class)
public class AccountSyncTest {

    private static final String AUTHORITY = "com.facemoji.lite.zte.sync.provider";

    @Test
    public void accountPeriodicSyncAndSkinRows() throws Exception {
        ProgramStart.startAll();
        Application app = RuntimeEnvironment.getApplication();
        // call() runs on the test thread and finishes before returning, so the account and its
        // sync settings already exist for the assertions right after it.
        new CreateAccountTask(app).call();
        Account account = AuthenticatorService.getAccount();
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.facemoji.lite.zte.sync.account").length);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // Periods are in seconds: 6 * 3600 = 21600 is six hours. get(0) assumes one periodic sync
        // is already registered.
        assertEquals(6 * 3600L, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);

        // A pushed sync_period message (seconds) moves the periodic sync.
        Intent push = new Intent(app, MessageService.class).putExtra("data", "[{\"type\":\"sync_period\",\"period\":7200}]");
        MessageService service = Robolectric.buildService(MessageService.class, push).create().get();
        service.onStartCommand(push, 0, 1);
        // The period may change off the test thread, so this polls up to 100 times at 50 ms, about
        // 5 s, until it reads 7200. If it never does, the assertions below fail instead of
        // hanging.
        for (int i = 0; i < 100 && ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period != 7200L; i++) {
            Thread.sleep(50);
        }
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, AUTHORITY);
        // A single entry shows that 7200 replaced the six-hour sync rather than being added as a
        // second periodic sync.
        assertEquals(1, syncs.size());
        assertEquals(7200L, syncs.get(0).period);

        // Rows written by one component are read by another through the provider.
        LocalSkin skin = new LocalSkin("ocean", System.currentTimeMillis());
        skin.version = 3;
        new LocalSkinDao(app).saveSkin(skin);
        // A separate DAO instance does the marking, so the read below proves the change went
        // through shared storage and not through one object's memory.
        new LocalSkinDao(RuntimeEnvironment.getApplication()).markBackedUp("ocean");
        Cursor cursor = new LocalSkinDao(app).querySkinById("ocean");
        assertTrue(cursor.moveToFirst());
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("version")));
        // version 3 shows that the field set before saving was kept. backup_state 1 is what
        // markBackedUp left on the same row.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("backup_state")));
        cursor.close();
    }
}
