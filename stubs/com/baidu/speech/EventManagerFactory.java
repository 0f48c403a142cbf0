// Stand-in for the Baidu speech SDK (com.baidu.speech), which no package registry serves: creates
// the recogniser for a name ("asr").
package com.baidu.speech;

import android.content.Context;

public final class EventManagerFactory {

    private EventManagerFactory() {
    }

    /**
     * Only the "asr" recogniser exists here; other names give null, as the SDK does for a name it
     * does not know.
     */
    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new AsrEventManager();
        }
        return null;
    }
}
