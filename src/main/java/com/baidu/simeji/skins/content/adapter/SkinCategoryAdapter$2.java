package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.item.SkinCategoryItem3;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.google.gson.Gson;

final class SkinCategoryAdapter$2
        implements View.OnClickListener
{
    final SkinCategoryAdapter outer;
    final SkinCategoryItem3 item;
    final Context context;

    SkinCategoryAdapter$2(SkinCategoryAdapter outer, SkinCategoryItem3 item, Context context)
    {
        this.outer = outer;
        this.item = item;
        this.context = context;
    }

    /**
     * Opens the detail screen for one skin. The skin is passed as Gson JSON under "skin_bean", so
     * SkinDetailActivity must read the same SkinItem shape.
     */
    public final void onClick(View view)
    {
        StatisticUtil.recordValue(200379, SkinItem.createSource(item.skinItem.source));
        Intent intent = new Intent();
        intent.setClass(context, SkinDetailActivity.class);

        intent.putExtra("skin_bean", (new Gson()).toJson(item.skinItem));
        context.startActivity(intent);
    }

}
