/*
 * Utilities for skin sharing: applySkin forwards a skin's id, file path, optional preview path and
 * name to the bridge, and getShareText builds the share text, localized to the current subtype
 * when a resource id is given.
 */
package app.skin.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.ResourceLoader;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

public final class SkinUtils {

    public static void applySkin(@NonNull final Context context
            , @NonNull final String skinId
            , @NonNull final String skinPath
            , @Nullable final String previewPath
            , @NonNull final String skinName
            , @NonNull final ShareListener shareListener) {
        KeyboardEvents.getInstance().bridge.shareFileFromSource(context, skinId, skinPath, previewPath, skinName, shareListener);
    }

    /**
     * A resId of -1 selects the generic skin-change text. Any other id is read through a
     * ResourceLoader in the locale of the current subtype string.
     */
    public static String getShareText(final Context context, final int resId) {
        String text;
        Resources res = context.getResources();
        if (resId != -1) {
            SubtypeManager.resetSubtypeState();
            // ResourceLoader resolves the text against res in the given locale; create only maps
            // those Resources to the string for resId.
            text = new ResourceLoader<String>() {
                @Override
                protected String create(Resources resources) {
                    return resources.getString(resId);
                }
            }.get(res, LocaleUtils.toLocale(SubtypeManager.getCurrentSubtypeString()));
        } else {
            // The fixed argument string fills the format placeholder of the generic change-skin
            // text.
            text = String.format(res.getString(R.string.gallery_share_change_skin_text), "\ud83d\udc7b\ud83d\udc95");
        }
        // Both branches pass through here, so an escaped ampersand comes out plain; for example 'A
        // &amp; B' becomes 'A & B'.
        text = text.replace("&amp;", "&");
        return text;
    }
}
