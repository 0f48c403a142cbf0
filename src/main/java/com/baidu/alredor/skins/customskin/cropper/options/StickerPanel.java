/*
 * Shows a sticker picker inside the crop screen and turns each picked sticker into a draggable
 * image on the crop activity's sticker layer. The constructor styles the category layout and fills
 * it with pages and tabs from a StickerCategoryProvider. It also registers an anonymous Keyboard2
 * as the layout's action listener. That listener's share callbacks copy the sticker out of an
 * asset, a zip entry or a URI into the app's crop_sticker folder when needed. They normalize the
 * file extension through prepareGifSticker or preparePngSticker and finish in showSticker.
 * setCropActivity must be called before any sticker is picked, because showSticker inflates with
 * that activity and adds views to it.
 */
package com.baidu.alredor.skins.customskin.cropper.options;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.input.SuggestedWord;
import com.baidu.simeji.App;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.CategoryAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ScrollControlViewPager;
import com.baidu.simeji.skins.customskin.cropper.CropActivity;
import com.baidu.alredor.skins.customskin.cropper.widget.GestureImageView;
import com.zalbetia.R;

import java.io.File;
import java.util.zip.ZipFile;

public class StickerPanel extends FrameLayout {
    /**
     * Null until setCropActivity runs. showSticker uses it for inflation, for the touch listener
     * and for the sticker layer and list.
     */
    private CropActivity cropActivity;

    // receives the stickers picked in the convenient layout
    private Keyboard2 keyboardListener = new Keyboard2() {
        /*
        * 显示sticker
        * */
        private void showSticker(@NonNull String path, @NonNull ShareListener listener, String key) {
            // A missing file ends the call with onShareFailed("filenotexist"), and no image,
            // recent entry or onShared follows.
            if (!FileUtils.checkFileExist(path)) {
                if (listener != null) {
                    listener.onShareFailed("filenotexist");
                }
                return;
            }
            final CropActivity activity = cropActivity;

            // Exactly one source statistic is recorded per sticker, chosen by key as local,
            // history or any other source, followed by the shared statistic 100543.
            if (TextUtils.equals(key, "local")) {
                StatisticUtil.recordId(100546);
            } else if (TextUtils.equals(key, "history")) {
                StatisticUtil.recordId(100545);
            } else {
                StatisticUtil.recordId(100547);
            }

            StatisticUtil.recordId(100543);
            GestureImageView img = (GestureImageView) View.inflate(activity, R.layout.crop_sticker_layout, null);

            // Any Throwable while building or adding the image is caught. The recent-list update
            // and onShared below still run in that case.
            try {
                // Each sticker starts as a square whose side is a quarter of the keyboard height
                // with padding. For example, a height of 800 px gives a 200 by 200 px target.
                final int len = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance()) / 4;
                img.setImageURI(Uri.fromFile(new File(path)));
                img.setTargetSize(len, len);
                img.setTouchPadding(DisplayUtils.dipToPx(App.getInstance(), 4f));
                img.setMinSize(DisplayUtils.dipToPx(App.getInstance(), 36f), DisplayUtils.dipToPx(App.getInstance(), 36f));
                img.setInEditMode(true);
                // Touches are routed to the crop image view, and the view is tagged with its
                // source key and also tracked in gestureImageViews.
                img.setOnTouchListener(activity.cropImageView);
                activity.stickerLayer.addView(img);
                img.setTag(key);
                activity.gestureImageViews.add(img);
                StatisticUtil.recordId(100593);
            } catch (Throwable e) {
            }

            // The sticker path is recorded on the recents page so that it shows up there.
            if (categoryProvider.browsePage != null) {
                categoryProvider.browsePage.bindItem(path);
            }

            if (listener != null) {
                listener.onShared();
            }
        }

        private void prepareGifSticker(@NonNull Context context, @NonNull String path, @NonNull ShareListener listener, String key) {
            // .gif and .png files are shown as they are. Any other extension is copied to a new
            // file named by the current time with a .gif suffix, so the copy's extension is .gif.
            if (path.endsWith(".gif")) {
                showSticker(path,listener,key);
                return;
            }
            if (path.endsWith(".png")) {
                showSticker(path,listener,key);
                return;
            }
            String tempPath = ExternalStrageUtil.getExternalFilesDir(context, "crop_sticker") + File.separator + System.currentTimeMillis() + ".gif";
            FileUtils.copyFile(path, tempPath);
            showSticker(tempPath,listener,key);
        }

        private void preparePngSticker(@NonNull String path, @NonNull ShareListener listener, String key) {
            // .png and .jpg files are shown as they are. Any other path is copied beside itself
            // with .png appended, so "a.webp" becomes "a.webp.png".
            if (path.endsWith(".png")) {
                showSticker(path,listener,key);
                return;
            }

            if (path.endsWith(".jpg")) {
                showSticker(path,listener,key);
                return;
            }

            String newPath = path + ".png";
            FileUtils.copyFile(path, newPath);
            showSticker(newPath,listener,key);
        }

        @Override
        public final void sharePath(String path, ShareListener listener, String key) {
            if (path.startsWith("asset:///")) {
                String newPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + "local" + path.substring(path.lastIndexOf(File.separator, path.length()));
                FileUtils.copyAssetFileToDataDir(App.getInstance(), path.substring(9, path.length()), newPath);
                path = newPath;
            }

            prepareGifSticker(App.getInstance(),path,listener,key);
        }

        @Override
        public final void shareUri(String uri, ShareListener listener, String key) {
            // The asset check is made on the raw string. For other URIs, the parsed text is tried
            // as a file path first, and if no such file exists the raw URI string is passed on
            // unchanged.
            File file = new File(String.valueOf(Uri.parse(uri)));
            if (uri.startsWith("asset:///")) {
                // Asset copies get a time-based name prefix, unlike sharePath, which writes into a
                // fixed local folder.
                String newPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + System.currentTimeMillis() + uri.substring(uri.lastIndexOf(File.separator, uri.length()));
                FileUtils.copyAssetFileToDataDir(App.getInstance(), uri.substring(9, uri.length()), newPath);
                preparePngSticker(newPath,listener,key);
            } else if (file.exists()) {
                preparePngSticker(file.getAbsolutePath(),listener,key);
            } else {
                preparePngSticker(uri,listener,key);
            }
        }

        @Override
        public final void shareAsset(final Context context, String path, boolean dynamicTab, final ShareListener listener, String key) {
            // The copy is placed under a folder named after the given context's package, keeping
            // the asset's file name. This variant takes the PNG route, while shareAssetAsSticker
            // below takes the GIF route.
            String newPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + context.getPackageName() + path.substring(path.lastIndexOf(File.separator, path.length()));
            FileUtils.copyAssetFileToDataDir(context, path, newPath);
            preparePngSticker(newPath,listener,key);
        }

        @Override
        public final void shareAssetAsSticker(final Context context, String path, boolean dynamicTab, final ShareListener listener, String key) {
            String newPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + context.getPackageName() + path.substring(path.lastIndexOf(File.separator, path.length()));
            FileUtils.copyAssetFileToDataDir(context, path, newPath);
            prepareGifSticker(App.getInstance(),newPath,listener,key);
        }

        @Override
        public final void shareZipEntry(final ZipFile zipFile, String path, ShareListener listener, String key) {
            String filePath = zipFile.getName();
            // The target is crop_sticker, then the zip file's own name, then the entry path, so
            // entries from different zips do not collide.
            String newPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + filePath.substring(filePath.lastIndexOf(File.separator, filePath.length())) + File.separator + path;
            FileUtils.copyZipFileToDataDir(zipFile, path, newPath);
            preparePngSticker(newPath,listener,key);
        }

        @Override
        public final void shareZipEntryAsSticker(final ZipFile zipFile, String path, ShareListener listener, String key) {
            // The entry path is appended straight after the timestamp, and the file then takes the
            // GIF route.
            String newPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "crop_sticker") + File.separator + System.currentTimeMillis() + path;
            FileUtils.copyZipFileToDataDir(zipFile, path, newPath);
            prepareGifSticker(App.getInstance(),newPath,listener,key);
        }

        // Only the share callbacks above do anything. The input callbacks from here on are left
        // empty.
        @Override
        public final void onStartInput() {

        }

        @Override
        public final void onCancelBatchInput() {

        }

        @Override
        public final void onFinishInput() {

        }

        @Override
        public final void onBeforeInput(int primaryCode) {

        }

        @Override
        public final void onEndBatchInput(PointerBuffer pointerBuffer) {

        }

        @Override
        public final void onKeyPressed(int primaryCode, int x, boolean isKeyRepeat) {

        }

        @Override
        public final void onKeyReleased(int primaryCode, boolean isKeyRepeat) {

        }

        @Override
        public final void onTextInput(String text) {

        }

        @Override
        public final void onVoiceInput(String text, int scrollToTab) {

        }

        @Override
        public final void onCodeInput(int x, int y, int primaryCode, boolean isKeyRepeat) {

        }

        @Override
        public final void onSuggestedWordInput(SuggestedWord suggestion) {

        }

        @Override
        public final void onUpdateSuggestedWord(SuggestedWord suggestion) {

        }

        @Override
        public final void onUpdateBatchInput(PointerBuffer pointerBuffer) {

        }

        @Override
        public final void onStartBatchInput() {

        }

        @Override
        public final void onInputViewStarted() {

        }

        @Override
        public final void onPickSuggestionManually(Dictionary.DictionaryWord word) {

        }
    };
    /**
     * Created with the panel. Its browsePage is also used by showSticker to record picked
     * stickers.
     */
    private StickerCategoryProvider categoryProvider = new StickerCategoryProvider();

    public StickerPanel(Context context) {
        this(context, null);
    }

    public StickerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_custom_skin_sticker, this);
        final ConvenientLayout categoryLayout = findViewById(R.id.convenient);
        // The category layout's enabled flag is turned off and a click statistic id is set before
        // the pages are attached.
        categoryLayout.enabled = false;
        categoryLayout.clickStatisticId = 100267;
        // Tab colours are set on the category adapter before setPages binds the tabs.
        CategoryAdapter categoryAdapter = categoryLayout.getConvenientCategoryAdapter();
        categoryAdapter.backgroundColor = -1;
        categoryAdapter.selectedBackgroundColor = -657931;
        categoryAdapter.dividerColor = 167772160;
        categoryAdapter.selectedIconColor = -28416;
        categoryAdapter.selectedColor = -28416;
        categoryAdapter.unselectedColor = -1979711488;
        // Picked stickers reach keyboardListener through this layout, and tab clicks go to the
        // provider's listener.
        categoryLayout.setKeyboardActionListener(keyboardListener);
        categoryLayout.setCategoryClickListener(categoryProvider.getCategoryClickListener());
        ScrollControlViewPager pager = categoryLayout.findViewById(R.id.symbol_view_pager);
        pager.scrollEnabled = true;
        pager.setBackgroundColor(-1);
        // The pager adapter is built before createItems is called, which is the order the provider
        // needs for its pack list and flags. Both come from the same provider, so the pages and
        // tabs line up by index.
        ConvenientPagerAdapter pagerAdapter = categoryProvider.createPagerAdapter(getContext(), keyboardListener);
        int initialPosition = categoryProvider.getInitialCategoryPosition();
        categoryLayout.setPages(pagerAdapter, categoryProvider.createItems(getContext()), initialPosition, 1);
        // Assigned last. Until this point the provider's click listener skips the badge update.
        categoryProvider.categoryLayout = categoryLayout;
    }

    /**
     * Must be called before the user picks a sticker, because showSticker reads this activity.
     */
    public void setCropActivity(CropActivity activity) {
        this.cropActivity = activity;
    }

}
