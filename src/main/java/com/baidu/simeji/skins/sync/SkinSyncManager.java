package com.baidu.simeji.skins.sync;

import android.database.Cursor;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.simeji.skins.cloud.CloudSkinManager;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.skins.entry.CustomSkinEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * After a login, the custom skins made on this device that the account does not hold yet are
 * uploaded, then the local skin list is reloaded. The three steps run as one task chain:
 * load, sync, finish.
 */
public final class SkinSyncManager {

    private SkinSyncManager() {
    }

    /**
     * Collects the custom skins (skin type above 0) of the account and of no account whose rows
     * are not backed up yet.
     */
    public static final class LoadCallable implements Callable<List<CustomSkinEntry>> {
        @Override
        public List<CustomSkinEntry> call() throws Exception {
            List<CustomSkinEntry> entries = new ArrayList<CustomSkinEntry>();
            AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
            if (accountInfo == null) {
                return entries;
            }
            LocalSkinDao dao = new LocalSkinDao(App.getInstance());
            addUnsynced(dao.querySkinByAccount(""), entries);
            if (!TextUtils.isEmpty(accountInfo.serverUid)) {
                addUnsynced(dao.querySkinByAccount(accountInfo.serverUid), entries);
            }
            return entries;
        }

        private static void addUnsynced(Cursor cursor, List<CustomSkinEntry> entries) {
            if (cursor == null) {
                return;
            }
            try {
                int idIndex = cursor.getColumnIndex("skinid");
                int typeIndex = cursor.getColumnIndex("skintype");
                int backupIndex = cursor.getColumnIndex("backup_state");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    if (cursor.getInt(typeIndex) <= 0) {
                        continue;
                    }
                    if (backupIndex != -1 && cursor.getInt(backupIndex) == 1) {
                        continue;
                    }
                    CustomSkinEntry entry = new CustomSkinEntry(cursor.getString(idIndex));
                    if (!entries.contains(entry)) {
                        entries.add(entry);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Uploads each loaded skin and returns how many were synced.
     */
    public static final class SyncContinuation implements Continuation<List<CustomSkinEntry>, Integer> {
        @Override
        public Integer then(Task<List<CustomSkinEntry>> task) throws Exception {
            if (task.isFaulted() || task.getResult() == null) {
                return 0;
            }
            int synced = 0;
            for (CustomSkinEntry entry : task.getResult()) {
                if (!AccountManager2.getInstance().isLoggedIn()) {
                    break;
                }
                if (CloudSkinManager.getInstance().syncSkin(entry)) {
                    synced++;
                }
            }
            return synced;
        }
    }

    /**
     * Reloads the local skin list when any skin changed its backup state.
     */
    public static final class FinishContinuation implements Continuation<Integer, Object> {
        @Override
        public Object then(Task<Integer> task) throws Exception {
            Integer synced = task.getResult();
            if (synced != null && synced > 0) {
                SkinDataProvider galleryData = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
                if (galleryData != null) {
                    galleryData.refresh(SkinLocalData.TAG);
                }
                DataManager.getInstance().release("key_gallery_data");
            }
            return null;
        }
    }
}
