package com.baidu.alredor.skins.customskin;

/**
 * The key sounds of the custom skin editor; a chosen sound is played once as a preview.
 */
public final class MusicFragment extends ResourceListFragment {

    @Override
    protected String getAssetDir() {
        return "music";
    }

    @Override
    protected void apply(CustomSkinActivity activity, String path, int index) {
        activity.applyBackgroundPathWithFlag(path, true);
    }
}
