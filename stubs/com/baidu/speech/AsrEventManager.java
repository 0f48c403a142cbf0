// Stand-in for the Baidu speech SDK (com.baidu.speech), which no package registry serves: the "asr"
// recogniser. It hears no audio and has no server: the text it recognises is what a test or a run
// hands to speak(). It reports to its listeners, on the main thread, the events the SDK reports:
// "asr.ready" after "asr.start", "asr.begin" and "asr.partial" while text comes in, and
// "asr.end", "asr.finish" and "asr.exit" after "asr.stop".
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AsrEventManager implements EventManager {

    /**
     * The SDK's error for a session that ended with nothing recognised.
     */
    private static final int ERROR_NO_MATCH = 7;
    private static final int SUB_ERROR_NO_MATCH = 7001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();

    private boolean started;
    private boolean speaking;
    private String text;
    private int serial;

    AsrEventManager() {
    }

    @Override
    public void registerListener(EventListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            synchronized (this) {
                started = true;
                speaking = false;
                text = null;
                serial++;
            }
            post("asr.ready", "{}");
        } else if ("asr.stop".equals(name)) {
            finish();
        }
    }

    /**
     * Hands the recogniser the text heard so far in this utterance; it is reported as a partial
     * result. Does nothing unless a session is started.
     */
    public void speak(String heard) {
        boolean first;
        synchronized (this) {
            if (!started) {
                return;
            }
            first = !speaking;
            speaking = true;
            text = heard;
        }
        if (first) {
            post("asr.begin", "{}");
        }
        try {
            JSONObject partial = new JSONObject();
            partial.put("result_type", "partial_result");
            partial.put("best_result", heard);
            partial.put("results_recognition", new JSONArray().put(heard));
            post("asr.partial", partial.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the utterance as the end of speech would: the last text handed to speak() is the final
     * result, and nothing heard gives the no-match error.
     */
    public void finish() {
        String heard;
        int sn;
        synchronized (this) {
            if (!started) {
                return;
            }
            started = false;
            heard = text;
            sn = serial;
            speaking = false;
            text = null;
        }
        try {
            JSONObject origin = new JSONObject();
            origin.put("sn", "standin-" + sn);
            JSONObject result = new JSONObject();
            result.put("result_type", "final_result");
            result.put("origin_result", origin);
            if (heard == null || heard.length() == 0) {
                result.put("error", ERROR_NO_MATCH);
                result.put("sub_error", SUB_ERROR_NO_MATCH);
                result.put("desc", "No recognition result match");
            } else {
                result.put("error", 0);
                result.put("sub_error", 0);
                result.put("best_result", heard);
                result.put("results_recognition", new JSONArray().put(heard));
            }
            post("asr.end", "{}");
            post("asr.finish", result.toString());
            post("asr.exit", "{}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void post(final String name, final String eventParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (EventListener listener : copy) {
                    listener.onEvent(name, eventParams, null, 0, 0);
                }
            }
        });
    }
}
