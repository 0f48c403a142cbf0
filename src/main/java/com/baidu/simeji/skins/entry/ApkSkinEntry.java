/*
 * Represents a skin shipped as a separately installed Android package, holding the package name, a
 * theme name inside it and a Context opened on that package. Box, icon and share images come from
 * the package's drawables named skin_<themeName>_box, _icon and _share. A min_support_version
 * meta-data value, possibly raised by a stored list, decides whether this build can use the skin.
 * Applying sets the theme manager's id to "<package>:<themeName>" with kind 3, which is also what
 * isApplied checks. Sharing builds an image file in a tmp folder for the share helpers, and
 * register starts the system uninstall for the package and removes those tmp images.
 */
package com.baidu.simeji.skins.entry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.uri.PackageStickerUriBuilder;
import com.baidu.alredor.common.share.ShareHelper;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.share.handler.MapShareParams;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.bumptech.glide.Glide;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import app.context.FeatureGate;
import app.gallery.color.PlaceholderColors;
import app.gallery.drawable.GalleryLoadingDrawable;
import app.emoji.transform.ImageTransforms;
import app.skin.task.SkinChecker;
import app.skin.util.SkinUtils;
import debug.DebugConfig;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApkSkinEntry extends SkinEntryBase {
    /**
     * Name of the theme inside the package; it is part of the theme id, the drawable names and the
     * tmp file names.
     */
    public final String themeName;
    /**
     * Null when the package could not be opened; isInstalled, loadIconImage and share test it.
     */
    private Context packageContext;
    /**
     * Minimum app version the skin declares, or 0 if it was not read; isSupported may raise it.
     */
    private int minSupportVersion;

    public ApkSkinEntry(String skinName, String themeName) {
        super(skinName);
        this.themeName = themeName;
        try {
            // Throws if the package is not installed; the catch below then leaves packageContext
            // null and minSupportVersion 0. CONTEXT_IGNORE_SECURITY lets resources be loaded from
            // the other package.
            this.packageContext = FeatureGate.appContext.createPackageContext(skinName, Context.CONTEXT_IGNORE_SECURITY);
            if (this.packageContext != null) {
                ApplicationInfo info = this.packageContext.getPackageManager().getApplicationInfo(skinName, PackageManager.GET_META_DATA);
                if (!(info == null || info.metaData == null)) {
                    // Bundle.getInt returns 0 when the key is missing, so a skin without this
                    // entry needs no minimum version of its own.
                    this.minSupportVersion = info.metaData.getInt("min_support_version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the skin's package could be opened on this device.
     */
    public final boolean isInstalled() {
        return packageContext != null;
    }

    /**
     * Uses a context the caller already opened and skips the package and meta-data lookup that the
     * other constructor does.
     */
    public ApkSkinEntry(String skinName, String themeName, Context context, int minSupportVersion) {
        super(skinName);
        this.themeName = themeName;
        this.packageContext = context;
        this.minSupportVersion = minSupportVersion;
    }

    @Override
    public final String getStatKey() {
        return this.themeName;
    }

    /**
     * The theme id has the form "<package>:<themeName>". The key_skin_apply_<package> flag is
     * reset on every call, even when the theme is already active.
     */
    @Override
    public final void applyTheme(Context context, int source) {
        // Runs first so the base class records the theme id that was active before this change.
        super.applyTheme(context, source);
        if (context != null) {
            AlredorMultiProcessPreference.saveBooleanPreference(context, "key_skin_apply_" + this.skinName, false);
            String newThemeId = this.skinName + ":" + this.themeName;
            String oldThemeId = ThemeManager2.getInstance().getCurrentThemeId();
            int oldThemeKind = ThemeManager2.getInstance().getThemeType();
            // Example: with current id "pkg:blue" and kind 3, applying pkg/blue skips the block;
            // with any other kind, the same id is set again and the change is logged.
            if (!TextUtils.equals(newThemeId, oldThemeId) || 3 != oldThemeKind) {
                ThemeManager2.getInstance().setThemeId(newThemeId);
                ThemeManager2.getInstance().setThemeType(3);
                AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", source);
                StatisticLogger.logEventById(101289);
                ThemeManager2.getInstance().setNeedChangeTheme(true);
                StatisticLogger.logEvent(200052, this.themeName);
            }
        }
    }

    @Override
    public final boolean isApplied() {
        // Applied only when the theme kind is 3 and the id equals "<package>:<themeName>".
        if (3 == ThemeManager2.getInstance().getThemeType()) {
            return (this.skinName + ":" + this.themeName).equals(ThemeManager2.getInstance().getCurrentThemeId());
        } else {
            return false;
        }
    }

    @Override
    public final void loadBoxImage(ImageView imageView) {
        PackageStickerUriBuilder uriBuilder = new PackageStickerUriBuilder();
        uriBuilder.packageName = this.packageContext.getPackageName();
        Uri uri = uriBuilder.path("drawable/skin_" + this.themeName + "_box").build();
        // The placeholder colour index is (time mod n + random 0..99) mod n; with 5 colours, a
        // time ending in ...7 and random 41 give (2 + 41) % 5 = 3.
        int random = new Random().nextInt(100);
        int index = (int) (System.currentTimeMillis() % ((long) PlaceholderColors.placeholderColors.length));
        RoundedColorDrawable colorDrawable = new GalleryLoadingDrawable(imageView.getContext(),
                imageView.getContext().getResources().getColor(PlaceholderColors.placeholderColors[(index + random) % PlaceholderColors.placeholderColors.length]));
        // The same span count value sets the placeholder's corner radius in dip and the
        // rounded-corner transform, so both shapes match.
        colorDrawable.setRadius(DisplayUtils.dipToPx(imageView.getContext(), getSpanCount()));
        Glide.with(imageView.getContext()).load(uri).placeholder(colorDrawable)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new ImageTransforms.RoundedCornersTransformation(imageView.getContext(), getSpanCount())})
                .into(imageView);
    }

    @Override
    public final void loadIconImage(SimpleDraweeView draweeView) {
        if (this.packageContext != null) {
            PackageStickerUriBuilder uriBuilder = new PackageStickerUriBuilder();
            uriBuilder.packageName = this.packageContext.getPackageName();
            Uri uri = uriBuilder.path("drawable/skin_" + this.themeName + "_icon").build();
            // Nothing is loaded when the package was not opened, and the view keeps what it had.
            draweeView.setImageURI(uri);
        }
    }

    @Override
    public final void register(Context context) {
        // A DELETE intent with a package: URI asks the system to uninstall the skin package, and
        // the user confirms on that screen.
        Uri uri = Uri.parse("package:" + this.skinName);
        context.startActivity(new Intent("android.intent.action.DELETE", uri));
        // The cached share images are removed right after the request, whatever the user decides
        // on the uninstall screen.
        String sharedImagePath = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + "/" + this.skinName + "." + this.themeName + ".tmp";
        FileUtils.delete(sharedImagePath);
        String cacheImagePath = ExternalStrageUtil.getFilesDir(context, "tmp") + "/" + this.skinName + "." + this.themeName + ".tmp";
        // Both tmp locations may resolve to the same path, so the second delete runs only when the
        // paths differ and the file exists.
        if (!TextUtils.equals(sharedImagePath, cacheImagePath) && FileUtils.checkPathExist(cacheImagePath)) {
            FileUtils.delete(cacheImagePath);
        }
    }

    @Override
    public final void share(Context context, String packageName, ShareListener listener) {
        // The share image is cached as <package>.<themeName>.tmp and rebuilt from the package's
        // skin_<themeName>_share drawable only when missing.
        File imageFile = new File(ExternalStrageUtil.getExternalFilesDir(context, "tmp") + "/" + this.skinName + "." + this.themeName + ".tmp");
        if ((!imageFile.isFile() || !imageFile.exists()) && this.packageContext != null) {
            // A resource id above 0 means the drawable exists in the package.
            final int drawableId = ResourceUtils.getResourceId(this.packageContext, "drawable", "skin_" + this.themeName + "_share");
            if (drawableId > 0) {
                Drawable drawable = this.packageContext.getResources().getDrawable(drawableId);
                if (drawable != null) {
                    Bitmap bmp = ImageUtil.drawableToBitmap(drawable);
                    // When writing to external storage fails, imageFile switches to the internal
                    // tmp folder and the bitmap is saved there, so later steps use that path.
                    if (bmp != null && !ImageUtil.saveBitmap(bmp, imageFile.getAbsolutePath())) {
                        imageFile = new File(ExternalStrageUtil.getFilesDir(context, "tmp") + "/" + this.skinName + "." + this.themeName + ".tmp");
                        ImageUtil.saveBitmapAt(bmp, imageFile.getAbsolutePath());
                    }
                }
            }
        }
        // If no image could be made, imageFile still points at the external path and the steps
        // below use it as it is.
        if (DebugConfig.isDebug()) {
            String newPath = ShareHelper.createBannerImage(context, imageFile.getAbsolutePath());
            MapShareParams params = new MapShareParams();
            params.setImage(newPath);
            // The link carries the package name and the current time as t.
            params.setLink(ServerConfig.ApiUrls.activityPageUrl + "package=" + this.skinName + "&t=" + System.currentTimeMillis());
            params.setType("type_link");
            // Two fixed strings fill the two format slots of the share text.
            params.setText(String.format(SkinUtils.getShareText(context, R.string.gallery_share_change_download_skin_text_new), new Object[]{"\u2764\ufe0f", "\ud83d\ude0d"}));
            SkinChecker.share(context, params, packageName);
            return;
        }
        String imagePath = imageFile.getAbsolutePath();
        String shareImagePath = ShareHelper.getShareImagePath(context, imagePath);
        // The composed image is used only when composeShareImage reports success; otherwise the
        // cached image itself is sent.
        SkinUtils.applySkin(context, packageName,
                ShareHelper.composeShareImage(context, imagePath, shareImagePath) ? shareImagePath : imagePath,
                String.format(SkinUtils.getShareText(context, R.string.gallery_share_change_download_skin_text_new), new Object[]{"\u2764\ufe0f", "\ud83d\ude0d"}),
                "download_skin", listener);
    }

    /**
     * Example: the meta-data says 400 and the stored list holds
     * {"package":"com.x.skin","app_version":460} for this package, so themeVersion becomes 460;
     * 449 >= 460 is false and the skin is unsupported.
     */
    public final boolean isSupported() {
        int themeVersion = this.minSupportVersion;
        String apkSupportList = AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "key_apk_support_version_list", "");
        // This substring test skips JSON parsing when the raw list text does not mention the
        // package name at all.
        if (!TextUtils.isEmpty(apkSupportList) && apkSupportList.contains(this.skinName)) {
            try {
                JSONArray supportArray = new JSONArray(apkSupportList);
                for (int i = 0; i < supportArray.length(); i++) {
                    JSONObject entry = supportArray.getJSONObject(i);
                    if (entry != null && entry.optString("package").equalsIgnoreCase(this.skinName)) {
                        // Only the first matching entry counts, and it can raise the requirement
                        // but never lower it below the package's own value.
                        themeVersion = Math.max(themeVersion, entry.getInt("app_version"));
                        break;
                    }
                }
            } catch (Exception e) {
                // Any parse error, including a matching entry without app_version, keeps the
                // version reached so far.
                e.printStackTrace();
            }
        }
        return 449 >= themeVersion;
    }

    @Override
    public final boolean isDownloadable() {
        return true;
    }
}
