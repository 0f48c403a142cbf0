/*
 * Serves theme resources from a theme directory on external storage, unpacking a matching zip when
 * the object is built. loadConfig parses config.xml and loads tap-preview animators. In landscape,
 * for custom themes, it also slices one background image into candidate, convenient and keyboard
 * bitmaps, saves them as files and keeps them in three fields. The load methods look up a section
 * and key with findConfigItem, follow "section@key" references, then read a hex color, an app
 * resource by name, or a file under the theme path. Drawables and color state lists go into the
 * parent's caches. getDrawableOverride lets the sliced bitmaps win over config values, so they
 * apply only after loadConfig has run.
 */
package com.baidu.alredor.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.blur.BitmapBlur;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.animation.AnimatorLoader;
import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;
import com.baidu.alredor.theme.drawable.ColorStateListParser;
import com.baidu.alredor.theme.drawable.DrawableLoader;
import com.baidu.alredor.widget.RecyclableBitmapDrawable;

import app.context.FeatureGate;
import app.gallery.path.GalleryFilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class FileTheme
extends AbstractTheme {
    public final String themeId;
    /**
     * Directory holding config.xml and the image files; equals, exists and every file lookup in
     * this class use it.
     */
    public final String themePath;
    /**
     * Landscape keyboard slice, set only by loadConfig; the two fields below hold the candidate
     * and convenient slices, and any that is null lets getDrawableOverride defer to the parent.
     */
    private Drawable backgroundDrawable;
    private Drawable candidateDrawable;
    private Drawable convenientDrawable;
    /**
     * Loaded from the app's raw tap_preview resource on each loadConfig; null until then.
     */
    protected List<Animator> animators;

    /**
     * The zip is unpacked on every construction when present; an IOException is only printed, so
     * the directory may be missing or partly filled afterwards.
     */
    public FileTheme(Context context, String themeId) {
        super(context);
        this.themeId = themeId;
        this.themePath = GalleryFilePaths.getExternalFilePath(themeId);
        try {
            if (FileUtils.checkFileExist(this.themePath + ".zip")) {
                FileUtils.unZip(this.themePath + ".zip", this.themePath);
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    /**
     * canCache is false for reference hops, so only the drawable for the key first asked for
     * enters the cache, under that key.
     */
    @Override
    protected final AbstractTheme.ResourceHolder<Drawable> loadDrawable(String section, String key, boolean canCache) {
        String newKey;
        String sectionOnKey;
        ThemeConfig.ThemeConfigItem configItem = this.findConfigItem(section, key);
        if (configItem == null) {
            return null;
        }
        AbstractTheme.ResourceHolder<Drawable> holder = null;
        // Keyboard and candidate backgrounds get the size suffix on their cache key, so each
        // suffix value has its own entry; the convenient background does not.
        String cacheKey = sectionOnKey = section + key;
        if ("candidate".equals(section) && "background".equals(key) || "keyboard".equals(section) && "background".equals(key)) {
            cacheKey = sectionOnKey + KeyboardHeightManager.getResourceSuffix(this.context);
        }
        if (canCache && (holder = this.drawableCache.get(cacheKey)) != null) return holder;
        if (!TextUtils.isEmpty(configItem.reference)) {
            // A reference must split into exactly two parts; "a" or "a@" (trailing empty part
            // dropped by split) yields null.
            String[] split = configItem.reference.split("@");
            if (split.length != 2) return null;
            holder = this.loadDrawable(split[0], split[1], false);
        } else {
            String type = configItem.type;
            String value = configItem.value;
            if ("drawable".equals(type)) {
                // @null gives a holder whose value is null, which is cached and differs from a
                // missing entry, which returns null.
                if ("@null".equals(value)) {
                    holder = new AbstractTheme.ResourceHolder<Drawable>(null);
                } else if (configItem.isResource) {
                    Resources resources = this.context.getResources();
                    // The value names a field of R.drawable; a non-positive id leaves holder null,
                    // so the method returns null.
                    int resId = ResourceUtils.getStaticIntField(R.drawable.class, value);
                    if (resId > 0) {
                        Drawable drawable = resources.getDrawable(resId);
                        holder = new AbstractTheme.ResourceHolder<Drawable>(drawable);
                    }
                } else if (!TextUtils.isEmpty(value)) {
                    // For the three backgrounds, a file named value plus the orientation suffix is
                    // preferred when it exists in the theme directory; otherwise the plain name is
                    // loaded.
                    if ("candidate".equals(section) && "background".equals(key)) {
                        newKey = value + KeyboardHeightManager.getOrientationSuffix(this.context);
                        if (FileUtils.checkFileExist(this.themePath + "/" + newKey)) {
                            value = newKey;
                        }
                    } else if ("keyboard".equals(section) && "background".equals(key)) {
                        newKey = value + KeyboardHeightManager.getOrientationSuffix(this.context);
                        if (FileUtils.checkFileExist(this.themePath + "/" + newKey)) {
                            value = newKey;
                        }
                    } else if ("convenient".equals(section) && "background".equals(key)) {
                        newKey = value + KeyboardHeightManager.getOrientationSuffix(this.context);
                        if (FileUtils.checkFileExist(this.themePath + "/" + newKey)) {
                            value = newKey;
                        }
                    }
                    // A null result from DrawableLoader also ends in a null return.
                    Drawable drawable = DrawableLoader.load(this.themePath, value, this);
                    if (null != drawable) {
                        holder = new AbstractTheme.ResourceHolder<Drawable>(drawable);
                    }
                }
            } else if ("color".equals(type)) {
                // A color entry is resolved again through loadColor from the same section and key,
                // then wrapped in a ColorDrawable.
                AbstractTheme.ResourceHolder<Integer> color = this.loadColor(section, key);
                if (color == null) return null;
                Drawable drawable = new ColorDrawable(color.value.intValue());
                holder = new AbstractTheme.ResourceHolder<Drawable>(drawable);
            }
        }
        if (holder == null) return null;
        if (!canCache) return holder;
        // StateListDrawable results and noCache entries are built anew on each call; all others
        // are stored and returned from the cache next time.
        if ((holder.value instanceof StateListDrawable) || configItem.noCache) return holder;
        this.drawableCache.put(cacheKey, holder);
        return holder;
    }

    /**
     * Follows references in a loop until an entry without one; a missing entry, a malformed
     * reference or a type other than color returns null.
     */
    @Override
    protected final AbstractTheme.ResourceHolder<Integer> loadColor(String section, String key) {
        ThemeConfig.ThemeConfigItem configItem;
        while (true) {
            configItem = this.findConfigItem(section, key);
            if (configItem == null) {
                return null;
            }
            if (TextUtils.isEmpty(configItem.reference)) break;
            String[] split = configItem.reference.split("@");
            if (split.length != 2) {
                return null;
            }
            section = split[0];
            key = split[1];
        }
        String type = configItem.type;
        String value = configItem.value;
        if (!"color".equals(type)) return null;
        // Hex values go through Color.parseColor, e.g. #ff0000 or #80ff0000; malformed text makes
        // it throw IllegalArgumentException.
        if (value.startsWith("#")) {
            return new AbstractTheme.ResourceHolder<Integer>(Color.parseColor(value));
        }
        if (configItem.isResource) {
            Resources resources = this.context.getResources();
            int id = ResourceUtils.getStaticIntField(R.color.class, value);
            if (id <= 0) return null;
            AbstractTheme.ResourceHolder<Integer> holder = new AbstractTheme.ResourceHolder<Integer>(resources.getColor(id));
            return holder;
        }
        // For a file-backed color, the state list for the resolved section and key is read and its
        // color for the empty state set taken, black when no state matches.
        ColorStateList csl = this.getColorStateList(section, key);
        if (csl == null) return null;
        int color = csl.getColorForState(new int[0], Color.BLACK);
        return new AbstractTheme.ResourceHolder<Integer>(color);
    }

    /**
     * Like loadColor, but the cache is checked at each hop with that hop's section and key, and
     * the result is stored under the resolved key, not the key first asked for; the type is not
     * checked.
     */
    @Override
    protected final AbstractTheme.ResourceHolder<ColorStateList> loadColorStateList(String section, String key) {
        while (true) {
            ThemeConfig.ThemeConfigItem configItem = this.findConfigItem(section, key);
            if (configItem == null) {
                return null;
            }
            AbstractTheme.ResourceHolder<ColorStateList> holder = this.colorStateListCache.get(section + key);
            if (holder != null) {
                return holder;
            }
            if (!TextUtils.isEmpty(configItem.reference)) {
                String[] split = configItem.reference.split("@");
                // A malformed reference, or a value that yields no holder, ends in
                // UnsupportedOperationException rather than null; only a missing entry returns
                // null.
                if (split.length != 2) break;
                section = split[0];
                key = split[1];
                continue;
            }
            String path = configItem.value;
            if ("@null".equals(path)) {
                holder = new AbstractTheme.ResourceHolder<ColorStateList>(null);
            } else if (configItem.isResource) {
                Resources resources = this.context.getResources();
                // A hex value becomes a one-entry list whose empty state set matches every state.
                if (path.startsWith("#")) {
                    int color = Color.parseColor(path);
                    holder = new AbstractTheme.ResourceHolder<ColorStateList>(new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
                } else {
                    int id = ResourceUtils.getStaticIntField(R.color.class, path);
                    if (id > 0) {
                        holder = new AbstractTheme.ResourceHolder<ColorStateList>(resources.getColorStateList(id));
                    }
                }
            } else if (!TextUtils.isEmpty(path)) {
                // Whatever loadFromFile returns is wrapped, even null, and then cached like @null.
                ColorStateList csl = ColorStateListParser.loadFromFile(this.themePath, path, null);
                holder = new AbstractTheme.ResourceHolder<ColorStateList>(csl);
            }
            // Holder is null here when the name matches no R.color field or the path is empty.
            if (holder == null) break;
            if (configItem.noCache) return holder;
            this.colorStateListCache.put(section + key, holder);
            return holder;
        }
        throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94ColorStateList\u5c5e\u6027." + section + ":" + key);
    }

    /**
     * Resolves references like loadColor; a missing entry returns null, a non-int type throws
     * UnsupportedOperationException, and non-numeric text throws NumberFormatException from
     * Integer.valueOf.
     */
    @Override
    protected final AbstractTheme.ResourceHolder<Integer> loadInt(String section, String key) {
        ThemeConfig.ThemeConfigItem configItem;
        while (true) {
            configItem = this.findConfigItem(section, key);
            if (configItem == null) {
                return null;
            }
            if (TextUtils.isEmpty(configItem.reference)) break;
            String[] split = configItem.reference.split("@");
            if (split.length != 2) {
                return null;
            }
            section = split[0];
            key = split[1];
        }
        String type = configItem.type;
        String value = configItem.value;
        if ("int".equals(type)) {
            int intValue = Integer.valueOf(value);
            return new AbstractTheme.ResourceHolder<Integer>(intValue);
        }
        throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94Int\u5c5e\u6027.");
    }

    /**
     * Same resolution; only a string type is accepted, and its value is returned as stored, with
     * no caching.
     */
    @Override
    protected final AbstractTheme.ResourceHolder<String> loadString(String section, String key) {
        ThemeConfig.ThemeConfigItem configItem;
        while (true) {
            configItem = this.findConfigItem(section, key);
            if (configItem == null) {
                return null;
            }
            if (TextUtils.isEmpty(configItem.reference)) break;
            String[] split = configItem.reference.split("@");
            if (split.length != 2) {
                return null;
            }
            section = split[0];
            key = split[1];
        }
        String type = configItem.type;
        String value = configItem.value;
        if ("string".equals(type)) {
            AbstractTheme.ResourceHolder<String> holder = new AbstractTheme.ResourceHolder<String>(value);
            return holder;
        }
        throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94String\u5c5e\u6027.");
    }

    /**
     * Each call wraps the same Drawable instance held in the field, so callers share one object
     * per slice.
     */
    @Override
    protected final AbstractTheme.ResourceHolder<Drawable> getDrawableOverride(String section, String key) {
        if ("keyboard".equals(section)) {
            if ("background".equals(key) && this.backgroundDrawable != null) {
                return new AbstractTheme.ResourceHolder<Drawable>(this.backgroundDrawable);
            }
        } else if ("candidate".equals(section)) {
            if ("background".equals(key) && this.candidateDrawable != null) {
                return new AbstractTheme.ResourceHolder<Drawable>(this.candidateDrawable);
            }
        } else if ("convenient".equals(section)
                && "background".equals(key) && this.convenientDrawable != null) {
            return new AbstractTheme.ResourceHolder<Drawable>(this.convenientDrawable);
        }
        return super.getDrawableOverride(section, key);
    }

    /**
     * Only checks the theme path through FileUtils; config.xml is not looked at.
     */
    @Override
    public final boolean exists() {
        return FileUtils.checkPathExist(this.themePath);
    }

    @Override
    public final void loadConfig() {
        // Without config.xml parsing is skipped and the rest still runs; parser and I/O errors are
        // only printed, so loading continues with whatever parseConfig stored.
        File configFile = new File(this.themePath, "config.xml");
        if (configFile.exists() && configFile.isFile()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(configFile);
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(inputStream, "UTF-8");
                this.parseConfig(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Animators come from the app's resources, not the theme directory, and are reloaded on
        // every call.
        this.animators =
                AnimatorLoader.loadFromResource(FeatureGate.appContext, ResourceUtils.getResourceId(FeatureGate.appContext, "raw", "tap_preview"));
        int screenWidth = KeyboardHeightManager.getScreenWidth(this.context);
        int keyboardHeightWithPadding = KeyboardHeightManager.getKeyboardHeightWithPadding(this.context);
        int mainKeyboardHeight = KeyboardHeightManager.getMainKeyboardHeight(this.context);
        int extraButtonHeight = KeyboardHeightManager.getBottomPadding(this.context);
        // Cleared first so a reload outside the landscape custom path drops earlier slices and
        // lookups fall back to config.
        this.backgroundDrawable = null;
        this.candidateDrawable = null;
        this.convenientDrawable = null;
        // Theme ids of digits only are not custom and skip slicing.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && this.isCustomTheme()) {
            // Reuse landscape images cached by an earlier run when all three are present
            Bitmap landBg = ImageUtil.decodeSampledFile(new File(this.themePath, "background_land").getAbsolutePath(), 0, 0);
            Bitmap landCandidate = ImageUtil.decodeSampledFile(new File(this.themePath, "candidate_land").getAbsolutePath(), 0, 0);
            Bitmap landConvenient = ImageUtil.decodeSampledFile(new File(this.themePath, "convenient_land").getAbsolutePath(), 0, 0);
            if (landBg != null && landCandidate != null && landConvenient != null) {
                this.candidateDrawable = new RecyclableBitmapDrawable(this.context.getResources(), landCandidate);
                this.onLoaded(landCandidate);
                this.convenientDrawable = new RecyclableBitmapDrawable(this.context.getResources(), landConvenient);
                this.onLoaded(landConvenient);
                this.backgroundDrawable = new RecyclableBitmapDrawable(this.context.getResources(), landBg);
                this.onLoaded(landBg);
                super.loadConfig();
                return;
            }
            // An incomplete cached set is discarded: the decoded parts are recycled and all three
            // are rebuilt.
            if (landBg != null) {
                landBg.recycle();
            }
            if (landCandidate != null) {
                landCandidate.recycle();
            }
            if (landConvenient != null) {
                landConvenient.recycle();
            }
            // background2 is decoded for the full height with padding; the plain background only
            // for the main keyboard height.
            Bitmap bmp = ImageUtil.decodeSampledFile(new File(this.themePath, "background2").getAbsolutePath(), screenWidth, keyboardHeightWithPadding);
            if (bmp == null) {
                bmp = ImageUtil.decodeSampledFile(new File(this.themePath, "background").getAbsolutePath(), screenWidth, mainKeyboardHeight);
            }
            if (bmp != null) {
                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
                    // Split the background into candidate, convenient and keyboard parts and cache them
                    Bitmap backgroundBmp = ImageUtil.resizeBitmap(bmp, screenWidth, keyboardHeightWithPadding);
                    if (backgroundBmp != null && backgroundBmp.getWidth() > 0 && backgroundBmp.getHeight() > 0) {
                        String enable = this.getStringValue("keyboard", "enable_candidate_background");
                        int backgroundWidth = backgroundBmp.getWidth();
                        int backgroundHeight = backgroundBmp.getHeight();
                        // Compares aspect ratios to pick which dimension scales extraButtonHeight
                        // into bitmap pixels. Example: target 1000x400 and bitmap 1000x500 give
                        // 2.5 > 2.0, true, so buttomHeight = extraButtonHeight*1000/1000; a
                        // 500x200 bitmap gives 2.5 > 2.5, false, so 50 becomes 50*200/400 = 25.
                        boolean isResized = ((float) screenWidth * 1.0f) / ((float) keyboardHeightWithPadding) > (((float) backgroundWidth * 1.0f) / ((float) backgroundHeight));
                        int buttomHeight = isResized ? extraButtonHeight * backgroundWidth / screenWidth : extraButtonHeight * backgroundHeight / keyboardHeightWithPadding;
                        // Boolean.valueOf is true only for the text true in any letter case; the
                        // strip is then blurred with radius 220 and darkened before saving, and
                        // the unblurred crop is recycled.
                        if (!TextUtils.isEmpty(enable) && Boolean.valueOf(enable)) {
                            Bitmap top = ImageUtil.cropBitmap(backgroundBmp, 0.0f, 0.0f, backgroundBmp.getWidth(), buttomHeight);
                            Bitmap blurTop = BitmapBlur.blur(this.context, top, 220);
                            Canvas canvas = new Canvas(blurTop);
                            canvas.drawColor(Color.parseColor("#41000000"));
                            ImageUtil.saveBitmapToDir(blurTop, this.themePath, "candidate_land");
                            this.candidateDrawable = new RecyclableBitmapDrawable(this.context.getResources(), blurTop);
                            this.onLoaded(blurTop);
                            top.recycle();
                        } else {
                            // Here the crop itself is saved and kept, so it is not recycled.
                            Bitmap top = ImageUtil.cropBitmap(backgroundBmp, 0.0f, 0.0f, backgroundBmp.getWidth(), buttomHeight);
                            ImageUtil.saveBitmapToDir(top, this.themePath, "candidate_land");
                            this.candidateDrawable = new RecyclableBitmapDrawable(this.context.getResources(), top);
                            this.onLoaded(top);
                        }
                        // Convenient and keyboard parts are cropped from the same region below the
                        // strip; the convenient copy is blurred and covered with a dark then a
                        // light translucent layer.
                        Bitmap bottom = ImageUtil.cropBitmap(backgroundBmp, 0.0f, buttomHeight + 0, backgroundBmp.getWidth(), backgroundBmp.getHeight() - buttomHeight);
                        Bitmap blurBottom = BitmapBlur.blur(this.context, bottom, 220);
                        Canvas canvas = new Canvas(blurBottom);
                        canvas.drawColor(Color.parseColor("#32000000"));
                        canvas.drawColor(Color.parseColor("#25ffffff"));
                        ImageUtil.saveBitmapToDir(blurBottom, this.themePath, "convenient_land");
                        this.convenientDrawable = new RecyclableBitmapDrawable(this.context.getResources(), blurBottom);
                        this.onLoaded(blurBottom);
                        Bitmap mainBmp = ImageUtil.cropBitmap(backgroundBmp, 0.0f, buttomHeight, backgroundBmp.getWidth(), backgroundBmp.getHeight() - buttomHeight);
                        // Each slice is saved under its _land name, so the next landscape load
                        // takes the reuse path above.
                        ImageUtil.saveBitmapToDir(mainBmp, this.themePath, "background_land");
                        bmp = mainBmp;
                    }
                }
                // When resizing fails or gives an empty bitmap, the decoded image is used unsliced
                // and the candidate and convenient fields stay null.
                this.backgroundDrawable = new RecyclableBitmapDrawable(this.context.getResources(), bmp);
                this.onLoaded(bmp);
            }
        }
        // The parent's loadConfig runs last on both exits, after the slice fields are set.
        super.loadConfig();
    }

    /**
     * The text before the first colon of tap_effect names a raw resource, e.g. ripple:x loads
     * raw/ripple; an empty value leaves the player unchanged.
     */
    @Override
    public final void applyTapEffect(PreviewAnimationPlayer player) {
        String value = this.getStringValue("keyboard", "tap_effect");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String[] sArry = value.split(":");
        int id = ResourceUtils.getResourceId(FeatureGate.appContext, "raw", sArry[0]);
        player.loadFromResource(id, FeatureGate.appContext);
    }

    /**
     * True when an entry named animation exists in the theme directory, file or folder.
     */
    @Override
    public boolean hasAnimation() {
        return new File(themePath + "/animation").exists();
    }

    @Override
    public final List<Animator> getAnimators() {
        return this.animators;
    }

    @Override
    protected final void onCleared() {
        KeyboardEvents.getInstance().eventBus.unregister(this);
    }

    public final boolean isCustomTheme() {
        return !TextUtils.isDigitsOnly(this.themeId);
    }

    public final String toString() {
        return "FileTheme:" + this.themePath;
    }

    /**
     * Two themes are equal when their paths match; themeId and loaded state are ignored.
     */
    public final boolean equals(Object o) {
        if (!(o instanceof FileTheme)) {
            return false;
        }
        FileTheme fileTheme = (FileTheme)o;
        return TextUtils.equals(this.themePath, fileTheme.themePath);
    }

    @Override
    public final Typeface getTypeface() {
        return null;
    }
}
