/*
 * Hosts two ranking lists for one tag, "hot" and "new", in a pager with tabs. It reads the tag
 * name, the starting tab and the banner from the hosting activity's intent. The banner gets a
 * placeholder color and, when a link is given, opens that link in a browser. Selecting a page
 * records stats, refreshes marks on that list and writes the tab back into the intent, and
 * onResume() reads it again and reselects it. A DataSetObserver, registered in onViewCreated() and
 * removed in onDestroy(), keeps the tabs in step with the adapter.
 */
package com.baidu.simeji.ranking.view.container;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.simeji.ranking.model.api.RankingUrls;
import com.baidu.simeji.skins.GalleryListFragment;
import com.baidu.alredor.widget.FragmentAdapter;
import com.baidu.simeji.widget.NoScrollViewPager;
import com.baidu.simeji.widget.ViewPagerTabs;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with the hot and the new ranking list of one tag.
 */

public class RankingTagPagerFragment extends BaseFragment {

    public static final String TAG = "com.baidu.simeji.ranking.view.container.l";
    /**
     * Titles follow the order of the fragments list: index 0 is the most-popular list and index 1
     * is the new list.
     */
    private static final int[] tabTitles = new int[]{
            R.string.menu_most_popular, R.string.menu_ranking_new};
    /**
     * Cleared and refilled each time the view is created, so it always holds exactly the two
     * current list fragments.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private FragmentAdapter adapter;

    public NoScrollViewPager viewPager;
    public ViewPagerTabs tabs;
    private int currentTab = 0;
    private String tagName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_ranking_tag_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // The selected tab is kept in the activity intent. It falls back to the current
                // value, is written back when a page is selected, and is read again in onResume().
                currentTab = intent.getIntExtra("ranking_tag_page", currentTab);
                // tagName keeps "" only when there is no activity or intent, and that value goes
                // into both list URLs and the stats.
                tagName = intent.getStringExtra("tag_name");

            final SimpleDraweeView bannerImage = (SimpleDraweeView) view.findViewById(R.id.banner_image);
            // The placeholder color is picked by the current time in milliseconds modulo the array
            // length. For example, time 1003 with a 4-entry array gives index 3.
            bannerImage.getHierarchy().setPlaceholderImage(GalleryListFragment.placeholderColors
                                [(int) (System.currentTimeMillis() % GalleryListFragment.placeholderColors.length)
                                % GalleryListFragment.placeholderColors.length]);
            final Uri imageUri = Uri.parse(intent.getStringExtra("sub_banner"));
            bannerImage.setImageURI(imageUri);
            // A click handler is attached only when the intent carries a non-empty banner link.
            if (!TextUtils.isEmpty(intent.getStringExtra("sub_banner_link"))) {
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticUtil.recordValue(200264, tagName);
                        String linkUrl = intent.getStringExtra("sub_banner_link");
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(linkUrl));

                        // The browser intent is started only if some activity can handle it, and
                        // otherwise a toast reports the failure.
                        if (browserIntent.resolveActivity(getContext().getPackageManager()) != null) {
                            v.getContext().startActivity(browserIntent);
                        } else {
                            Toast.makeText(getContext(), R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            }
        }
        fragments.clear();

        // The tag is appended to each list URL as a query parameter. For example, tag "Love" gives
        // the top-list URL followed by "tag=Love&".
        String hotUrl = RankingUrls.TOP_LIST_URL + "tag=" + tagName + "&";
        String newUrl = RankingUrls.NEW_LIST_URL + "tag=" + tagName + "&";
        // Type 1 marks the hot list and type 2 the new list, giving stats keys such as "Love-Hot"
        // and "Love-New".
        fragments.add(RankingListFragment2.newInstance(hotUrl, tagName, 1));
        fragments.add(RankingListFragment2.newInstance(newUrl, tagName, 2));
        viewPager = (NoScrollViewPager) view.findViewById(R.id.skin_view_pager);
        tabs = (ViewPagerTabs) view.findViewById(R.id.skin_view_pager_tabs);
        // The child fragment manager is used because both list fragments are nested inside this
        // one.
        adapter = new FragmentAdapter(getChildFragmentManager(), getContext());
        adapter.setData(fragments, tabTitles);
        tabs.init(viewPager, adapter);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ThreadUtils.printlnMethodStack();
                switch (position) {
                    case 1:
                        currentTab = 1;
                        StatisticUtil.recordValue(200196, tagName);
                        if (tabs != null) {
                            tabs.setTabCorner(1, 0);
                        }
                        ((RankingListFragment2) fragments.get(position)).saveCache();
                        break;
                    case 0:
                        currentTab = 0;
                        StatisticUtil.recordValue(200195, tagName);
                        ((RankingListFragment2) fragments.get(position)).saveCache();
                        break;
                }
                // The selected tab is written into the intent so that it is restored when the view
                // is recreated and in onResume().
                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    if (intent != null) {
                        intent.putExtra("ranking_tag_page", currentTab);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter has to be set before setCurrentItem() for the saved tab to be restored.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentTab);
        // With only two pages, a limit of 2 keeps both list fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        // The matching unregister is in onDestroy(), so the observer does not outlive this fragment's use
        // of the adapter.
        adapter.registerDataSetObserver(dataObserver);
    }

    /**
     * onChanged() rebuilds the tabs and highlights currentTab, while onInvalidated() only rebuilds
     * them.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (tabs != null) {
                tabs.onViewPagerDataChanged();
                tabs.initNormalTab(currentTab);
            }
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            if (tabs != null) {
                tabs.onViewPagerDataChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                // currentTab is read before notifyDataSetChanged() so that the observer's
                // initNormalTab() highlights the restored tab.
                currentTab = intent.getIntExtra("ranking_tag_page", currentTab);
            }
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
    }
}
