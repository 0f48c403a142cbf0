package com.baidu.simeji.account;

import android.view.View;

/**
 * The add button of a my box page. It is marked activated while an account is stored, so its
 * drawable can show the signed-in look; its click listener stays with the page.
 */
public class AccountAddButtonView {
    final View button;

    public AccountAddButtonView(View button) {
        this.button = button;
    }

    /**
     * @param info the stored account, null when signed out
     */
    final void show(AccountInfo info) {
        button.setActivated(info != null);
    }
}
