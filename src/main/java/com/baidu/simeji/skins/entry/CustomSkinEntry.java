/*
 * Represents a user-made skin stored as files in a gallery directory, which GalleryPathResolver
 * finds unless a directory is passed in. The skin name doubles as skin id and stat key and forms
 * the middle of the drawable names. Applying sets the theme manager to the skin name with kind 5,
 * which isApplied checks. shareSkin hands the share picture to a load or apply task, share builds
 * the image and text itself, and as a ShareCallback the entry can route back to share.
 */
package com.baidu.simeji.skins.entry;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.share.ShareCallback;
import com.baidu.alredor.common.share.ShareHelper;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import app.context.FeatureGate;
import app.skin.AlredorFlagHelper;
import app.skin.SkinNameProvider;
import app.gallery.path.GalleryPathResolver;
import app.skin.task.SkinApplyTask;
import app.skin.task.SkinLoadTask;
import app.skin.util.SkinUtils;
import debug.DebugConfig;

public final class CustomSkinEntry extends BannerSkinEntry implements ShareCallback {
    public boolean selected;
    public int priority;

    public CustomSkinEntry(String skinName) {
        this(skinName, GalleryPathResolver.resolvePath(skinName));
    }

    public CustomSkinEntry(String skinName, String dir) {
        super(skinName, dir);
        // Example: skinName "abc" gives skinId and skinKey "abc" and the drawable names
        // skin_abc_box, skin_abc_icon and skin_abc_share.
        this.skinId = skinName;
        this.skinKey = this.skinId;
        this.boxName = "skin_" + this.skinId + "_box";
        this.iconName = "skin_" + this.skinId + "_icon";
        this.shareName = "skin_" + this.skinId + "_share";
    }

    @Override
    public final void applyTheme(Context context, int source) {
        // The base call records the active theme id as the previous one, even when the early
        // return below follows.
        super.applyTheme(context, source);
        if (context != null) {
            String name = skinName;

            String oldThemeId = ThemeManager2.getInstance().getCurrentThemeId();
            int oldThemeKind = ThemeManager2.getInstance().getThemeType();

            // Nothing changes when this skin is already active with kind 5; source, stats and
            // stored values stay as they were.
            if (TextUtils.equals(name, oldThemeId) && 5 == oldThemeKind) {
                return;
            }

            ThemeManager2.getInstance().setThemeId(name);
            ThemeManager2.getInstance().setThemeType(5);
            AlredorMultiProcessPreference.saveIntPreference(context, "key_change_theme_source", source);
            // The applied id and the apply time are stored only when the debug config is off.
            if (!DebugConfig.isDebug()) {
                AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext, "custom_theme_kb_apply_theme_id", name);
            }
            StatisticLogger.logEventById(101289);
            ThemeManager2.getInstance().setNeedChangeTheme(true);
            StatisticLogger.logEvent(200052, getStatKey());
            if (!DebugConfig.isDebug()) {
                AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext, "custom_theme_kb_apply_time", "" + System.currentTimeMillis());
            }
            AlredorFlagHelper.getInstance();
            // For a logged-in user, the last custom theme path is saved as the prefixed external
            // gallery directory.
            if (AlredorFlagHelper.isLogin()) {
                GalleryPathResolver.saveLastUgcThemePath(GalleryPathResolver.getPrefixedExternalGalleryDir());
            }
        }
    }

    @Override
    public final boolean isApplied() {
        if (5 == ThemeManager2.getInstance().getThemeType()) {
            return this.skinName.equals(ThemeManager2.getInstance().getCurrentThemeId());
        }
        return false;
    }

    public final void shareSkin(Context context, String pkg, ShareListener listener) {
        // Does nothing without a context or a target package, or when no share drawable is found.
        if (context != null && !TextUtils.isEmpty(pkg)) {
            if (DebugConfig.isDebug()) {
                String skinEntryDir = GalleryPathResolver.resolvePath(this.skinId);
                String bannerPicture = FileUtils.checkDrawableExist(skinEntryDir + "/res/drawable/" + this.shareName);
                if (bannerPicture != null) {
                    new SkinLoadTask(context, skinEntryDir + "/res/drawable/" + bannerPicture, pkg, listener, this).apply();
                }
            } else {
                String skinEntryDir = GalleryPathResolver.resolvePath(this.skinId);
                String bannerPicture = FileUtils.checkDrawableExist(skinEntryDir + "/res/drawable/" + this.shareName);
                // The portrait 1080 background is located so that the apply task gets its path
                // through skinId, together with skinType 1 and this entry.
                String bg = this.drawableResolver.findFile("skin_keyboard_background_port_1080");
                String bgPath = this.skinDir + "/res/drawable/" + bg;
                if (bannerPicture != null) {
                    SkinApplyTask applyTask = new SkinApplyTask(context, skinEntryDir + "/res/drawable/" + bannerPicture, pkg, listener, this);
                    applyTask.skinId = bgPath;
                    applyTask.skinType = 1;
                    applyTask.skinEntry = this;
                    applyTask.apply();
                }
            }
        }
    }

    @Override
    public final void register(Context context) {
        GalleryPathResolver.deleteSkin(this);
    }

    /**
     * The gallery directory prefix is the current skin name when account info is present, and
     * empty when it is missing.
     */
    private static String galleryPrefix() {
        AlredorFlagHelper.getInstance();
        boolean accountInfoMissing = AlredorFlagHelper.isAccountInfoMissing();
        AlredorFlagHelper.getInstance();
        AlredorFlagHelper.createNameProvider();
        return !accountInfoMissing ? SkinNameProvider.getCurrentSkinName() : "";
    }

    @Override
    public final void share(Context context, String pkg, ShareListener listener) {
        if (DebugConfig.isDebug()) {
            // Prefers the external gallery directory and falls back to the internal one when the
            // skin folder is not there.
            String skinEntryDir = ExternalStrageUtil.getExternalFilesDir(FeatureGate.appContext, galleryPrefix() + "gallery").toString() + "/" + this.skinId;
            if (!FileUtils.checkPathExist(skinEntryDir)) {
                skinEntryDir = ExternalStrageUtil.getFilesDir(context, galleryPrefix() + "gallery") + "/" + this.skinId;
            }
            String bannerPicture = FileUtils.checkDrawableExist(skinEntryDir + "/res/drawable/" + this.shareName);
            if (bannerPicture != null) {
                String bitmapPath = skinEntryDir + "/res/drawable/" + bannerPicture;
                String text = String.format(SkinUtils.getShareText(context, R.string.gallery_share_change_custom_skin_text_new), new Object[]{"\ud83d\udc49", "\ud83d\ude00\ud83d\udc95"});
                // For the Twitter app, the tag in the text is swapped for an account mention and
                // the composed share image is used when composing succeeds; other apps get a
                // banner image when one is created.
                if ("com.twitter.android".equals(pkg)) {
                    text = text.replace("#SampleKeyboard", "@SampleKeyboardTeam");
                    String shareImagePath = ShareHelper.getShareImagePath(context, bitmapPath);
                    if (ShareHelper.composeShareImage(context, bitmapPath, shareImagePath)) {
                        bitmapPath = shareImagePath;
                    }
                } else {
                    String bannerImagePath = ShareHelper.createBannerImage(context, bitmapPath);
                    if (!TextUtils.isEmpty(bannerImagePath)) {
                        bitmapPath = bannerImagePath;
                    }
                }
                SkinUtils.applySkin(context, pkg, bitmapPath, text, "custom_skin", listener);
            }
        } else {
            String skinEntryDir = GalleryPathResolver.resolvePath(this.skinId);
            String bannerPicture = FileUtils.checkDrawableExist(skinEntryDir + "/res/drawable/" + shareName);
            if (bannerPicture != null) {
                String bitmapPath = skinEntryDir + "/res/drawable/" + bannerPicture;
                String imagePath = ShareHelper.getShareImagePath(context, bitmapPath);
                String bg = this.drawableResolver.findFile("skin_keyboard_background_port_1080");
                String bgPath = this.skinDir + "/res/drawable/" + bg;
                // The share card combines the background and the share picture; if building it
                // fails, the plain share picture is sent. No text is passed in this branch.
                if (ShareHelper.createShareCard(context, bgPath, bitmapPath, imagePath)) {
                    bitmapPath = imagePath;
                }
                SkinUtils.applySkin(context, pkg, bitmapPath, null, "custom_skin", listener);
            }
        }
    }

    /**
     * The fallback of the task that shareSkin starts: the local share above.
     */
    @Override
    public final void onShare(Context context, String pkg, ShareListener listener) {
        share(context, pkg, listener);
    }

    @Override
    public final int getType() {
        return 1;
    }
}
