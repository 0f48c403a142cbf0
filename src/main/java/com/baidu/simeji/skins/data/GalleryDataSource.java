/*
 * Turns the rows of the downloaded-theme table into a JSON array of id, themeId and title, newest
 * first. Only rows whose theme folder exists in the external or internal "gallery" directory are
 * kept. Rows without such a folder have their files and provider rows deleted once the cursor is
 * closed. The first refresh registers a content observer on the table so that later changes
 * trigger another refresh, and recycle unregisters it. markUpdated moves a row to the front by
 * setting its time to now.
 */
package com.baidu.simeji.skins.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.BaseDataProvider;
import com.baidu.simeji.common.data.impl.fetchers.CursorFetcher;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.database.DuKeyboardProvider;
import com.baidu.alredor.database.SkinContract;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GalleryDataSource extends BaseDataProvider<JSONArray> {

	private static final String COL_JSON_ID = "id";

	private static final String COL_JSON_THEMEID = "themeId";

	private static final String COL_JSON_TITLE = "title";

	/**
	 * One resolver is shared by the cursor fetcher, the observer and the batch delete in
	 * removeSkinRows.
	 */
	private ContentResolver resolver = App.getInstance().getContentResolver();

	private ContentObserver contentObserver;

	public GalleryDataSource() {
		CursorFetcher loader = new CursorFetcher(resolver, Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI));
		// Newest rows come first; markUpdated relies on this order to bring a row to the front.
		loader.sortOrder = "time DESC";
		setFetcher(new JsonCursorConverter(loader));
	}

	@Override
	public void refresh() {
		// The check is repeated under the class lock so that two threads calling refresh at once
		// register only one observer.
		if (contentObserver == null) {
			synchronized (GalleryDataSource.class) {
				if (contentObserver == null) {
					contentObserver = new ContentObserver(handler) {
						@Override
						public void onChange(boolean selfChange) {
							super.onChange(selfChange);
							// When the observer calls refresh again, the field is already set, so
							// this only reloads through super.refresh.
							refresh();
						}
					};
					// Passing true also reports changes to child URIs, such as a single row with
					// its id appended.
					resolver.registerContentObserver(Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI), true, contentObserver);
				}
			}
		}
		super.refresh();
	}

	@Override
	public void recycle() {
		// The observer is only created by refresh, so it may still be null if refresh was never
		// called.
		if (contentObserver != null) {
			resolver.unregisterContentObserver(contentObserver);
		}
		super.recycle();
	}

	public final class JsonCursorConverter extends AbstractFetcherConverter {

		public JsonCursorConverter(DataFetcher<Cursor> fetcher) {
			super(fetcher);
		}


		@Override
		public final Object convert(Object data) {
			return buildJsonArray((Cursor) data);
		}

		/**
		 * Returns null for a null cursor. Both the external gallery and the internal one are
		 * checked here.
		 */
		private JSONArray buildJsonArray(Cursor data) {
			JSONArray skins = null;
			if (data != null) {
			    JSONArray missingSkins = new JSONArray();
				try {
					int idIndex = data.getColumnIndex("_id");
					int skinIdIndex = data.getColumnIndex("theme_id");
					data.getColumnIndex("MD5");
					int titleIndex = data.getColumnIndex("title");
					skins = new JSONArray();
					for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
						JSONObject json = new JSONObject();
						try {
							String themeId = data.getString(skinIdIndex);
							json.put(COL_JSON_ID, data.getInt(idIndex));
							json.put(COL_JSON_THEMEID, themeId);
							json.put(COL_JSON_TITLE, data.getString(titleIndex));
							// A row counts as installed if a directory named after its theme id
							// exists in either gallery location. For example, themeId "abc" is
							// kept if <external>/gallery/abc or <internal>/gallery/abc is a
							// directory.
							boolean uninstalled = true;
							File externalDir = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery");
							File check = new File(externalDir, themeId);
							if (check.exists() && check.isDirectory()) {
								uninstalled = false;
							}
							File internalCheck = new File(ExternalStrageUtil.getFilesDir(App.getInstance(), "gallery"), themeId);
							if (internalCheck.exists() && internalCheck.isDirectory()) {
								uninstalled = false;
							}
							if (uninstalled) {
								missingSkins.put(json);
							} else {
								skins.put(json);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} finally {
					// The cursor is closed before the rows are deleted. Because this runs in
					// finally, the rows collected so far are removed even if reading throws
					// partway through.
					data.close();
					if (missingSkins.length() > 0) {
					    removeSkinRows(missingSkins);
					}
				}
			}
			return skins;
		}
	}

	/**
	 * Deletes each entry's files at the account-scoped gallery path and queues a delete on its row
	 * URI. All the deletes are then applied in one batch. An entry with a missing or negative id
	 * ends the method at once, so none of the queued deletes are applied.
	 */
	public final void removeSkinRows(JSONArray uninstalledSkins) {
		Uri uri = Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI);
		ArrayList<ContentProviderOperation> opt = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < uninstalledSkins.length(); i++) {
			try {
				JSONObject json = uninstalledSkins.getJSONObject(i);
				int id = json.optInt(COL_JSON_ID, -1);
				if (id < 0) return;
				String themeId = json.optString(COL_JSON_THEMEID);
				FileUtils.delete(SkinDataProvider.getGalleryFilePath(themeId));
				opt.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, id)).build());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// The whole batch goes to the skin authority, and any failure is only logged.
			resolver.applyBatch(SkinContract.AUTHORITY, opt);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the row's time to the current millis so it sorts first under "time DESC".
	 */
	public static void markUpdated(int id) {
		Uri uri = ContentUris.withAppendedId(Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI), id);
		ContentValues contentValues = new ContentValues();
		contentValues.put("time", Long.valueOf(System.currentTimeMillis()));
		App.getInstance().getContentResolver().update(uri, contentValues, null, null);
	}
}
