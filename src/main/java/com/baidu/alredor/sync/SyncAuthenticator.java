/*
 * Serves the sync account type to the account framework while supporting few operations: token,
 * property, credential-update and feature requests throw UnsupportedOperationException, adding an
 * account or confirming credentials returns null, and removal is logged before deferring to the
 * base class. The sync account is instead created with AccountManager.addAccountExplicitly in
 * CreateAccountTask and SyncAccountTask, which does not go through addAccount.
 */
package com.baidu.alredor.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.baidu.alredor.util.DebugLog;

public final class SyncAuthenticator extends AbstractAccountAuthenticator {
    /**
     * @param context the context that owns this authenticator.
     */
    public SyncAuthenticator(final Context context) {
        // The context is only passed to the base class; no state is kept here.
        super(context);
    }

    @Override
    public final Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getAuthTokenLabel(final String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle getAccountRemovalAllowed(final AccountAuthenticatorResponse response, final Account account) throws NetworkErrorException {
        if (DebugLog.DEBUG) {
            DebugLog.d(SyncUtils.TAG, "Remove sync account");
        }
        // The base decision is returned unchanged, so removal behaves as it would without this
        // override apart from the debug log.
        return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public final Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, final String[] features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }
}
