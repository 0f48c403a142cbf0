package com.baidu.simeji.packagefilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The messaging and social apps in which keyboard prompts are offered on old platforms. The
 * input method builds it lazily and drops it when the input finishes.
 */
public final class PackageFilter {

    private final Set<String> packages = new HashSet<>(Arrays.asList(
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.lite",
            "com.twitter.android",
            "com.facebook.katana",
            "com.instagram.android",
            "com.android.mms",
            "com.snapchat.android",
            "com.google.android.youtube",
            "com.viber.voip",
            "com.gbwhatsapp",
            "com.android.vending",
            "com.samsung.android.messaging"));

    public boolean contains(String packageName) {
        return packageName != null && packages.contains(packageName);
    }
}
