/*
 * Handles a broadcast about a picked suggestion span, which carries the text before and after the
 * pick. Every broadcast is counted. When the new text starts with an emoji code point, it is also
 * counted together with the before|after pair, and if the IME is running its composer is reset and
 * composing is finished. For two specific editor packages, the emoji is additionally deleted and
 * committed again through the suggestion state.
 */
package com.baidu.simeji.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.alredor.util.DebugLog;

public class SuggestionSpanPickedNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String before = intent.getStringExtra("before");
        String after = intent.getStringExtra("after");
        // The hashcode defaults to -1 when absent and is only used in the debug log.
        int hashCode = intent.getIntExtra("hashcode", -1);
        if (DebugLog.DEBUG) {
            DebugLog.d("SuggestionSpanPickedNotificationReceiver", "onReceive : before " + before + ", after : " + after + ", hashCode : " + hashCode);
        }
        StatisticUtil.recordId(100477);
        // An empty or null after falls through to the non-emoji count; only the first code point
        // is tested.
        if (!TextUtils.isEmpty(after) && EmojiUtils.isEmojiCodePoint(after.codePointAt(0))) {
            StatisticUtil.recordId(100479);
            StatisticUtil.recordValue(200341, before + "|" + after);
            // With no live IME instance, the statistics are still recorded but editor state is not
            // touched.
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime != null) {
                String packageName = ime.getCurrentInputEditorInfo().packageName;
                switch (packageName) {
                    case "com.facebook.katana":
                    case "com.facebook.orca": {
                        if (EmojiUtils.isEmojiCodePoint(after.codePointAt(0))) {
                            // Resets the composer and finishes composing, then deletes
                            // after.length() characters before the cursor and commits after again
                            // with cursor position 1.
                            ime.controller.suggestionController.resetComposer();
                            ime.getSuggestionState().finishComposing();
                            ime.getSuggestionState().deleteSurroundingText(after.length(), 0, false);
                            ime.getSuggestionState().commitText(after, 1);
                        }
                        break;
                    }
                    default: {
                        if (EmojiUtils.isEmojiCodePoint(after.codePointAt(0))) {
                            ime.controller.suggestionController.resetComposer();
                            ime.getSuggestionState().finishComposing();
                        }
                        break;
                    }
                }
            }
        } else {
            StatisticUtil.recordId(100478);
        }
    }
}
