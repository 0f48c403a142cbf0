package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.simeji.theme.drawable.animators.AnimatorDrawable;

import app.base.core.display.DisplayState;

import java.util.ArrayList;

/**
 * The transparent layer above the keyboard: it draws the gesture trail, the floating and sliding
 * previews and the theme's tap and background animations, and holds the popup views (more keys
 * panels, hints) that are placed over the keyboard.
 */
public class DrawingPreviewPlacerView extends RelativeLayout {
    private final int[] keyboardViewOrigin = new int[2];
    private final int[] ownLocation = new int[2];
    private final ArrayList<AbstractDrawingPreview> previews = new ArrayList<>();
    private final ArrayList<Drawable> tapDrawables = new ArrayList<>();
    private AnimatorDrawable backgroundAnimator;
    private Drawable animationFrame;
    private int keyboardWidth;
    private int keyboardHeight;
    private boolean fromKeyboardView;
    private DisplayState displayState;

    public DrawingPreviewPlacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    void addPreview(AbstractDrawingPreview preview) {
        if (!previews.contains(preview)) {
            previews.add(preview);
        }
    }

    /**
     * Where the keyboard view is in the window and how big, so the previews can draw in its
     * coordinates.
     */
    public void updateGeometry(int[] originCoords, int width, int height, int left, int top,
            DisplayState state) {
        this.displayState = state;
        setWindowPosition(originCoords, width, height, left, top, true);
    }

    public void setWindowPosition(int[] originCoords, int width, int height, int left, int top,
            boolean fromKeyboardView) {
        keyboardViewOrigin[0] = originCoords[0];
        keyboardViewOrigin[1] = originCoords[1];
        keyboardWidth = width;
        keyboardHeight = height;
        this.fromKeyboardView = fromKeyboardView;
        for (AbstractDrawingPreview preview : previews) {
            preview.setKeyboardViewGeometry(keyboardViewOrigin, width, height);
        }
    }

    public int[] getKeyboardViewOrigin() {
        return keyboardViewOrigin;
    }

    /**
     * Frees what the previews hold, when the keyboard view lets its buffers go.
     */
    public void release() {
        for (AbstractDrawingPreview preview : previews) {
            preview.release();
        }
    }

    /**
     * Adds a view over ref: at ref's left, dy below ref's top (direction 0), below ref (direction
     * 1) or above it (direction -1). When ref is not laid out the view goes to the top left, or,
     * with errorWhenNotLocated, is not added. The view keeps the size it was given, if any.
     */
    public void addViewAt(View view, View ref, int dy, int direction, boolean errorWhenNotLocated) {
        final ViewGroup.LayoutParams given = view.getLayoutParams();
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                given != null ? given.width : LayoutParams.WRAP_CONTENT,
                given != null ? given.height : LayoutParams.WRAP_CONTENT);
        if (ref != null && ref.getWidth() > 0) {
            final int[] refLocation = new int[2];
            ref.getLocationInWindow(refLocation);
            getLocationInWindow(ownLocation);
            lp.leftMargin = refLocation[0] - ownLocation[0];
            int y = refLocation[1] - ownLocation[1] + dy;
            if (direction > 0) {
                y += ref.getHeight();
            } else if (direction < 0) {
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                y -= view.getMeasuredHeight();
            }
            lp.topMargin = y;
        } else if (errorWhenNotLocated) {
            return;
        }
        if (view.getParent() == this) {
            removeView(view);
        }
        addView(view, lp);
    }

    /**
     * The theme's background animation, drawn frame by frame through drawAnimationFrame.
     */
    public void setAnimator(AnimatorDrawable animator) {
        this.backgroundAnimator = animator;
        this.animationFrame = null;
        invalidate();
    }

    public void drawAnimationFrame(Drawable frame) {
        this.animationFrame = frame;
        invalidate();
    }

    /**
     * A tap effect animation that plays over the keyboard until it ends.
     */
    public void addTapDrawable(AnimatorDrawable drawable) {
        tapDrawables.add(drawable);
        invalidate();
    }

    public void removeTapDrawable(Drawable drawable) {
        tapDrawables.remove(drawable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundAnimator != null && animationFrame != null) {
            animationFrame.draw(canvas);
        }
        for (Drawable drawable : tapDrawables) {
            drawable.draw(canvas);
        }
        if (keyboardWidth <= 0 && keyboardHeight <= 0 && fromKeyboardView) {
            return;
        }
        getLocationInWindow(ownLocation);
        final int dx = keyboardViewOrigin[0] - ownLocation[0];
        final int dy = keyboardViewOrigin[1] - ownLocation[1];
        canvas.translate(dx, dy);
        for (AbstractDrawingPreview preview : previews) {
            if (preview.enabled) {
                preview.drawPreview(canvas);
            }
        }
        canvas.translate(-dx, -dy);
    }
}
