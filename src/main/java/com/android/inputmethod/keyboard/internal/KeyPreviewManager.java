/*
 * Shows and hides the floating preview bubble above a pressed key, with one KeyPreviewView per
 * key. showKeyPreview converts the key's window coordinates into the parent's space and attaches
 * the view. It then sizes and places the view through layoutPreview, and animatePreview either
 * reveals it at once or runs a show animator paired with a dismiss animator kept in the view's
 * tag. A key enters previewViews only when its preview is made visible, and dismissKeyPreview
 * hides the view but keeps the entry. reset dismisses everything and empties the map.
 */
package com.android.inputmethod.keyboard.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.context.FeatureGate;
import app.view.state.ViewAttachState;
import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.theme.BitmapTheme;
import com.baidu.alredor.theme.ResourceTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ZipCustomTheme;

import java.util.HashMap;
import java.util.HashSet;

public final class KeyPreviewManager {
    private final KeyPreviewParams params;
    private final int previewMarginTop;
    private final int previewOffsetX;
    /**
     * Keys whose preview has been made visible, mapped to their views; animatePreview adds the
     * entries and only reset removes them.
     */
    private final HashMap<Key2, KeyPreviewView> previewViews = new HashMap<>();
    private int[] locationBuffer = new int[2];


    public KeyPreviewManager(KeyPreviewParams params) {
        this.params = params;
        previewMarginTop = (int) FeatureGate.appContext.getResources().getDimension(R.dimen.key_preview_margin_top);
        previewOffsetX = (int) FeatureGate.appContext.getResources().getDimension(R.dimen.key_preview_offset_x);
    }

    /**
     * Reuses the cached view for the key; otherwise it builds a fresh one, which is not cached
     * here and is recorded only when animatePreview makes it visible.
     */
    private KeyPreviewView getPreview(Key2 key, ViewGroup viewGroup) {
        KeyPreviewView previewView = previewViews.get(key);
        if (previewView != null) {
            return previewView;
        }
        Context context = viewGroup.getContext();
        return new KeyPreviewView(context);
    }

    /**
     * Returns true if the specified Key2 is showing key preview.
     */
    private boolean isShowing(Key2 key) {
        ViewAttachState.isAvailable();
        return previewViews.containsKey(key);
    }

    /**
     * Walks a copy of the key set so the loop does not depend on the live map, and hides each
     * preview without animation.
     */
    public final void dismissAll() {
        for (final Key2 key : new HashSet<>(previewViews.keySet())) {
            dismissKeyPreview(key, false);
        }
    }

    /**
     * Null keys and keys with no recorded preview are ignored. Without animation, or when the tag
     * holds no AnimationPair, the view is hidden at once after any Animator tag is cancelled.
     * Otherwise the pair's dismiss runs, waiting for a running show animation to finish first.
     */
    public final void dismissKeyPreview(Key2 key, boolean animation) {
        if (key == null) {
            return;
        }
        final KeyPreviewView previewView = previewViews.get(key);
        if (previewView == null) {
            return;
        }
        final Object tag = previewView.getTag();
        if (!animation || !(tag instanceof AnimationPair)) {
            if (tag instanceof Animator) {
                ((Animator) tag).cancel();
            }
            previewView.setVisibility(View.GONE);
            return;
        }
        ((AnimationPair) tag).startDismiss();
    }

    public final void showKeyPreview(Key2 key, ThemeApi themeApi,
        KeyStyle keyStyle, int parentWidth, int[] coords, ViewGroup parent) {

        // A preview already recorded for the key is shown again without a new layout pass.
        if (isShowing(key)) {
            final KeyPreviewView previewView = getPreview(key, parent);
            animatePreview(key, previewView, themeApi, true);
            return;
        }
        // Turns window coordinates into parent coordinates and lowers the bubble by the top
        // margin. For example, coords (300, 900) with the parent at (0, 600) and a 10 px margin
        // give (300, 310).
        parent.getLocationInWindow(locationBuffer);
        locationBuffer[0] = coords[0] - locationBuffer[0];
        locationBuffer[1] = coords[1] - locationBuffer[1] + previewMarginTop;
        final KeyPreviewView previewView = getPreview(key, parent);
        // The view must be attached before layout, because bindKey edits the view's existing
        // layout params in place.
        if (previewView.getParent() == null) {
            parent.addView(previewView, ViewLayoutUtils.newLayoutParams(parent));
        }
        ViewAttachState.isAvailable();
        layoutPreview(key, previewView, themeApi, keyStyle, parentWidth, locationBuffer);
        animatePreview(key, previewView, themeApi, true);
    }

    /**
     * Binds the key, centres the bubble over the key, clamps it inside width i and sets the
     * matching edge state. Example: key x 100, draw width 60 and bubble width 90 give 100 - 15 =
     * 85, plus the parent x. A result below 0 pins to 0 with edge 1, a result past i - 90 pins to
     * i - 90 with edge 2, and anything else keeps edge 0.
     */
    private void layoutPreview(Key2 key, KeyPreviewView previewView,
        ThemeApi themeApi,
        KeyStyle keyStyle, int i,
        int[] coords) {
        previewView.bindKey(key, themeApi, keyStyle);

        final ViewGroup.LayoutParams params = previewView.getLayoutParams();
        final int width = params.width;
        final int height = params.height;
        final int keyWidth = key.getDrawWidth();
        final int x = key.getX();
        final int adjustedX = x - (width - keyWidth) / 2;
        final int absoluteX = adjustedX + coords[0];
        int visibility;
        int horizontalOffset;
        if (absoluteX < 0) {
            visibility = 1;
            horizontalOffset = 0;
        } else if (absoluteX > i - width) {
            visibility = 2;
            horizontalOffset = i - width;
        } else {
            visibility = 0;
            horizontalOffset = absoluteX;
        }
        previewView.setBackgroundState(key.moreKeys != null, visibility);
        final int keyY = key.y;
        // Places the bubble's bottom at the key's top, moved by previewOffset and by the
        // parent-relative y.
        int y = keyY - height + this.params.previewOffset + coords[1];

        // After clamping, a key drawn within one key width of the left edge is nudged right by
        // previewOffsetX. A key within one key width of the screen's right edge is nudged left by
        // the same amount.
        if (key.getDrawX() < key.width) {
            horizontalOffset += previewOffsetX;
        } else if (DisplayUtils.screenWidth
            - key.getDrawX() - key.width < key.width) {
            horizontalOffset -= previewOffsetX;
        }
        ViewLayoutUtils.placeViewAt(previewView, horizontalOffset, y, width, height);
        // The pivot sits at bottom centre, so scale animations grow from the bubble's base.
        previewView.setPivotX(width / 2.0f);
        previewView.setPivotY(height);
    }

    /**
     * Shows the view at once and records the key when animate is false, the API level is below
     * Lollipop, or the theme is not a ZipCustomTheme, BitmapTheme or ResourceTheme. Otherwise it
     * cancels the previous pair, stores a new show/dismiss pair in the tag and starts the show
     * animator. That animator's start listener re-enters here with animate false, which makes the
     * view visible and records it.
     */
    final void animatePreview(final Key2 key, final KeyPreviewView previewView,
        ThemeApi themeApi, boolean animate) {
        if (!animate || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || (!(
            themeApi instanceof ZipCustomTheme) && !(
            themeApi instanceof BitmapTheme) && !(themeApi instanceof ResourceTheme))) {
            previewView.setVisibility(View.VISIBLE);
            previewViews.put(key, previewView);
            return;
        }
        AnimationPair animationPair = (AnimationPair) previewView.getTag();
        if (animationPair != null) {
            animationPair.cancelAnimations();
        }
        Animator showAnimator = createShowAnimator(key, previewView, themeApi);
        Animator dismissAnimator = createDismissAnimator(key, previewView, themeApi);
        AnimationPair newPair = new AnimationPair(showAnimator, dismissAnimator);
        previewView.setTag(newPair);
        newPair.showAnimator.start();
    }

    /**
     * Prefers a clone of the theme's first animator. Otherwise it builds a set that fades in,
     * slides up from 80 px below and scales up from 0.98, decelerating, with the set running 80
     * ms.
     */
    private Animator createShowAnimator(final Key2 key, final KeyPreviewView previewView,
        final ThemeApi themeApi) {
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animator) {
                animatePreview(key, previewView, themeApi, false);
            }
        };
        Animator showAnimator = KeyPreviewParams.getShowAnimator(themeApi);
        if (showAnimator != null) {
            showAnimator.setTarget(previewView);
            showAnimator.addListener(listener);
            return showAnimator;
        }
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
            previewView, "alpha", new float[]{0.0f, 1.0f});
        alphaAnimator.setDuration(40L);

        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(previewView, "translationY",
            80.0f, 0.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(previewView, "scaleX",
            0.98f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(previewView, "scaleY",
            0.98f, 1.0f);

        animatorSet.setDuration(80L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(alphaAnimator).with(translateYAnimator).with(scaleXAnimator).with(
            scaleYAnimator);

        animatorSet.setTarget(previewView);
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Prefers a clone of the theme's second animator; otherwise it uses an accelerating 80 ms
     * fade-out. In both cases the end listener hides the view through dismissKeyPreview, and
     * Animator also calls onAnimationEnd after a cancel.
     */
    private Animator createDismissAnimator(final Key2 key, final KeyPreviewView previewView,
        final ThemeApi themeApi) {
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                dismissKeyPreview(key, false);
            }
        };
        Animator dismissAnimator = KeyPreviewParams.getDismissAnimator(themeApi);
        if (dismissAnimator != null) {
            dismissAnimator.setTarget(previewView);
            dismissAnimator.addListener(listener);
            return dismissAnimator;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
            previewView, "alpha", new float[]{1.0f, 0.0f});
        animatorSet.setDuration(80L);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(alphaAnimator);
        animatorSet.setTarget(previewView);
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Also clears the KeyPreviewSizes flags, and the emptied map makes getPreview build new views
     * for later keys.
     */
    public final void reset() {
        dismissAll();
        previewViews.clear();
        KeyPreviewSizes.resetState();
    }

    /**
     * Holds the show and dismiss animators of one preview and, acting as its own listener, chains
     * the dismiss to the end of the show.
     */
    static final class AnimationPair extends AnimatorListenerAdapter {
        final Animator showAnimator;
        private final Animator dismissAnimator;

        public AnimationPair(Animator showAnimator, Animator dismissAnimator) {
            this.showAnimator = showAnimator;
            this.dismissAnimator = dismissAnimator;
        }

        /**
         * While the show animation is still running, the dismiss is deferred to its end through
         * this listener, so the bubble is not faded out mid-appearance; otherwise the dismiss
         * starts now.
         */
        public final void startDismiss() {
            if (showAnimator.isRunning()) {
                showAnimator.addListener(this);
            } else {
                dismissAnimator.start();
            }
        }

        /**
         * Stops whichever of the two animators is running and skips any that is null.
         */
        public final void cancelAnimations() {
            if (showAnimator != null && showAnimator.isRunning()) {
                showAnimator.cancel();
            }
            if (dismissAnimator != null && dismissAnimator.isRunning()) {
                dismissAnimator.cancel();
            }
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            dismissAnimator.start();
        }
    }
}
