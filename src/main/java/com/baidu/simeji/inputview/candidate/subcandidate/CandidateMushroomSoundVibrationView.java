/*
 * A LinearLayout panel that, once inflated, wires a switch and a slider for key sound and another
 * pair for vibration, loads their saved values and writes changes back. Sound values live in
 * AlredorMultiProcessPreference and vibration values in the default SharedPreferences; a switch
 * toggle is saved at once, while a slider value is saved only when a drag ends. After the first
 * applyInCallMode call the system AudioManager is put into MODE_IN_CALL, and the prior mode is
 * restored on detach. While attached the view listens for theme changes, caching colors that later
 * toggles reuse to recolor icons and sliders.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.SoundManager;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.zalbetia.R;

/**
 * Panel with switches and sliders for key sound volume and vibration duration.
 */
public class CandidateMushroomSoundVibrationView extends LinearLayout implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ThemeManager2.ThemeChangeListener {

    private Context context;

    private AudioManager audioManager;
    /**
     * Audio mode that was in effect before applyInCallMode switched to MODE_IN_CALL; written back
     * in onDetachedFromWindow.
     */
    private int previousAudioMode;
    /**
     * True from the switch to MODE_IN_CALL until the restore, so a second applyInCallMode call
     * cannot overwrite previousAudioMode with MODE_IN_CALL itself.
     */
    private boolean audioModeChanged;
    private SharedPreferences preferences;

    private SwitchButton soundSwitch;
    private AppCompatSeekBar soundSeekBar;
    private SwitchButton vibrationSwitch;
    private AppCompatSeekBar vibrationSeekBar;
    private ImageView soundIcon;
    private ImageView vibrationIcon;

    private TextView soundText;
    private TextView vibrationText;

    private int dividerColor;
    /**
     * Updated on every slider move, but persisted only in onStopTrackingTouch.
     */
    private int soundVolume;
    /**
     * Also used as the argument to SoundManager.vibrate while the user drags.
     */
    private int vibrationDuration;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Resource defaults, used only when the vibration keys are absent from the default
     * SharedPreferences.
     */
    private boolean defaultVibrationEnabled;
    private int defaultVibration;

    /**
     * The divider color is split into an alpha value and a color passed through
     * ColorUtils.getAlphaColor with 255, so the alpha is applied to the whole view with setAlpha
     * instead.
     */
    private int dividerColorOpaque;
    private int dividerAlpha;

    private int settingIconColor;
    private int iconColor;
    private int iconAlpha;

    private int highlightColor;
    private int settingIconTextColor;
    private int settingIconBackgroundColor;
    private int tabBackgroundColor;
    /**
     * Ten dp in pixels, computed once at class load from the App instance and used as the thumb
     * padding of both switches.
     */
    private static final int padding = DisplayUtils.dipToPx(App.getInstance(), 10.0f);

    public CandidateMushroomSoundVibrationView(Context context) {
        this(context, null);
    }

    public CandidateMushroomSoundVibrationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context; child views are looked up in onFinishInflate, so the view must be
     * inflated from a layout that contains all eight ids used there.
     */
    public CandidateMushroomSoundVibrationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        soundText = (TextView) findViewById(R.id.tv_sound);
        soundSwitch = (SwitchButton) findViewById(R.id.sw_sound);
        soundIcon = (ImageView) findViewById(R.id.iv_sound);
        soundSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_sound);

        vibrationText = (TextView) findViewById(R.id.tv_vibration);
        vibrationSwitch = (SwitchButton) findViewById(R.id.sw_vibration);
        vibrationIcon = (ImageView) findViewById(R.id.iv_vibration);
        vibrationSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_vibration);

        // Click events are used only for statistics; the switch state itself is handled in
        // onCheckedChanged.
        soundSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnClickListener(this);
        soundSeekBar.setOnSeekBarChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnClickListener(this);
        vibrationSeekBar.setOnSeekBarChangeListener(this);

        // Sound settings are kept in AlredorMultiProcessPreference and vibration settings in the
        // default SharedPreferences. Each key must stay with its own store. Sound defaults to
        // volume 10, switched off.
        soundVolume = AlredorMultiProcessPreference.getIntPreference(
                context, "key_keyboard_music_volume", 10);
        soundEnabled = AlredorMultiProcessPreference.getBooleanPreference(
                context, "key_keyboard_music_enable_switch", false);

        defaultVibrationEnabled = getResources().getBoolean(R.bool.config_default_vibration_enabled);
        defaultVibration = getResources().getInteger(R.integer.config_default_vibration);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        vibrationEnabled = preferences.getBoolean("vibrate_on", defaultVibrationEnabled);
        vibrationDuration = preferences.getInt("pref_vibration_duration_settings", defaultVibration);

        soundSwitch.setChecked(soundEnabled);
        soundSwitch.setIsClipPath(true);
        // A programmatic setProgress reports fromUser as false to onProgressChanged, so no preview
        // sound or vibration is played while loading.
        soundSeekBar.setProgress(soundVolume);
        soundSeekBar.setEnabled(soundEnabled);

        vibrationSwitch.setChecked(vibrationEnabled);
        vibrationSwitch.setIsClipPath(true);
        vibrationSeekBar.setProgress(vibrationDuration);
        vibrationSeekBar.setEnabled(vibrationEnabled);

        //获取系统相关声音的服务，并将对象实例化
        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Also called from onAttachedToWindow; the audioModeChanged flag makes whichever call
        // comes second do nothing.
        applyInCallMode();
    }

    /**
     * Records the current mode and switches to MODE_IN_CALL, but does nothing if there is no
     * AudioManager or the switch has already been made.
     */
    private void applyInCallMode() {
        if (audioManager != null && !audioModeChanged) {
            previousAudioMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioModeChanged = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyInCallMode();
        // Paired with the removal in onDetachedFromWindow.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Restores only a mode this view changed, then clears the flag so the next attach records
        // the mode current at that time.
        if (audioManager != null && audioModeChanged) {
            audioManager.setMode(previousAudioMode);
            audioModeChanged = false;
        }
        ThemeManager2.getInstance().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        // A null theme leaves the cached colors and all views as they were.
        if (theme == null) {
            return;
        }

        highlightColor = theme.getResourceId("candidate", "highlight_color");
        settingIconColor = theme.getResourceId("convenient", "setting_icon_color");
        settingIconTextColor = theme.getResourceId("convenient", "setting_icon_text_color");
        settingIconBackgroundColor = theme.getResourceId("convenient", "setting_icon_background_color");
        tabBackgroundColor = theme.getResourceId("convenient", "tab_background");
        dividerColor = theme.getResourceId("convenient", "divider_color");
        dividerAlpha = Color.alpha(dividerColor);
        dividerColorOpaque = ColorUtils.getAlphaColor(dividerColor, 255);
        // Same split as for the divider: for example, a setting icon color with alpha 128 makes
        // enabled icons draw at a view alpha of 128 / 255, about 0.50.
        iconAlpha = Color.alpha(settingIconColor);
        iconColor = ColorUtils.getAlphaColor(settingIconColor, 255);

        // The current enabled flags pick the colors, so a control that is switched off keeps its
        // dimmed divider look after a theme change.
        applyIconTheme(soundIcon, soundEnabled);
        applyIconTheme(vibrationIcon, vibrationEnabled);

        applySeekBarTheme(soundSeekBar, soundEnabled);
        applySeekBarTheme(vibrationSeekBar, vibrationEnabled);

        applySwitchTheme(soundSwitch);
        applySwitchTheme(vibrationSwitch);

        soundText.setTextColor(settingIconTextColor);
        vibrationText.setTextColor(settingIconTextColor);
    }

    /**
     * Back and thumb each get a color list built from the highlight color and a background color;
     * the back uses the highlight color after ColorUtils.getAlphaColor with 61.
     */
    private void applySwitchTheme(SwitchButton switchBtn) {
        switchBtn.setBackColor(ColorUtils
                .generateSwitchColorStateList(ColorUtils.getAlphaColor(highlightColor, 61), tabBackgroundColor));
        switchBtn.setThumbColor(ColorUtils.generateSwitchColorStateList(highlightColor, settingIconBackgroundColor));
        switchBtn.setThumbPaddingIfDrawColor(padding, padding, padding, padding);
    }

    /**
     * Enabled: thumb and progress take the highlight color and the track the divider color, at
     * full opacity. Disabled: all three take the opaque divider color and the view takes the
     * divider alpha.
     */
    private void applySeekBarTheme(AppCompatSeekBar seekBar, boolean enabled) {
        if (enabled) {
            tintSeekBar(seekBar, highlightColor, dividerColor, highlightColor, 1);
        } else {
            tintSeekBar(seekBar, dividerColorOpaque, dividerColorOpaque, dividerColorOpaque, dividerAlpha / 255f);
        }
    }

    /**
     * Each drawable is mutated before filtering, so the color filter does not change other views
     * that share the same drawable state.
     */
    private static void tintSeekBar(SeekBar seekBar, int thumb, int bg, int progress, float alpha) {
        Drawable drawable = null;
        // SeekBar.getThumb exists only from Jelly Bean; on older versions the thumb stays
        // untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            drawable = seekBar.getThumb();
        }
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(thumb, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            drawable = progressDrawable.mutate();
            // Only a LayerDrawable has its background and progress layers tinted; any other
            // progress drawable is mutated but left uncolored.
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                // seekbar背景与进度背景
                Drawable bgDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
                if (bgDrawable != null) {
                    // SRC mode replaces the layer's pixels with the flat color, while SRC_ATOP on
                    // the thumb keeps the thumb's shape.
                    bgDrawable.setColorFilter(bg, PorterDuff.Mode.SRC);
                }
                drawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                if (drawable != null) {
                    drawable.setColorFilter(progress, PorterDuff.Mode.SRC);
                }
            }
        }
        // The alpha covers the whole slider, thumb included.
        seekBar.setAlpha(alpha);
    }

    private void applyIconTheme(ImageView imageView, boolean enable) {
        if (enable) {
            imageView.setColorFilter(iconColor);
            imageView.setAlpha(iconAlpha / 255f);
        } else {
            imageView.setColorFilter(dividerColorOpaque);
            imageView.setAlpha(dividerAlpha / 255f);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (null == buttonView) {
            return;
        }

        // In each branch the field, slider and colors are updated first and the value is saved
        // last.
        switch (buttonView.getId()) {
            case R.id.sw_sound:
                soundEnabled = isChecked;
                soundSeekBar.setEnabled(isChecked);
                applySeekBarTheme(soundSeekBar, isChecked);
                applyIconTheme(soundIcon, isChecked);
                AlredorMultiProcessPreference.saveBooleanPreference(
                        context, "key_keyboard_music_enable_switch", isChecked);
                break;
            case R.id.sw_vibration:
                vibrationEnabled = isChecked;
                vibrationSeekBar.setEnabled(isChecked);
                applySeekBarTheme(vibrationSeekBar, isChecked);
                applyIconTheme(vibrationIcon, isChecked);
                // Without preferences the vibration state is still shown but not saved;
                // preferences are assigned in onFinishInflate.
                if (null == preferences) {
                    return;
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("vibrate_on", isChecked);
                // apply writes asynchronously, so the value may not yet be on disk when this
                // method returns.
                editor.apply();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }

        // Records a statistic id per switch; the toggle itself is handled by onCheckedChanged.
        switch (v.getId()) {
            case R.id.sw_sound:
                StatisticUtil.recordId(120921);
                break;
            case R.id.sw_vibration:
                StatisticUtil.recordId(120923);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null == seekBar) {
            return;
        }

        // Values are only held in fields here; persisting happens when the drag stops.
        switch (seekBar.getId()) {
            case R.id.sb_sound:
                soundVolume = progress;
                if (null != audioManager && fromUser) {
                    //在调节音量的同时播放按键声音
                    audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, progress / 100.0f);
                }
                break;
            case R.id.sb_vibration:
                vibrationDuration = progress;
                // 在调节震动强度的同时播放按键震动
                if (fromUser) {
                    // The raw progress is passed straight through as the vibration value.
                    SoundManager.vibrate(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves the final slider value once per drag, together with a statistic id per slider.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (null == seekBar) {
            return;
        }

        switch (seekBar.getId()) {
            case R.id.sb_sound:
                StatisticUtil.recordId(120922);
                AlredorMultiProcessPreference.saveIntPreference(
                        context, "key_keyboard_music_volume", soundVolume);
                break;
            case R.id.sb_vibration:
                StatisticUtil.recordId(120924);
                if (null == preferences) {
                    return;
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("pref_vibration_duration_settings", vibrationDuration);
                editor.apply();
                break;
            default:
                break;
        }
    }
}
