/*
 * Shows one ranking list page. create stores the page index, shared top image, list type and a
 * request URL extended with the configured language, and createContentView wires the list view,
 * adapter, hidden footer, placeholder header and scroll listener before calling loadData. Loading
 * further pages goes through the OnLoadListener registered here, which this fragment itself
 * implements.
 */
package com.baidu.simeji.ranking.view.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.ranking.widget.RankingAdapter;
import com.baidu.simeji.ranking.widget.RankingListView;
import com.baidu.simeji.ranking.widget.base.RankingBaseFragment;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.AutoListView;
import com.zalbetia.R;

public class RankingListFragment extends AbstractRankingFragment {

    public static final String TAG = "com.baidu.simeji.ranking.view.container.e";
    public int listType;

    public static RankingListFragment create(ImageView topImage, String category, String url, int listType, int index) {
        final RankingListFragment fragment = new RankingListFragment();
        fragment.setPageIndex(index);
        fragment.topImage = topImage;
        fragment.listType = listType;
        fragment.category = category;
        String lang = LocaleLayoutUtils.getConfigLanguage(App.getInstance());
        // The language is appended with no separator in front: for lang en the URL ends with
        // sys_lang=en&, so url must already end in a query separator.
        fragment.requestUrl = new StringBuilder(url).append(
                "sys_lang=").append(lang).append("&")
                .toString();
        if(DebugLog.DEBUG) {
            DebugLog.d("kim:the tag request "+fragment.requestUrl);
        }
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        query = "";
        View rootView = inflater.inflate(R.layout.fragment_dictionary_ranking_new, null);
        topImage.setOnClickListener(itemClickListener);
        listView = (RankingListView) rootView.findViewById(R.id.ranking_list);
        listView.setAddView(topImage);
        adapter = new RankingAdapter(getContext(), listType);
        adapter.itemClickListener = itemClickListener;

        // The footer is added before setAdapter and starts hidden.
        listView.addFooter();
        listView.setFooterVisible(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        View header = inflater.inflate(R.layout.header_placeholder, listView, false);
        // Same formula as the header height in DictionaryRankingFragment, banner (width * 112 /
        // 360) plus tab strip, so the first row starts below that header.
        header.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 112 / 360 + getResources().getDimensionPixelSize(R.dimen.ranking_tab_height);
        listView.addHeaderView(header);

        scrollView = listView;

        if (scrollView != null) {
            // The scroll listener receives the list as an AutoListView when it is one, otherwise
            // null.
            scrollView.setOnScrollListener(new RankingBaseFragment.ListViewScrollListener((scrollView instanceof AutoListView ? (AutoListView) scrollView : null)));
        }
        loadData();
        return rootView;
    }

    /**
     * Page scroll states are ignored by this page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
