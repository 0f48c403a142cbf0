/*
 * Sticker screen built on a pager. Its adapter receives a page list holding only the sticker list
 * fragment, together with two tab titles. The start tab comes from the host intent's
 * "sticker_tab_page" extra, read in both onViewCreated and onResume. The action bar shows the
 * sticker title, a banner visible only while SkinManager is not ready, and a button that opens
 * SelfActivity on page 1. The data-set observer is registered in onViewCreated and released in
 * onDestroy.
 */
package com.baidu.alredor.skins;

import com.baidu.simeji.skins.SkinManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.alredor.widget.FragmentAdapter;
import com.baidu.alredor.widget.ViewPagerFixed;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseFragment {

    public static final String TAG = "com.baidu.alredor.skins.t";

    private static final int[] TAB_TITLES = new int[]{
            R.string.menu_stamp,
            R.string.skin_index_title_mytheme
    };

    private FragmentAdapter adapter;

    /**
     * Declared as ViewPager, though onViewCreated assigns the ViewPagerFixed found in the layout.
     */
    public ViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Pager index taken from the "sticker_tab_page" extra. The current value is the default, so it
     * is kept when the extra is missing.
     */
    public int tabIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_sticker, container, false);

        TextView titleTV =
                (TextView) contentView.findViewById(com.facebook.R.id.action_bar_title);
        View nodefault=contentView.findViewById(R.id.ime_nodefault);
        SkinManager.getInstance().bindNoDefaultView(nodefault);
        if(SkinManager.getInstance().isReady(getActivity())){
            nodefault.setVisibility(View.GONE);
        }else{
            nodefault.setVisibility(View.VISIBLE);
        }

        titleTV.setText(getResources().getString(R.string.sticker_title));

        ImageView myboxImageView = (ImageView)contentView.findViewById(R.id.action_bar_mybox);

        myboxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticUtil.recordId(100494);

                Intent intent = new Intent();
                intent.setClass(getActivity(), SelfActivity.class);
                // Asks SelfActivity for page 1, whereas the skin screen's box button passes no
                // page.
                intent.putExtra("select_page", 1);
                startActivity(intent);
            }
        });

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared because onViewCreated runs again when the view is recreated; otherwise the
        // sticker list would be added twice.
        fragments.clear();
        fragments.add(StickerListFragment.newInstance(this));

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                tabIndex = intent.getIntExtra("sticker_tab_page", tabIndex);
            }
        }

        // Only indices 0 and 1 record a statistic; other values record nothing.
        switch (tabIndex) {
            case 0:
                StatisticUtil.recordId(100251);
                break;
            case 1:
                StatisticUtil.recordId(100252);
                break;
        }
        viewPager = (ViewPagerFixed) view.findViewById(R.id.skin_view_pager);
        adapter = new FragmentAdapter(getChildFragmentManager(), getContext());
        adapter.setData(fragments, TAB_TITLES);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tabIndex);
        // A limit of 2 keeps the neighbouring pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                tabIndex = intent.getIntExtra("sticker_tab_page", tabIndex);
            }
        }

        // Notifies before reselecting, since the intent may carry a new tab after a resume.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the adapter exists only if onViewCreated ran.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };


}
