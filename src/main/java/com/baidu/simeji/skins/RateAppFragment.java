/*
 * Opens a market: link restricted to the Play Store package, falls back to the https store page
 * when no activity handles it, and starts nothing when neither link resolves.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the Play Store, or on the web when the store app is missing.
 */
public final class RateAppFragment {

    private RateAppFragment() {
    }

    public static void rateApp(Context context) {
        String params = "id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + params));
        intent.setPackage("com.android.vending");
        // NEW_TASK lets the start succeed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + params));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
