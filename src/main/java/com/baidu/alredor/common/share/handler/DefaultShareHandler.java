/*
 * Sends an image, with optional text and link, through an ACTION_SEND intent. The intent goes to
 * the package named in the parameters or, for PACKAGE_MORE, through a system chooser. share() acts
 * only when type equals type_link, and it returns true in every case that does not throw.
 */
package com.baidu.alredor.common.share.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.alredor.common.share.KeyValueStore;
import com.baidu.alredor.common.util.ShareHelper;
import com.zalbetia.R;

import java.io.File;

public final class DefaultShareHandler extends BaseShareHandler {

    public boolean share(KeyValueStore keyValueStore) {
        String type = keyValueStore.getString("type");
        byte typeIndex = -1;
        // A null type throws NullPointerException here. Any other non-matching type leaves
        // typeIndex at -1 and returns true without sending.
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

    public DefaultShareHandler(Context context) {
        super(context);
    }

    private void sendImage(KeyValueStore keyValueStore) {
        String imagePath = keyValueStore.getString("image");
        String textString = keyValueStore.getString("text");
        String linkString = keyValueStore.getString("link");
        String packageName = keyValueStore.getString("package_name");
        // Without an image path nothing is sent, even if text or link are set.
        if (!TextUtils.isEmpty(imagePath)) {
            Intent target = new Intent("android.intent.action.SEND");
            target.setType("image/*");
            if (!TextUtils.equals(packageName, "PACKAGE_MORE")) {
                target.setPackage(packageName);
            }
            target.putExtra("android.intent.extra.STREAM", ShareHelper.getUriFromFile(new File(imagePath)));
            // The link is added only after text: text hi and link L give "hi L", while a link with
            // no text is dropped.
            if (!TextUtils.isEmpty(textString)) {
                String template;
                if (!TextUtils.isEmpty(linkString)) {
                    template = String.format("%s %s", textString, linkString);
                } else {
                    template = textString;
                }

                target.putExtra("android.intent.extra.TEXT", template);
            }

            // NEW_TASK lets the start work from a non-Activity context; an
            // ActivityNotFoundException from startActivity is not caught here.
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (TextUtils.equals(packageName, "PACKAGE_MORE")) {
                Intent intent = Intent.createChooser(target, this.context.getString(R.string.skin_keyboard_preview_share_title));
                // The chooser is a separate intent, so it needs its own flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intent);
            } else {
                this.context.startActivity(target);
            }

        }
    }
}
