/*
 * Base for skins unpacked into a directory, whose images lie in <skinDir>/res/drawable/.
 * Subclasses fill in the box, icon and share base names and the stat key. A ThemeFileLocator turns
 * a base name into the actual file name in that folder, or null when none is found. Box images are
 * loaded with Glide and icons with Fresco from the files it finds.
 */
package com.baidu.simeji.skins.entry;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.alredor.theme.ThemeFileLocator;
import com.facebook.drawee.view.SimpleDraweeView;
import app.emoji.transform.ImageTransforms;
import debug.DebugConfig;

import java.io.File;

public abstract class BannerSkinEntry extends SkinEntryBase {
    protected String boxName;
    protected String iconName;
    protected String shareName;
    public String skinId;
    protected String skinKey;
    protected int displayMode;
    protected String skinDir;
    /**
     * Searches only <skinDir>/res/drawable/, which is fixed at construction.
     */
    ThemeFileLocator drawableResolver;

    public BannerSkinEntry(String skinName, String skinDir) {
        super(skinName);
        this.skinDir = skinDir;
        drawableResolver = new ThemeFileLocator(skinDir + "/res/drawable/");
    }

    @Override
    public final String getStatKey() {
        return skinKey;
    }

    @Override
    public void loadBoxImage(ImageView imageView) {
        // Returns without touching the view when no box file is found.
        String boxImageName = drawableResolver.findFile(boxName);
        if (boxImageName == null) {
            return;
        }
        String imagePath = skinDir + "/res/drawable/" + boxImageName;
        Glide.with(imageView.getContext()).load(Uri.fromFile(new File(imagePath)))
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new ImageTransforms.RoundedCornersTransformation(imageView.getContext(), getSpanCount())})
                .into(imageView);
    }

    @Override
    public final void loadIconImage(SimpleDraweeView draweeView) {
        // Without an icon file, the apk_banner_preview image is shown instead; if that is missing
        // too, the view is left unchanged.
        String iconFileName = drawableResolver.findFile(iconName);
        if (iconFileName == null) {
            iconFileName = drawableResolver.findFile("apk_banner_preview");
            if (iconFileName != null) {
                String imagePath = skinDir + "/res/drawable/" + iconFileName;
                FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(imagePath)), false);
            }
            return;
        }
        String imagePath = skinDir + "/res/drawable/" + iconFileName;
        FrescoImageUtils.loadImage(draweeView, Uri.fromFile(new File(imagePath)), false);
    }

    /**
     * Returns "" when no apk_banner_preview file exists, so callers have to check for the empty
     * result.
     */
    public final String getPreviewPath() {
        String previewName = drawableResolver.findFile("apk_banner_preview");
        if (previewName == null) {
            return "";
        }
        return skinDir + "/" + "res" + "/" + "drawable" + "/" + previewName;
    }

    public final String getDirPath() {
        return skinDir;
    }

    @Override
    protected final int getSpanCount() {
        return DebugConfig.isDebug() ? 2 : 4;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }
}
