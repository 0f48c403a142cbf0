/*
 * Runs a web search screen. The constructor loads the first search page. Page callbacks drive a
 * simulated progress bar through a message loop and log each distinct searched term once.
 * Suggestion results are trimmed and posted to the view, and release sends a session summary. All
 * view updates from the handler run on the looper of the thread that built the presenter, so
 * suggestions from a loader that calls onResult on a worker thread still reach the view there.
 * Both word sets are created lazily, and release must come last because it drops pending messages
 * and empties both sets.
 */
package com.baidu.simeji.plutus.business;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.plutus.business.prefetch.GoogleSuggestLoader;
import com.baidu.simeji.plutus.business.suggestion.SearchSugResponse;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//负责处理搜索词的抓取、打点统计等
public final class WebSearchPresenter implements GoogleSuggestLoader.SearchResultListener,
        WebSearchContract.WebSearchPresenter {
    /**
     * Set once in the constructor, which registers this presenter with the view and then loads the
     * first URL, so the view must already be able to load pages.
     */
    WebSearchContract.WebSearchView view;
    /**
     * Format string with one %s that receives the URL-encoded query; the constructor always
     * replaces this initial value with its argument.
     */
    private String searchUrlTemplate = "http://m.websearch.example/search?search_term=%s&brand=bk&lat=40.714271545410156&lng=-74.00596618652344";
    /**
     * Only URLs whose lowercase form contains this text are inspected for a search term; the
     * constructor replaces it.
     */
    private String searchHost = "bing.com";
    /**
     * Name of the URL query parameter that holds the searched term on matching pages.
     */
    private String queryParamName = "q";
    /**
     * Distinct "term|host" keys already logged in this session; its size is the second field of
     * the release summary.
     */
    private Set<String> reportedWords;
    /**
     * Holds both finished page URLs and clicked suggestion words, so the summary counts distinct
     * entries of either kind together.
     */
    private Set<String> clickedWords;

    private boolean sessionLogEnabled;
    /**
     * Captured at the end of the constructor; release logs the milliseconds elapsed since then.
     */
    private long startTimeMillis;
    private int baseUrlIndex;
    /**
     * Last search URL built from a failed page; a failure of that same URL ends progress instead
     * of starting another fallback search.
     */
    private String errorSearchUrl;

    public WebSearchPresenter(WebSearchContract.WebSearchView view, String query,
                              String urlTemplate, String host, String searchParamName) {
        this.view = view;
        view.attachPresenter(this);

        if (query == null) {
            query = "";
        }
        // A trailing space is appended, so "cat" is searched as "cat ", which URLEncoder turns
        // into "cat+" in the URL.
        if (!query.endsWith(" ")) {
            query += " ";
        }
        // This index defaults to 0 and is only sent in the session summary from release.
        baseUrlIndex = AlredorMultiProcessPreference.getIntPreference(App.getInstance(),
                "key_web_search_base_url_array_idx", 0);
        searchUrlTemplate = urlTemplate;
        searchHost = host;
        queryParamName = searchParamName;
        // The first page load happens inside the constructor, before the session preference and
        // start time are read.
        this.view.loadUrl(buildSearchUrl(searchUrlTemplate, query),
                query);

        sessionLogEnabled = PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getBoolean("session_log_switch", false);
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * URLEncoder uses form encoding: spaces become "+" and "&" becomes "%26". For example, a
     * template ending in "?q=%s" with "a b" yields "?q=a+b".
     */
    private static String buildSearchUrl(String urlTemplate, String query) {
        return String.format(urlTemplate, URLEncoder.encode(query));
    }

    @Override
    public void onPageStarted(String url) {
        // A progress tick is queued before any URL check, so empty or non-matching URLs still show
        // loading.
        handler.sendEmptyMessage(MSG_PROGRESS_LOADING);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Substring match, so the host text may appear anywhere in the lowercased URL, including
        // its path or query.
        boolean shouldReport = url.toLowerCase().contains(searchHost);
        if (!shouldReport) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        // Failures while reading or decoding the parameter are caught and printed, so this
        // callback returns normally for any URL.
        try {
            final String word = uri.getQueryParameter(queryParamName);
            if (!TextUtils.isEmpty(word)) {
                if (reportedWords == null) {
                    reportedWords = new HashSet<>();
                }
                // A "%" not followed by two hex digits becomes "%25" so URLDecoder can decode it.
                // For example, "100%" becomes "100%25" and decodes back to "100%".
                String encoded = word.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                String statKey = URLDecoder.decode(encoded) + "|" + searchHost;
                // Each distinct "word|host" key is logged once until release clears the
                // set.
                if (!reportedWords.contains(statKey)) {
                    reportedWords.add(statKey);
                    StatisticLogger.logEvent(202544, statKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LOADING adds 5 and reschedules itself every 500 ms while the new value stays below 100.
     * Starting from 0, it reaches 95 after 19 ticks, and the 20th tick computes 100 and stops the
     * chain. END fills the bar to 100 and schedules CLR 500 ms later, which resets the bar to 0.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_LOADING:
                    int progress = view.getProgress() + 5;
                    if (progress < 100) {
                        view.updateProgress(progress);
                        handler.sendEmptyMessageDelayed(
                                MSG_PROGRESS_LOADING, 500);
                    }
                    break;
                case MSG_PROGRESS_END:
                    // Queued ticks are removed first so none of them resumes the climb after CLR
                    // clears the bar.
                    handler.removeMessages(MSG_PROGRESS_LOADING);
                    view.updateProgress(100);
                    handler.sendEmptyMessageDelayed(
                            MSG_PROGRESS_CLR, 500);
                    break;
                case MSG_PROGRESS_CLR:
                    view.updateProgress(0);
                    break;
                case MSG_SHOW_SUGGESTIONS:
                    if (msg.obj != null) {
                        // The cast relies on onResult being the only sender of this message, and
                        // it always attaches a List.
                        view.showSuggestions((List<Object>) msg.obj);
                    }
                    break;
            }
            // Every message, including an unknown code, is reported as handled.
            return true;
        }
    });

    @Override
    public void onPageFinished(String url) {
        if (clickedWords == null) {
            clickedWords = new HashSet<>();
        }
        clickedWords.add(url);
        handler.sendEmptyMessage(MSG_PROGRESS_END);
    }

    @Override
    public void onPageError(String url) {
        // The failed URL itself is used as the query, encoded into the search template and loaded
        // again, unless the failed page is that search itself.
        if (TextUtils.equals(url, errorSearchUrl)) {
            handler.sendEmptyMessage(MSG_PROGRESS_END);
            return;
        }
        errorSearchUrl = buildSearchUrl(searchUrlTemplate, url);
        view.loadUrl(errorSearchUrl, url);
    }

    @Override
    public void release() {
        // Sends "baseIndex|reportedCount|clickedCount", for example "0|3|5"; a set that was never
        // created counts as 0.
        StatisticUtil.recordValue(
                200507,
                baseUrlIndex + "|"
                        + (reportedWords == null ? 0 : reportedWords.size()) + "|"
                        + (clickedWords == null ? 0 : clickedWords.size())
        );

        // Elapsed milliseconds since construction, logged as a decimal string.
        String data = System.currentTimeMillis() - startTimeMillis + "";
        StatisticLogger.logEvent(202550, data);

        // Passing null removes every pending message and callback, which stops progress ticks and
        // undelivered suggestions.
        handler.removeCallbacksAndMessages(null);
        if (reportedWords != null) {
            reportedWords.clear();
        }
        if (clickedWords != null) {
            clickedWords.clear();
        }
    }

    @Override
    public void onResult(SearchSugResponse data, String keyword) {
        if (data == null) {
            return;
        }
        // Results are dropped unless the keyword exactly equals the view's current query, which
        // discards replies for text the user has since changed.
        boolean result = !TextUtils.isEmpty(keyword)
                && view.getQuery().equals(keyword);
        if (!result) {
            return;
        }
        List<Object> items = data.items;
        if (items == null) {
            return;
        }
        int size = items.size();
        if (size <= 0) {
            return;
        }
        // At most four suggestions reach the view; for example, seven items yield the first four
        // in order.
        final int COUNT = 4;
        if (size > COUNT) {
            size = COUNT;
        }
        // A separate list is posted, so the message does not hold the response's own list.
        List<Object> topItems = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            topItems.add(items.get(i));
        }

        // Posting through the handler shows the list on the handler's looper rather than on the
        // caller's thread.
        Message msg = handler.obtainMessage();
        msg.what = MSG_SHOW_SUGGESTIONS;
        msg.obj = topItems;
        handler.sendMessage(msg);
    }

    /**
     * Searches the clicked suggestion; each distinct word counts once in the session summary.
     */
    @Override
    public void onSuggestionClick(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        if (clickedWords == null) {
            clickedWords = new HashSet<>();
        }
        clickedWords.add(word);
        view.loadUrl(buildSearchUrl(searchUrlTemplate, word), word);
    }

    @Override
    public void clearInput() {
    }

    /**
     * Message codes for the handler; they only need to be distinct from each other.
     */
    final static int MSG_PROGRESS_LOADING = 5;
    final static int MSG_PROGRESS_END = 6;
    final static int MSG_PROGRESS_CLR = 7;
    final static int MSG_SHOW_SUGGESTIONS = 2;
}
