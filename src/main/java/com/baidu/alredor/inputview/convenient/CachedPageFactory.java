/*
 * Supplies a ConvenientPagerAdapter built by the subclass's createPage and reuses it through a
 * weak reference, so the adapter can be collected when nothing else holds it and is rebuilt on the
 * next request. releasePage drops the reference, and getCategoryClickListener and onHide do
 * nothing by default.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;

import com.android.inputmethod.keyboard.Keyboard2;

import java.lang.ref.WeakReference;

/**
 * Creates the pager adapter once and keeps a weak reference to reuse it.
 */
public abstract class CachedPageFactory implements ConvenientSource {

    public WeakReference<ConvenientPagerAdapter> cachedPage;
    public boolean firstCreate = true;

    @Override
    public ConvenientLayout.CategoryClickListener getCategoryClickListener() {
        // Default nothing.
        return null;
    }

    @Override
    public ConvenientPagerAdapter createPagerAdapter(Context context, final Keyboard2 keyboardListener) {
        ConvenientPagerAdapter ret = null;
        // While firstCreate is true the cache is skipped, so the first call always builds a fresh
        // adapter even if cachedPage was assigned from outside.
        if (!firstCreate && cachedPage != null) {
            ret = cachedPage.get();
        }
        if (ret == null) {
            ret = createPage(context, keyboardListener);
            firstCreate = false;
            cachedPage = new WeakReference<>(ret);
        }
        return ret;
    }

    public void releasePage() {
        if (cachedPage != null) {
            cachedPage.clear();
            cachedPage = null;
        }
    }

    /**
     * Called when the panel is hidden. Default nothing.
     */
    public void onHide() {
    }

    protected abstract ConvenientPagerAdapter createPage(Context context, final Keyboard2 keyboardListener);
}
