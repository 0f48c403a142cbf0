/*
 * Captures the arguments for applying a skin and hands them to the KeyboardEvents bridge in one
 * apply call, together with the public skinId, skinType and skinEntry fields. Set those fields
 * before apply, since they are read only at that point.
 */
package app.skin.task;

import android.content.Context;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.share.ShareCallback;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.simeji.skins.entry.CustomSkinEntry;

public final class SkinApplyTask {

    private Context context;
    private String skinPath;
    private String skinName;
    public String skinId;
    /**
     * Stays zero unless a caller sets another type before apply.
     */
    public int skinType = 0;
    private ShareListener listener;
    private ShareCallback callback;
    public CustomSkinEntry skinEntry;

    public SkinApplyTask(final Context context, final String skinPath, final String skinName, final ShareListener listener, final ShareCallback callback) {
        this.context = context;
        this.skinPath = skinPath;
        this.skinName = skinName;
        this.listener = listener;
        this.callback = callback;
    }

    public final void apply() {
        KeyboardEvents.getInstance().bridge.applySkin(context, skinPath, skinName, listener, callback, skinId, skinType, skinEntry);
    }
}
