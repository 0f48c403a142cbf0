/*
 * Loads the same emoji category asset as the sibling scene, but into its own static array, and
 * trims that array on older SDKs. Category tabs are built index by index from that array together
 * with title and type resource arrays. The icon list is clamped to the number of loaded
 * categories. Removal depends only on glyph support.
 */
package com.baidu.alredor.inputview.convenient.emoji.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.emoji.EmojiCategoryView;
import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;
import com.zalbetia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WhatsappLegacyEmojiStyle extends AbstractFilterScene{
	/**
	 * Kept separate from the sibling class's array because this copy may be trimmed in place at
	 * load time.
	 */
	private static JSONArray emojiArray;

	public WhatsappLegacyEmojiStyle(Context contex) {
		super(contex);
		if (emojiArray == null) {
			synchronized (WhatsappLegacyEmojiStyle.class) {
				if (emojiArray == null) {
					InputStream stream = null;
					try {
						stream = contex.getAssets().open("emoji/whatsapp_emoji_resources.json");
						String jsonStr;
						jsonStr = FileUtils.readFileContent(new InputStreamReader(stream));
						emojiArray = new JSONArray(jsonStr);
						// Below version 23 the eighth category is dropped; JSONArray.remove needs API 19
						if (sdkVersion < 23 && emojiArray.length() == 8){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
								emojiArray.remove(7);
							}

						}
					} catch (IOException e) {
						new StringBuilder().append("fail to read json:").append(e.toString());
					} catch (JSONException e) {
						new StringBuilder().append("fail to parse json:").append(e.toString());
					} finally {
						if(stream != null){
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final List<ConvenientPage2> getCategoryTabs() {
		List<ConvenientPage2> tabs = new ArrayList<>();
		TypedArray titles = InputViewSwitcher.getInstance().ime.getResources()
				.obtainTypedArray(R.array.normal_emoji_categories_title);
		TypedArray types = InputViewSwitcher.getInstance().ime.getResources()
				.obtainTypedArray(R.array.normal_emoji_categories_type);
		// If loading failed, the null check gives an empty list; titles and types are read at the
		// same index as each category.
		for (int i = 0; emojiArray != null && i < emojiArray.length(); ++i) {
			try {
				JSONArray categoryArray = emojiArray.getJSONArray(i);
				tabs.add(new EmojiCategoryView(WhatsappLegacyEmojiStyle.this, categoryArray,
						titles.getString(i), types.getString(i)));
			} catch (JSONException e) {
				new StringBuilder().append("fail to parse json:").append(emojiArray.toString());
			}
		}
		titles.recycle();
		types.recycle();
		return tabs;
	}

	@Override
	public final List<ConvenientItem> getCategories(Context context) {
		List<ConvenientItem> categories = new ArrayList<>();
		TypedArray icons = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
		// iconLen is the smaller of the category count and the icon count, or 0 when nothing is
		// loaded. Example: 8 categories trimmed to 7 against 8 icons gives 7 icons, one per tab.
		int iconLen = emojiArray == null ? 0
				: (emojiArray.length() > icons.length()?icons.length(): emojiArray.length());
		for (int i = 0; i < iconLen; ++i) {
			categories.add(ConvenientItem.ofDrawable(icons.getResourceId(i, 0), null));
		}
		icons.recycle();
		return categories;
	}

	@Override
	public final boolean isEmojiRemoved(String name) {
		// The current style is ignored here: an emoji is hidden exactly when the glyph cache
		// reports it unsupported.
		return !EmojiGlyphCache.isGlyphSupported(name);
	}
}
