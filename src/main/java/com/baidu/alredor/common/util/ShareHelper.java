/*
 * Shares a file with another app, or through the system chooser when the package is
 * "PACKAGE_MORE". The public entry points check the target's storage permission and that the file
 * exists, then pass five strings to a ShareTask. Its background step may copy the file, whiten
 * transparent PNG areas or draw a watermark, then picks a MIME type from the extension and builds
 * an ACTION_SEND intent. When the context is the input method service rather than an Activity, the
 * content is committed into the focused editor where possible, and the intent is started only as a
 * fallback. The listener gets early failure codes at once and the task result through
 * onPostExecute.
 */
package com.baidu.alredor.common.util;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.ResourceLoader;
import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.MessengerShareActivity;
import com.zalbetia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    public static final String TAG = "com.baidu.alredor.common.util.ab";

    /** 调用分享接口的入口，其他地方不能调用ShareTask
     * @param context Context
     * @param packageName packageName of sharing app
     * @param filePath file path
     * @param callback callback action
     */
    public static void shareFile(@NonNull Context context, @NonNull String packageName, @NonNull String filePath,
                                 @Nullable String mimeTypeCaption, @NonNull ShareListener callback) {
        // Passes "none" as the share source; in the com.facebook.orca branch of sendShareIntent
        // this selects a plain ACTION_SEND instead of the SDK builder.
        shareFileFromSource(context, packageName, filePath, mimeTypeCaption, "none", callback);
    }

    public static void shareFileFromSource(@NonNull Context context, @NonNull String packageName, @NonNull String filePath,
                                 @Nullable String mimeTypeCaption, @NonNull String sharefrom, @NonNull ShareListener callback) {

        // Without the permission the share still proceeds if at least 10485760 bytes (10 MiB) of
        // internal space is free. Otherwise the listener gets "nopermission", reported through
        // onShareFailed.
        if (!TextUtils.equals(packageName, "PACKAGE_MORE") && !hasStoragePermission(context, packageName)) {
            if (!ExternalStrageUtil.haveAvaliableInnerSize(10485760L)) {
                callback.onShareFailed("nopermission");
                return;
            }
        }

        // These checks run before the task starts, so their failures reach the listener
        // synchronously, before this method returns.
        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            callback.onShareFailed("filenotexist");
            return;
        }

        // The no-argument ShareTask leaves watermarkEnabled false, so no overlay is drawn; the
        // "true" in slot 3 only turns on the white fill for PNGs sent to the listed packages.
        // Argument order is package, path, caption, flag, source, matching params[0] to params[4]
        // in doInBackground.
        ShareTask task = new ShareTask();
        task.context = context;
        task.callback = callback;
        task.execute(packageName, filePath, mimeTypeCaption, "true", sharefrom);
    }

    public static void shareFileWithFlag(@NonNull Context context, @NonNull String packageName, @NonNull String filePath,
                                         boolean isAddWaterMask, @NonNull String sharefrom, @NonNull ShareListener callback) {

        if (!TextUtils.equals(packageName, "PACKAGE_MORE") && !hasStoragePermission(context, packageName)) {
            if (!ExternalStrageUtil.haveAvaliableInnerSize(10485760L)) {
                callback.onShareFailed("nopermission");
                return;
            }
        }

        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            callback.onShareFailed("filenotexist");
            return;
        }

        // The byte constructor turns watermarkEnabled on and does not read its argument;
        // doInBackground may still clear it. The caption slot is null here, so no EXTRA_TEXT is
        // added.
        ShareTask task = new ShareTask((byte) 0);
        task.context = context;
        task.callback = callback;
        task.execute(packageName, filePath, null, String.valueOf(isAddWaterMask), sharefrom);
    }

    private static boolean hasStoragePermission(Context context, String packageName) {
        // Asks whether the target package, not this app, holds WRITE_EXTERNAL_STORAGE.
        boolean result = (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED);
        // Messenger from this version on is treated as permitted
        if (!result && "com.facebook.orca".equals(packageName)) {
            //check version
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
                int versionCode = 0;
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
                // A package that is not installed throws and is caught below, leaving result
                // false; a null PackageInfo gives version 0, which also fails the comparison with
                // 75963927.
                result = (versionCode >= 75963927);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void shareImageAsGif(@NonNull Context context, @NonNull String packageName, @NonNull String filePath,
                                       @Nullable boolean isAddWaterMask, @NonNull String sharefrom, @NonNull ShareListener callback) {
        // MP4 and GIF files go straight through. Anything else is copied to a timestamped .gif
        // name in the share temp folder, so a.png becomes facemoji_share/<millis>.gif and
        // ShareTask sends it as image/gif.
        if (filePath.endsWith(".mp4") || filePath.endsWith(".gif")) {
            shareFileWithFlag(context, packageName, filePath, isAddWaterMask, sharefrom, callback);
        } else {
            // Clearing first deletes the whole facemoji_share folder, so temp files from earlier
            // shares do not pile up.
            clearShareTempDir(context);
            String tmpFile = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + File.separator
                    + "facemoji_share" + File.separator + System.currentTimeMillis() + ".gif";
            FileUtils.copyFile(filePath, tmpFile);
            shareFileWithFlag(context, packageName, tmpFile, isAddWaterMask, sharefrom, callback);
        }
    }

    private static boolean sendShareIntent(@NonNull Context context, @NonNull String packageName, @NonNull String filePath,
                                           @NonNull String mimeType, @Nullable String mimeTypeCaption, String sharefrom) {
        // With "PACKAGE_MORE" no package is set, so any ACTION_SEND handler for the type can
        // match, and launchShareIntent wraps the intent in a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        if (!TextUtils.equals(packageName, "PACKAGE_MORE")) {
            intent.setPackage(packageName);
        }

        boolean ret = false;

        // The result is false only when no activity resolves; whether the share actually starts in
        // the com.facebook.orca branch is not checked.
        switch (packageName) {
            case "com.facebook.orca":
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    ret = true;
                    // When a share source is given, the file goes through the Messenger
                    // builder with sharefrom attached. Otherwise a plain ACTION_SEND is started.
                    if (context instanceof Activity) {
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            if (!sharefrom.equals("none")) {
                                com.facebook.messenger.ShareToMessengerParamsBuilder builder = com.facebook.messenger.ShareToMessengerParams.newBuilder(getUriFromFile(new File(filePath)), mimeType);
                                builder.setMetaData(sharefrom);
                                com.facebook.messenger.ShareToMessengerParams content = builder.build();
                                com.facebook.messenger.MessengerUtils.shareToMessenger((Activity) context, 1, content);
                            } else {
                                intent.putExtra(android.content.Intent.EXTRA_STREAM, getUriFromFile(new File(filePath)));
                                if (!TextUtils.isEmpty(mimeTypeCaption)) {
                                    intent.putExtra(android.content.Intent.EXTRA_TEXT, mimeTypeCaption);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        // Outside an Activity the intent is retargeted at MessengerShareActivity,
                        // with URI, type and source as extras; commitContentToIme starts it only
                        // when the file cannot be committed into the current editor.
                        intent.putExtra("share_uri", getUriFromFile(new File(filePath)).toString());
                        intent.putExtra("share_type", mimeType);
                        intent.putExtra("share_from", sharefrom);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, MessengerShareActivity.class);
                        commitContentToIme(context, new File(filePath), mimeType, mimeTypeCaption, intent);
                    }
                }
                break;
            case "com.snapchat.android":
                // If nothing resolves for the package, the intent is given an explicit activity of
                // that package; there is no break, so control falls through to the default case.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent.setComponent(new ComponentName(packageName, "com.snap.mushroom.MainActivity"));
                }
            default:
                ret = launchShareIntent(context, intent, packageName, filePath, mimeType, mimeTypeCaption);
                break;
        }
        return ret;
    }

    private static boolean launchShareIntent(@NonNull Context context, @NonNull Intent intent, @NonNull String packageName, @NonNull String filePath, @NonNull String mimeType, @Nullable String mimeTypeCaption) {
        // The resolve check runs before extras are added; for "PACKAGE_MORE" it matches any
        // ACTION_SEND handler for the MIME type.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.putExtra(android.content.Intent.EXTRA_STREAM, FileUtils.getShareUriFromFile(context, new File(filePath)));
            if (!TextUtils.isEmpty(mimeTypeCaption)) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, mimeTypeCaption);
            }
            // NEW_TASK is needed because the context may be a service, such as the input method,
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                if (TextUtils.equals(packageName, "PACKAGE_MORE")) {
                    Intent chooseIntent = Intent.createChooser(intent, context.getString(R.string.skin_keyboard_preview_share_title));
                    chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(chooseIntent);
                } else {
                    if (context instanceof Activity) {
                        context.startActivity(intent);
                    } else {
                        commitContentToIme(context, new File(filePath), mimeType, mimeTypeCaption, intent);
                    }
                }
            } catch (Exception e) {
                // the target app may have no activity to handle the share
            }
            // True means an activity resolved, even if starting it threw and the exception was
            // swallowed above.
            return true;
        } else {
            return false;
        }
    }

    private static void commitContentToIme(Context context, File imgFile, String mimeType, String mimeTypeCaption, Intent intent) {
        // A non-Activity context that is not the input method gets no share started at all.
        if (context instanceof AlredorIME) {
            AlredorIME alredorIME = (AlredorIME) context;
            EditorInfo editorInfo = alredorIME.getCurrentInputEditorInfo();
            // If the editor cannot take committed content, the plain share intent is started
            // instead.
            if (!canCommitContent(alredorIME, editorInfo)) {
                context.startActivity(intent);
                return;
            }
            Uri uri = Uri.fromFile(imgFile);
            // From M on, a content URI from this app's FileProvider is used; if the file lies
            // outside its configured paths getUriForFile throws IllegalArgumentException and the
            // share falls back to the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // get file path provider uri.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", imgFile);
                } catch (IllegalArgumentException e) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(imgFile.toString());
                    builder.append(":");
                    builder.append(e.toString());
                    context.startActivity(intent);
                    return;
                }
            }

            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // 1 is InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, so
                // commitContent grants the editor read access itself; below N_MR1 the read grant
                // is instead made by hand to the editor's package.
                flags = 1;
            } else {
                try {
                    alredorIME.grantUriPermission(editorInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignore) {
                }
            }

            android.support.v13.view.inputmethod.InputContentInfoCompat inputData =
                    new android.support.v13.view.inputmethod.InputContentInfoCompat(uri, new ClipDescription(mimeTypeCaption, new String[]{mimeType}), null);
            try {
                // With no live connection or editor info nothing is committed, and the fallback
                // intent is not started either.
                if (alredorIME.getCurrentInputConnection() != null && alredorIME.getCurrentInputEditorInfo() != null) {
                    // A false from commitContent means the editor refused the content, so the
                    // share intent is started instead.
                    if (!android.support.v13.view.inputmethod.InputConnectionCompat.commitContent(alredorIME.getCurrentInputConnection(), alredorIME.getCurrentInputEditorInfo(), inputData, flags, null)) {
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Exceptions here are only logged in debug builds; the caller still counts the
                // share as sent.
                if (DebugLog.DEBUG) {
                    DebugLog.e(TAG, e.getMessage());
                }
            }
        }
    }

    private static boolean canCommitContent(AlredorIME alredorIME, @Nullable EditorInfo editorInfo) {
        // Both an EditorInfo and its package name are required, since that package receives the
        // URI grant and is the subject of the ownership check.
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }

        // From M on the package is accepted without checking the bound client's uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        final InputBinding inputBinding = alredorIME.getCurrentInputBinding();
        if (inputBinding == null) {
            return false;
        }

        // Below M the editor package must belong to the uid of the bound client:
        // AppOpsManager.checkPackage throws on a mismatch, and before KITKAT the uid's package
        // list is searched instead.
        final int uid = inputBinding.getUid();
        final PackageManager packageManager = alredorIME.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (android.app.AppOpsManager) alredorIME.getSystemService(Context.APP_OPS_SERVICE);
            try {
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            final String[] packages = packageManager.getPackagesForUid(uid);
            for (String p : packages) {
                if (packageName.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getShareTitle(Context context){
        Resources resources = context.getResources();
        // The subtype state is reset first so that the current subtype string is fresh. The
        // resource text holds "&amp;", which is turned back into "&".
        SubtypeManager.resetSubtypeState();
        return new ResourceLoader<String>() {
            @Override
            protected String create(Resources res) {
                return res.getString(R.string.gallery_share_change_custom_skin_text_new_2);
            }
        }.get(resources, LocaleUtils.toLocale(SubtypeManager.getCurrentSubtypeString())).replace("&amp;", "&");
    }

    private static void clearShareTempDir(Context context) {
        // Deletes the whole facemoji_share folder under the external tmp dir, not one file; a null
        // context makes it a no-op.
        if (context == null) return;
        String path = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + File.separator + "facemoji_share" + File.separator;
        FileUtils.delete(path);
    }

    public static Uri getUriFromFile(File f) {
        Uri retUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Context context = App.getInstance();
                retUri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", f);
            } catch (IllegalArgumentException e) {
                DebugLog.e(TAG, "UriUtil.fromFile() Error:" + e.getMessage());
                retUri = Uri.fromFile(f);
            }
        } else {
            retUri = Uri.fromFile(f);
        }
        return retUri;
    }

    /**
     * Prepares and sends the file off the main thread and reports through onPostExecute. Callers
     * set context and callback directly before execute; params must be package, path, caption, a
     * "true"/"false" flag and source, in that order.
     */
    static final class ShareTask extends AsyncTask<String, Void, Boolean> {
        Context context;
        ShareListener callback;
        /**
         * Controls the overlay drawn by addWatermark, separate from the white-fill flag in
         * params[3]; only the byte constructor sets it true.
         */
        private boolean watermarkEnabled;

        public ShareTask() {
        }

        public ShareTask(byte flag) {
            this.watermarkEnabled = true;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            final String packageName = params[0];
            final String filePath = params[1];
            final String mimeTypeCaption = params[2];
            final String sharefrom = params[4];
            final boolean isAddWaterMark = TextUtils.equals("true", params[3]);
            // Without a context nothing can be shared, and the listener receives "intentfail".
            if (context == null) return false;

            String shareToPath;

            switch (packageName) {
                // Files for com.facebook.orca are passed through unchanged.
                case "com.facebook.orca":
                    shareToPath = filePath;
                    break;
                case "com.facebook.katana":
                case "com.snapchat.android":
                case "com.whatsapp":
                case "jp.naver.line.android":
                case "org.telegram.messenger":
                case "kik.android":
                case "com.twitter.android":
                case "com.skype.raider":
                case "com.skype.polaris":
                    // Only PNGs are whitened, only for the listed packages and only when params[3]
                    // was "true"; JPEG has no alpha to fill.
                    if (isAddWaterMark && filePath.endsWith(".png")) {
                        // fill transparent pixels with white
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap == null) {
                            shareToPath = filePath;
                        } else {
                            // RGB_565 has no alpha channel, so after painting white and drawing
                            // the source on top, transparent pixels end up white: a fully
                            // transparent pixel becomes pure white, an opaque red one stays red.
                            Bitmap canvasbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.RGB_565);
                            Canvas canvas = new Canvas(canvasbitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(bitmap, 0, 0, null);
                            bitmap.recycle();
                            // A timestamped name in facemoji_share leaves the source file
                            // untouched; if saving to external storage fails, the same layout is
                            // tried under the internal files dir.
                            String path = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + File.separator + "facemoji_share" + File.separator + System.currentTimeMillis() + ".png";
                            boolean result = ImageUtil.saveBitmap(canvasbitmap, path);
                            if (!result) {
                                path = ExternalStrageUtil.getFilesDir(context, "tmp") + File.separator + "facemoji_share" + File.separator + System.currentTimeMillis() + ".png";
                                ImageUtil.saveBitmapAt(canvasbitmap, path);
                            }
                            canvasbitmap.recycle();
                            shareToPath = path;
                        }
                    } else {
                        shareToPath = filePath;
                    }
                    break;
                default:
                    shareToPath = filePath;
                    break;
            }
            // The overlay is skipped for com.facebook.orca and com.snapchat.android, whenever the
            // sticker_mask_switch preference is false (its default), and for any MP4.
            if (packageName.equals("com.facebook.orca") || packageName.equals("com.snapchat.android")) {
                watermarkEnabled = false;
            }
            boolean maskswitch = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "sticker_mask_switch", false);
            if (!maskswitch) {
                watermarkEnabled = false;
            }
            // addWatermark rewrites a PNG or JPEG in place, so it changes whichever file
            // shareToPath names, the whitened temp copy or the caller's own file; if it throws,
            // the unmarked path is shared.
            if (watermarkEnabled && !shareToPath.endsWith(".mp4")) {
                try {
                    shareToPath = addWatermark(context, shareToPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (shareToPath.endsWith(".png")) {
                return sendShareIntent(context, packageName, shareToPath, "image/png", mimeTypeCaption, sharefrom);
            } else if (shareToPath.endsWith(".jpg")) {
                return sendShareIntent(context, packageName, shareToPath, "image/jpeg", mimeTypeCaption, sharefrom);
            } else if (shareToPath.endsWith(".mp4")) {
                // For MP4 the statistic is recorded only for com.twitter.android, while every GIF
                // share records it.
                switch (packageName) {
                    case "com.twitter.android":
                        StatisticUtil.recordValue(200280, packageName);
                        break;
                    default:
                        break;
                }
                return sendShareIntent(context, packageName, shareToPath, "video/*", mimeTypeCaption, sharefrom);
            } else if (shareToPath.endsWith(".gif")) {
                StatisticUtil.recordValue(200280, packageName);
                return sendShareIntent(context, packageName, shareToPath, "image/gif", mimeTypeCaption, sharefrom);
            } else {
                // Clearing the folder first removes earlier temp files; the copy gets a .png name
                // whatever its content.
                clearShareTempDir(context);
                String tmpFile = ExternalStrageUtil.getExternalFilesDir(context, "tmp") + File.separator
                        + "facemoji_share" + File.separator + System.currentTimeMillis() + ".png";
                FileUtils.copyFile(shareToPath, tmpFile);
                return sendShareIntent(context, packageName, tmpFile, "image/png", mimeTypeCaption, sharefrom);
            }
        }

        @Override
        protected final void onPostExecute(Boolean b) {
            // Runs on the main thread; a false result, from an unresolved intent or a missing
            // context, becomes "intentfail".
            super.onPostExecute(b);
            if (callback != null) {
                if (b) {
                    callback.onShared();
                } else {
                    callback.onShareFailed("intentfail");
                }
            }
        }

        /**
         * Returns the path to share: the same path for PNG and JPEG, which are overwritten, a
         * sibling .png for a single-frame GIF, and the input path unchanged in every other case.
         */
        private static String addWatermark(Context context, String imagePath) {
            if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg")) {
                Bitmap firstBitmap = BitmapFactory.decodeFile(imagePath);
                int width = firstBitmap.getWidth();
                int height = firstBitmap.getHeight();

                Bitmap watermaskBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mask);
                Matrix matrix = new Matrix();

                // The mark is scaled to 24.6% of the image width and 7.4% of its height: a 500x400
                // image with a 200x100 mark gives scales 123/200 = 0.615 and 29.6/100 = 0.296,
                // about 123x30 px.
                float scaleWidth = (width * 0.246f) / watermaskBmp.getWidth();
                float scaleHeight = (height * 0.074f) / watermaskBmp.getHeight();
                matrix.postScale(scaleWidth, scaleHeight);
                watermaskBmp = Bitmap.createBitmap(watermaskBmp, 0, 0, watermaskBmp.getWidth(), watermaskBmp.getHeight(), matrix, true);

                Bitmap newbitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

                Canvas cv = new Canvas(newbitmap);

                Paint paint = new Paint();
                // Alpha 150 of 255 draws the mark at about 59% opacity over the image.
                paint.setAlpha(150);
                cv.drawBitmap(firstBitmap, 0, 0, null);

                // Both offsets derive from the width, so the mark sits width/19.2 in from the left
                // and the top; for width 500 that is about 26 px.
                cv.drawBitmap(watermaskBmp, width / 19.2f, width / 19.2f, paint);

                cv.save();
                cv.restore();

                FileOutputStream bos = null;
                File f = new File(imagePath);
                try {
                    bos = new FileOutputStream(f);
                    // The output format follows the extension at quality 100; for PNG the quality
                    // value is ignored since it is lossless.
                    if (imagePath.endsWith(".jpg"))
                        newbitmap.compress(CompressFormat.JPEG, 100, bos);
                    else
                        newbitmap.compress(CompressFormat.PNG, 100, bos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    StreamCloser.closeQuietly(bos);
                }
                // The statistic is recorded even when opening the stream failed above.
                StatisticUtil.recordId(100761);
                return f.getAbsolutePath();
            } else if (imagePath.endsWith(".gif")) {

                GifDecoder gifDecoder = new GifDecoder();
                try {
                    gifDecoder.read(new FileInputStream(new File(imagePath)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only a single-frame GIF is marked, and the result is a still PNG; multi-frame
                // GIFs are returned unmarked.
                if (gifDecoder.getFrameCount() == 1) {
                    Bitmap watermaskBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mask);
                    Bitmap firstBitmap = gifDecoder.getFrame(1);
                    if (firstBitmap == null || watermaskBmp == null) return imagePath;
                    int width = firstBitmap.getWidth();
                    int height = firstBitmap.getHeight();

                    Matrix matrix = new Matrix();
                    float scaleWidth = (width * 0.246f) / watermaskBmp.getWidth();
                    float scaleHeight = (height * 0.074f) / watermaskBmp.getHeight();
                    matrix.postScale(scaleWidth, scaleHeight);
                    watermaskBmp = Bitmap.createBitmap(watermaskBmp, 0, 0, watermaskBmp.getWidth(), watermaskBmp.getHeight(), matrix, true);

                    Bitmap newbitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

                    Canvas cv = new Canvas(newbitmap);

                    Paint paint = new Paint();
                    paint.setAlpha(150);
                    cv.drawBitmap(firstBitmap, 0, 0, null);

                    // Here the offset is width/10, for example 50 px for a 500 px wide frame.
                    cv.drawBitmap(watermaskBmp, width / 10f, width / 10f, paint);

                    cv.save();
                    cv.restore();

                    // replace swaps every ".gif" in the path, not only the extension.
                    String pngPath = imagePath.replace(".gif", ".png");
                    File f = new File(pngPath);
                    // If a PNG of that name already exists it is left alone and the GIF path is
                    // returned, so the share stays an unmarked GIF.
                    if (!f.exists()) {
                        try {
                            File folder = f.getParentFile();
                            folder.mkdirs();
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileOutputStream bos = null;
                        try {
                            bos = new FileOutputStream(f);
                            newbitmap.compress(CompressFormat.PNG, 100, bos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            StreamCloser.closeQuietly(bos);
                        }
                        StatisticUtil.recordId(100761);
                        return f.getAbsolutePath();
                    } else {
                        return imagePath;
                    }

                }
            }
            return imagePath;
        }
    }
}
