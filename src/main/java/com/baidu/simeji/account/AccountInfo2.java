package com.baidu.simeji.account;

/**
 * The account as a page shows it: whether one is signed in, its name and its picture. Signed out,
 * name and picUrl are "".
 */
public class AccountInfo2 {
    public boolean loggedIn;
    public String name = "";
    public String picUrl = "";

    /**
     * @param info the stored account, null when signed out
     */
    final void show(AccountInfo info) {
        loggedIn = info != null;
        name = info != null ? info.name : "";
        picUrl = info != null ? info.picUrl : "";
    }
}
