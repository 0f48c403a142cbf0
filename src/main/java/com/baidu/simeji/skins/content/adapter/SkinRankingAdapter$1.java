package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.item.RankingItem2;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.google.gson.Gson;

final class SkinRankingAdapter$1
        implements View.OnClickListener
{
    final SkinRankingAdapter outer;
    final RankingItem2 item;
    final Context context;

    SkinRankingAdapter$1(SkinRankingAdapter outer, RankingItem2 item, Context context)
    {
        this.outer = outer;
        this.item = item;
        this.context = context;
    }

    /**
     * Logs the skin's source and opens its detail screen. The skin is passed as Gson JSON under
     * "skin_bean", the same form the category tiles use.
     */
    public final void onClick(View view)
    {
        StatisticUtil.recordValue(200379,
                SkinItem.createSource(item.skinItem.source));
        Intent intent = new Intent();
        intent.setClass(context, SkinDetailActivity.class);
        String json = (new Gson()).toJson(item.skinItem);
        intent.putExtra("skin_bean", json);
        context.startActivity(intent);
    }

}
