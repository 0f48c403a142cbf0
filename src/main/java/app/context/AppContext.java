package app.context;

import android.content.Context;

/**
 * The application context, set by App.onCreate for code that has no other way to reach it.
 */
public final class AppContext {

    public static Context context;

    private AppContext() {
    }
}
