package com.baidu.simeji.dpreference;

import android.database.Cursor;

public final class CursorUtil {

    private CursorUtil() {
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }
}
