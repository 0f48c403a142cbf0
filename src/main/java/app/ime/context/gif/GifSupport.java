package app.ime.context.gif;

import app.context.FeatureGate;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

/**
 * GIFs are offered only in an editor that allows GIF search, the same rule the candidate menu
 * applies to its GIF search entry.
 */
public final class GifSupport {

    public static boolean isEnabled() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        return ime != null
                && !EditorInfoUtils.isGifSearchForbidden(FeatureGate.appContext, ime.getCurrentInputEditorInfo());
    }
}
