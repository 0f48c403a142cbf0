/*
 * Shared base for emoji styles. It holds a style id and a package name, plus a map from emoji name
 * to image file. That map is loaded either from a downloaded zip pack or from app assets,
 * depending on a multi-process preference flag read at construction. loadEmojiDrawable resolves a
 * name through the map and decodes the PNG from the zip or from assets. Decoded bitmaps are cached
 * in DrawableCache by file name. Subclasses fill emojiMap for their own lookup and use these
 * helpers as fallbacks.
 */
package com.baidu.alredor.inputview.convenient.emoji.source;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.DrawableCache;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEmojiStyle implements EmojiStyle {
	protected String packageName;
	/**
	 * Never set here; subclasses fill it with their own name-to-file map.
	 */
	protected JSONObject emojiMap;
	/**
	 * Opened in the constructor only when the flag is set, and kept open so later drawable loads
	 * can read entries from it.
	 */
	protected ZipFile zipFile;
	private JSONObject emojiNameMap;
	int styleId;

	public BaseEmojiStyle(int styleId, String packageName) {
		this.styleId = styleId;
		this.packageName = packageName;
		// The flag is read here to choose the map source, and read again in loadEmojiDrawable. If
		// it becomes true after construction, zipFile is null and drawable loads return null.
		if (AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "has_download_ios_emoji", false)) {
			String apkFullPath = ZipStyleProvider.getZipPath("com.example.android.input.alredor.global.emoji.facemoji.ios");
			try {
				zipFile = new ZipFile(apkFullPath);
				ZipEntry mapEntry = zipFile.getEntry("emoji_map.json");
				// Returning here also skips the empty-map fallback, so emojiNameMap stays null.
				// containsEmoji, containsAllowedEmoji and loadEmojiDrawable check for that.
				if (mapEntry == null) {
					return;
				}
				InputStream stream = zipFile.getInputStream(mapEntry);
				String json = FileUtils.readFileContent(new InputStreamReader(stream));
				stream.close();
				emojiNameMap = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			InputStream stream = null;
			try {
				stream = App.getInstance().getAssets().open("emoji/emoji_map.json");
				String json = FileUtils.readFileContent(new InputStreamReader(stream));
				stream.close();
				emojiNameMap = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Falls back to an empty map after a read or parse failure, so lookups answer false or
		// null instead of failing.
		if (emojiNameMap == null) {
			emojiNameMap = new JSONObject();
		}
	}

	@Override
	public final int getStyleId() {
		return styleId;
	}

	protected static Drawable loadZipDrawable(ZipFile zipFile, String fileName) {
		// The cache key is the bare file name, shared by zip and asset loads.
		BitmapDrawable drawable = (BitmapDrawable) DrawableCache.getDrawable(fileName);
		if (drawable != null) {
			// newDrawable gives the caller its own drawable backed by the cached bitmap, so bounds
			// or alpha set by one caller do not touch the cached instance.
			return drawable.getConstantState().newDrawable();
		}
		ZipEntry entry = zipFile.getEntry(fileName);
		if (entry != null) {
			try {
				InputStream in = zipFile.getInputStream(entry);
				drawable = new BitmapDrawable(App.getInstance().getResources(), BitmapFactory.decodeStream(in));
				DrawableCache.putDrawable(fileName, drawable);
				in.close();
				return drawable.getConstantState().newDrawable();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the zip has no such entry or reading it throws.
		return null;
	}

	protected final Drawable loadEmojiDrawable(String name) {
		if (emojiNameMap == null) {
			return null;
		}
		String emojiFile = emojiNameMap.optString(name);
		if (TextUtils.isEmpty(emojiFile)) {
			return null;
		}
		// Example: a name mapped to smile.png is read as the zip entry smile.png when the flag is
		// set, or as the asset emojipng/smile.png otherwise.
		if (AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "has_download_ios_emoji", false)) {
			if (zipFile == null) {
				return null;
			}
			return loadZipDrawable(zipFile, emojiFile);
		} else {
			return loadAssetDrawable("emojipng/" + emojiFile);
		}
	}

	protected static Drawable loadAssetDrawable(String fileName) {
		BitmapDrawable drawable = (BitmapDrawable) DrawableCache.getDrawable(fileName);
		if (drawable != null) {
			return drawable.getConstantState().newDrawable();
		}
		try {
			InputStream in = App.getInstance().getAssets().open(fileName);
			drawable = new BitmapDrawable(App.getInstance().getResources(), BitmapFactory.decodeStream(in));
			DrawableCache.putDrawable(fileName, drawable);
			in.close();
			return drawable.getConstantState().newDrawable();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected final boolean containsEmoji(String name) {
		if (emojiNameMap == null) {
			return false;
		}
		return emojiNameMap.has(name);
	}

	protected final boolean containsAllowedEmoji(String name){
		if(emojiNameMap == null){
			return false;
		}
		// True only for names that are in the map and that the glyph cache reports as unsupported.
		return !EmojiGlyphCache.isGlyphSupported(name) && emojiNameMap.has(name);
	}

	@Override
	public boolean isReady() {
		// Not final, so a subclass can report readiness; this base always answers false.
		return false;
	}
}
