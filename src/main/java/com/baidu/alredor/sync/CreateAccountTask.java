package com.baidu.alredor.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.Callable;

/**
 * Creates the sync account and triggers a sync when the system version and the config allow it.
 */
public final class CreateAccountTask implements Callable<Void> {
    final Context context;

    public CreateAccountTask(Context context) {
        this.context = context;
    }

    @Override
    public Void call() {
        return createAccountIfAllowed();
    }

    /**
     * Always returns null. Errors are logged and never thrown, so callers learn nothing about the
     * outcome.
     */
    private Void createAccountIfAllowed() {
        if (!SyncUtils.isSdkVersionSupported()) {
            // Only supported on Android LOLLIPOP_MR1 and higher
            if (DebugLog.DEBUG) {
                DebugLog.d(SyncUtils.TAG, "Android system version is less than 5.1, this feature is not supported");
            }
            return null;
        }

        boolean localSyncAllow = AlredorMultiProcessPreference.getBooleanPreference(context,
                "key_sync_adapter_account_allow", true);
        if (!localSyncAllow) {
            // if the config does not allow it, no account is created
            if (DebugLog.DEBUG) {
                DebugLog.d(SyncUtils.TAG, "popup config info is not allowed to create account.");
            }
            return null;
        }

        try {
            // Read before the account is added, so the flag reflects earlier runs.
            boolean isSyncComplete = AlredorMultiProcessPreference.getBooleanPreference(context,
                    "sync_setup_complete", false);
            Account account = AuthenticatorService.getAccount();
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            boolean newAccountCreated = false;
            if (accountManager != null) {
                // Returns false when the account already exists, so the syncable, automatic and
                // periodic settings are only applied to a newly added account.
                if (accountManager.addAccountExplicitly(account, null, null)) {
                    newAccountCreated = true;
                    if (DebugLog.DEBUG) {
                        DebugLog.d(SyncUtils.TAG, "Account added success");
                    }
                    /*
                     * If you don't set android:syncable="true" in
                     * in your <provider> element in the manifest,
                     * then call ContentResolver.setIsSyncable(account, AUTHORITY, 1)
                     * here.
                     */
                    ContentResolver.setIsSyncable(account, "com.facemoji.lite.zte.sync.provider", 1);

                    /*
                     * Turn on periodic syncing
                     * 1.Recommend automatic synchronization settings
                     * 2.If needed, you can set up periodic synchronization here.
                     */
                    ContentResolver.setSyncAutomatically(account, "com.facemoji.lite.zte.sync.provider", true);
                    ContentResolver.addPeriodicSync(
                            account,
                            "com.facemoji.lite.zte.sync.provider",
                            new Bundle(),
                            SyncUtils.getSyncPeriodSeconds(context));
                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.d(SyncUtils.TAG, "Account already exists or an exception has occurred");
                    }
                }
            }
            //Trigger refresh when newAccountCreated or the last launch that popup config not allow to create account
            if (newAccountCreated || !isSyncComplete) {
                // Runs when the account is new or setup was never marked complete, which includes
                // the case where accountManager was null.
                if (DebugLog.DEBUG) {
                    DebugLog.d(SyncUtils.TAG, "Trigger refresh");
                }
                try {
                    // Manual plus expedited asks the system to run this sync now instead of
                    // waiting for the periodic schedule.
                    Bundle settingsBundle = new Bundle();
                    settingsBundle.putBoolean(
                            ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    settingsBundle.putBoolean(
                            ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    ContentResolver.requestSync(AuthenticatorService.getAccount(),
                            "com.facemoji.lite.zte.sync.provider",
                            settingsBundle);
                } catch (Exception e) {
                    DebugLog.d(SyncUtils.TAG, e.getMessage());
                }
                // Marked complete even when requestSync threw, so a failed request is not retried
                // unless the account is added again.
                AlredorMultiProcessPreference.saveBooleanPreference(context, "sync_setup_complete", true);
            }
        } catch (Exception e) {
            DebugLog.e(SyncUtils.TAG, e.getMessage());
        }
        return null;
    }
}
