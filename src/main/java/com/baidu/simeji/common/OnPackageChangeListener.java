package com.baidu.simeji.common;

/**
 * Told when an installed package changed, by its name.
 */
public interface OnPackageChangeListener {
    void onPackageChanged(String packageName);
}
