package com.baidu.simeji.skins.content.adapter;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Both callbacks only record a statistic and return false.
 */
final class RelatedSkinAdapter$1 implements RequestListener {

    final RelatedSkinAdapter outer;

    RelatedSkinAdapter$1(RelatedSkinAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        StatisticUtil.recordId(100626);
        return false;
    }

    @Override
    public final boolean onResourceReady(Object obj, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        StatisticUtil.recordId(100625);
        return false;
    }
}
