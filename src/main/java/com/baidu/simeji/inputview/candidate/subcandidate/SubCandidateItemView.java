/*
 * Shows one item of the sub-candidate bar: a themed round icon, an emoji-capable label, an
 * optional on/off switch icon and an optional red-point badge. setCandidateItem copies the icon,
 * label, filter and checked flags from a CandidateItem. applyTheme turns these into tinted
 * state-list drawables, either at once when a live theme is already held or later when a new theme
 * arrives through the ThemeManager2 listener registered while attached. The badge view is held
 * weakly, and its visibility follows RedPointManager for the item's key.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.alredor.common.redpoint.RedPointItem;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.candidate.model.item.CandidateItem;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiTextView;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSpanner;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.alredor.util.ColorUtils2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.facebook.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubCandidateItemView extends LinearLayout implements RedPointItem, ThemeManager2.ThemeChangeListener {

    /**
     * Red-point key; while it is null, shouldShow returns false, so no badge or red-point
     * statistic appears.
     */
    private String key;

    /**
     * Held weakly so this item does not keep the badge view alive; get() may return null once that
     * view is collected.
     */
    private WeakReference<View> redPointView;

    private ImageView iconView;

    private ImageView switchView;

    private EmojiTextView labelView;

    private Drawable iconDrawable;

    /**
     * When true the icon is tinted with one theme color, taking precedence over the checked and
     * plain styles.
     */
    private boolean filter;

    private boolean checked;

    /**
     * This flag and switchOn are read only by applyTheme, so set them before the theme is applied.
     */
    private boolean showSwitch;

    private boolean switchOn;

    /**
     * Last theme applied; it also lets onThemeChanged skip a repeated delivery of the same theme
     * instance.
     */
    private ThemeApi theme;

    public SubCandidateItemView(Context context) {
        this(context, null);
    }

    public SubCandidateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCandidateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once here; setCandidateItem uses labelView without a null
        // check, so the item must come from an inflated layout.
        iconView = findViewById(R.id.icon);
        switchView = findViewById(com.zalbetia.R.id.sub_switch);
        labelView = findViewById(com.zalbetia.R.id.label);
    }

    public void setCandidateItem(CandidateItem item) {
        iconDrawable = item.getIconDrawable(getContext());
        FilterScene scene = EmojiManager.getInstance().getFilterScene(getContext());
        String labelText = item.getLabel(getContext());
        // Splitting on '|' and rejoining the parts drops every pipe; for example, "Font|Style"
        // becomes "FontStyle".
        String[] labels = labelText.split("\\|");
        StringBuffer label = new StringBuffer();
        for (String s : labels) {
            label.append(s);
        }
        String labelString = label.toString();
        CharSequence spannedLabel;
        // When the scene reports the joined label as a removed emoji, a trailing space is appended
        // before spanning.
        if (scene.isEmojiRemoved(labelString)) {
            spannedLabel = EmojiSpanner.createEmojiSpannable(scene, labelString + " ");
        } else {
            spannedLabel = EmojiSpanner.createEmojiSpannable(scene, labelString);
        }
        // Falls back to the raw label, pipes included, when spanning yields empty text.
        labelView.setText(TextUtils.isEmpty(spannedLabel) ? labelText : spannedLabel);
        ViewUtils.autoFitText(labelView);
        filter = item.isFilter();
        checked = item.isChecked();
        // Without a live theme, the colors are applied later by onThemeChanged.
        if (theme != null && !theme.isReleased())
            applyTheme();
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Only stores the flag; the icon changes at the next applyTheme, and this setter does not
     * trigger one.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getFilter() {
        return filter;
    }

    public void setFilterEnabled(boolean enabled) {
        filter = enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so a detached item receives no
        // theme changes.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        // Re-syncs the badge on attach because the red point may have been cleared while the item
        // was off screen.
        if (redPointView != null) {
            View tv = redPointView.get();
            if (tv != null) {
                if (shouldShow(getContext())) {
                    tv.setVisibility(VISIBLE);
                } else {
                    tv.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeApi newTheme) {
        // Ignoring the same instance means re-delivering the current theme does not rebuild the
        // drawables.
        if (newTheme == null || newTheme == theme)
            return;
        theme = newTheme;
        applyTheme();
    }

    private void applyTheme() {
        // theme must be non-null here; both callers check it first.
        int normalIconTextColor = theme.getResourceId("convenient", "setting_icon_color");
        if (labelView != null) {
            labelView.setTextColor(theme.getResourceId("convenient", "setting_icon_text_color"));
        }
        if (iconView != null) {
            // Icon style precedence: filter over checked, and checked over plain.
            if (filter) {
                applyStateColor(normalIconTextColor);
            } else {
                if (checked) {
                    // Reads the list's color for state_selected, falling back to 0 (transparent)
                    // when no entry matches.
                    int color = theme.getColorStateList("convenient", "setting_icon_selected_color").getColorForState(new int[]{android.R.attr.state_selected}, 0);
                    // Some bundled themes use their own selected icon color
                    if (theme instanceof ApkTheme) {
                        String name = ((ApkTheme) theme).getSkinName();
                        // The listed skin names replace the theme's selected color; any other skin
                        // name keeps it.
                        switch (name) {
                            case "shiba":
                                color = Color.parseColor("#fbc91e");
                                break;
                            case "bubble":
                                color = Color.parseColor("#ffcc00");
                                break;
                            case "technical":
                                color = Color.parseColor("#2cfed9");
                                break;
                            case "sweetpink":
                                color = Color.parseColor("#ff1679");
                                break;
                        }
                    }
                    applyStateColor(color);
                } else {
                    // The plain icon is set untinted first and then replaced further down by the
                    // pressed-tint drawable.
                    iconView.setImageDrawable(iconDrawable);
                }
            }
            int[] pressedEnabledStates = new int[2];
            pressedEnabledStates[0] = android.R.attr.state_pressed;
            pressedEnabledStates[1] = android.R.attr.state_enabled;
            ColorStateList csl = theme.getColorStateList("convenient", "tab_icon_color");
            int pressTextColor = csl.getColorForState(pressedEnabledStates, Color.WHITE);
            // An empty state set returns the list's default color; Color.WHITE is used when
            // neither lookup matches.
            int normalTextColor = csl.getColorForState(new int[0], Color.WHITE);

            ColorStateList colorStateList = ColorStateUtils.createPressedColorStateList(
                    normalTextColor,
                    pressTextColor);
            ColorFilterStateListDrawable linearLayoutBg = new ColorFilterStateListDrawable(iconDrawable, colorStateList);
            // Only plain icons get the pressed tint, so filter and checked icons keep the single
            // color set by applyStateColor.
            if (!filter && !checked) {
                iconView.setImageDrawable(linearLayoutBg);
            }

            Drawable bgOval = getResources().getDrawable(com.zalbetia.R.drawable.background_sub_candidate_oval);
            int normalBgColor = theme.getResourceId("convenient", "setting_icon_background_color");
            // The pressed background is derived from the normal background by blendAlpha with
            // 0.12.
            int pressBgColor = ColorUtils2.blendAlpha(normalBgColor, 0.12f);
            ColorStateList bgStateList = ColorStateUtils.createPressedColorStateList(normalBgColor, pressBgColor);
            ColorFilterStateListDrawable bgStateDrawable = new ColorFilterStateListDrawable(bgOval, bgStateList);
            iconView.setBackgroundDrawable(bgStateDrawable);
            // The switch is shown only when showSwitch is set; otherwise this method leaves the
            // switch view's visibility as it is.
            if (showSwitch) {
                Drawable switchIcon = getResources().getDrawable(switchOn ? com.zalbetia.R.drawable.icn_sub_candidate_open : com.zalbetia.R.drawable.icn_sub_candidate_close);
                int pressStateColor = csl.getColorForState(pressedEnabledStates, Color.WHITE);
                int normalStateColor = csl.getColorForState(new int[0], Color.WHITE);
                // An on switch uses the pressed color and an off switch uses the normal color, as
                // one color for every state.
                ColorStateList stateList = ColorStateUtils.createColorStateList(switchOn ? pressStateColor : normalStateColor);
                ColorFilterStateListDrawable drawable = new ColorFilterStateListDrawable(switchIcon, stateList);
                switchView.setImageDrawable(drawable);
                switchView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyStateColor(int color) {
        List<int[]> stateList = new ArrayList<>();
        // A single empty state set matches every view state, so the icon keeps one color whether
        // pressed or not.
        stateList.add(new int[]{});
        List<Integer> colorList = new ArrayList<>();
        colorList.add(color);

        int[][] states = new int[stateList.size()][];
        int[] colors = new int[stateList.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = stateList.get(i);
            colors[i] = colorList.get(i);
        }

        ColorStateList csl = new ColorStateList(states, colors);
        // Marks the icon view as selected every time a single-color tint is applied.
        iconView.setSelected(true);
        ColorFilterStateListDrawable d = new ColorFilterStateListDrawable(iconDrawable, csl);
        iconView.setImageDrawable(d);
    }

    public void setIconDrawble(int drawableId) {
        // Only stored, so it shows at the next applyTheme; a later setCandidateItem overwrites it.
        iconDrawable = getResources().getDrawable(drawableId);
    }

    @Override
    public final boolean shouldShow(Context context) {
        String key = getKey();
        return key != null && RedPointManager.getInstance().isRedPointVisible(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public final void onRedPointClicked(Context context) {
        // Clears and records only while the badge would be visible, so repeated clicks record the
        // event once.
        if (shouldShow(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            StatisticUtil.recordValue(200198, getKey());
            if (redPointView != null && redPointView.get() != null) {
                redPointView.get().setVisibility(GONE);
            }
        }
    }

    public void setRedPointView(View v) {
        // get() is called right after wrapping, so v must be non-null.
        redPointView = new WeakReference<>(v);
        if (shouldShow(getContext())) {
            redPointView.get().setVisibility(VISIBLE);
        } else {
            redPointView.get().setVisibility(GONE);
        }
    }

    /**
     * Shows or hides the red-point view by the current red-point state, as an attach does.
     */
    public final void refreshRedPoint() {
        if (redPointView != null) {
            View tv = redPointView.get();
            if (tv != null) {
                tv.setVisibility(shouldShow(getContext()) ? VISIBLE : GONE);
            }
        }
    }

    public final void reportShown() {
        // Records the shown event only when the badge would be visible for this key.
        if (shouldShow(getContext())) {
            StatisticUtil.recordValue(200197, getKey());
        }
    }

    public void setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }
}
