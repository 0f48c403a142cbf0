package com.baidu.simeji.sticker;

import android.view.View;

import com.baidu.simeji.App;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.sticker.manager.StickerRedPointManager;
import com.baidu.alredor.sticker.redpoint.RedPointInfo;

public final class StickerItemHolder$1 implements View.OnClickListener
{
    final StickerItemHolder this$0;

    public StickerItemHolder$1(final StickerItemHolder this$0) {
        this.this$0 = this$0;
    }

    /**
     * Removes the sticker from the list, uninstalls it and refreshes listeners, then clears red
     * points that belong to it.
     */
    @Override
    public final void onClick(final View view) {
        final SkinDataManager manager = SkinDataManager.getInstance();
        final StickerItem2 sticker = this.this$0.sticker;
        manager.stickers.remove(sticker);
        sticker.uninstall(App.getInstance());
        manager.save(true);
        final StickerRedPointManager redPointManager = StickerRedPointManager.getInstance();
        // Only the first matching red point is removed.
        for (final RedPointInfo redPointInfo : redPointManager.redPointStickers) {
            if (redPointInfo.packageName.equals(sticker.packageName)) {
                redPointManager.redPointStickers.remove(redPointInfo);
                redPointManager.refresh();
                // Needed: the list was just modified, so continuing the for-each would throw
                // ConcurrentModificationException.
                break;
            }
        }
        RedPointManager.getInstance();
        // clear the download red point if it belongs to the removed sticker
        if (RedPointManager.hasPositiveCount("key_sticker_download") && AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_sticker_download_pkg", "").equals(this.this$0.sticker.packageName)) {
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_sticker_download", 0);
        }
    }
}
