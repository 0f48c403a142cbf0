/*
 * Shows the picker's albums list in a three-column grid, using the same square cells as
 * AlbumFragment. The grid is filled from the host ImagePickerActivity's albums when the view is
 * created. For each entry, the file at its bucketName is both the image shown and the path
 * returned as the picker's result on a tap, via AlbumFragment.returnImage.
 */
package com.baidu.alredor.skins.customskin.imagepicker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the scanned albums, each shown by its newest photo; a tap returns that photo to the
 * caller of the picker.
 */
public class PhotoFragment extends Fragment {

    public ImageAdapter adapter;

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        // This must stay equal to AlbumFragment.SPAN_COUNT, because createCell sizes each cell as
        // the screen width divided by that value.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        if (getActivity() instanceof ImagePickerActivity) {
            adapter.setItems(((ImagePickerActivity) getActivity()).albums);
        }
        return recyclerView;
    }

    public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * setItems copies the entries into this list, so changes to the activity's albums list
         * show only after setItems is called again.
         */
        private final List<ImageInfo2> items = new ArrayList<ImageInfo2>();

        public void setItems(List<ImageInfo2> images) {
            items.clear();
            if (images != null) {
                items.addAll(images);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(AlbumFragment.createCell(parent)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ImageInfo2 item = items.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            // bucketName is used as a file path here, so the image loaded and the path returned on
            // a tap are the same file.
            Glide.with(PhotoFragment.this).load(new File(item.bucketName)).centerCrop().into(imageView);
            // The listener is reset on each bind so that a recycled cell returns the entry now
            // bound to it.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumFragment.returnImage(getActivity(), item.bucketName);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
