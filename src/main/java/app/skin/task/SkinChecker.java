package app.skin.task;

import android.content.Context;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.share.KeyValueStore;

public final class SkinChecker {

    /**
     * The KeyboardEvents delegate alone does the sharing; this method only forwards the arguments.
     */
    public static boolean share(final Context context, final KeyValueStore keyValueStore, final String packageName) {
        return KeyboardEvents.getInstance().bridge.share(context, keyValueStore, packageName);
    }
}
