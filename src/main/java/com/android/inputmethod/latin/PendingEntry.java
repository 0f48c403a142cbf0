package com.android.inputmethod.latin;

/**
 * An entry of the pending queue kept by ComposingHelper.
 */
public final class PendingEntry {
}
