/*
 * A plain record for one row of the LocalSkin table. Its constructors stamp the current account's
 * server uid when AccountManager2 has one loaded and otherwise leave it empty.
 */
package com.baidu.alredor.database;

import android.net.Uri;

import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;

public final class LocalSkin extends SkinContract {
	public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "/" +"localskin");
	public static final String[] PROJECTION = {"_id", "skinid", "skintype", "themetype", "fontcolor"};
	public String accountUid;
	public String googleId;
	public String skinId;
	public int skinType = 1;
	public int themeType;

	public int contributeState;

	public int version;

	public long time;
	public int fontColor;

	public int backupState;

	/**
	 * themeType and fontColor start at -1, while contributeState and backupState stay at 0.
	 */
	public LocalSkin(String skinid, long currentTimeMillis) {
		this.skinId = skinid;
		this.themeType = -1;
		this.fontColor = -1;
		this.time = currentTimeMillis;
		this.accountUid = "";

		AccountInfo loadAccountInfo = AccountManager2.getInstance().loadAccountInfo();
		if (loadAccountInfo != null) {
			this.accountUid = loadAccountInfo.serverUid;
		}
	}

	public LocalSkin(String skinid, long currentTimeMillis,int contribute) {
		this.skinId = skinid;
		this.themeType = -1;
		this.fontColor = -1;
		this.time = currentTimeMillis;
		this.accountUid = "";

		this.contributeState = contribute;
		// 1 is the same value LocalSkinDao.markBackedUp writes to backup_state.
		this.backupState = 1;

		AccountInfo loadAccountInfo = AccountManager2.getInstance().loadAccountInfo();

		if(loadAccountInfo != null)
			this.accountUid = loadAccountInfo.serverUid;
	}
}
