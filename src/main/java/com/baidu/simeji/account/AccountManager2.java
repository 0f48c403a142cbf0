/*
 * Process-wide account state: the signed-in account lives only as JSON in a named preference file,
 * so loadAccountInfo and isLoggedIn re-read it on every call and logout blanks it. Listeners added
 * here are notified on logout, and AccountLoginListener reads the same list and loginDialog field
 * to report login progress.
 */
package com.baidu.simeji.account;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.alredor.account.dialog.ProgressDialog2;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.ToastManager;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import com.baidu.alredor.account.FacebookLogin;
import com.baidu.alredor.account.GoogleLogin;

public class AccountManager2  {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance.
	 */
	private static volatile AccountManager2 instance;

	/**
	 * Set by each loadAccountInfo call to whether that read found an account.
	 */
	private boolean hasStoredAccount;
	public AccountListenerHolder activityResultHandler;
	public FacebookLogin facebookLogin;
	public GoogleLogin googleLogin;
	/**
	 * The sign-in last started from the login dialog.
	 */
	public AccountListenerHolder currentLogin;

	/**
	 * 登录过程中显示的dialog
	 */
	ProgressDialog2 loginDialog;

	/**
	 * A plain ArrayList with no locking; callers iterate over copies of it.
	 */
	List<AccountListenerHolder.AccountListener> listeners = new ArrayList<>();

	private AccountManager2() {
		hasStoredAccount = false;
	}

	public static AccountManager2 getInstance() {
		if (instance == null) {
			synchronized (AccountManager2.class) {
				if (instance == null) {
					instance = new AccountManager2();
				}
			}
		}

		return instance;
	}

	public final void logout(boolean showToastResult) {
		AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "account_info", "");
		// Alongside the blanked account, the dialog-times and logout flags are written as strings
		// in the same file; the saved token and bduss keys are left as they are.
		AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "key_login_dialog_times", "3");
		AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "key_has_logout", "true");

		if (showToastResult) {
			ToastManager.getInstance().showToast(App.getInstance().getResources().getString(R.string.log_out_success), Toast.LENGTH_SHORT);
		}
		// Every registered listener is notified, from a copy, since a listener may add or remove listeners.
		if (listeners != null && !listeners.isEmpty()) {
			for (AccountListenerHolder.AccountListener listener : new ArrayList<>(listeners)) {
				listener.onLogout();
			}

		}
	}

	/**
	 * Results are dropped when no holder has been set.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityResultHandler != null) {
			activityResultHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取磁盘上已经存储的账号
	 *
	 * @return 已经缓存到磁盘上的账号，账号不存在则为null
	 */
	@Nullable
	@WorkerThread
	public final AccountInfo loadAccountInfo() {
		// Blank JSON, as written by logout, parses to null, so a logged-out state reads as no
		// account.
		String jsonStr = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "account_info", "");
		AccountInfo info = new Gson().fromJson(jsonStr, AccountInfo.class);

		hasStoredAccount = (info != null);

		return info;
	}

	/**
	 * 当前是否已经有账号登陆，根据缓存的账号判断
	 *
	 * @return 是否已经存储了账号
	 */
	public final boolean isLoggedIn() {
		// Each call does a preference read and a JSON parse.
		return loadAccountInfo() != null;
	}

	/**
	 * No duplicate check: a listener added twice is notified twice, and removeListener drops one
	 * occurrence per call.
	 */
	public final void addListener(AccountListenerHolder.AccountListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(AccountListenerHolder.AccountListener listener) {
		listeners.remove(listener);
	}
}
