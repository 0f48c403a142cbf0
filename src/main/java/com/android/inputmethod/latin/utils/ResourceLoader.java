package com.android.inputmethod.latin.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Builds something from the resources as they are for another locale: the resources are switched
 * to the locale while create runs, and back afterwards.
 */
public abstract class ResourceLoader<T> {
    private static final Object lock = new Object();

    protected abstract T create(Resources resources);

    public T get(Resources resources, Locale newLocale) {
        synchronized (lock) {
            final Configuration conf = resources.getConfiguration();
            final Locale oldLocale = conf.locale;
            try {
                if (newLocale != null && !newLocale.equals(oldLocale)) {
                    conf.locale = newLocale;
                    resources.updateConfiguration(conf, null);
                }
                return create(resources);
            } finally {
                if (newLocale != null && !newLocale.equals(oldLocale)) {
                    conf.locale = oldLocale;
                    resources.updateConfiguration(conf, null);
                }
            }
        }
    }
}
