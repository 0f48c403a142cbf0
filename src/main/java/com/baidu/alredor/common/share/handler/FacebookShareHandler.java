/*
 * Shares plain text to one fixed package through an ACTION_SEND intent when the type is type_link
 * and the link is not empty. The text sent is the text and link joined by a space, or the link
 * alone.
 */
package com.baidu.alredor.common.share.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.alredor.common.share.KeyValueStore;

public final class FacebookShareHandler extends BaseShareHandler {

    public FacebookShareHandler(Context context) {
        super(context);
    }

    public boolean share(KeyValueStore keyValueStore) {
        String type = keyValueStore.getString("type");
        byte typeIndex = -1;
        // A null type throws NullPointerException. Any other type returns true without sending, so
        // true does not mean a share started.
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
        // An empty link sends nothing, even when text is present; text hi and link L give "hi L".
        if (!TextUtils.isEmpty(linkString)) {
            String shareText = linkString;
            if (!TextUtils.isEmpty(textString)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(textString);
                stringBuilder.append(" ");
                stringBuilder.append(linkString);
                shareText = stringBuilder.toString();
            }

            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.setPackage("com.facebook.katana");
            intent.putExtra("android.intent.extra.TEXT", shareText);
            // NEW_TASK allows the start from a non-Activity context; if the target app is missing,
            // startActivity throws and this handler does not catch it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        }
    }

}
