/*
 * Click listener that hides the given activity's rankingNewGuide view whenever the view it is
 * attached to is tapped.
 */
package com.baidu.simeji.skins;

import android.view.View;

public final class HideRankingGuideListener implements View.OnClickListener {

    final SkinIndexActivity activity;

    public HideRankingGuideListener(final SkinIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.rankingNewGuide.setVisibility(View.GONE);
    }
}
