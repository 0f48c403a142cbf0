/*
 * ImageView that draws a red-dot badge over its normal image whenever RedPointManager reports the
 * badge for its key as visible. On each draw where the badge shows, it logs a statistic event. It
 * then draws a 16dp style image if a stored path points to a file that can be decoded, and
 * otherwise a filled circle in the red-point color. Until setKey is called the view draws as a
 * plain ImageView.
 */
package com.baidu.alredor.common.redpoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import app.context.FeatureGate;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.File;

public class RedPointCandidateView extends ImageView implements RedPointItem {
    /**
     * Radius of 4dp and offset of 10dp, converted to pixels; at density 2.0 these are 8px and
     * 20px.
     */
    private final int dotRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    private final int dotOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    private String key;
    private Paint paint = new Paint();

    public RedPointCandidateView(Context context) {
        this(context, null);
    }

    public RedPointCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_red_point));
    }

    @Override
    public final boolean shouldShow(Context context) {
        // A null key never shows, and the manager is not asked.
        return key != null && RedPointManager.getInstance().isRedPointVisible(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shouldShow(getContext())) {
            // The event is logged on every redraw while the badge is visible, so each invalidate
            // counts again.
            StatisticLogger.logEvent(200197, getKey());
            // This is the per-key style path that RedPointManager.applyBeans saves; it is read
            // again on every draw.
            String styleFilePath = AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "red_point_style" + key, null);
            if (!TextUtils.isEmpty(styleFilePath)) {
                File styleFile = new File(styleFilePath);
                if (styleFile.exists()) {
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(styleFile.getAbsolutePath(), decodeOptions);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.dipToPx(FeatureGate.appContext, 16.0F), DisplayUtils.dipToPx(FeatureGate.appContext, 16.0F), true);
                        // With a 20px offset, the image's top-left corner sits at (width/2 + 2,
                        // height/2 - 36), above and to the right of the centre.
                        canvas.drawBitmap(bitmap, (getMeasuredWidth() / 2) + (int) (dotOffset * 0.1), (getMeasuredHeight() / 2) - (int) (dotOffset * 1.8), null);
                        return;
                    }
                }
                // A style path is set but the file is absent or cannot be decoded, so the plain dot is drawn instead.
                canvas.drawCircle((getMeasuredWidth() / 2) + (int) (dotOffset * 1.6), (getMeasuredHeight() / 2) - dotOffset, dotRadius, paint);
                return;
            }
            // Circle centre is (width/2 + 1.6×offset, height/2 - offset); for a 100×100 view with
            // a 20px offset that is (82, 30), with radius 8.
            canvas.drawCircle((getMeasuredWidth() / 2) + (int) (dotOffset * 1.6), (getMeasuredHeight() / 2) - dotOffset, dotRadius, paint);
        }
    }
}
