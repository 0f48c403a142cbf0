package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinCategoryDetailActivity;
import com.baidu.simeji.skins.content.item.SkinCategoryItem3;

final class SkinCategoryAdapter$1
        implements View.OnClickListener
{
    final SkinCategoryAdapter outer;
    final SkinCategoryItem3 item;
    final Context context;

    SkinCategoryAdapter$1(SkinCategoryAdapter outer, SkinCategoryItem3 item, Context context)
    {
        this.outer = outer;
        this.item = item;
        this.context = context;
    }

    /**
     * Opens the category detail screen. The view-more tile lists its whole category and a preview
     * tile lists its subcategory. The action bar always shows the parent category.
     */
    public final void onClick(View view)
    {
        // Logs the category for both kinds of tile.
        StatisticUtil.recordValue(200357, item.category);

        Intent intent = new Intent();
        intent.setClass(context, SkinCategoryDetailActivity.class);
        if (item.viewMore)
        {
            intent.putExtra("skin_category", item.category);
        } else
        {
            intent.putExtra("skin_category", item.subCategory);
        }
        intent.putExtra("actionbar_category", item.category);
        context.startActivity(intent);
    }

}
