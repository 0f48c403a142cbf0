package com.baidu.alredor.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.baidu.alredor.AppContextHolder;

public final class ViewUtils {
    /**
     * remove view from its parent
     */
    public static void removeFromParent(@Nullable View view) {
        // Only a ViewGroup parent can detach the view. A view with no parent is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * set view as the only child of parent. if it is already the only child, do nothing
     *
     * @param group         parent
     * @param view          view
     * @param layoutParams  params
     */
    public static void replaceChild(ViewGroup group, View view, ViewGroup.LayoutParams layoutParams) {
        if (group == null || view == null) {
            return;
        }
        // Already the sole child, so it is not detached and re-attached.
        if (group.getChildCount() == 1 && group.getChildAt(0) == view) {
            return;
        }
        // If the view was one of several children here, this detaches it and the next call finds
        // no parent.
        group.removeAllViews();

        // addView throws if the view still has a parent, so it is detached from any other parent
        // first.
        removeFromParent(view);
        if (layoutParams != null) {
            group.addView(view, layoutParams);
        } else {
            group.addView(view);
        }
    }

    /**
     * add view (removed from its old parent first)
     *
     * @param group              group
     * @param view               view
     * @param params             viewGroup params
     */
    public static void addViewToGroup(@NonNull ViewGroup group, @NonNull View view, @NonNull ViewGroup.LayoutParams params) {
        removeFromParent(view);
        group.addView(view, params);
    }

    /**
     * add view with animation
     *
     * @param group             group
     * @param view              view
     * @param displayAnimation  display animation
     * @param viewGroupParams   view group params
     */
    public static void addViewWithAnimation(@NonNull ViewGroup group, @NonNull final View view, @NonNull Animator displayAnimation, @NonNull ViewGroup.LayoutParams viewGroupParams) {
        removeFromParent(view);

        // The target is set before attaching and the animation starts only after addView, so it
        // runs on an attached view.
        displayAnimation.setTarget(view);
        group.addView(view, viewGroupParams);
        displayAnimation.start();
    }

    /**
     * remove view have animation
     *
     * @param view                view
     * @param dismissAnimalion    dismissAnimalion.must have animationend
     */
    public static void removeViewAfterAnimation(@NonNull final View view, @NonNull Animator dismissAnimalion) {
        dismissAnimalion.setTarget(view);
        // The view is detached on cancel as well as on end, so a cancelled dismissal still removes
        // it. The listener removes itself so a reused animator does not detach again.
        dismissAnimalion.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                animator.removeListener(this);
                removeFromParent(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                animator.removeListener(this);
                removeFromParent(view);
            }
        });

        dismissAnimalion.start();
    }

    /**
     * font auto fit (At present, only the shrink content)
     *
     * @param textView  textview
     */
    public static void autoFitText(final TextView textView) {
        // Fits once. The listener is removed on the first layout with a non-negative width, so
        // later text changes are not refit. A width of 0 removes the listener but leaves the size
        // unchanged.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int parentWidth = textView.getMeasuredWidth();
                if (parentWidth < 0) {
                    return;
                }
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Paint textPaint = new Paint(textView.getPaint());

                String text = textView.getText().toString();
                float textSize = textView.getTextSize();

                if (parentWidth > 0) {
                    parentWidth = parentWidth
                            - textView.getPaddingLeft()
                            - textView.getPaddingRight();
                    textPaint.setTextSize(textSize);
                    // Shrinks 2px per step, while the size stays positive, until the text fits
                    // the width inside the padding, trying 40, 38, 36 and so on from 40px.
                    while (textSize - 2 > 0 && textPaint.measureText(text) > parentWidth) {
                        textSize -= 2;
                        textPaint.setTextSize(textSize);
                    }
                    // TextView.setTextSize(float) takes sp, so the pixel size is converted back.
                    textSize = DisplayUtils.pxToSp(textView.getContext(), textSize);
                    textView.setTextSize(textSize);

                }
            }
        });
    }

    /**
     * Renders the drawable at its intrinsic size, then scales to w by h. For example, 48x48 to
     * 96x72 gives factors 2.0 and 1.5. Non-opaque drawables use ARGB_4444 to keep alpha; opaque
     * ones use RGB_565.
     */
    public static Drawable scaleDrawable(Drawable drawable, int w, int h) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width <= 0 || height <= 0) {
            // no intrinsic size, keep the drawable as is
            return drawable;
        }

        int w1 = drawable.getIntrinsicWidth();
        int h1 = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w1, h1,
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w1, h1);
        drawable.draw(canvas);

        // Get the new size
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);

        // Create a matrix for the scaling
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Apply the scaling
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);

        // Convert to drawable
        return new BitmapDrawable(AppContextHolder.getAppContext().getResources(), bitmap2);
    }
}
