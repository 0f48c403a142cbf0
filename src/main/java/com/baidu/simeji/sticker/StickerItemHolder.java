/*
 * Pairs a context with an installed sticker item and supplies a click listener that uninstalls it.
 * The listener takes the sticker out of SkinDataManager's list, uninstalls it and saves, then
 * clears the matching sticker red-point entry and the download red-point count when either points
 * at the same package.
 */
package com.baidu.simeji.sticker;

import android.content.Context;
import android.view.View;

import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.manager.StickerRedPointManager;
import com.baidu.alredor.sticker.redpoint.RedPointInfo;

public final class StickerItemHolder
{
    public Context context;
    public StickerItem2 sticker;

    public StickerItemHolder(Context context, StickerItem2 sticker) {
        super();
        this.context = context;
        this.sticker = sticker;
    }

    public static final class RemoveClickListener implements View.OnClickListener
    {
        final StickerItemHolder holder;

        public RemoveClickListener(final StickerItemHolder holder) {
            this.holder = holder;
        }

        @Override
        public final void onClick(final View view) {
            final SkinDataManager manager = SkinDataManager.getInstance();
            final StickerItem2 sticker = this.holder.sticker;
            // The list is changed before save(true), so the saved data no longer includes the
            // sticker.
            manager.stickers.remove(sticker);
            sticker.uninstall(App.getInstance());
            manager.save(true);
            final StickerRedPointManager redPointManager = StickerRedPointManager.getInstance();
            // Only the first entry with a matching package is removed; the loop ends right after
            // changing the list it is iterating.
            for (final RedPointInfo redPointInfo : redPointManager.redPointStickers) {
                if (redPointInfo.packageName.equals(sticker.packageName)) {
                    redPointManager.redPointStickers.remove(redPointInfo);
                    redPointManager.refresh();
                    break;
                }
            }
            RedPointManager.getInstance();
            // clear the download red point if it belongs to the removed sticker
            if (RedPointManager.hasPositiveCount("key_sticker_download") && AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_sticker_download_pkg", "").equals(this.holder.sticker.packageName)) {
                // Writing 0 to the stored count is what clears the red point; the stored package
                // name is left as it is.
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_sticker_download", 0);
            }
        }
    }
}
