/*
 * Sends a chosen GIF into the editor, preferring files already on disk and downloading otherwise.
 * sendEntry tries, in order, the entry's local file, the image cache for the preview URL, and then
 * sendNetworkImage, which starts a download and posts sendRunnable as a fallback that sends the
 * cached preview if nothing has been sent yet. downloadCallback forwards events to the owner's
 * DownloadCallback, sends the file on success and restarts a failed current download. The shared
 * fields gifEntry, downloadInfo and sent tie these paths together, and cancel() runs before each
 * new send so old work does not act on the new entry. sendCallback records the outcome and, on
 * failure, commits the preview URL as text.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.os.Handler;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.InputController;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.diskcache.PreloadTask;
import com.baidu.simeji.common.diskcache.CacheFileEntry;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.GlideUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.inputview.convenient.gif.GifUtils;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.alredor.util.DebugLog;

public final class GifPageSender {
    /**
     * The owner's download listener; it may be null, and every forward checks it.
     */
    NetworkUtils.DownloadCallback callback;
    /**
     * Result listener given to GifUtils.sendGifToInput on every send path in this class.
     */
    ShareListener sendCallback = new ShareListener() {
        @Override
        public final void onShared() {
            if (DebugLog.DEBUG) {
                DebugLog.d("GifPageSender", "onSuccess: ");
            }
            // Type 2 marks entries that sendBean built with useMp4.
            if (gifEntry.type == 2) {
                StatisticUtil.recordId(100601);
            }
            // A sent GIF is added to the saved list only on success, and only when saveToCache was
            // left true by the constructor.
            if (saveToCache) {
                GifDataManager.addGifEntry(gifEntry.previewUrl, gifEntry.sendUrl, gifEntry.mp4Url);
            }
            StatisticUtil.recordId(100413);
            if (extraListener != null) {
                extraListener.onShared();
            }
        }

        @Override
        public final void onShareFailed(String reason) {
            if (DebugLog.DEBUG) {
                DebugLog.d("GifPageSender", "onFail: ");
            }
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            // Without an input method there is nowhere to commit, so the extra listener is not
            // told either.
            if (ime == null) {
                return;
            }

            InputController composingState = ime.getComposingState();
            // When shifted, the typed word (or the composing word if none) is committed with a
            // space and the preview URL. Otherwise only the URL is committed; the cursor goes
            // after it.
            if (composingState != null && composingState.isShifted()) {
                String typedWord = composingState.getTypedWord();
                String composingWord = composingState.getComposingWord();
                String content = (typedWord != null ? typedWord : composingWord) + " " + gifEntry.previewUrl;
                ime.getCurrentInputConnection().commitText(content, 1);
            } else {
                ime.getCurrentInputConnection().commitText(gifEntry.previewUrl, 1);
            }

            if (extraListener != null) {
                extraListener.onShareFailed(reason);
            }
        }
    };
    /**
     * Entry of the latest sendEntry call; sendRunnable and sendCallback read it later, so pending
     * work must be cancelled before it is replaced.
     */
    GifLocalEntry gifEntry;
    private Handler handler;
    /**
     * Current download, tagged with the tile position. cancel() nulls it, which also stops
     * onFailed from restarting it.
     */
    NetworkUtils.DownloadInfo downloadInfo;
    ShareListener extraListener;
    Keyboard2 keyboard;
    boolean saveToCache;
    /**
     * Read once at construction; it picks the bean URLs in sendBean and is recorded with the
     * download statistics.
     */
    int networkType;
    /**
     * Set once a GIF for the current download has gone to the editor; it keeps sendRunnable from
     * sending again and stops restarts in onFailed.
     */
    boolean sent;
    private Runnable sendRunnable = new Runnable() {
        @Override
        public final void run() {
            // Runs on the main handler, either 3000 ms after a download starts or at once on
            // screens 480 or 720 pixels wide.
            if (!sent) {
                String path = GlideUtils.getCacheFilePath(gifEntry.previewUrl);
                if (!TextUtils.isEmpty(path)) {
                    // Sending the cached preview makes the download unneeded, so it is cancelled
                    // and sent is set before the send.
                    NetworkUtils.cancelDownload(downloadInfo);
                    sent = true;
                    if (DebugLog.DEBUG) {
                        DebugLog.d("GifPageSender", "send Local img");
                    }
                    // The preview file is sent with the download's link, so the URL passed along
                    // is still the one chosen for sending.
                    GifUtils.sendGifToInput(path, downloadInfo.link, keyboard, sendCallback, "keyboard_gif");
                    StatisticUtil.recordIntValue(200140, 0);
                    return;
                }
                // With no cached preview yet, a background GifFileCheckTask is started for the
                // preview URL instead.
                WorkerThreadPool.getInstance().execute(new GifFileCheckTask(App.getInstance(), gifEntry.previewUrl), true);
            }
        }
    };

    public GifPageSender(Keyboard2 keyboard, NetworkUtils.DownloadCallback callback) {
        // Defaults: no extra listener, and successful sends are saved to the cache.
        this(keyboard, callback, null);
    }

    public GifPageSender(Keyboard2 keyboard, NetworkUtils.DownloadCallback callback, ShareListener extraListener) {
        this(keyboard, callback, extraListener, true);
    }

    public GifPageSender(Keyboard2 keyboard, NetworkUtils.DownloadCallback callback, ShareListener extraListener, boolean saveToCache) {
        // Main-thread handler, so posting sendRunnable and removing it in cancel() use one queue.
        this.handler = CommonUtils.getMainHandler();
        this.keyboard = keyboard;
        this.callback = callback;
        networkType = NetworkUtils.getNetworkType(App.getInstance());
        this.saveToCache = saveToCache;
        this.extraListener = extraListener;
    }

    public final void sendEntry(GifLocalEntry entry, int position) {
        // A null entry, a negative position or a missing keyboard makes the call do nothing.
        if (entry != null && position >= 0 && this.keyboard != null) {
            this.gifEntry = entry;
            // gifEntry is replaced first, then cancel() drops the previous download and any
            // pending sendRunnable, which would otherwise act on the new gifEntry they share.
            cancel();
            // When commitIfUnsupported returns true the entry is taken as handled and nothing is
            // sent here.
            if (!GifUtils.commitIfUnsupported(this.gifEntry)) {
                if (GifUtils.isLocalFileExists(this.gifEntry)) {
                    DebugLog.d("GifPageSender", "send Local img");
                    GifUtils.sendGifToInput(GifUtils.getLocalPath(this.gifEntry), GifUtils.getSendableUrl(this.gifEntry), this.keyboard, this.sendCallback, "keyboard_gif");
                    // Statistic 200140 records the source: 1 for a local GIF file, 2 for an mp4
                    // entry, 0 for the cached preview sent by sendRunnable.
                    StatisticUtil.recordIntValue(200140, GifUtils.isMp4Entry(this.gifEntry) ? 2 : 1);
                } else {
                    // The image cache is looked up by preview URL, so it can stand in only when
                    // the URL to send is that same preview URL.
                    if (TextUtils.equals(GifUtils.getSendableUrl(this.gifEntry), this.gifEntry.previewUrl)) {
                        String path = GlideUtils.getCacheFilePath(this.gifEntry.previewUrl);
                        if (path != null) {
                            DebugLog.d("GifPageSender", "send Local img");
                            GifUtils.sendGifToInput(path, this.gifEntry.sendUrl, this.keyboard, this.sendCallback, "keyboard_gif");
                            StatisticUtil.recordIntValue(200140, 1);
                            return;
                        }
                    }
                    sendNetworkImage(position);
                }
            }
        }
    }

    public final void sendBean(GifBean bean, int position, boolean useMp4) {
        if (bean != null && position >= 0 && this.keyboard != null) {
            GifLocalEntry entry;
            int type = this.networkType;
            if (useMp4) {
                // The fourth argument 2 is the mp4 type that sendCallback counts separately.
                entry = new GifLocalEntry(GifBeanUtils.getPreviewUrl(bean, type), GifBeanUtils.getDisplayUrl(bean, type), GifBeanUtils.getMp4Url(bean), 2);
            } else {
                entry = new GifLocalEntry(GifBeanUtils.getPreviewUrl(bean, type), GifBeanUtils.getDisplayUrl(bean, type), GifBeanUtils.getMp4Url(bean));
            }
            this.sendEntry(entry, position);
        }
    }

    private void sendNetworkImage(int position) {
        // Example: a screen 1080 pixels wide downloads the file and waits up to 3000 ms for it;
        // one 720 pixels wide skips the download.
        if (DisplayUtils.getScreenWidth() != 480 && DisplayUtils.getScreenWidth() != 720) {
            // Only one download runs at a time: a previous one is stopped before downloadInfo is
            // replaced.
            if (this.downloadInfo != null) {
                NetworkUtils.cancelDownload(this.downloadInfo);
            }
            StatisticUtil.recordIntValue(200315, this.networkType);
            // The position Integer is the download's tag; owners read it back to find the tile.
            this.downloadInfo = new NetworkUtils.DownloadInfo(Integer.valueOf(position), downloadCallback);
            this.downloadInfo.link = GifUtils.getSendableUrl(gifEntry);
            this.downloadInfo.path = GifUtils.getLocalPath(gifEntry);
            this.sent = false;
            // If PreloadTask has an entry for the send directory, it is trimmed before each new
            // file is written.
            CacheFileEntry entry = PreloadTask.getInstance().findEntry(GifDataManager.getGifSendDir());
            if (entry != null) {
                entry.trim();
            }
            NetworkUtils.asyncDownload(this.downloadInfo);
            // If the download has not sent within 3000 ms, sendRunnable may send the cached
            // preview instead; whichever path sends first sets sent.
            this.handler.postDelayed(this.sendRunnable, 3000);
            return;
        }
        // On these screen sizes no download is started; the cached preview is sent right away
        this.downloadInfo = new NetworkUtils.DownloadInfo(Integer.valueOf(position), downloadCallback);
        this.downloadInfo.link = GifUtils.getSendableUrl(gifEntry);
        this.downloadInfo.path = GifUtils.getLocalPath(gifEntry);
        this.sent = false;
        CacheFileEntry entry = PreloadTask.getInstance().findEntry(GifDataManager.getGifSendDir());
        if (entry != null) {
            entry.trim();
        }
        // Posted rather than run directly, so a cancel() later in the same main-thread turn still
        // removes it.
        this.handler.post(this.sendRunnable);
    }

    public final void cancel() {
        // Can be called with nothing pending; it then only removes a callback that is not queued.
        if (this.downloadInfo != null) {
            NetworkUtils.cancelDownload(this.downloadInfo);
            this.downloadInfo = null;
        }
        this.handler.removeCallbacks(this.sendRunnable);
    }

    /**
     * Wraps the owner's callback: each event is forwarded, and success and failure also drive the
     * send and the restart here.
     */
    private NetworkUtils.DownloadCallback downloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        @Override
        public final void onPending(NetworkUtils.DownloadInfo downloadInfo) {
            StatisticUtil.recordIntValue(200413, networkType);
            if (callback != null) {
                callback.onPending(downloadInfo);
            }
        }

        @Override
        public final void onCanceled(NetworkUtils.DownloadInfo downloadInfo) {
            if (callback != null) {
                callback.onCanceled(downloadInfo);
            }
        }

        @Override
        public final void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
            StatisticUtil.recordIntValue(200414, networkType);
            StatisticUtil.recordIntValue(200316, networkType);
            // The owner hears of success before the send, so its tile leaves the downloading state
            // first.
            if (callback != null) {
                callback.onSuccess(downloadInfo);
            }
            sent = true;
            if (DebugLog.DEBUG) {
                DebugLog.d("GifPageSender", "send Network img");
            }
            GifUtils.sendGifToInput(downloadInfo.path, downloadInfo.link, keyboard, sendCallback, "keyboard_gif");
            // The link suffix decides the statistic: ".mp4" records 2, anything else 1.
            if (downloadInfo.link.endsWith(".mp4")) {
                StatisticUtil.recordIntValue(200140, 2);
            } else {
                StatisticUtil.recordIntValue(200140, 1);
            }
        }

        @Override
        public final void onFailed(NetworkUtils.DownloadInfo downloadInfo) {
            // A failure is passed on only if the GIF was already sent, or the info is null or no
            // longer the current download, after cancel() or a newer send.
            if (sent || downloadInfo == null || GifPageSender.this.downloadInfo == null || !downloadInfo.equals(GifPageSender.this.downloadInfo)) {
                if (callback != null) {
                    callback.onFailed(downloadInfo);
                }
                return;
            }
            // Otherwise the same download is started again, and repeated failures keep restarting
            // it until it is sent, cancelled or replaced.
            NetworkUtils.asyncDownload(GifPageSender.this.downloadInfo);
        }
    };
}
