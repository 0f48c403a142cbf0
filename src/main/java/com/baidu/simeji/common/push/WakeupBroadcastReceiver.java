/*
 * Handles broadcasts by action. A notification click records a statistic and opens the screen
 * described by its JSON payload; a cancel does nothing. Two guide actions each post a notification
 * leading to GuidingForUserActivity, one when the keyboard is not enabled and one when it is not
 * the current input method, each at most once per stored flag. Any other action starts
 * MessageService once the current looper goes idle. openFromPayload turns a payload into an
 * explicit activity launch or an implicit action intent, and falls back to SkinIndexActivity
 * whenever nothing can be started.
 */
package com.baidu.simeji.common.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.notification.NotificationHelper;
import com.baidu.alredor.preferences.PushProcessPreference;
import com.baidu.simeji.ranking.view.container.RankingTagActivity;
import com.baidu.alredor.settings.guide.GuidingForUserActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import org.json.JSONObject;

public class WakeupBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 普通消息点击操作
        switch (intent.getAction()) {
            // The id extra goes to the statistic call under a fixed key; a missing payload extra
            // is null, which openFromPayload treats like an empty payload and answers with the
            // skin index.
            case "com.baidu.simeji.common.push.ACTION.NOTIFICATION_CLICK":
                StatisticUtil.recordValue(200128, intent.getStringExtra("id"));
                String push_extra_data = intent.getStringExtra("extra_notification_data");
                WakeupBroadcastReceiver.openFromPayload(context, push_extra_data);
                break;
            // This is the action carried by the guide notifications' delete intent, so swiping one
            // away ends here with no work.
            case "com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL":
                break;
            case "com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE":
                // The flag defaults to true and is cleared only after the enabled check, so when
                // the keyboard is already enabled the method returns with the flag still set, and
                // a later broadcast checks again.
                if (PushProcessPreference.getBoolean(context, "key_guiding_show_not_enable", true)) {

                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (InputMethodUtils.isImeEnabled(context, imm)) {
                        return;
                    }

                    // The flag is cleared before the notification is built, so this notification
                    // is posted at most once, even if building or showing fails afterwards.
                    PushProcessPreference.putBoolean(context, "key_guiding_show_not_enable", false);

                    StatisticUtil.recordId(100203);

                    // Notifications are built on channel "channel_1"; if the large image resource
                    // decodes to null, the big-picture style is simply left off.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_1");
                    Bitmap largeIcon = BitmapFactory.decodeResource(App.getInstance().getResources(),
                            R.drawable.notification_big);
                    if (largeIcon != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(largeIcon);
                        builder.setStyle(bigPictureStyle);
                    }

                    // Auto-cancel removes the notification when it is tapped, DEFAULT_ALL turns on
                    // the default sound, vibration and lights, and public visibility shows its
                    // full content on the lock screen.
                    builder.setAutoCancel(true);
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
                    builder.setSmallIcon(R.drawable.notification_icon);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    builder.setColor(Color.parseColor("#46abdb"));
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);

                    // The title and ticker are built from the same prefix and string resource, so
                    // both read the same text.
                    builder.setContentTitle("\uD83D\uDC95"
                            + context.getResources().getString(R.string.notification_step1_title));
                    builder.setContentText(context.getResources().getString(R.string.notification_step1_content));
                    builder.setTicker("\uD83D\uDC95"
                            + context.getResources().getString(R.string.notification_step1_title));

                    Intent guideIntent = new Intent(context, GuidingForUserActivity.class);
                    // extra_entry is 15 here and 16 in the not-current branch; this is the only
                    // difference between the two guide intents.
                    guideIntent.putExtra("extra_entry", 15);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Both guide branches use request code 0 for the same component, so they share
                    // one PendingIntent, and FLAG_UPDATE_CURRENT makes it carry the extras of
                    // whichever notification was built last.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, guideIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    builder.setDeleteIntent(deleteIntent);
                    // The same number serves as both the statistic id and the notification id.
                    NotificationHelper.show(100203, builder.build());
                }
                break;
            // Mirrors the branch above with its own flag and checks for the current input method
            // instead of an enabled one. Its title has the symbol on both sides, its guide intent
            // carries extra_entry 16, and it uses id 100204.
            case "com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT":
                if (PushProcessPreference.getBoolean(context, "key_guiding_show_not_current", true)) {

                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (InputMethodUtils.isCurrentImeSelected(context, imm)) {
                        return;
                    }

                    PushProcessPreference.putBoolean(context, "key_guiding_show_not_current", false);

                    StatisticUtil.recordId(100204);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_1");
                    Bitmap largeIcon = BitmapFactory.decodeResource(App.getInstance().getResources(),
                            R.drawable.notification_big);
                    if (largeIcon != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(largeIcon);
                        builder.setStyle(bigPictureStyle);
                    }

                    builder.setAutoCancel(true);
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
                    builder.setSmallIcon(R.drawable.notification_icon);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    builder.setColor(Color.parseColor("#46abdb"));
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);

                    builder.setContentTitle("\u2764" + context.getResources().getString(R.string.notification_step2_title)
                            + "\u2764");
                    builder.setContentText(context.getResources().getString(R.string.notification_step2_content));
                    builder.setTicker("\u2764" + context.getResources().getString(R.string.notification_step2_title)
                            + "\u2764");

                    Intent guideIntent = new Intent(context, GuidingForUserActivity.class);
                    guideIntent.putExtra("extra_entry", 16);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, guideIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    builder.setDeleteIntent(deleteIntent);
                    NotificationHelper.show(100204, builder.build());
                }
                break;
            default:
                // Other actions: start MessageService once the current looper is idle
                if (context != null) {
                    // An idle handler runs once the queue has no pending messages; returning false
                    // removes it after that single run, so each broadcast starts the service once.
                    // A failure to start is logged, not thrown.
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            try {
                                Intent serviceIntent = new Intent(context, MessageService.class);
                                context.startService(serviceIntent);
                            } catch (Exception e) {
                                DebugLog.e("WakeupBroadcastReceiver", e);
                            }
                            return false;
                        }
                    });
                }
                break;
        }
    }

    /**
     * Every path either starts an activity and returns, or reaches openSkinIndex. An empty
     * payload, a JSON error, an unknown type, a missing or unresolvable target, or an exception
     * during launch all end in the skin-index fallback.
     */
    public static void openFromPayload(Context context, String payload) {
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject object = new JSONObject(payload);
                String actionType = object.optString("type");
                if ("activity".equals(actionType)) {
                    // An absent "package" uses the default package name shown; an absent "target"
                    // gives an empty class name, which does not resolve and so falls back.
                    String packageName = object.optString("package", "com.facemoji.lite.zte");
                    String target = object.optString("target");
                    String extra = object.optString("extra");
                    Intent intent = new Intent();
                    intent.setClassName(packageName, target);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra", extra);
                    intent.putExtra("extra_entry", 3);
                    // resolveActivity checks that a matching activity exists before launching, so
                    // an unknown target drops to the fallback instead of throwing
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        // For RankingTagActivity, startActivities places SkinIndexActivity
                        // (extra_entry 8) beneath it, so Back from the ranking screen returns to
                        // the skin index.
                        if (target.equals(RankingTagActivity.class.getName())) {
                            Intent tagIntent = new Intent();
                            tagIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            tagIntent.setClassName(packageName, SkinIndexActivity.class.getName());
                            tagIntent.putExtra("extra_entry", 8);
                            context.startActivities(new Intent[]{tagIntent, intent});

                        } else {
                            context.startActivity(intent);
                        }
                        return;
                    }
                } else if ("action".equals(actionType)) {
                    // An "action" payload builds an implicit intent from the action, an optional
                    // data URI and the extra; with no action it falls back. For example, if
                    // package "p" is given but no activity in "p" handles the action, the
                    // package-bound copy fails to resolve and the unrestricted intent is tried
                    // next.
                    String packageName = object.optString("package");
                    String action = object.optString("action");
                    String data = object.optString("data");
                    String extra = object.optString("extra");
                    if (!TextUtils.isEmpty(action)) {
                        Intent intent = new Intent(action);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (!TextUtils.isEmpty(data)) {
                            intent.setData(Uri.parse(data));
                        }
                        intent.putExtra("extra", extra);

                        if (!TextUtils.isEmpty(packageName)) {
                            Intent newIntent = new Intent(intent);
                            newIntent.setPackage(packageName);
                            if (newIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(newIntent);
                                return;
                            }
                        }

                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        openSkinIndex(context);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity;
     * CLEAR_TOP removes any activities above an existing SkinIndexActivity in its task.
     * extra_entry 3 matches the explicit-target path.
     */
    private static void openSkinIndex(Context context) {
        Intent intent = new Intent(context, SkinIndexActivity.class);
        intent.putExtra("extra_entry", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
