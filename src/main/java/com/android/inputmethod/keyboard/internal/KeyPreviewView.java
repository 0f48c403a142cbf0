/*
 * Renders one key preview bubble as a single centred line of text or as an icon. bindKey sizes the
 * bubble from the key's draw width and the theme type, applies the label's colour, size and
 * typeface, and picks a background the first time. setBackgroundState then chooses the drawable
 * state for the screen-edge position and the more-keys marker. While the view is attached it
 * listens for theme changes and swaps its background on each one, and each draw ends the popup
 * timing.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.context.FeatureGate;
import com.android.inputmethod.keyboard.Key2;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;

@SuppressWarnings("deprecation")
public final class KeyPreviewView extends TextView implements ThemeManager2.ThemeChangeListener {
    /**
     * Indexed as [edge][hasMoreKeys]: edge 0 is plain, 1 is the left edge and 2 is the right edge,
     * each with and without the more-keys state.
     */
    private final static int[][][] stateSets = {
        {new int[0], {R.attr.state_has_morekeys}},
        {{R.attr.state_left_edge}, {R.attr.state_left_edge, R.attr.state_has_morekeys}},
        {{R.attr.state_right_edge}, {R.attr.state_right_edge, R.attr.state_has_morekeys}}
    };
    /**
     * Last bound key, which onDraw reads for the debug timing bundle.
     */
    private Key2 key;

    public KeyPreviewView(Context context) {
        this(context, (byte) 0);
    }

    private KeyPreviewView(Context context, byte b) {
        super(context, null, 0 /* defStyleAttr */);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
    }

    @Override
    protected final void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Timing ends after the superclass draw, so it covers the moment the preview text is
        // painted.
        KeyboardTracker.endTiming("event_show_popup");

        if (TimeTracker.TIME_DEBUG) {
            Bundle bundle = new Bundle();
            bundle.putInt("key", key.getCode());
            TimeTracker.endTrack("event_show_popup", bundle);
        }
    }

    /**
     * Icon keys get a bottom compound drawable and no text. They return before the layout params,
     * colours and background are set.
     */
    public final void bindKey(Key2 key2, ThemeApi themeApi, KeyStyle keyStyle) {
        key = key2;
        if (key2.previewIcon != null) {
            setCompoundDrawables(null, null, null, key2.getPreviewIconDrawable(themeApi));
            setText(null);
            return;
        }
        setLayoutParams(computeLayoutParams(key2, themeApi));
        setTextColor(keyStyle.textColor);
        if (TextUtils.equals(key2.getLabel(), ".com") || TextUtils.equals(key2.getLabel(), "www.")) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, key2.selectPreviewTextSize(keyStyle));
        }
        setTypeface(key2.selectPreviewTypeface(keyStyle));
        setText(key2.getLabel());
        setGravity(Gravity.CENTER);

        Drawable background = getBackground();

        // A background is chosen only once. In landscape the land drawable is preferred, and the
        // portrait one is the fallback, including when the land lookup returns null.
        if (background == null) {
            boolean modifier = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
            boolean applied = false;

            if (modifier) {

                Drawable preview = themeApi.getDrawable("keyboard", "preview_background_land");
                if (preview != null) {
                    setBackgroundDrawable(preview);
                    applied = true;
                }
            }
            if (!applied) {
                Drawable bg = themeApi.getDrawable("keyboard", "preview_background");

                setBackgroundDrawable(bg);
            }
        }
    }

    /**
     * Edits the view's current layout params in place, so the view must already have params from
     * its parent. Example for a 60 px key in portrait: a white or xiaomi SkinTheme gives 81 wide
     * by (int) 106.92 = 106 tall. A non-SkinTheme gives (int) 88.68 = 88 wide by (int) 117.04 =
     * 117 tall.
     */
    private ViewGroup.LayoutParams computeLayoutParams(Key2 key2, ThemeApi themeApi) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        DisplayUtils.isLandscape(FeatureGate.appContext);
        if (themeApi instanceof SkinTheme) {
            final SkinTheme skinTheme = (SkinTheme) themeApi;
            if (skinTheme.indigo || skinTheme.sakura) {
                //竖屏2.1倍
                layoutParams.width = (int) (key2.getDrawWidth() * KeyPreviewSizes.getWideScale());
                layoutParams.height = layoutParams.width;
            } else if (skinTheme.white || skinTheme.xiaomi) {
                //竖屏1.35倍
                layoutParams.width = (int) (key2.getDrawWidth() * KeyPreviewSizes.getCompactScale());
                layoutParams.height = (int) (layoutParams.width * KeyPreviewSizes.getCompactRatio());

            } else {
                //其余竖屏1.35倍
                layoutParams.width = (int) (key2.getDrawWidth() * KeyPreviewSizes.getPopupScale());
                layoutParams.height = (int) (layoutParams.width * KeyPreviewSizes.getPopupRatio());
            }
        } else {
            layoutParams.width = (int) (key2.getDrawWidth() * KeyPreviewSizes.getKeyScale());
            layoutParams.height = (int) (layoutParams.width * KeyPreviewSizes.getKeyRatio());
        }
        return layoutParams;
    }

    /**
     * Does nothing until a background exists. edge must be 0, 1 or 2, as layoutPreview produces,
     * or the array lookup throws.
     */
    public final void setBackgroundState(boolean hasMoreKeys, int edge) {
        Drawable bg = getBackground();
        if (bg == null) return;
        int[] states = stateSets[edge][hasMoreKeys ? 1 : 0];
        bg.setState(states);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on attach and removed on detach, so only views in a window
        // receive theme changes.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected final void onDetachedFromWindow() {
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onThemeChanged(ThemeApi themeApi) {
        // Unlike bindKey, this replaces the background even when one is already set, and prefers
        // the landscape drawable in landscape.
        if (themeApi == null) return;
        boolean modifier = getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
        boolean bgApplied = false;
        if (modifier) {
            Drawable preview = themeApi.getDrawable("keyboard", "preview_background_land");
            if (preview != null) {
                setBackgroundDrawable(preview);
                bgApplied = true;
            }
        }
        if (!bgApplied) {
            Drawable bg = themeApi.getDrawable("keyboard", "preview_background");
            setBackgroundDrawable(bg);
        }
        // setBackgroundDrawable can take padding from the drawable; zeroing it afterwards keeps
        // the label area unpadded.
        setPadding(0, 0, 0, 0);
    }
}
