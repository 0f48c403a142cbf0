package com.baidu.simeji.skins.content.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.zalbetia.R;

/**
 * The first row of the store's home page: a placeholder that keeps the rows under the banner.
 */
public final class SkinHeaderHolder extends AbstractHolderAdapter.ListItemViewBinder {

    @Override
    protected AbstractHolderAdapter.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new AbstractHolderAdapter.ViewHolder(inflater.inflate(R.layout.header_placeholder, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull AbstractHolderAdapter.ViewHolder holder, @NonNull Object data) {
    }
}
