package com.baidu.simeji.skins.content.adapter;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.bumptech.glide.g.f;

/**
 * Both callbacks only record a statistic and return false.
 */
final class RelatedSkinAdapter$1 implements f {

    final RelatedSkinAdapter outer;

    RelatedSkinAdapter$1(RelatedSkinAdapter outer) {
        this.outer = outer;
    }

    @Override
    public final boolean a() {
        StatisticUtil.recordId(100626);
        return false;
    }

    @Override
    public final boolean a(Object obj) {
        StatisticUtil.recordId(100625);
        return false;
    }
}
