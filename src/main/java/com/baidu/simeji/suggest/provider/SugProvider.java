/*
 * Core of the suggestion pipeline. search stores the cache keyword, asks the subclass for a
 * fetcher for the query, and calls refresh. refresh may serve a cached list, then runs the fetcher
 * on a bolts background task. postData moves each result to the main thread, where dispatchData
 * notifies the registered observers. Subclasses add URL building, filtering and a cache through
 * createFetcher, dispatchData and getCache.
 */
package com.baidu.simeji.suggest.provider;

import android.os.Handler;
import android.os.Looper;

import bolts.Task;
import bolts.CancellationTokenSource;
import bolts.CancellationToken;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.core.DataProvider;
import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.alredor.sugcache.SugCacheManager;
import com.zalbetia.plutus.business.data.BusinessData;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.common.RequestReporter;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SugProvider implements DataProvider {

    /**
     * Copy-on-write, so an observer can unregister from inside onDataChanged without disturbing
     * the loop in dispatchData.
     */
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Main-looper handler shared by every provider; postData uses it to meet dispatchData's
     * main-thread check.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    private DataFetcher<List<SugItem>> fetcher;
    private String keyword;

    private boolean async = true;
    /**
     * Belongs to the most recent background task. refresh cancels it before starting another, so a
     * stale fetch does not post over a newer query.
     */
    private CancellationTokenSource cancellationSource;

    protected String uiType;
    public final void setUiType(String uiType) {
        this.uiType = uiType;
    }

    protected abstract DataFetcher<List<SugItem>> createFetcher(String query);

    @Override
    public void setFetcher(DataFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Null by default, which turns off cache lookup and saving in refresh; PresetSugProvider
     * overrides it.
     */
    public SugCacheManager getCache() {
        return null;
    }

    @Override
    public void notifyDataChanged() {

    }

    @Override
    public boolean isDataNeedUpdate() {
        return false;
    }

    @Override
    public Object obtainData() {
        return null;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void refresh() {
        final SugCacheManager cache = getCache();
        boolean cacheHit = false;
        if (cache != null) {
            // A cached list for the keyword is posted at once. The hit or not_hit event is
            // reported only when a cache exists.
            List<SugItem> cacheData = cache.loadSugList(keyword);
            if (cacheData != null) {
                postData(cacheData);
                cacheHit = true;
            }
            BusinessData.reportEvent(220039, cacheHit ? "hit" : "not_hit");
        }

        if (async) {
            if (cancellationSource != null) {
                cancellationSource.cancel();
            }
            cancellationSource = new CancellationTokenSource();
            final boolean hitFromCache = cacheHit;
            final CancellationToken token = cancellationSource.getToken();
            // Fetcher and keyword are copied because a later search may replace the fields before
            // this task runs.
            final DataFetcher<List<SugItem>> currentFetcher = fetcher;
            final String currentKeyword = keyword;
            Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    if (currentFetcher != null) {
                        long time = System.currentTimeMillis();

                        if (cache == null) {
                            List<SugItem> list = currentFetcher.fetch();
                            // Cancellation is checked only before posting; the fetch itself still
                            // completes.
                            if (!token.isCancellationRequested()) {
                                postData(list);
                            }

                            RequestReporter.report(
                                    220043,
                                    SugProvider.this.getType() == 1001,
                                    System.currentTimeMillis() - time, isEmptyResult(list));
                        } else {
                            List<SugItem> list = currentFetcher.fetch();
                            // After a cache hit the cached list is already shown, so the fetched
                            // list is only saved. On a miss it is posted and reported, and the
                            // list saved comes from a further fetch call.
                            if (!hitFromCache) {
                                if (!token.isCancellationRequested()) {
                                    postData(list);
                                }
                                RequestReporter.report(
                                        220043,
                                        SugProvider.this.getType() == 1001,
                                        System.currentTimeMillis() - time, isEmptyResult(list));

                                list = currentFetcher.fetch();
                            }
                            saveToCache(currentKeyword, list);
                        }
                    }
                    return null;
                }
            }, cancellationSource.getToken());
        } else {
            // Mirrors the async branch without cancellation. It must run on the main thread, since
            // postData then dispatches directly.
            if (fetcher != null) {
                long time = System.currentTimeMillis();
                if (cache == null) { // disallow cache
                    List<SugItem> list = fetcher.fetch();
                    postData(list);

                    RequestReporter.report(
                            220043,
                            this.getType() == 1001,
                            System.currentTimeMillis() - time, isEmptyResult(list));
                } else { // allow cache, save cache data
                    List<SugItem> list = fetcher.fetch();
                    if (!cacheHit) {
                        postData(list);

                        RequestReporter.report(
                                220043,
                                this.getType() == 1001,
                                System.currentTimeMillis() - time, isEmptyResult(list));

                        list = fetcher.fetch();
                    }
                    saveToCache(keyword, list);
                }
            }
        }
    }

    public void dispatchData(List<SugItem> list) {
        // Throws RuntimeException off the main thread. Async results arrive through the
        // main-looper handler, so they meet this check.
        assertMainThread();
        for (DataObserver observer : observers) {
            observer.onDataChanged(list);
        }
    }

    @Override
    public void registerDataObserver(DataObserver observer) {
        assertMainThread();
        observers.add(observer);
    }

    @Override
    public void unregisterDataObserver(DataObserver observer) {
        assertMainThread();
        observers.remove(observer);
    }

    protected final void postData(final List<SugItem> list) {
        if (async) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchData(list);
                }
            });
        } else {
            dispatchData(list);
        }
    }

    protected final void saveToCache(String keyword, List<SugItem> data) {
        // instanceof also rejects null, so a null fetch result is not cached. The save goes
        // through the static SugCacheManager.saveSugList rather than the instance.
        if (getCache() != null && data instanceof List) {
            SugCacheManager.saveSugList(keyword, data);
        }
    }

    private static void assertMainThread() {
        if (!ThreadUtils.isMain()) {
            throw new RuntimeException("Should run on main thread.");
        }
    }

    public final void search(String key, String keyword) {
        // keyword must be set before refresh, because refresh reads it for the cache lookup and
        // for saving.
        this.keyword = keyword;
        setFetcher(createFetcher(key));
        refresh();
    }

    protected abstract int getType();

    /**
     * True for null or zero items; it feeds the empty flag of the request report.
     */
    private static boolean isEmptyResult(List list) {
        if (list == null) {
            return true;
        } else if (list instanceof List) {
            return list.size() <= 0;
        } else {
            return false;
        }
    }
}
