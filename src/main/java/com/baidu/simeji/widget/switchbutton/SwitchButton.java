/*
 * Draws the whole switch from a progress value in mProgress: 0 puts the thumb at the left and 1 at
 * the right. setChecked either jumps progress to its target or animates it with a ValueAnimator
 * that redraws on each frame. onDraw recomputes the track and thumb rectangles from the current
 * size, margins and progress on every frame. Colours are chosen from the drawable state, which is
 * why state changes trigger a redraw.
 */
package com.baidu.simeji.widget.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A switch drawn with colours: a rounded track and a round thumb that slides to the right when
 * checked. The track and thumb colours come from colour state lists (checked, pressed, enabled).
 */
public class SwitchButton extends CompoundButton {
    private static final long DEFAULT_ANIMATION_DURATION = 250;
    private static final int DEFAULT_THUMB_SIZE_DP = 20;
    private static final int DEFAULT_BACK_COLOR = 0xFFE3E3E3;
    private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBackRect = new RectF();
    private final RectF mThumbRect = new RectF();
    private final Path mClipPath = new Path();
    private ColorStateList mBackColor;
    private ColorStateList mThumbColor;
    private float mThumbMarginLeft;
    private float mThumbMarginTop;
    private float mThumbMarginRight;
    private float mThumbMarginBottom;
    private int mDefaultThumbSize;
    private long mAnimationDuration = DEFAULT_ANIMATION_DURATION;
    private boolean mIsClipPath;
    private ValueAnimator mAnimator;
    /**
     * 0 is the thumb at the left (unchecked), 1 at the right (checked).
     */
    private float mProgress;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the default thumb from dp to pixels, truncated; for example, 20 dp at density 3
        // gives 60 px.
        mDefaultThumbSize = (int) (DEFAULT_THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
        mBackColor = ColorStateList.valueOf(DEFAULT_BACK_COLOR);
        mThumbColor = ColorStateList.valueOf(DEFAULT_THUMB_COLOR);
        setClickable(true);
        setFocusable(true);
        // Removes CompoundButton's default check drawable so only the custom track and thumb
        // appear.
        setButtonDrawable(null);
        // Starts at the resting position for the current checked state, with no animation.
        mProgress = isChecked() ? 1f : 0f;
    }

    public void setBackColor(ColorStateList backColor) {
        // Passing null restores the default single colour.
        mBackColor = backColor == null ? ColorStateList.valueOf(DEFAULT_BACK_COLOR) : backColor;
        invalidate();
    }

    public void setThumbColor(ColorStateList thumbColor) {
        mThumbColor = thumbColor == null ? ColorStateList.valueOf(DEFAULT_THUMB_COLOR) : thumbColor;
        invalidate();
    }

    /**
     * Space between the thumb and the edges of the track, used when the thumb is drawn in a colour.
     */
    public void setThumbPaddingIfDrawColor(float left, float top, float right, float bottom) {
        mThumbMarginLeft = left;
        mThumbMarginTop = top;
        mThumbMarginRight = right;
        mThumbMarginBottom = bottom;
        // The margins take part in onMeasure, so a new layout pass is needed, not just a redraw.
        requestLayout();
        invalidate();
    }

    public void setIsClipPath(boolean isClipPath) {
        mIsClipPath = isClipPath;
        invalidate();
    }

    public void setAnimationDuration(long duration) {
        // A duration of zero or less makes setChecked jump straight to the end position.
        mAnimationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before super.setChecked, which updates isChecked().
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // A running animation is stopped first, so two animators never write mProgress; the new
        // one starts from the current progress, so reversing mid-way continues from where the
        // thumb is.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = checked ? 1f : 0f;
        // Jumps without animating when the state is unchanged, animation is off, or the view is
        // not laid out yet (width 0), for example when the state is set before the first layout.
        if (!changed || mAnimationDuration <= 0 || getWidth() == 0) {
            mProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural size is two thumbs wide and one thumb high, plus padding and margins, so the
        // thumb travels one thumb width. With a 60 px thumb and no padding or margins this gives
        // 120 by 60.
        int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * mDefaultThumbSize
                + mThumbMarginLeft + mThumbMarginRight);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mDefaultThumbSize
                + mThumbMarginTop + mThumbMarginBottom);
        // resolveSize lets an exact or at-most spec from the parent override the natural size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // A view with no room inside its padding draws nothing.
        if (mBackRect.width() <= 0 || mBackRect.height() <= 0) {
            return;
        }
        // The thumb is a square whose side is the track height minus the vertical margins, so it
        // follows the actual height rather than mDefaultThumbSize.
        float thumbSize = mBackRect.height() - mThumbMarginTop - mThumbMarginBottom;
        float travel = mBackRect.width() - mThumbMarginLeft - mThumbMarginRight - thumbSize;
        // With a track 120 wide and 60 high and no margins, thumbSize is 60 and travel is 60, so
        // progress 0.5 puts the thumb's left edge 30 px into the track.
        float thumbLeft = mBackRect.left + mThumbMarginLeft + travel * mProgress;
        mThumbRect.set(thumbLeft, mBackRect.top + mThumbMarginTop, thumbLeft + thumbSize,
                mBackRect.top + mThumbMarginTop + thumbSize);

        int[] state = getDrawableState();
        // Saves the canvas so the optional clip is undone by restoreToCount below.
        int saveCount = canvas.save();
        float backRadius = mBackRect.height() / 2;
        // When enabled, the clip to the rounded track hides any part of the thumb that extends
        // past the track's edges.
        if (mIsClipPath) {
            mClipPath.reset();
            mClipPath.addRoundRect(mBackRect, backRadius, backRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        // Falls back to the list's default colour when no state in it matches.
        mPaint.setColor(mBackColor.getColorForState(state, mBackColor.getDefaultColor()));
        canvas.drawRoundRect(mBackRect, backRadius, backRadius, mPaint);
        mPaint.setColor(mThumbColor.getColorForState(state, mThumbColor.getDefaultColor()));
        // Drawn after the track so the thumb sits on top.
        canvas.drawOval(mThumbRect, mPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed, enabled and checked changes alter the colour picked in onDraw, so the view must
        // redraw.
        invalidate();
    }
}
