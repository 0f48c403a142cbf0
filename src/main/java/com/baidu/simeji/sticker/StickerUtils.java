/*
 * Collects sticker URIs for installed packs and turns a sticker URL back into a local file.
 * addZipStickers reads a downloaded pack's zip config and addPackageStickers reads another app's
 * manifest metadata; both append URIs for sticker1 to stickerN and skip gif and webp packs.
 * getFilePathFromUrl copies the sticker named by a package-asset or zip URL into the crop_sticker
 * external files directory, once per target path, and returns that path, or an empty string on any
 * failure.
 */
package com.baidu.simeji.sticker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.uri.PackageStickerUriBuilder;
import com.baidu.simeji.common.uri.StickerUriHelper;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class StickerUtils {

    /**
     * Appends to dst rather than replacing it. Any failure, such as a missing zip or a non-numeric
     * sticker_num, is swallowed and leaves dst with whatever was added before it.
     */
    public static void addZipStickers(StickerItem2 item, final List<String> dst) {
        final String path = SkinDataManager.getStickerPath(App.getInstance(), item.packageName);
        // try-with-resources closes the zip on every path, including the early returns.
        try (ZipFile zipFile = new ZipFile(path)) {
            ZipEntry entry = zipFile.getEntry("config");
            if (entry == null) {
                return;
            }
            InputStream inputStream = zipFile.getInputStream(entry);
            String content = FileUtils.readFileContent(new InputStreamReader(inputStream));
            inputStream.close();
            final String format = ZipStickerConfigReader.readConfigValue(content, "sticker_type");
            if (isAnimatedType(format)) {
                return;
            }
            final String count = ZipStickerConfigReader.readConfigValue(content, "sticker_num");
            // Example: sticker_num 3 and sticker_type png add URIs for sticker1.png to
            // sticker3.png; 0 adds nothing.
            int maxCount = Integer.parseInt(count);
            for (int i = 1; i <= maxCount; i++) {
                dst.add(StickerUriHelper.getZipFileUri(path, "sticker" + i + "." + format));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same contract as addZipStickers, but the source is the pack app's metadata; failures are
     * printed and swallowed.
     */
    public static void addPackageStickers(StickerItem2 item, List<String> dst) {
        try {
            Context packageContext = App.getInstance().createPackageContext(item.packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext != null) {
                ApplicationInfo info = packageContext.getPackageManager().getApplicationInfo(item.packageName, PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    String stickerPath = info.metaData.getString("sticker_dir");
                    String format = info.metaData.getString("sticker_type");
                    // Bundle.getInt gives 0 for a missing key, so a pack without sticker_num adds
                    // nothing.
                    int count = info.metaData.getInt("sticker_num");
                    if (isAnimatedType(format)) {
                        return;
                    }
                    for (int i = 1; i <= count; i++) {
                        PackageStickerUriBuilder builder = new PackageStickerUriBuilder();
                        builder.packageName = item.packageName;
                        // Paths are sticker_dir/stickerI.format, e.g. stickers/sticker2.png, under
                        // the pack's package.
                        dst.add(builder.path(stickerPath + "/" + "sticker" + i+"."+format).build().toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for gif and webp; null gives false, since TextUtils.equals accepts null.
     */
    private static boolean isAnimatedType(String type) {
        return TextUtils.equals(type, "gif") || TextUtils.equals(type, "webp");
    }

    public static String getFilePathFromUrl(String urlPath) {
        if(DebugLog.DEBUG) {
            DebugLog.d("StickerUtils", "getFilePathFromUrl: " + urlPath);
        }

        // Stays empty unless one of the branches below gets through its copy check.
        String localPath = "";
        if (!TextUtils.isEmpty(urlPath)) {
            try {
                String targetPath;
                // sticker stored in the assets of another package
                if (urlPath.contains("9527")) {
                    Uri uri = Uri.parse(urlPath);
                    List<String> segments = uri.getPathSegments();
                    // Expected path segments: package, then asset, then the file path inside
                    // assets; fewer than three segments give an empty result.
                    if (segments != null && segments.size() > 2) {
                        String packageName = segments.get(0);
                        Context context = null;
                        try {
                            context = App.getInstance().createPackageContext(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (context == null) {
                            // Thrown so that the outer catch returns an empty string.
                            throw new IOException("Cannot find the package: " + packageName);
                        }
                        switch (segments.get(1)) {
                        case "asset":
                            String assetPath = joinPathSegments(segments);
                            // Only the file name is kept: asset path stickers/s1.png becomes
                            // crop_sticker/<package>/s1.png. An asset path without a separator
                            // makes substring throw, which the outer catch turns into an empty
                            // result.
                            targetPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + context.getPackageName() + assetPath.substring(assetPath.lastIndexOf(File.separator, assetPath.length()));
                            // An existing file is reused without copying, so a changed source
                            // under the same name is not picked up.
                            if (!FileUtils.checkFileExist(targetPath)) {
                                FileUtils.copyAssetFileToDataDir(context, assetPath, targetPath);
                            }
                            localPath = targetPath;
                            break;
                        default:
                            break;
                        }
                    }
                // sticker stored inside a zip file
                } else if (urlPath.contains("9528")) {
                    Uri uri = Uri.parse(urlPath);
                    String zipPath = uri.getQueryParameter("zip");
                    String filePath = uri.getQueryParameter("file");
                    try (ZipFile zipFile = new ZipFile(zipPath)) {
                        String zipFilePath = zipFile.getName();
                        // targetDir keeps the zip's file name as a folder, e.g. zip /a/pack.zip
                        // gives crop_sticker/pack.zip.
                        String targetDir = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + zipFilePath.substring(zipFilePath.lastIndexOf(File.separator, zipFilePath.length()));
                        targetPath = targetDir + File.separator + filePath;
                        // The file parameter comes from the URL, so a value such as ../x that
                        // resolves outside targetDir is refused before anything is written.
                        if (!isInsideDir(targetDir, targetPath)) {
                            throw new IOException("Invalid sticker file: " + filePath);
                        }
                        if (!FileUtils.checkFileExist(targetPath)) {
                            FileUtils.copyZipFileToDataDir(zipFile, filePath, targetPath);
                        }
                        localPath = targetPath;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("StickerUtils", "result :" + localPath);
        }
        return localPath;
    }

    /**
     * Compares canonical paths, so .. parts and symlinks are resolved first. Appending the
     * separator means base itself and siblings such as pack.zip2 do not count as inside.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Joins the segments from index 2 on with /, e.g. [pkg, asset, stickers, s1.png] gives
     * stickers/s1.png.
     */
    static private String joinPathSegments(List<String> segments) {
        StringBuilder builder = new StringBuilder();
        int size = segments.size();
        for(int i = 2; i < size; i++) {
            if(i != 2) {
                builder.append("/");
            }
            builder.append(segments.get(i));
        }
        return builder.toString();
    }
}
