/*
 * Sends text to one fixed package through ACTION_SEND when the type is type_link and the link is
 * not empty. The message is the text and link joined by a space, or the link alone.
 */
package com.baidu.alredor.common.share.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.alredor.common.share.KeyValueStore;

public final class MessengerShareHandler extends BaseShareHandler {


    public boolean share(KeyValueStore keyValueStore) {
        String type = keyValueStore.getString("type");
        byte typeIndex = -1;
        // A null type throws NullPointerException; any other value skips sending but still returns
        // true.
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

    public MessengerShareHandler(Context context) {
        super(context);
    }

    private void sendText(KeyValueStore keyValueStore) {
        String textString = keyValueStore.getString("text");
        String linkString = keyValueStore.getString("link");
        if (!TextUtils.isEmpty(linkString)) {
            String template;
            // Text hi and link L give "hi L"; with empty text the message is just L.
            if (!TextUtils.isEmpty(textString)) {
                template = String.format("%s %s", textString, linkString);
            } else {
                template = linkString;
            }

            Intent target = new Intent("android.intent.action.SEND");
            target.setType("text/plain");
            target.setPackage("com.facebook.orca");
            target.putExtra("android.intent.extra.TEXT", template);
            // NEW_TASK allows the start from a non-Activity context; if the target app is absent,
            // startActivity throws out of share().
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(target);
        }
    }
}
