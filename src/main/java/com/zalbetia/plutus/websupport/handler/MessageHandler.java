package com.zalbetia.plutus.websupport.handler;

import com.zalbetia.plutus.websupport.PandoraWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one kind of request from the web page in the keyboard.
 */
public abstract class MessageHandler {

    public abstract void handle(PandoraWebView view, JSONObject jsonObj) throws JSONException;

    /**
     * Sends the reply back to the page; nothing is sent without a view.
     */
    protected final void respond(PandoraWebView view, JSONObject response) {
        if (view != null) {
            view.sendMessage(response);
        }
    }
}
