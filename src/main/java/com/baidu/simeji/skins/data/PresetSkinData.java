/*
 * Publishes a list of skins built into the app. The list starts with the four resource-backed
 * skins from parallel arrays. The preloaded zip themes recorded in a multi-process preference are
 * then added at the front. refresh builds the whole list on each call and hands it to updateData.
 */
package com.baidu.simeji.skins.data;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.impl.BaseDataProvider;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.GalleryFileUtils;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.model.SkinLocalBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PresetSkinData extends BaseDataProvider<List<SkinEntry>> {

    public static final String TAG = "com.baidu.simeji.skins.data.e";

    /**
     * The five arrays are parallel, so index i in each one describes the same skin. refresh loops
     * over the length of shareIconIds, so every other array needs at least that many items.
     */
    public static final int[] shareIconIds = new int[]{
            R.drawable.skin_xiaomi_share,
            R.drawable.skin_dark_share,
            R.drawable.skin_indigo_share,
            R.drawable.skin_sakura_share
    };

    public static final int[] boxIconIds = new int[]{
            R.drawable.skin_xiaomi_box,
            R.drawable.skin_dark_box,
            R.drawable.skin_indigo_box,
            R.drawable.skin_sakura_box
    };

    public static final int[] iconIds = new int[]{
            R.drawable.skin_xiaomi_icon,
            R.drawable.skin_dark_icon,
            R.drawable.skin_indigo_icon,
            R.drawable.skin_sakura_icon
    };

    public static final String[] names = new String[]{
            "xiaomi",
            "Black",
            "Indigo",
            "sakura"
    };
    public static final String[] ids = new String[]{
            "xiaomi",
            "black",
            "indigo",
            "sakura"
    };

    public PresetSkinData() {
    }

    @Override
    public void refresh() {
        List<SkinEntry> list = new ArrayList<SkinEntry>();

        for (int i = 0, size = shareIconIds.length; i < size; i++) {
            list.add(new ResourceSkinEntry(ids[i], shareIconIds[i], boxIconIds[i], iconIds[i], names[i]));
        }

        // Blocks the calling thread until GalleryFileUtils releases its latch, so the preference
        // below is read only after that.
        GalleryFileUtils.waitForLatch();

        String listStr = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "key_keyboard_theme_ziptheme", "");
        // Gson returns null for empty input, so when nothing has been stored, only the four
        // built-in skins are published.
        List<SkinLocalBean> localTheme = new Gson().fromJson(listStr, new TypeToken<List<SkinLocalBean>>() {
        }.getType());
        if (localTheme != null) {
            for (SkinLocalBean bean : localTheme) {
                // Only theme ids with the preload prefix are added. Each one is inserted at index
                // 0, so the preloaded themes come first, in reverse of their stored order. For
                // example, a stored list of [p1, p2] gives [p2, p1, xiaomi, black, indigo,
                // sakura].
                if (bean.themeId.startsWith("facemoji_preload_")) {
                    OnlineSkinEntry entry = new OnlineSkinEntry(bean.themeId, GalleryFileUtils.getGalleryDir() + File.separator + bean.themeId, true);
                    list.add(0, entry);
                }
            }
        }
        updateData(list);
    }
}
