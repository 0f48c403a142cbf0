/*
 * Builds a keyboard page that lists the stickers of another installed package and sends the one
 * the user taps. The constructor reads the package's manifest metadata into fields: directory,
 * file type, count, minimum version and layout type. It also picks a StickerConfig. createView
 * generates one path per sticker and feeds it to an ApkStickerAdapter. The click listener checks
 * the version, works out the sticker index and the file to send through StickerSendHelper, then
 * either shows a popup dialog or shares through the keyboard. sendCallback records the result and
 * clears the index.
 */
package com.baidu.simeji.sticker;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.uri.PackageStickerUriBuilder;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.simeji.util.ToastManager;
import com.android.inputmethod.latin.SoundManager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StickerApkPage extends BaseConvenientPage {
    /**
     * When true, the tapped path itself is sent instead of the path chosen by
     * StickerSendHelper.resolveSendPath.
     */
    public boolean useOriginalPath;
    private Context packageContext;
    public String packageName;
    public String stickerType;
    private Keyboard2 keyboard;
    private StickerConfig layoutConfig;
    private String stickerDir;
    private int stickerCount;
    private int minSupportVersion;
    /**
     * -1 means no sticker index is pending. The click listener sets it, and onShared reports it
     * and resets it.
     */
    private int stickerIndex = -1;
    private float customSize;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Ignores taps that come within the 200 ms throttle window.
            if (ClickThrottle.isThrottled(200L)) {
                return;
            }

            v.getContext();
            StatisticUtil.recordValue(200408, "stickerapk");
            StatisticUtil.recordValue(200135, StickerApkPage.this.packageContext.getPackageName());

            // Packages that need a newer app version stop here, and the update dialog is shown
            // instead of a send.
            if (!isSupportedVersion()) {
                StatisticUtil.recordId(100283);
                InputViewSwitcher.getInstance().showUpdateDialog(true);
                return;
            }
            SoundManager.getInstance().playKeyFeedback(v);
            // bindItem set this tag to the sticker's path inside the package.
            Object tag = v.getTag();
            if (!(tag instanceof String)) {
                return;
            }
            String pathInPackage = (String) tag;
            if (keyboard == null) {
                return;
            }
            // A path with no dot cannot be split into base and extension, so nothing is sent.
            int indexOfDot = pathInPackage.lastIndexOf(".");
            if (indexOfDot < 0) {
                return;
            }
            String basePath = pathInPackage.substring(0, indexOfDot);
            try {
                // For example, with stickerDir "s" and path "s/sticker3.png", the base
                // "s/sticker3" loses "s/sticker" and leaves "3". If parsing fails, the previous
                // stickerIndex stays.
                stickerIndex = Integer.parseInt(basePath.replace((stickerDir + "/sticker"), ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // This is the package of the app being typed into, which picks the per-app send file.
            // It stays empty if the lookup throws, and then resolveSendPath uses its default case.
            String packageName = "";
            try {
                packageName = InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName;
            } catch (Exception ignored) {
            }
            Pair<String, Boolean> sendPathResult = StickerSendHelper.resolveSendPath(packageContext, basePath, stickerType, packageName, minSupportVersion);
            String filePath = useOriginalPath ? pathInPackage : sendPathResult.first;
            boolean useAsset = sendPathResult.second;
            // Kind 1, a path with no .png, .jpg or .jpeg, is shared as a plain asset. Kind 0 is
            // shared as a sticker.
            int fileType = StickerSendHelper.getFileKind(filePath);

            // In the sticker scene a preview popup is shown through the keyboard's dialog manager,
            // and nothing is shared directly.
            if (SceneMonitor.isStickerScene()) {
                StickerPopupDialog stickerPopupDialog = new StickerPopupDialog(InputViewSwitcher.getInstance().ime);
                stickerPopupDialog.setSticker(packageContext, filePath, useAsset, keyboard);
                Dialog dialog = stickerPopupDialog.createDialog();
                if (dialog != null) {
                    InputViewSwitcher.getInstance().ime.keyboardDialogManager.showDialog(dialog);
                }
            } else {
                if (fileType == 1) {
                    keyboard.shareAsset(packageContext, filePath, useAsset, sendCallback, "sticker");
                } else {
                    keyboard.shareAssetAsSticker(packageContext, filePath, useAsset, sendCallback, "sticker");
                }
            }
        }
    };

    private ShareListener sendCallback = new ShareListener() {
        @Override
        public final void onShared() {
            // The second record pairs the package name with the index, for example "pkg:3".
            StatisticUtil.recordValue(200134, StickerApkPage.this.packageContext.getPackageName());
            StatisticUtil.recordValue(200159, StickerApkPage.this.packageContext.getPackageName() + ":" + StickerApkPage.this.stickerIndex);
            // Reset only once shared, after the sent index is recorded; a failed share leaves it in place.
            StickerApkPage.this.stickerIndex = -1;
        }

        @Override
        public final void onShareFailed(String info) {
            // The failure info is recorded, and a toast tells the user that the sticker is not
            // supported.
            StatisticUtil.recordValue(200416, info);
            ToastManager.getInstance().showToast(R.string.stamp_no_support, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Loads the sticker package context and reads its metadata. Any exception is printed and
     * swallowed, which leaves stickerDir and stickerType null, the count and minimum version at 0,
     * and layout type 0.
     */
    public StickerApkPage(String packageName, Keyboard2 keyboard) {
        this.keyboard = keyboard;
        customSize = -1;
        this.packageName = packageName;
        int layoutType = 0;
        try {
            packageContext = App.getInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext != null) {
                ApplicationInfo appInfo = packageContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    stickerDir = appInfo.metaData.getString("sticker_dir");
                    stickerType = appInfo.metaData.getString("sticker_type");
                    stickerCount = appInfo.metaData.getInt("sticker_num");
                    minSupportVersion = appInfo.metaData.getInt("min_support_version");
                    layoutType = appInfo.metaData.getInt("layoutType", 0);
                    // The sample package always uses layout 2, whatever its metadata says.
                    if (packageContext.getPackageName().equals("com.example.android.input.alredor.global.sticker.sample")) {
                        layoutType = 2;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The config is built even if the metadata could not be read, so createView always has
        // column counts.
        layoutConfig = StickerLayoutFactory.createConfig(layoutType);
        if (customSize != -1) {
            layoutConfig.portraitEdgeMargin = 18;
            layoutConfig.landscapeEdgeMargin = 18;
        }
    }

    @Override
    public final View createView(Context context) {
        View view = View.inflate(context, R.layout.layout_recycler, null);
        // The padding values are raw pixels, not dp.
        view.setPadding(5, 0, 5, 0);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        BaseStickerAdapter adapter = new ApkStickerAdapter(context, packageContext, layoutConfig, stickerType);
        // The column count is fixed from the orientation when the view is created.
        // applyLayoutParams checks the orientation again on each bind.
        int columns = layoutConfig.portraitColumns;
        if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = layoutConfig.landscapeColumns;
        }
        recycler.setLayoutManager(new GridLayoutManager(context, columns));
        List<String> items = new ArrayList<>();
        // Stickers are numbered from 1. For example, dir "s", type "png" and count 2 give
        // "s/sticker1.png" and "s/sticker2.png". A count of 0 gives an empty grid.
        for (int i = 1; i <= stickerCount; i++) {
            items.add(stickerDir + "/sticker" + i + "." + stickerType);
        }
        adapter.setItems(items);
        adapter.setOnItemClickListener(itemClickListener);
        recycler.setAdapter(adapter);
        return view;
    }

    /**
     * The effective minimum is the larger of the metadata value and the "app_version" of the first
     * entry in the stored JSON list whose "package" matches, ignoring case. The app passes when
     * 449 is at least that minimum. For example, metadata 300 and a list entry of 500 give 500, so
     * the check fails.
     */
    private boolean isSupportedVersion() {
        int minSupportVersion = this.minSupportVersion;
        String alredorVersionArray = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_sticker_apk_support_version_list", "");
        if (!TextUtils.isEmpty(alredorVersionArray)) {
            try {
                JSONArray jsonArray = new JSONArray(alredorVersionArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object != null
                            && object.optString("package").equalsIgnoreCase(packageName)) {
                        // getInt throws if "app_version" is missing. The catch below then keeps
                        // the minimum computed so far.
                        minSupportVersion = Math.max(minSupportVersion, object.getInt("app_version"));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 449 >= minSupportVersion;
    }

    /**
     * Builds a URI to the package's "drawable/sticker_tab" resource, used as the tab icon.
     */
    public static String getTabIconUri(String packageName) {
        PackageStickerUriBuilder builder = new PackageStickerUriBuilder();
        builder.packageName = packageName;
        return builder.appendResource("drawable/sticker_tab").build().toString();
    }
}
