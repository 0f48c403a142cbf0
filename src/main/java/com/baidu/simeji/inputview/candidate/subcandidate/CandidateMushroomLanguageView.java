/*
 * Shows the enabled input languages as a scrolling list in which the user picks the active
 * language or opens a keyboard-layout picker for one of them. onFinishInflate builds one
 * LanguageItem per enabled subtype, wraps LanguageAdapter in a HeaderFooterAdapter, adds a
 * mixed-input switch header when there are at least two languages, adds a footer button that opens
 * the language settings screen, and restores a saved scroll position. Row taps go to
 * checkClickListener, which switches the language, or to layoutClickListener, which saves the
 * scroll position to shared static fields before swapping in the layout view. Theme changes
 * arriving between attach and detach update the text colour and background, then rebind the rows.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.kdblayout.KdbLayoutConstants;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.LanguageItem;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.simeji.util.ThemeViewUtils;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.baidu.simeji.widget.switchbutton.SwitchButton;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Language settings
 */
public class CandidateMushroomLanguageView extends LinearLayout implements ThemeManager2.ThemeChangeListener {

    private RecyclerView recyclerView;
    private LanguageAdapter adapter;

    private Dialog dialog = null;
    /**
     * Built in onFinishInflate and handed to the adapter as the same list object, so a change to
     * an item's enabled flag is seen by both.
     */
    private List<LanguageItem> items;
    private ThemeApi theme;
    /**
     * Index in items of the row marked enabled, or -1 before any row has been marked.
     */
    private int selectedPosition = -1;
    /**
     * When set through setRefresh, picking a language also resets the input view type.
     */
    private boolean refresh;

    /**
     * True in landscape; rows then hide their layout-chooser icon.
     */
    private boolean isCompact;
    boolean mixedInput;
    private boolean mixedInputSaved;
    /**
     * The last piano-skin hint toast, kept so repeated taps with the same text reuse it instead of
     * stacking new toasts.
     */
    private Toast toast;
    private String lastToastText;
    /**
     * Colour for row titles and subtitles, taken from the theme in onThemeChanged and applied on
     * every bind.
     */
    private int textColor;

    public CandidateMushroomLanguageView(Context context) {
        this(context, null);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 选中语言 */
    View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Handles a tap on a row's clickable area by marking that language as the only enabled
            // row, switching the mixed-input primary, updating the dictionary, showing a hint and
            // notifying the keyboard input handler.
            ImageView checkbox = v.findViewById(com.facebook.R.id.checkbox);
            if (checkbox == null) {
                return;
            }

            // The tag is the row's LanguageItem, set in onBindViewHolder, so a tap before binding
            // or on a row without a subtype name is ignored.
            LanguageItem item = (LanguageItem) checkbox.getTag();
            if (item == null || item.local == null) {
                return;
            }

            if (checkbox.getId() == com.facebook.R.id.checkbox) {
                ThemeApi theme = ThemeManager2.getInstance().currentTheme;
                // With a skin named piano, a language whose layout fails the supported-layout
                // check gets an extra hint naming that layout, but the switch still goes ahead
                // below.
                if (theme != null && theme instanceof ApkTheme && TextUtils.equals(((ApkTheme)theme).getSkinName(),"piano")){
                    if (!InputMethodSubtypeSettingActivity.isSupportedLayout(item.subtitle)){
                        String text = App.getInstance().getString(R.string.mushroom_language_change_hint_piano);
                        text = text + " " + item.subtitle + ".";
                        // A new toast is made only when the text changes, and the old one is
                        // cancelled first; the same text re-shows the existing toast.
                        if (toast == null || !TextUtils.equals(text, lastToastText)){
                            if (toast != null) {
                                toast.cancel();
                            }
                            lastToastText = text;
                            toast = Toast.makeText(App.getInstance(), lastToastText, Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        SkinTheme.notifyThemeUpdate();
                    }
                }
                // Clearing the old row's flag before setting the new one keeps at most one enabled
                // item in the list.
                if (selectedPosition != -1) {
                    adapter.items.get(selectedPosition).enabled = false;
                }
                item.enabled = true;
                checkbox.setSelected(item.enabled);

                // The position is the item's index in the language adapter's own list, which
                // does not count any header row.
                selectedPosition = adapter.items.indexOf(item);
                // A full rebind redraws both the old and new checkbox states, since only the
                // tapped checkbox was updated directly.
                adapter.notifyDataSetChanged();
                StatisticUtil.recordId(100180);
                StatisticUtil.recordValue(200064, item.local);

                Subtype subtype = SubtypeManager.getSubtypeByName(item.local);
                SubtypeManager.switchMixedInputPrimary(item.local);

                // The dictionary is updated using the subtype's name and the base language derived
                // from that name.
                DictionaryUtils.updateDictionary(subtype.name, DictionaryUtils.getBaseLanguage(subtype.name));

                String value = String.format(getContext().getString(R.string.mushroom_language_change_hint), item.title);
                Toast.makeText(getContext(), value, Toast.LENGTH_SHORT).show();

                // Refresh is off unless setRefresh(true) was called.
                if (refresh) {
                    InputViewSwitcher.getInstance().resetViewType();
                }

                com.android.inputmethod.keyboard.Keyboard2 keyboardListener = InputViewSwitcher.getInstance().ime.controller.inputHandler;
                if (keyboardListener != null) {
                    // Sends a press and release of key code -16 through the keyboard's input
                    // handler after the language switch; skipped when no handler exists.
                    keyboardListener.onCodeInput(-16, -1, -1, false);
                    keyboardListener.onKeyReleased(-16, false);
                }
            }
        }
    };

    /** 选中语言布局 */
    private View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The icon's tag holds the row's LanguageItem, set in onBindViewHolder.
            ImageView icon = v.findViewById(R.id.img_choose_layout);
            LanguageItem item = (LanguageItem) icon.getTag();
            Subtype subtype = SubtypeManager.getSubtypeByName(item.local);
            // The first visible row's adapter position and top offset are saved to static fields
            // so onFinishInflate can scroll back to the same place when this view is inflated
            // again.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null){
                View curFirstChild = layoutManager.getChildAt(0);
                if (curFirstChild != null) {
                    int firstVisible = layoutManager.getPosition(curFirstChild);
                    int offset = curFirstChild.getTop();
                    KdbLayoutConstants.scrollPosition = firstVisible;
                    KdbLayoutConstants.scrollOffset = offset;
                }
            }

            // When the subtype is in an active mixed-input group as its primary, the layout picker
            // is opened for the whole group and the single-layout check below is not reached.
            if (SubtypeManager.isMixedInputActive(subtype) && SubtypeManager.isMixedInputPrimary(subtype)) {
                // Mixed Input Active
                SubtypeGroup subtypeGroup = SubtypeManager.findMixedInputGroup(subtype);
                InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
                // The layout picker view is held weakly on the switcher and reinflated only after
                // it has been collected.
                View popup = inputViewSwitcher.lastViewRef != null ? inputViewSwitcher.lastViewRef.get() : null;
                if (popup == null) {
                    popup = LayoutInflater.from(inputViewSwitcher.context).inflate(
                            R.layout.layout_candidate_kdb_layout, inputViewSwitcher.keyboardContainer, false);
                    inputViewSwitcher.lastViewRef = new WeakReference<>(popup);
                }
                if (inputViewSwitcher.candidateController != null) {
                    inputViewSwitcher.candidateController.showTitleBar(App.getInstance().getResources().getString(R.string.select_keyboard_layout));
                }
                CandidateKdbLayoutView kdbLayoutView = popup.findViewById(R.id.kbd_layout);
                kdbLayoutView.setMixedInput(subtypeGroup);
                inputViewSwitcher.showView(popup);
                StatisticUtil.recordId(101309);

                return;
            }

            // A language with one layout has nothing to choose, so no picker opens.
            if (item.singleLayout) {
                return; // Single layout no further action
            }

            StatisticUtil.recordValue(200310, item.local + "-" + item.subtitle);

            InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
            View popup = inputViewSwitcher.lastViewRef != null ? inputViewSwitcher.lastViewRef.get() : null;
            if (popup == null) {
                popup = LayoutInflater.from(inputViewSwitcher.context).inflate(
                        R.layout.layout_candidate_kdb_layout, inputViewSwitcher.keyboardContainer, false);
                inputViewSwitcher.lastViewRef = new WeakReference<>(popup);
            }
            if (inputViewSwitcher.candidateController != null) {
                inputViewSwitcher.candidateController.showTitleBar(App.getInstance().getResources().getString(R.string.select_keyboard_layout));
            }
            CandidateKdbLayoutView kdbLayoutView = popup.findViewById(R.id.kbd_layout);
            // Passing null clears any mixed-input group left on a reused picker, so it shows only
            // this subtype's layouts.
            kdbLayoutView.setMixedInput(null);
            kdbLayoutView.setSubtypeName(item.local);
            inputViewSwitcher.showView(popup);
            StatisticUtil.recordId(101309);
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The current subtype is expected to be among the enabled ones; selectedPosition stays -1
        // otherwise.
        List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
        Subtype currentSubtype = SubtypeManager.getCurrentSubtype();

        // Orientation is read once here, so rows keep this compact setting until the view is
        // inflated again.
        isCompact = DisplayUtils.isLandscape(App.getInstance());

        items = new ArrayList<>();
        // Items are added in reverse subtype order: for enabled [A, B, C] with B current, items
        // becomes [C, B, A] and selectedPosition is 1, the size of items just before B is added.
        for (int i = subtypes.size() - 1; i >= 0; i--) {
            Subtype subtype = subtypes.get(i);
            LanguageItem item = new LanguageItem(subtype);
            if (TextUtils.equals(currentSubtype.name, subtype.name)) {
                item.enabled = true;
                selectedPosition = items.size();
            } else {
                item.enabled = false;
            }
            item.local = subtypes.get(i).name;
            item.title = SubtypeManager.getSubtypeDisplayName(subtype);
            items.add(item);
        }

        List<LanguageItem> items = this.items;
        recyclerView = this.findViewById(R.id.list);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new LanguageAdapter(items);
        // The wrapper places the optional header before the language rows and the footer after
        // them.
        HeaderFooterAdapter footerAdapter = new HeaderFooterAdapter(getContext(), adapter);

        // create head view
        if (items.size() > 1) {
            // The mixed-input header appears only with two or more enabled languages.
            Context context = getContext();
            View header = LayoutInflater.from(context).inflate(R.layout.item_language_head, null, false);
            View my_divider = header.findViewById(R.id.view_saperate);
            SwitchButton mixed_input_switch = header.findViewById(R.id.mixed_input_switch);
            TextView tv = header.findViewById(R.id.tv);

            // The stored preference gives the switch's starting state, and the listener below
            // keeps it in step.
            mixedInput = AlredorMultiProcessPreference.getBooleanPreference(context, "key_language_mixed_input", false);
            mixedInputSaved = mixedInput;
            mixed_input_switch.setChecked(mixedInput);
            mixed_input_switch.setIsClipPath(true);

            mixed_input_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning the switch on saves the group found for the current subtype; turning
                    // it off clears mixed input.
                    mixedInput = isChecked;
                    AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_language_mixed_input", mixedInput);
                    if (mixedInput) {
                        Subtype curSubtype = SubtypeManager.getCurrentSubtype();
                        SubtypeGroup subtypeGroup = SubtypeManager.findMixedInputGroup(curSubtype);
                        SubtypeManager.saveMixedInputGroup(subtypeGroup);
                    } else {
                        SubtypeManager.clearMixedInput();
                    }
                }
            });

            // Theme
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            if (theme != null) {
                int text_color = theme.getResourceId("convenient", "language_setting_text_color");
                // 0.2f * 255 gives 51 (0x33), which is shifted into the top byte and joined to the
                // low 24 bits of the theme colour, so the divider uses that colour at about 20%
                // opacity.
                int alpha = (int) (0.2f * 255);
                alpha = Math.min(255, Math.max(0, alpha));
                alpha = (alpha << 24) + (text_color & 0xFFFFFF);
                tv.setTextColor(text_color);
                my_divider.setBackgroundColor(alpha);
            }
            ThemeViewUtils.applySwitchTheme(mixed_input_switch);

            if (header != null) {
                footerAdapter.addHeaderView(header);
            }
        }

        // The footer's More button opens the language settings screen.
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.item_language_more, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        footer.setLayoutParams(layoutParams);
        Button more = footer.findViewById(R.id.more);
        ThemeViewUtils.applyTextColorFilter(more);
        // The button is tinted with the selected colour on press and restored on release or
        // cancel; only the release starts the settings activity.
        more.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                Button more = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ThemeViewUtils.applySelectedColorFilter(more);
                        break;
                    case MotionEvent.ACTION_UP: {
                        ThemeViewUtils.applyTextColorFilter(more);
                        StatisticUtil.recordId(100230);
                        Intent intent = new Intent(App.getInstance(), InputMethodSubtypeSettingActivity.class);
                        intent.putExtra("entry", false);
                        // Starting an activity from the application context needs
                        // FLAG_ACTIVITY_NEW_TASK; every editor package but one also gets
                        // FLAG_ACTIVITY_CLEAR_TASK, which clears the existing task.
                        if (InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName.equals("com.facemoji.lite.zte")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        SafeStarter.start(App.getInstance(), intent);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        ThemeViewUtils.applyTextColorFilter(more);
                        break;
                }
                // Returning false leaves the event for the button's own handling.
                return false;
            }
        });

        footerAdapter.addFooterView(footer);
        // The adapter is set before the scroll restore below; the saved position came from the
        // layout manager, so it counts the header row.
        recyclerView.setAdapter(footerAdapter);

        // restore scroll position
        mLayoutManager.scrollToPositionWithOffset(KdbLayoutConstants.scrollPosition, KdbLayoutConstants.scrollOffset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so the theme manager does not keep
        // calling a detached view.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);

    }

    @Override
    public void onThemeChanged(ThemeApi newTheme) {
        // Ignoring the same theme object avoids rebinding every row when nothing changed.
        if (newTheme == null || newTheme == theme) {
            return;
        }

        theme = newTheme;
        // Read under the same name as the header text colour, so titles, subtitles and header
        // share one colour.
        textColor = newTheme.getResourceId("convenient", "language_setting_text_color");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Drawable bg = newTheme.getDrawable("convenient", "background");
        if (bg != null) {
            setBackgroundDrawable(bg);
        }
    }

    /**
     * Sets whether a language pick also resets the input view type in checkClickListener.
     */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Binds the language items to rows; its positions are indexes into items and do not count the
     * header added by the wrapping adapter.
     */
    final class LanguageAdapter extends RecyclerView.Adapter {

        List<LanguageItem> items;

        public LanguageAdapter(List<LanguageItem> items) {
            this.items = items;
        }

        @Override
        public final int getItemViewType(int position) {
            // Every row uses one type, so onCreateViewHolder never reaches its null return.
            return 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != 0){
                return null;
            }
            final View root = LayoutInflater.from(getContext()).inflate(R.layout.checkbox_preference_layout_keyboard, parent, false);
            return new LanguageViewHolder(root);
        }

        final class LanguageViewHolder extends RecyclerView.ViewHolder {

            /**
             * Tints the layout-chooser icon while it is pressed and restores it on release or
             * cancel; returning false lets the layout area still receive its click.
             */
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ThemeViewUtils.applySelectedColorFilter(chooseIcon);
                            break;
                        case MotionEvent.ACTION_UP:
                            ThemeViewUtils.applyTextColorFilter(chooseIcon);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            ThemeViewUtils.applyTextColorFilter(chooseIcon);
                            break;
                    }
                    return false;
                }
            };

            TextView title;
            TextView subtitle;
            ImageView checkbox;
            ImageView chooseIcon;

            /**
             * Wires both tap areas of the row to the shared listeners and styles the checkbox from
             * the theme held at the moment the holder is created.
             */
            public LanguageViewHolder(View view) {
                super(view);
                Resources resources = view.getContext().getResources();

                title = view.findViewById(com.facebook.R.id.title);
                subtitle = view.findViewById(R.id.subtitle);
                checkbox = view.findViewById(com.facebook.R.id.checkbox);
                chooseIcon = view.findViewById(R.id.img_choose_layout);
                View clickableArea = view.findViewById(R.id.clickable_area);
                clickableArea.setOnClickListener(checkClickListener);
                View layoutArea = view.findViewById(R.id.layout_area);
                layoutArea.setOnClickListener(layoutClickListener);

                Drawable checkDrawable = resources.getDrawable(R.drawable.keyboard_language_checkbox_selected);
                // With a theme, the checkbox drawable changes colour by selected state; without
                // one, the plain drawable is used.
                if (theme != null){
                    int textColor = theme.getResourceId("convenient", "language_setting_text_color");
                    ColorStateList stateList = ColorStateUtils.createSelectedColorStateList(theme.getResourceId("convenient", "convenient_language_selected_color"), textColor);
                    ColorFilterStateListDrawable filterDrawable = new ColorFilterStateListDrawable(checkDrawable, stateList);
                    checkbox.setImageDrawable(filterDrawable);
                } else {
                    checkbox.setImageDrawable(checkDrawable);
                }

                ThemeViewUtils.applyTextColorFilter(chooseIcon);
                ThemeViewUtils.applySelectedColorFilter(title);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders of any other class are skipped without binding.
            if (holder == null || !(holder instanceof LanguageViewHolder)) {
                return;
            }
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            LanguageItem item = items.get(position);
            languageViewHolder.title.setText(item.title);
            languageViewHolder.title.setTextColor(textColor);
            languageViewHolder.checkbox.setTag(item);
            languageViewHolder.checkbox.setSelected(item.enabled);
            // The layout chooser shows only for languages with several layouts and only outside
            // landscape.
            languageViewHolder.chooseIcon.setVisibility(!item.singleLayout && !isCompact ? View.VISIBLE : View.GONE);
            languageViewHolder.chooseIcon.setTag(item);
            languageViewHolder.subtitle.setTextColor(textColor);
            final boolean hideSubtitle = item.singleLayout;
            languageViewHolder.subtitle.setVisibility(hideSubtitle ? View.GONE : View.VISIBLE);
            languageViewHolder.subtitle.setText(item.subtitle);
            // With the subtitle hidden the title is centred; otherwise it sits at the bottom of
            // its area, above the subtitle.
            languageViewHolder.title.setGravity(hideSubtitle ? Gravity.CENTER : Gravity.BOTTOM);
        }

        @Override
        public final int getItemCount() {
            // Null and empty lists both count as zero rows.
            if (items == null || items.size() <= 0) {
                return 0;
            }
            return items == null ? 0 : items.size();
        }

        @Override
        public final long getItemId(int position) {
            // The row's position doubles as its id.
            return position;
        }
    }
}
