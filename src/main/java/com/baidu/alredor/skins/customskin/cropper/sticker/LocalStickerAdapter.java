/*
 * Binds each recent sticker, stored as a local file path, by turning that path into a file URI
 * string and passing it with the holder and position to the base adapter's bindItem.
 */
package com.baidu.alredor.skins.customskin.cropper.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.baidu.simeji.sticker.BaseStickerAdapter;
import com.baidu.simeji.sticker.StickerConfig;

import java.io.File;

public final class LocalStickerAdapter extends BaseStickerAdapter {
    public LocalStickerAdapter(Context context, StickerConfig config, String category) {
        super(context, config, category);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Uri uri = Uri.fromFile(new File(items.get(position)));
        bindItem(holder, position, uri.toString());
    }

}
