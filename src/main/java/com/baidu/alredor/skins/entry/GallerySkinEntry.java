/*
 * Represents a gallery skin that is stored as files under the external "gallery" folder and
 * applied as theme type 2. When applying it really changes the theme, it records the change
 * source, raises the change flag and, for logged-in users, saves the gallery folder as the last
 * UGC theme path. The image loaders read the box and icon files of the skin's folder. Sharing to
 * WhatsApp or to "PACKAGE_MORE" first runs a SkinLoadTask that gets this entry as its
 * ShareCallback; every other target goes straight to shareCustomSkin, which builds the share text
 * and image.
 */
package com.baidu.alredor.skins.entry;

import com.baidu.simeji.skins.entry.SkinEntryBase;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.share.ShareCallback;
import com.baidu.alredor.common.share.ShareHelper;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import app.skin.AlredorFlagHelper;
import app.gallery.color.PlaceholderColors;
import app.gallery.drawable.GalleryLoadingDrawable;
import app.gallery.path.GalleryFilePaths;
import app.gallery.path.GalleryPathResolver;
import app.emoji.transform.ImageTransforms;
import app.skin.task.SkinLoadTask;
import app.skin.util.SkinUtils;
import debug.DebugConfig;

import java.io.File;
import java.util.Random;

public final class GallerySkinEntry extends SkinEntryBase implements ShareCallback {

    private final String statKey;
    /**
     * skinId, previewResId and thumbResId are only stored here; this class itself reads none of
     * them.
     */
    public final int skinId;
    public final int previewResId;
    public final int thumbResId;

    public GallerySkinEntry(String name, String statKey, int skinId, int previewResId, int thumbResId) {
        super(name);
        this.skinId = skinId;
        this.previewResId = previewResId;
        this.thumbResId = thumbResId;
        this.statKey = statKey;
    }


    @Override
    public int getType() {
        // Fixed type code 1 for this entry kind, sent back to callers.
        return 1;
    }

    @Override
    public String getStatKey() {
        return statKey;
    }

    @Override
    public void applyTheme(Context context, int fromType) {
        super.applyTheme(context, fromType);
        // A null context skips everything after the base call, including the theme switch and its
        // logging.
        if (context != null) {
            String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            int themeType = ThemeManager2.getInstance().getThemeType();
            // Same change test as the other entries: this acts only if the current name differs
            // from skinName or the current type is not 2.
            if (!TextUtils.equals(skinName, themeId) || 2 != themeType) {
                ThemeManager2.getInstance().setThemeId(skinName);
                ThemeManager2.getInstance().setThemeType(2);
                AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", fromType);
                StatisticLogger.logEventById(101289);
                ThemeManager2.getInstance().setNeedChangeTheme(true);
                StatisticLogger.logEvent(200052, statKey);

                AlredorFlagHelper.getInstance();
                // The UGC path is saved only on a real theme change and only while isLogin reports
                // true.
                if (AlredorFlagHelper.isLogin()) {
                    GalleryPathResolver.saveLastUgcThemePath(GalleryPathResolver.getPrefixedExternalGalleryDir());
                }
            }
        }
    }

    @Override
    public void register(Context context) {
        // Removal goes through GalleryPathResolver.deleteSkin with this entry.
        GalleryPathResolver.deleteSkin(this);
    }

    @Override
    public boolean isApplied() {
        if (ThemeManager2.getInstance().getThemeType() == 2) {
            String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            return skinName.equals(themeId);
        }
        return false;
    }

    @Override
    public void loadBoxImage(final ImageView imageView) {
        // The box path is built from ExternalStrageUtil's "gallery" folder plus skinName, while
        // share paths come from GalleryFilePaths.getExternalFilePath.
        Uri uri = Uri.fromFile(new File(ExternalStrageUtil.getExternalFilesDir(imageView.getContext(), "gallery") + "/" + skinName + "/box"));

        // Index = (millis mod n + random 0..99) mod n, which is always in 0..n-1. For example,
        // with n = 4, millis ending in 10 gives 2, and a random 5 makes 7, so index 3.
        int color = PlaceholderColors.placeholderColors[(int) (System.currentTimeMillis() % PlaceholderColors.placeholderColors.length + new Random().nextInt(100)) % PlaceholderColors.placeholderColors.length];
        RoundedColorDrawable placeholder = new GalleryLoadingDrawable(imageView.getContext(), imageView.getContext().getResources().getColor(color));
        placeholder.setRadius(DisplayUtils.dipToPx(imageView.getContext(), getSpanCount()));
        //loading
        Glide
                .with(imageView.getContext())
                .load(uri).placeholder(placeholder)
                .transform(new BitmapTransformation[]{new ImageTransforms.RoundedCornersTransformation(imageView.getContext(), getSpanCount())}).into(imageView);
    }

    @Override
    public void loadIconImage(SimpleDraweeView draweeView) {
        String iconPath = ExternalStrageUtil.getExternalFilesDir(draweeView.getContext(), "gallery") + "/" + skinName + "/icon";
        // The icon file is preferred; if it is missing, the keyboard image is loaded with no
        // further check.
        if (FileUtils.checkFileExist(iconPath)) {
            FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(iconPath)), false);
        } else {
            iconPath = ExternalStrageUtil.getExternalFilesDir(draweeView.getContext(), "gallery") + "/" + skinName + "/keyboard";
            FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(iconPath)), false);
        }
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    @Override
    public void share(Context context, String pkg, ShareListener listener) {
        // pkg must not be null, because a switch on a null String throws NullPointerException.
        switch (pkg) {
            case "com.whatsapp":
            case "PACKAGE_MORE":
                String path = GalleryFilePaths.getExternalFilePath(skinName) + "/keyboard";
                // For these two targets, SkinLoadTask gets this entry as its ShareCallback, and
                // the onShare callback sends the work on to shareCustomSkin.
                new SkinLoadTask(context, path, pkg, listener, this).apply();
                break;
            default:
                shareCustomSkin(context, pkg, listener);
                break;
        }
    }

    @Override
    public void onShare(final Context context, String pkg, ShareListener listener) {
        shareCustomSkin(context, pkg, listener);
    }

    private void shareCustomSkin(Context context, String pkg, ShareListener listener) {
        String keyboardPath = GalleryFilePaths.getExternalFilePath(skinName) + "/keyboard";
        // The share text stays null unless debug is on; in that case only the image path and the
        // listener carry the share.
        String share = null;
        String skinPath = keyboardPath;
        // In debug mode Twitter gets a composed preview with the hashtag swapped for a mention,
        // and every other app gets a banner image.
        if (DebugConfig.isDebugEnabled()) {
            share = SkinUtils.getShareText(context, R.string.gallery_share_change_custom_skin_text_new);
            share = String.format(share, "\uD83D\uDE18", "\uD83D\uDC51");
            if ("com.twitter.android".equals(pkg)) {
                share = share.replace("#Keyjoy", "@KeyjoyTeam");
                String previewKeyboardPath = ShareHelper.getShareImagePath(context, keyboardPath);
                // If composing fails, skinPath stays the raw keyboard file.
                if (ShareHelper.composeShareImage(context, keyboardPath, previewKeyboardPath)) {
                    skinPath = previewKeyboardPath;
                }
            } else {
                String bannerImagePath = ShareHelper.createBannerImage(context, keyboardPath);
                // If no banner path comes back, the raw keyboard file is shared instead.
                if (!TextUtils.isEmpty(bannerImagePath)) {
                    skinPath = bannerImagePath;
                }
            }
        } else {
            // Outside debug mode every target gets the composed preview, or the keyboard file when
            // composing fails.
            String previewKeyboardPath = ShareHelper.getShareImagePath(context, keyboardPath);
            if (ShareHelper.composeShareImage(context, keyboardPath, previewKeyboardPath)) {
                skinPath = previewKeyboardPath;
            }
        }
        // The final image path, the text (which may be null) and the "custom_skin" tag are handed
        // to SkinUtils.applySkin together with the listener.
        SkinUtils.applySkin(context, pkg, skinPath, share, "custom_skin", listener);
    }
}
