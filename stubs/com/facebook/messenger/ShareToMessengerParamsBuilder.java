// Stand-in for the Facebook Messenger platform SDK (com.facebook.messenger), which no package
// registry serves: builds ShareToMessengerParams.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParamsBuilder {

    final Uri uri;
    final String mimeType;
    String metaData;
    Uri externalUri;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParamsBuilder setMetaData(String metaData) {
        this.metaData = metaData;
        return this;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}
