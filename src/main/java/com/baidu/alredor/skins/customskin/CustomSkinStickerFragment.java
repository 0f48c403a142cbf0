/*
 * Shows a five-column grid of stickers a user can add to a custom skin: server stickers whose
 * preview icons are already on disk come first, followed by local stickers from installed sticker
 * packs and twelve bundled assets. onActivityCreated builds the local list, wires the adapter and
 * click handling, then calls refreshResources, which rebuilds the combined list through
 * buildResourceList and loadNetResources. When any server icon is still missing, loadNetResources
 * posts message 213, and messageHandler keeps re-checking every two seconds until all icons exist,
 * then refreshes. Tapping a server sticker downloads and unzips its package through
 * downloadCallback, which reports progress and status back to the adapter; tapping a downloaded or
 * local sticker hands an image path to CustomSkinActivity.addSticker.
 */
package com.baidu.alredor.skins.customskin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.customskin.adapter.CustomSkinStickerAdapter;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.sticker.StickerUtils;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CustomSkinStickerFragment extends BaseFragment {
    /**
     * Null until onActivityCreated, so every download callback checks it before updating rows.
     */
    CustomSkinStickerAdapter adapter;
    // Re-checks every 2 seconds until all server sticker icons exist, then refreshes the list.
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // If netResources is null or empty this does nothing and posts no new message, which ends
        // the polling loop.
        public final void handleMessage(Message message) {
            CustomSkinStickerFragment fragment = CustomSkinStickerFragment.this;
            if (fragment.netResources != null && !fragment.netResources.isEmpty()) {
                boolean isValid = true;
                Iterator<CustomSkinResourceVo> it = fragment.netResources.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    CustomSkinResourceVo next = it.next();
                    String id = next.getId();
                    TextUtils.isEmpty(id);
                    String title = next.getTitle();
                    TextUtils.isEmpty(title);
                    String iconPath = SkinLocalData.getCropStickerPrePath(id, title);
                    // The first missing icon ends the scan; a single absent file is enough to keep
                    // polling.
                    if (!FileUtils.checkFileExist(iconPath + ".png")) {
                        isValid = false;
                        break;
                    }
                }
                if (isValid) {
                    // refreshResources runs loadNetResources again, which can post message 213
                    // again if icons vanished in between.
                    fragment.refreshResources();
                } else {
                    // Removing before sending keeps at most one pending message 213, even when
                    // loadNetResources also schedules one.
                    fragment.messageHandler.removeMessages(213);
                    fragment.messageHandler.sendEmptyMessageDelayed(213, 2000);
                }
            }
        }
    };
    /**
     * Every server entry parsed from the preference, including those whose icons are not yet on
     * disk; parsed once and reused on later refreshes.
     */
    List<CustomSkinResourceVo> netResources;
    /**
     * Each callback finds the sticker's row with displayResources.indexOf on the object carried in
     * downloadInfo, then updates the adapter. Those objects come from netResources, which is not
     * re-parsed, so the same instances stay in displayResources across refreshes.
     */
    NetworkUtils.DownloadCallbackImpl downloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        public final void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
            super.onSuccess(downloadInfo);
            try {
                // The target directory is the zip path with ".zip" removed, so ".../abc.zip"
                // extracts into ".../abc". This must match getCropStickerPath, which the click
                // handler and loadNetResources check.
                FileUtils.unZip(downloadInfo.path, downloadInfo.path.replace(".zip", ""));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only downloads started by this fragment carry a CustomSkinResourceVo as their
            // object; anything else is ignored.
            if (CustomSkinStickerFragment.this.adapter != null && (downloadInfo.object instanceof CustomSkinResourceVo)) {
                CustomSkinResourceVo customSkinResourceVo = (CustomSkinResourceVo) downloadInfo.object;
                StatisticUtil.recordValue(200287, customSkinResourceVo.getId() + "_" + customSkinResourceVo.getTitle());
                CustomSkinStickerFragment.this.adapter.updateDownloadStatus(String.valueOf(CustomSkinStickerFragment.this.displayResources.indexOf(customSkinResourceVo)), CustomSkinResourceVo.ACTION_DOWNLOADED);
            }
        }

        // Marks the row as downloading, which makes the click handler ignore further taps on it.
        public final void onPending(NetworkUtils.DownloadInfo downloadInfo) {
            super.onPending(downloadInfo);
            if (CustomSkinStickerFragment.this.adapter != null && (downloadInfo.object instanceof CustomSkinResourceVo)) {
                CustomSkinResourceVo customSkinResourceVo = (CustomSkinResourceVo) downloadInfo.object;
                CustomSkinStickerFragment.this.adapter.updateDownloadStatus(String.valueOf(CustomSkinStickerFragment.this.displayResources.indexOf(customSkinResourceVo)), CustomSkinResourceVo.ACTION_DOWNLOADING);
            }
        }

        // Cancellation returns the row to the undownloaded state, so a later tap starts the
        // download again.
        public final void onCanceled(NetworkUtils.DownloadInfo downloadInfo) {
            super.onCanceled(downloadInfo);
            if (CustomSkinStickerFragment.this.adapter != null && (downloadInfo.object instanceof CustomSkinResourceVo)) {
                CustomSkinResourceVo customSkinResourceVo = (CustomSkinResourceVo) downloadInfo.object;
                CustomSkinStickerFragment.this.adapter.updateDownloadStatus(String.valueOf(CustomSkinStickerFragment.this.displayResources.indexOf(customSkinResourceVo)), CustomSkinResourceVo.ACTION_UNDOWNLOAD);
            }
        }

        public final void onDownloading(NetworkUtils.DownloadInfo downloadInfo, double progress) {
            super.onDownloading(downloadInfo, progress);
            if (CustomSkinStickerFragment.this.adapter != null && (downloadInfo.object instanceof CustomSkinResourceVo)) {
                CustomSkinResourceVo customSkinResourceVo = (CustomSkinResourceVo) downloadInfo.object;
                int position = CustomSkinStickerFragment.this.displayResources.indexOf(customSkinResourceVo);
                // The progress is truncated to an int and stored on the item itself;
                // notifyItemChanged then redraws that row from it.
                customSkinResourceVo.setDownloadProgress((int) progress);
                CustomSkinStickerFragment.this.adapter.notifyItemChanged(position);
            }
        }

        // A failed download also returns to the undownloaded state, letting the user retry by
        // tapping.
        public final void onFailed(NetworkUtils.DownloadInfo downloadInfo) {
            super.onFailed(downloadInfo);
            if (CustomSkinStickerFragment.this.adapter != null && (downloadInfo.object instanceof CustomSkinResourceVo)) {
                CustomSkinResourceVo customSkinResourceVo = (CustomSkinResourceVo) downloadInfo.object;
                CustomSkinStickerFragment.this.adapter.updateDownloadStatus(String.valueOf(CustomSkinStickerFragment.this.displayResources.indexOf(customSkinResourceVo)), CustomSkinResourceVo.ACTION_UNDOWNLOAD);
            }
        }
    };
    /**
     * Net items first, then local items; the adapter receives this same list, so an index here is
     * an adapter position.
     */
    private List<CustomSkinResourceVo> displayResources;
    private GridLayoutManager layoutManager;
    private List<CustomSkinResourceVo> localResources;
    /**
     * Subset of netResources whose icon files exist, with icon and download status filled in by
     * loadNetResources.
     */
    private List<CustomSkinResourceVo> validNetResources;

    @Nullable
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated root is itself the RecyclerView, hence the direct cast.
        View view = layoutInflater.inflate(R.layout.fragment_custom_skin_resources, viewGroup, false);
        this.recyclerView = (RecyclerView) view;
        return view;
    }

    public final void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // Local stickers are gathered once here; later refreshes only reload the server part.
        this.localResources = new ArrayList<>();
        for (StickerItem2 stickerItem : SkinDataManager.getInstance().getStickerItems()) {
            List<String> picPaths = new ArrayList<>();
            if (stickerItem != null) {
                // Type 0 stickers come from packages and type 1 from zips; any other type
                // contributes no pictures.
                switch (stickerItem.getType()) {
                    case 0:
                        StickerUtils.addPackageStickers(stickerItem, picPaths);
                        break;
                    case 1:
                        StickerUtils.addZipStickers(stickerItem, picPaths);
                        break;
                }
            }
            for (String picPath : picPaths) {
                this.localResources.add(CustomSkinResourceVo.getVoFromSinglePic(picPath));
            }
        }
        // Twelve bundled asset stickers named sticker1.png through sticker12.png always follow the
        // pack stickers.
        for (int i = 1; i <= 12; i++) {
            this.localResources.add(CustomSkinResourceVo.getVoFromSinglePic("asset:///dynamic_emoji/sticker" + i + ".png"));
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("CustomSkinStickerFragment", "initLocalData: " + this.localResources.size());
        }
        // Must come after localResources is filled, since buildResourceList copies it.
        this.displayResources = buildResourceList();
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new GridLayoutManager(getActivity(), 5);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new CustomSkinStickerAdapter(getActivity(), this.displayResources);
        // The header/footer wrapper is what the RecyclerView gets, while clicks and status updates
        // go through the inner adapter.
        this.headerFooterAdapter = new HeaderFooterAdapter(getContext(), this.adapter);
        this.headerFooterAdapter.init(this.recyclerView);
        // The footer view is inflated only once and reused if this runs again.
        if (this.footerView == null) {
            this.footerView = View.inflate(getContext(), R.layout.custom_skin_footer_view, null);
        }
        this.headerFooterAdapter.addFooterView(this.footerView);
        this.recyclerView.setAdapter(this.headerFooterAdapter);
        this.adapter.itemClickListener = new RecyclerItemClickListener() {
            public final void onItemClick(View view, int position) {
                List<CustomSkinResourceVo> itemList = CustomSkinStickerFragment.this.adapter.items;
                if (itemList != null && !itemList.isEmpty()) {
                    int itemCount = itemList.size();
                    // Positions outside the inner adapter's items are ignored.
                    if (CustomSkinStickerFragment.this.getActivity() != null && position < itemCount && position >= 0) {
                        CustomSkinResourceVo item = itemList.get(position);
                        if (item.getDataType() == CustomSkinResourceVo.NET_TYPE) {
                            int downloadStatus = item.getDownloadStatus();
                            // Undownloaded server sticker: start a download with MD5 check when
                            // the network is available, otherwise show a network-failure toast.
                            if (downloadStatus == CustomSkinResourceVo.ACTION_UNDOWNLOAD) {
                                if (NetworkUtils.isNetworkAvailable(CustomSkinStickerFragment.this.getActivity())) {
                                    String id = item.getId();
                                    TextUtils.isEmpty(id);
                                    String title = item.getTitle();
                                    TextUtils.isEmpty(title);
                                    String md5 = item.getMd5_zip();
                                    TextUtils.isEmpty(md5);
                                    String zip = item.getZip();
                                    TextUtils.isEmpty(zip);
                                    NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo(item, CustomSkinStickerFragment.this.downloadCallback);
                                    downloadInfo.checkMd5 = true;
                                    downloadInfo.md5 = md5;
                                    downloadInfo.link = zip;
                                    downloadInfo.local = String.valueOf(position);
                                    // The zip is saved next to its extraction directory: crop path
                                    // plus ".zip", which onSuccess strips again to unzip.
                                    downloadInfo.path = SkinLocalData.getCropStickerPath(id, title) + ".zip";
                                    // If the download cannot be queued, any existing download for
                                    // it is cancelled and queuing is tried once more; the second
                                    // result is not checked.
                                    if (!NetworkUtils.asyncDownload(downloadInfo)) {
                                        NetworkUtils.cancelDownload(downloadInfo);
                                        NetworkUtils.asyncDownload(downloadInfo);
                                    }
                                    StatisticUtil.recordValue(200285, id + "_" + title);
                                    return;
                                }
                                ToastManager.getInstance().showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);
                                return;
                            } else if (downloadStatus == CustomSkinResourceVo.ACTION_DOWNLOADED) {
                                String path = SkinLocalData.getCropStickerPath(item.getId(), item.getTitle());
                                if (!FileUtils.checkPathExist(path)) {
                                    try {
                                        FileUtils.unZip(path + ".zip", path);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Re-checked because extraction may have failed; without the
                                // directory nothing is added.
                                if (FileUtils.checkPathExist(path)) {
                                    String stickFilePath = SkinLocalData.getCropStickerImagePath(item.getId(), item.getTitle());
                                    if (CustomSkinStickerFragment.this.getActivity() instanceof CustomSkinActivity) {
                                        ((CustomSkinActivity) CustomSkinStickerFragment.this.getActivity()).addSticker(stickFilePath, "server");
                                        return;
                                    }
                                    return;
                                }
                                return;
                            } else {
                                // Any other status, such as downloading, ignores the tap.
                                return;
                            }
                        }
                        // Local sticker: resolve a file path from its icon URI, copying bundled
                        // assets to storage first.
                        String icon = item.getIcon();
                        String stickerPath = null;
                        if (!TextUtils.isEmpty(icon)) {
                            if (icon.startsWith("asset")) {
                                String assetPath = icon.replace("asset:///", "");
                                int separatorIndex = assetPath.lastIndexOf(File.separator, assetPath.length());
                                if (separatorIndex >= 0) {
                                    String targetPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + App.getInstance().getPackageName() + assetPath.substring(separatorIndex);
                                    // The asset is copied only the first time; later taps reuse
                                    // the existing file.
                                    if (!FileUtils.checkFileExist(targetPath)) {
                                        FileUtils.copyAssetFileToDataDir(App.getInstance(), assetPath, targetPath);
                                    }
                                    stickerPath = targetPath;
                                }
                            } else {
                                stickerPath = StickerUtils.getFilePathFromUrl(icon);
                            }
                            if (!TextUtils.isEmpty(stickerPath) && (CustomSkinStickerFragment.this.getActivity() instanceof CustomSkinActivity)) {
                                ((CustomSkinActivity) CustomSkinStickerFragment.this.getActivity()).addSticker(stickerPath, "local");
                            }
                        }
                    }
                }
            }
        };
        // Rebuilds the list a second time and hands it to the adapter, which can also start icon
        // polling.
        refreshResources();
    }

    /**
     * Any exception while rebuilding is printed and the adapter keeps its previous items.
     */
    final void refreshResources() {
        try {
            this.displayResources = buildResourceList();
            if (this.adapter != null) {
                this.adapter.setItems(this.displayResources);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also refreshes validNetResources as a side effect; null or empty parts are skipped.
     */
    private List<CustomSkinResourceVo> buildResourceList() {
        List<CustomSkinResourceVo> resources = new ArrayList<>();
        this.validNetResources = loadNetResources();
        if (this.validNetResources != null && !this.validNetResources.isEmpty()) {
            resources.addAll(this.validNetResources);
        }
        if (this.localResources != null && !this.localResources.isEmpty()) {
            resources.addAll(this.localResources);
        }
        return resources;
    }

    private List<CustomSkinResourceVo> loadNetResources() {
        List<CustomSkinResourceVo> validResources = new ArrayList<>();
        try {
            if (this.netResources == null) {
                // Parsed only while netResources is null, so a failed or null parse is retried on
                // each call, while a successful one is reused.
                this.netResources = (List) new Gson().fromJson(AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_custom_skin_sticker_net_info", ""), new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType());
            }
            if (this.netResources != null && !this.netResources.isEmpty()) {
                Iterator<CustomSkinResourceVo> it = this.netResources.iterator();
                boolean isValid = true;
                while (it.hasNext()) {
                    CustomSkinResourceVo next = it.next();
                    String id = next.getId();
                    TextUtils.isEmpty(id);
                    String title = next.getTitle();
                    TextUtils.isEmpty(title);
                    // An entry is listed only once its preview icon <pre path>.png exists locally.
                    String iconFile = SkinLocalData.getCropStickerPrePath(id, title) + ".png";
                    if (FileUtils.checkFileExist(iconFile)) {
                        next.setIcon("file://" + iconFile);
                        // Downloaded if either the extracted directory or the zip exists; the
                        // click handler unzips when only the zip is present.
                        boolean downloaded = FileUtils.checkPathExist(SkinLocalData.getCropStickerPath(id, title));
                        if (!downloaded) {
                            downloaded = FileUtils.checkFileExist(SkinLocalData.getCropStickerPath(id, title) + ".zip");
                        }
                        if (downloaded) {
                            next.setDownloadStatus(CustomSkinResourceVo.ACTION_DOWNLOADED);
                        } else {
                            next.setDownloadStatus(CustomSkinResourceVo.ACTION_UNDOWNLOAD);
                        }
                        validResources.add(next);
                    } else {
                        // Missing icons don't stop the loop, so every entry whose icon exists is
                        // still returned.
                        isValid = false;
                    }
                }
                // Any missing icon starts the two-second polling in messageHandler.
                if (!isValid) {
                    this.messageHandler.removeMessages(213);
                    this.messageHandler.sendEmptyMessageDelayed(213, 2000);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return validResources;
    }

    public final void onDestroyView() {
        super.onDestroyView();
        // Drops any pending message 213 so the poll doesn't refresh the adapter after the view is
        // gone.
        this.messageHandler.removeMessages(213);
    }
}
