/*
 * Shows the keyboard's input languages in one RecyclerView list, split into a mixed-input header
 * with its groups, the user's own languages, and further languages that can still be added.
 * loadSubtypes builds the three item lists once the decor view is ready and hands them to
 * SubtypeAdapter, which maps flat list positions onto these sections. Row taps enable, disable or
 * add languages through SubtypeManager and may start dictionary downloads; downloadCallback
 * reports their progress back. Layout and mixed-group choices are made in other screens and return
 * through onActivityResult, keyed by request codes 100 to 103. Shared fields such as
 * pendingSubtypeItem, selectedMixedSubtype, fromEntry and returnedFromMixed carry state between
 * the click handlers, the result handler and onStop.
 */
package com.baidu.simeji.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.simeji.debug.input.TimeReporter;
import com.baidu.simeji.dictionary.DictionaryRefresher;
import com.baidu.alredor.dictionary.DictionaryTrace;
import com.baidu.simeji.dictionary.bean.DictionaryBean;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.kdblayout.KbdLayoutActivity;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.region.RegionLanguages;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.appcontext.AppContextProvider.AppContextHolder;
import com.zalbetia.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import com.baidu.alredor.settings.LayoutPreviewFragment;
import com.baidu.alredor.settings.MixedInputLanguageActivity;

public class InputMethodSubtypeSettingActivity extends BaseActivity {
    public static final String TAG = "com.baidu.simeji.settings.InputMethodSubtypeSettingActivity";

    /**
     * Only these two layout names count as supported by isSupportedLayout; the piano-skin hint in
     * the row click handler depends on that check.
     */
    private static final String[] layoutNames = new String[] {
            "QWERTY",
            "QWERTZ"
    };
    /**
     * The static block below maps each name to itself, so a lookup is an exact, case-sensitive
     * match: "qwerty" or "QWERTY_Spanish" finds nothing.
     */
    private static final Map<String, String> layoutNameMap = new TreeMap<>();

    static {
        for (int i = 0; i < layoutNames.length; i++) {
            layoutNameMap.put(layoutNames[i], layoutNames[i]);
        }
    }

    /**
     * Gives true only for an exact key of layoutNameMap and false for null. For example, "QWERTZ"
     * is true, but the "QWERTY_Spanish" subtitle that LanguageItem gives Spanish locales is false.
     */
    public static boolean isSupportedLayout(String layoutName) {
        return layoutNameMap != null && layoutName != null && layoutNameMap.get(layoutName) != null;
    }

    /**
     * Stays null until loadSubtypes runs after the decor is ready; onResume and the download
     * callbacks check for null before using it.
     */
    private SubtypeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * pianoToast and lastToastText are kept so the piano-skin hint is rebuilt only when its text
     * changes, and the old toast is cancelled before a new one is made.
     */
    private Toast pianoToast;
    /**
     * Created lazily on the first refused attempt to disable the last enabled language, then
     * reused.
     */
    private Toast keepOneToast;
    /**
     * Captured in onCreate; the adapter uses it to inflate rows and read strings and colors.
     */
    private Context baseContext;
    private String lastToastText;
    /**
     * dialogClickListener dismisses this after either button and sets it back to null.
     */
    private Dialog confirmDialog;

    /**
     * Dismissed in onPause if it is showing.
     */
    private Dialog loadingDialog;

    /**
     * Set by checkClickListener when a mixed group's layout chooser is tapped; onActivityResult
     * case 102 reads it to apply the chosen layout.
     */
    private SubtypeGroup selectedMixedSubtype;
    /**
     * Mirrors the key_language_mixed_input preference. The header switch updates both together,
     * and the add paths check it before making a new language the mixed primary.
     */
    private boolean mixedInputEnabled;
    /**
     * True when the stored area is "IN", or in the test environment when debug_switch_mixed is on;
     * together with mixedInputEnabled it makes loadSubtypes refresh the mixed groups.
     */
    private boolean isIndiaArea;
    /**
     * Read once in onCreate with "none" as default; it is used only in the success statistic.
     */
    private String currentArea;
    /**
     * Holds the addable item that is waiting for a layout choice under request 103.
     * onActivityResult finishes adding it and then clears the field.
     */
    private LanguageItem pendingSubtypeItem;
    /**
     * Cleared in onPause and set by loadSubtypes or onResume, so each return to the foreground
     * reloads dictionary info once.
     */
    private boolean dataLoaded = false;
    /**
     * Comes from the "entry" extra and defaults to true. While false, onStop finishes the
     * activity; it is set to true before a layout screen is launched, and nothing here sets it
     * back to false.
     */
    private boolean fromEntry = true;
    /**
     * Set just before the mixed-language screen opens so that onStop keeps the activity; each
     * onResume resets it.
     */
    private boolean returnedFromMixed = false;

    /**
     * Passed to DictionaryUtils.downloadDictionary by the row click handler. Every callback first
     * refreshes the dictionary when the download's md5Key matches the system dictionary key of the
     * current locale, ignoring case. Success, failure and cancel then log statistics, but only for
     * languages found in the your-languages list.
     */
    private NetworkUtils.DownloadCallbackImpl downloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        boolean started = false;
        int percent = 0;

        @Override
        public final void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
            DictionaryUtils.sendInstallBroadcast(downloadInfo);
            if (downloadInfo != null && downloadInfo.data != null && downloadInfo.data instanceof DictionaryUtils.DownloadData) {
                DictionaryUtils.DownloadData download = (DictionaryUtils.DownloadData) downloadInfo.data;
                if (DictionaryUtils.getSysMd5Key(DictionaryUtils.getCurrentLocale()).equalsIgnoreCase(download.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
            }

            // Logging stops here while the adapter is not built, and at the next check when the
            // language is not among the user's languages (position -1).
            if (adapter == null) {
                return;
            }
            if (downloadInfo != null && downloadInfo.local != null) {
                // This is an adapter position, so getItem maps it back to the LanguageItem.
                int position = adapter.getSubtypePosition(downloadInfo.local);
                if (position < 0) {
                    return;
                }

                File sourceFile = new File(downloadInfo.path);
                // Milliseconds between the start of the download and its success. For example, a
                // 2,000,000-byte "hi" file that finishes 4,500 ms after starting gives
                // "hi|4500|2000000".
                long duration = System.currentTimeMillis() - downloadInfo.downloadStartTime;
                LanguageItem item = (LanguageItem) adapter.getItem(position);
                StatisticLogger.logEvent(210019, item.title);
                StatisticLogger.logEvent(210027, currentArea + "|" + item.local);
                String localAndTime = item.local + "|" + duration + "|" + sourceFile.length();
                // Records the locale with DictionaryTrace as a loaded dictionary.
                DictionaryTrace.addLoadedDictionary(downloadInfo.local);
                StatisticLogger.logEvent(210036, localAndTime);

                // TimeReporter receives the same local|duration|size string that was just logged.
                TimeReporter.reportNetworkStart(localAndTime);
                DictionaryUtils.reportResumeStats(downloadInfo);
            }
        }

        @Override
        public final void onPending(NetworkUtils.DownloadInfo downloadInfo) {
            if (downloadInfo != null && downloadInfo.data != null && downloadInfo.data instanceof DictionaryUtils.DownloadData) {
                DictionaryUtils.DownloadData download = (DictionaryUtils.DownloadData) downloadInfo.data;
                if (DictionaryUtils.getSysMd5Key(DictionaryUtils.getCurrentLocale()).equalsIgnoreCase(download.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
            }
        }

        @Override
        public final void onDownloading(NetworkUtils.DownloadInfo downloadInfo, double percent) {
            if (downloadInfo != null && downloadInfo.data != null && downloadInfo.data instanceof DictionaryUtils.DownloadData) {
                DictionaryUtils.DownloadData download = (DictionaryUtils.DownloadData) downloadInfo.data;
                if (DictionaryUtils.getSysMd5Key(DictionaryUtils.getCurrentLocale()).equalsIgnoreCase(download.md5Key)) {
                    // Keeps the progress truncated toward zero, so 42.9 becomes 42, and only for
                    // the current locale's system dictionary.
                    this.percent = (int) percent;
                    DictionaryRefresher.getInstance().refresh();
                }

            }
        }

        @Override
        public final void onFailed(NetworkUtils.DownloadInfo downloadInfo) {
            // The superclass handling runs before the refresh and the reporting.
            super.onFailed(downloadInfo);
            if (downloadInfo != null && downloadInfo.data != null && downloadInfo.data instanceof DictionaryUtils.DownloadData) {
                DictionaryUtils.DownloadData download = (DictionaryUtils.DownloadData) downloadInfo.data;
                if (DictionaryUtils.getSysMd5Key(DictionaryUtils.getCurrentLocale()).equalsIgnoreCase(download.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
            }

            if (adapter == null) {
                return;
            }
            if (downloadInfo == null) {
                return;
            }
            // Measured when the failure arrives, so it is the time spent before failing. The
            // logged string has no file size, unlike the one in onSuccess.
            long duration = System.currentTimeMillis() - downloadInfo.downloadStartTime;
            int position = adapter.getSubtypePosition(downloadInfo.local);
            if (position < 0) {
                return;
            }

            LanguageItem item = (LanguageItem) adapter.getItem(position);
            StatisticUtil.recordValue(210021, item.title);
            StatisticUtil.recordValue(210038, downloadInfo.local + "|" + duration);
            String localAndTime = downloadInfo.local + "|" + duration;
            StatisticLogger.logEvent(210038, localAndTime);

            // Failure timing goes to TimeReporter, then failure and resume statistics go to
            // DictionaryUtils.
            TimeReporter.reportNetworkEnd(localAndTime);
            DictionaryUtils.reportFailure(downloadInfo);
            DictionaryUtils.reportResumeStats(downloadInfo);
        }

        @Override
        public final void onCanceled(NetworkUtils.DownloadInfo downloadInfo) {
            // Does the same refresh and lookup as onFailed, but only records statistics and a
            // failure report, without the TimeReporter or resume-statistics calls.
            super.onCanceled(downloadInfo);
            if (downloadInfo != null && downloadInfo.data != null && downloadInfo.data instanceof DictionaryUtils.DownloadData) {
                DictionaryUtils.DownloadData download = (DictionaryUtils.DownloadData) downloadInfo.data;
                if (DictionaryUtils.getSysMd5Key(DictionaryUtils.getCurrentLocale()).equalsIgnoreCase(download.md5Key)) {
                    DictionaryRefresher.getInstance().refresh();
                }
            }

            if (adapter == null) {
                return;
            }
            if (downloadInfo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - downloadInfo.downloadStartTime;
            int position = adapter.getSubtypePosition(downloadInfo.local);
            if (position < 0) {
                return;
            }

            LanguageItem item = (LanguageItem) adapter.getItem(position);
            StatisticUtil.recordValue(210020, item.title);
            StatisticUtil.recordValue(210037, downloadInfo.local + "|" + duration);
            DictionaryUtils.reportFailure(downloadInfo);
        }
    };

    /**
     * OK only records a statistic. Cancel records one and leaves through backPressedSuper, which
     * skips the preview-fragment check in onBackPressed. Either way the dialog is then dismissed
     * and the field cleared.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_ok:
                    StatisticUtil.recordId(100336);
                    break;
                case R.id.dialog_cancel:
                    StatisticUtil.recordId(100337);
                    backPressedSuper();
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = getBaseContext();
        // Flags 0 ask the running keyboard to hide its input view while this screen is open.
        if (InputViewSwitcher.getInstance().ime != null) {
            InputViewSwitcher.getInstance().ime.requestHideSelf(0);
        }
        setContentView(R.layout.activity_setting);
        currentArea = AlredorMultiProcessPreference.getStringPreference(this, "key_current_area", "none");
        mixedInputEnabled = AlredorMultiProcessPreference.getBooleanPreference(this, "key_language_mixed_input", false);
        // Read again with a null default instead of reusing currentArea, whose default is "none";
        // either way only "IN" sets the flag.
        isIndiaArea = TextUtils.equals(AlredorMultiProcessPreference.getStringPreference(this, "key_current_area", null), "IN");
        if (ServerEnvironment.isTestEnvironment()) {
            // The |= means the debug switch can only turn the India behaviour on, never off.
            isIndiaArea |= AlredorMultiProcessPreference.getBooleanPreference(this, "debug_switch_mixed", false);
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs loadSubtypes with this activity once runWhenDecorReady fires; it fills adapter and
        // recyclerView's contents.
        runWhenDecorReady(new Runnable() {
            @Override
            public final void run() {
                loadSubtypes(InputMethodSubtypeSettingActivity.this);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or a missing extra both leave fromEntry true.
            fromEntry = intent.getBooleanExtra("entry", true);
        }

        StatisticUtil.recordValue(200472, "lang_page");

        // Starts an asynchronous dictionary update check every time the screen is created.
        DictionaryUtils.requestUpdateAsync();
    }

    @Override
    public void onResume() {
        // If the adapter is still null nothing happens here; loadSubtypes sets dataLoaded itself
        // when it builds the list.
        super.onResume();
        returnedFromMixed = false;
        if (!dataLoaded && adapter != null) {
            // Only the user's languages get fresh dictionary info here; addable items keep what
            // loadSubtypes or a click loaded.
            for (int i = 0; i < adapter.subtypeItems.size(); i++) {
                loadDictionaryInfo(adapter.subtypeItems.get(i));
            }
            dataLoaded = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag makes the next onResume reload dictionary state and redraw the list.
        dataLoaded = false;
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // An open layout preview is removed on pause, so it is not still shown when the user comes
        // back.
        LayoutPreviewFragment fragment = (LayoutPreviewFragment) getSupportFragmentManager().findFragmentByTag("LayoutPreviewFragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Opened with entry=false, the screen closes whenever it stops, unless a layout screen was
        // launched (fromEntry is then true) or the mixed-language screen is open.
        if (!fromEntry && !returnedFromMixed) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open layout preview; only when no preview is open does it leave the
        // screen.
        LayoutPreviewFragment fragment = (LayoutPreviewFragment) getSupportFragmentManager().findFragmentByTag("LayoutPreviewFragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 103:
                // The click handler set enabled back to false before launching the layout screen;
                // it becomes true only now, once a layout was confirmed.
                if (pendingSubtypeItem != null) {
                    SubtypeManager.setCurrentSubtype(SubtypeManager.getSubtypeByName(pendingSubtypeItem.local));
                    pendingSubtypeItem.enabled = true;
                    SubtypeManager.markDownloaded(pendingSubtypeItem.local);
                    // markAdded runs before insertSubtype so the addable row is found and
                    // refreshed while subtypeItems still has its old size; inserting first would
                    // shift every addable position by one.
                    adapter.markAdded(pendingSubtypeItem);
                    adapter.insertSubtype(pendingSubtypeItem);
                    // With mixed input on, the new language becomes the primary language of the
                    // mixed groups and the mixed rows are rebuilt.
                    if (mixedInputEnabled) {
                        SubtypeManager.switchMixedInputPrimary(pendingSubtypeItem.local);
                        adapter.updateMixedSubtypes(SubtypeManager.getMixedInputGroups());
                    }
                    showLayoutPreview(pendingSubtypeItem.local);
                    pendingSubtypeItem = null;
                }
                return;

            case 100:
                // The returned group replaces the stored item it equals, as judged by
                // SubtypeGroup.equals, and is saved; with no mixed items nothing happens.
                SubtypeGroup mixedSubtype = (SubtypeGroup) data.getSerializableExtra("mixed");
                final SubtypeAdapter ad = adapter;

                if (ad.mixedItems == null || ad.mixedItems.size() == 0) {
                    return;
                }

                for (MixedLanguageItem item : ad.mixedItems) {
                    if (mixedSubtype.equals(item.mixedSubtype)) {
                        item.mixedSubtype = mixedSubtype;
                        ad.notifyDataSetChanged();
                        SubtypeManager.saveMixedInputGroup(item.mixedSubtype);
                        break;
                    }
                }
                return;

            case 101:
                // Both extras must be non-empty and the subtype must have at least one layout, or
                // the result is ignored.
                String subtypeName = data.getStringExtra("subtype_name");
                if (TextUtils.isEmpty(subtypeName)) {
                    return;
                }
                String selectedLayout = data.getStringExtra("layout_name");
                if (TextUtils.isEmpty(selectedLayout)) {
                    return;
                }
                String[] layouts = SubtypeManager.getSubtypeLayouts(SubtypeManager.getSubtypeByName(subtypeName));
                if (layouts == null || layouts.length == 0) {
                    return;
                }
                // selectedWhich stays 0 when the returned name is not among the layouts, so the
                // first layout is applied; with duplicates the last match wins. For example,
                // layouts [QWERTY, QWERTZ] with "QWERTZ" give index 1.
                int selectedWhich = 0;
                for (int whichWhich = 0; whichWhich < layouts.length; whichWhich++) {
                    if (TextUtils.equals(selectedLayout, layouts[whichWhich])) {
                        selectedWhich = whichWhich;
                    }
                }
                SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeByName(subtypeName), layouts[selectedWhich]);
                adapter.setSubtypeDescription(subtypeName, layouts[selectedWhich]);
                return;

            case 102:
                String selectedLayoutName = data.getStringExtra("layout_name");
                if (TextUtils.isEmpty(selectedLayoutName)) {
                    return;
                }
                // The layouts come from the mixed group's tags. The chosen one becomes the
                // subtitle of the group's first enabled language and is saved as the group's
                // lastLocale through setMixedSubtypeLayout, matched by the joined enabled names.
                String[] languageLayouts = selectedMixedSubtype.getAllTags();
                if (languageLayouts.length == 0) {
                    return;
                }

                int layoutIndex = 0;
                for (int k = 0; k < languageLayouts.length; k++) {
                    if (TextUtils.equals(selectedLayoutName, languageLayouts[k])) {
                        layoutIndex = k;
                    }
                }

                adapter.setSubtypeDescription(selectedMixedSubtype.getEnabledNames()[0], languageLayouts[layoutIndex]);
                adapter.setMixedSubtypeLayout(selectedMixedSubtype.joinEnabledNames(), languageLayouts[layoutIndex]);
                return;

            default:
                return;
        }
    }

    /**
     * Adds a LayoutPreviewFragment over root_layout, under the tag that onPause and onBackPressed
     * look up, but only while key_show_keyboard_preview_add_language is true, which is its
     * default. The first time through it also sets key_show_space_guide from -1 to 1.
     */
    private void showLayoutPreview(String subtypeName) {
        if (MainProcessPreference.getBoolean(getApplicationContext(), "key_show_keyboard_preview_add_language", true)) {
            if (MainProcessPreference.getInt(getApplicationContext(), "key_show_space_guide", -1) == -1) {
                MainProcessPreference.putInt(getApplicationContext(), "key_show_space_guide", 1);
            }
            LayoutPreviewFragment fragment = LayoutPreviewFragment.newInstance(subtypeName);
            getSupportFragmentManager().beginTransaction().add(R.id.root_layout, fragment, "LayoutPreviewFragment").commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Plain back navigation that skips this class's preview-fragment check.
     */
    public final void backPressedSuper() {
        super.onBackPressed();
    }

    /**
     * Row model for one language. In this file downloadState is 0 for an addable language, 1 once
     * an addable row was added, and -1 otherwise. enabled drives the checkbox, and sysDicExists
     * and sysDicMd5 are filled by loadDictionaryInfo.
     */
    public static final class LanguageItem extends BaseItem {
        /**
         * The subtype name; it alone decides equality and is used to look the subtype up again in
         * SubtypeManager.
         */
        public String local;
        public String title;
        public String subtitle;

        public boolean enabled = false;
        public int event;
        public int downloadState = -1;
        /**
         * Set to 30 when the row click starts a dictionary download.
         */
        public int percent = 0;

        public boolean sysDicExists = false;
        public String sysDicMd5;

        /**
         * True when the subtype has exactly one layout; the layout label and chooser are then
         * hidden.
         */
        public boolean singleLayout;

        public LanguageItem(Subtype subtype) {
            // The subtitle starts as the active layout name; a locale starting with "es" whose
            // layout is QWERTY is shown as "QWERTY_Spanish".
            local = subtype.name;
            title = SubtypeManager.getSubtypeDisplayName(subtype);
            subtitle = SubtypeManager.getActiveLayout(subtype);
            singleLayout = SubtypeManager.getSubtypeLayouts(subtype).length == 1;
            if (local.startsWith("es") && TextUtils.equals(subtitle, "QWERTY")) {
                subtitle = "QWERTY_Spanish";
            }
        }

        @Override
        public final boolean equals(Object obj) {
            return obj != null && obj instanceof LanguageItem && ((LanguageItem) obj).local.equals(this.local);
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("local : ");
            sb.append(this.local);
            sb.append(", title : ");
            sb.append(this.title);
            sb.append(", isEnable : ");
            sb.append(this.enabled);
            sb.append(", event : ");
            sb.append(this.event);
            sb.append(", isDownload : ");
            sb.append(this.downloadState);
            sb.append(", percent : ");
            sb.append(this.percent);
            sb.append(", isSysDicExist : ");
            sb.append(this.sysDicExists);
            sb.append(", sysDicMd5 : ");
            sb.append(this.sysDicMd5);
            return sb.toString();
        }
    }

    /**
     * Wraps one mixed-input group; onActivityResult replaces the group, and setMixedSubtypeLayout
     * updates it in place.
     */
    public static final class MixedLanguageItem extends BaseItem {
        SubtypeGroup mixedSubtype;

        public MixedLanguageItem(SubtypeGroup mixedSubtype) {
            this.mixedSubtype = mixedSubtype;
        }
    }

    /**
     * Common type for the row tags, so the click listeners can tell a LanguageItem from a
     * MixedLanguageItem.
     */
    public static class BaseItem implements Serializable {
    }

    /**
     * Flattens the sections into positions: 0 is the mixed header, then the mixed items, the
     * your-languages header at mixed+1, the user's languages, the more-languages header at
     * mixed+subtype+2, then the addable items. For example, 1 mixed, 2 own and 3 addable items
     * give 9 rows, with headers at 0, 2 and 5 and addable rows at 6 to 8.
     */
    final class SubtypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String headerTitle;
        List<MixedLanguageItem> mixedItems;
        List<LanguageItem> subtypeItems;
        private List<LanguageItem> moreItems;
        private String yourLanguagesTitle;
        private String moreLanguagesTitle;

        /**
         * The three lists are held by reference, so changes the activity makes to them show after
         * the matching notify call.
         */
        public SubtypeAdapter(List<MixedLanguageItem> mixedItems, List<LanguageItem> subtypeItems, List<LanguageItem> moreItems) {
            this.mixedItems = mixedItems;
            this.subtypeItems = subtypeItems;
            this.moreItems = moreItems;
            this.yourLanguagesTitle = baseContext.getString(R.string.settings_your_languages);
            this.moreLanguagesTitle = baseContext.getString(R.string.settings_more_languages);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            LayoutInflater inflater;
            View view;

            if (viewType == ViewType.TYPE_HEADER_ONE - 1 || viewType == ViewType.TYPE_HEADER_TWO - 1) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(baseContext);
                textView.setLayoutParams(params);
                textView.setTextSize(16.0f);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setPadding(DisplayUtils.dipToPx(InputMethodSubtypeSettingActivity.this, 16.0f),
                        DisplayUtils.dipToPx(InputMethodSubtypeSettingActivity.this, 30.0f),
                        0, DisplayUtils.dipToPx(InputMethodSubtypeSettingActivity.this, 14.0f));
                textView.setTextColor(baseContext.getResources().getColor(R.color.setting_language_header_title));

                holder = new TextHeaderHolder(textView);
            } else if (viewType == ViewType.TYPE_LANGUAGE - 1) {
                inflater = LayoutInflater.from(baseContext);
                view = inflater.inflate(R.layout.custom_checkbox_preference_layout, parent, false);

                holder = new LanguageHolder(view);
            } else if (viewType == ViewType.TYPE_FOOTER - 1) {
                inflater = LayoutInflater.from(baseContext);
                view = inflater.inflate(R.layout.custom_checkbox_preference_support_layout, parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Overrides whatever height the inflated layout declared, so every addable row is
                // 60dp.
                params.height = DisplayUtils.dipToPx(getApplicationContext(), 60.0f);
                view.setLayoutParams(params);

                holder = new LanguageHolder(view);
            } else if (viewType == ViewType.TYPE_MIXED_HEADER - 1) {
                inflater = LayoutInflater.from(baseContext);
                view = inflater.inflate(R.layout.layout_mixed_input_header, parent, false);
                holder = new MixedInputHeaderHolder(view);
                ((MixedInputHeaderHolder) holder).mixedSwitch.setChecked(mixedInputEnabled);
            } else {
                throw new IllegalStateException("Unknown view type!");
            }
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (position == 0 || isHeaderPosition(position)) {
                if (position == 0) {
                    ((MixedInputHeaderHolder) holder).mixedSwitch.setChecked(mixedInputEnabled);
                } else {
                    TextHeaderHolder textHolder = (TextHeaderHolder) holder;
                    // When nothing is left to add, the more-languages header becomes a smaller,
                    // centered "no more languages" note instead of a bold title.
                    if (position == getMoreLanguagesHeaderPosition() && moreItems.size() == 0) {
                        textHolder.titleView.setPadding(DisplayUtils.dipToPx(InputMethodSubtypeSettingActivity.this, 8.0f),
                                DisplayUtils.dipToPx(InputMethodSubtypeSettingActivity.this, 15.0f),
                                0, DisplayUtils.dipToPx(InputMethodSubtypeSettingActivity.this, 7.0f));
                        textHolder.titleView.setText(R.string.no_more_languages_download);
                        textHolder.titleView.setTextColor(getResources().getColor(R.color.setting_dict_download_succ));
                        textHolder.titleView.setGravity(Gravity.CENTER);
                        textHolder.titleView.setTypeface(Typeface.DEFAULT);
                        textHolder.titleView.setTextSize(14);
                    } else {
                        // Position 0 never reaches this line, so the text is either the
                        // your-languages title or the more-languages title.
                        textHolder.titleView.setText(position == 0 ? headerTitle : position == getYourLanguagesHeaderPosition() ? yourLanguagesTitle : moreLanguagesTitle);
                    }
                }
                return;
            }
            if (position < getYourLanguagesHeaderPosition()) {
                MixedLanguageItem item = (MixedLanguageItem) getItem(position);
                LanguageHolder mixedHolder = (LanguageHolder) holder;
                TextView titleView = mixedHolder.titleView;
                SubtypeGroup group = item.mixedSubtype;
                // The language part of each enabled subtype is joined with " | ", and the cut
                // below starts one character before the last pipe. For example, "English | Hindi |
                // " becomes "English | Hindi".
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Subtype> entry : group.enabledSubtypes.entrySet()) {
                    builder.append(SubtypeManager.getSubtypeLanguagePart(entry.getValue()));
                    builder.append(" | ");
                }
                // drop the trailing " | " separator
                builder.delete(builder.lastIndexOf("|") - 1, builder.length());
                titleView.setText(builder.toString());

                mixedHolder.hintView.setTextColor(baseContext.getResources().getColor(R.color.setting_dict_download_succ));
                mixedHolder.hintView.setText(getString(R.string.settings_tap_to_change_mixed_languages));
                mixedHolder.hintView.setVisibility(View.VISIBLE);
                // The status area, and with it the bottom-aligned title, appears only when the
                // group has extra subtypes; the click handler ignores groups without them.
                mixedHolder.downloadStatusLayout.setVisibility(item.mixedSubtype.extraSubtypes.size() > 0 ? View.VISIBLE : View.GONE);
                mixedHolder.subtypeLayoutView.setVisibility(View.GONE);
                // The tags let the click listeners find this row's item from the tapped view.
                mixedHolder.subtypeLayoutView.setTag(item);
                mixedHolder.chooseImage.setVisibility(View.VISIBLE);
                mixedHolder.chooseImage.setTag(item);
                mixedHolder.checkboxView.setTag(item);
                mixedHolder.checkboxView.setVisibility(View.GONE);
                if (mixedHolder.downloadStatusLayout.getVisibility() == View.VISIBLE) {
                    mixedHolder.titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                } else {
                    mixedHolder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            } else {
                LanguageItem item = (LanguageItem) getItem(position);
                LanguageHolder languageHolder = (LanguageHolder) holder;
                languageHolder.titleView.setText(item.title);
                // Only an addable row that was just added shows the "added" label.
                languageHolder.subtypeLayoutView.setText(item.downloadState == 1 ? baseContext.getString(R.string.settings_language_added) : "");
                languageHolder.subtypeLayoutView.setVisibility(item.singleLayout ? View.GONE : View.VISIBLE);
                languageHolder.subtypeLayoutView.setTag(item);
                languageHolder.checkboxView.setTag(item);
                languageHolder.checkboxView.setVisibility(View.VISIBLE);

                // 0 shows an add icon on a plain row. 1 shows the "added" label in a muted color
                // and no chooser. Any other value shows a checked or unchecked box, with the
                // active layout as hint when the language is enabled and has several layouts.
                switch (item.downloadState) {
                    case 0:
                        languageHolder.downloadStatusLayout.setVisibility(View.GONE);
                        languageHolder.hintView.setVisibility(View.GONE);
                        languageHolder.subtypeLayoutView.setVisibility(View.GONE);
                        languageHolder.checkboxView.setVisibility(View.VISIBLE);
                        languageHolder.checkboxView.setImageResource(R.drawable.subtype_add);
                        languageHolder.titleView.setTextColor(Color.BLACK);
                        languageHolder.itemLayout.setBackgroundResource(R.drawable.background_keyboard_layout_item);
                        break;
                    case 1:
                        languageHolder.itemLayout.setBackgroundDrawable(null);
                        languageHolder.checkboxView.setImageResource(R.drawable.subtype_add);
                        languageHolder.titleView.setTextColor(baseContext.getResources().getColor(R.color.setting_language_color_added));
                        languageHolder.subtypeLayoutView.setTextSize(16.0f);
                        languageHolder.subtypeLayoutView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        languageHolder.subtypeLayoutView.setTextColor(baseContext.getResources().getColor(R.color.setting_language_color_added));
                        languageHolder.subtypeLayoutView.setBackgroundDrawable(null);
                        languageHolder.subtypeLayoutView.setVisibility(View.VISIBLE);
                        languageHolder.chooseImage.setVisibility(View.GONE);
                        break;

                    default:
                        languageHolder.chooseImage.setVisibility(item.enabled && !item.singleLayout ? View.VISIBLE : View.GONE);
                        languageHolder.chooseImage.setTag(item);
                        languageHolder.subtypeLayoutView.setVisibility(View.GONE);
                        languageHolder.downloadStatusLayout.setVisibility(languageHolder.chooseImage.getVisibility());
                        languageHolder.hintView.setTextColor(baseContext.getResources().getColor(R.color.setting_dict_download_succ));
                        languageHolder.hintView.setText(item.subtitle);
                        languageHolder.hintView.setVisibility(languageHolder.chooseImage.getVisibility());
                        languageHolder.itemLayout.setBackgroundResource(R.drawable.background_keyboard_layout_item);
                        languageHolder.titleView.setTextColor(Color.BLACK);

                        languageHolder.checkboxView.setImageResource(item.enabled ? R.drawable.subtype_checkbox_checked : R.drawable.subtype_checkbox_unchecked);
                        break;
                }
                // When mixed input is active for this subtype, the layout chooser is hidden
                // whatever the state.
                if (SubtypeManager.isMixedInputActive(SubtypeManager.getSubtypeByName(item.local))) {
                    languageHolder.chooseImage.setVisibility(View.GONE);
                }
                // The title sits at the bottom when the hint line is shown below it, and is
                // centered otherwise.
                if (languageHolder.hintView.getVisibility() == View.VISIBLE) {
                    languageHolder.titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                } else {
                    languageHolder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // The three extra rows are the mixed header and the two section headers.
            return this.mixedItems.size() + this.subtypeItems.size() + this.moreItems.size() + 3;
        }

        @Override
        public final int getItemViewType(int position) {
            if (position == 0) {
                return ViewType.TYPE_MIXED_HEADER - 1;
            } else if (position == getYourLanguagesHeaderPosition()) {
                return ViewType.TYPE_HEADER_ONE - 1;
            } else if (position == getMoreLanguagesHeaderPosition()) {
                return ViewType.TYPE_HEADER_TWO - 1;
            } else if (position > getMoreLanguagesHeaderPosition()) {
                return ViewType.TYPE_FOOTER - 1;
            } else {
                return ViewType.TYPE_LANGUAGE - 1;
            }
        }

        /**
         * Returns null for headers. With 1 mixed and 2 own items, position 3 gives subtypeItems
         * index 0 and position 6 gives moreItems index 0.
         */
        public final BaseItem getItem(int position) {
            if (position == 0 || isHeaderPosition(position)) {
                return null;
            } else if (position < getYourLanguagesHeaderPosition()) {
                return mixedItems.get(position - 1);
            } else if (position < getMoreLanguagesHeaderPosition()) {
                return subtypeItems.get((position - mixedItems.size() - 1) - 1);
            } else {
                return moreItems.get(((position - mixedItems.size()) - subtypeItems.size()) - 3);
            }
        }

        /**
         * Rebuilds mixedItems in place, since getItem and the position helpers read that same
         * list. Notifications are skipped while the RecyclerView is computing layout, because
         * RecyclerView rejects them then.
         */
        public final void updateMixedSubtypes(List<SubtypeGroup> mixedSubtypes) {
            int expectedSize = mixedItems.size();

            mixedItems.clear();
            for (SubtypeGroup subtype : mixedSubtypes) {
                mixedItems.add(new MixedLanguageItem(subtype));
            }
            if (recyclerView == null || recyclerView.isComputingLayout()) {
                return;
            }
            int realSize = mixedItems.size();
            // A size change is reported as the old range removed and the new one inserted, both
            // from position 1. Equal sizes refresh realSize+1 rows from 1; for example, 2 groups
            // refresh positions 1 to 3, the last being the your-languages header.
            if (expectedSize != realSize) {
                notifyItemRangeRemoved(1, expectedSize);
                notifyItemRangeInserted(1, realSize);
            } else {
                notifyItemRangeChanged(1, realSize + 1);
            }
        }

        /**
         * Finds the group by its joined enabled names, stores the layout as its lastLocale,
         * redraws and saves; only the first match is changed.
         */
        public final void setMixedSubtypeLayout(String subtypeName, String layoutName) {
            if (mixedItems == null || mixedItems.size() == 0) {
                return;
            }

            for (MixedLanguageItem item : mixedItems) {
                if (subtypeName.equals(item.mixedSubtype.joinEnabledNames())) {
                    item.mixedSubtype.lastLocale = layoutName;
                    notifyDataSetChanged();
                    SubtypeManager.saveMixedInputGroup(item.mixedSubtype);
                    break;
                }
            }
        }

        /**
         * Changes the subtitle of the first own-language item with this name and redraws; the
         * default state shows that subtitle as the hint.
         */
        public final void setSubtypeDescription(String subtypeName, String layoutDescription) {
            if (subtypeItems == null || subtypeItems.size() == 0) {
                return;
            }
            for (LanguageItem subtype : subtypeItems) {
                if (subtype.local.equals(subtypeName)) {
                    subtype.subtitle = layoutDescription;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Puts a new item built from the subtype at the top of the user's languages, with
         * downloadState -1 so it shows as a checkbox row. The original addable item keeps
         * downloadState 1 and its "added" label.
         */
        public final void insertSubtype(LanguageItem subtype) {
            if (moreItems == null) {
                return;
            }
            LanguageItem added = new LanguageItem(SubtypeManager.getSubtypeByName(subtype.local));
            added.downloadState = -1;
            added.enabled = subtype.enabled;
            subtypeItems.add(0, added);
            // The first own-language row sits right after the your-languages header.
            notifyItemInserted(getYourLanguagesHeaderPosition() + 1);
        }

        /**
         * Changes the given item object itself and refreshes its row, so it must be the instance
         * held in moreItems for the redraw to show it.
         */
        public final void markAdded(LanguageItem subtype) {
            if (moreItems == null || moreItems.size() <= 0) {
                return;
            }
            subtype.downloadState = 1;
            notifyItemChanged(getMorePosition(subtype.local));
        }

        /**
         * Sits after the mixed header and every mixed item.
         */
        private int getYourLanguagesHeaderPosition() {
            return mixedItems.size() + 1;
        }

        /**
         * Sits after the mixed header, the mixed items, the your-languages header and the user's
         * languages.
         */
        private int getMoreLanguagesHeaderPosition() {
            return mixedItems.size() + subtypeItems.size() + 2;
        }

        private boolean isHeaderPosition(int position) {
            return position == getYourLanguagesHeaderPosition() || position == getMoreLanguagesHeaderPosition();
        }

        /**
         * Returns the adapter position (index + mixed count + 2) of the own-language item with
         * this name, or -1; the download callbacks use it.
         */
        public final int getSubtypePosition(String name) {
            if (subtypeItems == null || subtypeItems.size() == 0) {
                return -1;
            }
            for (int i = 0; i < subtypeItems.size(); i++) {
                if (TextUtils.equals(name, subtypeItems.get(i).local)) {
                    return i + mixedItems.size() + 2;
                }
            }
            return -1;
        }

        /**
         * Returns the adapter position of the addable item with this name, or -1 when it is
         * absent.
         */
        private int getMorePosition(String name) {
            if (moreItems == null || moreItems.size() == 0) {
                return -1;
            }
            for (int i = 0; i < moreItems.size(); i++) {
                if (TextUtils.equals(name, moreItems.get(i).local)) {
                    return i + getMoreLanguagesHeaderPosition() + 1;
                }
            }
            return -1;
        }
    }

    /**
     * The item view is the header TextView itself.
     */
    final class TextHeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TextHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }

    /**
     * Holds the views of one language or mixed-group row. A tap on the row goes to
     * itemClickListener; a tap on the layout label or chooser image goes to checkClickListener.
     */
    final class LanguageHolder extends RecyclerView.ViewHolder {
        View itemLayout;

        LinearLayout titleContainer;
        TextView titleView;
        TextView hintView;
        ImageView chooseImage;
        TextView subtypeLayoutView;
        ImageView checkboxView;

        LinearLayout downloadStatusLayout;

        public LanguageHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.dict_item_layout);
            chooseImage = (ImageView) itemView.findViewById(R.id.img_choose_layout);
            titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
            subtypeLayoutView = (TextView) itemView.findViewById(R.id.layout);
            checkboxView = (ImageView) itemView.findViewById(com.facebook.R.id.checkbox);

            hintView = (TextView) itemView.findViewById(R.id.dict_download_hint);
            downloadStatusLayout = (LinearLayout) itemView.findViewById(R.id.dict_download_status_layout);
            titleContainer = (LinearLayout) itemView.findViewById(R.id.title_container);
            itemView.setOnClickListener(itemClickListener);
            subtypeLayoutView.setOnClickListener(checkClickListener);
            chooseImage.setOnClickListener(checkClickListener);
        }
    }

    /**
     * Holds the mixed-input switch and its content area.
     */
    final class MixedInputHeaderHolder extends RecyclerView.ViewHolder {
        SwitchButton mixedSwitch;
        View contentLayout;
        View itemLayout;

        public MixedInputHeaderHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.dict_item_layout);
            contentLayout = itemView.findViewById(R.id.multi_language_content);
            mixedSwitch = (SwitchButton) itemView.findViewById(R.id.mixed_input_switch);
            mixedSwitch.setAnimationDuration(0L);
            mixedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When the new state equals mixedInputEnabled nothing is saved. Otherwise the
                    // preference, SubtypeManager, the field and the mixed rows are updated in that
                    // order, and the statistic id is chosen by the new state.
                    if (isChecked != mixedInputEnabled) {
                        AlredorMultiProcessPreference.saveBooleanPreference(InputMethodSubtypeSettingActivity.this, "key_language_mixed_input", isChecked);
                        SubtypeManager.refreshMixedInputEnabled();
                        mixedInputEnabled = isChecked;
                        adapter.updateMixedSubtypes(SubtypeManager.getMixedInputGroups());
                        StatisticUtil.recordValue(mixedInputEnabled ? 200358 : 200359, AlredorMultiProcessPreference.getStringPreference(InputMethodSubtypeSettingActivity.this, "key_current_area", null));
                        adapter.notifyDataSetChanged();
                    }
                    // Mixed input is cleared every time the listener reports unchecked, even when
                    // the state did not change.
                    if (!isChecked) {
                        SubtypeManager.clearMixedInput();
                    }
                }
            });
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Tapping the content area toggles the switch, which runs the listener above.
                    mixedSwitch.toggle();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Constants 1 to 5; the adapter subtracts one from each, so RecyclerView works with view types
     * 0 to 4.
     */
    public static final class ViewType {
        public static final int TYPE_LANGUAGE = 1;
        public static final int TYPE_FOOTER = 2;
        public static final int TYPE_HEADER_ONE = 3;
        public static final int TYPE_HEADER_TWO = 4;
        public static final int TYPE_MIXED_HEADER = 5;
        private static final int[] TYPES = new int[] {
                TYPE_LANGUAGE,
                TYPE_FOOTER,
                TYPE_HEADER_ONE,
                TYPE_HEADER_TWO,
                TYPE_MIXED_HEADER
        };

        protected ViewType() {
        }
    }

    /**
     * English locales always count as having a system dictionary. For other locales the md5 is
     * recorded and the file checked only when the entry has a sys part; otherwise sysDicMd5 stays
     * null, which the click handler treats as unsupported.
     */
    private static void loadDictionaryInfo(LanguageItem item) {
        String baseLanguage = DictionaryUtils.getBaseLanguage(item.local);

        DictionaryBean.DataEntity.ListEntity languageEntity = DictionaryUtils.findLanguageEntity(item.local, baseLanguage);
        if (DictionaryUtils.isEnglishLocale(item.local)) {
            item.sysDicExists = true;
        } else {
            if (languageEntity.getSys() != null) {
                item.sysDicMd5 = languageEntity.getSys().getMd5();
                item.sysDicExists = DictionaryUtils.hasSysDict(item.local.toLowerCase());
            }
        }
    }

    /**
     * Builds three lists. First come the enabled subtypes, then the downloaded but disabled ones
     * (the user's languages). Next come the area languages not yet listed, then every other
     * subtype sorted by variant part (the addable languages). India regions then reorder the
     * addable list by province. Last, it creates and attaches the adapter.
     */
    private static void loadSubtypes(InputMethodSubtypeSettingActivity activity) {
        List<Subtype> allSubtypes = SubtypeManager.getAllSubtypes();
        List<Subtype> enabledSubtypes = SubtypeManager.getEnabledSubtypes();
        List<Subtype> downloadedSubtypes = SubtypeManager.getDownloadedSubtypes();
        List<LanguageItem> localSubtypeItems = new ArrayList<LanguageItem>();
        // Walks in reverse, so the last enabled subtype is listed first; each one is marked
        // downloaded.
        for (int i = enabledSubtypes.size() - 1; i >= 0; i--) {
            LanguageItem item = new LanguageItem(enabledSubtypes.get(i));
            item.enabled = true;
            item.local = enabledSubtypes.get(i).name;

            loadDictionaryInfo(item);

            localSubtypeItems.add(item);
            SubtypeManager.markDownloaded(item.local);
        }
        // Downloaded subtypes that are not enabled are added unchecked; their dictionary info is
        // not loaded here.
        for (int i = downloadedSubtypes.size() - 1; i >= 0; i--) {
            LanguageItem item = new LanguageItem(downloadedSubtypes.get(i));
            if (!localSubtypeItems.contains(item)) {
                item.enabled = false;
                localSubtypeItems.add(item);
            }
        }
        List<LanguageItem> areaSubtypeItems = new ArrayList<LanguageItem>();
        String currentArea = AlredorMultiProcessPreference.getStringPreference(activity, "key_current_area", null);
        // With an empty area no area languages are offered, and every addable language comes from
        // the sorted remainder.
        if (!TextUtils.isEmpty(currentArea)) {
            List<LanguageItem> areaList = new ArrayList<LanguageItem>();
            for (String language : AreaLanguages.getLanguagesForArea(currentArea)) {
                LanguageItem item = new LanguageItem(SubtypeManager.getSubtypeByName(language));
                if (!localSubtypeItems.contains(item)) {
                    item.enabled = false;
                    item.downloadState = 0;

                    loadDictionaryInfo(item);

                    areaList.add(item);
                }
            }
            areaSubtypeItems.addAll(areaList);
        }
        List<LanguageItem> remainedSubtypeItems = new ArrayList<LanguageItem>();
        // Anything not already in one of the earlier lists becomes addable with downloadState 0.
        for (int i = allSubtypes.size() - 1; i >= 0; i--) {
            LanguageItem item = new LanguageItem(allSubtypes.get(i));
            if (!localSubtypeItems.contains(item) && !areaSubtypeItems.contains(item)) {
                item.enabled = false;
                item.downloadState = 0;

                loadDictionaryInfo(item);

                remainedSubtypeItems.add(item);
            }
        }
        // Only the remainder is sorted; area languages stay first, in their area order, once both
        // lists are joined below.
        Collections.sort(remainedSubtypeItems, new Comparator<Object>() {
            @Override
            public final int compare(Object l1, Object l2) {
                LanguageItem lan1 = (LanguageItem) l1;
                LanguageItem lan2 = (LanguageItem) l2;
                return SubtypeManager.getSubtypeVariantPart(SubtypeManager.getSubtypeByName(lan1.local)).compareTo(SubtypeManager.getSubtypeVariantPart(SubtypeManager.getSubtypeByName(lan2.local)));
            }
        });
        areaSubtypeItems.addAll(remainedSubtypeItems);
        // Province languages move to the front in the order RegionLanguages gives, ahead of
        // everything else.
        if (RegionUtil.isIndiaRegion(App.getInstance())) {

            String province = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_current_province", "");
            if (DebugLog.DEBUG) {
                DebugLog.d("RecommendLang", "province:" + province);
            }
            String[] languages = RegionLanguages.getLanguages(province);
            if (languages != null && languages.length > 0) {
                if (DebugLog.DEBUG) {
                    for (int j = 0; j < languages.length; j++) {
                        DebugLog.d("RecommendLang", "固定排序的语言:" + languages[j]);
                    }
                }
                final List<String> list = Arrays.asList(languages);
                Collections.sort(areaSubtypeItems, new Comparator<Object>() {
                    @Override
                    public final int compare(Object l1, Object l2) {
                        LanguageItem lan1 = (LanguageItem) l1;
                        LanguageItem lan2 = (LanguageItem) l2;

                        // When both are listed they follow list order; when only one is listed,
                        // pos2 - pos1 puts it first. For example, with list [hi, bn], compare(hi,
                        // en) = -1 - 0 = -1, so hi goes first. Two unlisted items compare 0 and
                        // keep their order, since Collections.sort is stable.
                        int pos1 = list.indexOf(lan1.local);
                        int pos2 = list.indexOf(lan2.local);
                        if (pos1 != -1 && pos2 != -1) {
                            return pos1 - pos2;
                        }
                        return pos2 - pos1;
                    }
                });
                if (DebugLog.DEBUG) {
                    for (int j = 0; j < 10; j++) {
                        DebugLog.d("RecommendLang", "排序后的前10个语言:" + areaSubtypeItems.get(j).local);
                    }
                }
            }
        }
        // Dictionary info was just loaded for the enabled and addable items, so the next onResume
        // does not reload it.
        activity.dataLoaded = true;

        List<MixedLanguageItem> mixedItems = new ArrayList<MixedLanguageItem>();
        for (SubtypeGroup subtypeGroup : SubtypeManager.getMixedInputGroups()) {
            mixedItems.add(new MixedLanguageItem(subtypeGroup));
        }
        // Built with activity.new because SubtypeAdapter is an inner class that reads the
        // activity's fields.
        activity.adapter = activity.new SubtypeAdapter(mixedItems, localSubtypeItems, areaSubtypeItems);
        activity.recyclerView.setAdapter(activity.adapter);
        // For India with mixed input on, the mixed groups are recomputed and pushed to the adapter
        // right after it is attached.
        if (activity.mixedInputEnabled && activity.isIndiaArea && activity.adapter != null) {
            SubtypeManager.refreshMixedInputEnabled();
            activity.adapter.updateMixedSubtypes(SubtypeManager.getMixedInputGroups());
        }

    }

    /**
     * Handles a tap on a whole row, using the item tagged on the row's checkbox. A language row is
     * toggled, added or refused; a mixed-group row opens the mixed-language screen. The language
     * branch acts only when the tapped view's id is dict_item_layout.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            ImageView imageView = (ImageView) v.findViewById(com.facebook.R.id.checkbox);
            if (imageView == null) {
                return;
            }
            BaseItem baseItem = (BaseItem) imageView.getTag();
            if (baseItem == null) {
                return;
            }
            final SubtypeAdapter ad = adapter;
            if (baseItem instanceof LanguageItem) {
                LanguageItem item = (LanguageItem) baseItem;

                switch (v.getId()) {
                    case R.id.dict_item_layout:
                        boolean success = false;
                        // Reads as (only one enabled language and this one is enabled) or (already
                        // added). The first case shows the keep-one toast; the second returns
                        // silently.
                        if (SubtypeManager.getEnabledSubtypes().size() == 1 && item.enabled || item.downloadState == 1) {
                            if (item.downloadState != 1) {
                                if (keepOneToast == null) {
                                    keepOneToast = Toast.makeText(InputMethodSubtypeSettingActivity.this, R.string.language_keep_one, Toast.LENGTH_SHORT);
                                }
                                keepOneToast.show();
                            }
                            return;
                        } else {
                            if (!item.enabled) {
                                ThemeApi skinTheme = ThemeManager2.getInstance().currentTheme;
                                // When the current theme is the "piano" APK skin and the new
                                // language's layout is not QWERTY or QWERTZ, a hint is shown and
                                // the theme asked to update; the language is still enabled.
                                if (skinTheme != null && skinTheme instanceof ApkTheme && TextUtils.equals(((ApkTheme) skinTheme).getSkinName(), "piano") && !isSupportedLayout(item.subtitle)) {
                                    String tips = App.getInstance().getString(R.string.mushroom_language_change_hint_piano) + " " + item.subtitle + ".";
                                    if (pianoToast == null || !TextUtils.equals(tips, lastToastText)) {

                                        if (pianoToast != null) {
                                            pianoToast.cancel();
                                        }

                                        lastToastText = tips;
                                        pianoToast = Toast.makeText(App.getInstance(), lastToastText, Toast.LENGTH_SHORT);
                                    }

                                    pianoToast.show();
                                    SkinTheme.notifyThemeUpdate();
                                }
                            }
                            // Toggles first; the branches below may set it back to false, when
                            // storage is short or the layout must be chosen first.
                            item.enabled = !item.enabled;
                            if (item.enabled) {
                                loadDictionaryInfo(item);
                                //启用
                                if (item.sysDicExists) {
                                    //下载成功
                                    StatisticUtil.recordValue(200108, item.local);
                                } else {

                                    // A null md5 means loadDictionaryInfo found no system
                                    // dictionary entry, so only a statistic is recorded and no
                                    // download starts.
                                    if (item.sysDicMd5 == null) {
                                        // 不支持的语言
                                        StatisticUtil.recordValue(200109, item.local);
                                    } else {

                                        // 10 * 1024 * 1024 = 10,485,760 bytes must be free;
                                        // otherwise a toast is shown, the item reverts to disabled
                                        // with downloadState -1, and nothing else runs.
                                        if (!ExternalStrageUtil.haveAvaliableSize(10 * 1024 * 1024L)) {
                                            ToastManager.getInstance().showToast(String.format(getResources().getString(R.string.storage_no_avaliable_size_toast_content), "\uD83D\uDE18"), Toast.LENGTH_LONG);
                                            item.enabled = false;
                                            item.downloadState = -1;
                                            return;
                                        }

                                        // The download reports back through downloadCallback, and
                                        // percent is preset to 30.
                                        DictionaryUtils.downloadDictionary(item.local, DictionaryUtils.getBaseLanguage(item.local), downloadCallback);
                                        item.percent = 30;
                                        StatisticUtil.recordValue(210018, item.title);

                                        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                                            //无网络
                                            StatisticUtil.recordValue(210040, item.title);
                                        }
                                    }
                                }
                                Subtype subtype = SubtypeManager.getSubtypeByName(item.local);
                                // A language not yet downloaded must be added. With several
                                // layouts, the choice is deferred to KbdLayoutActivity under
                                // request 103 and finished in onActivityResult; with one layout it
                                // is added right away.
                                if (!SubtypeManager.isDownloaded(item.local)) {
                                    fromEntry = true;
                                    if (SubtypeManager.getSubtypeLayouts(subtype).length > 1) {
                                        item.enabled = false;
                                        pendingSubtypeItem = item;
                                        KbdLayoutActivity.startWithSubtype(InputMethodSubtypeSettingActivity.this, 103, item.local);
                                    } else {
                                        SubtypeManager.setCurrentSubtype(subtype);
                                        SubtypeManager.markDownloaded(item.local);
                                        adapter.markAdded(item);
                                        adapter.insertSubtype(item);
                                        showLayoutPreview(subtype.name);
                                        success = true;
                                    }
                                } else {
                                    // A language that was already downloaded only becomes the
                                    // current subtype and the list is redrawn.
                                    SubtypeManager.setCurrentSubtype(subtype);
                                    ad.notifyDataSetChanged();
                                    success = true;
                                }
                                // The running keyboard, if any, rebuilds its input view so the
                                // change shows at once.
                                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                                if (ime != null) {
                                    ime.refreshInputView();
                                }
                            } else {
                                //禁用
                                SubtypeManager.disableSubtype(SubtypeManager.getSubtypeByName(item.local));
                                // The row is reset to the plain checkbox state, and the icon and
                                // status area are updated on the tapped view before the full
                                // redraw.
                                item.downloadState = -1;
                                imageView.setImageResource(R.drawable.subtype_checkbox_unchecked);

                                View downLayout = v.findViewById(R.id.dict_download_status_layout);
                                downLayout.setVisibility(View.GONE);
                                ad.notifyDataSetChanged();
                            }
                        }
                        // Only a language enabled right away becomes the mixed primary; the
                        // deferred request-103 path does this in onActivityResult.
                        if (success && mixedInputEnabled) {
                            SubtypeManager.switchMixedInputPrimary(item.local);
                        }
                        // The mixed rows are rebuilt after every toggle that gets this far.
                        adapter.updateMixedSubtypes(SubtypeManager.getMixedInputGroups());
                        break;
                }
            } else if (baseItem instanceof MixedLanguageItem) {
                MixedLanguageItem item = (MixedLanguageItem) baseItem;

                // Groups without extra subtypes are not opened.
                if (item.mixedSubtype.extraSubtypes.size() == 0) {
                    return;
                }
                returnedFromMixed = true;
                Intent mixedIntent = new Intent(InputMethodSubtypeSettingActivity.this, MixedInputLanguageActivity.class);
                mixedIntent.putExtra("mixed", item.mixedSubtype);
                InputMethodSubtypeSettingActivity.this.startActivityForResult(mixedIntent, 100);
                return;

            }
        }
    };

    /**
     * Handles taps on a row's layout label or chooser image. Both need the skin ready; if it is
     * not, the skin is prepared and no screen opens on that tap.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            BaseItem baseItem = (BaseItem) v.getTag();

            if (baseItem instanceof LanguageItem) {
                LanguageItem item = (LanguageItem) baseItem;
                // Only languages with several layouts that are not marked added open the layout
                // screen, under request 101.
                if (!item.singleLayout && item.downloadState != 1) {
                    StatisticUtil.recordValue(200310, item.local + "-" + item.subtitle);
                    SkinManager skinManager = SkinManager.getInstance();
                    if (skinManager.isReady(App.getInstance())) {
                        fromEntry = true;
                        KbdLayoutActivity.startWithSubtype(InputMethodSubtypeSettingActivity.this, 101, item.local);
                    } else {
                        skinManager.prepare(InputMethodSubtypeSettingActivity.this);
                    }
                }
            } else if (baseItem instanceof MixedLanguageItem) {
                MixedLanguageItem item = (MixedLanguageItem) baseItem;
                // Stored so that onActivityResult case 102 knows which group the chosen layout
                // belongs to.
                selectedMixedSubtype = item.mixedSubtype;
                SkinManager skinManager = SkinManager.getInstance();
                if (skinManager.isReady(App.getInstance())) {
                    fromEntry = true;
                    KbdLayoutActivity.startChangeLayout(InputMethodSubtypeSettingActivity.this, selectedMixedSubtype);
                } else {
                    skinManager.prepare(InputMethodSubtypeSettingActivity.this);
                }
            }
        }
    };
}
