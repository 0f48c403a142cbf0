/*
 * Shows a sticker pack's detail page: it parses a JSON extra into the sticker description, shows a
 * preview image, and fills a grid with the pack's stickers read from a preview zip that is reused
 * from disk or downloaded first. The preview zip and the installable package are separate
 * downloads with their own callbacks: detailDownloadCallback switches between the loading, failure
 * and grid views, while downloadCallback drives the download button's progress. On a successful
 * package download, downloadCallback registers the sticker and sets downloadPermitted, so the next
 * button press opens the apply dialog instead of downloading. Packs with downloadType 0 send the
 * user to the Play Store instead. The grid comes from the zip's config entry, whose layoutType,
 * sticker_type and sticker_num values choose the layout and the generated file names.
 */
package com.baidu.simeji.sticker;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.alredor.common.util.ShareHelper;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.itemdata.StickerItem;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.item.ZipStickerItem;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.DownloadButtonController;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zalbetia.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StickerDetailActivity extends BaseActivity implements View.OnClickListener {
    private StickerApplyDialog applyDialog;
    private StickerItemBean stickerData;
    private RecyclerView detailRecycler;
    private View loadFailView;
    private View loadingView;
    private View headerView;
    private View footerView;
    private String zipPath;
    private String stickerType;
    private int stickerNum;
    /**
     * Set only by a successful package download; once true, pressing the download button shows the
     * apply dialog instead of downloading again.
     */
    private boolean downloadPermitted;
    private DownloadButtonController downloadController;
    /**
     * Weakly held list of generated sticker file names, rebuilt by getStickerFileNames whenever it
     * is unset or has been collected.
     */
    private WeakReference<List<String>> stickerNamesCache = null;
    /**
     * Wall-clock times around the preview zip request; their difference is recorded as the request
     * duration in detailDownloadCallback.
     */
    private long requestStartTime = 0;
    private long requestEndTime = 0;
    /**
     * True when the from_sticker_recommend extra was set; such opens start the package download at
     * once and record an extra statistic when it succeeds.
     */
    private boolean fromRecommend;
    /**
     * Used by the share button: a failure records its reason and shows a not-supported toast, and
     * success needs no action.
     */
    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onShareFailed(String reason) {
            StatisticUtil.recordValue(200427, reason);
            ToastManager.getInstance().showToast(R.string.stamp_no_support, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShared() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own back, share and title views, so the base action bar is
        // hidden.
        actionBar.actionbarView.setVisibility(View.GONE);
        setContentView(R.layout.activity_sticker_detail);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.ll_refresh).setOnClickListener(this);
        detailRecycler = (RecyclerView) findViewById(R.id.detail_recycler);
        loadFailView = findViewById(R.id.load_fail);
        loadingView = findViewById(R.id.ll_loading);
        headerView = findViewById(R.id.header);
        footerView = findViewById(R.id.footer);
        Intent intent = getIntent();
        // The sticker description arrives as a JSON string in the data extra.
        stickerData = StickerItemBean.fromJson(intent.getStringExtra("data"));
        Button detailDownload = (Button) findViewById(R.id.sticker_detail_download);
        detailDownload.setOnClickListener(this);
        downloadController = new DownloadButtonController(detailDownload);
        // downloadType 0 means the button leads to the store, so its label says so; any other
        // value means an in-app download through checkStorageAndDownload.
        if (stickerData.downloadType == 0) {
            StatisticUtil.recordValue(200256, stickerData.packageName);
            detailDownload.setText(R.string.download_on_googleplay);
        } else {
            StatisticUtil.recordValue(200257, stickerData.packageName);
            detailDownload.setText(R.string.stamp_download);
        }

        if (stickerData != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(stickerData.title);
            ((TextView) findViewById(R.id.tv_top_title)).setText(stickerData.title);
            FrescoImageUtils.loadImage((SimpleDraweeView) findViewById(R.id.img_preview),
                                       Uri.parse(stickerData.previewImage), false);
            // The preview zip lives in the sticker_detail_zip external files directory under the
            // pack's package name, so each pack has one cached zip.
            zipPath = ExternalStrageUtil.getExternalFilesDir(this, "sticker_detail_zip").toString() +
                      "/" + stickerData.packageName;
            // A zip already on disk is shown right away; otherwise the preview zip is fetched and
            // shown later from detailDownloadCallback.
            if (new File(zipPath).exists()) {
                loadStickerPackage();
            } else {
                startDownload();
            }
            fromRecommend = intent.getBooleanExtra("from_sticker_recommend", false);
            // Opens from a recommendation start the package download without waiting for a button
            // press, still subject to the storage check.
            if (fromRecommend) {
                checkStorageAndDownload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mybox list is read as one string and matched by substring, so a pack already in it
        // is shown as downloaded each time the page resumes.
        String myboxList = AlredorMultiProcessPreference
                .getStringPreference(App.getInstance(), "key_sticker_mybox_sort_list", "");
        if (myboxList.contains(stickerData.packageName)) {
            downloadController.onDownloadSuccess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the package download when the page is destroyed.
        cancelDownload();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The apply dialog is dismissed and dropped when the page stops, so a later click creates
        // a fresh one.
        if (applyDialog != null && applyDialog.isShowing()) {
            applyDialog.dismiss();
            applyDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // FacebookDialog.updateCondition runs on both back paths: the system back key here and the
        // back icon in onClick.
        FacebookDialog.updateCondition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            FacebookDialog.updateCondition();
            // The back icon also cancels the package download before finishing.
            cancelDownload();
            finish();
            break;
        case R.id.iv_share:
            // share
            FileBinaryResource binaryResource = null;
            // Sharing reuses Fresco's disk-cached copy of the preview image, looked up with the
            // default cache key factory; if the image is not cached yet, for example because the
            // preview never loaded, a network-failure toast is shown instead.
            ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(stickerData.previewImage));
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
                    imageRequest, null);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                binaryResource = (FileBinaryResource) ImagePipelineFactory
                        .getInstance()
                        .getMainFileCache()
                        .getResource(cacheKey);
                if (binaryResource != null) {
                    File resource = binaryResource.getFile();
                    String filePath = resource.toString();
                    StatisticUtil.recordValue(200255, stickerData.packageName);

                    // The cached file is shared together with this fixed text through ShareHelper,
                    // and failures come back to shareCallback.
                    String shareText =
                            "\uD83D\uDC9EI found these cool stickers! #Facemoji https://play.google.com/store/apps/details?id=com.zalbetia&hl=en&reffer=mainsharesticker";

                    ShareHelper.shareFile(App.getInstance(), "PACKAGE_MORE", filePath, shareText, shareCallback);
                }
            } else {
                ToastManager.getInstance().showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);
            }
            break;
        case R.id.ll_refresh:
            startDownload();
            break;

        case R.id.sticker_detail_download:
            FacebookDialog.actionDone();
            // After a successful package download the button clears the storage-warning flag,
            // resets key_sticker_download to 0 and opens the apply dialog rather than downloading
            // again.
            if (downloadPermitted) {
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                                                                   "no_storage_permission_warning", false);
                AlredorMultiProcessPreference
                        .saveIntPreference(App.getInstance(), "key_sticker_download", 0);
                StatisticUtil.recordId(100358);
                String name = stickerData.packageName;
                applyDialog = new StickerApplyDialog(this);
                applyDialog.setApplyText(name);
                applyDialog.show();
                return;
            }

            // Both the store link and the in-app download need a network, so without one only a
            // toast is shown.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastManager.getInstance().showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);
                return;
            }

            if (stickerData.downloadType == 0) {
                StatisticUtil.recordValue(200378, StickerItem.createSource(stickerData.source));
                StatisticUtil.recordValue(200258, stickerData.packageName);

                // The store link carries the pack id plus a URL-encoded referrer, e.g.
                // id=pkg&referrer=packageName%3Dapp%26channel%3Dch%26from%3Dsrc, where %3D and %26
                // stand for = and & so the whole referrer stays one query parameter.
                String id = "id=" + stickerData.packageName;

                String from = "referrer=packageName%3D" + App.getInstance().getPackageName() + "%26channel%3D" +
                              App.getInstance().channel + "%26from%3D" + StickerItem.createSource(stickerData.source);
                String param = id + "&" + from;
                Uri storeUri = Uri.parse("market://details?" + param);
                Intent marketIntent = new Intent("android.intent.action.VIEW", storeUri);
                marketIntent.setPackage("com.android.vending");// 调用google play
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no Play Store app can handle the market link, the same parameters are retried
                // as a web link with the package restriction removed; if nothing handles that
                // either, the click does nothing.
                if (marketIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(marketIntent);
                } else {
                    storeUri = Uri.parse("https://play.google.com/store/apps/details?" + param);
                    marketIntent.setData(storeUri);
                    marketIntent.setPackage(null);
                    if (marketIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(marketIntent);
                    }
                }
            } else {
                checkStorageAndDownload();
            }
        }
    }

    /**
     * Fetches the preview zip to zipPath with MD5 checking while only the loading view is shown;
     * the result arrives in detailDownloadCallback. The refresh control on the failure view calls
     * this again.
     */
    private void startDownload() {
        detailRecycler.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("sticker_detail_request_time");
        NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, detailDownloadCallback);
        info.checkMd5 = true;
        info.md5 = stickerData.containerZipMd5;
        info.link = stickerData.containerZipUrl;
        info.path = zipPath;
        info.local = stickerData.packageName;
        // The start time is taken just before the asynchronous request so the recorded duration
        // covers the whole download.
        requestStartTime = System.currentTimeMillis();
        NetworkUtils.asyncDownload(info);
    }

    /**
     * Builds a DownloadInfo with the same URL, MD5 and path as checkStorageAndDownload and asks
     * NetworkUtils to cancel it; it describes the package download, not the preview zip.
     */
    private void cancelDownload() {
        NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, downloadCallback);
        info.checkMd5 = true;
        info.md5 = stickerData.apkMd5;
        info.link = stickerData.apkUrl;
        info.path = SkinDataManager.getStickerPath(App.getInstance(), stickerData.packageName);
        info.local = stickerData.packageName;

        NetworkUtils.cancelDownload(info);
    }

    /**
     * Shows the grid and reads the zip's config entry through ZipStickerConfigReader to set up the
     * adapter. A zip without a config entry, a non-numeric layoutType or sticker_num, or an
     * unreadable zip leaves the grid without an adapter; the last two are only logged.
     */
    private void loadStickerPackage() {
        detailRecycler.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        stopLoadingAnimation();
        try (ZipFile zipBundle = new ZipFile(zipPath)) {
            ZipEntry config = zipBundle.getEntry("config");
            if (config != null) {
                InputStream is = zipBundle.getInputStream(config);
                String configContent = FileUtils.readFileContent(new InputStreamReader(is));
                is.close();
                int layoutType = Integer.parseInt(ZipStickerConfigReader
                                                          .readConfigValue(configContent, "layoutType"));
                stickerType = ZipStickerConfigReader.readConfigValue(configContent,
                                                                     "sticker_type");
                stickerNum = Integer.parseInt(ZipStickerConfigReader
                                                      .readConfigValue(configContent, "sticker_num"));
                // The layout config gives a column count per orientation: landscape uses
                // landscapeColumns and any other orientation uses portraitColumns.
                StickerConfig layoutConfig = StickerLayoutFactory.forLayoutType(layoutType);
                StickerAdapter adapter = new StickerAdapter(this, layoutConfig, zipPath, stickerType);
                int span = layoutConfig.portraitColumns;
                if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                    span = layoutConfig.landscapeColumns;
                }
                detailRecycler.setLayoutManager(new GridLayoutManager(this, span));
                // Items are names generated from sticker_num and sticker_type rather than listed
                // from the zip's entries, so stickerNum and stickerType must be set first.
                adapter.setItems(getStickerFileNames());
                adapter.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // The header view is detached from its layout parent and reattached as the
                // adapter's header row so it scrolls with the grid.
                ViewUtils.removeFromParent(headerView);
                headerView.setPadding(0, 0, 0, 0);
                HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(this, adapter);
                headerFooterAdapter.init(detailRecycler);
                headerFooterAdapter.addHeaderView(headerView);
                detailRecycler.setAdapter(headerFooterAdapter);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names run from 1 to stickerNum, e.g. sticker_num 3 and sticker_type png give sticker1.png,
     * sticker2.png and sticker3.png; a stickerNum of 0 gives an empty list.
     */
    private List<String> getStickerFileNames() {
        if (stickerNamesCache == null || stickerNamesCache.get() == null) {
            List<String> stickerFileNames = new ArrayList<>();
            for (int i = 1; i <= stickerNum; i++) {
                String fileName = "sticker" + i + "." + stickerType;
                stickerFileNames.add(fileName);
            }
            stickerNamesCache = new WeakReference<>(stickerFileNames);
        }
        return stickerNamesCache.get();
    }

    /**
     * Spins the iv_loading image while the preview zip downloads; nothing happens if the layout
     * has no such view.
     */
    private void startLoadingAnimation() {
        ImageView loadingImage = (ImageView) findViewById(R.id.iv_loading);
        if (loadingImage != null) {
            Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.convenient_loading);
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    private void stopLoadingAnimation() {
        ImageView loadingImage = (ImageView) findViewById(R.id.page_loading_gif);
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }

    /**
     * On success the tracker is ended and the zip is shown, then the elapsed milliseconds are
     * recorded, e.g. a start of 1000 and an end of 1750 record 750.
     */
    private NetworkUtils.DownloadCallback detailDownloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        @Override
        public void onSuccess(NetworkUtils.DownloadInfo result) {
            JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("sticker_detail_request_time");
            loadStickerPackage();
            StatisticUtil.recordId(101004);
            requestEndTime = System.currentTimeMillis();
            StatisticUtil.recordValue(200683,
                                     String.valueOf(requestEndTime - requestStartTime)
            );
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo info) {
            // Leaves only the failure view, whose refresh control restarts the preview download.
            detailRecycler.setVisibility(View.GONE);
            loadFailView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            stopLoadingAnimation();
            StatisticUtil.recordId(100343);
        }
    };

    /**
     * Reports the installable package download on the download button.
     */
    private NetworkUtils.DownloadCallback downloadCallback = new NetworkUtils.DownloadCallbackImpl() {

        @Override
        public void onPending(NetworkUtils.DownloadInfo entry) {
            downloadController.onStartDownload();
            // Pending shows 5 percent so the bar starts visibly filled before any bytes arrive.
            downloadController.setDownloadPercent(5);
        }

        @Override
        public void onDownloading(NetworkUtils.DownloadInfo result, double progress) {
            // Non-positive progress is ignored so the bar stays at the pending 5 percent;
            // otherwise progress 0 to 100 is mapped onto 5 to 100, e.g. 50 becomes (int)(50 / 100
            // * 95 + 5) = (int)52.5 = 52.
            if(progress <= 0){
                return;
            }
            //从 5% 开始显示
            int realProgress = (int)(progress / 100 * 95 + 5);
            downloadController.setDownloadPercent(realProgress);
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadInfo entry) {
            // The package at the sticker path is registered with SkinDataManager, the button is
            // marked done, and downloadPermitted switches the next button press to the apply
            // dialog; key_sticker_download is set to 1 and the package name is saved beside it.
            SkinDataManager.getInstance().addSticker(new ZipStickerItem(SkinDataManager.getStickerPath(App.getInstance(), stickerData.packageName),
                                                                stickerData.packageName));
            downloadController.onDownloadSuccess();
            StatisticUtil.recordId(100351);
            downloadPermitted = true;
            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_sticker_download", 1);

            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_sticker_download_pkg", stickerData.packageName);
            if (fromRecommend) {
                StatisticUtil.recordId(100444);
            }
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo result) {
            // A failed package download resets the button and shows a network-failure toast.
            downloadController.onDownloadFailed();
            ToastManager.getInstance().showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);
            StatisticUtil.recordId(100344);
        }

        @Override
        public void onCanceled(NetworkUtils.DownloadInfo entry) {

        }

    };

    /**
     * Requires at least 10 MiB (10 * 1024 * 1024 = 10485760 bytes) free in external or internal
     * storage, then downloads the package to the sticker path with MD5 checking and reports to
     * downloadCallback; otherwise it only shows a storage toast and downloads nothing.
     */
    private void checkStorageAndDownload() {
        if (ExternalStrageUtil.haveAvaliableSize(10 * 1024 * 1024)
            || ExternalStrageUtil.haveAvaliableInnerSize(10 * 1024 * 1024)) {
            StatisticUtil.recordValue(200259, stickerData.packageName);
            String storePath = SkinDataManager.getStickerPath(App.getInstance(), stickerData.packageName);
            NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, downloadCallback);
            info.checkMd5 = true;
            info.md5 = stickerData.apkMd5;
            info.link = stickerData.apkUrl;
            info.path = storePath;
            info.local = stickerData.packageName;

            NetworkUtils.asyncDownload(info);
        } else {
            ToastManager.getInstance().showToast(String.format(getResources().getString(R.string.storage_no_avaliable_size_toast_content), "\uD83D\uDE18"), Toast.LENGTH_LONG);
        }
    }
}
