/*
 * Represents a built-in skin whose images are app resources, so nothing needs downloading or
 * removing. Applying it sets theme type 1 and the skin's name, saves the change source, raises the
 * change flag and logs 200053 with the stat key. applyThemeWithStat does the same but logs event
 * 101290 only on request. Sharing decodes a resource bitmap into a cached file named by the stat
 * key, swaps it for a banner image when one can be made, and passes the result to
 * SkinUtils.applySkin.
 */
package com.baidu.alredor.skins.entry;

import com.baidu.simeji.skins.entry.SkinEntryBase;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.share.ShareHelper;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import app.gallery.color.PlaceholderColors;
import app.gallery.drawable.GalleryLoadingDrawable;
import app.emoji.transform.ImageTransforms;
import app.skin.util.SkinUtils;

import java.io.File;
import java.util.Random;

public final class ResourceSkinEntry extends SkinEntryBase {
    /**
     * Resource id of the bitmap that share decodes and caches; the image loaders use the other two
     * ids.
     */
    public final int decodeResId;
    /**
     * Returned by getStatKey, logged with 200053, and also used as the cache file name in share,
     * so two entries with the same key share one file.
     */
    private final String statKey;
    public final int iconResId;
    public final int thumbResId;

    public ResourceSkinEntry(String name, int decodeResId, int iconResId, int thumbResId, String statKey) {
        super(name);
        this.decodeResId = decodeResId;
        this.iconResId = iconResId;
        this.thumbResId = thumbResId;
        this.statKey = statKey;
    }

    @Override
    public String getStatKey() {
        return statKey;
    }

    @Override
    public void register(Context context) {
        // do nth
    }

    @Override
    public void applyTheme(Context context, int fromType) {
        super.applyTheme(context, fromType);
        String themeId = ThemeManager2.getInstance().getCurrentThemeId();
        int themeType = ThemeManager2.getInstance().getThemeType();
        // Acts only when the current name differs from skinName or the current type is not 1, so
        // applying the current skin again changes and logs nothing.
        if (!TextUtils.equals(skinName, themeId) || 1 != themeType) {
            ThemeManager2.getInstance().setThemeType(1);
            ThemeManager2.getInstance().setThemeId(skinName);
            AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", fromType);
            StatisticLogger.logEventById(101289);
            ThemeManager2.getInstance().setNeedChangeTheme(true);
            StatisticLogger.logEvent(200053, statKey);
        }
    }

    public void applyThemeWithStat(Context context, int fromType, boolean stat) {
        // Calls the base applyTheme directly rather than this class's applyTheme, so the 101289
        // event there is not logged; 101290 is logged only when stat is true.
        super.applyTheme(context, fromType);
        String themeId = ThemeManager2.getInstance().getCurrentThemeId();
        int themeType = ThemeManager2.getInstance().getThemeType();
        if (!TextUtils.equals(skinName, themeId) || 1 != themeType) {
            ThemeManager2.getInstance().setThemeType(1);
            ThemeManager2.getInstance().setThemeId(skinName);
            AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", fromType);
            ThemeManager2.getInstance().setNeedChangeTheme(true);
            if (stat) {
                StatisticLogger.logEventById(101290);
            }
            // Logged on every real theme change, whatever stat is.
            StatisticLogger.logEvent(200053, statKey);
        }
    }

    @Override
    public boolean isApplied() {
        // skinName must not be null here; any theme type other than 1 means this entry is not
        // applied.
        if (ThemeManager2.getInstance().getThemeType() == 1) {
            String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            return skinName.equals(themeId);
        }
        return false;
    }


    @Override
    public void loadBoxImage(ImageView imageView) {
        // Index = (millis mod n + random 0..99) mod n, which is always in 0..n-1. For example,
        // with n = 6, millis ending in 3 and a random 9 give 12 mod 6, so index 0.
        int color = PlaceholderColors.placeholderColors[(int) (System.currentTimeMillis() % PlaceholderColors.placeholderColors.length + new Random().nextInt(100)) % PlaceholderColors.placeholderColors.length];
        RoundedColorDrawable placeholder = new GalleryLoadingDrawable(imageView.getContext(), imageView.getContext().getResources().getColor(color));
        placeholder.setRadius(DisplayUtils.dipToPx(imageView.getContext(), getSpanCount()));
        //loading
        Glide
                .with(imageView.getContext()).load(iconResId).placeholder(placeholder)
                .transform(new BitmapTransformation[]{new ImageTransforms.RoundedCornersTransformation(imageView.getContext(), getSpanCount())}).into(imageView);

    }

    @Override
    public void loadIconImage(SimpleDraweeView draweeView) {
        FrescoImageUtils.loadImage(draweeView, Uri.parse("res:///" + thumbResId), false);

    }

    @Override
    public boolean isDownloadable() {
        return false;
    }


    @Override
    public void share(final Context context, String pkg, ShareListener listener) {
        File file = new File(ExternalStrageUtil.getExternalFilesDir(context, "tmp") + "/" + statKey);
        // An existing cached file is reused; the resource is decoded and written only when no
        // regular file is there yet.
        if (!file.isFile() || !file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), decodeResId);
            // If writing to external storage fails, the bitmap is saved to the internal files
            // folder under the same name, and file is pointed there.
            if (!ImageUtil.saveBitmap(bitmap, file.getAbsolutePath())) {
                file = new File(ExternalStrageUtil.getFilesDir(context, "tmp") + "/" + statKey);
                ImageUtil.saveBitmapAt(bitmap, file.getAbsolutePath());
            }
        }
        String path = null;
        // A non-empty banner path replaces the cached image; otherwise the cached bitmap file
        // itself is shared.
        if(!TextUtils.isEmpty(path = ShareHelper.createBannerImage(context, file.toString()))) {
            file = new File(path);
        }

        String share = SkinUtils.getShareText(context, R.string.gallery_share_change_download_skin_text_new);
        share = String.format(share, "\uD83D\uDC49", "\uD83D\uDE00\uD83D\uDC95");
        // The text is built from the same resource and fill strings as for downloaded skins, and
        // the share is tagged "default_skin".
        SkinUtils.applySkin(context, pkg, file.getAbsolutePath(), share, "default_skin", listener);
    }
}
