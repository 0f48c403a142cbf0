// Stand-in for the Facebook Messenger platform SDK (com.facebook.messenger), which no package
// registry serves: the media to share into Messenger.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;
    public final String metaData;
    public final Uri externalUri;

    ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        uri = builder.uri;
        mimeType = builder.mimeType;
        metaData = builder.metaData;
        externalUri = builder.externalUri;
        if (uri == null) {
            throw new NullPointerException("Must provide non-null uri");
        }
        if (mimeType == null) {
            throw new NullPointerException("Must provide mimeType");
        }
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}
