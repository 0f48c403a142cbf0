package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.google.gson.Gson;

final class RelatedSkinAdapter$2
        implements View.OnClickListener
{
    final RelatedSkinAdapter outer;
    final SkinItem item;
    final Context context;

    RelatedSkinAdapter$2(RelatedSkinAdapter outer, SkinItem item, Context context)
    {
        this.outer = outer;
        this.item = item;
        this.context = context;
    }

    /**
     * A downloadType of 0 opens the Play Store listing, and any other value opens the detail
     * screen. Requires downloadType to parse as an integer.
     */
    public final void onClick(View view)
    {
        StatisticUtil.recordId(100495);
        StatisticUtil.recordValue(200379,
                SkinItem.createSource(item.source));
        Intent intent;
        String idPart;
        Uri uri;
        if (Integer.valueOf(item.downloadType).intValue() == 0)
        {
            idPart = "id=" + item.packageX;
            // Query is "id=<package>&referrer=<source>", shared by the market and web URLs.
            String alltURL = idPart + "&referrer=" + SkinItem.createSource(item.source);
            uri = Uri.parse("market://details?" + alltURL);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checked first because startActivity throws when no app resolves the intent.
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                context.startActivity(intent);
            } else
            {
                // no Play Store app: fall back to the web page
                uri = Uri.parse("https://play.google.com/store/apps/details?" + alltURL);
                intent.setData(uri);
                // Clearing the package lets any app, such as a browser, handle the web URL. If
                // none does, the tap does nothing.
                intent.setPackage(null);
                if (intent.resolveActivity(context.getPackageManager()) != null)
                    context.startActivity(intent);
            }
        } else
        {
            intent = new Intent();
            intent.setClass(context, SkinDetailActivity.class);
            intent.putExtra("skin_bean", (new Gson()).toJson(item));
            context.startActivity(intent);
        }
    }

}
