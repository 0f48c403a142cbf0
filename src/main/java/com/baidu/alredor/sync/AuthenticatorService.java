package com.baidu.alredor.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.simeji.App;
import com.zalbetia.R;

/**
 * An {@link android.app.Service} for the {@link SyncAuthenticator}
 */
public class AuthenticatorService extends Service {

    // Instance field that stores the authenticator object
    private SyncAuthenticator authenticator;

    /**
     * Returns the account used by the sync adapter.
     */
    public static Account getAccount() {
        // Account equality is by name and type, so every call returns an account equal to the one
        // the sync tasks add, sync and remove.
        final String accountName = App.getInstance().getResources().getString(
                R.string.app_full_name);
        final String authType = "com.facemoji.lite.zte.sync.account";
        return new Account(accountName, authType);
    }

    @Override
    public void onCreate() {
        // Create a new authenticator object
        authenticator = new SyncAuthenticator(this);
    }

    /**
     * authenticator is set in onCreate, which the system runs before onBind.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that is used by the framework to automatically
         * create and manage the authenticator.
         */
        return authenticator.getIBinder();
    }
}
