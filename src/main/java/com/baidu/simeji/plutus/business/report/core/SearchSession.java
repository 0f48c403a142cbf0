package com.baidu.simeji.plutus.business.report.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One use of the search panel: from its start to its release, and the last word searched.
 */
public class SearchSession {
    private static volatile SearchSession instance = new SearchSession();

    public String query;
    private final long startTime = System.currentTimeMillis();

    public static SearchSession getInstance() {
        return instance;
    }

    /**
     * Starts a new session. Holders of the old one keep it, to report it.
     */
    public static void reset() {
        instance = new SearchSession();
    }

    /**
     * The session as JSON: the word searched (empty when none) and the session's length in
     * milliseconds.
     */
    public String getReportData() {
        JSONObject data = new JSONObject();
        try {
            data.put("query", query != null ? query : "");
            data.put("duration", System.currentTimeMillis() - startTime);
        } catch (JSONException e) {
            // put fails only for a null name or a non-finite number
        }
        return data.toString();
    }
}
