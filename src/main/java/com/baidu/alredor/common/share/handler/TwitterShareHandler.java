/*
 * Builds a plain-text ACTION_SEND intent for one fixed package when the type is type_link. The
 * text is the text and link joined by a space, or the link alone.
 */
package com.baidu.alredor.common.share.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.alredor.common.share.KeyValueStore;

public final class TwitterShareHandler extends BaseShareHandler {
    public TwitterShareHandler(Context context) {
        super(context);
    }

    public boolean share(KeyValueStore keyValueStore) {
        String type = keyValueStore.getString("type");
        byte typeIndex = -1;
        // A null type throws NullPointerException; a type other than type_link returns true with
        // nothing sent.
        switch (type.hashCode()) {
            case 519130591:
                if (type.equals("type_link")) {
                    typeIndex = 0;
                }
            default:
                switch (typeIndex) {
                    case 0:
                        this.sendText(keyValueStore);
                    default:
                        return true;
                }
        }
    }

    private void sendText(KeyValueStore keyValueStore) {

        String textString = keyValueStore.getString("text");
        String linkString = keyValueStore.getString("link");
        // An empty link means nothing is sent, so this handler never shares text on its own.
        if (!TextUtils.isEmpty(linkString)) {
            String message;
            if (!TextUtils.isEmpty(textString)) {
                message = String.format("%s %s", textString, linkString);
            } else {
                message = linkString;
            }

            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.setPackage("com.twitter.android");
            intent.putExtra("android.intent.extra.TEXT", message);
            // The flags let the start work from a non-Activity context; an
            // ActivityNotFoundException is passed on to the caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
