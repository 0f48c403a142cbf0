package com.baidu.simeji.skins.entry;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.GalleryFileUtils;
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

/**
 * A zip skin from the store, unpacked in the gallery folder under its id. It is applied as theme
 * type 4, the zip theme.
 */
public final class OnlineSkinEntry extends SkinEntryBase {
    public final String skinId;
    private final String skinPath;
    /** A skin that came with the app rather than from a download. */
    public final boolean preload;

    public OnlineSkinEntry(String skinId) {
        this(skinId, GalleryFileUtils.getGalleryDir() + File.separator + skinId, false);
    }

    public OnlineSkinEntry(String skinId, String skinPath, boolean preload) {
        super(skinId);
        this.skinId = skinId;
        this.skinPath = skinPath;
        this.preload = preload;
    }

    public String getSkinPath() {
        return skinPath;
    }

    @Override
    public String getStatKey() {
        return skinId;
    }

    @Override
    public void applyTheme(Context context, int fromType) {
        super.applyTheme(context, fromType);
        if (TextUtils.isEmpty(skinName)) {
            return;
        }
        String themeId = ThemeManager2.getInstance().getCurrentThemeId();
        int themeType = ThemeManager2.getInstance().getThemeType();
        if (!TextUtils.equals(skinName, themeId) || 4 != themeType) {
            ThemeManager2.getInstance().setThemeId(skinName);
            ThemeManager2.getInstance().setThemeType(4);
            AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", fromType);
            StatisticLogger.logEventById(101289);
            ThemeManager2.getInstance().setNeedChangeTheme(true);
            StatisticLogger.logEvent(200051, skinId);
        }
    }

    /**
     * Deletes the unpacked skin; the caller takes it off the skin list.
     */
    @Override
    public void register(Context context) {
        FileUtils.delete(skinPath);
    }

    @Override
    public boolean isApplied() {
        if (ThemeManager2.getInstance().getThemeType() == 4) {
            return skinName.equals(ThemeManager2.getInstance().getCurrentThemeId());
        }
        return false;
    }

    @Override
    public void loadBoxImage(ImageView imageView) {
        Uri uri = Uri.fromFile(new File(skinPath + "/box"));
        int color = PlaceholderColors.placeholderColors[(int) (System.currentTimeMillis() % PlaceholderColors.placeholderColors.length + new Random().nextInt(100)) % PlaceholderColors.placeholderColors.length];
        RoundedColorDrawable placeholder = new GalleryLoadingDrawable(imageView.getContext(), imageView.getContext().getResources().getColor(color));
        placeholder.setRadius(DisplayUtils.dipToPx(imageView.getContext(), getSpanCount()));
        Glide.with(imageView.getContext()).load(uri).placeholder(placeholder)
                .transform(new BitmapTransformation[]{new ImageTransforms.RoundedCornersTransformation(imageView.getContext(), getSpanCount())}).into(imageView);
    }

    @Override
    public void loadIconImage(SimpleDraweeView draweeView) {
        // Without an icon file the keyboard image is used.
        String iconPath = skinPath + "/icon";
        if (!FileUtils.checkFileExist(iconPath)) {
            iconPath = skinPath + "/keyboard";
        }
        FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(iconPath)), false);
    }

    @Override
    public boolean isDownloadable() {
        return !preload;
    }

    @Override
    public void share(Context context, String pkg, ShareListener listener) {
        String share = SkinUtils.getShareText(context, R.string.gallery_share_change_download_skin_text_new);
        share = String.format(share, "\uD83D\uDC49", "\uD83D\uDE00\uD83D\uDC95");
        KeyboardEvents.getInstance().bridge.shareFile(context, pkg, skinPath + "/keyboard", share, listener);
    }
}
