/*
 * Keeps a list of up to 24 recently sent GifLocalEntry items, stored as a Gson JSON array in
 * history.txt under the GIF directory, and shows them in a grid. The constructor loads the file.
 * bindItem moves an entry to the front and sets the dirty flag; loadItems writes the file when
 * dirty, and detaching always writes it. createView wraps either the grid or an empty view in a
 * FrameLayout, and refreshAdapter swaps the grid in once entries exist. Taps send type 0 entries
 * through GifPageSender and type 1 entries as local files via GifUtils. migrateHistory rewrites an
 * older nested-array file into the Gson form.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.inputview.convenient.gif.GifUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GifItemViewHolder;
import com.baidu.alredor.inputview.convenient.gif.widget.LocalGifAdapter;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class GifHistoryPage extends ItemPage implements NetworkUtils.DownloadCallback {

    /**
     * Newest first and capped at 24. bindItem removes an equal entry before adding and loadHistory
     * skips equal entries, so equals decides what counts as a duplicate.
     */
    protected List<GifLocalEntry> historyEntries = new ArrayList<>();

    private GifLocalEntry selectedEntry;
    private GifPageSender gifSender;
    /**
     * Held weakly, so getAdapter returns null before createView or after the adapter has been
     * collected; callers check for that.
     */
    private WeakReference<LocalGifAdapter> historyAdapterRef;

    /**
     * Passed to the sender for type 0 sends: a failure records its reason and shows a toast.
     */
    private ShareListener gifSendCallback = new ShareListener() {
        @Override
        public void onShareFailed(String reason) {
            StatisticUtil.recordValue(200417, reason);
            ToastManager.getInstance().showToast(R.string.gif_no_support, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShared() {
            StatisticUtil.recordId(100069);
        }
    };

    public GifHistoryPage(com.android.inputmethod.keyboard.Keyboard2 keyboard2) {
        super();
        loadHistory();
        gifSender = new GifPageSender(keyboard2, this, gifSendCallback, false);
    }

    private void handleDownloadDone(NetworkUtils.DownloadInfo info) {
        Object object = NetworkUtils.DownloadInfo.getObject(info);
        int position = (int) object;
        // The selection is cleared and the cell indicator reset only while the adapter is still
        // reachable.
        if (historyAdapterRef != null && historyAdapterRef.get() != null) {
            historyAdapterRef.get().selectedPosition = -1;
            setItemDownloading(position, false);
        }
    }

    private void setItemDownloading(int position, boolean loading) {
        // Acts only when the page view is a RecyclerView and the position is currently laid out.
        if (view != null && view instanceof RecyclerView) {
            RecyclerView listView = (RecyclerView) view;
            View target = listView.getLayoutManager()
                    .findViewByPosition(position);
            if (target != null) {
                if (listView.getChildViewHolder(target) != null) {
                    GifItemViewHolder holder = (GifItemViewHolder) listView.getChildViewHolder(target);
                    if (holder != null) {
                        holder.setDownloading(loading);
                    }
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Hiding the page cancels the sender's pending work.
            gifSender.cancel();
        }
    }

    @Override
    public void onPending(NetworkUtils.DownloadInfo info) {
        Object object = NetworkUtils.DownloadInfo.getObject(info);
        if (object instanceof Integer) {
            int position = (int) object;
            getAdapter().selectedPosition = position;
            setItemDownloading(position, true);
        }
    }

    @Override
    public void onDownloading(NetworkUtils.DownloadInfo info, double progress) {

    }

    @Override
    public void onSuccess(NetworkUtils.DownloadInfo info) {
        handleDownloadDone(info);
    }

    @Override
    public void onFailed(NetworkUtils.DownloadInfo info) {
        handleDownloadDone(info);
    }

    @Override
    public void onCanceled(NetworkUtils.DownloadInfo info) {
        handleDownloadDone(info);
    }

    @Override
    public View createView(Context context) {
        View root = View.inflate(context, R.layout.page_gif_no_load_recycle, null);
        RecyclerView listView = root.findViewById(R.id.recycler);
        final int deviceType = context.getResources().getConfiguration().orientation;
        // Two columns in portrait and three otherwise, read once when the view is created.
        GridLayoutManager layoutManager = new GridLayoutManager(context, deviceType == Configuration.ORIENTATION_PORTRAIT ? 2 : 3);
        listView.setLayoutManager(layoutManager);
        LocalGifAdapter adapter = new LocalGifAdapter(context);
        // The adapter is given this page's own list; refreshAdapter calls setEntries again after
        // the list changes.
        adapter.setEntries(historyEntries);
        adapter.clickListener = itemClickListener;
        listView.setAdapter(adapter);
        historyAdapterRef = new WeakReference<>(adapter);
        // The grid root is kept in view so refreshAdapter can put it into the container later.
        super.view = root;

        FrameLayout container = new FrameLayout(context);
        // With no history the container shows the empty view; the grid replaces it later in
        // refreshAdapter once entries exist.
        if (historyEntries == null || historyEntries.isEmpty()) {
            final View emptyView = createEmptyView(context);
            ViewUtils.replaceChild(container, emptyView, null);
        } else {
            ViewUtils.replaceChild(container, root, null);
        }

        super.container = container;

        return container;
    }

    @Override
    public boolean hasContent() {
        // True when the list is null or holds fewer than 6 entries: 5 entries give true, 6 give
        // false.
        return historyEntries == null || historyEntries.size() < 6;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatisticUtil.recordValue(200408, "gifhistory");
            Object tagObject = view.getTag();
            // Tags hold adapter positions. Clicks with no tag, or with a position outside the
            // current list, are ignored.
            if (tagObject == null || historyEntries == null) {
                return;
            }
            int position = (int) tagObject;
            if (position < 0 || position >= historyEntries.size()) {
                return;
            }
            selectedEntry = historyEntries.get(position);
            if (DebugLog.DEBUG) {
                DebugLog.d("GifHistoryPage", "send:" + selectedEntry.sendUrl);
            }
            // Type 0 goes through the sender with its position, so the download callbacks can find
            // the cell. Type 1 cancels any pending sender work and sends the local file directly.
            // Any other type does nothing.
            if (selectedEntry.type == 0) {
                StatisticUtil.recordValue(200418, "history");
                gifSender.sendEntry(selectedEntry, position);
            } else if (selectedEntry.type == 1) {
                StatisticUtil.recordValue(200312, "gif-1");
                gifSender.cancel();
                com.android.inputmethod.keyboard.Keyboard2 keyboard2 = keyboard;
                String gooUrl = "https://short.example/gif";
                String localPath = GifUtils.getLocalPath(selectedEntry);
                // If the local copy is missing, the tap does nothing.
                if (!FileUtils.checkFileExist(localPath)) {
                    return;
                }
                // A failed send falls back to shareCallback, which commits the link as text
                // instead.
                GifUtils.sendGifToInput(localPath, gooUrl, keyboard2, shareCallback, "keyboard_gif");
            }
        }
    };

    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onShareFailed(String reason) {
            // Committed in place of the GIF when the share fails.
            String url = "https://short.example/gif";
            com.android.inputmethod.latin.InputController ic = InputViewSwitcher.getInstance().ime.getComposingState();

            // When isShifted() holds, the link is appended after a space to getTypedWord(), or to
            // getComposingWord() if getTypedWord() is null.
            // Otherwise only the link is committed.
            if (ic != null && ic.isShifted()) {
                String typedWord = ic.getTypedWord();
                String composeWord = ic.getComposingWord();
                if (typedWord == null) {
                    typedWord = composeWord;
                }
                typedWord += " " + url;
                InputViewSwitcher.getInstance().ime.getCurrentInputConnection().commitText(typedWord, 1);
            } else {
                InputViewSwitcher.getInstance().ime.getCurrentInputConnection().commitText(url, 1);
            }
        }

        @Override
        public void onShared() {
            // Both events are recorded only after a successful send.
            StatisticUtil.recordValue(200303, "gif-1");
            StatisticUtil.recordId(100413);
        }
    };

    private void refreshAdapter() {
        LocalGifAdapter adapter = getAdapter();
        // With no adapter alive nothing is updated; onViewAttachedToWindow calls this again later.
        if (adapter != null) {
            adapter.setEntries(historyEntries);

            // Only swaps from the empty view to the grid; nothing here swaps back when the list
            // empties.
            if (historyEntries != null && !historyEntries.isEmpty() && container != null && view != null) {
                ViewUtils.replaceChild(container, view, null);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        super.onViewAttachedToWindow(view);
        // Resyncs the adapter on attach, covering bindItem calls that skipped the refresh while
        // the symbol page came first.
        refreshAdapter();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // History is saved before the superclass detaches and the page is hidden, which cancels
        // pending sends.
        saveHistory();
        super.onViewDetachedFromWindow(view);
        setVisible(false);
    }

    private void saveHistory() {
        if (historyEntries != null) {
            try {
                Gson gson = new Gson();
                // The whole list is written, replacing the file.
                String out = gson.toJson(historyEntries);

                FileUtils.saveTextToStorage(GifDataManager.getGifDir() + "/history.txt", out);
                // Clears the dirty flag so loadItems does not rewrite the file until the next
                // bindItem.
                dirty = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadHistory() {
        historyEntries.clear();
        try {
            Gson gson = new Gson();
            // A missing or malformed file, or a null parse result, throws inside this block; the
            // exception is caught and whatever was already added is kept.
            String list = FileUtils.readFileContent(GifDataManager.getGifDir(), "history.txt");
            Type listType = new TypeToken<List<GifLocalEntry>>() {
            }.getType();
            List<GifLocalEntry> historyDataList = gson.fromJson(list, listType);

            // The limit counts kept entries only, so skipped and duplicate entries do not use
            // slots: 30 stored entries with 2 skipped yield the first 24 that are kept.
            for (int i = 0; i < historyDataList.size() && historyEntries.size() < 24; i++) {
                GifLocalEntry entry = historyDataList.get(i);

                // Entries with a dynamic_emoji asset preview or a .webp send URL are dropped. A
                // .webp preview is rebuilt using the send URL as both preview and send URL.
                if (entry.previewUrl.startsWith("asset:///dynamic_emoji/")
                        || entry.sendUrl.endsWith(".webp")) {
                    continue;
                } else if (entry.previewUrl.endsWith(".webp")){
                    // 历史存在非 gif 的情况
                    entry = new GifLocalEntry(entry.sendUrl, entry.sendUrl, entry.mp4Url, entry.type);
                }
                // Skips entries equal to one already kept, so duplicates in the file collapse to
                // their first, newest occurrence.
                if (!historyEntries.contains(entry)) {
                    historyEntries.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocalGifAdapter getAdapter() {
        return historyAdapterRef != null ? historyAdapterRef.get() : null;
    }

    @Override
    public void loadItems() {
        // Writes only when bindItem has changed the list since the last save.
        if (dirty) {
            saveHistory();
        }
    }

    @Override
    public void bindItem(Object entry) {
        // Callers must pass a GifLocalEntry; any other type fails this cast.
        GifLocalEntry localEntry = (GifLocalEntry) entry;
        dirty = true;
        // Removing before inserting moves a re-sent GIF to the front: [A, B, C] with B bound
        // becomes [B, A, C]. A 25th entry pushes the oldest one out.
        if (historyEntries.contains(localEntry)) {
            historyEntries.remove(localEntry);
        }

        historyEntries.add(0, localEntry);
        while (historyEntries.size() > 24) {
            historyEntries.remove(historyEntries.size() - 1);
        }

        // When the symbol page comes first, the refresh waits until the view is attached.
        if (!InputViewSwitcher.getInstance().isSymbolPageFirst()) {
            refreshAdapter();
        }
    }

    /**
     * Reads the older layout, in which each element is an array holding the preview at index 1,
     * send URL at 2, mp4 URL at 3 and an optional type at 4 (default 0). It then writes the
     * entries back in the Gson form that loadHistory reads. The file is rewritten even when
     * parsing fails, keeping only the entries read before the failure, which can mean an empty
     * array.
     */
    public static void migrateHistory() {
        List<GifLocalEntry> result = new ArrayList<>();
        try {
            String list = FileUtils.readFileContent(GifDataManager.getGifDir(), "history.txt");
            JSONArray json = new JSONArray(list);
            DebugLog.d("GifHistoryPage", json.toString());
            for (int i = 0; i < json.length(); i++) {
                JSONArray item = json.getJSONArray(i);
                GifLocalEntry gif = new GifLocalEntry();
                gif.previewUrl = item.getString(1);
                gif.sendUrl = item.getString(2);
                gif.mp4Url = item.getString(3);
                gif.type = item.optInt(4, 0);
                result.add(gif);
            }
        } catch (Exception e) {
            DebugLog.d("GifHistoryPage", e.toString());
        }

        try {
            String out = new Gson().toJson(result);
            FileUtils.saveTextToStorage(GifDataManager.getGifDir() + "/history.txt", out);
        } catch (IOException e) {
            DebugLog.d("GifHistoryPage", e.toString());
        }
    }
}
