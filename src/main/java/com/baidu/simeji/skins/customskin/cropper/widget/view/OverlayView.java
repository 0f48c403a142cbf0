package com.baidu.simeji.skins.customskin.cropper.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.simeji.skins.customskin.cropper.widget.callback.CropRectListener;

/**
 * Draws the crop rectangle over the picture: everything outside it dimmed, with an optional frame,
 * and a grid while a finger is down. The rectangle follows the anchor view when one is set, else it
 * is the largest rectangle of the target aspect ratio centred in this view.
 */
public class OverlayView extends View {

    private final RectF cropRect = new RectF();
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private View anchorView;
    private CropRectListener overlayViewChangeListener;
    private float targetAspectRatio;
    private int freestyleCropMode;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;
    private boolean inTouchMode;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        updateAnchorBounds();
    }

    public void setOverlayViewChangeListener(CropRectListener listener) {
        this.overlayViewChangeListener = listener;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        updateAnchorBounds();
    }

    /**
     * 0 keeps the rectangle fixed; the user cannot drag its sides in any mode here.
     */
    public void setFreestyleCropMode(int freestyleCropMode) {
        this.freestyleCropMode = freestyleCropMode;
    }

    public void setDimmedColor(int color) {
        dimmedPaint.setColor(color);
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
        invalidate();
    }

    public void setCropGridRowCount(int count) {
        this.cropGridRowCount = count;
        invalidate();
    }

    public void setCropGridColumnCount(int count) {
        this.cropGridColumnCount = count;
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setInTouchMode(boolean inTouchMode) {
        if (this.inTouchMode != inTouchMode) {
            this.inTouchMode = inTouchMode;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAnchorBounds();
    }

    /**
     * Takes the crop rectangle from the anchor view's place on screen, or centres one of the
     * target aspect ratio, and tells the listener.
     */
    public void updateAnchorBounds() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (anchorView != null && anchorView.getWidth() > 0 && anchorView.getHeight() > 0) {
            int[] anchorLocation = new int[2];
            int[] location = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            getLocationOnScreen(location);
            float left = anchorLocation[0] - location[0];
            float top = anchorLocation[1] - location[1];
            cropRect.set(left, top, left + anchorView.getWidth(), top + anchorView.getHeight());
        } else if (targetAspectRatio > 0) {
            float width = getWidth();
            float height = width / targetAspectRatio;
            if (height > getHeight()) {
                height = getHeight();
                width = height * targetAspectRatio;
            }
            float left = (getWidth() - width) / 2f;
            float top = (getHeight() - height) / 2f;
            cropRect.set(left, top, left + width, top + height);
        } else {
            return;
        }
        circlePath.reset();
        circlePath.addOval(cropRect, Path.Direction.CW);
        if (overlayViewChangeListener != null) {
            overlayViewChangeListener.onCropRectUpdated(new RectF(cropRect));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        if (circleDimmedLayer) {
            canvas.save();
            Path outside = new Path();
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addPath(circlePath);
            outside.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(outside, dimmedPaint);
            canvas.restore();
        } else {
            canvas.drawRect(0, 0, getWidth(), cropRect.top, dimmedPaint);
            canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimmedPaint);
            canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimmedPaint);
            canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimmedPaint);
        }
        if (showCropGrid && inTouchMode) {
            for (int i = 1; i < cropGridRowCount; i++) {
                float y = cropRect.top + cropRect.height() * i / cropGridRowCount;
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i < cropGridColumnCount; i++) {
                float x = cropRect.left + cropRect.width() * i / cropGridColumnCount;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
