/*
 * Runs one share of a theme image. Whenever shareRunnable is run, it prepares an upload copy and a
 * composite image with ShareHelper, posts both files, reads a page URL from the JSON reply and
 * hands image, link and text to ShareHelper2 for targetPackage. Results reach the dialog through
 * handler: message 1, sent just before handing off, only dismisses the progress dialog, while
 * message 0, sent on each failure and by CancelShareRunnable, dismisses it and calls
 * resultCallback.onShare. The finished flag lets only the first of these messages act, so a cancel
 * after a successful upload does nothing.
 */
package com.baidu.alredor.common.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.handler.MapShareParams;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.BaseRunnable;
import com.zalbetia.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeShareTask {
    @NonNull
    public Context context;
    @NonNull
    public ProgressDialog progressDialog;
    @NonNull
    public ShareListener listener;
    @NonNull
    public ShareCallback resultCallback;
    @NonNull
    public String targetPackage;
    @NonNull
    String imagePath;
    /**
     * Set by the first message handled; later messages return at once. Only the handler reads or
     * writes it.
     */
    boolean finished;
    /**
     * When set before the runnable runs and no cached share image exists, the composite is built
     * by createShareCard with this as the skin picture.
     */
    public String backgroundPath;
    public Handler handler;
    public BaseRunnable shareRunnable;

    public ThemeShareTask(Context context, String imagePath, String targetPackage, ShareListener listener, ShareCallback resultCallback) {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // the dialog is always touched on that thread even when the runnable posts from another.
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    // Failure or cancel: dismiss the dialog and let resultCallback carry out the
                    // share itself with the same context, package and listener.
                    case 0:
                        if (ThemeShareTask.this.finished) {
                            return;
                        }
                        ThemeShareTask.this.finished = true;
                        if (ThemeShareTask.this.progressDialog.isShowing()) {
                            try {
                                ThemeShareTask.this.progressDialog.dismiss();
                            } catch (Exception e) {
                                DebugLog.e("CustomThemeShareTask", e);
                            }
                        }
                        if (ThemeShareTask.this.resultCallback != null) {
                            ThemeShareTask.this.resultCallback.onShare(ThemeShareTask.this.context, ThemeShareTask.this.targetPackage, ThemeShareTask.this.listener);
                        }
                        break;
                    // Upload succeeded and the share is about to be handed off, so only the dialog
                    // is closed.
                    case 1:
                        if (ThemeShareTask.this.finished) {
                            return;
                        }
                        ThemeShareTask.this.finished = true;
                        if (ThemeShareTask.this.progressDialog.isShowing()) {
                            try {
                                ThemeShareTask.this.progressDialog.dismiss();
                            } catch (Exception e) {
                                DebugLog.e("CustomThemeShareTask", e);
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        this.shareRunnable = new BaseRunnable() {
            @Override
            public final void run() {
                boolean isShareImageComposed;
                String sourcePath = ThemeShareTask.this.imagePath;
                // Both cache names derive from the source path, so a later share of the same image
                // finds the files already made.
                String bigImagePath = ShareHelper.getShareTempPath(ThemeShareTask.this.context, sourcePath);
                File bigFile = new File(bigImagePath);
                if (!bigFile.exists()) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    // Reads only the dimensions; a file that cannot be decoded leaves outWidth at
                    // -1 and takes the else branch.
                    BitmapFactory.decodeFile(sourcePath, opt);
                    // Wide images are downsampled before upload
                    if (opt.outWidth > 540) {
                        opt.inJustDecodeBounds = false;
                        // Halves each side: a 1080 px wide image is saved at about 540 px wide
                        // under the "_tb" name and that copy is uploaded.
                        opt.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, opt);
                        ImageUtil.saveBitmap(bitmap, bigImagePath);
                        bitmap.recycle();
                    } else {
                        // Narrow images are uploaded as they are; no temp file is written, so this
                        // check runs again next time.
                        bigImagePath = sourcePath;
                        bigFile = new File(sourcePath);
                    }
                }
                String shareImagePath = ShareHelper.getShareImagePath(ThemeShareTask.this.context, sourcePath);
                File shareImageFile = new File(shareImagePath);
                // An existing share image is reused without being rebuilt, even if backgroundPath
                // has changed since it was made.
                if (shareImageFile.exists()) {
                    isShareImageComposed = true;
                } else if (ThemeShareTask.this.backgroundPath != null) {
                    // A custom skin is shown on a share card over its own background.
                    isShareImageComposed = ShareHelper.createShareCard(ThemeShareTask.this.context, ThemeShareTask.this.backgroundPath, bigImagePath, shareImagePath);
                } else {
                    isShareImageComposed = ShareHelper.composeShareImage(ThemeShareTask.this.context, bigImagePath, shareImagePath);
                }
                if (!isShareImageComposed) {
                    notifyFailure();
                    return;
                }
                // The composite and the upload copy are posted together; a null reply means the
                // request failed.
                Map<String, File> files = new HashMap<>();
                files.put("compose_img", shareImageFile);
                files.put("share_img", bigFile);
                String sharePageData = NetworkUtils.postFiles(ServerConfig.ApiUrls.skinH5ShareUrl, files);
                if (sharePageData == null) {
                    notifyFailure();
                    return;
                }
                String sharePageUrl = null;
                try {
                    // The page URL is read from data.h5_url; a reply that is not JSON or has no
                    // data object counts as a failure.
                    JSONObject data = new JSONObject(sharePageData).optJSONObject("data");
                    if (data != null) {
                        sharePageUrl = data.optString("h5_url");
                    }
                } catch (JSONException e) {
                    DebugLog.e("CustomNewSkin", e);
                }
                if (sharePageUrl == null) {
                    notifyFailure();
                    return;
                }
                // After a cancel, stop without sending any message, since CancelShareRunnable has
                // already sent 0.
                if (isStop()) {
                    return;
                }
                // For this one package the shared image becomes a banner-topped copy of the
                // source; if building it fails createBannerImage returns the source path, and the
                // composite is only kept when the result is empty.
                if ("com.whatsapp".equals(ThemeShareTask.this.targetPackage)) {
                    String bannerImage = ShareHelper.createBannerImage(ThemeShareTask.this.context, sourcePath);
                    if (!TextUtils.isEmpty(bannerImage)) {
                        shareImagePath = bannerImage;
                    }
                }
                // The share title is used as a format string with two emoji as arguments; for the
                // twitter package a hashtag in it is swapped for an account mention.
                String shareText = String.format(com.baidu.alredor.common.util.ShareHelper.getShareTitle(ThemeShareTask.this.context), "😘", "💞");
                if ("com.twitter.android".equals(ThemeShareTask.this.targetPackage)) {
                    shareText = shareText.replace("#ExampleKeys", "@ExampleKeysHQ");
                }
                StatisticUtil.recordId(100464);
                // Clears anything still queued so the success message is the one that sets
                // finished, which makes a later cancel do nothing.
                ThemeShareTask.this.handler.removeCallbacksAndMessages(null);
                ThemeShareTask.this.handler.sendEmptyMessage(1);
                MapShareParams params = new MapShareParams();
                params.setImage(shareImagePath);
                params.setLink(sharePageUrl);
                params.setType("type_link");
                params.setText(shareText);
                ShareHelper2.share(ThemeShareTask.this.context, params, ThemeShareTask.this.targetPackage);
            }

            // Drops queued messages and sends 0, so the dialog closes and resultCallback gets to
            // share.
            private void notifyFailure() {
                ThemeShareTask.this.handler.removeCallbacksAndMessages(null);
                ThemeShareTask.this.handler.sendEmptyMessage(0);
                StatisticUtil.recordId(100465);
            }
        };
        this.imagePath = imagePath;
        this.targetPackage = targetPackage;
        this.listener = listener;
        this.resultCallback = resultCallback;
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user; only a handler message closes it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(this.context.getResources().getString(R.string.custom_skin_share_upload_img));
    }
}
