/*
 * Shows a skin's picture, title and one action button. The button applies the skin when the item
 * is local or when its unzipped folder already exists in the gallery directory; otherwise it
 * starts a download. A download checks the MD5 and writes to <gallery>/<skinId>.zip. On success, a
 * worker thread unzips it into the same path without ".zip", saves a LocalSkin row, and posts the
 * new button label to the main thread. skin and actionButton each hold only the item bound last,
 * so a later bind moves the label update to the newest button.
 */
package com.baidu.simeji.skins.content.adapter.binder;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.database.LocalSkin;
import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.simeji.App;
import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;
import com.baidu.simeji.skins.content.model.SkinInfoItem;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

/**
 * The head of a custom skin's detail: its picture, title and a button that downloads the skin
 * into the gallery, or applies it once it is there. skin holds the skin last bound; its download
 * reports to downloadListener.
 */
public final class SkinInfoBinder extends ItemBinder {

    public CustomDownloadItem.CustomDownloadSkin skin;
    private final FragmentActivity activity;
    /**
     * Bound to the looper of the thread that builds the binder, and used to bring the label change
     * back to it.
     */
    private final Handler handler = new Handler();
    /**
     * Only the button from the most recent bind; download callbacks change whichever button this
     * holds when they arrive.
     */
    private TextView actionButton;

    public final NetworkUtils.DownloadCallback downloadListener = new NetworkUtils.DownloadCallbackImpl() {
        @Override
        public void onSuccess(final NetworkUtils.DownloadInfo downloadInfo) {
            super.onSuccess(downloadInfo);
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // For example, ".../gallery/abc.zip" becomes ".../gallery/abc", the same
                    // folder that isDownloaded checks.
                    final String skinDir = downloadInfo.path.replace(".zip", "");
                    boolean unzipped;
                    try {
                        FileUtils.newUnZip(downloadInfo.path, skinDir);
                        unzipped = true;
                    } catch (Throwable t) {
                        // A half-written folder is removed, so isDownloaded does not treat a
                        // failed unzip as installed.
                        FileUtils.delete(skinDir);
                        unzipped = false;
                    }
                    if (unzipped) {
                        // The row lists the skin among the user's skins.
                        new LocalSkinDao(App.getInstance()).saveSkin(new LocalSkin(downloadInfo.local,
                                System.currentTimeMillis()));
                    }
                    final boolean done = unzipped;
                    // The unzip runs on a worker thread, so the view is changed through the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (actionButton != null) {
                                // A failed unzip puts the download label back, so the user can try
                                // again.
                                actionButton.setText(done ? R.string.gallery_apply : R.string.stamp_download);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo downloadInfo) {
            super.onFailed(downloadInfo);
            if (actionButton != null) {
                actionButton.setText(R.string.stamp_download);
            }
        }
    };

    public SkinInfoBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new InfoHolder(layout);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        InfoHolder holder = (InfoHolder) viewHolder;
        final SkinInfoItem info = (SkinInfoItem) item;
        skin = info.skin;
        actionButton = holder.button;
        Glide.with(activity).load(skin.thumbnail).into(holder.preview);
        holder.title.setText(skin.title);
        // The label reflects the state at bind time only.
        holder.button.setText(info.isLocalSkin || isDownloaded() ? R.string.gallery_apply : R.string.stamp_download);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked again at click time, since a download may have finished
                // after the bind.
                if (info.isLocalSkin || isDownloaded()) {
                    new CustomSkinEntry(skin.skinId).applyTheme(activity, 4);
                } else {
                    download();
                }
            }
        });
    }

    private String zipPath() {
        // For example, skin id "abc" gives <external files>/gallery/abc.zip.
        return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gallery").toString() + "/" + skin.skinId + ".zip";
    }

    private boolean isDownloaded() {
        // Only the unzipped folder counts as downloaded; a leftover zip on its own does not.
        return FileUtils.checkPathExist(zipPath().replace(".zip", ""));
    }

    /**
     * Fills the same fields as the cancel in the detail screen, so that cancel finds the download.
     */
    private void download() {
        NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, downloadListener);
        // The download is checked against the skin's zipMd5.
        info.checkMd5 = true;
        info.md5 = skin.zipMd5;
        info.link = skin.zip;
        info.path = zipPath();
        // local carries the skin id, which onSuccess turns into the LocalSkin row.
        info.local = skin.skinId;
        NetworkUtils.asyncDownload(info);
    }

    static final class InfoHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView title;
        final TextView button;

        /**
         * The views are built in code and stacked top to bottom: preview, then title, then button.
         */
        InfoHolder(LinearLayout layout) {
            super(layout);
            preview = new ImageView(layout.getContext());
            preview.setAdjustViewBounds(true);
            title = new TextView(layout.getContext());
            button = new TextView(layout.getContext());
            layout.addView(preview);
            layout.addView(title);
            layout.addView(button);
        }
    }
}
