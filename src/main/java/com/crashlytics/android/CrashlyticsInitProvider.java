/*
 * Starts the Crashlytics kit through Fabric when the app process creates this content provider.
 * Both the Firebase setting and the manifest metadata must allow collection. The provider serves
 * no data: every query and mutation method returns null or 0, and onCreate is its only working
 * part.
 */
package com.crashlytics.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.FirebaseInfo;

public class CrashlyticsInitProvider extends ContentProvider{
    interface InitChecker {
        boolean shouldInit(Context context);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();

        new FirebaseInfo();
        final InitChecker initChecker = new MetaDataInitChecker();
        // the manifest check only runs when the Firebase check passes
        final boolean shouldInit = FirebaseInfo.isFirebaseCrashlyticsEnabled(context) && initChecker.shouldInit(context);

        if (shouldInit) {
            // If Fabric rejects the setup with IllegalStateException, onCreate reports failure to
            // the system by returning false.
            try {
                final Crashlytics kit = new Crashlytics();
                Fabric.with(context, kit);
                Fabric.getLogger();
            } catch (final IllegalStateException e) {
                Fabric.getLogger();
                return false;
            }
        }

        // Reached both after a successful start and when init is skipped, so a disabled setting
        // still counts as a normal provider load.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
