/*
 * Represents a sticker stored as a zip archive on disk. The constructor reads the archive's
 * "config" entry through ZipStickerConfigReader to get the sticker name and minimum supported
 * version. loadIcon points the ImageView at sticker_box.png inside the archive, and uninstall
 * deletes the archive file.
 */
package com.baidu.simeji.sticker.item;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.baidu.simeji.common.uri.StickerUriHelper;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.IoUtils;
import com.baidu.simeji.sticker.ZipStickerConfigReader;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipStickerItem extends StickerItem2 {
    private String zipPath;

    public ZipStickerItem(String filePath, String packageName) {
        super(packageName);
        type=1;
        zipPath = filePath;
        // Stays 0 when the archive cannot be opened, has no config entry, or holds a version value
        // that does not parse.
        minSupportVersion = 0;
        ZipFile zipFile = null;
        InputStream stream = null;
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry configEntry = zipFile.getEntry("config");
            if (configEntry != null) {
                stream = zipFile.getInputStream(configEntry);
                String configContent = FileUtils.readFileContent(new InputStreamReader(stream));
                stickerName = ZipStickerConfigReader.readConfigValue(configContent, "sticker_name");
                // The name is assigned before the number is parsed, so a config with a valid name
                // but a non-numeric version keeps the name and leaves minSupportVersion at 0.
                minSupportVersion = Integer.parseInt(ZipStickerConfigReader.readConfigValue(configContent, "min_support_version"));
            }
        } catch (NumberFormatException e) {
            DebugLog.e(e);
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            // Both closes sit in finally, so the stream and archive are released on success and
            // after either caught exception.
            IoUtils.closeQuietly(stream);
            IoUtils.closeQuietly(zipFile);
        }
    }

    @Override
    public final void loadIcon(ImageView image) {
        image.setImageURI(Uri.parse(new StickerUriHelper().getZipFileUri(zipPath, "sticker_box.png")));
    }

    @Override
    public final void uninstall(Context context) {
        File file = new File(zipPath);
        file.delete();
    }
}
