/*
 * Screen with a header banner, an action bar and two tabbed pages of skin lists. onCreate wires
 * the views and fetches the banner data off the UI thread with a bolts Task, then applies it to
 * the header on the UI thread. It then creates one CustomAreaFragment per list URL and hands them
 * to setupViewPager. The fragments list and tabTitles share an index, so page i is titled and
 * tabbed by tabTitles[i].
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.base.BaseCompatActivity;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.skins.content.itemdata.CustomAreaImgItem;
import com.baidu.alredor.widget.ViewPagerFixed;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalbetia.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CustomAreaActivity extends BaseCompatActivity {

    private TabLayout tabLayout;
    private ViewPagerFixed viewPager;
    private View actionBar;
    /**
     * Package-private and filled in onCreate; the banner continuation loads into it on the UI
     * thread.
     */
    ImageView headerImage;

    private List<Fragment> fragments;

    /**
     * Must keep the same length and order as fragments, since getPageTitle and the tab loop index
     * it by page.
     */
    private String[] tabTitles = new String[]{"Recommended", "Top"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_area_layout);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
        actionBar = findViewById(R.id.in_actionbar);
        headerImage = (ImageView) findViewById(R.id.header);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the skin manager is not ready, the tap only starts preparation; the user
                // must tap again to reach SelfActivity.
                if (!SkinManager.getInstance().isReady(CustomAreaActivity.this)) {
                    SkinManager.getInstance().prepare(CustomAreaActivity.this);
                    return;
                }
                Intent intent = new Intent(CustomAreaActivity.this, SelfActivity.class);
                // The NEW_TASK flag and both extras are sent only from this header; the action-bar
                // button below opens SelfActivity without them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("finish_when_cancel", true);
                intent.putExtra("start_custom_skin", true);
                SafeStarter.start(CustomAreaActivity.this, intent);
                StatisticUtil.recordId(100660);
            }
        });
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws JSONException {
                String reqUrl = ServerConfig.ApiUrls.skinAreaUrl + "?app_version=449";
                String result = NetworkUtils.get(reqUrl);
                // A null body or a non-zero errno is thrown, which faults the task so the
                // continuation shows the bundled header image. A malformed body faults it the same
                // way through JSONException.
                if (result == null) {
                    throw new RuntimeException(reqUrl + " result is null");
                }
                JSONObject root = new JSONObject(result);
                int error = root.optInt("errno");
                if (error != 0) {
                    throw new RuntimeException(reqUrl + " error code is " + error);
                }
                // Only the "data" member is mapped to CustomAreaImgItem.
                return new Gson().fromJson(root.optString("data"), CustomAreaImgItem.class);
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // Runs on UI_THREAD_EXECUTOR so Glide can load into the ImageView.
                if (task.isFaulted()) {
                    Glide.with(CustomAreaActivity.this).load(Integer.valueOf(R.drawable.custom_area_head)).into(headerImage);
                } else {
                    CustomAreaImgItem imgItem = (CustomAreaImgItem) task.getResult();
                    // An empty banner leaves the header as it is; a non-empty one shows the
                    // bundled image until the remote one loads.
                    if (!TextUtils.isEmpty(imgItem.banner)) {
                        Glide.with(CustomAreaActivity.this).load(imgItem.banner).placeholder(R.drawable.custom_area_head).into(headerImage);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        ImageView imageViewBack = (ImageView) actionBar.findViewById(R.id.action_bar_icon);
        imageViewBack.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_back_drawable));
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAreaActivity.this.onBackPressed();
            }
        });
        ((TextView) actionBar.findViewById(R.id.action_bar_title)).setText("Facemoji DIY Squad");
        ((ImageView)actionBar.findViewById(R.id.action_bar_mybox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtil.recordId(100494);
                Intent myBoxIntent = new Intent();
                myBoxIntent.setClass(CustomAreaActivity.this,
                        SelfActivity.class);
                CustomAreaActivity.this.startActivity(myBoxIntent);
            }
        });

        // Fragment order fixes page order: Recommended first, then Top, matching tabTitles.
        fragments = new ArrayList<>();
        fragments.add(CustomAreaFragment.newInstance(ServerConfig.ApiUrls.recommendSkinListUrl));
        fragments.add(CustomAreaFragment.newInstance(ServerConfig.ApiUrls.topSkinListUrl));
        setupViewPager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager2.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void setupViewPager() {
        // Looks up the same view again, though onCreate already assigned it.
        viewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
        // A limit of 4 exceeds the two pages, so neither page is torn down while swiping.
        viewPager.setOffscreenPageLimit(4);
        FragmentAdapter2 adapter = new FragmentAdapter2(getSupportFragmentManager(), (ArrayList<Fragment>) fragments, tabTitles);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Two-way sync: swiping moves the tab indicator, and tapping a tab moves the pager through
        // the super calls below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(R.id.textView);
                    if (textView != null) {
                        // Selected tab text is opaque black; unselected text uses the partly
                        // transparent #8A000000.
                        textView.setTextColor(Color.parseColor("#ff000000"));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textView = (TextView) view.findViewById(R.id.textView);
                    if (textView != null) {
                        textView.setTextColor(Color.parseColor("#8A000000"));
                    }
                }
            }
        });
        // Tabs are added in tabTitles order, so tab i maps to page i; added after the listener, the first
        // tab, selected as it is added, is drawn black.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View customView = getLayoutInflater().inflate(R.layout.mybox_tab_item, null);
            tab.setCustomView(customView);
            ((TextView) customView.findViewById(R.id.textView)).setText(tabTitles[i].toUpperCase());
            tabLayout.addTab(tab);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomAreaActivity.class));
    }


    final class FragmentAdapter2 extends android.support.v4.app.FragmentPagerAdapter {

        /**
         * The constructor stores the caller's list itself, not a copy.
         */
        private ArrayList<Fragment> fragmentList = new ArrayList<>();
        private String[] pageTitles;

        FragmentAdapter2(FragmentManager fm, ArrayList<Fragment> list, String[] pageTitles) {
            super(fm);

            fragmentList = list;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, so pageTitles must be at least as long.
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * The empty override skips FragmentPagerAdapter's detach, so a fragment's view stays
         * attached after it leaves the kept range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
