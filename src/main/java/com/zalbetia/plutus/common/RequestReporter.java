package com.zalbetia.plutus.common;

import com.zalbetia.plutus.business.data.BusinessData;

/**
 * Reports a suggestion request: "preset" or "input", its time in milliseconds and 1 when it
 * returned nothing, joined with "|", e.g. "input|120|0".
 */
public final class RequestReporter {

    private RequestReporter() {
    }

    public static void report(int id, boolean preset, long duration, boolean empty) {
        BusinessData.reportEvent(id, (preset ? "preset" : "input") + "|" + duration + "|" + (empty ? 1 : 0));
    }
}
