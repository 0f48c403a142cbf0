/*
 * Builds a five-column grid from a list whose first entry has a null path and stands for the
 * default. Each other entry carries an "assets/<dir>/<name>" path for one file in the subclass's
 * folder, and a footer view follows the entries. A tap passes the entry's path (null for the first
 * entry) and its position to the subclass's apply, then marks that position selected.
 * selectedIndex outlives the view: each new adapter is given it, and resetSelection puts it back
 * to 0.
 */
package com.baidu.alredor.skins.customskin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.skins.customskin.adapter.CustomSkinAdapter;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.zalbetia.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the custom skin editor listing the resources bundled under one assets folder, after a
 * first "default" item. A tap applies the resource to the preview; position 0 applies the default.
 */
abstract class ResourceListFragment extends BaseFragment {

    public CustomSkinAdapter adapter;
    /**
     * Position of the chosen entry, 0 for the default. It survives view recreation and is pushed
     * into each new adapter in onActivityCreated.
     */
    public int selectedIndex;

    /**
     * The assets folder the resources are read from, such as "button".
     */
    protected abstract String getAssetDir();

    /**
     * Applies the resource at path ("assets/<dir>/<name>"), or the default when path is null.
     */
    protected abstract void apply(CustomSkinActivity activity, String path, int index);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_skin_resources, container, false);
        // The layout's root is itself the RecyclerView, so this cast holds only while that layout
        // stays a bare list.
        this.recyclerView = (RecyclerView) view;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        adapter = new CustomSkinAdapter(getActivity(), loadResources());
        adapter.setSelectedPosition(selectedIndex);
        headerFooterAdapter = new HeaderFooterAdapter(getContext(), adapter);
        headerFooterAdapter.init(recyclerView);
        // The footer is inflated once and the same view is added again when the view is rebuilt.
        if (footerView == null) {
            footerView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        }
        headerFooterAdapter.addFooterView(footerView);
        recyclerView.setAdapter(headerFooterAdapter);
        adapter.itemClickListener = new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are dropped when the fragment is not hosted by the editor activity. That
                // includes a detached fragment, where getActivity() is null. Positions past the
                // last resource are dropped too.
                if (!(getActivity() instanceof CustomSkinActivity) || position >= adapter.getItemCount()) {
                    return;
                }
                // The title holds the full asset path set by localItem. For example, the file
                // "0_borderless" in folder "button" gives "assets/button/0_borderless".
                String path = position == 0 ? null : adapter.getItem(position).getTitle();
                apply((CustomSkinActivity) getActivity(), path, position);
                adapter.setSelectedPosition(position);
                selectedIndex = position;
            }
        };
    }

    /**
     * Puts the selection back on the default item.
     */
    public void resetSelection() {
        selectedIndex = 0;
        // adapter is null until onActivityCreated. A reset before the view exists therefore only
        // sets selectedIndex, which the adapter receives once it is created.
        if (adapter != null) {
            adapter.setSelectedPosition(0);
        }
    }

    /**
     * Always returns at least the default entry. When the folder cannot be listed, the IOException
     * is printed and only that entry remains.
     */
    private List<CustomSkinResourceVo> loadResources() {
        List<CustomSkinResourceVo> list = new ArrayList<CustomSkinResourceVo>();
        list.add(localItem(null));
        try {
            String[] names = getActivity().getAssets().list(getAssetDir());
            if (names != null) {
                for (String name : names) {
                    list.add(localItem("assets/" + getAssetDir() + "/" + name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Every entry is marked local and already downloaded. The path is stored in the title, where
     * onItemClick reads it back.
     */
    private static CustomSkinResourceVo localItem(String path) {
        CustomSkinResourceVo vo = new CustomSkinResourceVo();
        vo.setDataType(CustomSkinResourceVo.LOCAL_TYPE);
        vo.setDownloadStatus(CustomSkinResourceVo.ACTION_DOWNLOADED);
        vo.setTitle(path);
        return vo;
    }
}
