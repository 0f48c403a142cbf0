/*
 * Callback with a single method that a listener uses to learn that something has changed.
 */
package com.android.inputmethod.latin.callback;

public interface ActionCallback {

    void notifyChanged();

}
