/*
 * Start and stop hooks plus a query for whether the object is running.
 */
package com.zalbetia.plutus.business.data.store;

public interface Lifecycle {
    void start();

    void stop();

    boolean isActive();
}
