package com.baidu.alredor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages in the browser of the device.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /**
     * Does nothing when no app can show the page.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            DebugLog.e(e);
        }
    }
}
