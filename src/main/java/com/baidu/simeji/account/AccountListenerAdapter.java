/*
 * Gives an empty default for every callback; only the success and logout callbacks can be
 * overridden, because the start, cancel and failure ones are final.
 */
package com.baidu.simeji.account;

/**
 * 空实现的监听器，子类可按需覆盖登录成功与登出回调
 */
public class AccountListenerAdapter implements AccountListenerHolder.AccountListener {
	@Override
	public void onLoginSuccess(final AccountInfo info) {
	}

	@Override
	public final void onLoginStart() {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public final void onLoginCancel() {

	}

	@Override
	public final void onLoginFailed(final Exception e) {

	}

}
