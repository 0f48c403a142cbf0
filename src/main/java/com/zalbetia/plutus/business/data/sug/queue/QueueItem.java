package com.zalbetia.plutus.business.data.sug.queue;

/**
 * One request waiting in the RequestQueue.
 */
public final class QueueItem {
}
