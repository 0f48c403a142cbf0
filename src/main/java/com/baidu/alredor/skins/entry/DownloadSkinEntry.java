/*
 * Represents a downloaded skin whose files sit under the external gallery path named after
 * skinName. Applying it points ThemeManager2 at that name with theme type 2, saves the change
 * source and raises the change flag; isApplied checks the same name and type pair. The box and
 * icon images come from files in the skin's folder. Removal and sharing both go through the
 * keyboard bridge, and sharing sends the folder's keyboard file.
 */
package com.baidu.alredor.skins.entry;

import com.baidu.simeji.skins.entry.SkinEntryBase;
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
import com.baidu.alredor.theme.ThemeManager2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import app.gallery.color.PlaceholderColors;
import app.gallery.drawable.GalleryLoadingDrawable;
import app.gallery.path.GalleryFilePaths;
import app.emoji.transform.ImageTransforms;
import app.skin.util.SkinUtils;

import java.io.File;
import java.util.Random;

public final class DownloadSkinEntry extends SkinEntryBase {
    /**
     * Returned by getStatKey and sent with event 200051, but only when applyTheme really switches
     * the theme.
     */
    private final String statKey;
    public final int themeId;
    public String version = "0";

    public DownloadSkinEntry(int themeId, String skinName, String statKey) {
        super(skinName);
        this.themeId = themeId;
        this.statKey = statKey;
    }

    @Override
    public String getStatKey() {
        return statKey;
    }

    @Override
    public void applyTheme(Context context, int fromType) {
        super.applyTheme(context, fromType);
        // A null or empty skinName skips everything after the base call, including
        // markGalleryUpdated.
        if(!TextUtils.isEmpty(skinName)) {
            String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            int themeType = ThemeManager2.getInstance().getThemeType();
            // The block runs only when the name or the type differs, so applying the current skin
            // again logs nothing and leaves the change flag unset. For example, a current theme
            // "abc" of type 1 with skinName "abc" still enters the block, because the type
            // differs.
            if (!TextUtils.equals(skinName, themeId) || 2 != themeType) {
                ThemeManager2.getInstance().setThemeId(skinName);
                ThemeManager2.getInstance().setThemeType(2);
                // Saved before the change flag is raised, so whatever acts on that flag can read
                // the source it came from.
                AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", fromType);
                StatisticLogger.logEventById(101289);
                ThemeManager2.getInstance().setNeedChangeTheme(true);
                StatisticLogger.logEvent(200051, statKey);
            }

            // Reads the field; the local themeId above holds the current theme name. -1 means
            // there is no id. Otherwise markGalleryUpdated runs even when the skin was already
            // current.
            if (this.themeId != -1) {
                KeyboardEvents.getInstance().bridge.markGalleryUpdated(this.themeId);
            }
        }
    }

    @Override
    public void register(Context context) {
        // Like every entry's register, this removes the skin: its row and files go through the
        // keyboard bridge rather than GalleryPathResolver as for gallery entries.
        KeyboardEvents.getInstance().bridge.deleteDownloadTheme(this);
    }

    @Override
    public boolean isApplied() {
        // Requires a non-null skinName, since equals is called on it; any theme type other than 2
        // means this entry is not applied.
        if (ThemeManager2.getInstance().getThemeType() == 2) {
            String themeId = ThemeManager2.getInstance().getCurrentThemeId();
            return skinName.equals(themeId);
        }
        return false;
    }

    @Override
    public void loadBoxImage(ImageView imageView) {
        // The box image is the file named box in the skin's external folder.
        Uri uri = Uri.fromFile(new File(GalleryFilePaths.getExternalFilePath(skinName) + "/box"));

        // The placeholder colour index is (millis mod n + random 0..99) mod n, so it always falls
        // in 0..n-1. For example, with n = 5, millis ending in 7 gives 2, a random 40 gives 42,
        // and 42 mod 5 gives index 2.
        int color = PlaceholderColors.placeholderColors[(int) (System.currentTimeMillis() % PlaceholderColors.placeholderColors.length + new Random().nextInt(100)) % PlaceholderColors.placeholderColors.length];
        RoundedColorDrawable placeholder = new GalleryLoadingDrawable(imageView.getContext(), imageView.getContext().getResources().getColor(color));
        // The span count from the base class is used as the corner radius in dp, both here and in
        // the transformation below, so the placeholder and the loaded image have matching corners.
        placeholder.setRadius(DisplayUtils.dipToPx(imageView.getContext(), getSpanCount()));

        //loading
        Glide
                .with(imageView.getContext()).load(uri).placeholder(placeholder)
                .transform(new BitmapTransformation[]{new ImageTransforms.RoundedCornersTransformation(imageView.getContext(), getSpanCount())}).into(imageView);
    }

    @Override
    public void loadIconImage(SimpleDraweeView draweeView) {
        String iconPath = GalleryFilePaths.getExternalFilePath(skinName) + "/icon";
        // The icon file is used when it exists; otherwise the keyboard file is loaded without an
        // existence check.
        if (FileUtils.checkFileExist(iconPath)) {
            FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(iconPath)), false);
        } else {
            iconPath = GalleryFilePaths.getExternalFilePath(skinName) + "/keyboard";
            FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(iconPath)), false);
        }
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    @Override
    public void share(Context context, String pkg, ShareListener listener) {
        String skinPath = GalleryFilePaths.getExternalFilePath(skinName) + "/keyboard";
        // The format's two placeholders are filled with fixed strings; the text and the keyboard
        // file then go to the bridge along with the caller's listener.
        String share = SkinUtils.getShareText(context, R.string.gallery_share_change_download_skin_text_new);
        share = String.format(share, "\uD83D\uDC49", "\uD83D\uDE00\uD83D\uDC95");
        KeyboardEvents.getInstance().bridge.shareFile(context, pkg, skinPath, share, listener);
    }
}
