package com.zalbetia.plutus.common;

/**
 * Receives the action of each broadcast a receiver gets.
 */
public interface ActionListener {
    void onAction(String action);
}
