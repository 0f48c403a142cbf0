/*
 * Loads the locally made skins from the LocalSkin table, newest first, and turns each row into a
 * CustomSkinEntry or GallerySkinEntry. The converter keeps a row only if its folder exists in one
 * of the gallery directories. When a user is logged in, a copy in the account's gallery
 * directories is preferred over the shared ones. The static helpers build file and asset paths as
 * a directory plus "<id>_<name>". deleteSkin deletes a skin's row, then looks through the same
 * directories to find and delete its files.
 */
package com.baidu.simeji.skins.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.common.data.core.AbstractFetcherConverter;
import com.baidu.simeji.common.data.impl.cursor.CursorDataProvider;
import com.baidu.simeji.common.data.impl.fetchers.CursorFetcher;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.database.LocalSkin;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.GallerySkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.entry.SkinEntryBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SkinLocalData extends CursorDataProvider<List<SkinEntry>> {

    /**
     * This key is used to register the provider in SkinDataProvider.
     */
    public static final String TAG = "com.baidu.simeji.skins.data.d";

    public SkinLocalData() {
        super(App.getInstance(), LocalSkin.CONTENT_URI);

        CursorFetcher fetcher = getCursorFetcher();
        setSortOrder("time desc");

        setFetcher(new SkinCursorConverter(fetcher));
    }

    /**
     * Reports that the data needs an update on every check, so the cursor is always read again.
     */
    @Override
    public boolean isDataNeedUpdate() {
        return true;
    }

    /**
     * Each preview path is the named internal files directory plus "/folder_name". For example,
     * folder "a" and name "b" give <files>/btn_pre_new/a_b.
     */
    public static String getBtnPrePath(String folder, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "btn_pre_new") + "/"
                + folder + "_" + name;
    }

    public static String getEffPrePath(String folder, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "eff_pre_new") + "/"
                + folder + "_" + name;
    }
    public static String getMusicPrePath(String folder, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "music_pre_new") + "/"
                + folder + "_" + name;
    }

    public static String getSkinEffPrePath(String folder, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "skin_eff_pre_new") + "/"
                + folder + "_" + name;
    }

    public static String getCropStickerPrePath(String folder, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "crop_sticker_pre") + "/"
                + folder + "_" + name;
    }

    public static String getCropFontPrePath(String folder, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "crop_font_pre") + "/"
                + folder + "_" + name;
    }

    /**
     * Button, effect, music, sticker and font paths follow the same "<dir>/<id>_<name>" pattern
     * under their own internal directories.
     */
    public static String getButtonPath(String bgId, String bgName) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "button") + "/"
                + bgId + "_" + bgName;
    }

    public static String getEffectPath(String effId, String effName) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "effect") + "/"
                + effId + "_" + effName;
    }

    public static String getMusicPath(String effId, String effName) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "music") + "/"
                + effId + "_" + effName;
    }

    public static String getCropStickerPath(String id, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "crop_sticker") + "/"
                + id + "_" + name;
    }
    /**
     * Points to a PNG named after the sticker inside its folder. For example, id "7" and name
     * "cat" give <files>/crop_sticker/7_cat/cat.png.
     */
    public static String getCropStickerImagePath(String id, String name) {
        return getCropStickerPath(id, name) + File.separator + name + ".png";
    }

    public static String getCropFontPath(String id, String name) {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "crop_font") + "/"
            + id + "_" + name;
    }

    /**
     * The asset paths are relative strings under "assets/", built without any storage directory.
     */
    public static String getAssetButtonPath(String bgId, String bgName) {
        return "assets/button/" + bgId + "_" + bgName;
    }

    public static String getAssetEffectPath(String effId, String effName) {
        return "assets/effect/" + effId + "_" + effName;
    }
    public static String getAssetMusicPath(String effId, String effName) {
        return "assets/music/" + effId + "_" + effName;
    }

    public static String getAssetFontPath(String fontId, String fontName) {
        return "assets/fonts/" + fontId + "_" + fontName;
    }

    /**
     * The gallery directory getters end with a separator, so callers add the skin id directly
     * after them.
     */
    public static String getGalleryExternalDir() {
        return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery") + File.separator;
    }

    public static String getGalleryDir() {
        return ExternalStrageUtil.getFilesDir(App.getInstance(), "gallery") + File.separator;
    }

    /**
     * Read from the multi-process preference and used in deleteSkin as a prefix for the skin name,
     * exactly as stored.
     */
    private static String getLastUgcThemePath() {
        return AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_last_ugc_theme_path", "");
    }

    /**
     * The account variants put the account directory name from accountDirName before "gallery", so
     * each account gets its own gallery.
     */
    public static String getAccountGalleryExternalDir() {
        AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
        return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), AccountInfo.accountDirName(accountInfo, true) + "gallery") + File.separator;
    }

    public static String getAccountGalleryDir() {
        AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
        return ExternalStrageUtil.getFilesDir(App.getInstance(), AccountInfo.accountDirName(accountInfo, true) + "gallery") + File.separator;
    }

    public static void deleteSkin(final SkinEntry entry) {
        // A null entry is ignored, so nothing is deleted.
        if (entry == null) {
            return;
        }
        ContentResolver resolver = App.getInstance().getContentResolver();
        // Deletes every row whose skinid equals the entry's skinName.
        resolver.delete(LocalSkin.CONTENT_URI, "skinid=?", new String[]{entry.skinName});
        String skinName = entry.skinName;
        // Find where the theme is stored, checking each gallery location in turn
        String galleryExternalPath = getGalleryExternalDir() + skinName;
        // The directories are checked in this order: shared external, account external, shared
        // internal, account internal, then the last UGC path. The first one that exists is used.
        // If none of them exists, the account internal path is kept.
        String themePath = galleryExternalPath;
        if (!FileUtils.checkPathExist(galleryExternalPath)) {
            String accountGalleryExternalPath = getAccountGalleryExternalDir() + skinName;
            themePath = accountGalleryExternalPath;
            if (!FileUtils.checkPathExist(accountGalleryExternalPath)) {
                String galleryPath = getGalleryDir() + skinName;
                themePath = galleryPath;
                if (!FileUtils.checkPathExist(galleryPath)) {
                    String accountGalleryPath = getAccountGalleryDir() + skinName;
                    themePath = accountGalleryPath;
                    if (!FileUtils.checkPathExist(accountGalleryPath)
                            && FileUtils.checkPathExist(getLastUgcThemePath() + skinName)) {
                        themePath = getLastUgcThemePath() + skinName;
                    }
                }
            }
        }
        // Both the theme folder and its .zip sibling are deleted.
        FileUtils.delete(themePath);
        FileUtils.delete(themePath + ".zip");
        String mainThemePath = getGalleryDir() + entry.skinName;
        // If the files were found somewhere other than the shared internal gallery, a copy there
        // is also deleted. For example, a skin found in the shared external gallery also loses its
        // internal gallery copy.
        if (!TextUtils.equals(themePath, mainThemePath) && FileUtils.checkPathExist(mainThemePath)) {
            FileUtils.delete(mainThemePath);
            FileUtils.delete(mainThemePath + ".zip");
        }
    }

    static final class SkinCursorConverter extends AbstractFetcherConverter {

        public SkinCursorConverter(CursorFetcher fetcher) {
            super(fetcher);
        }

        @Override
        public final Object convert(Object data) {
            return buildSkins((Cursor) data);
        }

        /**
         * Returns null for a null cursor, and an empty list when no row has a folder.
         */
        private static List<SkinEntry> buildSkins(Cursor cursor) {
            List<SkinEntry> skinBeans = null;
            if (cursor != null) {
                try {
                    skinBeans = new ArrayList<SkinEntry>();

                    // The directories are looked up once for each conversion. The account ones
                    // follow the account that is loaded at that moment.
                    String accountGalleryExternalDir = getAccountGalleryExternalDir();
                    String accountGalleryDir = getAccountGalleryDir();
                    String galleryExternalDir = getGalleryExternalDir();
                    String galleryDir = getGalleryDir();
                    cursor.moveToFirst();
                    for (int i = 0; !cursor.isAfterLast(); i++) {
                        SkinEntryBase skinBean = null;
                        // Columns 1 to 4 are read by position, so this depends on the column order
                        // of the LocalSkin query.
                        String skinid = cursor.getString(1);
                        // The display name comes from the row position and starts at 1, so the
                        // first row is "Custom_1".
                        String skinname = String.format(Locale.getDefault(), "Custom_%d", i + 1);

                        int bgType = cursor.getInt(2);
                        int pType = cursor.getInt(4);
                        int color = cursor.getInt(3);

                        int backupState = 0;
                        // The backup and contribution columns are optional, and each falls back to
                        // 0 when missing.
                        int backupStateIndex = cursor.getColumnIndex("backup_state");
                        if (backupStateIndex != -1) {
                            backupState = cursor.getInt(backupStateIndex);
                        }

                        int priority = 0;
                        int priorityIndex = cursor.getColumnIndex("contribute_state");
                        if (priorityIndex != -1) {
                            priority = cursor.getInt(priorityIndex);
                        }

                        // Entries found in the account's gallery take precedence over the shared gallery
                        boolean accountExist = false;
                        // When logged in, an entry is first built with the account directories. A
                        // background type above 0 gives a CustomSkinEntry that uses the account
                        // external folder if it exists, or the account internal one if not.
                        if (AccountManager2.getInstance().isLoggedIn()) {
                            if (bgType > 0) {
                                if (FileUtils.checkPathExist(accountGalleryExternalDir + skinid)) {
                                    skinBean = new CustomSkinEntry(skinid, accountGalleryExternalDir + skinid);
                                } else {
                                    skinBean = new CustomSkinEntry(skinid, accountGalleryDir + skinid);
                                }
                                ((CustomSkinEntry) skinBean).selected = backupState == 1;

                                // Only priorities 1 and 2 are copied; any other stored value
                                // becomes 0.
                                if (priority == 1) {
                                    ((CustomSkinEntry) skinBean).priority = 1;
                                } else if (priority == 2) {
                                    ((CustomSkinEntry) skinBean).priority = 2;
                                } else {
                                    ((CustomSkinEntry) skinBean).priority = 0;
                                }
                            } else {
                                skinBean = new GallerySkinEntry(skinid, skinname, pType, bgType, color);
                            }
                            // The account entry is added only if the skin's folder exists in an
                            // account gallery and an equal entry is not already in the list.
                            // Adding it marks the row as handled by the account.
                            if (FileUtils.checkPathExist(accountGalleryExternalDir + skinid) && !skinBeans.contains(skinBean)) {
                                accountExist = true;
                                skinBeans.add(skinBean);
                            } else if (FileUtils.checkPathExist(accountGalleryDir + skinid) && !skinBeans.contains(skinBean)) {
                                accountExist = true;
                                skinBeans.add(skinBean);
                            }
                        }

                        // A shared-gallery entry is built for every row, logged in or not, and
                        // replaces the account entry in skinBean.
                        if (bgType > 0) {
                            if (FileUtils.checkPathExist(galleryExternalDir + skinid)) {
                                skinBean = new CustomSkinEntry(skinid, galleryExternalDir + skinid);
                            } else {
                                skinBean = new CustomSkinEntry(skinid, galleryDir + skinid);
                            }
                            ((CustomSkinEntry) skinBean).selected = backupState == 1;

                            if (priority == 1) {
                                ((CustomSkinEntry) skinBean).priority = 1;
                            } else if (priority == 2) {
                                ((CustomSkinEntry) skinBean).priority = 2;
                            } else {
                                ((CustomSkinEntry) skinBean).priority = 0;
                            }
                        } else {
                            skinBean = new GallerySkinEntry(skinid, skinname, pType, bgType, color);
                        }
                        boolean isDefault = FileUtils.checkPathExist(galleryExternalDir + skinid) || FileUtils.checkPathExist(galleryDir + skinid);
                        // The shared entry is added only if its folder exists in a shared gallery
                        // and no account entry was added for this row. For example, a logged-in
                        // user's skin that exists in both the account external and shared internal
                        // galleries is listed only once, with its account path.
                        if (isDefault && !accountExist && !skinBeans.contains(skinBean)) {
                            skinBeans.add(skinBean);
                        }
                        // The cursor moves at the end of each pass. Because i counts every row,
                        // including skipped ones, the names follow the row positions: if row 2 is
                        // skipped, the next entry is "Custom_3".
                        cursor.moveToNext();
                    }
                } finally {
                    // The cursor is closed even if building an entry throws.
                    cursor.close();
                }
            }
            return skinBeans;
        }
    }
}
