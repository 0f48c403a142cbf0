// Stand-in for the Facebook Messenger platform SDK (com.facebook.messenger), which no package
// registry serves. It speaks Messenger's 20150314 intent protocol: it reads the thread parameters
// that Messenger puts on the intent it opens this app with, and sends media to Messenger. When
// Messenger is not installed, sharing does nothing.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import bolts.AppLinks;

public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
    public static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    public static final String EXTRA_REPLY_TOKEN_KEY = "com.facebook.orca.extra.REPLY_TOKEN";
    public static final String EXTRA_THREAD_TOKEN_KEY = "com.facebook.orca.extra.THREAD_TOKEN";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";
    public static final String EXTRA_EXTERNAL_URI = "com.facebook.orca.extra.EXTERNAL_URI";
    public static final String EXTRA_PARTICIPANTS = "com.facebook.orca.extra.PARTICIPANTS";
    public static final String EXTRA_IS_REPLY = "com.facebook.orca.extra.IS_REPLY";
    public static final String EXTRA_IS_COMPOSE = "com.facebook.orca.extra.IS_COMPOSE";
    public static final int PROTOCOL_VERSION_20150314 = 20150314;
    public static final String ORCA_THREAD_CATEGORY_20150314 = "com.facebook.orca.category.PLATFORM_THREAD_20150314";

    /**
     * Null unless the intent carries the 20150314 platform category.
     */
    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        Set<String> categories = intent.getCategories();
        if (categories == null || !categories.contains(ORCA_THREAD_CATEGORY_20150314)) {
            return null;
        }
        Bundle appLinkExtras = AppLinks.getAppLinkExtras(intent);
        String threadToken = appLinkExtras.getString(EXTRA_THREAD_TOKEN_KEY);
        String metadata = appLinkExtras.getString(EXTRA_METADATA);
        String participants = appLinkExtras.getString(EXTRA_PARTICIPANTS);
        boolean isReply = appLinkExtras.getBoolean(EXTRA_IS_REPLY);
        boolean isCompose = appLinkExtras.getBoolean(EXTRA_IS_COMPOSE);
        MessengerThreadParams.Origin origin = MessengerThreadParams.Origin.UNKNOWN;
        if (isReply) {
            origin = MessengerThreadParams.Origin.REPLY_FLOW;
        } else if (isCompose) {
            origin = MessengerThreadParams.Origin.COMPOSE_FLOW;
        }
        return new MessengerThreadParams(origin, threadToken, metadata, parseParticipants(participants));
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setPackage(PACKAGE_NAME);
        shareIntent.putExtra(Intent.EXTRA_STREAM, params.uri);
        shareIntent.setType(params.mimeType);
        shareIntent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION_20150314);
        shareIntent.putExtra(EXTRA_APP_ID, FacebookSdk.getApplicationId());
        shareIntent.putExtra(EXTRA_METADATA, params.metaData);
        shareIntent.putExtra(EXTRA_EXTERNAL_URI, params.externalUri);
        // When no activity in the Messenger package can take the intent, this stub just returns;
        // the real SDK instead sends the user to install Messenger, and it also checks that the
        // installed Messenger supports the 20150314 protocol before sharing, a check this stub
        // skips.
        if (shareIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        activity.startActivityForResult(shareIntent, requestCode);
    }

    private static List<String> parseParticipants(String s) {
        if (s == null || s.trim().length() == 0) {
            return Collections.emptyList();
        }
        List<String> participants = new ArrayList<>();
        for (String part : s.split(",")) {
            participants.add(part.trim());
        }
        return participants;
    }
}
