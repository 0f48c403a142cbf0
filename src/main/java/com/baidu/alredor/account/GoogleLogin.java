/*
 * Opens the system account chooser limited to Google accounts and reports the chosen account to
 * the listener as type gmail, using the account name as both id and name. A chooser that cannot be
 * started is reported as a failure, a dismissed chooser as a cancel, and an empty account name as
 * a failure.
 */
package com.baidu.alredor.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountListenerHolder;

/**
 * Sign-in with a Google account of the device, chosen in the system's account picker.
 */
public class GoogleLogin extends AccountListenerHolder {
	private static final int REQUEST_CODE_PICK_ACCOUNT = 9001;

	@Override
	protected void startLogin(Activity activity) {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
				false, null, null, null, null);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
		} catch (Exception e) {
			if (listener != null) {
				listener.onLoginFailed(e);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes belong to other callers and are passed over, as are
		// results after a cancel or with no listener.
		if (requestCode != REQUEST_CODE_PICK_ACCOUNT || isCancelled() || listener == null) {
			return;
		}
		// A dismissed chooser and a missing result intent both count as a cancel, not a failure.
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onLoginCancel();
			return;
		}
		String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (TextUtils.isEmpty(accountName)) {
			listener.onLoginFailed(new IllegalStateException("no account chosen"));
			return;
		}
		AccountInfo info = new AccountInfo();
		info.type = "gmail";
		info.id = accountName;
		info.name = accountName;
		listener.onLoginSuccess(info);
	}
}
