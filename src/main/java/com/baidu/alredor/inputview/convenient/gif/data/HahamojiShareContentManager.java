/*
 * Singleton holding the state shared by the Hahamoji GIF sharing chain and the keyboard hint.
 * ProviderRefreshCallable fills sharePath, hasGifx and shareEnabled, LocalGifLoader turns
 * sharePath into GifBean entries sorted by fileTimeComparator, and EmojiHintContinuation stores
 * gifList and builds hintView. Showing the hint posts dismissHintRunnable on the main handler,
 * which removes and drops the view. When the Hahamoji package is fully removed, the dispose
 * registry calls onDispose, which dismisses the hint and unregisters.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.Comparator;
import java.util.List;

/**
 * Content Provider URL
 * Uri.parse("content://com.baidujp.bmoji.provider/gif")
 * <p>
 * 返回 Cursor 的 Column Names 如下：
 * |----Column Names---------------------------|
 * | is_agree      用户是否同意了这个分享的权限          |
 * | gif_path      分享的Gif的路径               |
 * | has_gifx      分享的Gif是否是gifx的格式        |
 * | package_name  调用方的包名                  |
 * |------------------------------------------|
 */

public class HahamojiShareContentManager implements Disposable {
    static final String TAG = "HahamojiShareContentManager";
    final static Uri CONTENT_URI = Uri.parse("content://com.baidujp.bmoji.provider/gif");
    public static final String KEY_EMOJI_HINT_SHOWN = "share_hahamoji_content_emoji_hint_shown";

    private Handler handler;
    /**
     * 是否支持分享
     */
    public boolean shareEnabled;

    /**
     * Hahamoji 搜索到的 Gif 路径，有可能是 Gif 也有可能是 Gifx 格式
     */
    String sharePath;

    /**
     * This app's own package name, sent as the package_name selection argument in the provider
     * query.
     */
    String packageName = App.getInstance().getPackageName();
    /**
     * Hahamoji 搜索到的 Gif 是否是 Gifx 格式
     */
    boolean hasGifx;

    public List<GifBean> gifList;

    TextView hintView;
    /**
     * Set by showEmojiHintAt; dismissHintRunnable compares against it.
     */
    long lastShowTime;
    public boolean hintShowing;
    /**
     * Set once the refresh chain has been started for this manager.
     */
    public boolean initialized;
    /**
     * Whether the Hahamoji app, whose content provider holds the GIFs, is installed.
     */
    public boolean bmojiInstalled;

    /**
     * Orders newest first: lastModified 200 against 100 returns -1, so the 200 file sorts ahead;
     * equal times return 0.
     */
    Comparator<File> fileTimeComparator = new Comparator<File>() {
        @Override
        public int compare(File file, File other) {
            return file.lastModified() > other.lastModified() ? -1 : file.lastModified() == other.lastModified() ? 0 : 1;
        }
    };

    private HahamojiShareContentManager() {
        handler = CommonUtils.getMainHandler();
    }

    private static volatile HahamojiShareContentManager instance = null;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static HahamojiShareContentManager getInstance() {
        if (instance == null) {
            synchronized (HahamojiShareContentManager.class) {
                if (instance == null) {
                    instance = new HahamojiShareContentManager();
                    // The removal receiver and dispose listener are registered only on first
                    // creation, and only while Hahamoji has not been recorded as removed.
                    if (!AlredorPreference.getBooleanPreference(App.getInstance(), "key_had_removed_hahamoji", false)) {
                        PackageReceiver.register(App.getInstance(), new PackageRemovalReceiver(instance));
                        DisposeListenerRegistry.getInstance().addListener(instance, Disposable.DisposeReason.UNINSTALLED_HAHAMOJI);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * No exception is caught here, so starting an intent with no matching activity throws
     * ActivityNotFoundException.
     */
    public static void openHahamoji(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.baidujp.bmoji");
        intent.setAction("com.hahamoji.intent.action.MAIN");
        intent.putExtra("come_from", "com.zalbetia");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isHahamojiInstalled() {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.baidujp.bmoji");
            intent.setAction("com.hahamoji.intent.action.MAIN");
            intent.putExtra("come_from", "com.zalbetia");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Same intent as openHahamoji; installed means some activity resolves it, and any
            // exception counts as not installed.
            return intent.resolveActivity(App.getInstance().getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The provider is queried only when the Hahamoji app is installed.
     */
    public final boolean shouldRefresh() {
        return bmojiInstalled;
    }

    public final boolean hasGifData() {
        return this.gifList != null && this.gifList.size() > 0;
    }

    /**
     * Does nothing when no hint exists; nulling hintView makes the next display inflate a new
     * view.
     */
    public final void dismissEmojiHint() {
        if (hintView != null) {
            ViewUtils.removeFromParent(hintView);
            hintView.setVisibility(View.GONE);
            handler.removeCallbacks(dismissHintRunnable);
            hintView = null;
        }
    }

    /**
     * No-op when hintView is null, such as after a dismissal between the layout passes. Reposting
     * resets the 5000 ms auto-dismiss timer.
     */
    final void showEmojiHintAt(int x, int y) {
        if (hintView != null) {
            InputViewSwitcher.getInstance().addViewAt(hintView, null, x, y, true);
            lastShowTime = System.currentTimeMillis();
            handler.removeCallbacks(dismissHintRunnable);
            handler.postDelayed(dismissHintRunnable, 5000);
        }
    }

    private Runnable dismissHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismissal is skipped if the hint was shown within the last 500 ms.
            if (System.currentTimeMillis() - lastShowTime > 500) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "dismissEmojiHint: ");
                }
                dismissEmojiHint();
            }
        }
    };

    /**
     * True only on API 21 or later, for a user not marked new, when Hahamoji has not been recorded
     * as removed and a provider refresh set shareEnabled.
     */
    public final boolean isHahamojiShareEnabled() {
        if (isApiSupported()) {
            if (App.getInstance().installInfo.newUser) {
                return false;
            }
            if (!AlredorPreference.getBooleanPreference(App.getInstance(), "key_had_removed_hahamoji", false) && shareEnabled) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean isApiSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDispose(DisposeReason reason) {
        // Other reasons are ignored; after handling, the listener unregisters itself for this
        // reason.
        if (reason == DisposeReason.UNINSTALLED_HAHAMOJI) {
            dismissEmojiHint();
            DisposeListenerRegistry.getInstance().removeListener(this, Disposable.DisposeReason.UNINSTALLED_HAHAMOJI);
        }
    }
}
