/*
 * Static helpers that build the images and views used when sharing a skin. composeShareImage and
 * createShareCard each draw a composite bitmap from decoded files, a blurred copy and drawable
 * resources, and return whether ImageUtil.saveBitmap wrote it. getShareImagePath and
 * getShareTempPath turn a source path into fixed cache file names, so ThemeShareTask can find and
 * reuse images made earlier for the same path. createBannerImage writes a banner-topped copy next
 * to the source image, and addShareIcons fills a row with buttons for installed target apps. No
 * method keeps state between calls; the static tables only map button ids to package names and
 * icons.
 */
package com.baidu.alredor.common.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.alredor.common.blur.BitmapBlur;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.util.DebugLog;
import com.facemoji.common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareHelper {
    private static final int[] allShareIds = {R.id.share_fab_fb, R.id.share_fab_instagram, R.id.share_fab_twitter, R.id.share_fab_whatsapp, R.id.share_fab_messenger, R.id.share_fab_skype_raider, R.id.share_fab_skype_polaris, R.id.share_fab_kik};
    /**
     * Order in which addShareIcons probes packages; the first four that resolve become buttons, so
     * moving an id here changes which apps are shown.
     */
    private static final int[] orderedShareIds = {R.id.share_fab_fb, R.id.share_fab_messenger, R.id.share_fab_whatsapp, R.id.share_fab_instagram, R.id.share_fab_kik, R.id.share_fab_twitter, R.id.share_fab_skype_raider, R.id.share_fab_skype_polaris};
    private static final int[] preferredShareIds = {R.id.share_fab_whatsapp, R.id.share_fab_messenger, R.id.share_fab_fb, R.id.share_fab_instagram, R.id.share_fab_twitter};
    /**
     * Button id to package name; addShareIcons uses it to restrict its ACTION_SEND probe, so every
     * id in orderedShareIds needs an entry here.
     */
    private static final SparseArray<String> packageNames = new SparseArray<>();
    /**
     * Button id to icon drawable; addShareIcons unboxes the value, so an id missing here would
     * throw there. Both skype ids share one drawable.
     */
    private static final SparseArray<Integer> iconResIds;
    static {
        packageNames.put(R.id.share_fab_fb, "com.facebook.katana");
        packageNames.put(R.id.share_fab_instagram, "com.instagram.android");
        packageNames.put(R.id.share_fab_twitter, "com.twitter.android");
        packageNames.put(R.id.share_fab_whatsapp, "com.whatsapp");
        packageNames.put(R.id.share_fab_messenger, "com.facebook.orca");
        packageNames.put(R.id.share_fab_skype_raider, "com.skype.raider");
        packageNames.put(R.id.share_fab_skype_polaris, "com.skype.polaris");
        packageNames.put(R.id.share_fab_kik, "kik.android");
        iconResIds = new SparseArray<>();
        iconResIds.put(R.id.share_fab_fb, R.drawable.share_fab_fb);
        iconResIds.put(R.id.share_fab_instagram, R.drawable.share_fab_instagram);
        iconResIds.put(R.id.share_fab_twitter, R.drawable.share_fab_twitter);
        iconResIds.put(R.id.share_fab_whatsapp, R.drawable.share_fab_whatsapp);
        iconResIds.put(R.id.share_fab_messenger, R.drawable.share_fab_messenger);
        iconResIds.put(R.id.share_fab_skype_raider, R.drawable.share_fab_skype);
        iconResIds.put(R.id.share_fab_skype_polaris, R.drawable.share_fab_skype);
        iconResIds.put(R.id.share_fab_kik, R.drawable.share_fab_kik);
    }

    /**
     * Draws the original image on the left, a blurred band on the right and a square mark centred
     * in that band; returns false if decoding or blurring gives null, otherwise the result of
     * saving to outputPath.
     */
    public static boolean composeShareImage(Context context, String inputPath, String outputPath) {
        Bitmap origin = ImageUtil.decodeSampledFile(inputPath, 0, 0);
        if (origin == null) {
            return false;
        }
        Bitmap bgBmp = BitmapBlur.blur(context, origin, 220);
        if (bgBmp == null) {
            return false;
        }
        int originHeight = origin.getHeight();
        // The page is about 25/13 times as wide as it is tall; for a 1000 px tall image it is
        // about 1923 px wide.
        int sharePageWidth = (int) (originHeight * 1.9230769f);
        Bitmap resultBmp = Bitmap.createBitmap(sharePageWidth, originHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(resultBmp);
        canvas.drawBitmap(origin, 0.0f, 0.0f, null);
        // The source band is bgBmp's width * scaleFactor wide, centred horizontally on the blurred
        // bitmap, and stretched over the right area.
        float scaleFactor = (float) (sharePageWidth - origin.getWidth()) / origin.getWidth();
        int fromLeft = (int) (bgBmp.getWidth() - (bgBmp.getWidth() * scaleFactor)) / 2;
        Rect src = new Rect(fromLeft, 0, (int) (fromLeft + bgBmp.getWidth() * scaleFactor), bgBmp.getHeight());
        Rect dsc = new Rect(origin.getWidth(), 0, resultBmp.getWidth(), resultBmp.getHeight());
        // Drawing the blur after the original keeps it in the right-hand area only, since dsc
        // starts at the original's right edge.
        canvas.drawBitmap(bgBmp, src, dsc, null);
        bgBmp.recycle();
        origin.recycle();
        // Width of the right-hand area that holds the mark.
        int halfDistance = resultBmp.getWidth() - origin.getWidth();
        // The mark is a square 5/6 as wide as that area, centred in it: a 600 px wide area on a
        // 1000 px tall page gives a 500 px side, startX 50 and startY 250.
        int sideLength = (int) ((halfDistance * 5.0f) / 6.0f);
        int startX = (halfDistance - sideLength) / 2;
        int startY = (resultBmp.getHeight() - sideLength) / 2;
        Bitmap textBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.custom_skin_h5_mark);
        Rect textRectIn = new Rect(0, 0, textBmp.getWidth(), textBmp.getHeight());
        // The mark is stretched into that square whatever its own aspect ratio; its x offset is
        // moved past the original image.
        Rect textRectOut = new Rect(startX + origin.getWidth(), startY, origin.getWidth() + startX + sideLength, startY + sideLength);
        canvas.drawBitmap(textBmp, textRectIn, textRectOut, null);
        return ImageUtil.saveBitmap(resultBmp, outputPath);
    }

    /**
     * Builds a fixed 1080x560 card: a tinted blur of the skin as background, the skin in a slot on
     * the left, then frame, keyboard backing, screenshot, camera, arrow and text images drawn in
     * that order, so each later one covers the earlier ones. Any invalid bitmap or thrown
     * exception gives false; otherwise the result of saving to sharePicPath.
     */
    public static boolean createShareCard(Context context, String skinPicPath, String keyboardPicPath, String sharePicPath) {
        try {
            Bitmap bmpSkin = ImageUtil.decodeSampledFile(skinPicPath, 0, 0);
            if (!ImageUtil.isBitmapValid(bmpSkin)) {
                return false;
            }
            Bitmap bmpBlur = BitmapBlur.blur(context, bmpSkin, 100);
            if (!ImageUtil.isBitmapValid(bmpBlur)) {
                return false;
            }
            // All offsets below are pixel positions on this 1080x560 canvas.
            Bitmap shareBmp = Bitmap.createBitmap(1080, 560, Bitmap.Config.ARGB_4444);
            if (!ImageUtil.isBitmapValid(shareBmp)) {
                return false;
            }
            Canvas canvas = new Canvas(shareBmp);
            Rect shareRect = new Rect(0, 0, bmpBlur.getWidth(), bmpBlur.getHeight());
            Rect shareDst = new Rect(0, 0, shareBmp.getWidth(), shareBmp.getHeight());
            // The blurred skin is stretched to fill the whole card, then the cover color is
            // painted over it.
            canvas.drawBitmap(bmpBlur, shareRect, shareDst, null);
            canvas.drawColor(context.getResources().getColor(R.color.custom_new_share_cover));
            int keyboardHeight = 392;
            if (bmpSkin.getWidth() > 0) {
                // Fit the skin into a 369px wide slot, cropping it when it is too wide or too tall
                int skinHeight = (int) (bmpSkin.getHeight() * (369.0d / bmpSkin.getWidth()));
                // A zero scaled height, such as from a very wide and short skin, stops the card.
                if (skinHeight <= 0) {
                    return false;
                }
                Rect skinSrc;
                Rect skinDst;
                // Skins that scale to 247..401 px tall keep their whole image and are centred on y
                // 268: a 738x600 skin scales to 300 px, so skinOffset is 118 and it fills 112,118
                // to 481,418.
                if (skinHeight >= 247 && skinHeight <= 401) {
                    int skinOffset = 268 - (skinHeight / 2);
                    skinSrc = new Rect(0, 0, bmpSkin.getWidth(), bmpSkin.getHeight());
                    skinDst = new Rect(112, skinOffset, 481, skinHeight + skinOffset);
                } else if (skinHeight < 247) {
                    // Too short after scaling: a 369/247 wide band is cut from the middle. A
                    // 1000x500 skin scales to 184 px, so widthDiff is 746 and cropLeft is 127,
                    // taking x 127..873 into the 369x247 slot.
                    int widthDiff = (bmpSkin.getHeight() * 369) / 247;
                    int cropLeft = (bmpSkin.getWidth() - widthDiff) / 2;
                    if (cropLeft < 0) {
                        return false;
                    }
                    skinSrc = new Rect(cropLeft, 0, widthDiff + cropLeft, bmpSkin.getHeight());
                    skinDst = new Rect(112, 145, 481, 392);
                } else {
                    // Too tall after scaling: a band with the slot's ratio is cut from the middle.
                    // A 369x600 skin gives heightDiff 247 and cropTop 176.
                    int heightDiff = (bmpSkin.getWidth() * 247) / 369;
                    int cropTop = (bmpSkin.getHeight() - heightDiff) / 2;
                    if (cropTop < 0) {
                        return false;
                    }
                    skinSrc = new Rect(0, cropTop, bmpSkin.getWidth(), heightDiff + cropTop);
                    skinDst = new Rect(112, 145, 481, 392);
                }
                canvas.drawBitmap(bmpSkin, skinSrc, skinDst, null);
            }
            Bitmap bmpFrame = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_share_pic_frame);
            if (!ImageUtil.isBitmapValid(bmpFrame)) {
                return false;
            }
            Rect frameRect = new Rect(0, 0, bmpFrame.getWidth(), bmpFrame.getHeight());
            // The frame keeps its own width from x 93 but is stretched to the full card height.
            Rect frameDst = new Rect(93, 0, bmpFrame.getWidth() + 93, 560);
            canvas.drawBitmap(bmpFrame, frameRect, frameDst, null);
            Bitmap bmpKeyboard = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_share_back_keyboard);
            if (!ImageUtil.isBitmapValid(bmpKeyboard)) {
                return false;
            }
            Rect keyboardRect = new Rect(0, 0, bmpKeyboard.getWidth(), bmpKeyboard.getHeight());
            // The keyboard backing is drawn at its natural size at 462,142; the screenshot goes on
            // top of it.
            Rect keyboardDst = new Rect(462, 142, bmpKeyboard.getWidth() + 462, bmpKeyboard.getHeight() + 142);
            canvas.drawBitmap(bmpKeyboard, keyboardRect, keyboardDst, null);
            Bitmap bmpScreenshot = ImageUtil.decodeSampledFile(keyboardPicPath, 0, 0);
            if (!ImageUtil.isBitmapValid(bmpScreenshot)) {
                return false;
            }
            int keyboardWidth = 534;
            if (bmpKeyboard.getWidth() > 0) {
                // Keep the screenshot's aspect ratio within a 534x392 area
                double originScale = (double) bmpScreenshot.getHeight() / bmpScreenshot.getWidth();
                int height = (int) (534.0d * originScale);
                // Fit inside 534x392 keeping the ratio: a 1080x720 screenshot becomes 534x356, a
                // 1080x900 one would be 445 tall, so it becomes 470x392 instead.
                if (height > 392) {
                    keyboardWidth = (int) (392.0d / originScale);
                } else {
                    keyboardHeight = height;
                }
            }
            Rect screenshotRect = new Rect(0, 0, bmpScreenshot.getWidth(), bmpScreenshot.getHeight());
            // The screenshot sits at 457,149 with the size just chosen; keyboardHeight keeps its
            // 392 default when the width was the one reduced.
            Rect screenshotDst = new Rect(457, 149, keyboardWidth + 457, keyboardHeight + 149);
            canvas.drawBitmap(bmpScreenshot, screenshotRect, screenshotDst, null);
            Bitmap bmpCamera = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_share_camera);
            if (!ImageUtil.isBitmapValid(bmpCamera)) {
                return false;
            }
            Rect cameraRect = new Rect(0, 0, bmpCamera.getWidth(), bmpCamera.getHeight());
            // Camera and arrow are drawn at natural size at fixed positions, after the screenshot
            // so they lie on top of it.
            Rect cameraDst = new Rect(657, 81, bmpCamera.getWidth() + 657, bmpCamera.getHeight() + 81);
            canvas.drawBitmap(bmpCamera, cameraRect, cameraDst, null);
            Bitmap bmpArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_share_arrow);
            if (!ImageUtil.isBitmapValid(bmpArrow)) {
                return false;
            }
            Rect arrowRect = new Rect(0, 0, bmpArrow.getWidth(), bmpArrow.getHeight());
            Rect arrowDst = new Rect(361, 246, bmpArrow.getWidth() + 351, bmpArrow.getHeight() + 246);
            canvas.drawBitmap(bmpArrow, arrowRect, arrowDst, null);
            Bitmap bmpFacemojiText = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_share_facemoji_text);
            if (!ImageUtil.isBitmapValid(bmpFacemojiText)) {
                return false;
            }
            Rect facemojiRect = new Rect(0, 0, bmpFacemojiText.getWidth(), bmpFacemojiText.getHeight());
            // The text is right-aligned with its right edge at 1047, 33 px from the card's edge,
            // and starts 32 px from the top.
            Rect facemojiDst = new Rect(1080 - bmpFacemojiText.getWidth() - 33, 32, 1047, bmpFacemojiText.getHeight() + 32);
            canvas.drawBitmap(bmpFacemojiText, facemojiRect, facemojiDst, null);
            // Saving happens before the recycling below, since shareBmp itself is recycled there;
            // the saved result is what the method returns.
            boolean isOk = ImageUtil.saveBitmap(shareBmp, sharePicPath);
            if (bmpBlur != null) {
                bmpBlur.recycle();
            }
            if (bmpSkin != null) {
                bmpSkin.recycle();
            }
            if (bmpFrame != null) {
                bmpFrame.recycle();
            }
            if (bmpKeyboard != null) {
                bmpKeyboard.recycle();
            }
            if (bmpScreenshot != null) {
                bmpScreenshot.recycle();
            }
            if (bmpCamera != null) {
                bmpCamera.recycle();
            }
            if (bmpArrow != null) {
                bmpArrow.recycle();
            }
            if (bmpFacemojiText != null) {
                bmpFacemojiText.recycle();
            }
            if (shareBmp != null) {
                shareBmp.recycle();
            }
            return isOk;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cache file for the composed share image, named by the string digest of filePath rather than
     * the file's contents, so the same path always maps to the same file.
     */
    public static String getShareImagePath(Context context, String filePath) {
        return ExternalStrageUtil.getExternalCacheDir(context).toString() + File.separator + FileDigest.getStringMd5(filePath);
    }

    /**
     * Same naming as getShareImagePath with a "_tb" suffix, used for the downsampled upload copy,
     * so the two never clash for one source path.
     */
    public static String getShareTempPath(Context context, String filePath) {
        return ExternalStrageUtil.getExternalCacheDir(context).toString() + File.separator + FileDigest.getStringMd5(filePath) + "_tb";
    }

    /**
     * Returns the path of a copy of imgPath with the banner drawable scaled to its width and drawn
     * above it. Empty, missing or zero-length input, a failed decode or any Throwable while
     * drawing gives imgPath back unchanged.
     */
    public static String createBannerImage(Context context, String imgPath) {
        String bannerImagePath = null;
        if (!TextUtils.isEmpty(imgPath)) {
            File file = new File(imgPath);
            if (file.exists() && file.length() > 0) {
                String newPath;
                // For .png or .jpg the suffix goes before the extension, so /a/skin.png becomes
                // /a/skin_banner.png; any other name just gets "_banner" appended, as /a/skin
                // becomes /a/skin_banner.
                if (imgPath.endsWith(".png") || imgPath.endsWith(".jpg")) {
                    String name = file.getName();
                    newPath = file.getParent() + "/" + name.substring(0, name.lastIndexOf(".")) + "_banner" + name.substring(name.lastIndexOf("."));
                } else {
                    newPath = imgPath + "_banner";
                }
                File bannerFile = new File(newPath);
                // A non-empty banner file from an earlier call is reused without decoding
                // anything.
                if (!bannerFile.exists() || bannerFile.length() == 0) {
                    Bitmap combineBitmap = null;
                    Bitmap bannerImageBmp = null;
                    Bitmap simejibannerBitmap = null;
                    try {
                        bannerImageBmp = BitmapFactory.decodeFile(imgPath);
                        if (bannerImageBmp == null) {
                            return imgPath;
                        }
                        simejibannerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_skin_banner);
                        int imageBmpWidth = bannerImageBmp.getWidth();
                        bannerImageBmp.getHeight();
                        int bannerBmpWidth = simejibannerBitmap.getWidth();
                        int bannerBmpHeight = simejibannerBitmap.getHeight();
                        int scaleBannerHeight = imageBmpWidth > bannerBmpWidth ? (bannerBmpHeight * imageBmpWidth) / bannerBmpWidth : (bannerBmpWidth * bannerBmpHeight) / imageBmpWidth;
                        // The banner is resized to the image's width, so both layers line up in
                        // the combined bitmap.
                        simejibannerBitmap = ImageUtil.scaleBitmapToWidth(simejibannerBitmap, imageBmpWidth);
                        // The combined height is the scaled banner's height plus the image's
                        // height, using the image's bitmap config.
                        combineBitmap = Bitmap.createBitmap(imageBmpWidth, simejibannerBitmap.getHeight() + bannerImageBmp.getHeight(), bannerImageBmp.getConfig());
                        // Banner on top, the image below it
                        Canvas canvas = new Canvas(combineBitmap);
                        canvas.drawBitmap(simejibannerBitmap, 0.0f, 0.0f, null);
                        canvas.drawBitmap(bannerImageBmp, 0.0f, simejibannerBitmap.getHeight(), null);
                        if (DebugLog.DEBUG) {
                            DebugLog.d("ShareHelper", "createBannerImage: " + scaleBannerHeight + ", bannerHeight : " + simejibannerBitmap.getHeight());
                        }
                        canvas.save();
                        canvas.restore();
                        ImageUtil.saveBitmap(combineBitmap, bannerFile);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return imgPath;
                    } finally {
                        if (combineBitmap != null && !combineBitmap.isRecycled()) {
                            combineBitmap.recycle();
                        }
                        if (bannerImageBmp != null && !bannerImageBmp.isRecycled()) {
                            bannerImageBmp.recycle();
                        }
                        if (simejibannerBitmap != null && !simejibannerBitmap.isRecycled()) {
                            simejibannerBitmap.recycle();
                        }
                    }
                }
                // Reached when the banner file already existed or was just written without a
                // throw.
                bannerImagePath = newPath;
            }
        }
        if (TextUtils.isEmpty(bannerImagePath)) {
            return imgPath;
        }
        return bannerImagePath;
    }

    public static List<Integer> addShareIcons(LinearLayout layout, Context context, View.OnClickListener onClickListener) {
        ImageView imageView;
        List<ImageView> ivList = new ArrayList<>();
        List<Integer> idList = new ArrayList<>();
        int count = 0;
        for (int id : orderedShareIds) {
            // Caps the app buttons at four, so with the trailing button the row holds at most
            // five.
            if (count >= 4) {
                break;
            }
            // The intent is only resolved, never started; it tests whether the package can receive
            // an image share.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.setPackage(packageNames.get(id));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                imageView.setId(id);
                idList.add(Integer.valueOf(id));
                imageView.setImageResource(iconResIds.get(id).intValue());
                imageView.setOnClickListener(onClickListener);
                layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ivList.add(imageView);
                count++;
            }
        }
        int moreId;
        int moreSrc;
        // The trailing button shows "more" when app buttons precede it and the generic share icon
        // when the row would otherwise be empty.
        if (count > 0) {
            moreId = R.id.share_fab_more;
            moreSrc = R.drawable.share_fab_more;
        } else {
            moreId = R.id.share_fab_share;
            moreSrc = R.drawable.share_fab_share;
        }
        imageView = new ImageView(context);
        imageView.setId(moreId);
        idList.add(Integer.valueOf(moreId));
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(moreSrc);
        imageView.setOnClickListener(onClickListener);
        ivList.add(imageView);
        // The list always ends with the trailing button's id, so it is never empty.
        return idList;
    }

    /**
     * Looks up a stored share id for a skin under the key "official_skin_share" followed by
     * skinId; an empty skinId gives null.
     */
    public static String getSkinShareId(String skinId) {
        String preKey = "official_skin_share";
        if (TextUtils.isEmpty(skinId) || TextUtils.isEmpty(preKey)) {
            return null;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("jdoe", "getSkinId --> themeId:" + skinId + "    preKey:" + preKey);
        }
        // The empty string is passed as the second argument, so a skin with nothing stored yields
        // "" here rather than null.
        String shareId = AlredorMultiCache.getString(preKey + skinId, "");
        if (DebugLog.DEBUG) {
            DebugLog.d("jdoe", "getSkinId --> 找到结果:" + shareId);
        }
        return shareId;
    }
}
