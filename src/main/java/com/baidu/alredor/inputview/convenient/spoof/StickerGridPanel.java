/*
 * Keyboard page that shows a fixed grid of twelve bundled sticker images and sends the tapped one.
 * createView builds a four-column RecyclerView with a DynamicEmojiAdapter fed with asset URIs,
 * reusing a weakly cached list while it is still alive. It hands the adapter the click listener. A
 * click is throttled and logged, then turned into a send path. In a sticker scene the path goes to
 * a StickerPopupDialog; otherwise it is shared through the keyboard, with resultCallback logging
 * success or showing a toast on failure.
 */
package com.baidu.alredor.inputview.convenient.spoof;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.sticker.StickerPopupDialog;
import com.baidu.simeji.sticker.StickerSendHelper;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.simeji.util.ToastManager;
import com.android.inputmethod.latin.SoundManager;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class StickerGridPanel
        extends BaseConvenientPage {

    /**
     * Given to the adapter in createView; the clicked view's tag must be a String path for
     * anything to be sent.
     */
    private final View.OnClickListener itemClickListener =
            new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // When ClickThrottle.isThrottled(200L) reports true the click is dropped
                    // before any statistic, sound or send.
                    if (ClickThrottle.isThrottled(200L)) {
                        return;
                    }
                    StatisticUtil.recordValue(200408, "stickerneizhi");
                    StatisticUtil.recordId(100274);

                    boolean inStickerScene = SceneMonitor.isStickerScene();
                    StickerPopupDialog stickerPopupDialog = null;
                    // In a sticker scene the dialog is created first and shown at the end, after
                    // setSticker has filled it.
                    if (inStickerScene) {
                        stickerPopupDialog = new StickerPopupDialog(InputViewSwitcher.getInstance().ime);
                    }

                    SoundManager.getInstance().playKeyFeedback(v);
                    Object tag = v.getTag();
                    if ((tag instanceof String) && StickerGridPanel.this.keyboardListener != null) {
                        String path = (String) tag;
                        int dotIndex = path.lastIndexOf(".");
                        if (dotIndex >= 0) {
                            String name = path.substring(0, dotIndex); // remove extension
                            String packageName = "";
                            try {
                                // The editor's package name is passed to getSendPathForApp; if
                                // reading it throws, the empty name is kept.
                                packageName = InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName;
                            } catch (Exception ignore) {
                            }

                            String sendPath = StickerSendHelper.getSendPathForApp(name, ".png", packageName);
                            if (inStickerScene) {
                                stickerPopupDialog.setSticker(App.getInstance(), sendPath, true, StickerGridPanel.this.keyboardListener);
                            } else {
                                // Local panels share the original tag path labelled local; others
                                // share the derived send path labelled sticker.
                                StickerGridPanel.this.keyboardListener.sharePath(!StickerGridPanel.this.isLocal ? sendPath : path,
                                        StickerGridPanel.this.resultCallback,
                                        StickerGridPanel.this.isLocal ? "local" : "sticker");
                            }
                        }

                        if (stickerPopupDialog != null) {
                            Dialog dialog = stickerPopupDialog.createDialog();
                            if (dialog != null) {
                                InputViewSwitcher.getInstance().ime.keyboardDialogManager.showDialog(dialog);
                            }
                        }
                    }
                }
            };

    /**
     * Static and weakly held, so the URI list is shared across panels while still referenced and
     * rebuilt once collected.
     */
    private static WeakReference<List<String>> cached;

    private Context context;

    private com.android.inputmethod.keyboard.Keyboard2 keyboardListener;

    private ShareListener resultCallback;

    /**
     * Chooses between sharing the raw tag path and the derived send path; set from outside this
     * class.
     */
    public boolean isLocal;

    @Override
    public final View createView(Context context) {
        View view = View.inflate(context, R.layout.layout_recycler, null);
        int padding = DisplayUtils.dipToPx(context, 2.0F);
        view.setPadding(padding, 0, padding, 0);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        DynamicEmojiAdapter dynamicEmojiAdapter = new DynamicEmojiAdapter(context);
        // The adapter gets its own copy, so the cached list itself is never handed to an adapter.
        List<String> list = cached == null ? null : cached.get();
        if (list == null) {
            List<String> urls = new ArrayList<>();
            // Builds sticker1.png through sticker12.png under the dynamic_emoji asset folder.
            for (int index = 1; index <= 12; index++) {
                urls.add("asset:///dynamic_emoji/sticker" + index + ".png");
            }
            cached = new WeakReference<>(urls);
            list = urls;
        }
        dynamicEmojiAdapter.urls = new ArrayList<>(list);
        dynamicEmojiAdapter.clickListener = this.itemClickListener;
        recyclerView.setAdapter(dynamicEmojiAdapter);
        return view;
    }

    public StickerGridPanel(Context context, com.android.inputmethod.keyboard.Keyboard2 keyboard) {
        this.context = context;
        this.keyboardListener = keyboard;
        // Receives sharePath results: success and failure are both logged, and failure also shows
        // the not-supported toast.
        this.resultCallback = new ShareListener() {
            @Override
            public final void onShared() {
                StatisticUtil.recordId(100070);
            }

            @Override
            public final void onShareFailed(String reason) {
                StatisticUtil.recordValue(200416, reason);
                ToastManager.getInstance().showToast(R.string.stamp_no_support, Toast.LENGTH_SHORT);
            }
        };
    }
}
