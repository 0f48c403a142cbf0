/*
 * Sends an image file with an optional caption to one fixed package through ACTION_SEND. It does
 * so only when the type is type_link and an image path exists. The caption is the text and link
 * joined by a space, or the text alone.
 */
package com.baidu.alredor.common.share.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.alredor.common.share.KeyValueStore;
import com.baidu.alredor.common.util.ShareHelper;

import java.io.File;

public final class WhatsAppShareHandler extends BaseShareHandler {

    public boolean share(KeyValueStore keyValueStore) {
        String type = keyValueStore.getString("type");
        byte typeIndex = -1;
        // A null type throws NullPointerException; other types return true without sending.
        switch (type.hashCode()) {
            case 519130591:
                if (type.equals("type_link")) {
                    typeIndex = 0;
                }
            default:
                switch (typeIndex) {
                    case 0:
                        this.sendImage(keyValueStore);
                    default:
                        return true;
                }
        }
    }

    public WhatsAppShareHandler(Context context) {
        super(context);
    }

    private void sendImage(KeyValueStore keyValueStore) {
        String imagePath = keyValueStore.getString("image");
        String linkString = keyValueStore.getString("link");
        String textString = keyValueStore.getString("text");
        if (!TextUtils.isEmpty(imagePath)) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/png");
            intent.setPackage("com.whatsapp");
            // The stream extra carries the URI that ShareHelper builds from the image file.
            intent.putExtra("android.intent.extra.STREAM", ShareHelper.getUriFromFile(new File(imagePath)));
            // A link is sent only with text: text hi and link L give "hi L", but a link with empty
            // text is dropped.
            if (!TextUtils.isEmpty(textString)) {
                String message;
                if (!TextUtils.isEmpty(linkString)) {
                    message = String.format("%s %s", textString, linkString);
                } else {
                    message = textString;
                }

                intent.putExtra("android.intent.extra.TEXT", message);
            }

            // NEW_TASK supports starting from a non-Activity context; a failed start is not caught
            // here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        }
    }
}
