/*
 * Reads and writes LocalSkin rows through the content resolver rather than the database directly,
 * so every call goes through the skin provider and its change notifications. Errors are printed
 * and swallowed, with the query methods returning null instead of a cursor.
 */
package com.baidu.alredor.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public final class LocalSkinDao {
	public Context context;
	/**
	 * Static, so shared by every instance: it remembers the last skin id actually inserted.
	 */
	private static String lastSkinId;

	public LocalSkinDao(Context context) {
		this.context = context;
	}

	public final void saveSkin(LocalSkin localSkin) {
		ContentResolver resolver = this.context.getContentResolver();
		try {
			// Saving the same skin id twice in a row inserts only once; a different id in between
			// resets this, so non-adjacent repeats still add rows.
			if (!TextUtils.equals(localSkin.skinId, lastSkinId)) {
				ContentValues values = new ContentValues();
				values.put("skinid", localSkin.skinId);
				values.put("skintype", Integer.valueOf(localSkin.skinType));
				values.put("themetype", Integer.valueOf(localSkin.themeType));
				values.put("fontcolor", Integer.valueOf(localSkin.fontColor));
				values.put("googleid", localSkin.googleId);
				values.put("time", Long.valueOf(localSkin.time));
				values.put("version", Integer.valueOf(localSkin.version));
				if (TextUtils.isEmpty(localSkin.accountUid)) {
					values.put("account", "");
				} else {
					values.put("account", localSkin.accountUid);
				}
				values.put("contribute_state", Integer.valueOf(localSkin.contributeState));
				values.put("backup_state", Integer.valueOf(localSkin.backupState));
				resolver.insert(LocalSkin.CONTENT_URI, values);
				// Updated only after insert returns without throwing, so a failed call leaves the
				// next save of this id free to retry.
				lastSkinId = localSkin.skinId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void markBackedUp(String skinId) {
		ContentResolver resolver = this.context.getContentResolver();
		try {
			ContentValues values = new ContentValues();
			values.put("backup_state", Integer.valueOf(1));
			// Updates every row with this skin id, not just the newest; String.valueOf turns a
			// null id into the text "null".
			resolver.update(LocalSkin.CONTENT_URI, values, "skinid=?", new String[]{String.valueOf(skinId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Cursor querySkinById(String skinId) {
		ContentResolver resolver = this.context.getContentResolver();
		try {
			// A null projection returns all columns of the matching rows.
			return resolver.query(LocalSkin.CONTENT_URI, null, "skinid=?", new String[]{String.valueOf(skinId)}, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final Cursor querySkinByAccount(String accountUid) {
		ContentResolver resolver = this.context.getContentResolver();
		try {
			return resolver.query(LocalSkin.CONTENT_URI, null, "account=?", new String[]{String.valueOf(accountUid)}, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
