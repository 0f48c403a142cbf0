/*
 * Builds a full-screen dialog over the keyboard that previews one sticker and lets the user share
 * it to an installed app or the system share sheet. The owner sets the package-private fields or
 * calls setSticker, then calls createDialog. createDialog loads the preview from the zip or from
 * another package, wires every button to one click listener and attaches the window to the input
 * view's token. A share button saves the sticker through inputMethod, from zipFile when set and
 * from assets otherwise, naming the target package, then dismisses the dialog.
 */
package com.baidu.simeji.sticker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.uri.PackageStickerUriBuilder;
import com.baidu.simeji.common.uri.StickerUriHelper;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.alredor.inputmethod.KeyboardInputHandler;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.util.ToastManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.zip.ZipFile;

public final class StickerPopupDialog {
    /**
     * Parallel to shareButtonIds: index i of one names the app behind button i of the other, and
     * bindShareButtons relies on both having the same length and order.
     */
    private final static String[] sharePackages = { "com.facebook.katana", "com.facebook.orca", "com.twitter.android", "com.whatsapp", "com.snapchat.android", "com.instagram.android", "kik.android", "com.skype.raider", "com.skype.polaris" };
    private final static int[] shareButtonIds = { R.id.share_fb, R.id.share_messenger, R.id.share_twitter, R.id.share_whatsapp, R.id.share_snapchat, R.id.share_ins, R.id.share_kik, R.id.share_skype_raider, R.id.share_skype_polaris };
    /**
     * Context given to the constructor; used to build the dialog and inflate its layout.
     */
    private Context appContext;
    /**
     * Set only by setSticker. When non-null its package name is used for logging and package URIs,
     * and it is the source passed to saveAssetToDataDir.
     */
    private Context context;
    private SimpleDraweeView popupImage;
    private ShareListener shareCallback;
    /**
     * When set, the sticker is read from this zip; when null, from assets.
     */
    ZipFile zipFile;
    String stickerPath;
    String skinPath;
    String packageName;
    KeyboardInputHandler inputMethod;
    /**
     * Passed unchanged to every save call.
     */
    boolean autoSend;

    public StickerPopupDialog(Context context) {
        super();
        // Shared by every share button. A failed share logs the reason and shows the
        // stamp_no_support toast; a completed share does nothing.
        this.shareCallback = new ShareListener() {
            @Override
            public void onShareFailed(String reason) {
                StatisticUtil.recordValue(200426, reason);
                ToastManager.getInstance().showToast(R.string.stamp_no_support, Toast.LENGTH_SHORT);
            }

            @Override
            public void onShared() {
            }
        };
        this.appContext = context;
    }

    public Dialog createDialog() {
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Without an input view there is no window token to attach the dialog to, so nothing is
        // built.
        if (inputView == null || this.stickerPath == null) {
            return null;
        }
        this.stickerPath = this.stickerPath.replace("asset:///", "");
        final Dialog dialog = new Dialog(this.appContext, R.style.dialogNoTitle);
        // One listener serves the close targets, every app button and the system share button,
        // telling them apart by view id.
        View.OnClickListener onStickerShareClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String editorPkg = "";
                // The logged package prefers context, then packageName, else an empty string.
                if (context != null) {
                    editorPkg = context.getPackageName();
                } else if (packageName != null) {
                    editorPkg = packageName;
                }
                StatisticUtil.recordValue(200243, editorPkg);
                int id = v.getId();
                // Tapping action_no or the root view only closes the dialog; nothing is saved.
                if (id == R.id.action_no || id == R.id.root) {
                    dialog.dismiss();
                    return;
                }

                switch (v.getId()) {
                    case R.id.share_fb:
                        // Every case has this shape: zip source when zipFile is set, asset source
                        // through context otherwise, then a log of the target package.
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.facebook.katana", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.facebook.katana", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.facebook.katana");
                        break;
                    case R.id.share_messenger:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.facebook.orca", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.facebook.orca", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.facebook.orca");
                        break;
                    case R.id.share_ins:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.instagram.android", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.instagram.android", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.instagram.android");
                        break;
                    // The system share button passes PACKAGE_MORE in place of a package name.
                    case R.id.share_sys:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "PACKAGE_MORE", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "PACKAGE_MORE", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "PACKAGE_MORE");
                        break;
                    case R.id.share_twitter:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.twitter.android", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.twitter.android", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.twitter.android");
                        break;
                    case R.id.share_whatsapp:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.whatsapp", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.whatsapp", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.whatsapp");
                        break;
                    case R.id.share_snapchat:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.snapchat.android", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.snapchat.android", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.snapchat.android");
                        break;
                    case R.id.share_kik:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "kik.android", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "kik.android", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "kik.android");
                        break;
                    case R.id.share_skype_raider:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.skype.raider", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.skype.raider", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.skype.raider");
                        break;
                    case R.id.share_skype_polaris:
                        if (zipFile != null) {
                            inputMethod.saveZipToDataDir(zipFile, stickerPath, autoSend, shareCallback, "com.skype.polaris", "sticker");
                        } else {
                            inputMethod.saveAssetToDataDir(context, stickerPath, autoSend, shareCallback, "com.skype.polaris", "sticker");
                        }
                        StatisticUtil.recordValue(200235, "com.skype.polaris");
                        break;
                }
                // Any id not matched above still reaches this dismiss.
                dialog.dismiss();
            }
        };
        View view = View.inflate(this.appContext, R.layout.dialog_sticker_popup, null);
        bindShareButtons(view, onStickerShareClick);
        this.popupImage = (SimpleDraweeView)view.findViewById(R.id.sticker_popup_img);
        Uri imagePath = null;

        // Zip stickers are addressed by zip path plus entry name. Other stickers get a package URI
        // under context's package, or under packageName when context is not set.
        if (zipFile != null) {
            StickerUriHelper uriHelper = new StickerUriHelper();
            // Example: skinPath /x/pack.zip and stickerPath sticker2.png give the zip URI for that
            // entry.
            imagePath = Uri.parse(uriHelper.getZipFileUri(this.skinPath, this.stickerPath));
        } else {
             PackageStickerUriBuilder builder = new PackageStickerUriBuilder();
             builder.packageName = context != null ? context.getPackageName() : packageName;
             imagePath = builder.path(this.stickerPath).build();
        }
        FrescoImageUtils.loadImage(this.popupImage, imagePath, true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Centered, full-size layout params for the inflated content.
        view.setLayoutParams(params);
        // Touches outside the dialog window cancel it, in addition to the explicit close targets.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A dialog without a window cannot be positioned, so null is returned and the caller shows
        // nothing.
        if (window == null) {
            return null;
        }
        // 0 turns off window animations; the window then fills its parent in both directions.
        window.setWindowAnimations(0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // attach the dialog to the keyboard's window
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.token = inputView.getWindowToken();
        // The window type and flags decide how the dialog sits over the keyboard window. Change
        // them together with the token above.
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attributes);
        // FLAG_NOT_FOCUSABLE keeps key input focus away from this window, so the editor being
        // typed into keeps it.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }

    /**
     * Alternative to setting the fields directly: replace becomes autoSend, input becomes the
     * sticker path, and context is stored for asset reads and package URIs. The keyboard must be a
     * KeyboardInputHandler, or the cast throws.
     */
    public void setSticker(Context context, String input, boolean replace, Keyboard2 keyboard) {
        this.autoSend = replace;
        this.stickerPath = input;
        this.inputMethod = (KeyboardInputHandler)keyboard;
        this.context = context;
    }

    /**
     * Wires the close targets, up to four installed app buttons in sharePackages order, and the
     * system share button to onClickListener.
     */
    private static void bindShareButtons(View view, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }

        // The layout must contain a root view; a null result here would make the next line throw.
        View rootView = view.findViewById(R.id.root);
        rootView.setOnClickListener(onClickListener);
        view.setOnClickListener(onClickListener);
        int len = StickerPopupDialog.sharePackages.length;
        ImageView[] btnArray = new ImageView[len];
        // Button i is looked up by shareButtonIds[i], so the two arrays must stay aligned.
        for (int i = 0; i < btnArray.length; i++) {
            btnArray[i] = (ImageView)view.findViewById(StickerPopupDialog.shareButtonIds[i]);
        }
        // show at most four installed apps that can receive an image
        int count = 0;
        for (int i = 0; i < StickerPopupDialog.sharePackages.length && count < 4; i++) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.setPackage(StickerPopupDialog.sharePackages[i]);
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                btnArray[i].setVisibility(View.VISIBLE);
                btnArray[i].setOnClickListener(onClickListener);
                ++count;
            }
        }

        ImageView sysShare = (ImageView)view.findViewById(R.id.share_sys);
        // With no app button shown, the system button uses the plain share icon; otherwise it uses
        // the more icon.
        if (count == 0) {
            sysShare.setImageResource(R.drawable.share_fab_share);
        } else {
            sysShare.setImageResource(R.drawable.share_fab_more);
        }
        sysShare.setOnClickListener(onClickListener);
    }
}
