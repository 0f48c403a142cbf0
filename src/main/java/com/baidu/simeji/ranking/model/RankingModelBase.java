package com.baidu.simeji.ranking.model;

import android.content.Context;

import com.baidu.simeji.util.fetch.FetchCallback;

/**
 * Base Model class to provide responsibility for persisting and fetching ranking list.
 */
public class RankingModelBase {
    /** Store interface required context to fetch shared preferences. */
    protected Context mContext;

    /**
     * Receives vote request results. Subclasses set it.
     */
    protected FetchCallback mListener;

    /**
     * Set the current context to fetch shared preferences.
     */
    public final void setContext(Context context) {
        mContext = context;
    }

    /**
     * Check the version of the app, clean out the persisted data if it's a new version. However, the data is not
     * persisted until persist method invoked.
     * 
     * @return true if the data is fresh new version and discarded the older. False otherwise, meaning app
     *         launched with the same version number.
     */
    public boolean resetOnVersionChange() {
        // The base class keeps nothing. It never resets, loads null, and saves nothing.
        return false;
    }

    /**
     * Save a single data, for liked symbol only at the moment.
     */
    public void saveData(Object data) {

    }

    /**
     * Load the existing data from local store.
     * 
     * @return the ready-to-use list.
     */
    public Object loadData() {
        return null;
    }

    /**
     * Save the list into local store.
     * 
     * @param list the list to be saved.
     */
    public void persistList(Object list) {

    }
}
