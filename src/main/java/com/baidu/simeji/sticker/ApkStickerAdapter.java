/*
 * Turns each sticker path in the item list into a URI that points into another installed package,
 * built from the package context's name. It then hands that URI to the base adapter's bindItem,
 * which picks the image loader and sets the grid margins.
 */
package com.baidu.simeji.sticker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.baidu.simeji.common.uri.PackageStickerUriBuilder;

public final class ApkStickerAdapter extends BaseStickerAdapter {
    private Context packageContext;

    public ApkStickerAdapter(Context context, Context packageContext, StickerConfig layoutConfig, String stickerType) {
        super(context, layoutConfig, stickerType);
        this.packageContext = packageContext;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is a path inside the sticker package, such as "dir/sticker3.png", and it
        // becomes the file part of the package URI.
        String item = items.get(position);
        PackageStickerUriBuilder uriBuilder = new PackageStickerUriBuilder();
        uriBuilder.packageName = packageContext.getPackageName();
        Uri uri = uriBuilder.appendFile(item).build();
        bindItem(holder, position, uri.toString());
    }
}
