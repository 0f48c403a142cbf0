/*
 * Handles taps in the emoji skin-tone popup. The tapped view's String tag becomes the alias for
 * baseEmoji in EmojiPickerData. The whole alias map is then saved as JSON under key data in the
 * emoji_picker preferences, statistics are recorded, and baseEmoji is committed through
 * EmojiUtils.commitEmoji. Afterwards the dialog is dismissed and dropped, whether or not anything
 * was committed.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.convenient.emoji.filter.WhatsappLegacyEmojiStyle;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.alredor.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiSkinPopup {
    public Dialog dialog;
    public String baseEmoji;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Object tag = v.getTag();
            // This is null when no IME is attached. In that case nothing is stored or committed,
            // and the tap only closes the dialog.
            com.android.inputmethod.keyboard.Keyboard2 keyboard = InputViewSwitcher.getInstance().ime == null ? null : InputViewSwitcher.getInstance().ime.controller.inputHandler;
            if (keyboard != null && tag instanceof String) {
                EmojiPickerData pickerData = EmojiPickerData.getInstance();
                pickerData.emojiAliases.put(baseEmoji, (String) tag);
                // persist the chosen skin tones as JSON
                String data = "";
                try {
                    JSONObject object = new JSONObject();
                    // The whole map is rewritten on every tap, so the saved string mirrors the
                    // in-memory aliases. If a put throws, data stays empty and an empty string is
                    // saved.
                    for (String key : pickerData.emojiAliases.keySet()) {
                        object.put(key, pickerData.emojiAliases.get(key));
                    }
                    data = object.toString();
                } catch (JSONException e) {
                    DebugLog.e("EmojiPicker", e.toString());
                }
                App.getInstance().getSharedPreferences("emoji_picker", Context.MODE_PRIVATE).edit().putString("data", data).apply();
                StatisticUtil.recordId(100273);
                StatisticUtil.recordId(120925);

                // Counts the selection against the WhatsappLegacyEmojiStyle or against any other
                // style. Nothing is recorded when no filter scene is set.
                FilterScene provider = EmojiManager.getInstance().filterScene;
                if (provider != null) {
                    if (provider instanceof WhatsappLegacyEmojiStyle) {
                        StatisticUtil.recordId(120926);
                    } else {
                        StatisticUtil.recordId(120927);
                    }
                }
                // When picker data is enabled, commitEmoji maps baseEmoji through the alias map,
                // so the variant stored above is what gets typed.
                EmojiUtils.commitEmoji(keyboard, baseEmoji, v, "emojiskinpopup", true);
            }
            if (dialog != null && dialog.isShowing()) {
                try {
                    // Any exception from dismiss is only logged. The reference is still cleared
                    // below, so later taps find it null.
                    dialog.dismiss();
                } catch (Exception e) {
                    DebugLog.e("EmojiSkinPopupWindow", e.toString());
                }
                dialog = null;
            }
        }
    };
}
