/*
 * Lets the user position an image under a keyboard-sized frame and saves that region as a skin
 * background. onCreate reads the image URI and output path from the intent, wires
 * GestureCropImageView and OverlayView so each updates the other, anchors the overlay to the
 * keyboard container and starts a BitmapLoadTask. A progress dialog stays up until
 * transformListener reports the load, and that same callback sets cropReady. The continue button
 * then runs SaveCropTask, which draws the crop view and any sticker views, cuts out the keyboard
 * area, writes it to the output path and finishes with RESULT_OK plus the path and URI. The saving
 * flag and saveTask allow one save at a time, and onPause and onDestroy cancel an unfinished one.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.simeji.skins.customskin.cropper.widget.callback.AspectRatioListener;
import com.baidu.simeji.skins.customskin.cropper.widget.callback.CropRectListener;
import com.baidu.simeji.skins.customskin.cropper.widget.view.BitmapLoadTask;
import com.baidu.simeji.skins.customskin.cropper.widget.view.GestureCropImageView;
import com.baidu.simeji.skins.customskin.cropper.widget.view.OverlayView;
import com.baidu.simeji.skins.customskin.cropper.widget.view.TransformImageLoadCallback;
import com.baidu.simeji.skins.customskin.cropper.widget.view.TransformImageView;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropActivity extends BaseActivity implements View.OnClickListener {


    public FrameLayout stickerLayer;
    OverlayView overlayView;
    /**
     * Holds the picked image. SaveCropTask reads its relative crop rect and renders the view into
     * a bitmap.
     */
    public GestureCropImageView cropImageView;
    /**
     * Its bounds define the saved region. onAttachedToWindow sets its width to match the parent
     * and its height to the keyboard height with padding.
     */
    private FrameLayout kbdContainer;
    /**
     * When set, it is stretched over the result in doInBackground and then recycled, so it serves
     * a single save.
     */
    @SuppressWarnings("WeakerAccess")
    private Bitmap stickerBitmap;
    /**
     * Set to the crop view's drawable once loading completes.
     */
    @SuppressWarnings("WeakerAccess")
    private Drawable cropDrawable;

    /**
     * Used twice: as the loading dialog from onCreate until the image loads, and as the saving
     * dialog shown by the continue button. The user cannot cancel it.
     */
    ProgressDialog progressDialog;

    /**
     * Destination file path, from the intent extra "outpath". It is also returned in the OK
     * result.
     */
    private String outPath;

    CustomSkinResourceVo skinResource;

    private String bgEffectPath;
    /**
     * Written to preferences in onCreate. When true, the continue button records an extra
     * statistic.
     */
    boolean bgEffectEnabled;

    /**
     * Source image. It is loaded in onCreate and echoed back in the OK result under "imguri".
     */
    private Uri imageUri;

    /**
     * Blocks a second save while one is running. It is reset in onPostExecute, or in onPause
     * when an unfinished save is cancelled.
     */
    boolean saving = false;

    private LottieAnimationView dynamicLayer;
    private ImageView staticLayer;

    /**
     * onDestroy removes every pending callback and message on this handler.
     */
    private Handler mainHandler;
    /**
     * The most recent save, kept so that a new save, onPause or onDestroy can cancel it.
     */
    SaveCropTask saveTask;

    private Map<String, SoftReference<Bitmap>> bitmapCache;
    /**
     * Set only by onLoadComplete. Until then the continue button does not start a save.
     */
    boolean cropReady = false;

    /**
     * Cancels with extra_entry 1, the same result as onBackPressed.
     */
    private View.OnClickListener backClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            intent.putExtra("extra_entry", 1);

            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    /**
     * Overwritten only when the intent carries "need_aspect".
     */
    private boolean needAspectRatio = true;//true by default
    private ColorMatrix colorMatrix = new ColorMatrix();
    private int maskAlpha = 128;

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("crop_activity_jump_to_custom_skin_activity");

            if (DebugLog.DEBUG) {
                DebugLog.d("CropActivity", "" + ExternalStrageUtil.getSDAvailableSize());
            }
            // The storage check comes before the saving guard. When getSDAvailableSize reports
            // less than 10 * 1024 * 1024, a toast is shown and the activity finishes cancelled.
            if (ExternalStrageUtil.getSDAvailableSize() < 10 * 1024 * 1024) {
                ToastManager.getInstance().showToast(getResources().getString(R.string.low_memory), Toast.LENGTH_LONG);
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // Ignores taps while a save is running or before the image has loaded.
            if (saving || !cropReady) {
                return;
            }

            saving = true;
            // An earlier task that is not yet FINISHED is cancelled before saveTask is replaced,
            // so only the newest task stays referenced.
            if (saveTask != null) {
                if (!saveTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    saveTask.cancel(true);
                }
            }
            saveTask = new SaveCropTask();
            // Runs on the Bolts background executor rather than AsyncTask's default serial
            // executor, so it is not queued behind other AsyncTasks.
            saveTask.executeOnExecutor(Task.BACKGROUND_EXECUTOR);
            progressDialog.show();
            if (bgEffectEnabled) {
                StatisticUtil.recordId(100474);
            }
            // Records the chosen resource's title, or the literal string "null" when no resource
            // is set.
            if (skinResource != null) {
                StatisticUtil.recordValue(200374, skinResource.getTitle());
            } else {
                StatisticUtil.recordValue(200374, "null");
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.actionbarView.setVisibility(View.GONE);
        setContentView(R.layout.activity_setting_crop);
        // Pressing home finishes the activity. The receiver is registered right after the listener
        // is set.
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                finish();
            }
        });
        registerHomeKeyReceiver();

        Intent intent = getIntent();
        outPath = intent.getStringExtra("outpath");
        imageUri = intent.getParcelableExtra("imguri");

        if (getIntent().hasExtra("need_aspect")) {
            needAspectRatio = getIntent().getBooleanExtra("need_aspect", true);
        }

        // Init views.
        kbdContainer = (FrameLayout) findViewById(R.id.kbd_container);

        stickerLayer = (FrameLayout) findViewById(R.id.sticker_layer);
        cropImageView = (GestureCropImageView) findViewById(R.id.image_view_crop);
        overlayView = (OverlayView) findViewById(R.id.view_overlay);

        // The overlay places its crop area relative to the keyboard container.
        overlayView.setAnchorView(kbdContainer);
        cropImageView.setTransformImageListener(transformListener);

        cropImageView.setRotateEnabled(true);
        cropImageView.setOnTouchListener(touchListener);

        // The image view reports aspect ratio changes to the overlay; the overlay reports crop rect changes back.
        cropImageView.setCropBoundsChangeListener(new AspectRatioListener() {
            @Override
            public void onAspectRatioChanged(float cropRatio) {
                overlayView.setTargetAspectRatio(cropRatio);
            }
        });
        overlayView.setOverlayViewChangeListener(new CropRectListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                cropImageView.setCropRect(cropRect);
            }
        });

        cropImageView.setMaxBitmapSize(0);
        cropImageView.setMaxScaleMultiplier(1000.0f);
        cropImageView.setImageToWrapCropBoundsAnimDuration(500L);

        overlayView.setFreestyleCropMode(0);
        overlayView.setDimmedColor(getResources().getColor(R.color.ucrop_color_default_dimmed));
        overlayView.setCircleDimmedLayer(false);
        overlayView.setShowCropFrame(true);
        // The frame is drawn transparent and the grid is turned off, so only the dimmed area
        // outside the crop stays visible.
        overlayView.setCropFrameColor(Color.TRANSPARENT);
        overlayView.setCropFrameStrokeWidth(DisplayUtils.dipToPx(App.getInstance(), 0.5f));
        overlayView.setShowCropGrid(false);
        overlayView.setCropGridRowCount(2);
        overlayView.setCropGridColumnCount(2);
        overlayView.setCropGridColor(getResources().getColor(R.color.ucrop_color_default_crop_grid));
        overlayView.setCropGridStrokeWidth(getResources().getDimensionPixelSize(R.dimen.default_crop_grid_stoke_width));

        cropImageView.setTargetAspectRatio(0.f);

        actionBar.setTitle("Back");
        actionBar.actionbarView.getTitleView().setClickable(false);

        progressDialog = new ProgressDialog(this);
        dynamicLayer = (LottieAnimationView) findViewById(R.id.dynamic_layer);
        staticLayer = (ImageView) findViewById(R.id.static_layer);

        ((ImageView) findViewById(R.id.back_btn)).setColorFilter(Color.WHITE);
        findViewById(R.id.back_btn).setOnClickListener(backClickListener2);
        findViewById(R.id.continue_btn).setOnClickListener(continueClickListener);

        bitmapCache = new HashMap<>();

        progressDialog.setIndeterminate(true);
        // The dialog is not cancelable, so it stays up until onLoadComplete closes it or the
        // activity ends.
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setMessage(getString(R.string.skin_crop_loading_img));
        progressDialog.show();

        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_bg_effect_sdcard_path", bgEffectPath);
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_custom_skin_bg_effect_enable", bgEffectEnabled);
        mainHandler = CommonUtils.getMainHandler();

        // Created before the load starts, so drawStickers always has a list to iterate; an empty
        // list draws no stickers.
        gestureImageViews = new ArrayList<>();
        try {
            TransformImageView imageView = cropImageView;
            int maxBitmapSize = imageView.getMaxBitmapSize();
            Context context = imageView.getContext();
            // The same URI is passed as both the input and output argument, and the crop view's
            // max bitmap size is used for both size limits.
            new BitmapLoadTask(context, imageUri, imageUri, maxBitmapSize, maxBitmapSize,
                    new TransformImageLoadCallback(imageView)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            cropDrawable = cropImageView.getDrawable();
            // This flag is what lets the continue button start a save.
            cropReady = true;
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailure() {
            // A failed load closes the activity without calling setResult, so the caller gets the
            // default RESULT_CANCELED.
            finish();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Every action except ACTION_UP puts the overlay in touch mode, and ACTION_UP
                // takes it out. Returning false lets the crop view still handle the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    overlayView.setInTouchMode(false);
                } else {
                    overlayView.setInTouchMode(true);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        StatisticUtil.recordId(142);
        StatisticUtil.recordId(100536);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the window, and cancels any save.
        // removeCallbacksAndMessages(null) drops every pending callback and message on the main
        // handler.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        GestureImageView.exitActiveEditMode();

    }


    /**
     * Required by View.OnClickListener. The buttons use their own listeners, so this method does
     * nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Sizes the keyboard container to full width and the keyboard height with padding,
        // creating params when none exist yet. The overlay then recomputes its anchor bounds from
        // the container.
        ViewGroup.LayoutParams params = kbdContainer.getLayoutParams();
        if (params == null) {
            //noinspection ConstantConditions
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance()));
        } else {
            //noinspection ConstantConditions
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
        }
        kbdContainer.setLayoutParams(params);
        overlayView.updateAnchorBounds();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        intent.putExtra("extra_entry", 1);

        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onPause() {
        // An unfinished save is cancelled here. A cancelled AsyncTask never reaches onPostExecute,
        // so saving is reset here to let continue work again after resume. A task that has already
        // finished is left alone.
        if (saveTask != null) {
            if (saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                saveTask.cancel(true);
                saveTask = null;
                saving = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        super.onPause();
    }

    @Override
    public final void logDisplayed() {
        super.logDisplayed();
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("image_picker_jump_to_crop_activity");
    }

    /**
     * Sticker views whose drawings are layered onto the saved image in list order, so later
     * entries are drawn on top.
     */
    public List<GestureImageView> gestureImageViews;

    /**
     * Runs one save. onPreExecute reads the crop rect on the main thread, doInBackground renders
     * the image and writes the file, and onPostExecute sets the result and finishes the activity.
     */
    final class SaveCropTask extends AsyncTask<Void, Void, String> {
        private RectF cropRect;

        private SaveCropTask() {
        }

        @Override
        protected void onPreExecute() {
            if (TimeTracker.TIME_DEBUG) {
                TimeTracker.startTrack("event_get_bitmap_region", null);
            }

            super.onPreExecute();
            // Captured on the main thread before background work starts. A null rect makes
            // doInBackground return null, which onPostExecute turns into RESULT_CANCELED.
            cropRect = CropActivity.this.cropImageView.getRelativeCropRect();
        }

        @Override
        protected String doInBackground(Void... params) {

            if (cropRect == null) {
                return null;
            }
            // Renders the whole crop view, at its current size, into a bitmap using ImageUtil's
            // default config.
            Bitmap bm = Bitmap.createBitmap(cropImageView.getWidth(), cropImageView.getHeight(), ImageUtil.defaultConfig);
            Canvas canvas = new Canvas(bm);
            cropImageView.draw(canvas);
            // Cuts out the keyboard area: x is the container's left edge and y is its top
            // converted to crop-view coordinates. Example: a container top of 900 and a crop view
            // top of 100 give y 800, and the container's width and height give the size.
            Bitmap keyboardBitmap = ImageUtil.cropBitmap(bm,
                    kbdContainer.getLeft(), kbdContainer.getTop() - cropImageView.getTop(),
                    kbdContainer.getWidth(), kbdContainer.getHeight(), ImageUtil.defaultConfig);

            // Copies the cut-out onto a fresh bitmap and lays a faint black tint (alpha 0x11) over
            // it before any stickers are drawn.
            Bitmap resultBitmap = Bitmap.createBitmap(keyboardBitmap.getWidth(), keyboardBitmap.getHeight(), ImageUtil.defaultConfig);
            canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(keyboardBitmap, 0, 0, null);
            canvas.drawColor(0x11000000);
            if (stickerBitmap != null) {
                // The sticker bitmap is stretched to exactly the keyboard size, ignoring its
                // aspect ratio. Afterwards both the scaled copy and the original are recycled.
                Bitmap scaledSticker = Bitmap.createScaledBitmap(stickerBitmap, keyboardBitmap.getWidth(), keyboardBitmap.getHeight(), true);
                if (scaledSticker != null) {
                    canvas.drawBitmap(scaledSticker, 0, 0, null);
                    scaledSticker.recycle();
                }
                stickerBitmap.recycle();
            }

            // Sticker views are drawn last, so they sit above the tint and the sticker bitmap.
            drawStickers(canvas);


            // Recycled only after every draw that reads it. resultBitmap is freed after the file
            // is written.
            keyboardBitmap.recycle();


            if (TimeTracker.TIME_DEBUG) {
                TimeTracker.startTrack("event_crop_save_bitmap", null);
            }
            ImageUtil.saveBitmap(resultBitmap, outPath);

            if (TimeTracker.TIME_DEBUG) {
                Bundle bundle = new Bundle();
                bundle.putInt("width", resultBitmap.getWidth());
                bundle.putInt("height", resultBitmap.getHeight());
                TimeTracker.endTrack("event_crop_save_bitmap", bundle);
            }

            resultBitmap.recycle();

            return outPath;
        }

        private void drawStickers(Canvas canvas) {
            for (GestureImageView gestureImageView : gestureImageViews) {
                // Each sticker view is drawn into a full-size ARGB_4444 bitmap, and the keyboard
                // region is cut out at the container's left and top. That region is scaled to the
                // result's width and drawn at the origin, and each intermediate bitmap is recycled
                // as soon as it has been used.
                Bitmap gesBm = Bitmap.createBitmap(gestureImageView.getWidth(), gestureImageView.getHeight(),Bitmap.Config.ARGB_4444);
                Canvas gesCanvas = new Canvas(gesBm);
                gestureImageView.draw(gesCanvas);
                Bitmap kbdBitmap = ImageUtil.cropBitmap(gesBm,
                        kbdContainer.getLeft(), kbdContainer.getTop(),
                        kbdContainer.getWidth(), kbdContainer.getHeight(), Bitmap.Config.ARGB_4444);
                gesBm.recycle();
                Bitmap scaledBitmap = ImageUtil.scaleBitmapToWidth(kbdBitmap, canvas.getWidth());
                if(scaledBitmap != null) {
                    canvas.drawBitmap(scaledBitmap, 0, 0, null);
                    scaledBitmap.recycle();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result cancels. Otherwise RESULT_OK carries "outpath" and "imguri" back to
            // the caller.
            if (result == null) {
                CropActivity.this.setResult(Activity.RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                intent.putExtra("outpath", result);
                intent.putExtra("imguri", imageUri);
                CropActivity.this.setResult(Activity.RESULT_OK, intent);
            }
            CropActivity.this.finish();
            CropActivity.this.saving = false;

            if (TimeTracker.TIME_DEBUG) {
                TimeTracker.endTrack("event_get_bitmap_region", null);
            }
        }
    }

}
