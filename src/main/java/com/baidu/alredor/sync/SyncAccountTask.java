package com.baidu.alredor.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.Callable;

/**
 * Applies the "key_sync_adapter_account_allow" switch: when it is false the sync account is removed
 * (Android LOLLIPOP_MR1 and higher), when it is true the sync account is set up and a refresh is triggered.
 */
public final class SyncAccountTask implements Callable<Void> {
    final Context context;

    public SyncAccountTask(final Context context) {
        this.context = context;
    }

    @Override
    public Void call() {
        return syncAccountState();
    }

    /**
     * Always returns null, and errors at any step are logged and swallowed.
     */
    private Void syncAccountState() {
        try {
            // Defaults to true, so a missing preference leaves the account in place and set up.
            boolean localSyncAllow = AlredorMultiProcessPreference.getBooleanPreference(context,
                    "key_sync_adapter_account_allow", true);
            if (DebugLog.DEBUG) {
                DebugLog.d(SyncUtils.TAG, "Local sync adapter account allow: " + localSyncAllow);
            }
            if (!localSyncAllow) {
                // if the config does not allow it, remove sync account
                removeSyncAccount(context);
            } else {
                // Trigger the sync flow once again to check if the sync needs to be set up
                try {
                    // Read before the account is added, so the flag reflects earlier runs.
                    boolean isSyncComplete = AlredorMultiProcessPreference.getBooleanPreference(context,
                            "sync_setup_complete", false);
                    Account account = AuthenticatorService.getAccount();
                    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
                    boolean newAccountCreated = false;
                    // This branch does not check isSdkVersionSupported; only removal below is
                    // gated on LOLLIPOP_MR1.
                    if (accountManager != null) {
                        // Returns false when the account already exists, and the settings below
                        // are then not applied again. After a removal, the next allowed run adds
                        // the account again, sets it up and requests a sync, because
                        // newAccountCreated becomes true even though sync_setup_complete stays
                        // true.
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
                        if (DebugLog.DEBUG) {
                            DebugLog.d(SyncUtils.TAG, "Trigger refresh");
                        }
                        try {
                            // Manual and expedited extras request an immediate sync.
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
                        // Saved even when requestSync threw.
                        AlredorMultiProcessPreference.saveBooleanPreference(context, "sync_setup_complete", true);
                    }
                } catch (Exception e) {
                    DebugLog.e(SyncUtils.TAG, e.getMessage());
                }
            }
        } catch (Exception e) {
            DebugLog.e(SyncUtils.TAG, e.getMessage());
        }
        return null;
    }

    /**
     * removeAccountExplicitly exists only from API 22, so older systems keep the account. Removal
     * is attempted even when no account exists, and any failure is only logged.
     */
    private void removeSyncAccount(Context context) {
        try {
            Account account = AuthenticatorService.getAccount();
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            if (accountManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccountExplicitly(account);
                if (DebugLog.DEBUG) {
                    DebugLog.d(SyncUtils.TAG, "Remove account success");
                }
            }
        } catch (Exception e) {
            DebugLog.e(SyncUtils.TAG, e.getMessage());
        }
    }
}
