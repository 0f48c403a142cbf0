/*
 * Shows stickers from the shared data provider in a drag-sortable list and stores each new order
 * through SkinDataManager. A single observer copies each delivery into a list owned by the
 * fragment, hands it to the StickerAdapter and switches between the list container and the empty
 * view based on the count. The provider is acquired on attach and released on detach. The observer
 * is registered by reloadData, removed in onPause and registered again in onResume only once
 * stickers exist.
 */
package com.baidu.simeji.self;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.simeji.base.LoadStateFragment;
import com.baidu.simeji.base.LoadStateHelper;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.skins.StickerFragment;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.simeji.skins.widget.StickerAdapter;
import com.baidu.simeji.skins.widget.dragsortlistview.DragController;
import com.baidu.simeji.skins.widget.dragsortlistview.DragSortListView;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.common.data.impl.DataManager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class StickerMyBoxFragment extends LoadStateFragment {
    /**
     * Owned here and refilled in place by the observer, so the reference given to the adapter in
     * createEmptyView stays the same list.
     */
    private List<StickerItem2> stickers = new ArrayList<>();
    private StickerAdapter stickerAdapter;
    private SkinDataProvider galleryData;
    private View emptyView;
    private LinearLayout listContainer;
    private DragSortListView listView;
    private DragController dragController;
    private StickerFragment myBoxState;

    /**
     * Copies each delivery instead of keeping it, so a null delivery just empties the list. The
     * view toggle runs only after createEmptyView has set the adapter and both views; stickers
     * that arrive earlier are kept for createEmptyView to show.
     */
    private final DataObserver<List<StickerItem2>> stickerObserver = new DataObserver<List<StickerItem2>>() {
        @Override
        public final void onDataChanged(List<StickerItem2> data) {
            stickers.clear();
            if (data != null) {
                stickers.addAll(data);
            }
            if (stickerAdapter != null && listContainer != null && emptyView != null) {
                stickerAdapter.setStickers(stickers);
                if (stickerAdapter.getCount() <= 0) {
                    listContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            LoadStateHelper loadStateHelper = stateHelper;
            if (loadStateHelper != null) {
                loadStateHelper.setState(1);
            }
        }
    };

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (galleryData == null) {
            galleryData = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
        }
    }

    /**
     * Unregisters the observer before releasing the provider and nulling the field, then empties
     * the sticker list.
     */
    @Override
    public final void onDetach() {
        if (galleryData != null) {
            galleryData.unregisterObserver(SkinDataManager.KEY, stickerObserver);
            DataManager.getInstance().release("key_gallery_data");
            galleryData = null;
        }
        if (stickers != null) {
            stickers.clear();
        }
        super.onDetach();
    }

    public static android.support.v4.app.Fragment newInstance() {
        StickerMyBoxFragment fragment = new StickerMyBoxFragment();
        fragment.myBoxState = null;
        return fragment;
    }

    @Override
    public final boolean hasData() {
        // An empty list counts as no data, so onResume() does not register again.
        return stickers != null && stickers.size() > 0;
    }

    /**
     * The drag controller serves as both float view manager and touch listener. Drags start from
     * the sticker_mybox_move handle, sorting is on and removal is off.
     */
    @Override
    public final View createEmptyView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_sticker_local, viewGroup, false);
        listView = (DragSortListView) view.findViewById(R.id.skin_local_list);
        listView.setInCoordinateLayout(true);
        listContainer = (LinearLayout) view.findViewById(R.id.sticker_mybox_list);
        emptyView = view.findViewById(R.id.sticker_mybox_empty);

        dragController = new DragController(listView);
        dragController.dragHandleId = R.id.sticker_mybox_move;
        dragController.removeEnabled = false;
        dragController.sortEnabled = true;
        dragController.dragStartMode = 0;
        dragController.floatBackgroundColor = -592138;

        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        stickerAdapter = new StickerAdapter(getActivity());
        stickerAdapter.setStickers(stickers);
        // Same list-or-empty toggle as the observer, covering stickers that arrived before the
        // view existed.
        if (stickerAdapter.getCount() <= 0) {
            listContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        listView.setAdapter(stickerAdapter);
        return view;
    }

    /**
     * Moves the dragged item in the adapter list, then by the same indices in SkinDataManager's
     * list, so the two lists must hold the same order for the stored move to match; e.g. from 0 to
     * 2 in [A, B, C] removes A and inserts it at 2, giving [B, C, A]. save(false) runs only after
     * the stored list changed, while the adapter is notified for every drop where from differs
     * from to.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                StickerAdapter adapter = stickerAdapter;
                StatisticUtil.recordId(100253);
                // move the sticker in the shown list and in the stored order alike
                if (from != to && from < adapter.stickers.size() && to <= adapter.stickers.size()) {
                    StickerItem2 item = adapter.stickers.get(from);
                    adapter.stickers.remove(item);
                    adapter.stickers.add(to, item);
                    SkinDataManager dataManager = SkinDataManager.getInstance();
                    if (from != to && from < dataManager.stickers.size() && to <= dataManager.stickers.size()) {
                        StickerItem2 storedItem = dataManager.stickers.get(from);
                        dataManager.stickers.remove(storedItem);
                        dataManager.stickers.add(to, storedItem);
                        dataManager.save(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Registers the observer; onPause removes it again.
     */
    @Override
    public final void reloadData() {
        galleryData.registerObserver(SkinDataManager.KEY, stickerObserver);
    }

    @Override
    public final void onResume() {
        if (hasData()) {
            galleryData.registerObserver(SkinDataManager.KEY, stickerObserver);
        }
        super.onResume();
    }

    /**
     * Unregisters every time, covering registration by both reloadData and onResume.
     */
    @Override
    public final void onPause() {
        galleryData.unregisterObserver(SkinDataManager.KEY, stickerObserver);
        super.onPause();
    }
}
