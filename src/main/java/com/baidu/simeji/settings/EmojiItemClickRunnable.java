/*
 * Carries one clicked emoji item and its list position. When run, it posts the real work onto the
 * setting activity's handler, so that work executes on the handler's thread. The posted work
 * records a statistic, resets the item's x and y, optionally switches the emoji style, records a
 * downloaded pack's package name and refreshes the item's row.
 */
package com.baidu.simeji.settings;

import android.widget.Toast;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.convenient.emoji.EmojiItem;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

final class EmojiItemClickRunnable implements Runnable {
    final EmojiItemClickListener listener;
    final EmojiItem item;
    final int position;

    EmojiItemClickRunnable(EmojiItemClickListener emojiItemClickListener, EmojiItem emojiItem, int position) {
        this.listener = emojiItemClickListener;
    this.item = emojiItem;
    this.position = position;
}

    public final void run() {
        this.listener.activity.handler.post(new Runnable() {
            public final void run() {
                StatisticUtil.recordValue(200250, item.emoji);
                item.x = 0;
                item.y = 0;
                // The style switches only when the activity flag is set: a toast names the emoji,
                // the provider's current style id is applied, and the shared EmojiManager is
                // marked as changed.
                if (listener.activity.shouldApplyStyle) {
                    ToastManager.getInstance().showToast(String.format(listener.activity.getString(R.string.switch_emoji_style), new Object[]{item.emoji.toString()}), Toast.LENGTH_SHORT);
                    listener.activity.applyEmojiStyle(item.provider.getCurrentStyle().getStyleId());
                    EmojiManager.getInstance().styleChanged = true;
                }
                if (item.provider instanceof EmojiStyleSettingActivity.EmojiPackSource) {
                    // The pack's package name is appended directly to the stored string, with no
                    // separator, so the preference grows by one name each time such an item is
                    // clicked.
                    AlredorMultiProcessPreference.saveStringPreference(listener.activity, "key_emoji_download_apk", AlredorMultiProcessPreference.getStringPreference(listener.activity, "key_emoji_download_apk", "") + ((EmojiStyleSettingActivity.EmojiPackSource) item.provider).packageName);
                }
                // With no adapter no row is refreshed; otherwise only the row at the captured
                // position is redrawn.
                if (listener.activity.adapter != null) {
                    listener.activity.adapter.notifyItemChanged(position);
                }
            }

        });
    }

}
