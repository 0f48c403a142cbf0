/*
 * Lets the user put top and bottom text captions over an image read from the path in the "outpath"
 * extra, then renders the editor area to a new image file and opens FunnyPreviewActivity on it.
 * onCreate sizes the image to the screen width. For the caption preview type it also installs a
 * layout listener that infers keyboard visibility and shows the text-size seek bar only while a
 * caption has focus and the keyboard is up. The seek bar and onFocusChange keep caption size and
 * slider progress in step through a fixed 20 sp offset. A click on the action bar menu captures
 * the view, saves it on a background task and starts the preview with request code 5.
 * onActivityResult finishes this screen on success or clears isSaving on cancel.
 */
package com.baidu.alredor.funnyimoji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.ImageUtil;
import com.zalbetia.R;

import java.io.File;

public class FunnyImojiCreateActivity extends BaseActivity implements View.OnClickListener
        , View.OnFocusChangeListener {

    private static final String TAG = FunnyImojiCreateActivity.class.getCanonicalName();
    /**
     * Values of the "preview_type" extra; when the extra is absent this screen falls back to the
     * image type, and only the caption type installs the keyboard listener.
     */
    public static int PREVIEW_TYPE_IMAGE = 1;
    public static int PREVIEW_TYPE_CAPTION = 2;

    private ImageView funnyImageView;

    private String outPath;
    private int previewType;

    private ProgressDialog progressDialog;
    private SaveBitmapTask saveTask;
    /**
     * Set when a capture starts and cleared only when the preview returns cancelled for request 5;
     * while true, onResume leaves the captions as onClick left them, so empty ones stay hidden.
     */
    private boolean isSaving;
    private ScrollView editorScrollView;

    private RelativeLayout frameLayout;
    private StrokeEditText topCaption;
    private StrokeEditText bottomCaption;
    private SeekBar textSizeSeekBar;
    /**
     * Records whether the user dragged the seek bar while a caption had focus; it is read only for
     * the statistic sent in onClick.
     */
    boolean hasSeekChanged;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View gapView;
    View seekBarLayout;
    Handler scrollHandler;
    /**
     * Last keyboard state inferred by the layout listener; the listener acts only when a new
     * reading differs from it.
     */
    boolean keyboardShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_imoji_create);
        Intent intent = getIntent();
        if (intent != null) {
            outPath = intent.getStringExtra("outpath");
            previewType = intent.getIntExtra("preview_type", PREVIEW_TYPE_IMAGE);
        }

        editorScrollView = (ScrollView) findViewById(R.id.editorArea);
        seekBarLayout = findViewById(R.id.layout_seek_bar);
        frameLayout = (RelativeLayout) findViewById(R.id.layout_frame);
        gapView = findViewById(R.id.view_gap);
        textSizeSeekBar = (SeekBar) findViewById(R.id.caption_textsize_watcher);
        topCaption = (StrokeEditText) findViewById(R.id.caption_top);
        bottomCaption = (StrokeEditText) findViewById(R.id.caption_bottom);
        // Only positions the slider at half its maximum and does not resize either caption,
        // because the listener below ignores changes not made by the user.
        textSizeSeekBar.setProgress(textSizeSeekBar.getMax() / 2);
        topCaption.addTextChangedListener(new CaptionWatcher(topCaption));
        topCaption.setOnFocusChangeListener(this);
        bottomCaption.addTextChangedListener(new CaptionWatcher(bottomCaption));
        bottomCaption.setOnFocusChangeListener(this);
        // Maps progress to a size in sp by adding 20, so progress 0 gives 20 sp and progress 15
        // gives 35 sp; only the focused caption is resized, and only on user drags, so the
        // programmatic setProgress in onFocusChange does not feed back.
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (topCaption.isFocused() && fromUser) {
                    if (!hasSeekChanged) {
                        hasSeekChanged = true;
                    }
                    topCaption.setTextSize(progress + 20);
                }

                if (bottomCaption.isFocused() && fromUser) {
                    if (!hasSeekChanged) {
                        hasSeekChanged = true;
                    }
                    bottomCaption.setTextSize(progress + 20);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        setTitle(getResources().getString(R.string.funny_imoji_create_hint));
        actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_next_hint));
        actionBar.actionbarView.setMenuClickListener(this);
        actionBar.actionbarView.getTitleView().setClickable(false);

        funnyImageView = (ImageView) findViewById(R.id.funny_image);
        funnyImageView.setImageURI(Uri.fromFile(new File(outPath)));
        funnyImageView.setVisibility(View.VISIBLE);
        // Decodes only the bounds, so no pixels are loaded; the view then takes the screen width
        // and a height that keeps the image's aspect, e.g. a 400x300 image on a 1080-pixel-wide
        // screen gets 0.75 * 1080 = 810 pixels.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outPath, opt);
        int imageHeight = opt.outHeight;
        int imageWidth = opt.outWidth;
        float scaleRate = (float) imageHeight / imageWidth;
        ViewGroup.LayoutParams params = funnyImageView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = (int) (scaleRate * params.width);
        funnyImageView.setLayoutParams(params);

        if (previewType == PREVIEW_TYPE_CAPTION) {
            topCaption.setVisibility(View.VISIBLE);
            bottomCaption.setVisibility(View.VISIBLE);

            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                    // The visible frame shrinks when the soft keyboard covers the window, and a
                    // gap above a third of the root height counts as the keyboard: a 1920-pixel
                    // root with 1100 visible gives 820 > 640, read as shown.
                    int heightDifference = screenHeight - (r.bottom - r.top);
                    boolean isKeyboardShown = (heightDifference > (screenHeight / 3));

                    // Acts only on transitions, since global layout fires on every layout pass,
                    // including the ones the seek bar's own visibility change triggers.
                    if ((keyboardShown && !isKeyboardShown) || (!keyboardShown && isKeyboardShown)) {
                        keyboardShown = isKeyboardShown;
                        if (keyboardShown) {
                            //show seekbar when keyboard shows up
                            if (bottomCaption.isFocused()) {
                                // The delay lets the scroll view settle at its new height before
                                // scrolling, so the bottom caption ends up above the keyboard.
                                // scrollHandler is assigned later in onCreate, before any layout pass
                                // can run this.
                                scrollHandler.postDelayed(scrollToBottomTask, 200);
                            }
                            if (topCaption.isFocused() || bottomCaption.isFocused()) {
                                seekBarLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            //seekbar hides when keyboard closes
                            seekBarLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        scrollHandler = new Handler();

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a cancelled preview, onActivityResult has already cleared isSaving, so captions
        // hidden for being empty become visible and editable again.
        if (!isSaving) {
            topCaption.setVisibility(View.VISIBLE);
            bottomCaption.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is built here but shown only after the save task has been started.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setMessage(this.getString(R.string.skin_crop_loading_img));

        // Focus is cleared and empty captions are hidden before the capture, so an empty caption's
        // placeholder background set by CaptionWatcher is not drawn into the image.
        topCaption.clearFocus();
        bottomCaption.clearFocus();

        if (TextUtils.isEmpty(topCaption.getText())) {
            topCaption.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(bottomCaption.getText())) {
            bottomCaption.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(topCaption.getText()) || !TextUtils.isEmpty(bottomCaption.getText())) {
            StatisticUtil.recordId(100152); // add caption
        }

        if (hasSeekChanged) {
            StatisticUtil.recordId(100153); // use seek bar
        }
        // The capture runs synchronously on the UI thread and may return null, which is handed to
        // the task as is.
        Bitmap bitmap = captureScrollView();
        isSaving = true;

        saveTask = new SaveBitmapTask(bitmap);
        saveTask.execute(new String[0]);
        progressDialog.show();
    }

    /**
     * Scrolls the editor to its end so the focused bottom caption comes into view; posted with a
     * delay from the layout listener.
     */
    Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (editorScrollView != null) {
                editorScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

        }
    };

    /**
     * Renders the whole scroll content, not only the visible part, into a new ARGB_8888 bitmap
     * whose height is the sum of the children's heights minus 50 dp; with children of 900 and 300
     * pixels and 50 dp worth 150 pixels, it is 1050. Returns null when the scroll view is missing,
     * has no width, or the reduced height is not positive.
     */
    private Bitmap captureScrollView() {
        Bitmap bitmap = null;
        if (editorScrollView != null) {
            int h = 0;
            for (int i = 0; i < editorScrollView.getChildCount(); i++) {
                h += editorScrollView.getChildAt(i).getHeight();
            }
            h -= DisplayUtils.dipToPx(this, 50);
            if (editorScrollView.getWidth() > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(editorScrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
                bitmap = ImageUtil.cropBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                Canvas canvas = new Canvas(bitmap);
                editorScrollView.draw(canvas);
            }
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        // Remove the keyboard listener

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Both branches remove the same listener; the newer method name exists only from Jelly
            // Bean on, and the older deprecated name covers earlier releases.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }

        // A dialog still on screen is dismissed so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Inverse of the seek bar mapping: the caption's pixel size is converted back to sp and 20 is
     * subtracted, so a 35 sp caption sets progress 15, without resizing anything because the
     * change is not from the user.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //sync seekbar progress with edittext text size
        if (hasFocus && v instanceof StrokeEditText) {
            float textSize = ((StrokeEditText) v).getTextSize();
            //convert px to sp and set progress
            textSizeSeekBar.setProgress((int) (DisplayUtils.pxToSp(FunnyImojiCreateActivity.this, textSize) - 20f));
        }
    }

    /**
     * Writes the captured bitmap under the external "tmp" directory, in a file named by the
     * current time in milliseconds, then hands that file to the preview screen.
     */
    final class SaveBitmapTask extends AsyncTask {
        String outPath;
        Bitmap bitmap;

        public SaveBitmapTask(Bitmap bitmap) {
            outPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp") + File.separator + String.valueOf(System.currentTimeMillis());
            this.bitmap = bitmap;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread; the result is always true whatever saveBitmap does.
            ImageUtil.saveBitmap(bitmap, outPath);
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Recycling is done only here, after doInBackground has written the file, since
            // onPostExecute runs after it.
            if (bitmap != null) {
                bitmap.recycle();
            }
            Intent intent = new Intent();
            intent.putExtra("outpath", outPath);
            intent.setClass(FunnyImojiCreateActivity.this, FunnyPreviewActivity.class);
            intent.putExtra("preview_type", FunnyPreviewActivity.PREVIEW_TYPE_CAPTION);
            // Request code 5 is what onActivityResult checks before clearing isSaving on cancel.
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Any RESULT_OK from a child passes straight up and closes this screen; a cancel matters only
     * for request 5, letting the user edit and capture again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 5) {
                isSaving = false;
            }
        }
    }

    /**
     * Per-caption watcher that caps the text at 100 characters and shows the placeholder
     * background whenever the field is empty.
     */
    final class CaptionWatcher implements TextWatcher {

        private EditText editText;
        private int cursorPosition = 0;
        private String previousText;

        public CaptionWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text and the change start before every edit, so afterTextChanged can
            // roll back to them.
            previousText = s.toString();
            cursorPosition = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty field turns transparent so only the outlined text shows; an empty one
            // gets the caption color and the cursor at 0.
            if (s.length() > 0) {
                editText.setBackgroundColor(Color.TRANSPARENT);
            } else {
                editText.setBackgroundColor(FunnyImojiCreateActivity.this.getResources()
                        .getColor(R.color.funny_imoji_caption_color));
                editText.setSelection(s.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is detached around setText, or the rollback would re-enter it; pasting 5
            // characters at index 40 into 98 gives 103 > 100, so the old 98-character text returns
            // with the cursor at 40.
            editText.removeTextChangedListener(this);

            if (s.toString().length() > 100) {
                editText.setText(previousText);
                editText.setSelection(cursorPosition);
            }
            editText.addTextChangedListener(this);
        }
    }

}
