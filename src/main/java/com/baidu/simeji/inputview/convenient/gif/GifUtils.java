/*
 * Helpers for sending a chosen GIF into the current editor. They work out whether the target app
 * accepts file shares, a local cache path for a remote GIF or MP4 (named by the URL's MD5), and
 * whether the MP4 version should be used. Apps judged unsupported get the URL committed as plain
 * text instead. Most checks read the current editor's package from the IME held by the input view
 * switcher, and treat a missing IME as "nothing to do".
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.common.util.PackageUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.simeji.inputview.convenient.gif.data.GifLocalEntry;

import java.io.File;

public final class GifUtils {

    /**
     * Unsupported apps get the URL committed as plain text. Supported apps get the file through
     * keyboard.sharePath, which is skipped when keyboard is null. Without an IME nothing is sent.
     */
    public static void sendGifToInput(String path, String url, Keyboard2 keyboard, ShareListener listener, String metaInfo) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) return;
        EditorInfo ei = ime.getCurrentInputEditorInfo();
        if (!isPackageSupported(ei.packageName)) {
            InputViewSwitcher.getInstance().ime.getCurrentInputConnection().commitText(url, 1);
        } else {
            if (keyboard != null) {
                keyboard.sharePath(path, listener, metaInfo);
            }
        }
    }

    /**
     * Returns false for a null entry, an empty path, or a path with no file on disk.
     */
    public static boolean isLocalFileExists(GifLocalEntry entry) {
        if (entry == null) {
            return false;
        }
        String path = getLocalPath(entry);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 根据 url 获来本地文件路径
     */
    public static String getLocalPath(GifLocalEntry entry) {
        if (entry == null) {
            return null;
        }
        // 如果包含 mp4 并且可以播放，优先发送
        if (isMp4Entry(entry)) {
            // 远程 mp4 地址需要转换为本地路径
            if (isHttpUrl(entry.mp4Url)) {
                return getMp4CachePath(entry.mp4Url);
            } else {
                return entry.mp4Url;
            }
        } else {
            // 远程 url 需要转换为本地路径
            if (isHttpUrl(entry.sendUrl)) {
                return getGifCachePath(entry.sendUrl);
            } else {
                return entry.sendUrl;
            }
        }
    }

    /**
     * Uses the same MP4-or-GIF choice as getLocalPath, so the URL and the cached file refer to the
     * same format.
     */
    public static String getSendableUrl(GifLocalEntry entry) {
        if (isMp4Entry(entry)) {
            return entry.mp4Url;
        } else {
            return entry.sendUrl;
        }
    }

    /**
     * MP4 is chosen only when the entry has an MP4 URL and the current editor belongs to one
     * specific package. Everywhere else the GIF send URL is used.
     */
    public static boolean isMp4Entry(GifLocalEntry entry) {
        if (entry != null && !TextUtils.isEmpty(entry.mp4Url)) {
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime == null) {
                return false;
            }
            EditorInfo ei = ime.getCurrentInputEditorInfo();
            return TextUtils.equals("kik.android", ei.packageName);
        }
        return false;
    }

    /**
     * Returns true after committing the send URL as text, telling the caller the GIF has already
     * been delivered. It returns false with no IME, or when the app supports file shares.
     */
    public static boolean commitIfUnsupported(GifLocalEntry entry) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return false;
        }
        EditorInfo ei = ime.getCurrentInputEditorInfo();
        if (!isPackageSupported(ei.packageName)) {
            InputViewSwitcher.getInstance().ime.getCurrentInputConnection().commitText(entry.sendUrl, 1);
            return true;
        }
        return false;
    }

    private static String getMp4CachePath(String downloadUrl) {
        // Hashing the URL gives a stable file name, so the same URL always maps to the same cached
        // file.
        String md5 = FileDigest.getStringMd5(downloadUrl);
        return GifDataManager.getGifSendDir() + File.separator + md5 + ".mp4";
    }

    /**
     * 根据 url 来获取本地 gif 临时存储路径
     */
    public static String getGifCachePath(String downloadUrl) {
        // A null URL yields a null path; the MP4 variant above has no such check.
        if (downloadUrl != null) {
            String md5 = FileDigest.getStringMd5(downloadUrl);
            return GifDataManager.getGifSendDir() + File.separator + md5 + ".gif";
        } else {
            return null;
        }
    }

    private static boolean isHttpUrl(@NonNull String url) {
        // The prefix test is case-sensitive. Anything else, including an uppercase scheme, is
        // treated as a local path and returned unchanged.
        return url.startsWith("https:") || url.startsWith("http:");
    }

    /**
     * An empty package name is unsupported. One package is always unsupported, and another is
     * supported only from a minimum version code. Every other package counts as supported.
     */
    private static boolean isPackageSupported(String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }
        if("com.instagram.android".equals(packageName)) {
            return false;
        }
        if("jp.naver.line.android".equals(packageName)) {
            return isLineVersionSupported(packageName);
        }
        return true;
    }

    private static boolean isLineVersionSupported(String pkgName) {
        return PackageUtils.getVersionCode(App.getInstance(), pkgName) >= 16071301;
    }
}
