/*
 * Hosts a reduced keyboard panel of shareable items inside an activity and returns the chosen item
 * to the caller as a file instead of sending it anywhere. Each onResume resets the SpoofCategory
 * singleton, inflates a ConvenientLayout wired to keyboardListener, and replaces the container's
 * contents with it. The listener's share methods copy assets, zip entries or other sources into
 * timestamped files in the external tmp directory, copying again under a .gif or .png name when
 * the extension differs. deliverFile then sets RESULT_OK with the file path and MIME type and
 * finishes. The text and input callbacks do nothing, and leaving by back or by onStop finishes the
 * activity.
 */
package com.baidu.simeji.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.input.SuggestedWord;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.CategoryAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientSource;
import com.baidu.alredor.inputview.convenient.ScrollControlViewPager;
import com.baidu.alredor.inputview.convenient.spoof.SpoofCategory;
import com.zalbetia.R;

import java.io.File;
import java.util.zip.ZipFile;

public class StickerMessengerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_messenger);
        // The base action bar is restyled with a back icon, no icon background, a blue background
        // and white text.
        actionBar.setIcon(getResources().getDrawable(R.drawable.actionbar_back_messenger));
        actionBar.actionbarView.setIconBackground(0);
        actionBar.actionbarView.setBackgroundColor(0xFF0084FF);
        actionBar.actionbarView.setTextColor(Color.WHITE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The category source is a shared singleton, so it is marked as freshly created and its
        // cache cleared before the layout is rebuilt on each resume.
        SpoofCategory currentSource = SpoofCategory.getInstance();
        currentSource.firstCreate = true;
        SpoofCategory.resetCache();

        final ViewGroup layout = (ViewGroup) findViewById(R.id.keyboard_view_container);

        ConvenientSource source = SpoofCategory.getInstance();
        ConvenientLayout convenientLayout = (ConvenientLayout) View.inflate(this, R.layout.layout_symbol_view_messenger, null);
        // The layout is disabled and its clicks are counted under this screen's statistic id, and
        // the category bar gets fixed light colours.
        convenientLayout.enabled = false;
        convenientLayout.clickStatisticId = 100267;
        CategoryAdapter categoryAdapter = convenientLayout.getConvenientCategoryAdapter();
        categoryAdapter.selectedBackgroundColor = 0xFFF5F5F5;
        categoryAdapter.backgroundColor = 0xFFFFFFFF;
        categoryAdapter.dividerColor = 0xFFEEEEEE;
        convenientLayout.setKeyboardActionListener(keyboardListener);
        convenientLayout.setCategoryClickListener(source.getCategoryClickListener());
        ScrollControlViewPager viewPager = (ScrollControlViewPager) convenientLayout.findViewById(R.id.symbol_view_pager);
        viewPager.scrollEnabled = true;
        // Pages and category items come from the same source and open at its initial category.
        ConvenientPagerAdapter adapter = source.createPagerAdapter(this, keyboardListener);
        int initialPosition = source.getInitialCategoryPosition();
        convenientLayout.setPages(adapter, source.createItems(this), initialPosition, 16);
        // The singleton keeps a reference to the layout built here.
        SpoofCategory.getInstance().layout = convenientLayout;

        // Clearing the container first keeps repeated resumes from stacking layouts.
        layout.removeAllViews();
        layout.addView(convenientLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the share methods act; the input and suggestion callbacks are empty because this screen
     * only picks items.
     */
    private Keyboard2 keyboardListener = new Keyboard2() {
        @Override
        public void onTextInput(String symbol) {

        }

        @Override
        public void onPickSuggestionManually(Dictionary.DictionaryWord word) {

        }

        @Override
        public void sharePath(String url, ShareListener callback, String referrer) {
            if (url.startsWith("asset:///")) {
                String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + System.currentTimeMillis()
                        + url.substring(url.lastIndexOf(File.separator, url.length()));
                FileUtils.copyAssetFileToDataDir(App.getInstance(), url.substring("asset:///".length(), url.length()), path);
                url = path;
            }
            prepareGif(App.getInstance(), url, callback);
        }

        private void prepareGif(@NonNull Context context, @NonNull String path, @NonNull ShareListener callback) {
            // A .gif path is delivered as it is; any other path is copied to <tmp
            // dir>/<millis>.gif and that copy is delivered as image/gif.
            if (path.endsWith(".gif")) {
                deliverFile(path, "image/gif", callback);
            } else {
                String targetPath = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + File.separator
                        + System.currentTimeMillis()
                        + ".gif";

                FileUtils.copyFile(path, targetPath);
                deliverFile(targetPath, "image/gif", callback);
            }
        }

        @Override
        public void shareUri(String url, ShareListener callback, String referrer) {
            // An asset URL is copied out first, an existing file is used by its absolute path, and
            // any other string is passed on unchanged, so deliverFile reports filenotexist if it
            // names no file.
            File file = new File(url);
            String path = null;
            if (url.startsWith("asset:///")) {
                path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + System.currentTimeMillis()
                        + url.substring(url.lastIndexOf(File.separator, url.length()));
                FileUtils.copyAssetFileToDataDir(App.getInstance(), url.substring("asset:///".length(), url.length()), path);
            } else if (file.exists()) {
                prepareImage(App.getInstance(), file.getAbsolutePath(), callback);
                return;
            } else {
                path = url;
            }

            prepareImage(App.getInstance(), path, callback);
        }

        @Override
        public void shareAsset(Context context, String assetsPath, boolean isPreview, ShareListener callback, String referrer) {
            // A null path, or one without a separator, returns without calling the callback.
            if (assetsPath == null) {
                return;
            }
            int index = assetsPath.lastIndexOf(File.separator, assetsPath.length());
            if (index < 0) {
                return;
            }
            String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + System.currentTimeMillis()
                    + assetsPath.substring(index);

            FileUtils.copyAssetFileToDataDir(context, assetsPath, path);
            prepareImage(App.getInstance(), path, callback);
        }

        @Override
        public void shareAssetAsSticker(Context context, String assetsPath, boolean isPreview, ShareListener callback, String referrer) {

            // Copies the asset out as shareAsset does, but delivers it as a GIF.
            String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + System.currentTimeMillis()
                    + assetsPath.substring(assetsPath.lastIndexOf(File.separator, assetsPath.length()));

            FileUtils.copyAssetFileToDataDir(context, assetsPath, path);
            prepareGif(App.getInstance(), path, callback);
        }

        @Override
        public void shareZipEntry(ZipFile zipEntry, String zipEntryPath, ShareListener callback, String referrer) {
            // The entry path is appended straight after the timestamp, e.g. entry sticker1.png at
            // 1700 millis becomes <tmp dir>/1700sticker1.png.
            String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + System.currentTimeMillis()
                    + zipEntryPath;

            FileUtils.copyZipFileToDataDir(zipEntry, zipEntryPath, path);
            prepareImage(App.getInstance(), path, callback);
        }

        private void prepareImage(@NonNull Context context, @NonNull String path, @NonNull ShareListener callback) {
            // .png and .jpg paths are delivered with their MIME types; any other path is copied
            // under a .png name and delivered as image/png.
            if (path.endsWith(".png")) {
                deliverFile(path, "image/png", callback);
            } else if (path.endsWith(".jpg")) {
                deliverFile(path, "image/jpeg", callback);
            } else {
                String targetPath = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + File.separator
                        + System.currentTimeMillis()
                        + ".png";

                FileUtils.copyFile(path, targetPath);
                deliverFile(targetPath, "image/png", callback);
            }
        }

        @Override
        public void shareZipEntryAsSticker(ZipFile zipEntry, String zipEntryPath, ShareListener callback, String referrer) {
            String path = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + System.currentTimeMillis()
                    + zipEntryPath;

            FileUtils.copyZipFileToDataDir(zipEntry, zipEntryPath, path);
            prepareGif(App.getInstance(), path, callback);
        }

        @Override
        public void onVoiceInput(String s, int i) {

        }

        @Override
        public void onSuggestedWordInput(SuggestedWord word) {

        }

        @Override
        public void onUpdateSuggestedWord(SuggestedWord word) {

        }

        // Records the statistic on every attempt, but only an existing file is returned: the
        // listener is told of success, the result is set and the activity finishes. A missing file
        // fails with the reason filenotexist and the screen stays open.
        private void deliverFile(@NonNull String path, @NonNull String shareType, @NonNull ShareListener callback) {
            StatisticUtil.recordId(100266);
            if (FileUtils.checkFileExist(path)) {
                callback.onShared();
                Intent result = new Intent();
                result.putExtra("file", path);
                result.putExtra("type", shareType);
                // The result carries the file path under "file" and the MIME type under "type".
                setResult(Activity.RESULT_OK, result);
                StickerMessengerActivity.this.finish();
            } else {
                callback.onShareFailed("filenotexist");
            }
        }

        @Override
        public void onBeforeInput(int code) {

        }

        @Override
        public void onCodeInput(int firstWordLength, int seleStart, int seleEnd, boolean isBatchInput) {

        }

        @Override
        public void onStartInput() {

        }

        @Override
        public void onFinishInput() {

        }

        @Override
        public void onKeyPressed(int type, int callerProcess, boolean runInBackground) {

        }

        @Override
        public void onUpdateBatchInput(PointerBuffer pointerBuffer) {

        }

        @Override
        public void onEndBatchInput(PointerBuffer pointerBuffer) {

        }

        @Override
        public void onKeyReleased(int actionKeyCode, boolean forceBreak) {

        }

        @Override
        public void onCancelBatchInput() {

        }

        @Override
        public void onStartBatchInput() {

        }

        @Override
        public void onInputViewStarted() {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back returns RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop, such as switching to another app, finishes the activity.
        finish();
    }
}
