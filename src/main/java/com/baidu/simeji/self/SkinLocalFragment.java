/*
 * Shows skin entries from a shared data provider in a three-column grid, and lets a tap apply a
 * skin and add a SkinKeyboardPreviewFragment over the activity content. The fragment acquires the
 * provider on attach and registers four observers on it. Each observer stores its list in a field
 * and pushes it into the SkinCategoryAdapter, and two of them rebuild one merged list from their
 * combined results. Each observer that receives a non-null list then sets the load state to 1.
 * createEmptyView builds the grid, the adapter with its per-type sub-adapters, the add button that
 * opens CustomSkinActivity, and an account listener that refreshes the data. Observers are removed
 * in onPause and registered again in onResume once data exists.
 */
package com.baidu.simeji.self;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.account.AccountAddButtonView;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountListenerAdapter;
import com.baidu.simeji.account.AccountListenerHolder;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.account.AccountPresenter;
import com.baidu.simeji.base.LoadStateFragment;
import com.baidu.simeji.base.LoadStateHelper;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.model.ValueHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.alredor.settings.guide.GuidingForUserActivity;
import com.baidu.alredor.skins.SkinIndexFragment;
import com.baidu.alredor.skins.SkinKeyboardPreviewFragment;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.simeji.skins.SkinShopFragment;
import com.baidu.simeji.skins.content.adapter.CustomSkinAdapter;
import com.baidu.simeji.skins.content.adapter.GuideAdapter;
import com.baidu.simeji.skins.content.adapter.ManageCategoryAdapter;
import com.baidu.simeji.skins.content.adapter.SkinEditAdapter;
import com.baidu.simeji.skins.content.item.DownloadedSkinItem;
import com.baidu.simeji.skins.content.item.ManageCategoryItem;
import com.baidu.simeji.skins.content.item.SkinCategory;
import com.baidu.simeji.skins.content.item.SkinHeader;
import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.simeji.skins.data.GalleryThemeData;
import com.baidu.simeji.skins.data.PresetSkinData;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.widget.SkinCategoryAdapter;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.simeji.widget.MyBoxItemDecoration;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SkinLocalFragment extends LoadStateFragment {
    /**
     * Created at the end of createEmptyView on the thread that builds the view, so it stays null
     * until the view exists.
     */
    public Handler handler;
    /**
     * Latest list from the GalleryThemeData observer; it forms the tail of mergedSkins.
     */
    private List<SkinEntry> defaultSkins;
    /**
     * Latest list from the SkinThemeManager observer; it forms the head of mergedSkins.
     */
    private List<SkinEntry> customSkins;
    private RecyclerView skinRecyclerView;
    private SkinCategoryAdapter skinAdapter;
    public View addButton;
    /**
     * Fetched on the first item click that passes the readiness check and reused afterwards.
     */
    private InputMethodManager inputMethodManager;
    private AccountListenerHolder.AccountListener accountListener;
    /**
     * Shared provider acquired under key_gallery_data in onAttach and released in onDetach; all
     * observer registrations and the account refreshes go through it.
     */
    private SkinDataProvider galleryData;
    private SkinIndexFragment skinLocalState;
    /**
     * Latest list from the SkinLocalData observer, passed to the adapter with setCustomSkins;
     * hasData needs it to be non-null.
     */
    private List<SkinEntry> localSkins;
    /**
     * Owned by this fragment and refilled in place, so the adapter is always handed the same list
     * instance; it holds customSkins followed by defaultSkins.
     */
    private List<SkinEntry> mergedSkins = new ArrayList<>();
    /**
     * Entry most recently applied by a click; set right after applyTheme, before the preview is
     * looked up.
     */
    public SkinEntry previewSkin;
    /**
     * Latest list from the PresetSkinData observer, passed to the adapter with setDefaultSkins.
     */
    private List<SkinEntry> themeSkins;
    /**
     * Toast and text of the piano layout hint, kept so repeated taps with the same text reuse one
     * Toast.
     */
    private Toast toast;
    private String toastMessage;
    /**
     * Handles a tap on a skin cell whose view tag carries the SkinEntry. Each early check returns
     * without applying anything, so after a prepare call or a trip to the guide screen the user
     * has to tap again.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Ignores the tap while ClickThrottle reports throttling.
            if (ClickThrottle.isThrottled()) {
                return;
            }
            if (!SkinManager.getInstance().isReady(getContext())) {
                SkinManager.getInstance().prepare(getActivity());
                return;
            }
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Any status other than 2 opens GuidingForUserActivity with entry 11; CLEAR_TOP
            // finishes any activities above an existing instance in the task.
            if (InputMethodUtils.getImeStatus(getActivity(), inputMethodManager) != 2) {
                Intent guideIntent = new Intent(getActivity(), GuidingForUserActivity.class);
                guideIntent.putExtra("extra_entry", 11);
                guideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(guideIntent);
                return;
            } else {
                // Reached only with status 2; the flag is written before the tag is checked, so it
                // is set even when the view carries no skin.
                AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_changed_in_night_mode", true);
            }

            Object object = view.getTag();
            // A view without a SkinEntry tag, or a tap before the adapter exists, does nothing
            // more.
            if (object != null && object instanceof SkinEntry && skinAdapter != null) {
                SkinEntry skinEntry = (SkinEntry) object;

                // Statistics are split three ways: type 1 entries, downloaded or APK entries, and
                // all others, each recording its own ids with the skin name.
                if (skinEntry.getType() == 1) {
                    StatisticUtil.recordValue(200021, skinEntry.skinName);
                    StatisticUtil.recordId(100096);
                } else if (skinEntry instanceof DownloadSkinEntry || skinEntry instanceof ApkSkinEntry) {
                    StatisticUtil.recordValue(200022, skinEntry.skinName);
                    StatisticUtil.recordId(100091);
                } else {
                    StatisticUtil.recordValue(200147, skinEntry.skinName);
                }
                // Selection is cleared before choosing what the tap does, so it also happens on
                // the shop and hint paths.
                skinAdapter.tryClearSelection();
                // a skin that is not available yet opens the shop instead
                if (skinEntry instanceof ApkSkinEntry && !((ApkSkinEntry) skinEntry).isInstalled()) {
                    StatisticUtil.recordId(100241);
                    FragmentManager fragmentManager = getChildFragmentManager();
                    if (fragmentManager != null) {
                        // The shop is added to the child fragment manager with no container view,
                        // under SkinShopFragment.TAG, and nothing is applied.
                        fragmentManager.beginTransaction().add(new SkinShopFragment(), SkinShopFragment.TAG).commit();
                    }
                    return;
                }

                if (skinEntry instanceof ApkSkinEntry) {
                    ApkSkinEntry apkSkinEntry = (ApkSkinEntry) skinEntry;
                    App.getInstance();
                    // the piano skin only works with some layouts; show a hint for the others
                    if (TextUtils.equals(apkSkinEntry.themeName, "piano")) {
                        // The stored preference is tried first and the current subtype's name
                        // second; with no name at all the layout check is skipped and the skin is
                        // applied.
                        String keyboardName = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_current_subtype", "");
                        if (TextUtils.isEmpty(keyboardName)) {
                            Subtype subtype = SubtypeManager.getCurrentSubtype();
                            if (subtype != null) {
                                keyboardName = subtype.name;
                            }
                        }
                        if (!TextUtils.isEmpty(keyboardName)) {
                            // An unsupported layout shows the hint, built from the string
                            // resource, a space, the layout and a period, and stops before
                            // applying.
                            if (!InputMethodSubtypeSettingActivity.isSupportedLayout(SubtypeManager.getActiveLayout(SubtypeManager.getSubtypeByName(keyboardName)))) {
                                String msg = App.getInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + SubtypeManager.getActiveLayout(SubtypeManager.getSubtypeByName(keyboardName)) + ".";
                                // A new Toast is made only when none exists or the text changed,
                                // and the old one is cancelled first; a repeat tap with the same
                                // text re-shows the existing Toast.
                                if (toast == null || !TextUtils.equals(msg, toastMessage)) {
                                    if (toast != null) {
                                        toast.cancel();
                                    }
                                    toastMessage = msg;
                                    toast = Toast.makeText(App.getInstance(), toastMessage, Toast.LENGTH_SHORT);
                                }
                                toast.show();
                                return;
                            }
                        }
                    }
                }
                view.getContext();
                // Read before applyTheme so the preview receives the checked state from before
                // this tap.
                boolean wasSelected = skinEntry.getChecked();
                skinEntry.applyTheme(view.getContext(), 2);
                StatisticUtil.recordId(100098);
                previewSkin = skinEntry;
                FragmentActivity activity = SkinLocalFragment.this.getActivity();
                if (activity != null) {
                    // Looked up by tag in the activity's manager so that one instance is reused.
                    // It is added over android.R.id.content only if it is not already added and
                    // this fragment is visible, and the add button is hidden first.
                    SkinKeyboardPreviewFragment previewFragment = (SkinKeyboardPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
                    if (previewFragment == null) {
                        previewFragment = new SkinKeyboardPreviewFragment();
                    }
                    if (!previewFragment.isAdded() && SkinLocalFragment.this.isVisible()) {
                        SkinLocalFragment.this.hideAddButton();
                        previewFragment.skin = skinEntry;
                        previewFragment.isShareEnabled = true;

                        previewFragment.applySkin = wasSelected;
                        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, previewFragment, "SkinKeyboardPreviewFragment").commit();
                    }
                }
                // Runs whenever the apply step is reached, even when no preview is added, so the
                // grid rebinds after applyTheme.
                SkinLocalFragment.this.refreshAdapter();
            }
        }
    };
    /**
     * Keeps the latest list even when it is null, which makes hasData false; only a non-null list
     * reaches the adapter and the load state.
     */
    private final DataObserver<List<SkinEntry>> localSkinObserver = new DataObserver<List<SkinEntry>>() {
        @Override
        public final void onDataChanged(List<SkinEntry> skinEntries) {
            localSkins = skinEntries;
            if (localSkins != null) {
                if (skinAdapter != null) {
                    skinAdapter.setCustomSkins(localSkins);
                }
                LoadStateHelper loadStateHelper = stateHelper;
                if (loadStateHelper != null) {
                    loadStateHelper.setState(1);
                }
            }
        }
    };
    /**
     * This observer and the custom skin observer both rebuild mergedSkins from scratch with custom
     * entries first, so the result does not depend on which arrives first; e.g. custom [A, B] and
     * default [C] give [A, B, C]. Unlike the local and theme observers, it pushes the list and
     * sets the load state even when the delivered list is null.
     */
    private final DataObserver<List<SkinEntry>> defaultSkinObserver = new DataObserver<List<SkinEntry>>() {
        @Override
        public final void onDataChanged(List<SkinEntry> skinEntries) {
            mergedSkins.clear();
            defaultSkins = skinEntries;
            if (customSkins != null) {
                mergedSkins.addAll(customSkins);
            }
            if (defaultSkins != null) {
                mergedSkins.addAll(defaultSkins);
            }
            if (skinAdapter != null) {
                skinAdapter.setDownloadedSkins(mergedSkins);
            }
            LoadStateHelper loadStateHelper = stateHelper;
            if (loadStateHelper != null) {
                loadStateHelper.setState(1);
            }
        }
    };
    /**
     * Same pattern as the local observer: the field keeps a null, but only a non-null list goes to
     * the adapter and the load state.
     */
    private final DataObserver<List<SkinEntry>> themeSkinObserver = new DataObserver<List<SkinEntry>>() {
        @Override
        public final void onDataChanged(List<SkinEntry> skinEntries) {
            themeSkins = skinEntries;
            if (themeSkins != null) {
                if (skinAdapter != null) {
                    skinAdapter.setDefaultSkins(themeSkins);
                }
                LoadStateHelper loadStateHelper = stateHelper;
                if (loadStateHelper != null) {
                    loadStateHelper.setState(1);
                }
            }
        }
    };
    /**
     * Mirror of the default skin observer; it replaces the custom half and rebuilds the whole
     * merged list.
     */
    private final DataObserver<List<SkinEntry>> customSkinObserver = new DataObserver<List<SkinEntry>>() {
        @Override
        public final void onDataChanged(List<SkinEntry> skinEntries) {
            mergedSkins.clear();
            customSkins = skinEntries;
            if (customSkins != null) {
                mergedSkins.addAll(customSkins);
            }
            if (defaultSkins != null) {
                mergedSkins.addAll(defaultSkins);
            }
            if (skinAdapter != null) {
                skinAdapter.setDownloadedSkins(mergedSkins);
            }
            LoadStateHelper loadStateHelper = stateHelper;
            if (loadStateHelper != null) {
                loadStateHelper.setState(1);
            }
        }
    };

    @Override
    public final void onStart() {
        // Pairs with the unregister in onStop(). onMessageEvent receives events only between the two.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Acquires only when no provider is held, so attaching again without a detach does not take a
     * second reference; onDetach nulls the field, so the next attach acquires again.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (galleryData == null) {
            galleryData = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
        }
    }

    /**
     * Releases the provider acquired in onAttach(Activity). The merged list is cleared rather than nulled
     * because the observers clear and refill it.
     */
    @Override
    public final void onDetach() {
        if (galleryData != null) {
            DataManager.getInstance().release("key_gallery_data");
            galleryData = null;
        }
        if (localSkins != null) {
            localSkins.clear();
            localSkins = null;
        }
        if (defaultSkins != null) {
            defaultSkins.clear();
            defaultSkins = null;
        }
        if (mergedSkins != null) {
            mergedSkins.clear();
        }
        super.onDetach();
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static android.support.v4.app.Fragment newInstance() {
        SkinLocalFragment fragment = new SkinLocalFragment();
        fragment.skinLocalState = null;
        return fragment;
    }

    /**
     * Local skins must have arrived, plus at least one of the other three lists; e.g. local and
     * preset present with the other two null gives true, while all lists except local gives false.
     */
    @Override
    public final boolean hasData() {
        return (localSkins != null)
                && (defaultSkins != null || themeSkins != null || customSkins != null);
    }

    /**
     * Builds the whole view. The adapter, add button, account listener and handler exist only
     * after it runs, and the adapter is seeded with whatever lists have arrived so far, which may
     * still be null.
     */
    @Override
    public final View createEmptyView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_skin_local, viewGroup, false);
        skinRecyclerView = (RecyclerView) view.findViewById(R.id.skin_local_list);
        ViewCompat.setNestedScrollingEnabled(skinRecyclerView, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        // Management and header items fill the whole three-column row and every other item takes
        // one cell; e.g. a header followed by five skins lays out as one full row, then rows of
        // three and two. With no adapter data the span is 0.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                List list = skinAdapter.data;
                if (list != null) {
                    if (list.get(position) instanceof ManageCategoryItem) {
                        return 3;
                    } else if (list.get(position) instanceof SkinHeader) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        });
        skinRecyclerView.setLayoutManager(gridLayoutManager);
        skinRecyclerView.addItemDecoration(new MyBoxItemDecoration());
        // Each item class maps to its own sub-adapter; the skin edit and custom skin adapters
        // receive itemClickListener so their taps reach the handler above.
        skinAdapter = new SkinCategoryAdapter(getActivity(), itemClickListener);
        skinAdapter.register(ManageCategoryItem.class, new ManageCategoryAdapter(skinAdapter));
        skinAdapter.register(DownloadedSkinItem.class, new SkinEditAdapter(skinAdapter, itemClickListener));
        skinAdapter.register(SkinCategory.class, new CustomSkinAdapter(skinAdapter, itemClickListener));
        skinAdapter.register(SkinHeader.class, new GuideAdapter());
        // Seeds the adapter with the lists received so far; later deliveries arrive through the
        // observers.
        skinAdapter.setCustomSkins(localSkins);
        skinAdapter.setDownloadedSkins(mergedSkins);
        skinAdapter.setDefaultSkins(themeSkins);
        skinRecyclerView.setAdapter(skinAdapter);
        skinRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        addButton = view.findViewById(com.facebook.R.id.add);

        // The AccountPresenter is bound to a view that wraps the add button.
        AccountAddButtonView button = new AccountAddButtonView(addButton);
        AccountPresenter presenter = new AccountPresenter();
        presenter.view = button;
        presenter.bind();

        // Shrinks the button to 20% about its centre while fading it out, both over 200 ms; the
        // set shares one interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setRepeatCount(0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                StatisticUtil.recordId(100094);
                // The animation is attached before the readiness check, so it is set even when the
                // tap only starts skin preparation.
                addButton.setAnimation(animationSet);
                addButton.animate();
                if (!SkinManager.getInstance().isReady(getContext())) {
                    SkinManager.getInstance().prepare(getActivity());
                    return;
                }
                JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("self_jump_to_image_picker_activity");
                StatisticUtil.recordId(100425);
                StatisticUtil.recordId(7);
                Intent customSkinIntent = new Intent(getActivity(), CustomSkinActivity.class);
                customSkinIntent.putExtra("extra_input_type", "skin_type");
                customSkinIntent.putExtra("extra_entry", 1);
                // Started from the activity, so the result for request 34322 goes to the
                // activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(customSkinIntent, 34322);
            }
        });

        // Login refreshes only the local skin data. Logout also resets the adapter and notifies
        // observers. The listener is removed in onDestroy().
        accountListener = new AccountListenerAdapter() {
            @Override
            public void onLoginSuccess(AccountInfo info) {
                galleryData.refresh(SkinLocalData.TAG);
            }

            @Override
            public void onLogout() {
                if (skinAdapter != null) {
                    skinAdapter.tryClearSelection();
                }
                galleryData.refresh(SkinLocalData.TAG);
                galleryData.notifyDataChanged();
            }
        };
        AccountManager2.getInstance().addListener(accountListener);

        handler = new Handler();
        return view;
    }

    /**
     * Registers all four observers under their data tags; onPause removes the same four.
     */
    @Override
    public final void reloadData() {
        galleryData.registerObserver(PresetSkinData.TAG, themeSkinObserver);
        galleryData.registerObserver(GalleryThemeData.TAG, defaultSkinObserver);
        galleryData.registerObserver(SkinLocalData.TAG, localSkinObserver);
        galleryData.registerObserver(SkinThemeManager.TAG, customSkinObserver);
    }

    @Override
    public final void onResume() {
        // Registers again only when data has already arrived. onPause() unregisters all four observers,
        // so the two form a pair.
        if (hasData()) {
            galleryData.registerObserver(PresetSkinData.TAG, themeSkinObserver);
            galleryData.registerObserver(GalleryThemeData.TAG, defaultSkinObserver);
            galleryData.registerObserver(SkinLocalData.TAG, localSkinObserver);
            galleryData.registerObserver(SkinThemeManager.TAG, customSkinObserver);
        }
        // Clears any adapter selection before super.onResume(); onPause clears it in the same way
        // before unregistering.
        resetAdapterState();
        super.onResume();
    }

    @Override
    public final void onPause() {
        resetAdapterState();
        galleryData.unregisterObserver(PresetSkinData.TAG, themeSkinObserver);
        galleryData.unregisterObserver(SkinLocalData.TAG, localSkinObserver);
        galleryData.unregisterObserver(GalleryThemeData.TAG, defaultSkinObserver);
        galleryData.unregisterObserver(SkinThemeManager.TAG, customSkinObserver);
        super.onPause();
    }

    /**
     * Removes the listener added in createEmptyView; the null check covers a fragment destroyed
     * before its view was built.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (accountListener != null) {
            AccountManager2.getInstance().removeListener(accountListener);
        }
    }

    /**
     * Any ValueHolder event, whatever its content, makes the whole grid rebind; ThreadMode.MAIN
     * delivers it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(ValueHolder event) {
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * Returns what tryClearSelection reports, or false when the view has not been built yet.
     */
    public final boolean resetAdapterState() {
        if (skinAdapter != null) {
            return skinAdapter.tryClearSelection();
        }
        return false;
    }

    public final void refreshAdapter() {
        if (skinAdapter != null) {
            skinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * INVISIBLE keeps the button's layout space; ShowAddButtonRunnable sets it back to VISIBLE.
     */
    public final void hideAddButton() {
        if (addButton != null) {
            addButton.setVisibility(View.INVISIBLE);
        }
    }
}
