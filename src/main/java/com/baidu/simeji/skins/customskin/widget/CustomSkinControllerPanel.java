/*
 * Hosts one editing panel at a time for a custom skin and applies seek bar changes to the owning
 * CustomSkinActivity. setMode clears the container and adds the panel for the chosen mode,
 * creating and caching it on first use. One shared seek bar listener reads each bar's PanelMode
 * tag and routes the value: button opacity, key color and background brightness are applied live,
 * while music volume is held until the drag ends and then saved to SkinProcessPreference. The
 * close button collapses the activity's bottom sheet and restores its layout.
 * setCustomSkinActivity should be called before use, since the listener and the apply methods do
 * nothing while activity is null.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.inputmethod.latin.SoundManager;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.preferences.SkinProcessPreference;
import com.baidu.simeji.skins.customskin.ColorProgressDrawable;
import com.baidu.alredor.skins.customskin.CustomSkinActivity;
import com.baidu.alredor.skins.customskin.cropper.options.BasePanel;
import com.baidu.alredor.skins.customskin.cropper.options.KeyPressPanel;
import com.baidu.simeji.skins.preview.SkinPreviewManager;
import com.zalbetia.R;

public class CustomSkinControllerPanel extends LinearLayout implements View.OnClickListener {

    public enum PanelMode {
        Adjust,
        Button,
        Effect,
        Font,
        Music
    }

    private PanelMode currentMode;

    private ViewGroup container;
    private View closeButton;

    public CustomSkinActivity activity;

    public KeyPressPanel effectPanel;
    public BasePanel adjustPanel;
    public BasePanel buttonPanel;
    public BasePanel fontPanel;
    private BasePanel musicPanel;

    /**
     * Last committed volume (0 to 100). It seeds the music seek bar each time that panel is shown.
     */
    private int musicVolume;

    public CustomSkinControllerPanel(Context context) {
        super(context);
        init(context);
    }

    public CustomSkinControllerPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_skin_res_controller, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        closeButton = findViewById(R.id.close_btn);
        container = (ViewGroup) findViewById(R.id.container);
        closeButton.setOnClickListener(this);
        // Reads the current sound volume preference and copies it into the skin-process preference
        // key, so the preview starts from the keyboard's existing volume.
        SoundManager.getInstance();
        musicVolume = SoundManager.getVolumePreference(context);
        SkinProcessPreference.putInt(context, "key_custom_skin_preview_music_volume", musicVolume);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn && activity != null) {
            if (activity.bottomSheetBehavior != null) {
                // If bottomSheetBehavior is already collapsed, nothing happens. Otherwise it is
                // collapsed, the tab bar and default panel height are restored, and the height
                // listener is notified.
                if (activity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    return;
                }
                activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            activity.tabLayout.setVisibility(View.VISIBLE);
            activity.screenHeight = activity.bottomSheetPeekHeight;
            if (activity.currentPage != null) {
                activity.currentPage.onPanelHeightChanged(activity.screenHeight, activity.viewPager.getHeight());
            }
            // Requests a new layout pass so the root re-measures with the restored peek height.
            activity.rootLayout.requestLayout();
        }
    }

    public void setMode(PanelMode mode) {
        // Returns early for the current mode, so reselecting a tab keeps the existing panel and
        // its seek bar position untouched.
        if (currentMode == mode) {
            return;
        }

        currentMode = mode;
        // Clears the container first so exactly one panel is attached after the switch.
        container.removeAllViews();

        switch (mode) {
            case Button:
                // Panels are built only once; later switches re-add the same instance, so slider
                // positions survive moving between modes.
                if (buttonPanel == null) {
                    buttonPanel = (BasePanel) View.inflate(getContext(), R.layout.custom_skin_panel_base, null);
                    buttonPanel.getPanelTv().setText(R.string.custom_skin_choose_button_opacity);
                    buttonPanel.getSeekBar().setTag(PanelMode.Button);
                    buttonPanel.getSeekBar().setOnSeekBarChangeListener(seekBarListener);
                    // Attaching the listener before setting the progress sends the initial value
                    // through onProgressChanged, which pushes it to the preview when activity is
                    // already set.
                    buttonPanel.getSeekBar().setProgress(255);
                }
                container.addView(buttonPanel);
                break;
            case Effect:
                if (effectPanel == null) {
                    effectPanel = (KeyPressPanel) View.inflate(getContext(), R.layout.panel_keypress, null);
                    effectPanel.setCustomSkinActivity(activity);
                }
                container.addView(effectPanel);
                break;
            case Font:
                if (fontPanel == null) {
                    fontPanel = (BasePanel) View.inflate(getContext(), R.layout.custom_skin_panel_base, null);
                    fontPanel.getPanelTv().setText(R.string.custom_skin_choose_font);
                    fontPanel.getSeekBar().setTag(PanelMode.Font);
                    fontPanel.getSeekBar().setOnSeekBarChangeListener(seekBarListener);
                    ColorProgressDrawable fontProgressDrawable =
                            new ColorProgressDrawable(
                                    CustomSkinActivity.colorPalette,
                                    DisplayUtils.dipToPx(getContext(), 1.0F));
                    fontPanel.getSeekBar().setProgressDrawable(fontProgressDrawable);
                    // The starting position depends on activity.isBlackKeyColor(): 255 (the end of
                    // the palette) when it is true, 0 otherwise, and this also goes through the
                    // listener.
                    fontPanel
                            .getSeekBar()
                            .setProgress(
                                    activity != null && activity.isBlackKeyColor()
                                            ? 255
                                            : 0);
                }
                container.addView(fontPanel);
                break;
            case Adjust:
                if (adjustPanel == null) {
                    adjustPanel = (BasePanel) View.inflate(getContext(), R.layout.custom_skin_panel_base, null);
                    adjustPanel.getPanelTv().setText(R.string.custom_skin_adjust);
                    adjustPanel.getSeekBar().setTag(PanelMode.Adjust);
                    adjustPanel.getSeekBar().setOnSeekBarChangeListener(seekBarListener);
                }
                container.addView(adjustPanel);
                break;
            case Music:
                if (musicPanel == null) {
                    musicPanel = (BasePanel) View.inflate(getContext(), R.layout.custom_skin_panel_base, null);
                }
                // Unlike the other panels, the music panel is reconfigured on every visit so the
                // bar always reflects the latest committed musicVolume.
                musicPanel.getPanelTv().setText(R.string.custom_skin_res_volume);
                musicPanel.getSeekBar().setTag(PanelMode.Music);
                // Detaching the listener while the max and progress are set stops the restored
                // value from reaching onProgressChanged; the listener is attached again
                // afterwards.
                musicPanel.getSeekBar().setOnSeekBarChangeListener(null);
                musicPanel.getSeekBar().setMax(100);
                musicPanel.getSeekBar().setProgress(musicVolume);
                musicPanel.getSeekBar().setOnSeekBarChangeListener(seekBarListener);
                container.addView(musicPanel);
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Working value for the music bar during a drag; it is committed to musicVolume only in
        // onStopTrackingTouch.
        int musicProgress;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (activity == null || seekBar == null) {
                return;
            }
            Object tag = seekBar.getTag();
            if (tag instanceof PanelMode) {
                PanelMode mode = (PanelMode) tag;
                switch (mode) {
                    case Music:
                        // Saves the volume only when the drag ends, so intermediate positions are
                        // not written to preferences.
                        musicVolume = musicProgress;
                        SkinProcessPreference.putInt(activity, "key_custom_skin_preview_music_volume", musicVolume);
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar != null) {
                // Starts from the bar's current position so a tap with no movement saves the
                // unchanged value.
                musicProgress = seekBar.getProgress();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (activity == null || seekBar == null) {
                return;
            }
            Object tag = seekBar.getTag();
            if (tag instanceof PanelMode) {
                PanelMode mode = (PanelMode) tag;
                switch (mode) {
                    // Button, Font and Adjust apply on every change, including programmatic ones,
                    // so the preview follows the thumb live.
                    case Button:
                        setButtonOpacity(progress);
                        break;
                    case Font:
                        setColorFont(progress);
                        break;
                    case Adjust:
                        setAdjust(progress);
                        break;
                    case Music:
                        // Music only records the value here; persisting waits for the end of the
                        // drag.
                        musicProgress = progress;
                        break;
                }
            }
        }
    };

    private void setAdjust(int percent) {
        // Maps progress to an RGB scale where 128 is unchanged, 0 is black and 255 is about 1.99
        // times as bright; alpha stays at 1. The matrix is reset first so scales do not build up
        // across calls, and the filter is applied only when a background drawable exists.
        float value = (float) percent / 1f / 128f;
        activity.colorMatrix.reset();
        activity.colorMatrix.setScale(value, value, value, 1);
        if (activity.backgroundDrawable != null) {
            activity.backgroundDrawable.setColorFilter(new ColorMatrixColorFilter(activity.colorMatrix));
            if (activity.previewBgImage != null) {
                activity.previewBgImage.invalidate();
            }
        }
    }

    private void setButtonOpacity(int opacity) {
        if (activity.skinConfig != null) {
            SkinPreviewManager skinConfig = activity.skinConfig;
            // While the activity is restoring, the new values are stored in skinConfig and its
            // theme but the preview is not refreshed for each step.
            boolean save = !activity.restoring;
            skinConfig.alpha = opacity;
            if (skinConfig.theme != null) {
                skinConfig.theme.setIntValue(opacity);
                if (save) {
                    skinConfig.refreshPreview();
                }
            }
        }
    }

    private void setColorFont(int colorFontProgress) {
        int maxStep = 255;
        int colorFontMaxIndex = CustomSkinActivity.colorPalette.length - 1;
        int fontOpacity = 179;
        int colorFontArrayLength = colorFontMaxIndex;
        // Splits the 0 to 255 range evenly between neighbouring palette colors. If the palette had
        // 6 entries, each step is 51; progress 127 gives segment 2 (127 / 51 = 2.49), 25 units
        // into it, so colors 2 and 3 are blended at 25 / 51, about 0.49.
        float selectInterval = (float) maxStep / colorFontArrayLength;
        float progress = colorFontProgress;
        int colorFontArrayIndex = (int) (progress / selectInterval);
        int intervalProgress = (int) (progress - colorFontArrayIndex * selectInterval);
        int color;
        // At the top of the range the segment index reaches the last entry, which has no next
        // color to blend toward, so the last palette color is used as is.
        if (colorFontArrayIndex >= colorFontMaxIndex) {
            color = CustomSkinActivity.colorPalette[colorFontMaxIndex];
        } else {
            color = ColorUtils.getInterceptColor(CustomSkinActivity.colorPalette[colorFontArrayIndex],
                    CustomSkinActivity.colorPalette[colorFontArrayIndex + 1], 1f * intervalProgress / selectInterval);
        }
        if (activity.skinConfig != null) {
            SkinPreviewManager skinConfig = activity.skinConfig;
            boolean save = !activity.restoring;
            skinConfig.keyColor = color;
            // Also derives a second color from the chosen one with a fixed alpha of 179, which the
            // theme uses as its default color next to the key color.
            skinConfig.keyColorAlpha = ColorUtils.getAlphaColor(color, fontOpacity);
            if (skinConfig.theme != null) {
                skinConfig.theme.setKeyColor(skinConfig.keyColor, true);
                skinConfig.theme.setDefaultColor(skinConfig.keyColorAlpha, true);
                if (save) {
                    skinConfig.refreshPreview();
                }
            }
        }
    }

    public void setCustomSkinActivity(CustomSkinActivity activity) {
        this.activity = activity;
    }
}
