/*
 * Stores the arguments of a theme share at construction and passes them unchanged to the bridge's
 * shareTheme call. Each apply call makes one such bridge call with the same stored values.
 */
package app.skin.task;

import android.content.Context;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.share.ShareCallback;
import com.baidu.alredor.common.share.ShareListener;

public final class SkinLoadTask {

    private Context context;
    private String skinPath;
    private String skinName;
    private ShareListener listener;
    private ShareCallback callback;

    public SkinLoadTask(final Context context, final String skinPath, final String skinName, final ShareListener listener, final ShareCallback callback) {
        this.context = context;
        this.skinPath = skinPath;
        this.skinName = skinName;
        this.listener = listener;
        this.callback = callback;
    }

    public final void apply() {
        KeyboardEvents.getInstance().bridge.shareTheme(context, skinPath, skinName, listener, callback);
    }
}
