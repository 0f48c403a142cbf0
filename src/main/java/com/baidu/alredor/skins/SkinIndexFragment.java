/*
 * Hosts a gallery page and a local skin page in a pager, and puts a keyboard preview fragment,
 * tagged "SkinKeyboardPreviewFragment", over the activity's content. onViewCreated builds the page
 * list and adapter and picks the start tab from the host intent's "tab_page" extra. onResume reads
 * that extra again, reselects the tab, registers the broadcast receiver, and posts a 100 ms task
 * for a pending entry. Before that task shows a preview, it may show a login dialog, and a
 * countdown kept in a multi-process preference limits how often this happens. The receiver is
 * released in onStop and onDestroy, and the adapter observer is released in onDestroy.
 */
package com.baidu.alredor.skins;

import com.baidu.simeji.skins.SkinManager;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.GalleryListFragment;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.alredor.account.dialog.LoginDialog;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.self.SkinLocalFragment;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.widget.FragmentAdapter;
import com.baidu.alredor.widget.ViewPagerFixed;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level skin screen built around a view pager. TAB_TITLES gives the tab order, so page 0 is
 * the gallery title and page 1 the "my theme" title. An entry returned by an activity result is
 * stored in pendingEntry and previewed the next time onResume runs.
 */
public class SkinIndexFragment extends BaseFragment {

    public static final String TAG = "com.baidu.alredor.skins.q";

    public ViewPagerFixed viewPager;
    private FragmentAdapter adapter;
    /**
     * Rebuilt in each onViewCreated. Index 1 is cast to SkinLocalFragment by the receiver and by
     * hasSelectedThemeTab, so the order must match TAB_TITLES.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept across view recreations and created lazily by either onViewCreated or showGalleryList,
     * so the flag that showGalleryList sets stays on the same instance the pager shows.
     */
    Fragment galleryFragment;
    /**
     * Keeps registerReceiver and unregisterReceiver paired, so the receiver is registered at most
     * once. Both onStop and onDestroy clear it, so the next onResume registers again.
     */
    private boolean receiverRegistered = false;
    /**
     * Set in onActivityResult from the returned "id" extra. The delayed task posted by onResume
     * consumes it and sets it back to null.
     */
    private SkinEntry pendingEntry;
    /**
     * Pager index, overwritten from the "tab_page" extra. The extra's default is the current
     * value, so when the extra is absent a previous tab 1 stays 1.
     */
    public int currentTab = 0;

    private static final int[] TAB_TITLES = new int[]{
            R.string.skin_index_title_gallery,
            R.string.skin_index_title_mytheme
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Not attached here; the fragment manager adds the returned view to its container.
        View contentView = inflater.inflate(R.layout.layout_skin_index, container, false);

        TextView titleTV =
                (TextView) contentView.findViewById(com.facebook.R.id.action_bar_title);
        titleTV.setText(getResources().getString(R.string.theme_title));

        ImageView mybox = (ImageView)contentView.findViewById(R.id.action_bar_mybox);
        View nodefault=contentView.findViewById(R.id.ime_nodefault);
        // The banner is shown only while SkinManager.isReady reports false for this activity.
        SkinManager.getInstance().bindNoDefaultView(nodefault);
        if(SkinManager.getInstance().isReady(getActivity())){
            nodefault.setVisibility(View.GONE);
        }else{
            nodefault.setVisibility(View.VISIBLE);
        }
        mybox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SelfActivity without extras, unlike the sticker screen's box button, which
                // asks for page 1.
                StatisticUtil.recordId(100494);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelfActivity.class);
                startActivity(intent);
            }
        });

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RedPointManager.getInstance().clearCache();

        // onViewCreated runs again whenever the view is recreated. Without the clear, the list
        // would grow beyond the two titled pages.
        fragments.clear();
        if (galleryFragment == null) {
            galleryFragment = GalleryListFragment.newInstance(this);
        }
        fragments.add(galleryFragment);
        fragments.add(SkinLocalFragment.newInstance());

        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                currentTab = intent.getIntExtra("tab_page", currentTab);
            }
        }

        // Only tabs 0 and 1 record an entry statistic; any other index records nothing.
        switch (currentTab) {
            case 0:
                StatisticUtil.recordId(100039);
                break;
            case 1:
                StatisticUtil.recordId(100108);
                break;
        }

        viewPager = (ViewPagerFixed) view.findViewById(R.id.skin_view_pager);
        adapter = new FragmentAdapter(getChildFragmentManager(), getContext());
        adapter.setData(fragments, TAB_TITLES);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentTab);
        // A limit of 2 keeps both pages alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                currentTab = intent.getIntExtra("tab_page", currentTab);
            }
        }

        if (getActivity() != null) {
            // Casts the host to SkinIndexActivity. The upload code is 10 when finishOnCreate is
            // set and 25 otherwise.
            if (((SkinIndexActivity)getActivity()).finishOnCreate) {
                StatisticUtil.uploadUsage(10);
            }else{
                StatisticUtil.uploadUsage(25);
            }
        }

        // Refreshes the adapter before reselecting the tab, which may have changed in the intent
        // since onViewCreated.
        adapter.notifyDataSetChanged();

        viewPager.setCurrentItem(currentTab);
        // The flag prevents a second registration while the fragment resumes again without an
        // onStop in between.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("alredor.action.hide.share");
            filter.addAction("alredor.action.update.theme");
            getActivity().registerReceiver(themeReceiver, filter);
        }

        if (pendingEntry != null) {
            // Copied into a final local, because the posted task may run after pendingEntry has
            // been changed or cleared.
            final SkinEntry entry = pendingEntry;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Worked countdown: the default stored value "3" becomes 2, and "2" is saved
                    // after the dialog is shown. Stored values 3, 2 and 1 let the dialog appear,
                    // while 0 becomes -1, which fails the test and is not saved. So, starting from
                    // the default, the dialog appears at most three times.
                    String value = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "key_login_dialog_times", "3");
                    int number = Integer.valueOf(value);
                    number--;
                    boolean loginRemind = SelfActivity.shouldShowLoginDialog();
                    // The dialog needs three things: no stored account, a count that has not run
                    // out, and SelfActivity agreeing. If any of them fails, the preview is shown
                    // directly below.
                    if (AccountManager2.getInstance().loadAccountInfo() == null && number >= 0 && loginRemind) {
                        LoginDialog dialog = LoginDialog.show(getActivity().getSupportFragmentManager());
                        if (null != dialog) {
                            // In this branch the preview appears only 100 ms after the dialog is
                            // dismissed. If show returns null, no listener is set and this round
                            // shows no preview, while the count is still saved and the entry
                            // cleared.
                            dialog.dismissListener = new LoginDialog.DismissListener() {

                                @Override
                                public void onDismissed() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getContext();
                                            showSkinPreview(entry, entry.isApplied());
                                        }
                                    }, 100);

                                }
                            };
                        }
                        AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference", "key_login_dialog_times", String.valueOf(number));
                        pendingEntry = null;
                        return;
                    }

                    // The preview is shown directly only while a context is available and
                    // pendingEntry is still set; otherwise the entry is just dropped.
                    if (getContext() != null) {
                        if (pendingEntry != null) {
                            showSkinPreview(entry, entry.isApplied());
                        }
                    }
                    pendingEntry = null;
                }
            }, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only when registered, so a second call from onDestroy does nothing.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(themeReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(themeReceiver);
            receiverRegistered = false;
        }
        // The adapter is null if the view was never created, so there is no observer to release.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On "alredor.action.hide.share" the preview closes. On "alredor.action.update.theme" the local
     * list refreshes, but only while page 1 is selected. Registered from onResume.
     */
    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The actions compared here are the two added to the IntentFilter in onResume.
            if (action.equals("alredor.action.hide.share")) {
                hidePreview();
            } else if (action.equals("alredor.action.update.theme")) {
                if (viewPager != null && viewPager.getCurrentItem() == 1) {
                    // Relies on page 1 being the SkinLocalFragment added in onViewCreated.
                    SkinLocalFragment frag = (SkinLocalFragment) fragments.get(1);
                    if (frag != null)
                        frag.refreshAdapter();
                }
            }
        }
    };

    /**
     * Returns resetAdapterState() from the local tab when page 1 is selected. Returns false
     * otherwise, and false if any exception is thrown.
     */
    public boolean hasSelectedThemeTab() {
        try {
            if (viewPager != null && viewPager.getCurrentItem() == 1) {
                SkinLocalFragment frag = (SkinLocalFragment) fragments.get(1);
                if (frag != null)
                    return frag.resetAdapterState();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, both request codes switch to page 1 and keep the returned "id" as a custom
        // skin entry.
        if (requestCode == 34322 || requestCode == 34323) {
            if (resultCode == Activity.RESULT_OK) {
                // Posted rather than called directly, so the switch runs as a later message on the
                // pager's queue.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(1);
                    }
                });
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Shown by the delayed task posted from the next onResume.
                    pendingEntry = new CustomSkinEntry(bundle.getString("id"));
                }
            } else if (requestCode == 34323) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }

    }

    /**
     * Adds the preview fragment over android.R.id.content. An existing fragment tagged
     * "SkinKeyboardPreviewFragment" is reused. Does nothing when detached, when isAdded() on the preview
     * is true, or when isVisible() is false.
     */
    public void showSkinPreview(SkinEntry entry, boolean apply) {
        FragmentActivity act = getActivity();
        if (null == act) {
            return;
        }
        SkinKeyboardPreviewFragment skinKeyboardPreviewFragment =
                (SkinKeyboardPreviewFragment) act.getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
        if (null == skinKeyboardPreviewFragment) {
            skinKeyboardPreviewFragment = new SkinKeyboardPreviewFragment();
        }

        if (skinKeyboardPreviewFragment.isAdded()) return;
        if (!isVisible()) return;
        // Flags the gallery fragment before the preview is added; the fragment is created here if
        // the page list has not built it yet.
        showGalleryList();
        skinKeyboardPreviewFragment.skin = entry;
        skinKeyboardPreviewFragment.isShareEnabled = true;
        skinKeyboardPreviewFragment.applySkin = apply;
        // The tag is what later lookups in showSkinPreview and hidePreview rely on to find this
        // fragment.
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, skinKeyboardPreviewFragment,
                "SkinKeyboardPreviewFragment").commit();
    }

    /**
     * Dereferences getActivity() without a check, so it must be called while attached. If no
     * preview is found, nothing happens.
     */
    public void hidePreview() {
        SkinKeyboardPreviewFragment skinKeyboardPreviewFragment =
                (SkinKeyboardPreviewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
        if (null != skinKeyboardPreviewFragment) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(skinKeyboardPreviewFragment).commit();
        }
    }

    /**
     * Opened through an entry that asks for the themes tab: the gallery page is shown.
     */
    public void onOpenedFromEntry() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    public void showGalleryList() {
        // The cast below requires galleryFragment to be a GalleryListFragment, which holds because
        // only GalleryListFragment.newInstance assigns it.
        if (galleryFragment == null)
            galleryFragment = GalleryListFragment.newInstance(this);
        ((GalleryListFragment) galleryFragment).addViewShown = true;
    }


    /**
     * Registered in onViewCreated and released in onDestroy; both callbacks only call super.
     */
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
