/*
 * Shows the image file named by the "outpath" extra at screen width and, unless the preview type
 * is the image type, offers a save action. Saving captures the scroll view, halves the bitmap on
 * both sides and writes it under the external "doge" directory on a background task. It then
 * records a success flag and timestamp in multi-process preferences and finishes with RESULT_OK.
 * Back finishes with RESULT_CANCELED, which FunnyImojiCreateActivity reads to allow another
 * capture.
 */
package com.baidu.alredor.funnyimoji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

import java.io.File;

public class FunnyPreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FunnyPreviewActivity.class.getCanonicalName();
    public static int PREVIEW_TYPE_IMAGE = 1;
    public static int PREVIEW_TYPE_CAPTION = 2;

    private ImageView imageView;

    private String outPath;
    private int previewType;

    private ProgressDialog progressDialog;
    private Bitmap bitmap;
    private SaveImojiTask saveTask;
    private Context context;
    private boolean saving = false;

    private ScrollView editorScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_imoji_preview);
        Intent intent = getIntent();
        if (intent != null) {
            outPath = intent.getStringExtra("outpath");
            // Defaults to -1, so a missing extra matches neither type and gets the caption branch
            // below.
            previewType = intent.getIntExtra("preview_type", -1);
        }
        editorScrollView = (ScrollView) findViewById(R.id.editorArea);
        context = this;
        imageView = (ImageView) findViewById(R.id.funny_image);
        imageView.setImageURI(Uri.fromFile(new File(outPath)));
        imageView.setVisibility(View.VISIBLE);
        // Same bounds-only decode as the editor: the width becomes the screen width and the height
        // keeps the image's aspect ratio.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outPath, opt);
        int imageHeight = opt.outHeight;
        int imageWidth = opt.outWidth;
        float scaleRate = (float) imageHeight / (float) imageWidth;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = (int) (scaleRate * params.width);
        imageView.setLayoutParams(params);

        actionBar.actionbarView.getTitleView().setClickable(false);
        // The click listener is registered only in the other branch, so the image type shows a
        // title with no save menu item.
        if (previewType == PREVIEW_TYPE_IMAGE) {
            setTitle(getResources().getString(R.string.funny_imoji_cancel_hint));
        } else {
            actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_save_hint));
            actionBar.actionbarView.setMenuClickListener(this);
            setTitle(getResources().getString(R.string.funny_imoji_preview_hint));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the halved bitmap kept from onClick, if a save was started.
        if (bitmap != null) {
            bitmap.recycle();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // The flag is never cleared, so taps after the first do nothing; the activity finishes
        // when the task completes.
        if (saving) {
            return;
        }
        saving = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setMessage(this.getString(R.string.skin_crop_loading_img));
        bitmap = captureScrollView();
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Halves each side with filtering on: a 1080x1500 capture becomes 540x750, a scale of
            // 0.5 on both axes, while an odd width such as 1081 gives 540/1081.
            int wscale = w / 2;
            int hscale = h / 2;
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) wscale) / w;
            float scaleHeight = ((float) hscale) / h;
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        // A null capture is passed on as well; the task then writes nothing.
        saveTask = new SaveImojiTask(this, bitmap);
        saveTask.execute(new String[0]);
        StatisticUtil.recordId(100151);
        progressDialog.show();
    }

    /**
     * Unlike the editor's capture, this uses the full summed child height with no 50 dp cut.
     */
    private Bitmap captureScrollView() {
        Bitmap bitmap = null;
        if (editorScrollView != null) {
            int h = 0;
            for (int i = 0; i < editorScrollView.getChildCount(); i++) {
                h += editorScrollView.getChildAt(i).getHeight();
            }
            if (editorScrollView.getWidth() > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(editorScrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
                bitmap = ImageUtil.cropBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                Canvas canvas = new Canvas(bitmap);
                editorScrollView.draw(canvas);
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to a file under the external "doge" directory named by the current time in
     * milliseconds, and returns FALSE without writing when there is no bitmap.
     */
    final class SaveImojiTask extends AsyncTask {
        String cachePath;
        Activity activity;
        Bitmap bitmap;

        public SaveImojiTask(Activity activity, Bitmap bitmap) {
            this.activity = activity;
            cachePath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "doge") + File.separator + String.valueOf(System.currentTimeMillis());
            this.bitmap = bitmap;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (bitmap != null) {
                ImageUtil.saveBitmap(bitmap, cachePath);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
            // The dialog is dismissed only while the activity is not already finishing.
            if (progressDialog != null && activity != null && !activity.isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Records the addition and its time under fixed preference keys, then returns
            // RESULT_OK, which makes the editor finish as well; the task's Boolean result is not
            // read here.
            AlredorMultiProcessPreference.saveBooleanPreference(context, "key_funny_imoji_add_succ",true);
            AlredorMultiProcessPreference.saveLongPreference(context, "key_funny_imoji_add_succ_timestamp", System.currentTimeMillis());
            setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * RESULT_CANCELED tells the editor to clear its saving flag for request 5.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
