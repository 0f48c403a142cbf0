/*
 * Passes a share on to Messenger and closes at once, with no screen of its own. It reads the
 * share_type, share_uri and share_from extras and builds Messenger share parameters from the
 * parsed URI and the type. The share_from value is attached as metadata, and the request goes out
 * with code 1. If the type or URI is missing, nothing is shared, but the activity still finishes.
 */
package com.baidu.alredor.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.simeji.base.BaseActivity;

public class MessengerShareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shareType = null;
        String shareUri = null;
        String shareFrom = null;
        Intent intent = getIntent();
        if (intent != null) {
            shareType = intent.getStringExtra("share_type");
            shareUri = intent.getStringExtra("share_uri");
            shareFrom = intent.getStringExtra("share_from");
        }
        if (shareType != null && shareUri != null) {
            com.facebook.messenger.ShareToMessengerParamsBuilder builder = com.facebook.messenger.ShareToMessengerParams.newBuilder(Uri.parse(shareUri), shareType);
            builder.setMetaData(shareFrom);
            com.facebook.messenger.MessengerUtils.shareToMessenger(this, 1, builder.build());
        }
        finish();
    }
}
