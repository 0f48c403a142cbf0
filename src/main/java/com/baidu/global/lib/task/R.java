package com.baidu.global.lib.task;

public final class R {

    public static final class string {
        public static final int app_name = 2131755084;

        private string() {
        }
    }

}
