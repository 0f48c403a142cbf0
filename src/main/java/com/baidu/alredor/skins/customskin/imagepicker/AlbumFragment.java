/*
 * Shows the picker's photos in a three-column grid of square cells. The photos are taken from the
 * host ImagePickerActivity's selectedPhotos when the view is created. A tap ends the picker
 * through returnImage, which sets RESULT_OK with a file Uri for the photo's path and finishes the
 * activity. createCell and returnImage are static so that PhotoFragment builds the same cells and
 * returns its result the same way.
 */
package com.baidu.alredor.skins.customskin.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.simeji.skins.customskin.imagepicker.PhotoItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the scanned photos; a tap returns the photo to the caller of the picker.
 */
public class AlbumFragment extends Fragment {

    /**
     * createCell also divides the screen width by this value to size each cell, so it has to match
     * the span count of every grid that uses those cells.
     */
    private static final int SPAN_COUNT = 3;

    public PhotoAdapter adapter;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        // Photos loaded before this view existed were not pushed to an adapter, so they are taken
        // from the picker here.
        if (getActivity() instanceof ImagePickerActivity) {
            adapter.setItems(((ImagePickerActivity) getActivity()).selectedPhotos);
        }
        return recyclerView;
    }

    /**
     * Hands the image file back as the picker's result and closes the picker.
     */
    static void returnImage(Activity activity, String path) {
        // A tap after the fragment has been detached passes a null activity and does nothing. A
        // null path likewise sets no result and leaves the picker open.
        if (activity == null || path == null) {
            return;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(new File(path)));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    static ImageView createCell(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        // Cells are square and sized from the full screen width, with no padding subtracted. For
        // example, a 1080-pixel-wide screen gives cells of 360 by 360.
        int size = parent.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * setItems copies the given elements into this list. Later changes to the activity's list
         * therefore show only after another setItems call.
         */
        private final List<PhotoItem> items = new ArrayList<PhotoItem>();

        public void setItems(List<PhotoItem> photos) {
            items.clear();
            if (photos != null) {
                items.addAll(photos);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(createCell(parent)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoItem item = items.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            // Glide.with(this fragment) ties the load to the fragment's lifecycle, and centerCrop
            // fills the square cell.
            Glide.with(AlbumFragment.this).load(new File(item.path)).centerCrop().into(imageView);
            // The listener is set on every bind because recycled cells would otherwise keep the
            // listener, and the photo, of an earlier position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnImage(getActivity(), item.path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
