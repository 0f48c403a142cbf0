package com.baidu.alredor.skins.customskin;

/**
 * The key fonts of the custom skin editor; the default is the system font.
 */
public final class FontFragment extends ResourceListFragment {

    @Override
    protected String getAssetDir() {
        return "fonts";
    }

    @Override
    protected void apply(CustomSkinActivity activity, String path, int index) {
        activity.applyFontPath(path);
    }
}
