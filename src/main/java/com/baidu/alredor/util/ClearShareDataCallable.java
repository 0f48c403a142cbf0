/*
 * Reads the stored user id and, when account info loads, its access token and bduss, then hands
 * them to ClearDataHelper.clearUserData; missing account info yields empty strings, and the call
 * returns null.
 */
package com.baidu.alredor.util;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.util.concurrent.Callable;

public final class ClearShareDataCallable implements Callable<Object> {
    @Override
    public Object call() {
        String uuid = AlredorMultiProcessPreference.getUserId(App.getInstance());
        AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
        String accessToken = accountInfo != null ? accountInfo.accessToken : "";
        String bduss = (accountInfo != null ? accountInfo.bduss : "");
        ClearDataHelper.clearUserData(uuid, accessToken, bduss);
        return null;
    }
}
