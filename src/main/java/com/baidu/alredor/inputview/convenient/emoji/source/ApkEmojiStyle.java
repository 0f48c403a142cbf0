/*
 * Provides an emoji style whose images come from another installed package. The constructor
 * creates a context for that package and reads its theme_name meta-data. It then loads an asset
 * map from emoji name to drawable file name and keeps the package's Resources. getEmojiDrawable
 * and hasEmoji look for the prefixed drawable in that package first, and fall back to the base
 * class's shared name map.
 */
package com.baidu.alredor.inputview.convenient.emoji.source;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class ApkEmojiStyle extends BaseEmojiStyle {
	private Context themeContext;
	private Resources themeResources;
	/**
	 * Stays empty when the package gives no theme name; otherwise it is the name plus an
	 * underscore, prepended to every mapped file name.
	 */
	private String resourcePrefix = "";

	public ApkEmojiStyle(int styleId, String packageName) {
		super(styleId, packageName);
		InputStream stream = null;
		try {
			themeContext = App.getInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			ApplicationInfo info = themeContext.getPackageManager().getApplicationInfo(themeContext.getPackageName(), PackageManager.GET_META_DATA);
			String name = info.metaData == null ? null : info.metaData.getString("theme_name");
			// Example: a theme_name of dark gives the asset emoji_apk_map_dark.json and the prefix
			// dark_.
			String emojiJsonPath = "emoji_apk_map_" + name + ".json";
			resourcePrefix = name == null ? "" : name + "_";
			stream = themeContext.getAssets().open(emojiJsonPath);
			String emojiJsonStr = FileUtils.readFileContent(new InputStreamReader(stream));
			stream.close();
			emojiMap = new JSONObject(emojiJsonStr);
			// Assigned last, so any earlier exception leaves it null, and both lookups then go
			// straight to the base-class fallback.
			themeResources = themeContext.getResources();
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.e("ApkEmojiStyle", e);
		} catch (IOException e) {
			DebugLog.e("ApkEmojiStyle", e);
		} catch (JSONException e) {
			DebugLog.e("ApkEmojiStyle", e);
		} finally {
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					DebugLog.d("ApkEmojiStyle", e.toString());
				}
			}
		}
	}

	@Override
	public final Drawable getEmojiDrawable(String name) {
		Drawable drawable = null;
		if (themeResources != null && emojiMap != null) {
			// optString returns an empty string for a missing key, so the isEmpty check covers
			// names that are absent from the map.
			String fileName = emojiMap.optString(name);
			if (!TextUtils.isEmpty(fileName)) {
				String trueName = resourcePrefix + fileName;
				int resId = ResourceUtils.getResourceId(themeResources, packageName, "drawable", trueName);
				// Only a positive resource id counts as found; otherwise drawable stays null and
				// the base class is tried.
				if (resId > 0) {
					drawable = themeResources.getDrawable(resId);
				}
			}
		}
		if (drawable != null) {
			return drawable;
		}
		return loadEmojiDrawable(name);
	}

	@Override
	public final boolean hasEmoji(String name) {
		// Follows the same lookup order as getEmojiDrawable but only checks that the resource
		// exists, without loading it.
		if (themeResources != null && emojiMap != null) {
			String fileName = emojiMap.optString(name);
			if (!TextUtils.isEmpty(fileName)) {
				String trueName = resourcePrefix + fileName;
				int resId = ResourceUtils.getResourceId(themeResources, packageName, "drawable", trueName);
				if (resId > 0) {
					return true;
				}
			}
		}
		return containsEmoji(name);
	}
}
