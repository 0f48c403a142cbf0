package com.baidu.alredor.skins.customskin;

/**
 * The key styles of the custom skin editor; the default is the borderless style.
 */
public final class ButtonFragment extends ResourceListFragment {

    private static final String DEFAULT_STYLE = "assets/button/0_borderless";

    @Override
    protected String getAssetDir() {
        return "button";
    }

    @Override
    protected void apply(CustomSkinActivity activity, String path, int index) {
        activity.applyButtonStyle(path == null ? DEFAULT_STYLE : path, index);
    }
}
