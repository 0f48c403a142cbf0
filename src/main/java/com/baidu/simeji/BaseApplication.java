package com.baidu.simeji;

import android.app.Application;

/**
 * The base class of {@link App}: the platform Application, which App extends with its own setup.
 */
public abstract class BaseApplication extends Application {
}
