package app.skin.task;

import android.content.Context;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.share.KeyValueStore;

public final class SkinChecker {

    /**
     * The KeyboardEvents delegate alone decides validity; this method only forwards the arguments.
     */
    public static boolean isSkinValid(final Context context, final KeyValueStore keyValueStore, final String skinName) {
        return KeyboardEvents.getInstance().bridge.share(context, keyValueStore, skinName);
    }
}
