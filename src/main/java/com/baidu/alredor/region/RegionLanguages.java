/*
 * Maps region names to ordered lists of language codes, each stored as one string separated by "、"
 * and split on lookup. resolveRegion returns a known name unchanged and anything else as "Other".
 * getLanguages returns the split list, and unknown or empty names fall back to a fixed default
 * list that matches the empty-key entry.
 */
package com.baidu.alredor.region;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class RegionLanguages {
    /**
     * Filled once in the static initialiser and only read afterwards by the methods below.
     */
    private static Map<String, String> regionLanguages = new HashMap<>();

    static {
        // Lookups never reach this empty key, because both methods test TextUtils.isEmpty before
        // containsKey; its value mirrors the fallback list in getLanguages.
        regionLanguages.put("", "hi、hi-abc、hi-en、bn_IN、te_IN、mr_IN、ta_IN、ur");
        regionLanguages.put("Maharashtra", "hi、hi-abc、hi-en、mr_IN、mr-abc、ur、ur-abc、bn_IN");
        regionLanguages.put("Uttar Pradesh", "hi、hi-abc、hi-en、ur、ur-abc、bn_IN、te_IN、mr_IN");
        regionLanguages.put("Karnataka", "hi、hi-abc、hi-en、kn、kn-abc、ur、ur-abc、bn_IN");
        regionLanguages.put("Tamil Nadu", "hi、hi-abc、hi-en、ta_IN、ta-abc、bn_IN、te_IN、mr_IN");
        regionLanguages.put("West Bengal", "hi、hi-abc、hi-en、bn_IN、bn-abc、ne_IN、sat、te_IN");
        regionLanguages.put("Gujarat", "hi、hi-abc、hi-en、gu、gu-abc、or、sd、bn_IN");
        regionLanguages.put("Telangana", "hi、hi-abc、hi-en、te_IN、te-abc、ur、ur-abc、bn_IN");
        regionLanguages.put("Bihar", "hi、hi-abc、hi-en、mai、sat、sat-ol、bn_IN、te_IN");
        regionLanguages.put("Haryana", "hi、hi-abc、hi-en、pa、bn_IN、te_IN、mr_IN、ta_IN");
        regionLanguages.put("Rajasthan", "hi、hi-abc、hi-en、sd、gu、pa、bn_IN、te_IN");
        regionLanguages.put("Delhi", "hi、hi-abc、hi-en、ur、ur-abc、pa、bn_IN、te_IN");
        regionLanguages.put("Madhya Pradesh", "hi、hi-abc、hi-en、mr_IN、ur、or、bn_IN、te_IN");
        regionLanguages.put("Punjab", "hi、hi-abc、hi-en、pa、doi、bn_IN、te_IN、ur");
        regionLanguages.put("Odisha", "hi、hi-abc、hi-en、or、sat、sat-ol、bn_IN、te_IN");
        regionLanguages.put("Andhra Pradesh", "hi、hi-abc、hi-en、te_IN、te-abc、bn_IN、mr_IN、ta_IN");
        regionLanguages.put("Kerala", "hi、hi-abc、hi-en、ml_IN、ml-abc、bn_IN、te_IN、mr_IN");
        regionLanguages.put("Jharkhand", "hi、hi-abc、hi-en、mai、sat、sat-ol、bn_IN、te_IN");
        regionLanguages.put("Chandigarh", "hi、hi-abc、hi-en、pa、bn_IN、te_IN、mr_IN、ta_IN");
        regionLanguages.put("Uttarakhand", "hi、hi-abc、hi-en、ne_IN、sa、bn_IN、te_IN、mr_IN");
        regionLanguages.put("Himachal Pradesh", "hi、hi-abc、hi-en、pa、ne_IN、sa、ks、bn_IN");
        regionLanguages.put("Manipur", "hi、hi-abc、hi-en、mni_IN、ne_IN、bn_IN、te_IN、mr_IN");
        regionLanguages.put("Goa", "hi、hi-abc、hi-en、kok、kok-ka、bn_IN、te_IN、mr_IN");
        regionLanguages.put("Assam", "hi、hi-abc、hi-en、as_IN、brx、sat、sat-ol、bn_IN");
        regionLanguages.put("Mizoram", "hi、hi-abc、hi-en、sat、sat-ol、bn_IN、te_IN、mr_IN");
        regionLanguages.put("Jammu and Kashmir", "hi、hi-abc、hi-en、ur、ur-abc、doi、ks、bn_IN");
        regionLanguages.put("Tripura", "hi、hi-abc、hi-en、bn_IN、bn-abc、sat、sat-ol、te_IN");
    }

    public static String resolveRegion(String region) {
        if (TextUtils.isEmpty(region) || !regionLanguages.containsKey(region)) {
            // Unknown names, null and "" all become "Other". Keys match case-sensitively, so "Goa"
            // stays "Goa" while "goa" becomes "Other".
            return "Other";
        } else {
            return region;
        }
    }

    public static String[] getLanguages(String region) {
        String languages;
        if (TextUtils.isEmpty(region) || !regionLanguages.containsKey(region)) {
            // This fallback duplicates the empty-key entry, so the two must be edited together to
            // stay consistent.
            languages = "hi、hi-abc、hi-en、bn_IN、te_IN、mr_IN、ta_IN、ur";
        } else {
            languages = regionLanguages.get(region);
        }
        // Null is returned only if the selected string is empty; for example, "Goa" splits into
        // eight codes running from "hi" to "mr_IN".
        if (TextUtils.isEmpty(languages)) {
            return null;
        } else {
            return languages.split("、");
        }
    }
}
