/*
 * Couples a content uri to the provider base: the first observer registers a ContentObserver on
 * the uri and its descendants, each change calls refresh, and recycle unregisters it. The
 * CursorFetcher built here holds the query, but fetchData uses only the fetcher given to
 * setFetcher, so a subclass must pass this one on or query with it itself.
 */
package com.baidu.simeji.common.data.impl.cursor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.AbstractDataProvider;
import com.baidu.simeji.common.data.impl.fetchers.CursorFetcher;

/**
 * Loads from a content uri and loads again whenever the uri's rows change while observed.
 */
public abstract class CursorDataProvider<T> extends AbstractDataProvider<T> {

    public ContentResolver contentResolver;

    private final Uri uri;

    private final CursorFetcher cursorFetcher;

    private ContentObserver contentObserver;

    public CursorDataProvider(Context context, Uri uri) {
        this.contentResolver = context.getContentResolver();
        this.uri = uri;
        this.cursorFetcher = new CursorFetcher(contentResolver, uri);
    }

    public CursorFetcher getCursorFetcher() {
        return cursorFetcher;
    }

    /**
     * setSortOrder and setSelection change the shared fetcher's fields and take effect at the next
     * query.
     */
    public void setSortOrder(String sortOrder) {
        cursorFetcher.sortOrder = sortOrder;
    }

    public void setSelection(String selection, String[] selectionArgs) {
        cursorFetcher.selection = selection;
        cursorFetcher.selectionArgs = selectionArgs;
    }

    @Override
    public void registerDataObserver(DataObserver<T> observer) {
        // Synchronized so that concurrent registrations install only one ContentObserver.
        synchronized (this) {
            if (contentObserver == null) {
                // Built with the main-looper handler, so onChange arrives on the main thread and
                // refresh moves the load to a worker thread.
                contentObserver = new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        refresh();
                    }
                };
                contentResolver.registerContentObserver(uri, true, contentObserver);
            }
        }
        super.registerDataObserver(observer);
    }

    @Override
    public void recycle() {
        synchronized (this) {
            if (contentObserver != null) {
                contentResolver.unregisterContentObserver(contentObserver);
                contentObserver = null;
            }
        }
        super.recycle();
    }
}
