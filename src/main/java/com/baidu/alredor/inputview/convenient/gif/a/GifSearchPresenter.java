/*
 * Runs a GIF search page for the keyboard: search responses fill a GifAdapter2 page by page,
 * hash-tag responses fill a tag list that grows open, and taps on results or tags become sends or
 * candidate updates. Each search response overwrites nextPageKey, which onLoad uses to request the
 * next page from GifRequester. The CategoryListener receives page state codes through
 * onCategorySelected and per-item busy flags through onCategorySelectedWithState, set by the
 * download callbacks and by the creation poll. When searchType is 0 the page also offers a created
 * GIF: the constructor picks gifPath, GifCreateTask writes that file using the shared gifMaker,
 * and tapping the created item polls handler until the file exists or the wait runs out, then
 * sends it with gifCreateListener.
 */
package com.baidu.alredor.inputview.convenient.gif.a;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.InputController;
import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.gif.GifBeanUtils;
import com.baidu.simeji.inputview.convenient.gif.GifCardRenderer;
import com.baidu.alredor.inputview.convenient.gif.GifPageSender;
import com.baidu.simeji.inputview.convenient.gif.GifUtils;
import com.baidu.simeji.inputview.convenient.gif.callback.CategoryListener;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataHelper;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;
import com.baidu.simeji.inputview.convenient.gif.data.GifRequester;
import com.baidu.alredor.inputview.convenient.gif.widget.GifAdapter2;
import com.baidu.alredor.inputview.convenient.gif.widget.GifTagAdapter;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.widget.AutoRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GifSearchPresenter implements NetworkUtils.DownloadCallback, FetchCallback, AutoRecyclerView.OnLoadListener {
    public Context context;
    public GifPageSender gifSelector;
    public GifAdapter2 adapter;
    public GifTagAdapter tagAdapter;
    public String sessionId;
    public List<String> hashTags;
    /**
     * This is the last entry built from a tapped search result; it is handed to
     * gifSelector.sendEntry together with the item position.
     */
    private GifLocalEntry pendingEntry;
    /**
     * This is the pagination key from the latest search response; onLoad requests another page
     * only while it is non-empty.
     */
    private String nextPageKey;
    Keyboard2 keyboard;
    public RecyclerView recyclerView;
    CategoryListener listener;
    /**
     * A value of 0 turns on the created-GIF flow (cache path, end item, file polling);
     * statListener also logs differently when the value is 1.
     */
    public int searchType = -1;
    /**
     * This is the cache file for the created GIF. It is assigned only in the constructor when
     * searchType is 0 and stays null otherwise.
     */
    String gifPath;
    public long startTime;
    /**
     * It is created with no looper argument, so it posts to the looper of the thread that builds
     * the presenter; the creation poll runs here.
     */
    public Handler handler = new Handler();
    /**
     * Turns a JSON array response into a list of its non-empty strings. If tagAdapter is already
     * attached the tags are shown at once; otherwise they are only stored in hashTags. An empty
     * array or unparsable text changes nothing apart from a printed stack trace.
     */
    public FetchCallback hashTagCallback = new FetchCallback() {
        @Override
        public void onSuccess(String jsonValue) {
            if (DebugLog.DEBUG) {
                DebugLog.d("GifSearchPresenter", "request hash tag Success: " + jsonValue);
            }
            if (!TextUtils.isEmpty(jsonValue)) {
                JSONArray array;
                try {
                    array = new JSONArray(jsonValue);
                    if (array.length() > 0) {
                        int len = array.length();
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            String value = array.optString(i);
                            if (!TextUtils.isEmpty(value)) {
                                list.add(value);
                            }
                        }
                        if (tagAdapter != null) {
                            showTags(list);
                        } else {
                            hashTags = list;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String jsonValue) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Tag views carry their text as a String tag; any other tag is ignored.
     */
    public View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                Configuration configuration = App.getInstance().getResources().getConfiguration();
                // In landscape the tag goes to the candidate update; in portrait it goes to
                // gifSearchListener and is dropped if there is no candidate controller.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    InputViewSwitcher.getInstance().onCandidateUpdate((String) tag);
                } else {
                    InputViewSwitcher switcher = InputViewSwitcher.getInstance();
                    String tagText = (String) tag;
                    if (switcher.candidateController != null) {
                        switcher.candidateController.gifSearchListener.onGifSelected(tagText, searchType);
                    }
                }
                // Tag taps are logged only when the key_show_session_log_value preference is on,
                // which defaults to off.
                if (MainProcessPreference.getBoolean(App.getInstance(), "key_show_session_log_value", false)) {
                    StatisticUtil.recordValue(200322, (String) tag);
                }

            }
        }
    };
    /**
     * Captured once in the constructor; it selects which URL variant GifBeanUtils returns and is
     * also passed to the adapter.
     */
    private int networkType = -1;
    /**
     * At most one poll is pending, because a new tap removes the previous runnable from handler
     * before posting its own.
     */
    private Runnable pollRunnable;
    /**
     * Set as the adapter's click listener. Views tagged with an Integer position either start the
     * created-GIF flow (view type 0) or send the tapped GifBean, and a String tag clears the
     * candidate text. Nothing is sent while keyboard is null, but the first statistics are still
     * recorded.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StatisticUtil.recordValue(200408, "gifsearch");
            if (searchType == 0) {
                StatisticUtil.recordId(100745);
            }
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                if (keyboard != null) {
                    final int id = (Integer) tag;
                    // View type 0 is the created-GIF item; every other type is treated as a search
                    // result.
                    if (adapter.getItemViewType(id) == 0) {
                        StatisticUtil.recordValue(200312, "gif-1");
                        // Any send in progress on gifSelector is cancelled before the item is
                        // marked busy.
                        gifSelector.cancel();
                        listener.onCategorySelectedWithState(id, true);
                        // The counter starts at INTERVAL because the first run is already delayed
                        // by INTERVAL. Trace: runs at about 500, 1000, up to 4500 ms check the
                        // file with waitedMillis equal to the elapsed time. The run at 5000 ms
                        // finds waitedMillis at MAX_WAIT_MS and gives up with a toast, so at most
                        // nine existence checks happen.
                        waitedMillis = INTERVAL;
                        // poll until the created gif file exists or the wait times out
                        if (pollRunnable != null) {
                            handler.removeCallbacks(pollRunnable);
                        }
                        pollRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (waitedMillis >= MAX_WAIT_MS) {
                                    StatisticUtil.recordId(100412);
                                    listener.onCategorySelectedWithState(id, false);
                                    ToastManager.getInstance().showToast(com.zalbetia.R.string.gif_searc_gif_create_fail_tost, Toast.LENGTH_SHORT);
                                } else {
                                    if (!FileUtils.checkFileExist(gifPath)){
                                        handler.postDelayed(this, INTERVAL);
                                        waitedMillis += INTERVAL;
                                    } else {
                                        StatisticUtil.recordId(100411);
                                        listener.onCategorySelectedWithState(id, false);
                                        // The item stops showing busy before the send starts;
                                        // gifCreateListener receives the outcome of the send.
                                        GifUtils.sendGifToInput(gifPath, "", keyboard, gifCreateListener, "keyboard_gif");
                                        handler.removeCallbacks(this);
                                    }
                                }
                            }
                        };
                        handler.postDelayed(pollRunnable, INTERVAL);
                    } else {
                        StatisticUtil.recordValue(200418, "search");
                        // Items that are not a GifBean are ignored.
                        Object item = adapter.getItem(id);
                        GifBean gifBean = null;
                        if (item instanceof GifBean) {
                            gifBean = (GifBean) item;
                        }
                        if (gifBean != null) {
                            if (MainProcessPreference.getBoolean(App.getInstance(), "key_show_session_log_value", false)) {
                                if (GifBeanUtils.isFromHuman(gifBean)) {
                                    StatisticUtil.recordValue(200326, GifBeanUtils.getPreviewUrl(gifBean, networkType));
                                }
                                StatisticLogger.logDesc(sessionId);
                            }
                            // The preview and display URLs are chosen for the network type
                            // captured at construction; the MP4 URL does not depend on it.
                            pendingEntry = new GifLocalEntry(
                                    GifBeanUtils.getPreviewUrl(gifBean, networkType),
                                    GifBeanUtils.getDisplayUrl(gifBean, networkType),
                                    GifBeanUtils.getMp4Url(gifBean)
                            );
                            gifSelector.sendEntry(pendingEntry, id);
                        }
                    }
                }
            } else if (tag instanceof String) {
                InputViewSwitcher.getInstance().onCandidateUpdate("");
            }
        }
    };
    /**
     * Passed to GifPageSender to report the outcome of sending a search result; on failure it logs
     * the reason and shows a toast.
     */
    private ShareListener statListener = new ShareListener() {
        @Override
        public void onShareFailed(String reason) {
            StatisticUtil.recordValue(200417, reason);
            ToastManager.getInstance().showToast(R.string.gif_no_support, Toast.LENGTH_SHORT);
        }

        @Override
        public void onShared() {
            // Sending is counted by search type; for types other than 1 the current network type
            // is logged too.
            if (searchType != 1) {
                StatisticUtil.recordId(100073);
                StatisticUtil.recordIntValue(200319, NetworkUtils.getNetworkType(context));
            } else {
                StatisticUtil.recordId(100072);
            }
        }
    };

    /**
     * Field initializers run before this body, so gifMaker and both handlers already exist when
     * the adapter is built. gifPath and startTime are set only for searchType 0.
     */
    public GifSearchPresenter(CategoryListener listener, Context context, Keyboard2 keyboard, String sessionId, int searchType) {
        this.context = context;
        this.keyboard = keyboard;
        this.listener = listener;
        this.sessionId = sessionId;
        this.searchType = searchType;
        if (this.searchType == 0) {
            // A random UUID names the cache file, so each presenter gets its own path.
            gifPath = GifUtils.getGifCachePath(UUID.randomUUID().toString());
            startTime = System.currentTimeMillis();
        }
        networkType = NetworkUtils.getNetworkType(this.context);
        adapter = new GifAdapter2(this.context, networkType, gifMaker);
        adapter.sessionId = this.sessionId;
        adapter.notifyDataSetChanged();
        adapter.onClickListener = itemClickListener;
        // This presenter is passed along too; it implements NetworkUtils.DownloadCallback, whose
        // callbacks below expect an Integer item position as the download object.
        gifSelector = new GifPageSender(keyboard, this, statListener);
    }

    @Override
    public void onLoad() {
        if (!TextUtils.isEmpty(nextPageKey)) {
            GifRequester.searchGifs(sessionId, nextPageKey, this);
        }
    }

    @Override
    public void onPending(NetworkUtils.DownloadInfo info) {
        Object tag = NetworkUtils.DownloadInfo.getObject(info);
        if (tag instanceof Integer) {
            int id = (Integer) tag;
            adapter.downloadingPosition = id;
            listener.onCategorySelectedWithState(id, true);
        }
    }

    @Override
    public void onSuccess(NetworkUtils.DownloadInfo info) {
        handleDownloadResult(info);
    }

    @Override
    public void onFailed(NetworkUtils.DownloadInfo info) {
        handleDownloadResult(info);
    }

    @Override
    public void onCanceled(NetworkUtils.DownloadInfo info) {
        handleDownloadResult(info);
    }

    @Override
    public void onDownloading(NetworkUtils.DownloadInfo info, double percent) {

    }

    /**
     * Success, failure and cancellation all end the same way: the download object is unboxed as
     * the Integer position, the adapter's downloading marker returns to -1, and the item is
     * reported idle.
     */
    private void handleDownloadResult(NetworkUtils.DownloadInfo info) {
        int id = (Integer) NetworkUtils.DownloadInfo.getObject(info);
        adapter.downloadingPosition = -1;
        listener.onCategorySelectedWithState(id, false);
    }

    @Override
    public void onSuccess(String responseJSON) {
        JSONArray gifs = null;
        try {
            JSONObject itemJson = new JSONObject(responseJSON);
            gifs = itemJson.optJSONArray("gifs");
            JSONObject pageJson = itemJson.optJSONObject("pagination");
            if (pageJson != null) {
                nextPageKey = pageJson.optString("next");
            }
        } catch (JSONException e) {
            DebugLog.e("GifSearchPresenter", e.toString());
        }
        // hasResults is checked before this page is appended. For searchType 0, the end item is
        // therefore added on a response that arrives while the adapter is still empty, whatever
        // that page holds.
        if (!hasResults() && searchType == 0) {
            addEndItem();
        }
        // A non-empty array reports state 0 and appends the decoded beans to the adapter; an empty
        // one logs and reports state 2; no array reports nothing.
        if (gifs != null && gifs.length() > 0) {
            listener.onCategorySelected(0);
            if (gifs != null) {
                List<GifBean> list = new Gson().
                        fromJson(gifs.toString(),
                                new TypeToken<List<GifBean>>() {
                                }.getType());
                if (list != null) {
                    adapter.items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (gifs != null && gifs.length() == 0) {
            StatisticUtil.recordValue(200282, "search success, result is empty");
            listener.onCategorySelected(2);
        }
    }

    @Override
    public void onFailure(String error) {
        DebugLog.d("GifSearchPresenter", "requestFail() called with: " + "error = [" + error + "]");
        if (!hasResults()) {
            StatisticUtil.recordValue(200282, "search failed, network or other error");
            if (searchType == 0) {
                addEndItem();
                listener.onCategorySelected(2);
            } else {
                listener.onCategorySelected(1);
            }
        } else {
            listener.onCategorySelected(3);
        }

    }

    private void addEndItem() {
        GifDataHelper data = new GifDataHelper();
        adapter.addItem(data);
    }

    /**
     * Grows the tag list's height from 0 to gif_search_tag_bar_height over 500 ms, setting it on
     * every animation frame, and creates layout params if the view has none. The tag adapter is
     * refreshed only when the animation ends.
     */
    private void startTagAnimation() {
        if (recyclerView != null) {
            int height = context.getResources()
                    .getDimensionPixelOffset(
                            R.dimen.gif_search_tag_bar_height);
            if(DebugLog.DEBUG) {
                DebugLog.d("GifSearchPresenter", "startTagViewAnimation: " + String.valueOf(height));
            }
            // A zero dimension skips the animation and leaves the height as it was.
            if (height > 0) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, height);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        if(layoutParams == null) {
                            layoutParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                        }
                        layoutParams.height = animatedValue;
                        recyclerView.setLayoutParams(layoutParams);
                        recyclerView.invalidate();
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (tagAdapter != null)
                            tagAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.start();
            }
        }
    }

    /**
     * Does nothing until tagAdapter is attached. The list is made visible even with no results,
     * but it only animates open once the result adapter holds items.
     */
    public void showTags(List<String> tags) {
        if (tags != null && tagAdapter != null) {
            tagAdapter.setTags(tags);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter.getItemCount() > 0) {
                startTagAnimation();
            }
        }
    }

    public boolean hasResults() {
        return adapter.getItemCount()>0;
    }

    /**
     * The poll checks every INTERVAL until waitedMillis reaches MAX_WAIT_MS, which is ten steps of
     * 500 ms.
     */
    private static final int MAX_WAIT_MS = 5000;
    private static final int INTERVAL = 500;
    /**
     * Reset to INTERVAL on each created-GIF tap and increased only by the poll.
     */
    int waitedMillis = 0;

    public final boolean isSearchType() {
        return searchType == 0;
    }

    /**
     * The card renderer is shared: the adapter receives it in the constructor, and GifCreateTask
     * reads its bitmap, paint and cancelled flag and sets finished.
     */
    public final GifCardRenderer gifMaker = new GifCardRenderer();
    /**
     * Passed to GifUtils.sendGifToInput once the polled file exists.
     */
    ShareListener gifCreateListener = new ShareListener() {
        @Override
        public void onShareFailed(String result) {
            // Runs when sending the created GIF failed. It commits the previous word followed by a
            // fixed link, or just the link when there is no matching word.
            final InputController preword = InputViewSwitcher.getInstance().ime.getComposingState();
            if (preword != null && preword.isShifted()) {
                String input = preword.getTypedWord();
                String composing = preword.getComposingWord();
                // The typed word is preferred; the composing word is used only when there is no
                // typed word.
                if (input == null) {
                    input = composing;
                }
                final String content = input + " " + "https://goo.gl/3WEZVz";
                InputViewSwitcher.getInstance().ime.getCurrentInputConnection().commitText(content, 1);
            } else {
                InputViewSwitcher.getInstance().ime.getCurrentInputConnection().commitText("https://goo.gl/3WEZVz", 1);
            }
        }

        @Override
        public void onShared() {
            // Once sent, the local gifPath is stored as all three URLs of a new entry with flag
            // 1.
            GifDataManager.addEntry(
                    new GifLocalEntry(gifPath, gifPath, gifPath, 1)
            );
            StatisticUtil.recordValue(200303, "gif-1");
            StatisticUtil.recordId(100413);
        }
    };

    public final Handler uiHandler = new Handler();
}
