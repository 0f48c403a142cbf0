/*
 * Animation listener that, when the animation ends, saves 2 under key_ranking_emoji_new_guide_show
 * in the multi-process preferences, using the activity as context. Start and repeat events do
 * nothing.
 */
package com.baidu.simeji.skins;

import android.view.animation.Animation;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class RankingGuideAnimationListener implements Animation.AnimationListener {

    final SkinIndexActivity activity;

    public RankingGuideAnimationListener(final SkinIndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        // ignored
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        AlredorMultiProcessPreference.saveIntPreference(this.activity, "key_ranking_emoji_new_guide_show", 2);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
        // ignored
    }
}
