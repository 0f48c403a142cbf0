/*
 * Builds a dialog whose content is a 120 dp white disc centred in a full-screen, transparent,
 * undimmed window, then plays a pop followed by a fade on the disc when showDialog is called. The
 * animator set's end listener is the only place the callback is called, and the dialog never
 * dismisses itself. Errors from show and dismiss are caught and printed rather than thrown. The
 * two static helpers build animations on whatever view is passed in.
 */
package com.baidu.alredor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

/**
 * The celebration shown when a skin has been applied: a full screen, transparent dialog in which a
 * disc pops up from the middle and fades. The callback hears onPopEnd when the pop is over; the
 * caller then dismisses the dialog.
 */
public class PopAnimaDialog extends Dialog {
    /**
     * Milliseconds for the pop; the fade that follows takes FADE_DURATION, so the callback comes
     * about 800 ms after showDialog.
     */
    private static final long POP_DURATION = 500;
    private static final long FADE_DURATION = 300;

    public interface PopAnimaCallback {
        void onPopEnd();
    }

    private final PopAnimaCallback mCallback;
    private final View mPopView;

    public PopAnimaDialog(Context context, PopAnimaCallback callback) {
        super(context);
        mCallback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        // 120 dp in pixels, for example 360 px at density 3.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        mPopView = new View(context);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(Color.WHITE);
        mPopView.setBackgroundDrawable(disc);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = android.view.Gravity.CENTER;
        root.addView(mPopView, params);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        // Transparent background, full-size layout and no dim leave only the disc visible over the
        // screen behind.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void showDialog() {
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
            // If show throws, no animation starts and onPopEnd is never called.
            return;
        }
        Animator pop = generateIconAnima(mPopView);
        Animator fade = ObjectAnimator.ofFloat(mPopView, "alpha", 1f, 0f);
        fade.setDuration(FADE_DURATION);
        AnimatorSet set = new AnimatorSet();
        // The disc first pops in, then fades from full opacity to none.
        set.playSequentially(pop, fade);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A null callback is allowed; the set still runs to its end.
                if (mCallback != null) {
                    mCallback.onPopEnd();
                }
            }
        });
        set.start();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pop of one view: it grows from nothing to a little over its size and settles back.
     */
    public static Animator generateIconAnima(View view) {
        AnimatorSet set = new AnimatorSet();
        // All three properties start at 0, so the view is collapsed and invisible on the first
        // frame; the set's one interpolator applies to all three.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(POP_DURATION);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }

    /**
     * Starts and returns a fade of view's alpha from one value to another.
     */
    public static Animator getAlphaAnimation(View view, long duration, long startDelay, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        // Unlike generateIconAnima, this starts the animation before returning it.
        animator.start();
        return animator;
    }
}
