/*
 * Holds the arguments of one ContentResolver.query in public fields that are read afresh on every
 * fetch, so changing them alters the next query.
 */
package com.baidu.simeji.common.data.impl.fetchers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.simeji.common.data.core.DataFetcher;

/**
 * Queries a content uri; the caller closes the cursor.
 */
public class CursorFetcher implements DataFetcher<Cursor> {

    public ContentResolver resolver;

    public Uri uri;

    public String[] projection;

    public String selection;

    public String[] selectionArgs;

    public String sortOrder;

    public CursorFetcher(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public Cursor fetch() {
        // Any exception from the provider is printed and turned into null.
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
