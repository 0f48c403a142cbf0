/*
 * Reads the same downloaded-theme table, newest first, and turns each row into a DownloadSkinEntry
 * that carries its id, theme id, title and version. A row is returned only when a folder named
 * after its theme id exists in the external or internal "gallery" directory. Unlike
 * GalleryDataSource, this class deletes no rows for missing folders during conversion. deleteTheme
 * removes a theme's rows by theme id, together with its external folder.
 */
package com.baidu.simeji.skins.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.impl.cursor.CursorDataProvider;
import com.baidu.simeji.common.data.impl.fetchers.CursorFetcher;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.database.DuKeyboardProvider;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryThemeData extends CursorDataProvider<List<SkinEntry>> {

    /**
     * This key is used to register the provider in SkinDataProvider.
     */
    public static final String TAG = "com.baidu.simeji.skins.data.f";

    public GalleryThemeData() {
        super(App.getInstance(), Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI));
        CursorFetcher fetcher = getCursorFetcher();
        // The sort order is set on the cursor fetcher before the fetcher is wrapped in the
        // converter.
        setSortOrder("time DESC");
        setFetcher(new ThemeCursorConverter(fetcher));
    }

    public static final class ThemeCursorConverter extends AbstractFetcherConverter {

        public ThemeCursorConverter(CursorFetcher cursorLoader) {
            super(cursorLoader);
        }

        @Override
        public final Object convert(Object data) {
            return buildThemes((Cursor) data);
        }

        private static final List<SkinEntry> buildThemes(Cursor data) {
            // Returns null when the cursor is null, and an empty list when the cursor has no rows.
            List<SkinEntry> themes = null;
            if (data != null) {
                List<SkinEntry> uninstalledThemes = new ArrayList<SkinEntry>();
                try {
                    int idIndex = data.getColumnIndex("_id");
                    int themeIdIndex = data.getColumnIndex("theme_id");
                    data.getColumnIndex("MD5");
                    int titleIndex = data.getColumnIndex("title");
                    int versionIndex = data.getColumnIndex("version");
                    themes = new ArrayList<SkinEntry>();
                    for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext()) {
                        String themeId = data.getString(themeIdIndex);
                        int id = data.getInt(idIndex);
                        String title = data.getString(titleIndex);
                        String version = data.getString(versionIndex);
                        DownloadSkinEntry theme = new DownloadSkinEntry(id, themeId, title);
                        theme.version = version;
                        File checkDir = new File(ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery"), themeId);
                        // Adding the separator and then the child name gives the same folder as
                        // the external check, but under the internal files directory.
                        File checkDirInner = new File(ExternalStrageUtil.getFilesDir(App.getInstance(), "gallery") + File.separator, themeId);
                        boolean uninstalled = true;
                        // A folder in either location is enough for the theme to count as
                        // installed.
                        if ((checkDir.exists() && checkDir.isDirectory()) ||
                                (checkDirInner.exists() && checkDirInner.isDirectory())) {
                            uninstalled = false;
                        }
                        if (uninstalled) {
                            uninstalledThemes.add(theme);
                        } else {
                            themes.add(theme);
                        }
                    }
                } finally {
                    // The cursor is closed even if reading a row throws.
                    data.close();
                }
            }
            return themes;
        }
    }

    /**
     * Deletes every row whose theme_id equals the entry's skinName, then only the external gallery
     * folder for that name. The internal folder and any .zip file are left in place.
     */
    public static void deleteTheme(@NonNull DownloadSkinEntry entry) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        resolver.delete(Uri.parse(DuKeyboardProvider.FileThemeColumns.CONTENT_URI),
                "theme_id=?",
                new String[]{
                        entry.skinName
                });
        String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery") + "/" + entry.skinName;
        FileUtils.delete(path);
    }
}
