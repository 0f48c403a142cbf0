package com.baidu.simeji.account;

/**
 * Reads the stored account from AccountManager2 and shows it on what it is handed: the add
 * button of a my box page (bind), the account info of the skin index page (present) or the
 * contribute bar of a custom skin row (refresh). Each call reads the account once, so a later
 * login or logout only shows on the next call.
 */
public class AccountPresenter {
    public AccountAddButtonView view;
    public AccountInfo2 info;
    public ContributeBarBinder binder;

    public void bind() {
        view.show(AccountManager2.getInstance().loadAccountInfo());
    }

    public void present() {
        info.show(AccountManager2.getInstance().loadAccountInfo());
    }

    public void refresh() {
        binder.show(AccountManager2.getInstance().loadAccountInfo());
    }
}
