package com.baidu.simeji.skins.content.adapter;

import android.view.View;

import com.baidu.simeji.skins.content.item.DownloadedSkinItem;

final class SkinEditAdapter$1
        implements View.OnClickListener
{
    final SkinEditAdapter outer;
    final DownloadedSkinItem item;

    SkinEditAdapter$1(SkinEditAdapter outer, DownloadedSkinItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Taps are ignored in edit mode, where only the delete button acts.
     */
    public final void onClick(View view)
    {
        if (!item.editMode)
            outer.clickListener.onClick(view);
    }
}
