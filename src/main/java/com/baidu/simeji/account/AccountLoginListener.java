/*
 * Drives one sign-in for AccountManager2. onLoginStart shows a cancellable progress dialog stored
 * on the manager. onLoginSuccess registers the account with the server on a background thread and
 * saves it to preferences, then on the UI thread closes the dialog and passes the result to the
 * manager's listeners. Cancel and failure close the same dialog and forward to those listeners.
 * The manager's loginDialog and listeners fields are the state shared with AccountManager2.
 */
package com.baidu.simeji.account;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.account.dialog.ProgressDialog2;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.sync.SkinSyncManager;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ToastManager;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录流程的回调：显示进度框，向服务器注册账号并保存，再通知已注册的监听者
 */
public final class AccountLoginListener implements AccountListenerHolder.AccountListener {
	/**
	 * Owner of the shared dialog and listener list; requestCode picks the provider name sent to
	 * the server.
	 */
	final AccountManager2 manager;
	final Activity activity;
	final int requestCode;

	public AccountLoginListener(final AccountManager2 manager, final Activity activity, final int requestCode) {
		this.manager = manager;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void onLoginStart() {
		// Other activities get no dialog, which is why every later dismiss checks loginDialog for
		// null.
		if(activity instanceof FragmentActivity){
			manager.loginDialog = ProgressDialog2.show(((FragmentActivity)activity).getSupportFragmentManager());
			manager.loginDialog.cancelListener = new ProgressDialog2.CancelListener() {
				@Override
				public final void onCancelled() {

					// Cancelling the dialog hands control to the holder's cancelLogin rather than
					// calling onLoginCancel here.
					manager.activityResultHandler.cancelLogin(true);
				}
			};
		}

	}

	@Override
	public final void onLoginSuccess(final AccountInfo info) {
		// Any exception thrown in this callable faults the task, which the continuations below
		// detect.
		Task.callInBackground(new Callable<Object>() {
			@Override
			public final Object call() throws JSONException {
				HashMap<String, String> map = new HashMap<>(4);
				// requestCode 1 sends "facebook", 2 sends "gmail", and any other value sends an
				// empty type.
				map.put("type", requestCode == 1 ? "facebook" : requestCode == 2 ? "gmail" : "");
				map.put("device", "android");
				map.put("app_version", "449");
				map.put("system_version", String.valueOf(Build.VERSION.SDK_INT));
				map.put("osid", info.id);
				map.put("user_name", info.name);
				map.put("user_portrait", info.picUrl);
				map.put("token", info.token);
				map.put("uuid", AlredorMultiProcessPreference.getUserId(App.getInstance()));
				// tmd5 is the MD5 of the provider token with a fixed suffix appended.
				map.put("tmd5", FileDigest.getStringMd5(info.token + "YOUR_TMD5_SALT"));
				map.put("is_pro", "0");

				final String result = NetworkUtils.post(ServerConfig.ApiUrls.sectBindUrl, map);
				if (result == null) {
					throw new RuntimeException("register error result is null");
				}

				JSONObject json = new JSONObject(result);
				// A missing errno reads as 0 through optInt, so only an explicit nonzero code is
				// rejected.
				if (json.optInt("errno") != 0) {
					throw new RuntimeException("register error");
				}

				// If the reply has no data object, json becomes null and the next line throws,
				// faulting the task like the checks above.
				json = json.optJSONObject("data");

				// The server fields are written into the same info object, so the saved JSON and
				// the success listeners both see them.
				info.serverUid = json.optString("uid");
				info.accessToken = json.optString("access_token");
				info.bduss = json.optString("bduss");

				if (TextUtils.isEmpty(info.serverUid)) {
					throw new RuntimeException("register error serverUid empty");
				}

				return null;
			}
		}).continueWith(new Continuation<Object, Object>() {
			@Override
			public final Object then(final Task<Object> task) throws Exception {
				// Rethrowing keeps the fault, so nothing is saved and the final continuation takes
				// its failure branch.
				if (task.isFaulted()) {
					throw task.getError();
				}
				// Gson writes every public field, so the provider token is stored too; this JSON
				// is what AccountManager2.loadAccountInfo parses back.
				String jsonStr = new Gson().toJson(info);
				// The token and bduss also go to the default preference file, separate from the
				// account JSON in alredor_multi_account_preference.
				AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "key_last_access_token", info.accessToken);
				AlredorMultiProcessPreference.saveStringPreference(App.getInstance().getApplicationContext(), "key_last_bduss", info.bduss);
				AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "account_info", jsonStr);

				return null;
			}
		}).continueWith(new Continuation<Object, Object>() {
			// Runs on the UI thread, as set by the executor argument, so dialog and toast work
			// happens there.
			@Override
			public final Object then(final Task<Object> task) {
				if (manager.loginDialog != null) {
					manager.loginDialog.dismissAllowingStateLoss();
					manager.loginDialog = null;
				}
				// Failures here go straight to the manager's listeners, not through onLoginFailed,
				// so the 200484 statistic is not recorded for them.
				if (task.isFaulted()) {
					ToastManager.getInstance().showToast(App.getInstance().getResources().getString(R.string.login_in_fail), Toast.LENGTH_SHORT);
					// As elsewhere in this class, every listener is called, from a copy.
					if (manager.listeners != null && !manager.listeners.isEmpty()) {
						if(manager.listeners != null && !manager.listeners.isEmpty()){
							for (AccountListenerHolder.AccountListener listener : new ArrayList<>(manager.listeners)) {
								listener.onLoginFailed(task.getError());
							}
						}
					}
					return null;
				}

				// Reached only when registration and saving both succeeded.
				ThemeManager2.getInstance().setNeedChangeTheme(true);
				if (manager.listeners != null && !manager.listeners.isEmpty()) {
					if(manager.listeners != null && !manager.listeners.isEmpty()){
						for (AccountListenerHolder.AccountListener listener : new ArrayList<>(manager.listeners)) {
							listener.onLoginSuccess(info);
						}
					}

				}
				ToastManager.getInstance().showToast(App.getInstance().getResources().getString(R.string.log_in_success), Toast.LENGTH_SHORT);
				StatisticUtil.recordValue(200476, info.type);//account_type
				// The account id is recorded only as its MD5 digest.
				StatisticUtil.recordValue(200911, FileDigest.getStringMd5(info.id));//account_id
				// The skin sync chain is started and not awaited; this continuation returns at
				// once.
				Task.callInBackground(new SkinSyncManager.LoadCallable())
						.continueWith(new SkinSyncManager.SyncContinuation())
						.continueWith(new SkinSyncManager.FinishContinuation());

				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	@Override
	public final void onLogout() {
		// Forwards to every registered listener.
		if (manager.listeners != null && !manager.listeners.isEmpty()) {
			if(manager.listeners != null && !manager.listeners.isEmpty()) {
				for (AccountListenerHolder.AccountListener listener : new ArrayList<>(manager.listeners)) {
					listener.onLogout();
				}
			}
		}
	}

	@Override
	public final void onLoginCancel() {
		// Closing the dialog first means a cancel leaves no progress dialog behind.
		if (manager.loginDialog != null) {
			manager.loginDialog.dismissAllowingStateLoss();
			manager.loginDialog = null;
		}
		if (manager.listeners != null && !manager.listeners.isEmpty()) {
			if(manager.listeners != null && !manager.listeners.isEmpty()) {
				for (AccountListenerHolder.AccountListener listener : new ArrayList<>(manager.listeners)) {
					listener.onLoginCancel();
				}
			}
		}
	}

	@Override
	public final void onLoginFailed(final Exception exception) {
		if (manager.loginDialog != null) {
			manager.loginDialog.dismissAllowingStateLoss();
			manager.loginDialog = null;
		}
		ToastManager.getInstance().showToast(App.getInstance().getResources().getString(R.string.login_in_fail), Toast.LENGTH_SHORT);
		if (manager.listeners != null && !manager.listeners.isEmpty()) {
			if(manager.listeners != null && !manager.listeners.isEmpty()) {
				for (AccountListenerHolder.AccountListener listener : new ArrayList<>(manager.listeners)) {
					listener.onLoginFailed(exception);
				}
			}
		}
		// exception must be non-null, since its message is read here after the listeners run.
		StatisticUtil.recordValue(200484, exception.getMessage());
	}
}
