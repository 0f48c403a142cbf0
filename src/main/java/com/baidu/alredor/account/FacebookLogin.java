/*
 * Signs the user in through the Facebook SDK with only the public profile permission, and turns
 * the SDK's result into an AccountInfo for the listener inherited from AccountListenerHolder.
 * Activity results reach the SDK only while callbackManager is set. LoginCallback then reports
 * success, cancel or failure unless the app side already cancelled the login.
 */
package com.baidu.alredor.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountListenerHolder;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Sign-in with Facebook, through the Facebook SDK's login manager. The login dialog registers a
 * LoginCallback on callbackManager, which gets the activity results.
 */
public class FacebookLogin extends AccountListenerHolder {
	private static final int PICTURE_SIZE = 200;

	public CallbackManager callbackManager;

	@Override
	protected void startLogin(Activity activity) {
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no callback manager set, the result is dropped and the listener hears nothing.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns the SDK's result into the app's account and tells the listener.
	 */
	public static final class LoginCallback implements FacebookCallback<LoginResult> {
		private final FacebookLogin login;

		public LoginCallback(FacebookLogin login) {
			this.login = login;
		}

		@Override
		public void onSuccess(LoginResult result) {
			// A login that was already cancelled, or one with no listener, is ignored, so a late
			// answer from the SDK does not sign the user in.
			if (login.isCancelled() || login.listener == null) {
				return;
			}
			AccessToken token = result.getAccessToken();
			AccountInfo info = new AccountInfo();
			info.type = "facebook";
			info.id = token.getUserId();
			info.token = token.getToken();
			// When no current profile is available, the account carries only its user id and
			// token, with no name or picture.
			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				info.name = profile.getName();
				// The picture is requested at 200 by 200 pixels.
				Uri picture = profile.getProfilePictureUri(PICTURE_SIZE, PICTURE_SIZE);
				if (picture != null) {
					info.picUrl = picture.toString();
				}
			}
			login.listener.onLoginSuccess(info);
		}

		@Override
		public void onCancel() {
			if (!login.isCancelled() && login.listener != null) {
				login.listener.onLoginCancel();
			}
		}

		@Override
		public void onError(FacebookException error) {
			if (!login.isCancelled() && login.listener != null) {
				login.listener.onLoginFailed(error);
			}
		}
	}
}
