/*
 * Shows a drop-down list of voice configuration items under an anchor view, colored from the
 * current keyboard theme. Callers fill configItems and selectedIndex, then call show. show sizes
 * the window; on first use it inflates the layout, attaches a LanguageAdapter that shares the same
 * list, registers for theme changes and builds the PopupWindow. Theme changes re-tint the list
 * background and the arrow through applyTheme, while each row works out its own colors in getView.
 * Row taps go to itemClickListener and window dismissal goes to dismissListener. dismiss drops the
 * window, so the next show builds it again.
 */
package com.baidu.simeji.voice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.alredor.util.ColorUtils2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class LanguagePopup implements ThemeManager2.ThemeChangeListener {

    protected Context context;

    protected View anchorView;

    /**
     * Index of the row drawn in the pressed text color. It is copied into the adapter only when
     * the window is built, so set it before show.
     */
    int selectedIndex;

    private View contentView;
    private ListView languageList;
    private int popupWidth;
    /**
     * Height after the keyboard-based cap in show; it reaches the window only through the
     * PopupWindow constructor.
     */
    private int popupHeight;
    /**
     * Rows of the list, handed to the adapter by reference when the window is built. Reassigning
     * this field later does not reach an adapter that already exists.
     */
    List<VoiceConfigItem> configItems = new ArrayList<>();
    private LanguageAdapter languageAdapter;
    private ImageView arrowImage;

    /**
     * Called from a row's click handler with the tapped item and its position; may be null.
     */
    ItemSelectListener itemClickListener;

    /**
     * Notified from the PopupWindow's dismiss listener whenever the window closes; may be null.
     */
    DismissListener dismissListener;

    protected PopupWindow popupWindow;

    public LanguagePopup(Context context, View anchor) {
        this.anchorView = anchor;
        this.context = context;
    }

    public final void show() {
        popupWidth = DisplayUtils.dipToPx(context, 110);
        // Height is 40dp per item plus 14dp, and a null list counts as one row. Example: three
        // items give 3*40+14 = 134dp. With a 250dp keyboard the cap is 250-48 = 202dp, so 134dp is
        // kept, but six items (254dp) would be cut to 202dp.
        int popupHeight = configItems == null ? 1 * DisplayUtils.dipToPx(context, 40) : configItems.size() * DisplayUtils.dipToPx(context, 40);
        popupHeight += DisplayUtils.dipToPx(context, 14);
        int keyboardHeight = KeyboardHeightManager.getMainKeyboardHeight(context);
        keyboardHeight -= DisplayUtils.dipToPx(context, 48);
        this.popupHeight = popupHeight >= keyboardHeight ? keyboardHeight : popupHeight;

        // First show, or first show after dismiss: inflate the layout, wire the adapter and theme
        // listener, and create the window.
        if (popupWindow == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.voice_language_popwindow, null);
            languageList = (ListView) contentView.findViewById(R.id.voice_language_list);
            // The list draws no dividers itself; each row shows its own divider view instead,
            // which getView hides on the last row.
            languageList.setDivider(null);
            arrowImage = (ImageView) contentView.findViewById(R.id.list_arrow_img);
            languageAdapter = new LanguageAdapter(context);
            languageAdapter.items = configItems;
            languageAdapter.selectedPosition = selectedIndex;
            languageList.setAdapter(languageAdapter);
            // The listener is registered, then the current theme is applied at once so the first
            // display is already tinted. applyTheme uses languageList, arrowImage and contentView,
            // which are only assigned just above.
            ThemeManager2.getInstance().addThemeChangeListener(this, true);
            applyTheme(ThemeManager2.getInstance().currentTheme);

            // Size is fixed here, so a later show on an existing window does not resize it even if
            // the item count changed.
            popupWindow = new PopupWindow(contentView, popupWidth, this.popupHeight);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDismissed();
                    }
                }
            });
        }
        // Reapplied on every show before the window is displayed; the popup does not take focus.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        // Calls made while the window is already visible leave it as is.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchorView);
        }
    }

    /**
     * Closes the window if it is open and discards it, so the next show inflates a fresh view and
     * adapter.
     */
    public final void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * True only when a window exists and is currently showing.
     */
    public final boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onThemeChanged(ThemeApi themeApi) {
        applyTheme(themeApi);
    }

    /**
     * Tints the list background and the arrow with one color. That color is the value the theme
     * returns for the item background, replaced by a fixed color for theme type 1 when the theme
     * is a SkinTheme with sakura set, or by white when isVoiceSupportedMode accepts the theme
     * type. A null theme changes nothing.
     */
    private void applyTheme(ThemeApi themeApi) {
        if (themeApi == null) {
            return;
        }
        int backgroundColor = themeApi.getResourceId("convenient", "aa_item_background");

        // The theme type comes from the manager, not from the themeApi argument.
        int currentType = ThemeManager2.getInstance().getThemeType();
        boolean isInDarkTheme = VoiceLanguageUtils.isVoiceSupportedMode(currentType);

        if (currentType == 1 && themeApi instanceof SkinTheme && ((SkinTheme) themeApi).sakura) {
            backgroundColor = Color.parseColor("#ffa0be");
        } else if (isInDarkTheme) {
            backgroundColor = Color.parseColor("#ffffff");
        }

        Drawable normalDrawable = context.getResources().getDrawable(R.drawable.background_white_corners_4dp);
        // Each drawable gets its own state list built from the same color.
        ColorStateList listColors = ColorStateUtils.createColorStateList(backgroundColor);
        ColorFilterStateListDrawable colorFilterStateListDrawable = new ColorFilterStateListDrawable(normalDrawable, listColors);
        languageList.setBackgroundDrawable(colorFilterStateListDrawable);

        ColorStateList colorStateList = ColorStateUtils.createColorStateList(backgroundColor);
        Drawable arrowDrawable = contentView.getResources().getDrawable(R.drawable.voice_popup_window_arrow_up);
        ColorFilterStateListDrawable tintedArrow = new ColorFilterStateListDrawable(arrowDrawable, colorStateList);
        arrowImage.setImageDrawable(tintedArrow);
    }

    /**
     * Told when the popup window closes.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Receives the tapped item and its row index.
     */
    public interface ItemSelectListener {
        void onItemSelected(VoiceConfigItem item, int index);
    }

    /**
     * Adapter over the popup's items that marks selectedPosition. Each row's colors are recomputed
     * from the current theme every time the row is bound.
     */
    public final class LanguageAdapter extends BaseAdapter {

        /**
         * Compared against each position in getView to choose that row's text color.
         */
        int selectedPosition;

        /**
         * The same list object as the popup's configItems; null makes the list empty.
         */
        List<VoiceConfigItem> items;

        private Context context;

        public LanguageAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public final int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public final Object getItem(int index) {
            if (items != null) {
                // A null list yields null, which getView shows as empty text.
                return items.get(index);
            } else {
                return null;
            }

        }

        @Override
        public final long getItemId(int index) {
            // The position doubles as the id.
            return index;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, and a new row is inflated and
            // tagged.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.voice_language_item, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.voice_language_title);
                viewHolder.dividerView = convertView.findViewById(R.id.language_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The background color follows the same rules as applyTheme, with a pressed variant
            // made by ColorUtils2.blendAlpha at 0.12.
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            Resources res = context.getResources();
            Drawable normalDrawable = res.getDrawable(R.drawable.background_white_without_corners);
            int normalColor = theme.getResourceId("convenient", "aa_item_background");
            int currentType = ThemeManager2.getInstance().getThemeType();
            boolean isInDarkTheme = VoiceLanguageUtils.isVoiceSupportedMode(currentType);

            if (currentType == 1 && theme instanceof SkinTheme && ((SkinTheme) theme).sakura) {
                normalColor = Color.parseColor("#ffa0be");
            } else if (isInDarkTheme) {
                normalColor = Color.parseColor("#ffffff");
            }


            ColorStateList colorStateList = ColorStateUtils.createPressedColorStateList(normalColor, ColorUtils2.blendAlpha(normalColor, 0.12f));
            convertView.setBackgroundDrawable(new ColorFilterStateListDrawable(normalDrawable, colorStateList));

            final VoiceConfigItem item = (VoiceConfigItem) getItem(position);
            // Pressed and default text colors come from the theme's tab icon state list, with -1
            // when no state matches. For theme types accepted by isVoiceSupportedMode, both are
            // replaced by fixed colors.
            ColorStateList tabIconColors = theme.getColorStateList("convenient", "tab_icon_color");
            int pressColor = tabIconColors.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, -1);
            int normalTextColor = tabIconColors.getColorForState(new int[]{}, -1);

            if (isInDarkTheme) {
                pressColor = Color.parseColor("#FFC03C");
                normalTextColor = Color.parseColor("#8a000000");
            }

            ColorStateList textColor = ColorStateUtils.createPressedColorStateList(normalTextColor, pressColor);

            viewHolder.titleView.setTextColor(textColor);
            Drawable dividerDrawable = theme.getDrawable("convenient", "background");

            // Those theme types get a fixed translucent divider color; other themes use the
            // theme's background drawable.
            if (isInDarkTheme) {
                viewHolder.dividerView.setBackgroundColor(Color.parseColor("#10000000"));
            } else {
                viewHolder.dividerView.setBackgroundDrawable(dividerDrawable);
            }

            // The selected row takes the pressed color and every other row the normal color, each
            // set as a single color.
            if (position == selectedPosition) {
                viewHolder.titleView.setTextColor(pressColor);
            } else {
                viewHolder.titleView.setTextColor(normalTextColor);
            }
            // A null item shows empty text; otherwise the item's model string is shown.
            viewHolder.titleView.setText(item == null ? "" : item.model);

            // The last row hides its divider, so the list ends without a line.
            if (position == getCount() - 1) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled view reports its current item
            // and position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemSelected(item, position);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    static final class ViewHolder {
        public TextView titleView;


        View dividerView;
    }
}
