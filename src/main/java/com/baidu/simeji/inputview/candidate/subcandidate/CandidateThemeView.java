/*
 * Shows two horizontal skin pickers, each led by an "add" row. One list shows gallery skins. The
 * other lists downloaded, APK and resource skins. While the view is attached, it acquires a shared
 * skin data provider, and four observers copy each new list into the matching adapter, which then
 * finds the row of the applied skin. Tapping a skin row applies it, stores the previous theme and
 * sets needsRefresh, so the next onThemeChanged call calls toggleViewType(0) and may reset and
 * replay the skin animation. Theme callbacks also restyle the background and the two section
 * titles.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.alredor.common.redpoint.RedPointItem;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.data.GalleryThemeData;
import com.baidu.simeji.skins.data.PresetSkinData;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.GallerySkinEntry;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeCallbackRegistry;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.List;

public class CandidateThemeView extends LinearLayout implements ThemeManager2.ThemeChangeListener, ThemeCallbackRegistry.ThemeCallback {
    /**
     * Set only by the two click listeners after they apply a skin, and cleared on attach, on
     * detach and when onThemeChanged consumes it, so only a theme change caused by a tap in this
     * view reaches the view-switch and animation branch.
     */
    private boolean              needsRefresh;
    /**
     * Non-null only while attached: acquired on attach when null, then released and nulled on
     * detach, so each attach registers the four observers once and each detach removes them.
     */
    private SkinDataProvider     galleryData;
    private RecyclerView         downloadRecycler;
    private RecyclerView         customRecycler;
    private SkinAdapter          downloadAdapter;
    private SkinAdapter          customAdapter;
    private LinearLayout         layout;
    /**
     * Theme that was current just before the last tapped skin was applied; onThemeChanged compares
     * it with the new current theme to tell a real change from re-applying the same one.
     */
    private ThemeApi             previousTheme;
    /**
     * Last piano hint text and its Toast, kept so that repeated taps producing the same text
     * re-show one Toast instead of creating a new one each time.
     */
    private String               toastText;
    private Toast                toast;
    /**
     * Each observer ignores a null list and keeps the old rows. A non-null list replaces the
     * adapter's list, and the applied row is recomputed before notifying because onBindViewHolder
     * reads selectedPosition. Three observers feed downloadAdapter; only the gallery observer
     * feeds customAdapter.
     */
    private final DataObserver<List<DownloadSkinEntry>> downloadObserver = new DataObserver<List<DownloadSkinEntry>>() {
        @Override
        public final void onDataChanged(List<DownloadSkinEntry> npItemEntries) {
            if (npItemEntries != null) {
                downloadAdapter.downloadEntries = npItemEntries;
                downloadAdapter.updateSelectedPosition();
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * customAdapter is the only adapter whose galleryEntries is set here, so it is the only one
     * whose first row can take the custom "add" view type.
     */
    private final DataObserver<List<GallerySkinEntry>>  galleryObserver  = new DataObserver<List<GallerySkinEntry>>() {
        @Override
        public final void onDataChanged(List<GallerySkinEntry> npItemEntries) {
            if (npItemEntries != null) {
                customAdapter.galleryEntries = npItemEntries;
                customAdapter.updateSelectedPosition();
                customAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Resource entries come last in downloadAdapter's row order, after APK and download entries.
     */
    private final DataObserver<List<ResourceSkinEntry>> resourceObserver = new DataObserver<List<ResourceSkinEntry>>() {
        @Override
        public final void onDataChanged(List<ResourceSkinEntry> npItemEntries) {
            if (npItemEntries != null) {
                downloadAdapter.resourceEntries = npItemEntries;
                downloadAdapter.updateSelectedPosition();
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * APK entries sit between gallery rows and download rows in the adapter's order.
     */
    private final DataObserver<List<ApkSkinEntry>>      apkObserver      = new DataObserver<List<ApkSkinEntry>>() {
        @Override
        public final void onDataChanged(List<ApkSkinEntry> npItemEntries) {
            if (npItemEntries != null) {
                downloadAdapter.apkEntries = npItemEntries;
                downloadAdapter.updateSelectedPosition();
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Every constructor ends in the three-argument one; child views are looked up only in
     * onFinishInflate.
     */
    public CandidateThemeView(final Context context) {
        this(context, null);
    }

    @SuppressWarnings("WeakerAccess")
    public CandidateThemeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public CandidateThemeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so lookups and adapter wiring happen
        // here; the adapters exist before onAttachedToWindow registers the observers that write
        // into them.
        layout = findViewById(R.id.layout);
        customRecycler = findViewById(R.id.recycler_custom);
        downloadRecycler = findViewById(R.id.recycler_download);
        customRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        downloadRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each adapter gets its own click listener, so a tapped row is resolved against the
        // adapter that bound it.
        customAdapter = new SkinAdapter(getContext(), customClickListener);
        downloadAdapter = new SkinAdapter(getContext(), downloadClickListener);
        customRecycler.setAdapter(customAdapter);
        downloadRecycler.setAdapter(downloadAdapter);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any flag left from a tap made before the view was last detached.
        needsRefresh = false;
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        // Skipped when a provider is still held, so observers are never registered twice on the
        // same provider.
        if (galleryData == null) {
            galleryData = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
            // Each provider tag is routed to one observer: preset data to resource entries, local
            // data to gallery entries, gallery theme data to download entries and the skin theme
            // manager to APK entries.
            galleryData.registerObserver(PresetSkinData.TAG, resourceObserver);
            galleryData.registerObserver(SkinLocalData.TAG, galleryObserver);
            galleryData.registerObserver(GalleryThemeData.TAG, downloadObserver);
            galleryData.registerObserver(SkinThemeManager.TAG, apkObserver);
        }
        if (layout != null) {
            Resources res = getResources();
            LayoutParams lp = (LayoutParams) layout.getLayoutParams();
            // Height is the larger of a fixed minimum and the main keyboard height. For example,
            // if 224dp scales to 672px and the keyboard is 600px, the panel is 672px; with a 700px
            // keyboard it is 700px. Landscape uses 190dp instead.
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int candidateHeight = DisplayUtils.dipToPxScaled(getContext(), 224f);
                int mainHeight = KeyboardHeightManager.getMainKeyboardHeight(getContext());
                lp.height = Math.max(candidateHeight, mainHeight);
            } else {
                int candidateHeight = DisplayUtils.dipToPxScaled(getContext(), 190f);
                int mainHeight = KeyboardHeightManager.getMainKeyboardHeight(getContext());
                lp.height = Math.max(candidateHeight, mainHeight);
            }
            layout.setLayoutParams(lp);
        }
        // Called after the observers are registered, so any list the provider publishes as a
        // result can reach the adapters.
        SkinThemeManager.getInstance().loadLocalSkins();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        needsRefresh = false;
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        // Observers are removed before the provider is released, and the field is nulled so the
        // next attach acquires a fresh provider and registers again.
        if (galleryData != null) {
            galleryData.unregisterObserver(SkinThemeManager.TAG, apkObserver);
            galleryData.unregisterObserver(PresetSkinData.TAG, resourceObserver);
            galleryData.unregisterObserver(SkinLocalData.TAG, galleryObserver);
            galleryData.unregisterObserver(GalleryThemeData.TAG, downloadObserver);
            DataManager.getInstance().release("key_gallery_data");
            galleryData = null;
        }

        // If an "add" item's red point is still visible when the panel is left, the matching
        // counter is increased once per detach.
        if (RedPointManager.getInstance().isRedPointVisible(App.getInstance(), "subcandidate_custom_theme_add")) {
            RedPointManager.increaseCounter(App.getInstance(), "key_custom_theme_enter");
        }

        if (RedPointManager.getInstance().isRedPointVisible(App.getInstance(), "subcandidate_theme_add")) {
            RedPointManager.increaseCounter(App.getInstance(), "key_theme_new");
        }

        // On the first detach only, the flag is stored as true and the custom-theme-enter value is
        // set to 1; later detaches skip this block.
        boolean first = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_user_enter_keyboard_theme_second_page", false);
        if(!first) {
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_user_enter_keyboard_theme_second_page", true);
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_custom_theme_enter", 1);
        }
    }

    @Override
    public final void onThemeRecovered(ThemeApi themeApi) {
        // The background is replaced only when the theme supplies a drawable; otherwise the
        // previous background stays.
        Drawable drawable = themeApi.getDrawable("convenient", "background");
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
        TextView view = findViewById(R.id.customized_themes);
        // The value from getResourceId is passed to setTextColor as it is, and both section titles
        // get the same value.
        int color = themeApi.getResourceId("convenient", "skin_icon_text_color");
        if (view != null) {
            view.setTextColor(color);
        }
        view = findViewById(R.id.downloaded_themes);
        if (view != null) {
            view.setTextColor(color);
        }
    }

    @Override
    public void onThemeChanged(final ThemeApi newTheme) {
        // The flag is cleared before any work, so one tap triggers this branch at most once even
        // if more theme changes follow.
        if (needsRefresh) {
            needsRefresh = false;
            InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
            ThemeApi oldTheme = previousTheme;
            // With no stored previous theme, the change is treated as a different theme.
            boolean isSameTheme = oldTheme == null ? false : oldTheme.equals(ThemeManager2.getInstance().currentTheme);
            inputViewSwitcher.toggleViewType(0);
            // Orientation is read from the input method service's resources, not this view's.
            boolean isPortrait = inputViewSwitcher.ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // The skin animation counter is reset only for a real change in portrait. The
            // animation itself plays only if the new theme has one.
            if (!isSameTheme && isPortrait) {
                ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
                boolean isActive = currentTheme != null && currentTheme.hasAnimation();
                // The animation counter is written before showSkinAnimation is called.
                AlredorMultiProcessPreference.saveIntPreference(inputViewSwitcher.ime, "key_skin_animation_count", 0);
                if (isActive) inputViewSwitcher.showSkinAnimation(0);
            }
        }

        if (newTheme != null) {
            // If the theme has no background drawable and is a ZipCustomTheme, it is recovered
            // asynchronously and the background is set from the recovered skin. Any other theme
            // without a drawable keeps the current background.
            Drawable drawable = newTheme.getDrawable("convenient", "background");
            if (drawable != null) {
                setBackgroundDrawable(drawable);
            } else if (newTheme instanceof ZipCustomTheme) {
                ZipCustomTheme theme = (ZipCustomTheme) newTheme;
                theme.recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                    @Override
                    public void onPrepare() {
                        // onPrepare logs two events; onRecovered logs a third only when the
                        // recovered skin has a background drawable.
                        StatisticLogger.logEventById(100964);
                        StatisticLogger.logEventById(100965);
                    }

                    @Override
                    public void onRecovered(ThemeApi skinTheme) {
                        Drawable drawable = skinTheme.getDrawable("convenient", "background");
                        if (drawable != null) {
                            StatisticLogger.logEventById(100966);
                            setBackgroundDrawable(drawable);
                        }
                    }
                });
            }

            // Title colors are applied immediately, even when the background is still being
            // recovered asynchronously.
            TextView view = findViewById(R.id.customized_themes);
            int color = newTheme.getResourceId("convenient", "skin_icon_text_color");
            if (view != null) {
                view.setTextColor(color);
            }

            view = findViewById(R.id.downloaded_themes);
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }

    /**
     * Rows are ordered with the "add" item at 0, then gallery, APK, download and resource entries.
     * Each list may be null, and a null list counts as empty. The same class serves both
     * recyclers; the lists actually filled decide what each one shows.
     */
    final class SkinAdapter extends RecyclerView.Adapter {
        private View.OnClickListener clickListener;
        List<DownloadSkinEntry>  downloadEntries;
        List<GallerySkinEntry>   galleryEntries;
        List<ResourceSkinEntry>  resourceEntries;
        List<ApkSkinEntry>       apkEntries;
        /**
         * -1 means no applied skin was found; otherwise it is an adapter position, so it is never
         * 0.
         */
        private int selectedPosition = -1;
        private Context context;

        public SkinAdapter(Context context, View.OnClickListener onClickListener) {
            this.context = context;
            this.clickListener = onClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 0 is the custom "add" row, 1 is the download "add" row and 2 is a skin
            // row. Every row view gets the adapter's click listener, which reads the position tag
            // set at bind time.
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(context).inflate(R.layout.item_theme_add_custom, viewGroup, false);
                    view.setOnClickListener(clickListener);
                    AddItemViewHolder customViewHolder = new AddItemViewHolder(view, false);
                    // The red-point key is set after construction because shouldShow reads it, and
                    // it must match the key cleared by the click listener.
                    customViewHolder.key = "subcandidate_custom_theme_add";
                    return customViewHolder;
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.item_theme_add_download, viewGroup, false);
                    view.setOnClickListener(clickListener);
                    AddItemViewHolder viewHolder = new AddItemViewHolder(view, true);
                    viewHolder.key = "subcandidate_theme_add";
                    return viewHolder;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.item_theme_skin, viewGroup, false);
                    view.setOnClickListener(clickListener);
                    return new SkinViewHolder(view);
            }
            // getItemViewType only returns 0, 1 or 2, so this line is reached only with other view
            // types.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder != null) {
                // The click listeners read this tag as the adapter position, so it is set for
                // every row before any type-specific return.
                viewHolder.itemView.setTag(position);
                if (viewHolder instanceof AddItemViewHolder) {
                    AddItemViewHolder holder = (AddItemViewHolder) viewHolder;
                    if (!holder.download)  {
                        // the custom "add" item only records the show event
                        if (holder.shouldShow(getContext())) {
                            StatisticUtil.recordValue(200197, holder.getKey());
                        }
                    } else if (holder.shouldShow(getContext())) {
                        StatisticUtil.recordValue(200197, holder.getKey());
                        holder.addNewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.addNewIcon.setVisibility(View.GONE);
                    }
                    // "Add" rows return here and never reach getItem, which returns null for
                    // position 0 anyway.
                    return;
                }

                if (!(viewHolder instanceof SkinViewHolder)) {
                    return;
                }

                SkinViewHolder skinViewHolder = (SkinViewHolder) viewHolder;
                Object itemData = getItem(position);

                if (itemData == null || !(itemData instanceof SkinEntry)) {
                    return;
                }
                SkinEntry skinEntry = (SkinEntry) itemData;
                skinEntry.loadIconImage(skinViewHolder.icon);
                // The "new" badge shows for checked entries except on the applied row. For
                // example, a checked entry at the selected position shows only the choice mark.
                boolean showNew = skinEntry.getChecked() && position != selectedPosition;
                skinViewHolder.addNew.setVisibility(showNew ? VISIBLE : GONE);
                skinViewHolder.choice.setVisibility(position == selectedPosition ? VISIBLE : GONE);
            }
        }

        private int gallerySize() {
            return galleryEntries != null ? galleryEntries.size() : 0;
        }

        private int apkSize() {
            return apkEntries != null ? apkEntries.size() : 0;
        }

        private int downloadSize() {
            return downloadEntries != null ? downloadEntries.size() : 0;
        }

        // Position 0 is the "add" item; the skin lists follow it in this order.
        public Object getItem(int position) {
            // Subtracting each non-null list's size walks the rows in order. With 2 gallery, 1 APK
            // and 3 download entries: positions 1–2 are gallery, 3 is APK, 4–6 are download and 7
            // is the first resource entry; past the end it returns null.
            int adjustPosition = position - 1;
            if (adjustPosition < 0) {
                return null;
            }

            if (galleryEntries != null) {
                if (adjustPosition < galleryEntries.size()) {
                    return galleryEntries.get(adjustPosition);
                }
                adjustPosition -= galleryEntries.size();
            }

            if (apkEntries != null) {
                if (adjustPosition < apkEntries.size()) {
                    return apkEntries.get(adjustPosition);
                }
                adjustPosition -= apkEntries.size();
            }

            if (downloadEntries != null) {
                if (adjustPosition < downloadEntries.size()) {
                    return downloadEntries.get(adjustPosition);
                }
                adjustPosition -= downloadEntries.size();
            }

            if (resourceEntries != null ) {
                if (adjustPosition < resourceEntries.size()) {
                    return resourceEntries.get(adjustPosition);
                }
            }
            return null;
        }

        public void updateSelectedPosition() {
            // Reset first, so a list with no applied entry leaves the value at -1.
            selectedPosition = -1;

            // The first applied entry in row order wins and the method returns at once. Each
            // offset adds 1 for the "add" row plus the sizes of the lists before it. For example,
            // with 2 gallery entries, an applied APK entry at index 0 gets position 3.
            if (galleryEntries != null) {
                for (int i = 0; i < galleryEntries.size(); i++) {
                    SkinEntry skinEntry = (SkinEntry) galleryEntries.get(i);
                    if (skinEntry.isApplied()) {
                        selectedPosition = i + 1;
                        return;
                    }
                }
            }

            if (apkEntries != null) {
                for (int i = 0; i < apkEntries.size(); i++) {
                    SkinEntry skinEntry = (SkinEntry) apkEntries.get(i);
                    if (skinEntry.isApplied()) {
                        selectedPosition = i + 1 + gallerySize();
                        return;
                    }
                }
            }


            if (downloadEntries != null) {
                for (int i = 0; i < downloadEntries.size(); i++) {
                    SkinEntry skinEntry = (SkinEntry) downloadEntries.get(i);
                    if (skinEntry.isApplied()) {
                        selectedPosition = i + 1 + gallerySize() + apkSize();
                        return;
                    }
                }
            }

            if (resourceEntries != null){
                for (int i = 0; i < resourceEntries.size(); i++) {
                    SkinEntry skinEntry = (SkinEntry) resourceEntries.get(i);
                    if (skinEntry.isApplied()) {
                        // The offset sums gallery, download and APK sizes, the same rows that
                        // getItem skips before reaching resource entries.
                        selectedPosition = i + 1 + gallerySize() + downloadSize() + apkSize();
                        return;
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // The first row's type depends only on whether galleryEntries has been set; an
                // empty but non-null gallery list still gives the custom type.
                return galleryEntries != null ? 0 : 1;
            }
            return 2;
        }

        @Override
        public int getItemCount() {
            // The leading 1 keeps the "add" row present even when every list is null or empty.
            return 1 + gallerySize() + downloadSize() + apkSize() + (resourceEntries != null ? resourceEntries.size() : 0);
        }

        final class SkinViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView icon;
            public ImageView choice;
            public ImageView addNew;

            public SkinViewHolder(View view) {
                super(view);
                // The icon is looked up by an id from the drawee library's resources, while the
                // other two use the app's own ids.
                icon = view.findViewById(com.facebook.R.id.image);
                choice = view.findViewById(R.id.choice);
                addNew = view.findViewById(R.id.add_new);
            }
        }

        /**
         * Acts as a red-point item whose visibility is looked up by its key.
         */
        final class AddItemViewHolder extends RecyclerView.ViewHolder implements RedPointItem {
            public ImageView addIcon;
            public ImageView addNewIcon;
            public boolean download;
            public String key;

            public AddItemViewHolder(View view, boolean download) {
                super(view);
                addIcon = view.findViewById(com.facebook.R.id.add);
                addNewIcon = view.findViewById(R.id.add_new);
                this.download = download;
            }

            @Override
            public boolean shouldShow(Context content) {
                String myKey = getKey();
                if (myKey != null) {
                    return RedPointManager.getInstance().isRedPointVisible(content, myKey);
                }
                return false;
            }

            @Override
            public String getKey() {
                return key;
            }
        }
    }

    /**
     * Row 0 opens the skin index activity in a fresh task. Other rows apply the skin at that
     * position in downloadAdapter, unless an APK check stops it first.
     */
    private final OnClickListener downloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final Object tag = view.getTag();
            final Context context = view.getContext();
            if (tag != null) {
                // The tag is always an Integer here because onBindViewHolder sets it for every
                // row.
                int position = (int) tag;
                if (position == 0) {
                    String key = "subcandidate_theme_add";
                    RedPointManager.getInstance().clearRedPoint(context, key);
                    StatisticUtil.recordId(100226);
                    StatisticUtil.recordValue(200198, key);
                    Intent intent = new Intent(context, SkinIndexActivity.class);
                    // The skin index activity gets entry 2 and tab page 0.
                    intent.putExtra("extra_entry", 2);
                    intent.putExtra("tab_page", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    SafeStarter.start(context, intent);
                } else {
                    if (downloadAdapter != null) {
                        // The night-mode flag is stored before the row is resolved, so it is
                        // written even when the position maps to no entry.
                        AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_changed_in_night_mode", true);
                        SkinEntry skinEntry = (SkinEntry) downloadAdapter.getItem(position);
                        if (skinEntry != null) {
                            // Unchecking the entry and storing its apply flag as false hide its
                            // "new" badge on the next bind.
                            skinEntry.setChecked(false);
                            AlredorMultiProcessPreference.saveBooleanPreference(context, "key_skin_apply_" + skinEntry.skinName, false);
                            StatisticUtil.recordId(100002);
                            if (skinEntry instanceof ResourceSkinEntry) {
                                StatisticUtil.recordId(100229);
                            } else {
                                StatisticUtil.recordId(100228);
                            }

                            // An unsupported APK skin records one more event, opens the update
                            // dialog and returns without applying anything or setting
                            // needsRefresh.
                            if (skinEntry instanceof ApkSkinEntry && !((ApkSkinEntry) skinEntry).isSupported()) {
                                StatisticUtil.recordId(100244);
                                InputViewSwitcher.getInstance().showUpdateDialog(false);
                                return;
                            }

                            // A piano APK skin is refused when the current subtype's name is not a
                            // supported layout; a hint naming the subtype is shown instead.
                            if (skinEntry instanceof ApkSkinEntry && TextUtils.equals(skinEntry.getStatKey(), "piano")) {
                                Subtype subtype = SubtypeManager.getCurrentSubtype();
                                String locale = subtype.name;
                                if (!InputMethodSubtypeSettingActivity.isSupportedLayout(locale)) {
                                    String text = App.getInstance().getString(R.string.mushroom_language_change_hint_piano)
                                                  + " " + subtype.name + ".";
                                    // A new Toast is made only when none exists or the text
                                    // changed; the old one is cancelled first so two hints never
                                    // overlap.
                                    if (toast == null || !TextUtils.equals(text, toastText)) {
                                        if (toast != null) {
                                            toast.cancel();
                                        }
                                        toastText = text;
                                        toast = Toast.makeText(App.getInstance(), toastText, Toast.LENGTH_SHORT);
                                    }
                                    toast.show();
                                    return;
                                }
                            }

                            // The previous theme must be captured before applyTheme, or
                            // onThemeChanged would compare the new theme with itself.
                            previousTheme = ThemeManager2.getInstance().currentTheme;
                            skinEntry.applyTheme(getContext(), 1);
                            // The selection is recomputed at once so the choice mark moves without
                            // waiting for an observer update.
                            downloadAdapter.updateSelectedPosition();
                            downloadAdapter.notifyDataSetChanged();

                            // Set before the broadcast goes out, so the theme-change callback that
                            // follows finds the flag set.
                            needsRefresh = true;
                            Intent intent = new Intent();
                            // Limiting the broadcast to this app's own package keeps other apps
                            // from receiving the update action.
                            intent.setPackage(App.getInstance().getPackageName());
                            intent.setAction("alredor.action.update.theme");
                            App.getInstance().sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    };
    /**
     * Row 0 opens the custom skin editor; other rows apply gallery skins from customAdapter
     * without the APK support and layout checks the download listener makes.
     */
    private final OnClickListener customClickListener   = new OnClickListener() {
        @Override
        public void onClick(View view) {
            final Object tag = view.getTag();
            if (tag != null) {
                int position = (int) tag;
                if (position == 0) {
                    Context context = view.getContext();
                    String key = "subcandidate_custom_theme_add";
                    RedPointManager.getInstance().clearRedPoint(context, key);
                    StatisticUtil.recordValue(200198, key);
                    StatisticUtil.recordId(100403);
                    Intent intent = new Intent(getContext(), SelfActivity.class);
                    // When the editing app's package equals that one fixed name, the activity
                    // starts without CLEAR_TASK; otherwise the task is cleared. Both paths set the
                    // same extra.
                    if(InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName
                            .equals("com.facemoji.lite.zte")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("finish_when_cancel", true);
                    }else{
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("finish_when_cancel", true);
                    }
                    intent.putExtra("start_custom_skin", true);
                    SafeStarter.start(context, intent);
                } else {
                    if (customAdapter != null) {
                        AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_changed_in_night_mode", true);
                        // The same apply sequence as the download list: store the previous theme,
                        // apply, recompute the selection, set needsRefresh and broadcast.
                        SkinEntry skinEntry = (SkinEntry) customAdapter.getItem(position);
                        if (skinEntry != null) {
                            StatisticUtil.recordId(100002);
                            StatisticUtil.recordId(100227);
                            previousTheme = ThemeManager2.getInstance().currentTheme;
                            skinEntry.applyTheme(getContext(), 1);
                            customAdapter.updateSelectedPosition();
                            customAdapter.notifyDataSetChanged();

                            needsRefresh = true;
                            Intent intent = new Intent();
                            intent.setPackage(App.getInstance().getPackageName());
                            intent.setAction("alredor.action.update.theme");
                            App.getInstance().sendBroadcast(intent);
                        }
                    }
                }
            }
        }
    };
}
