/*
 * AppCompat base that records teardown: destroyed becomes false after onCreate's superclass call
 * and true in onDestroy, so callers can check it before using the activity.
 */
package com.baidu.simeji.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class BaseCompatActivity extends android.support.v7.app.AppCompatActivity {
    public boolean destroyed;

    public BaseCompatActivity() {
        super();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.destroyed = false;
    }

    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }
}
