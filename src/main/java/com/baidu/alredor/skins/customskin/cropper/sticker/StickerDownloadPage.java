/*
 * Shows, in a four-column grid, the image paths of stickers from the saved store list whose crop
 * folder exists on disk. The list is read in the constructor and again by loadItems, and bindItem
 * can push a single path to its front. A tap sends the cell's String tag to the keyboard's
 * sharePath with the source "download". The adapter exists only after createView, so loadItems and
 * bindItem refresh it only when it is non-null.
 */
package com.baidu.alredor.skins.customskin.cropper.sticker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.sticker.StickerLayoutFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store stickers already downloaded for the crop screen, as image paths. A tap puts the
 * sticker on the picture.
 */
public final class StickerDownloadPage extends ItemPage {

    public List<String> skins;
    private Keyboard2 keyboard;
    private RecyclerView recyclerView;
    private LocalStickerAdapter adapter;

    public StickerDownloadPage(Keyboard2 keyboard) {
        this.keyboard = keyboard;
        this.skins = loadDownloaded();
    }

    /**
     * The stickers of the "key_custom_skin_sticker_net_info" list whose folder has been unpacked.
     */
    private static List<String> loadDownloaded() {
        // When nothing is stored, or the JSON is malformed, the result is an empty list. The null
        // check covers a parse that yields no list, and the catch covers bad syntax.
        List<String> paths = new ArrayList<>();
        try {
            List<CustomSkinResourceVo> stickers = new Gson().fromJson(AlredorMultiProcessPreference
                            .getStringPreference(App.getInstance(), "key_custom_skin_sticker_net_info", ""),
                    new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                    }.getType());
            if (stickers != null) {
                for (CustomSkinResourceVo sticker : stickers) {
                    // A sticker counts as downloaded when its folder exists. The page then shows
                    // the image path inside that folder, not the preview icon.
                    if (FileUtils.checkPathExist(SkinLocalData.getCropStickerPath(sticker.getId(), sticker.getTitle()))) {
                        paths.add(SkinLocalData.getCropStickerImagePath(sticker.getId(), sticker.getTitle()));
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return paths;
    }

    @Override
    public final View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_recycler, null);
        // Padding is in pixels: 5 on the left and 5 on the right.
        recyclerView.setPadding(5, 0, 5, 0);
        adapter = new LocalStickerAdapter(context, StickerLayoutFactory.createConfig(0), "");
        adapter.setItems(skins);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter.setOnItemClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        // view is set so that the page's owner receives this same RecyclerView.
        view = recyclerView;
        return recyclerView;
    }

    /**
     * Field initialisers run before the constructor body, so this listener is already set when
     * createView attaches it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Object tag = v.getTag();
            // Cells are expected to carry their path as a String tag. Other tags are ignored, and
            // so is every tap when the page was built with a null keyboard.
            if (tag instanceof String && keyboard != null) {
                keyboard.sharePath((String) tag, null, "download");
            }
        }
    };

    @Override
    public final void loadItems() {
        // This replaces the whole list. A path added earlier by bindItem survives only if it is
        // also a stored sticker whose folder is on disk.
        skins = loadDownloaded();
        if (adapter != null) {
            adapter.setItems(skins);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void bindItem(Object item) {
        String path = (String) item;
        // A path already shown is not added twice. A new path goes to position 0, so it appears
        // first in the grid.
        if (skins != null && !skins.contains(path)) {
            skins.add(0, path);
            if (adapter != null) {
                adapter.setItems(skins);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final boolean hasContent() {
        // Returns false when no stored sticker has a folder on disk and nothing has been bound.
        return skins != null && !skins.isEmpty();
    }
}
