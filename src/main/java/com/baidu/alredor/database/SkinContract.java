/*
 * Holds the skin provider's authority and base URI, computed from App's package name at class
 * load.
 */
package com.baidu.alredor.database;

import android.net.Uri;

import com.baidu.simeji.App;

public abstract class SkinContract {
    public static final String AUTHORITY = App.getInstance().getPackageName() + ".skin";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

}
