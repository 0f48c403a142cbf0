/*
 * Hands out a single View on request to whoever holds the provider.
 */
package com.zalbetia.plutus.business.data;

import android.view.View;

public interface ViewProvider {
    View getView();
}
