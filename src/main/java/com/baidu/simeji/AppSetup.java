package com.baidu.simeji;

import app.context.AppContext;

/**
 * The first step of App.attachBaseContext: hands the application to the holders that code
 * without a context of its own reads.
 */
final class AppSetup {

    private AppSetup() {
    }

    static void init() {
        AppContext.context = App.instance;
    }
}
