/*
 * Handles a tap on an emoji style row. It reads the row's position from the view tag and looks the
 * item up in the activity's list. An uninstalled pack sends the user to its store page; otherwise
 * the activity is marked to apply a style and the work goes to EmojiItemClickRunnable on a worker
 * thread.
 */
package com.baidu.simeji.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.simeji.inputview.convenient.emoji.EmojiItem;

/**
 * Clicks on the rows of the emoji style list; each row is tagged with its position. A pack that
 * is not installed opens in the store; any other style is applied through EmojiItemClickRunnable.
 */
final class EmojiItemClickListener implements View.OnClickListener {
    final EmojiStyleSettingActivity activity;

    EmojiItemClickListener(EmojiStyleSettingActivity emojiStyleSettingActivity) {
        this.activity = emojiStyleSettingActivity;
    }

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        // A tag that is not an Integer, an unset list or an out-of-range position ends the click
        // with no effect.
        if (!(tag instanceof Integer) || activity.items == null) {
            return;
        }
        int position = (Integer) tag;
        if (position < 0 || position >= activity.items.size()) {
            return;
        }
        EmojiItem item = activity.items.get(position);
        if (item.provider instanceof EmojiStyleSettingActivity.EmojiPackSource) {
            String packageName = ((EmojiStyleSettingActivity.EmojiPackSource) item.provider).packageName;
            if (!EmojiSceneFactory.isStyleInstalled(packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                // The store intent starts only if some app can handle it, and either way the click
                // ends here for an uninstalled pack.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
                return;
            }
        }
        // The flag is set on the UI thread before the runnable is queued, so it is already true
        // when the work begins.
        activity.shouldApplyStyle = true;
        WorkerThreadPool.getInstance().execute(new EmojiItemClickRunnable(this, item, position));
    }
}
