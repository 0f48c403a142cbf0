/*
 * Builds the server sticker panel. Sticker resources are parsed as JSON from a multi-process
 * preference and kept only if their preview PNG is already on disk. Each kept entry is marked
 * downloaded when its unpacked path or its zip exists. While any preview is missing, a main-looper
 * handler checks again every 2 seconds and reloads the list once all are present, keeping the
 * selected item. Tapping an undownloaded sticker starts an md5-checked zip download, whose
 * callbacks unzip it and update that cell through StickerGridAdapter. Tapping a downloaded sticker
 * shares its image path through the keyboard.
 */
package com.baidu.alredor.skins.customskin.cropper.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * skins is the list the adapter shows, netSkins is the parsed source reused across reloads, and
 * selectedIndex is a position in skins.
 */
public final class StickerPanel extends BaseConvenientPage {

    StickerGridAdapter adapter;
    private RecyclerView recyclerView;
    List<CustomSkinResourceVo> netSkins;
    public List<CustomSkinResourceVo> skins;
    /**
     * -1 means nothing has been tapped yet.
     */
    int selectedIndex = -1;
    private Keyboard2 keyboard2;

    // Polls until every sticker icon is on disk, then reloads the list
    Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // A null or empty netSkins ends the polling with nothing rescheduled.
            if (!CollectionUtils.isNullOrEmpty(netSkins)) {
                allReady = true;
                for (CustomSkinResourceVo resourceVo : netSkins) {
                    String id = resourceVo.getId();
                    CommonUtils.logIfEmpty("id", id);
                    String title = resourceVo.getTitle();
                    CommonUtils.logIfEmpty("title", title);
                    String iconPath = SkinLocalData.getCropStickerPrePath(id, title) + ".png";
                    // Stops at the first missing preview. Only a full pass with every file present
                    // reloads the list.
                    if (!FileUtils.checkFileExist(iconPath)) {
                        allReady = false;
                        break;
                    }
                }
                if (allReady) {
                    // The selected object is taken before skins is replaced. loadSkins reuses the
                    // same netSkins objects, so indexOf finds it again in the new list. It gives
                    // -1 if that entry is left out.
                    CustomSkinResourceVo select = null;
                    if (selectedIndex >= 0) {
                        select = skins.get(selectedIndex);
                    }

                    skins = loadSkins();
                    if (select != null) {
                        selectedIndex = skins.indexOf(select);
                    }
                    if (adapter != null) {
                        adapter.setItems(skins);
                    }
                } else {
                    // Removing any pending 213 message first keeps at most one retry queued, 2000
                    // ms out.
                    refreshHandler.removeMessages(213);
                    refreshHandler.sendEmptyMessageDelayed(213, 2000);
                }
            }

        }

    };
    /**
     * Written by loadSkins and by the handler. It is true only after a pass found every preview
     * file.
     */
    boolean allReady;

    /**
     * Parses the preference JSON only while netSkins is null; later calls reuse it and only
     * recompute icons and statuses. Entries without a preview file are left out of the result and
     * start the 2-second poll. Malformed JSON is logged and gives an empty list. netSkins then
     * stays null, so the next call parses again.
     */
    final List<CustomSkinResourceVo> loadSkins() {
        List<CustomSkinResourceVo> list = new ArrayList<>();
        try {
            if (netSkins == null) {
                Type type = new TypeToken<ArrayList<CustomSkinResourceVo>>() {
                }.getType();

                netSkins = new Gson().
                        fromJson(AlredorMultiProcessPreference.
                                getStringPreference(App.getInstance(),
                                        "key_custom_skin_sticker_net_info", ""), type);
            }
            if (!CollectionUtils.isNullOrEmpty(netSkins)) {
                allReady = true;
                for (CustomSkinResourceVo resourceVo : netSkins) {
                    String id = resourceVo.getId();
                    CommonUtils.logIfEmpty("id", id);
                    String title = resourceVo.getTitle();
                    CommonUtils.logIfEmpty("title", title);
                    String iconPath = SkinLocalData.getCropStickerPrePath(id, title) + ".png";
                    if (FileUtils.checkFileExist(iconPath)) {
                        // The icon is set to the local preview path, which the grid adapter loads.
                        resourceVo.setIcon(iconPath);
                        // A sticker counts as downloaded if its unpacked path exists or, failing
                        // that, if its zip is still on disk.
                        boolean exist =
                                FileUtils.checkPathExist(SkinLocalData.getCropStickerPath(id, title));
                        if (!exist) {
                            exist = FileUtils
                                    .checkFileExist(SkinLocalData.getCropStickerPath(id, title)
                                            + ".zip");
                        }
                        if (exist) {
                            resourceVo.setDownloadStatus(CustomSkinResourceVo.ACTION_DOWNLOADED);
                        } else {
                            resourceVo.setDownloadStatus(CustomSkinResourceVo.ACTION_UNDOWNLOAD);
                        }
                        list.add(resourceVo);
                    } else {
                        allReady = false;
                    }
                }
                if (!allReady) {
                    refreshHandler.removeMessages(213);
                    refreshHandler.sendEmptyMessageDelayed(213, 2000);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public final View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).
                inflate(R.layout.layout_recycler, null);
        recyclerView.setPadding(5, 0, 5, 0);
        adapter = new StickerGridAdapter(context);
        // skins was loaded in the constructor, so the grid has data when it first shows.
        adapter.setItems(skins);

        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        // Set directly on the adapter's package-visible field, before the adapter is attached.
        adapter.itemClickListener = itemClickListener;
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        // Records a statistic each time the panel is attached.
        StatisticUtil.recordId(100561);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
    }

    /**
     * Each callback looks up info.object in the current skins with indexOf. A missing item gives
     * -1, which updateDownloadStatus skips. The position is passed as text because that method
     * parses its index from a string.
     */
    private NetworkUtils.DownloadCallbackImpl downloadCallback =
            new NetworkUtils.DownloadCallbackImpl() {
                @Override
                public final void onSuccess(NetworkUtils.DownloadInfo info) {
                    super.onSuccess(info);
                    StatisticUtil.recordId(100563);
                    try {
                        // Unpacks next to the archive, so dir/x.zip goes to dir/x, the path
                        // loadSkins checks first. An unzip error is only logged, and the item is
                        // still marked downloaded.
                        FileUtils.unZip(info.path, info.path.replace(".zip", ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (adapter != null && info.object instanceof CustomSkinResourceVo) {
                        CustomSkinResourceVo stickerVo = (CustomSkinResourceVo) info.object;
                        int pos = skins.indexOf(stickerVo);
                        adapter.updateDownloadStatus(String.valueOf(pos), CustomSkinResourceVo.ACTION_DOWNLOADED);
                    }
                }

                @Override
                public final void onPending(NetworkUtils.DownloadInfo info) {
                    super.onPending(info);
                    // A pending download shows as ACTION_DOWNLOADING, which shows the cell's
                    // progress bar.
                    if (adapter != null && info.object instanceof CustomSkinResourceVo) {
                        CustomSkinResourceVo stickerVo = (CustomSkinResourceVo) info.object;
                        int pos = skins.indexOf(stickerVo);
                        adapter.updateDownloadStatus(String.valueOf(pos), CustomSkinResourceVo.ACTION_DOWNLOADING);
                    }
                }

                @Override
                public final void onCanceled(NetworkUtils.DownloadInfo info) {
                    super.onCanceled(info);
                    // Cancellation and failure both return the item to ACTION_UNDOWNLOAD, so a
                    // later tap starts the download again.
                    if (adapter != null && info.object instanceof CustomSkinResourceVo) {
                        CustomSkinResourceVo stickerVo = (CustomSkinResourceVo) info.object;
                        int pos = skins.indexOf(stickerVo);
                        adapter.updateDownloadStatus(String.valueOf(pos), CustomSkinResourceVo.ACTION_UNDOWNLOAD);
                    }
                }

                @Override
                public final void onDownloading(NetworkUtils.DownloadInfo info, double percent) {
                    // Progress percent is not shown; the cell keeps its progress bar until another
                    // callback changes the status.
                    super.onDownloading(info, percent);
                }

                @Override
                public final void onFailed(NetworkUtils.DownloadInfo info) {
                    super.onFailed(info);
                    if (adapter != null && info.object instanceof CustomSkinResourceVo) {
                        CustomSkinResourceVo stickerVo = (CustomSkinResourceVo) info.object;
                        int pos = skins.indexOf(stickerVo);
                        adapter.updateDownloadStatus(String.valueOf(pos), CustomSkinResourceVo.ACTION_UNDOWNLOAD);
                    }
                }
            };

    private RecyclerItemClickListener itemClickListener = new RecyclerItemClickListener() {
        @Override
        public final void onItemClick(View view, int position) {
            // The bounds check uses skins while the item comes from the adapter. Both hold the
            // same list, because createView and the handler always pass skins to setItems.
            if (skins != null && !skins.isEmpty() && position < skins.size()) {
                CustomSkinResourceVo item = adapter.getItem(position);
                int status = item.getDownloadStatus();

                if (status == CustomSkinResourceVo.ACTION_UNDOWNLOAD) {
                    NetworkUtils.DownloadInfo info;
                    if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
                        String id = item.getId();
                        CommonUtils.logIfEmpty("id", id);
                        String title = item.getTitle();
                        CommonUtils.logIfEmpty("title", title);
                        String md5 = item.getMd5_zip();
                        CommonUtils.logIfEmpty("md5", md5);
                        String zip = item.getZip();
                        CommonUtils.logIfEmpty("url", zip);
                        info = new NetworkUtils.DownloadInfo(item, downloadCallback);
                        // The zip is checked against the item's md5 and saved to the sticker path
                        // plus ".zip", the same location that loadSkins and onSuccess use.
                        info.checkMd5 = true;
                        info.md5 = md5;
                        info.link = zip;
                        info.path = SkinLocalData.getCropStickerPath(id, title)
                                + ".zip";
                        // If asyncDownload returns false, the same info is canceled and submitted
                        // once more; the second result is not checked.
                        if (!NetworkUtils.asyncDownload(info)) {
                            NetworkUtils.cancelDownload(info);
                            NetworkUtils.asyncDownload(info);
                        }
                        StatisticUtil.recordId(100562);
                    } else {
                        // Without a network, only a short toast is shown and no download starts.
                        ToastManager.getInstance()
                                .showToast(R.string.sticker_detail_network_fail,
                                        Toast.LENGTH_SHORT);
                    }

                } else if (status == CustomSkinResourceVo.ACTION_DOWNLOADED) {
                    if (item != null && keyboard2 != null) {

                        // The statistic and the share source both use an id_title pair, the source
                        // being prefixed with "server".
                        StatisticUtil
                                .recordValue(200395, item.getId() + "_" + item
                                        .getTitle());
                        keyboard2.sharePath(SkinLocalData.getCropStickerImagePath(item.getId(), item
                                .getTitle())
                                , null
                                , "server" + item
                                        .getId() + "_" + item.getTitle());
                    }
                }
            }
            // Set on every click, including taps that started a download or showed the toast, so
            // the handler can find the selection again after a reload.
            selectedIndex = position;
        }
    };

    public StickerPanel(Keyboard2 keyboard2) {
        this.keyboard2 = keyboard2;
        // Loading here can start the poll before any view exists; until createView makes the
        // adapter, the handler only replaces skins.
        this.skins = loadSkins();
    }
}
