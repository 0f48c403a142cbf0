/*
 * Starts an activity through StartHelper and calls InputViewSwitcher's hideIme just before the
 * launch; the boolean that StartHelper.start returns is ignored.
 */
package com.baidu.alredor.common.start;

import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.inputview.InputViewSwitcher;

public final class SafeStarter {

    public static void start(Context context, Intent intent) {
        StartHelper.start(context, intent, new Runnable() {
            @Override
            public void run() {
                InputViewSwitcher.getInstance().hideIme();
            }
        });
    }
}
