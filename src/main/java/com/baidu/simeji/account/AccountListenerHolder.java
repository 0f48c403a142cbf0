package com.baidu.simeji.account;

import android.app.Activity;
import android.content.Intent;

/**
 * A way to sign in (Facebook, Google). login starts it for an activity and reports to the
 * listener; the account manager hands it the activity results while it runs.
 */
public abstract class AccountListenerHolder {
	/**
	 * What happens to a sign-in and to the account afterwards.
	 */
	public interface AccountListener {
		void onLoginStart();

		void onLoginSuccess(AccountInfo info);

		void onLogout();

		void onLoginCancel();

		void onLoginFailed(Exception exception);
	}

	private volatile boolean cancelled;
	protected AccountListener listener;

	public final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void login(Activity activity, AccountListener listener) {
		this.listener = listener;
		AccountManager2.getInstance().activityResultHandler = this;
		listener.onLoginStart();
		startLogin(activity);
	}

	/**
	 * Stops waiting for the sign-in; a result that comes later is dropped.
	 *
	 * @param notify whether the listener hears onLoginCancel
	 */
	public void cancelLogin(boolean notify) {
		setCancelled(true);
		if (notify && listener != null) {
			listener.onLoginCancel();
		}
	}

	protected abstract void startLogin(Activity activity);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
