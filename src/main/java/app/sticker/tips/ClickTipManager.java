package app.sticker.tips;

import android.text.TextUtils;

import app.context.FeatureGate;
import app.suggestion.InputViewRegistry;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public class ClickTipManager {
    /**
     * Cached preference values; null means not yet read, so the next check reloads them.
     */
    private Boolean emojiClicked = null;
    private Boolean stickerClicked = null;
    private static volatile ClickTipManager instance = null;

    public static ClickTipManager getInstance() {
        if (instance == null) {
            synchronized (ClickTipManager.class) {
                if (instance == null) {
                    instance = new ClickTipManager();
                }
            }
        }
        return instance;
    }

    /**
     * The key is per red point sticker id; with no id nothing is saved, so the tip can still show.
     */
    public final void markStickerClicked() {
        String stickerId = InputViewRegistry.getInstance().getRedPointStickerId();
        if (!TextUtils.isEmpty(stickerId)) {
            AlredorMultiProcessPreference.saveBooleanPreference(FeatureGate.appContext, "key_sticker_click".concat(String.valueOf(stickerId)), true);
        }
        // Clearing the cache makes the next check re-read the stored flag.
        stickerClicked = null;
        StatisticLogger.logEventById(101313);
    }

    public final void markEmojiClicked() {
        String stickerId = InputViewRegistry.getInstance().getRedPointStickerId();
        if (!TextUtils.isEmpty(stickerId)) {
            AlredorMultiProcessPreference.saveBooleanPreference(FeatureGate.appContext, "key_emoji_click_".concat(String.valueOf(stickerId)), true);
        }
        emojiClicked = null;
        StatisticLogger.logEventById(101311);
    }

    public final boolean shouldShowStickerTip() {
        String stickerId = InputViewRegistry.getInstance().getRedPointStickerId();
        if (!TextUtils.isEmpty(stickerId)) {
            // The cache is not tied to a sticker id. After the id changes it keeps the old value
            // until reset() or a mark call.
            if (stickerClicked == null) {
                stickerClicked = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext, "key_sticker_click".concat(String.valueOf(stickerId)), false);
            }
            if (stickerClicked) {
                return false;
            }
            // The tip shows only while the sticker red point shows, and every positive answer logs
            // an event, so repeated checks log repeatedly.
            if (InputViewRegistry.getInstance().shouldShowStickerRedPoint()) {
                StatisticLogger.logEventById(101312);
                return true;
            }
        }
        return false;
    }

    public final boolean shouldShowEmojiTip() {
        String stickerId = InputViewRegistry.getInstance().getRedPointStickerId();
        if (!TextUtils.isEmpty(stickerId)) {
            if (emojiClicked == null) {
                emojiClicked = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext, "key_emoji_click_".concat(String.valueOf(stickerId)), false);
            }
            if (emojiClicked) {
                return false;
            }
            if (InputViewRegistry.getInstance().shouldShowStickerRedPoint()) {
                StatisticLogger.logEventById(101310);
                return true;
            }
        }
        return false;
    }

    /**
     * Drops both caches so the next checks re-read preferences, e.g. after the red point sticker
     * changes.
     */
    public final void reset() {
        emojiClicked = null;
        stickerClicked = null;
    }
}
