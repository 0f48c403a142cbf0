/*
 * Binds a guide row that opens the login dialog. createViewHolder inflates item_view_guide_custom
 * into a GuideViewHolder that keeps no child views. bindItem ignores its data item and puts a
 * click listener on the whole row.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.alredor.account.dialog.LoginDialog;
import com.baidu.simeji.common.multitype.ItemBinder;
import com.zalbetia.R;

public final class GuideAdapter extends ItemBinder {
    @Override
    @NonNull
    public final RecyclerView.ViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_view_guide_custom, parent, false);
        return new GuideViewHolder(v);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {
        GuideViewHolder holder = (GuideViewHolder) viewHolder;
        // The context captured here is the one used by the later tap; it is the context the row
        // view was inflated with.
        final Context context = holder.itemView.getContext();
        // Each bind replaces the row's previous listener, so a recycled row never holds more than
        // one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when the row's context is an android.support.v4.app.FragmentActivity.
                // With any other context the tap does nothing.
                if (context instanceof android.support.v4.app.FragmentActivity) {
                    LoginDialog.show(((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager());
                }
            }
        });
    }

    static final class GuideViewHolder extends RecyclerView.ViewHolder {
        public GuideViewHolder(View itemView) {
            super(itemView);
        }
    }
}
