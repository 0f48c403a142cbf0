/*
 * Binds each sticker file name in the list to a URI for that entry inside the zip at stickerDir,
 * then hands it to the base adapter's bindItem for display.
 */
package com.baidu.simeji.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.simeji.common.uri.StickerUriHelper;

public final class StickerAdapter extends BaseStickerAdapter {
    private String stickerDir;

    public StickerAdapter(Context context, StickerConfig config, String stickerDir, String stickerType) {
        super(context, config, stickerType);
        this.stickerDir = stickerDir;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // items holds names such as sticker1.png, as built by StickerPageView.createView.
        String fileName = items.get(position);
        StickerUriHelper uriHelper = new StickerUriHelper();
        String uri = uriHelper.getZipFileUri(stickerDir, fileName);
        bindItem(holder, position, uri);
    }
}
