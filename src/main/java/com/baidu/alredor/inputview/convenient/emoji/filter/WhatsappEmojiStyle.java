/*
 * Builds the emoji category pages and category icons for a filter scene from a JSON asset that is
 * parsed once per process into a static field shared by all instances. The constructor loads that
 * array under double-checked locking. getCategoryTabs pairs each inner array with the title and
 * type found at the same index in two resource arrays, and getCategories returns one icon per
 * entry of the icon resource array. isEmojiRemoved decides, against the current style, which emoji
 * are hidden.
 */
package com.baidu.alredor.inputview.convenient.emoji.filter;

import android.content.Context;
import android.content.res.TypedArray;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.emoji.EmojiCategoryView;
import com.baidu.alredor.inputview.convenient.emoji.glyph.EmojiGlyphCache;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;
import com.zalbetia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WhatsappEmojiStyle extends AbstractFilterScene {
	/**
	 * Stays null until a load succeeds, so after a read or parse failure the next construction
	 * tries again.
	 */
	private static JSONArray emojiArray;

	public WhatsappEmojiStyle(Context contex) {
		super(contex);
		// The outer check skips the lock once the array is loaded; the inner check, inside the
		// lock, makes sure only one thread parses the asset.
		if (emojiArray == null) {
			synchronized (WhatsappEmojiStyle.class) {
				if (emojiArray == null) {
					InputStream stream = null;
					try {
						stream = contex.getAssets().open("emoji/whatsapp_emoji_resources.json");
						String jsonStr;
						jsonStr = FileUtils.readFileContent(new InputStreamReader(stream));
						emojiArray = new JSONArray(jsonStr);
					} catch (IOException e) {
						new StringBuilder().append("fail to read json:").append(e.toString());
					} catch (JSONException e) {
						new StringBuilder().append("fail to read json:").append(e.toString());
					} finally {
						// Runs whether or not reading and parsing succeeded, so the asset stream
						// is closed on every path.
						if (stream != null) {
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
		// Checking null here makes a failed load produce an empty tab list instead of an
		// exception.
		for (int i = 0; emojiArray != null && i < emojiArray.length(); ++i) {
			try {
				// A malformed entry drops only that tab; later entries keep their own index i, so
				// each stays paired with its own title and type.
				JSONArray categoryArray = emojiArray.getJSONArray(i);
				tabs.add(new EmojiCategoryView(WhatsappEmojiStyle.this, categoryArray,
						titles.getString(i), types.getString(i)));
			} catch (JSONException e) {
				new StringBuilder().append("fail to parse json:").append(emojiArray.toString());
			}
		}
		// Both typed arrays are recycled only after the loop, because every iteration reads from
		// them.
		titles.recycle();
		types.recycle();
		return tabs;
	}

	@Override
	public final List<ConvenientItem> getCategories(Context context) {
		List<ConvenientItem> categories = new ArrayList<>();
		TypedArray icons = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
		int iconLen = icons.length();
		// The icon count comes from the resource array alone and does not depend on how many
		// categories the JSON holds.
		for (int i = 0; i < iconLen; ++i) {
			categories.add(ConvenientItem.ofDrawable(icons.getResourceId(i, 0), null));
		}
		icons.recycle();
		return categories;
	}

	@Override
	public final boolean isEmojiRemoved(String name) {
		EmojiStyle style = getCurrentStyle();
		// Example: for a style whose id is not 1, an emoji that the style lacks is removed. For
		// style id 1, the emoji is removed only if the glyph cache reports it unsupported and the
		// style also lacks it. With no current style, nothing is removed.
		if(style != null && style.getStyleId() != 1 && !style.hasEmoji(name)){
			return true;
		}
		if(style != null && style.getStyleId() == 1){
			return !EmojiGlyphCache.isGlyphSupported(name) && !style.hasEmoji(name);
		}
		return false;
	}

	@Override
	public final boolean isEnabled(){
		return true;
	}
}
