/*
 * Does its work in a single run() call. It returns early when the network is down, when the fetch
 * comes back empty, or when the reply has no "list" array. Otherwise it stores the raw list text
 * in the preference and then downloads each sticker's preview icon in turn through syncDownload.
 * The list is saved before any icon is fetched, so readers of the preference can see stickers
 * whose icons are not yet on disk.
 */
package com.baidu.alredor.skins.customskin;

import android.text.TextUtils;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the store's stickers for the custom skin editor while the user picks a picture. The list
 * is kept in the "key_custom_skin_sticker_net_info" preference, and each sticker's icon is
 * downloaded to its preview path, where the sticker pages wait for it.
 */
public final class PickerLoadTask implements Runnable {

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            return;
        }
        String result = new ServerJsonConverter(new UrlFetcher(ServerConfig.ApiUrls.skinSourceUrl
                + "?app_version=449")).fetch();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String listJson;
        try {
            // A reply that is not JSON, or that has no "list" array, ends the run here, and the
            // previously saved list stays untouched.
            listJson = new JSONObject(result).getJSONArray("list").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        List<CustomSkinResourceVo> stickers = new Gson().fromJson(listJson,
                new TypeToken<List<CustomSkinResourceVo>>() {
                }.getType());
        if (stickers == null) {
            return;
        }
        // The list is saved only after Gson has produced a non-null list, so an unusable reply
        // never overwrites a good list.
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                "key_custom_skin_sticker_net_info", listJson);
        for (CustomSkinResourceVo sticker : stickers) {
            String iconPath = SkinLocalData.getCropStickerPrePath(sticker.getId(), sticker.getTitle()) + ".png";
            // Stickers whose icon file already exists are skipped, so a repeat run downloads only
            // icons added since the last one. A sticker without a preview URL gets no icon at all.
            if (TextUtils.isEmpty(sticker.getPreview_img()) || FileUtils.checkFileExist(iconPath)) {
                continue;
            }
            NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(sticker, null);
            info.link = sticker.getPreview_img();
            info.path = iconPath;
            NetworkUtils.syncDownload(info);
        }
    }
}
