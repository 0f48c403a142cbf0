/*
 * Registers the skin data providers with the manager, each under its key. It also offers static
 * helpers for theme updates. downloadSkinUpdates clears the saved update list and its counter,
 * then downloads each update package. After each successful download it rewrites that theme's row
 * with a new time, MD5 and version. parseSkin turns an update's JSON into an entry, and
 * getGalleryFilePath gives a theme's account-scoped external folder.
 */
package com.baidu.simeji.skins.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.data.impl.DataProviderManager;
import com.baidu.simeji.common.data.impl.cursor.CursorDataProvider;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.database.DuKeyboardProvider;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinDataProvider extends DataProviderManager {

	public SkinDataProvider() {
		register(SkinListLoader.TAG,       new SkinListLoader());
		// This provider is registered under a literal key instead of a TAG constant.
		register("GalleryDownloadProvider",    new GalleryDataSource());
		register(PresetSkinData.TAG,       new PresetSkinData());
		register(GalleryThemeData.TAG,     new GalleryThemeData());
		register(SkinLocalData.TAG,        new SkinLocalData());
		register(SkinThemeManager.TAG, SkinThemeManager.getInstance());
		register(SkinDataManager.TAG, SkinDataManager.getInstance());
	}

	public static void downloadSkinUpdates(@NonNull Context context, @NonNull JSONArray updates) {
		String key = "key_skin_update_list_times";
		// The saved update list and its counter are reset before any download starts.
		AlredorMultiProcessPreference.saveStringPreference(context, "key_skin_update_list", "");
		AlredorMultiProcessPreference.saveIntPreference(context, key, 0);
		for (int i = 0, size = updates.length(); i < size; i++) {
			// The object is captured as final so the callback can rebuild the entry from it. The
			// same object is passed to downloadSkinPackage.
			final JSONObject data = updates.optJSONObject(i);
			SkinListLoader.downloadSkinPackage(updates.optJSONObject(i), new NetworkUtils.DownloadCallbackImpl() {
				@Override
				public void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
					super.onSuccess(downloadInfo);
					// Refresh the stored row of the downloaded theme
					CursorDataProvider<?> provider = new GalleryThemeData();
					DownloadSkinEntry entry = SkinDataProvider.parseSkin(data);
					Uri uri = Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI);
					ContentValues values = new ContentValues();
					values.put("theme_id", entry.skinName);
					values.put("time", Long.valueOf(System.currentTimeMillis()));
					App.getInstance();
					// The title column is filled from the entry's getStatKey(), not from the JSON
					// title.
					values.put("title", entry.getStatKey());
					// The MD5 is taken from the downloaded zip in the plain gallery folder.
					values.put("MD5", FileDigest.getFileMd5(new File(ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery") + File.separator + entry.skinName + ".zip")));
					values.put("version", entry.version);
					// The update matches rows by theme_id. If no row exists for the theme, nothing
					// is inserted.
					provider.contentResolver.update(uri, values, "theme_id=?", new String[]{entry.skinName});
				}
			});
		}
	}

	/**
	 * The directory name is the account prefix from accountDirName followed by "gallery". For
	 * example, themeId "t1" gives <external dir for that name>/t1.
	 */
	public static String getGalleryFilePath(String themeId) {
		AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
		return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), AccountInfo.accountDirName(accountInfo, true) + "gallery") + File.separator + themeId;
	}

	public static DownloadSkinEntry parseSkin(JSONObject data) {
		// The JSON "id" fills the theme-id argument, and the numeric row id is 0 because the entry
		// does not come from a row.
		DownloadSkinEntry entry = new DownloadSkinEntry(0, data.optString("id"), data.optString("title"));
		// Version falls back to "0" when the JSON has none.
		entry.version = data.optString("version", "0");
		return entry;
	}
}
