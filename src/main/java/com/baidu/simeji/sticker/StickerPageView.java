/*
 * Shows one zip sticker pack as a grid inside the keyboard and sends the tapped sticker. The
 * constructor opens the pack zip and reads its config entry for layout, file type and count.
 * createView turns those into a RecyclerView of StickerAdapter cells named sticker1 to stickerN,
 * with onStickerClick as their listener. A tap either opens a StickerPopupDialog or shares the zip
 * entry through the keyboard callback, and shareCallback logs the result with the index the tap
 * stored in selectedIndex.
 */
package com.baidu.simeji.sticker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.uri.StickerUriHelper;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputmethod.KeyboardInputHandler;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.simeji.util.ToastManager;
import com.android.inputmethod.latin.SoundManager;
import com.zalbetia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class StickerPageView extends BaseConvenientPage {
    /**
     * Number of the last tapped sticker, parsed from its file name, starting at 1; reset to -1
     * once a share completes.
     */
    private int selectedIndex = -1;
    private final View.OnClickListener onStickerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A throttled tap returns before any statistics, sound or sending.
            if (ClickThrottle.isThrottled(200L)) {
                return;
            }
            StatisticUtil.recordValue(200408, "stickerzip");
            StatisticUtil.recordValue(200135, packageName);

            SoundManager.getInstance().playKeyFeedback(view);
            Object tag = view.getTag();
            if (tag instanceof String && keyboardCallback != null) {
                String name = (String)tag;
                int idx = name.lastIndexOf(".");
                if (idx < 0) {
                    return;
                }
                // Worked example: tag sticker3.png gives baseName sticker3 and, after removing
                // "sticker", selectedIndex 3. A name with no dot has already ended the tap above.
                String baseName = name.substring(0, idx);
                try {
                    // If the rest is not a number the old selectedIndex stays, so a later onShared
                    // may log the previous index.
                    selectedIndex = Integer.parseInt(baseName.replace("sticker", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String editorPackage = null;
                try {
                    // Any failure reading the current editor leaves editorPackage as "".
                    editorPackage = InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName;
                } catch (Exception e) {
                    editorPackage = "";
                }
                // Unless useZipPath is set, the zip entry name is swapped for the path
                // StickerSendHelper picks for this sticker type and target editor.
                if (!useZipPath) {
                    name = StickerSendHelper.getSendPathForApp(baseName, stickerType, editorPackage);
                }
                int fileKind = StickerSendHelper.getFileKind(name);
                // In the sticker scene the sticker goes into a popup with share buttons instead of
                // being sent at once; autoSend false is passed on to the save calls the popup
                // makes.
                if (SceneMonitor.isStickerScene()) {
                    StickerPopupDialog popupDialog = new StickerPopupDialog(InputViewSwitcher.getInstance().ime);
                    popupDialog.zipFile = zipFile;
                    popupDialog.autoSend = false;
                    popupDialog.stickerPath = name;
                    popupDialog.packageName = packageName;
                    popupDialog.skinPath = zipPath;
                    // The cast requires the keyboard given to the constructor to be a
                    // KeyboardInputHandler, or a ClassCastException is thrown here.
                    popupDialog.inputMethod = (KeyboardInputHandler) keyboardCallback;
                    Dialog dialog = popupDialog.createDialog();
                    // createDialog returns null when there is no input view, no path or no window;
                    // then nothing is shown.
                    if (dialog != null) {
                        InputViewSwitcher.getInstance().ime.keyboardDialogManager.showDialog(dialog);
                    }
                } else if (0 == fileKind) {
                    // Kind 0 goes through shareZipEntryAsSticker, any other kind through shareZipEntry.
                    keyboardCallback.shareZipEntryAsSticker(zipFile, name, shareCallback, "sticker");
                } else {
                    keyboardCallback.shareZipEntry(zipFile, name, shareCallback, "sticker");
                }
            }
        }
    };
    private Context context;
    private StickerConfig layoutConfig;
    private Keyboard2 keyboardCallback;
    /**
     * Open handle on the pack zip, kept for the page's life and shared with the popup and share
     * calls; null if opening failed.
     */
    private ZipFile zipFile;
    private String zipPath;
    public String packageName;
    public String stickerType;
    private int stickerCount;
    public boolean useZipPath;

    /**
     * Receives the outcome of shares started from this page; onShared logs the package and
     * package:index, e.g. pkg:3, then resets the index to -1.
     */
    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onShared() {
            StatisticUtil.recordValue(200134, packageName);
            StatisticUtil.recordValue(200159, packageName + ":" + selectedIndex);
            selectedIndex = -1;
        }

        @Override
        public void onShareFailed(String reason) {
            // A failure logs the reason and shows the stamp_no_support toast; selectedIndex is
            // kept.
            StatisticUtil.recordValue(200416, reason);
            ToastManager.getInstance().showToast(R.string.stamp_no_support, Toast.LENGTH_SHORT);
        }
    };

    public StickerPageView(Context context, String packageName, Keyboard2 keyboard) {
        keyboardCallback = keyboard;
        this.packageName = packageName;
        zipPath = SkinDataManager.getStickerPath(context, packageName);
        this.context = context;
        // Every failure path falls back to layout config 0. A missing config entry leaves
        // stickerType null and stickerCount 0, so the grid is empty.
        try {
            zipFile = new ZipFile(zipPath);
            ZipEntry entry = zipFile.getEntry("config");
            if (entry == null) {
                layoutConfig = StickerLayoutFactory.createConfig(0);
                return;
            }
            InputStream inputStream = zipFile.getInputStream(entry);
            String content = FileUtils.readFileContent(new InputStreamReader(inputStream));
            inputStream.close();
            // readConfigValue returns an empty string for a missing key, so parseInt throws and
            // the catch below sets count 0 and layout 0. Keys are read in this order, so a bad
            // layoutType leaves stickerType unset while a bad sticker_num keeps it.
            int layoutType = Integer.parseInt(ZipStickerConfigReader.readConfigValue(content, "layoutType"));
            stickerType = ZipStickerConfigReader.readConfigValue(content, "sticker_type");
            stickerCount = Integer.parseInt(ZipStickerConfigReader.readConfigValue(content, "sticker_num"));
            layoutConfig = StickerLayoutFactory.createConfig(layoutType);
        } catch (IOException e) {
            layoutConfig = StickerLayoutFactory.createConfig(0);
        } catch (NumberFormatException e) {
            stickerCount = 0;
            layoutConfig = StickerLayoutFactory.createConfig(0);
        }
    }

    @Override
    public View createView(Context context) {
        View root = View.inflate(context, R.layout.layout_recycler, null);
        root.setPadding(5, 0, 5, 0);
        RecyclerView recyclerView = (RecyclerView)root.findViewById(R.id.recycler);
        StickerAdapter adapter = new StickerAdapter(this.context, layoutConfig, zipPath, stickerType);
        // Column count follows the application's orientation at inflation time and is not updated
        // by a later rotation within this view.
        int spanCount = layoutConfig.portraitColumns;
        if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = layoutConfig.landscapeColumns;
        }
        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(manager);
        List<String> list = new ArrayList<>();
        // Names come from the config, not from the zip listing: count 3 and type png give
        // sticker1.png, sticker2.png and sticker3.png.
        for (int i = 1; i <= stickerCount; i++) {
            list.add("sticker" + i + "." + stickerType);
        }
        adapter.setItems(list);
        adapter.setOnItemClickListener(onStickerClick);
        recyclerView.setAdapter(adapter);
        return root;
    }

    /**
     * Builds the zip URI of the pack's tab icon entry, sticker_tab.png, in the zip at zipPath.
     */
    public static String getTabIconPath(String zipPath) {
        return StickerUriHelper.getZipFileUri(zipPath, "sticker_tab.png");
    }
}
