package com.baidu.simeji.skins.content.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.CustomAreaActivity;
import com.baidu.simeji.skins.content.items.CustomAreaEntryItem;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.bumptech.glide.Glide;

/**
 * The entrance image of the custom skin area; a tap opens the area and remembers the image as
 * seen.
 */
public final class CustomAreaHolder extends AbstractHolderAdapter.ListItemViewBinder {

    @Override
    protected AbstractHolderAdapter.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The list keeps its holder in the row's tag, and Glide its request in the image's: the image sits in a frame.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(parent.getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AbstractHolderAdapter.ViewHolder(frame) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull AbstractHolderAdapter.ViewHolder holder, @NonNull Object data) {
        final CustomAreaEntryItem item = (CustomAreaEntryItem) data;
        ImageView image = (ImageView) ((FrameLayout) holder.mView).getChildAt(0);
        Glide.with(image.getContext()).load(item.entrance).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference",
                        "custom_area_cache", item.entrance);
                item.cached = true;
                Context context = v.getContext();
                Intent intent = new Intent(context, CustomAreaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
