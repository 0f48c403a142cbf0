package com.zalbetia.plutus.business.data.sug.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.business.data.sug.theme.ThemeSugColors;

import java.util.List;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the rows of the
 * sponsored-suggestion panel. It keeps the items it is handed but shows no row.
 */
public final class SugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<SugItem> items;
    public boolean showMore;

    public SugAdapter(Context context, List<SugItem> items, View.OnClickListener listener, ThemeSugColors colors) {
        this.items = items;
    }

    public void setItems(List<SugItem> items) {
        this.items = items;
    }

    public void updateItems(List<SugItem> items) {
        this.items = items;
    }

    public void refreshTheme() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
