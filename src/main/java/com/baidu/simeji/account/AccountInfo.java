/*
 * Plain account record that Gson serializes, with every field defaulting to empty instead of null;
 * accountDirName derives a per-account directory name from the server uid.
 */
package com.baidu.simeji.account;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class AccountInfo {
    public String type = "";
    public String id = "";
    public String name = "";
    public String picUrl = "";

    public String token = "";
    public String serverUid = "";
    @SerializedName("access_token")
    public String accessToken = "";
    public String bduss = "";

    /**
     * E.g. serverUid "42" yields "account_42/" when split, else "account_42"; a null info or an
     * empty uid yields "".
     */
    public static String accountDirName(AccountInfo accountInfo, boolean split) {

        if (accountInfo == null) {
            return "";
        }

        if (TextUtils.isEmpty(accountInfo.serverUid)) {
            return "";
        }

        return split ? "account_" + accountInfo.serverUid + "/" : "account_" + accountInfo.serverUid;
    }


}
