/*
 * Handles launches from the Messenger platform and returns a chosen sticker or GIF to the
 * Messenger thread that opened it. onCreate reads the thread metadata and routes to the sticker
 * picker, expecting a result, or to the skin screen with an entry code. When the picker returns a
 * file and MIME type, onActivityResult builds the share parameters and, for a platform-thread
 * launch, answers with a reply intent carrying the thread token.
 */
package com.baidu.simeji.skins;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLinks;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.sticker.StickerMessengerActivity;

import java.io.File;
import java.util.Set;

public class MessengerEntryActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Set<String> categories = intent.getCategories();
        String metadata = null;
        // Returns null when the intent did not come from a Messenger thread. Metadata that is null
        // or unrecognised leaves this activity open without routing anywhere.
        com.facebook.messenger.MessengerThreadParams platformAppCall =
                com.facebook.messenger.MessengerUtils.getMessengerThreadParamsForIntent(intent);

        if(platformAppCall != null){
            metadata = platformAppCall.metadata;
        }

        if(platformAppCall != null && metadata != null){
            StatisticUtil.recordValue(200305, metadata);
            // The skin cases differ only in the extra_entry code they pass: 11 for custom or
            // default skin, 10 for download, and 8 for ranking quiz. The ranking case uses break
            // instead of return, which has the same effect because nothing follows the switch.
            switch (metadata) {
                case "sticker":
                case "keyboard_gif":
                    StatisticUtil.recordId(100265);
                    Intent stickerIntent = new Intent(this, StickerMessengerActivity.class);
                    // Request code 1001 is not checked again in onActivityResult, which treats any
                    // non-cancelled result alike.
                    startActivityForResult(stickerIntent, 1001);
                    return;
                case "custom_skin":
                case "default_skin": {
                    Intent skinIntent = new Intent(this, SkinIndexActivity.class);
                    skinIntent.putExtra("extra_entry", 11);
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK makes
                    // the skin screen the only activity in its task.
                    skinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(skinIntent);
                    finish();
                    return;
                }
                case "download_skin": {
                    Intent skinIntent = new Intent(this, SkinIndexActivity.class);
                    skinIntent.putExtra("extra_entry", 10);
                    skinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(skinIntent);
                    finish();
                    return;
                }
                case "ranking_quiz": {
                    Intent skinIntent = new Intent(this, SkinIndexActivity.class);
                    skinIntent.putExtra("extra_entry", 8);
                    skinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(skinIntent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no data, only finishes the activity. That leaves the
        // activity's default RESULT_CANCELED as the answer.
        if (resultCode != RESULT_CANCELED && data != null) {
            String file = data.getStringExtra("file");
            String type = data.getStringExtra("type");
            if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(type)) {
                com.facebook.messenger.ShareToMessengerParamsBuilder builder = com.facebook.messenger.ShareToMessengerParams.newBuilder(Uri.fromFile(new File(file)), type);
                builder.setMetaData("sticker");
                com.facebook.messenger.ShareToMessengerParams shareMedia = builder.build();

                Intent intent = getIntent();
                Set<String> categories = intent.getCategories();
                if (categories != null && categories.contains("com.facebook.orca.category.PLATFORM_THREAD_20150314")) {
                    Bundle appLinkData = AppLinks.getAppLinkExtras(intent);
                    if (!categories.contains("com.facebook.orca.category.PLATFORM_THREAD_20150314")) {
                        throw new RuntimeException();
                    } else {
                        // The reply replaces the launch intent. It carries protocol version
                        // 20150314, the thread token from the launch intent's app-link extras, the
                        // shared file's URI and MIME type, the SDK application ID, and the share
                        // metadata.
                        intent = new Intent();
                        intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
                        intent.putExtra("com.facebook.orca.extra.THREAD_TOKEN", appLinkData.getString("com.facebook.orca.extra.THREAD_TOKEN"));
                        intent.setDataAndType(shareMedia.uri, shareMedia.mimeType);
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app
                        // read the file URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", com.facebook.FacebookSdk.getApplicationId());
                        intent.putExtra("com.facebook.orca.extra.METADATA", shareMedia.metaData);
                        intent.putExtra("com.facebook.orca.extra.EXTERNAL_URI", shareMedia.externalUri);
                        // The thread token from the launch intent is returned so
                        // the media goes back to the same thread.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    // RESULT_CANCELED is used when the launch was not a platform call.
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

}
