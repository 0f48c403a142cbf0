/*
 * A lazily created singleton built with double-checked locking. syncSkin uploads a zip of one
 * custom skin together with the account's token, the user id and the skin id. Only after the
 * server answers with errno 0 does it mark the local row as backed up and add a record under the
 * account's server uid.
 */
package com.baidu.simeji.skins.cloud;

import android.text.TextUtils;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.alredor.theme.recover.CustomSkinBackupHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.simeji.skins.store.SkinRecordStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the user's custom skins to the logged-in account, so they come back on another device.
 */
public final class CloudSkinManager {

    /**
     * Volatile makes the double-checked locking publish a fully built instance to other threads.
     */
    private static volatile CloudSkinManager instance;

    private CloudSkinManager() {
    }

    public static CloudSkinManager getInstance() {
        if (instance == null) {
            synchronized (CloudSkinManager.class) {
                // Checked again under the lock, so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new CloudSkinManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the zipped skin folder to the account; on success the local row is marked backed up.
     * Runs the network call on the calling thread.
     */
    public boolean syncSkin(CustomSkinEntry entry) {
        AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
        // A null entry or no logged-in account fails at once, before any file work.
        if (entry == null || accountInfo == null) {
            return false;
        }
        // The backup writes the zip beside the skin folder.
        File zip = new File(entry.getDirPath() + ".zip");
        // An existing zip beside the skin folder is reused; otherwise backupSkin is asked to make
        // one, and a null or empty path means failure.
        if (!zip.exists()) {
            String path = CustomSkinBackupHelper.backupSkin(entry.skinName);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            zip = new File(path);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accountInfo.accessToken);
        params.put("uuid", AlredorMultiProcessPreference.getUserId(App.getInstance()));
        params.put("skin_id", entry.skinId);
        String result = NetworkUtils.postZipFileWithParams(ServerConfig.ApiUrls.addUserSkinUrl, params, zip);
        // A null or empty response means the upload failed.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            // getInt throws when errno is missing or not a number; that is caught below and also
            // gives false.
            if (new JSONObject(result).getInt("errno") != 0) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Local bookkeeping happens only after the server has acknowledged the upload.
        new LocalSkinDao(App.getInstance()).markBackedUp(entry.skinId);
        SkinRecordStore.addRecord(accountInfo.serverUid, entry.skinName);
        return true;
    }
}
