package com.baidu.alredor.skins.customskin;

/**
 * The tap effects of the custom skin editor; the default is no effect.
 */
public final class EffectFragment extends ResourceListFragment {

    @Override
    protected String getAssetDir() {
        return "effect";
    }

    @Override
    protected void apply(CustomSkinActivity activity, String path, int index) {
        activity.applyEffectPath(path);
    }
}
