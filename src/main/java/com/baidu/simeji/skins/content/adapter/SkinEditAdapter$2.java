package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.content.item.DownloadedSkinItem;
import com.baidu.simeji.skins.content.item.ManageCategoryItem;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.util.ClickThrottle;
import com.zalbetia.R;

import java.util.List;

final class SkinEditAdapter$2
        implements View.OnClickListener
{
    final SkinEditAdapter outer;
    final DownloadedSkinItem item;
    final SkinEntry entry;
    final Context context;

    SkinEditAdapter$2(SkinEditAdapter outer, DownloadedSkinItem item, SkinEntry entry, Context context)
    {
        this.outer = outer;
        this.item = item;
        this.entry = entry;
        this.context = context;
    }

    /**
     * Deletes a skin. It removes the skin's tile from the list, then removes the skin itself in a
     * way that depends on the entry type.
     */
    public final void onClick(View view)
    {
        if (!ClickThrottle.isThrottled())
        {
            List data = outer.adapter.data;
            if (data != null)
            {
                int index = data.indexOf(item);
                // Works on a copy so the adapter's list is replaced whole before the change is
                // notified.
                List list1 = new ItemList();
                list1.addAll(data);
                // Not in the list, for example already removed by an earlier tap, so there is
                // nothing to do.
                if (index == -1)
                    return;
                list1.remove(index);
                // Removing the last skin of a category leaves its header next to the following
                // header. The earlier header is then dropped as well and the range starts at it.
                // For example, [H1, S, H2] minus S becomes [H2], notified as range (0, 2). This
                // assumes no two headers were adjacent before.
                int count = 1;
                // drop a category header left directly before another one
                for (int i = 1; i < list1.size(); i++)
                {
                    if (list1.get(i) instanceof ManageCategoryItem)
                    {
                        int previous = i - 1;
                        if (list1.get(previous) instanceof ManageCategoryItem)
                        {
                            list1.remove(previous);
                            count = 2;
                            index = previous;
                            break;
                        }
                    }
                }

                // The new list must be in place before the removal is notified, so RecyclerView
                // sees item counts that match.
                if (entry.isDownloadable())
                {
                    outer.adapter.data = list1;
                    outer.adapter.notifyItemRangeRemoved(index, count);
                }
                // Custom skins log 200099 and the other logged kinds log 200100. Online skins go
                // through SkinThemeManager instead of register. Non-downloadable entries only show
                // a short toast.
                if (entry.isDownloadable())
                    if (entry instanceof OnlineSkinEntry)
                    {
                        SkinThemeManager.getInstance().removeSkin(entry);
                        StatisticUtil.recordValue(200100, entry.skinName);
                    } else
                    if (entry instanceof DownloadSkinEntry)
                    {
                        StatisticUtil.recordValue(200100, entry.skinName);
                        entry.register(view.getContext());
                    } else
                    if (entry instanceof CustomSkinEntry)
                    {
                        StatisticUtil.recordValue(200099, entry.skinName);
                        entry.register(context);
                    } else
                    if (entry instanceof ApkSkinEntry)
                    {
                        StatisticUtil.recordValue(200100, entry.skinName);
                        entry.register(view.getContext());
                    } else
                    {
                        entry.register(view.getContext());
                    }
                else
                    Toast.makeText(context, R.string.mybox_skin_delete_failed, 0).show();
            }
        }
    }

}
