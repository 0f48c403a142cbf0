/*
 * Plays the current theme's keyboard animation. A theme change or the start of input builds an
 * AnimatorDrawable from the theme, and its frames are passed to a DrawingPreviewPlacerView to be
 * drawn. createPreviewPlacer has to run before the view is attached, because attaching is what
 * puts the placer into the root view. Without a placer the animator is still built but is given to
 * nothing. The view listens to ThemeManager2 only while attached, and detaching or finishing input
 * stops the running animator.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.ResourceUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.animation.AnimatorParams;
import com.baidu.alredor.theme.AbstractZipTheme;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeFileLocator;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.theme.drawable.animators.AnimatorCallback;
import com.baidu.simeji.theme.drawable.animators.AnimatorDrawable;

public final class InputView extends FrameLayout implements AnimatorCallback, ThemeManager2.ThemeChangeListener {
    /**
     * The last theme applied. onThemeChanged compares it by reference, so being told again about
     * the same instance does not rebuild the animation.
     */
    private ThemeApi theme;
    private AnimatorDrawable animator;
    /**
     * Stays null until createPreviewPlacer runs; attach, detach and reloadAnimation all skip their
     * placer steps while it is null.
     */
    private DrawingPreviewPlacerView previewPlacer;

    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context) {
        super(context);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (previewPlacer != null) {
            // The cast assumes the root view is a ViewGroup; any other root throws
            // ClassCastException.
            ViewGroup parent = (ViewGroup) getRootView();
            // A view can have only one parent, so whatever view holds the drawing_view id, which
            // may be this same placer from an earlier attach, is removed before addView.
            ViewUtils.removeFromParent(parent.findViewById(R.id.drawing_view));
			parent.addView(previewPlacer);
        }

        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Unregistering before stopping means a theme change during teardown cannot start a new
        // animator after it has been stopped.
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        stopAnimator();
        super.onDetachedFromWindow();
        if (previewPlacer != null) {
            previewPlacer.removeAllViews();
        }
    }

    /**
     * The theme animation plays while the keyboard is shown.
     */
    public final void onStartInputView() {
        reloadAnimation();
    }

    public final void onFinishInputView() {
        stopAnimator();
    }

    public final DrawingPreviewPlacerView createPreviewPlacer() {
        previewPlacer = new DrawingPreviewPlacerView(getContext(), null);
        previewPlacer.setId(R.id.drawing_view);
        return previewPlacer;
    }

    @Override
    public final void onThemeChanged(ThemeApi theme) {
        // A different theme instance triggers a reload even if its content is the same.
        if (this.theme != theme) {
            this.theme = theme;
            reloadAnimation();
        }
    }

	public final void reloadAnimation() {
		// Stopping comes before the null check, so switching to no theme leaves no animation
		// running.
		stopAnimator();

        if (theme == null) {
            return;
        }
		String animatorName = theme.getThemeName();
		if (animatorName != null) {
			Context context = getContext();
			// The swapped context is used only by the raw-resource branch below; zip themes read
			// their files from disk.
			if (theme instanceof ApkTheme) {
				// Animation's resources are included in apk theme's context.
				context = ((ApkTheme) theme).themeContext;
			}

            if (theme instanceof AbstractZipTheme) {
                animator = AnimatorDrawable.create(getContext(), ((AbstractZipTheme) theme).getDrawableDir(),
                        new ThemeFileLocator(((AbstractZipTheme) theme).getDrawableDir()),
                        AnimatorParams.loadFromFile(((AbstractZipTheme) theme).getAssetDir() + "/" + animatorName), 0, getResources().getDisplayMetrics().heightPixels - KeyboardHeightManager.getKeyboardHeightWithPadding(getContext()));
            } else {
                animator = AnimatorDrawable.create(getContext(), AnimatorParams.loadFromResource(context, ResourceUtils.getResourceId(context, "raw", animatorName)), 0, getResources().getDisplayMetrics().heightPixels - KeyboardHeightManager.getKeyboardHeightWithPadding(getContext()));
            }
			// The callback and the placer are wired only when both exist, so frames reach the
			// placer only in that case.
			if (animator != null && previewPlacer != null) {
				animator.callback = this;
                previewPlacer.setAnimator(animator);
			}
		}
		invalidate();
	}

    /**
     * Stops and releases the current animation.
     */
	public final void stopAnimator() {
		if (animator != null) {
			animator.stop();
			// Dropping the reference makes onAnimationEnd ignore a late end event from this
			// animator.
			animator = null;
		}
	}

	@Override
	public final void onAnimationFrame(Drawable frame) {
		previewPlacer.drawAnimationFrame(frame);
	}

    /**
     * A finished animation is released the same way as a stopped one.
     */
    @Override
    public final void onAnimationEnd(Drawable drawable) {
        // Only the current animator's end releases it; an end event from an animator already
        // replaced is ignored.
        if (drawable == animator) {
            stopAnimator();
        }
    }
}
