/*
 * Binds the header of a skin detail screen: a preview image and a single button that applies the
 * skin, opens a store listing or downloads a zip. bindItem stores the shown SkinItem in the shared
 * skinItem field and looks it up by name in SkinThemeManager.skinList to set installedSkin. It
 * then puts DownloadButtonController into its initial, apply or applied state. A click applies
 * installedSkin when its files are complete; otherwise it opens the store for downloadType 0 or
 * calls doDownload for other types. downloadCallback moves the progress bar, unzips on a worker
 * thread, registers the new skin and posts back through handler to refresh the adapter.
 * packageListener funnels package events into packageChangeListener, which refreshes only for the
 * shown skin.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.simeji.common.OnPackageChangeListener;
import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.skins.GalleryListFragment;
import com.baidu.alredor.skins.SkinIdSigner;
import com.baidu.alredor.skins.SkinKeyboardPreviewFragment;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.simeji.skins.content.model.SkinHeaderItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import app.gallery.drawable.GalleryLoadingDrawable;
import com.baidu.alredor.theme.recover.DownloadSkinRecoverHelper;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.DownloadButtonController;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.bumptech.glide.Glide;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class SkinDetailDelegate extends ItemBinder {

    /**
     * Created lazily by the first bindItem and reused afterwards. The download callbacks test it
     * for null because they can fire before any bind has happened.
     */
    public DownloadButtonController downloadButtonController;
    /**
     * Cleared and recomputed on every bindItem. Null means the shown skin is not in skinList,
     * which sends a click to the store or download path instead of applying.
     */
    public SkinEntry installedSkin;
    /**
     * Refreshes only when the changed package is the shown skin's packageName.
     */
    public OnPackageChangeListener packageChangeListener = new OnPackageChangeListener() {
        @Override
        public void onPackageChanged(String packageName) {
            // Does nothing until bindItem has set skinItem. Events for other packages are ignored.
            if (skinItem != null && skinItem.packageName.equals(packageName)) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Forwards every change of an installed package to packageChangeListener.
     */
    public PackageReceiver.PackageListener packageListener = new PackageReceiver.PackageListener() {
        @Override
        public void onPackageAdded(String name) {
            packageChangeListener.onPackageChanged(name);
        }

        @Override
        public void onPackageFullyRemoved(String name) {
            packageChangeListener.onPackageChanged(name);
        }

        @Override
        public void onPackageReplaced(String name) {
            packageChangeListener.onPackageChanged(name);
        }
    };
    /**
     * A plain Handler is bound to the looper of the thread that builds this delegate. Results from
     * worker threads are posted through it before they touch views or the adapter.
     */
    Handler handler = new Handler();
    NetworkUtils.DownloadCallback downloadCallback = new NetworkUtils.DownloadCallbackImpl() {

        @Override
        public void onPending(NetworkUtils.DownloadInfo downloadinfo) {
            if (downloadButtonController != null) {
                // Switches the button into download mode at 5% so the bar shows movement before
                // any progress arrives.
                downloadButtonController.onStartDownload();
                downloadButtonController.setDownloadPercent(5);
            }
        }

        @Override
        public void onDownloading(NetworkUtils.DownloadInfo downloadinfo, double totalsize) {
            // Progress values of zero or below are ignored, so the bar keeps its last value.
            if (totalsize <= 0) {
                return;
            }
            // map the download progress onto 5..100
            int progress = (int) (totalsize / 100 * 95 + 5);
            // With totalsize 50 the result is 50/100*95+5 = 52.5, cast to 52; with 100 it is 100.
            if (downloadButtonController != null) {
                downloadButtonController.onStartDownload();
                downloadButtonController.setDownloadPercent(progress);
            }
        }

        @Override
        public void onSuccess(final NetworkUtils.DownloadInfo downloadInfo) {
            StatisticUtil.recordId(100691);

            // Unzipping, the backup and the skin list update run on WorkerThreadPool, so this file
            // I/O stays off the thread that delivered onSuccess.
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    // The zip is extracted into a folder of the same name without ".zip", e.g.
                    // gallery/pkg.zip goes into gallery/pkg.
                    String zipOutRootDir = downloadInfo.path.replace(".zip", "");
                    // unzipping is retried once before giving up
                    try {
                        FileUtils.newUnZip(downloadInfo.path, zipOutRootDir);
                        result = true;
                    } catch (Throwable throwable) {
                        try {
                            FileUtils.newUnZip(downloadInfo.path, zipOutRootDir);
                            result = true;
                        } catch (Throwable t) {
                            // After the second failure the partly extracted folder is deleted and
                            // result stays false.
                            FileUtils.delete(zipOutRootDir);
                        }
                    }

                    File gallery = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery");
                    // skinName is the folder path relative to the gallery directory, e.g.
                    // "<gallery>/pkg" becomes "pkg".
                    String skinName = zipOutRootDir.replace(gallery.toString() + "/", "");
                    // A backup is made only after a successful unzip with non-empty names, and it
                    // is skipped for paths that start with /data.
                    if (result && !TextUtils.isEmpty(skinName) && !TextUtils.isEmpty(downloadInfo.path)
                            && !downloadInfo.path.startsWith("/data")) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("ThemeRecoverCallbackManager", "backupSkin theme : " + downloadInfo.path);
                        }
                        DownloadSkinRecoverHelper.backupDownloadSkin(skinName);
                    }
                    if (result) {
                        // The entry is built from the skinItem field as it stands when the unzip
                        // ends.
                        final SkinEntry skin = new OnlineSkinEntry(skinItem.packageName);
                        SkinThemeManager skinThemeManager = SkinThemeManager.getInstance();
                        // The new skin goes to the front of skinList and is saved only when its
                        // folder really exists. The button below still switches to "apply"
                        // whenever the unzip succeeded.
                        if (FileUtils.checkPathExist(((OnlineSkinEntry) skin).getSkinPath())) {
                            skinThemeManager.skinList.add(0, skin);
                            skinThemeManager.saveLocalSkin(skin.skinName, true);
                            skinThemeManager.refresh();
                        }
                        // This code runs on the worker thread, so the button and adapter updates
                        // are posted to handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadButtonController != null) {
                                    downloadButtonController.onWaiting(App.getInstance().getResources().getString(R.string.gallery_apply));
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // On failure the adapter is still refreshed, so bindItem redraws the
                        // button from the unchanged skinList.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo downloadinfo) {
            // A failed download resets the button, shows a network toast and records the event. A
            // cancel below only resets the button.
            if (downloadButtonController != null) {
                downloadButtonController.onDownloadFailed();
            }
            ToastManager.getInstance().showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);
            StatisticUtil.recordId(100355);
        }

        @Override
        public void onCanceled(final NetworkUtils.DownloadInfo downloadInfo) {
            super.onCanceled(downloadInfo);
            if (downloadButtonController != null) {
                downloadButtonController.onDownloadFailed();
            }
        }
    };
    /**
     * Holds the item last passed to bindItem. The package listeners, the download callback, the
     * click handler and cancelDownload all read this one shared field.
     */
    SkinItem skinItem;
    /**
     * Hosts the keyboard preview fragment and is passed to SkinManager.prepare when applying a
     * skin.
     */
    public FragmentActivity fragmentActivity;

    public SkinDetailDelegate(FragmentActivity fragmentActivity){
        this.fragmentActivity = fragmentActivity;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.item_skin_detail_head, container, false);
        return new SkinDetailHolder(view);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SkinDetailHolder detailHolder = (SkinDetailHolder) holder;
        SkinHeaderItem skinHeaderItem = (SkinHeaderItem) item;

        final Context context = detailHolder.itemView.getContext();

        SkinThemeManager skinThemeManager = SkinThemeManager.getInstance();
        skinItem = skinHeaderItem.skinItem;

        // The controller wraps the button of the first holder bound. Later binds keep using that
        // same controller.
        if (downloadButtonController == null) {
            downloadButtonController = new DownloadButtonController(detailHolder.downloadButton);
        }
        String skinName = this.skinItem.packageName;
        boolean isInstall = false;
        // A skin counts as installed when an entry in skinList has the same name as packageName.
        for (SkinEntry skinEntry : skinThemeManager.skinList) {
            if (skinEntry.skinName.equals(skinName)) {
                isInstall = true;
                break;
            }
        }
        // Cleared first so that a skin removed since the last bind falls back to the store or
        // download path.
        installedSkin = null;
        if (isInstall) {
            String packageName = skinItem.packageName;
            for (SkinEntry skinEntry : skinThemeManager.skinList) {
                if (skinEntry.skinName.equals(packageName)) {
                    installedSkin = skinEntry;
                    break;
                }
            }
        }
        // downloadType is parsed as an integer, and Integer.valueOf throws NumberFormatException
        // on non-numeric text. Type 0 is treated as a store listing, which the click opens in the
        // market; any other value downloads a zip.
        if (Integer.valueOf(skinItem.downloadType) == 0) {
            StatisticUtil.recordId(100353);
            detailHolder.downloadButton.setText(R.string.download_on_googleplay);
            if (installedSkin != null && installedSkin instanceof ApkSkinEntry) {
                detailHolder.downloadButton.setCompoundDrawables(null, null, null, null);
            }
        } else {
            StatisticUtil.recordId(100347);
            detailHolder.downloadButton.setCompoundDrawables(null, null, null, null);
        }

        // onInit resets the button before the apply or applied state is set, so a reused
        // controller drops the state of an earlier item.
        downloadButtonController.onInit();
        if (installedSkin != null) {
            if (installedSkin.isApplied()) {
                downloadButtonController.onApplied();
            } else {
                downloadButtonController.onApply();
            }
        }


        // start is already below count, so start % count equals start. The header gets one
        // time-based palette color as its rounded loading placeholder.
        int start = (int) (System.currentTimeMillis() % GalleryListFragment.placeholderColors.length);
        int count = GalleryListFragment.placeholderColors.length;
        int placeholderColor = GalleryListFragment.placeholderColors[start % count];
        RoundedColorDrawable drawable = new GalleryLoadingDrawable(context, context.getResources().getColor(placeholderColor));
        drawable.setRadius(DisplayUtils.dipToPx(context, 2.0F));

        // detailPreviewImg is preferred and bannerUrl is the fallback. When both are empty no
        // image is loaded.
        if (!TextUtils.isEmpty(skinItem.detailPreviewImg)) {
            Glide.with(context).load(skinItem.detailPreviewImg).placeholder(drawable).error(R.drawable.keyboard_error_placeholder).listener(new com.bumptech.glide.request.RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                    // On a load failure a toast is shown. Returning false lets Glide go on and
                    // display the error drawable.
                    String string = String.format(context.getResources().getString(R.string.skin_detail_error_toast), "\uD83D\uDE2D");
                    ToastManager.getInstance().showToast(string, Toast.LENGTH_SHORT);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(detailHolder.previewImage);
        } else if (!TextUtils.isEmpty(skinItem.bannerUrl)) {
            Glide.with(context).load(skinItem.bannerUrl).placeholder(drawable).error(R.drawable.keyboard_error_placeholder).listener(new com.bumptech.glide.request.RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                    String string = String.format(context.getResources().getString(R.string.skin_detail_error_toast), "\uD83D\uDE2D");
                    ToastManager.getInstance().showToast(string, Toast.LENGTH_SHORT);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(detailHolder.previewImage);
        }

        // The listener is set again on every bind. It reads installedSkin and skinItem when the
        // click happens, not when the bind happens.
        detailHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a downloaded skin is only usable while its config and drawables exist
                boolean isNormalSkin = true;
                if (installedSkin instanceof OnlineSkinEntry) {
                    OnlineSkinEntry onlineSkin = (OnlineSkinEntry) installedSkin;
                    // The config file checked is "<skinPath>/res/xml/skin_<skinId>_config.xml".
                    // Entries that are not OnlineSkinEntry skip this check and count as complete.
                    File skinFile = new File(onlineSkin.getSkinPath() + "/res/xml/skin_" + onlineSkin.skinId + "_config.xml");
                    String skinDrawablePath = onlineSkin.getSkinPath() + "/res/drawable";
                    isNormalSkin = skinFile.exists() && FileUtils.checkPathExist(skinDrawablePath);
                }
                // An installed online skin with missing files falls to the else branch, so it is
                // fetched again like a skin that is not installed.
                if (installedSkin != null && isNormalSkin) {
                    final SkinEntry skin = installedSkin;
                    handler.post(new Runnable() {
                        public void run() {
                            StatisticUtil.recordId(100693);
                            if (skin instanceof OnlineSkinEntry) {
                                StatisticUtil.recordId(100692);
                            }
                            InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                            skin.applyTheme(App.getInstance(), 2);
                            // The keyboard preview is shown only when this input method is both
                            // enabled and currently selected. Otherwise SkinManager.prepare is
                            // called with the activity.
                            if (InputMethodUtils.isImeEnabled(App.getInstance(), imm) && InputMethodUtils.isCurrentImeSelected(App.getInstance(), imm)) {
                                FragmentActivity activity = fragmentActivity;
                                // Below JELLY_BEAN_MR2 the isDestroyed check is skipped and the
                                // preview is always attempted.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                                        || !activity.isDestroyed()) {
                                    try {
                                        SkinKeyboardPreviewFragment previewFragment = (SkinKeyboardPreviewFragment)
                                                activity.getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
                                        // A fragment already registered under the tag is reused
                                        // and is only added when it is not attached yet, so
                                        // repeated clicks do not stack previews.
                                        if (previewFragment == null) {
                                            previewFragment = new SkinKeyboardPreviewFragment();
                                        }
                                        if (!previewFragment.isAdded()) {
                                            previewFragment.skin = skin;
                                            previewFragment.isShareEnabled = false;
                                            previewFragment.isShareFailed = true;
                                            previewFragment.applySkin = true;
                                            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, previewFragment, "SkinKeyboardPreviewFragment").commit();
                                        }
                                        StatisticUtil.recordId(100098);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (fragmentActivity != null) {
                                SkinManager.getInstance().prepare(fragmentActivity);
                            }
                            // Runs on both branches, so the button shows "applied" whether or not
                            // the preview opened.
                            downloadButtonController.onApplied();
                        }
                    });
                } else {
                    FacebookDialog.actionDone();
                    final SkinItem skinItem = SkinDetailDelegate.this.skinItem;
                    if (Integer.valueOf(skinItem.downloadType) == 0) {
                        StatisticUtil.recordValue(200272, SkinDetailDelegate.this.skinItem.packageName);
                        StatisticUtil.recordValue(200377, SkinItem.createSource(skinItem.source));
                        // params is "id=<packageName>", plus a referrer built by createSource when
                        // source is non-empty.
                        String params = "id=" + skinItem.packageName;
                        if (!TextUtils.isEmpty(skinItem.source)) {
                            params += "&referrer=" + SkinItem.createSource(skinItem.source);
                        }
                        Uri uri = Uri.parse("market://details?" + params);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // First tries the market app itself. If no activity resolves or
                        // startActivity throws, it falls back to the https store page with no
                        // package restriction. If that does not resolve either, nothing opens.
                        intent.setPackage("com.android.vending");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + params));
                                intent.setPackage(null);
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(intent);
                                }
                            }
                        } else {
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + params));
                            intent.setPackage(null);
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                        // Report Googleplay Download Count
                        {
                            // Reports the store click on a background task. The request carries
                            // the skin id, the current time in milliseconds and SkinIdSigner's
                            // signature of that time string.
                            Task.callInBackground(new Callable<Object>() {
                                @Override
                                public Object call() {
                                    String skinId = SkinDetailDelegate.this.skinItem.id;
                                    String url = ServerConfig.ApiUrls.reportDownloadUrl;
                                    String time = System.currentTimeMillis() + "";
                                    String skinIdSign = SkinIdSigner.sign(time);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("skin_id", skinId);
                                    params.put("time", time);
                                    params.put("sign", skinIdSign);
                                    NetworkUtils.post(url, params);
                                    return null;
                                }
                            });
                        }
                        // Returns here so a store-listed skin never reaches doDownload.
                        return;
                    }
                    StatisticUtil.recordValue(200271, SkinDetailDelegate.this.skinItem.packageName);
                    doDownload(context, skinItem);
                }
            }
        });
    }

    private void doDownload(Context context, SkinItem skinItem) {
        boolean isDown = true;
        // Checks for a network connection first, then for 10 MiB (10*1024*1024 bytes) of free
        // external space. Each failed check shows its own toast and stops the download.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastManager.getInstance().showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);
            isDown = false;
        } else if (!ExternalStrageUtil.haveAvaliableSize(10 * 1024 * 1024)) {
            String content = String.format(context.getResources().getString(R.string.storage_no_avaliable_size_toast_content), "\uD83D\uDE18");
            ToastManager.getInstance().showToast(content, Toast.LENGTH_LONG);
            isDown = false;
        }
        if (isDown) {
            String path = galleryZipPath(context, skinItem.packageName);
            // A packageName that resolves outside the gallery directory yields null, and the download
            // is silently skipped.
            if (path == null) {
                return;
            }
            // MD5 checking is turned on against md5Apk. Progress and the result come back through
            // downloadCallback.
            NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, downloadCallback);
            info.checkMd5 = true;
            info.md5 = skinItem.md5Apk;
            info.link = skinItem.apk;
            info.path = path;
            info.local = skinItem.packageName;
            NetworkUtils.asyncDownload(info);
        }
    }

    /**
     * Returns the zip path for packageName inside the external "gallery" directory. Returns null when
     * the canonical zip path falls outside that directory, for example for "../x", or when
     * resolving the path throws IOException.
     */
    private static String galleryZipPath(Context context, String packageName) {
        File gallery = ExternalStrageUtil.getExternalFilesDir(context, "gallery");
        File zip = new File(gallery, packageName + ".zip");
        try {
            String base = gallery.getCanonicalPath() + File.separator;
            if (!zip.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return gallery.toString() + "/" + packageName + ".zip";
    }

    /**
     * Rebuilds a DownloadInfo with the same fields that doDownload uses for the current skinItem
     * and passes it to NetworkUtils.cancelDownload. It does nothing before the first bind or when
     * the path is rejected.
     */
    public final void cancelDownload(Context context) {
        if (skinItem != null) {
            String path = galleryZipPath(context, skinItem.packageName);
            if (path == null) {
                return;
            }
            NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, downloadCallback);
            info.checkMd5 = true;
            info.md5 = skinItem.md5Apk;
            info.link = skinItem.apk;
            info.path = path;
            info.local = skinItem.packageName;
            NetworkUtils.cancelDownload(info);
        }
    }

    /**
     * Holds the preview image and the text view used as the download button, both found in
     * item_skin_detail_head.
     */
    public static final class SkinDetailHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView downloadButton;

        public SkinDetailHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.skin_detail_head);
            downloadButton = (TextView) view.findViewById(R.id.skin_download);
        }
    }
}
