/*
 * Lets the user swap each language of a mixed-input subtype group, which arrives as the "mixed"
 * intent extra, for one of the group's spare subtypes. A RecyclerView lists one row per enabled
 * subtype, and tapping a row or its CHANGE button opens a popup listing the spare subtypes.
 * Picking one exchanges the two subtypes between the enabled and spare maps, hands the group to
 * SubtypeManager.saveMixedInputGroup and refreshes the list. The activity field, the adapter's
 * field and the extra returned on back all refer to the same group object, so edits made through
 * the adapter are what onBackPressed sends back.
 */
package com.baidu.alredor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public class MixedInputLanguageActivity extends BaseActivity {
    /**
     * Shared with the popup's item click handler, which edits the adapter's group and calls
     * notifyDataSetChanged on it.
     */
    LanguageListAdapter adapter;
    /**
     * Set to true by any pick in the popup; onBackPressed reads it to decide whether to return a
     * result.
     */
    boolean changed;
    /**
     * Same object that is passed to the adapter, so swaps made through adapter.mixedInput show up
     * here without copying.
     */
    SubtypeGroup mixedLanguage;
    /**
     * Attached to each row's CHANGE button. It reads two tags set in onBindViewHolder: the group
     * from the button itself and the language part from the button's direct parent, so the button
     * must sit directly inside the view that bind tags.
     */
    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            if (view.getId() == R.id.layout) {
                SubtypeGroup subtypeGroup = (SubtypeGroup) view.getTag();
                String language = (String) ((View) view.getParent()).getTag();
                // The tapped row's enabled subtype is found by its language part, and the spare
                // subtypes become the popup choices in the same order that the popup shows them.
                MixedInputLanguageActivity.showLanguagePopup(MixedInputLanguageActivity.this, view, MixedInputLanguageActivity.findEnabledSubtype(language, subtypeGroup), MixedInputLanguageActivity.extraSubtypes(subtypeGroup));
            }
        }
    };

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        this.mixedLanguage = (SubtypeGroup) getIntent().getSerializableExtra("mixed");
        this.adapter = new LanguageListAdapter(this.mixedLanguage);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(this.adapter);
        // Records an event value holding the current area preference, or "none" when the
        // preference is unset.
        StatisticUtil.recordValue(200361, AlredorMultiProcessPreference.getStringPreference(this, "key_current_area", "none"));
    }

    /**
     * The edited group is returned with RESULT_OK only if a swap happened. Without a swap
     * nothing is set and the caller gets the default result.
     */
    public void onBackPressed() {
        if (this.changed) {
            Intent intent = new Intent();
            intent.putExtra("mixed", this.mixedLanguage);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Returns the first enabled subtype whose language part equals the given language, or null when none matches.
     * It iterates a copy of the map values.
     */
    static Subtype findEnabledSubtype(String language, SubtypeGroup subtypeGroup) {
        for (Subtype subtype : new ArrayList<>(subtypeGroup.enabledSubtypes.values())) {
            if (language.equals(SubtypeManager.getSubtypeLanguagePart(subtype))) {
                return subtype;
            }
        }
        return null;
    }

    /**
     * Snapshot of the spare subtypes. The popup shows them in this order, and a tap at position i
     * picks element i of the returned array.
     */
    static Subtype[] extraSubtypes(SubtypeGroup subtypeGroup) {
        List extras = new ArrayList(subtypeGroup.extraSubtypes.values());
        Subtype[] extraArr = new Subtype[extras.size()];
        extras.toArray(extraArr);
        return extraArr;
    }

    static void showLanguagePopup(final MixedInputLanguageActivity activity, View view, final Subtype subtype, final Subtype[] choices) {
        // Horizontal gap in pixels between the popup and the screen's right edge, because the
        // popup is shown with RIGHT gravity.
        final int xOffset = DisplayUtils.dipToPx(activity, 5.0f);
        View popupView = activity.getLayoutInflater().inflate(R.layout.layout_popup_window_languages, null);
        // The last argument makes the popup focusable. With outside touch enabled and a background
        // drawable set, a tap outside the popup dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.StylePopupWindow);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.popup_window_background));
        ListView listView = (ListView) popupView.findViewById(R.id.popup_list);
        // LanguageAdapter shows each choice by its language part but keeps the Subtype array as
        // its items, so list position i still maps to choices[i].
        listView.setAdapter(activity.new LanguageAdapter(activity, choices));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                StatisticUtil.recordValue(200362, AlredorMultiProcessPreference.getStringPreference(activity, "key_current_area", "none"));
                activity.changed = true;
                Subtype selectedSubtype = choices[position];
                LanguageListAdapter languageListAdapter = activity.adapter;
                StringBuilder stringBuilder = new StringBuilder();
                // The snapshot is taken before the map is cleared, because the loop below rebuilds
                // the map entirely from it.
                List enabledList = new ArrayList(languageListAdapter.mixedInput.enabledSubtypes.values());
                languageListAdapter.mixedInput.enabledSubtypes.clear();
                // Replace the tapped language with the selected one, keeping its position
                for (int index = 0; index < enabledList.size(); index++) {
                    Subtype current = (Subtype) enabledList.get(index);
                    // Logs the old order as the names joined by "&", with ">" after the last name;
                    // for example, enabled A and B give "A&B>".
                    stringBuilder.append(current.name);
                    stringBuilder.append(index != enabledList.size() - 1 ? "&" : ">");
                    // The tapped subtype is matched by name, and the chosen subtype is put under
                    // its own name in that slot of the rebuilt map.
                    if (current.name.equals(subtype.name)) {
                        enabledList.remove(index);
                        enabledList.add(index, selectedSubtype);
                        languageListAdapter.mixedInput.enabledSubtypes.put(selectedSubtype.name, selectedSubtype);
                    } else {
                        languageListAdapter.mixedInput.enabledSubtypes.put(current.name, current);
                    }
                }
                // Appends the new order after the ">", with each name followed by "&". With A and
                // B, where B was swapped for C, the text becomes "A&B>A&C&".
                for (Subtype enabled : languageListAdapter.mixedInput.enabledSubtypes.values()) {
                    stringBuilder.append(enabled.name);
                    stringBuilder.append("&");
                }
                // Drops the trailing "&", giving "A&B>A&C", and a comma plus the area is appended
                // next.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                StatisticUtil.recordValue(200363, stringBuilder.append("," + AlredorMultiProcessPreference.getStringPreference(activity, "key_current_area", "none")).toString());
                // The chosen subtype leaves the spare map and the replaced one joins it, so the
                // next popup offers the replaced language as a choice.
                languageListAdapter.mixedInput.extraSubtypes.remove(selectedSubtype.name);
                languageListAdapter.mixedInput.extraSubtypes.put(subtype.name, subtype);
                languageListAdapter.mixedInput.lastLocale = null;
                // The edited group goes to SubtypeManager.saveMixedInputGroup on every pick,
                // before the list refreshes and the popup closes.
                SubtypeManager.saveMixedInputGroup(languageListAdapter.mixedInput);
                activity.adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        int[] anchorLocation = new int[2];
        view.getLocationOnScreen(anchorLocation);
        int height = view.getHeight();
        int screenHeight = DisplayUtils.getScreenHeight();
        int screenWidth = DisplayUtils.getScreenWidth();
        // measure(0, 0) passes UNSPECIFIED specs, so the popup reports its wrap-content size
        // before it is shown.
        popupView.measure(0, 0);
        int measuredHeight = popupView.getMeasuredHeight();
        int measuredWidth = popupView.getMeasuredWidth();
        // Show above the anchor when there is not enough room below it
        if (screenHeight - anchorLocation[1] - height < measuredHeight) {
            location[0] = screenWidth - measuredWidth;
            // Example: screen height 1920, anchor top 1700, anchor height 100 and popup height 300
            // give 1920 - 1700 - 100 = 120, which is less than 300, so the popup top is placed at
            // 1700 - 300 = 1400.
            location[1] = anchorLocation[1] - measuredHeight;
        } else {
            location[0] = screenWidth - measuredWidth;
            // Otherwise the popup's top sits at the anchor's bottom edge.
            location[1] = anchorLocation[1] + height;
        }
        // With TOP|RIGHT gravity, x counts from the right edge, so the call uses only xOffset and
        // the computed y.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, xOffset, location[1]);
    }

    /**
     * Popup list adapter over Subtype objects. Each row uses the shared preference list-item
     * layout and puts its text in text1.
     */
    final class LanguageAdapter extends ArrayAdapter {
        public LanguageAdapter(@NonNull Context context, @NonNull Object[] items) {
            super(context, R.layout.pref_item_facemoji_list_item, android.R.id.text1, items);
        }

        @Nullable
        public final Object getItem(int position) {
            // ArrayAdapter fills text1 from getItem, so returning the language part makes each row
            // show that text in place of the Subtype's toString.
            return SubtypeManager.getSubtypeLanguagePart((Subtype) super.getItem(position));
        }

        @NonNull
        public final View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
            View itemView = super.getView(position, view, viewGroup);
            // Removes the left indent and hides the checkbox that the shared list-item
            // layout carries.
            if (itemView != null) {
                ((ViewGroup.MarginLayoutParams) itemView.findViewById(android.R.id.text1).getLayoutParams()).leftMargin = 0;
                itemView.findViewById(android.R.id.checkbox).setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    /**
     * Lists the group's enabled subtypes, one row each, in the enabled map's iteration order.
     */
    final class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        SubtypeGroup mixedInput;

        LanguageListAdapter(SubtypeGroup subtypeGroup) {
            this.mixedInput = subtypeGroup;
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Only one view type exists, ItemType.typeItem - 1, and getItemViewType always returns
            // it, so any other value throws.
            if (viewType == ItemType.typeItem - 1) {
                return new LanguageViewHolder(LayoutInflater.from(MixedInputLanguageActivity.this).inflate(R.layout.custom_checkbox_preference_layout, viewGroup, false));
            }
            throw new IllegalStateException("Unknown Item type in Mixed Input Language List.");
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof LanguageViewHolder) {
                LanguageViewHolder languageViewHolder = (LanguageViewHolder) viewHolder;
                // The position indexes the map's iteration order, which is rebuilt as a list on
                // every bind.
                String subtypeLanguagePart = SubtypeManager.getSubtypeLanguagePart((Subtype) new ArrayList(this.mixedInput.enabledSubtypes.values()).get(position));
                languageViewHolder.parent.setTag(subtypeLanguagePart);
                languageViewHolder.title.setText(subtypeLanguagePart);
                // The change button carries the whole group, which the click listener passes on to
                // the popup.
                languageViewHolder.changeButton.setTag(this.mixedInput);
            }
        }

        public final int getItemCount() {
            // A null group or a null enabled map shows an empty list.
            if (this.mixedInput == null || this.mixedInput.enabledSubtypes == null) {
                return 0;
            }
            return this.mixedInput.enabledSubtypes.size();
        }

        public final int getItemViewType(int position) {
            return ItemType.typeItem - 1;
        }
    }

    final class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView changeButton;
        View parent;
        TextView title;

        /**
         * Wires each row: the CHANGE button opens the popup through the activity's shared
         * listener, and a tap anywhere on the row is forwarded to that button.
         */
        public LanguageViewHolder(View view) {
            super(view);
            this.parent = view.findViewById(R.id.parent);
            this.title = (TextView) view.findViewById(R.id.title);
            this.changeButton = (TextView) view.findViewById(R.id.layout);
            // Checkbox and download progress belong to the shared preference layout and are hidden
            // here.
            view.findViewById(R.id.checkbox).setVisibility(View.GONE);
            view.findViewById(R.id.dict_download_progress).setVisibility(View.GONE);
            this.changeButton.setOnClickListener(MixedInputLanguageActivity.this.changeClickListener);
            this.changeButton.setText("CHANGE");
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // performClick runs the button's listener with the button as its view, so the
                    // id check and the tag lookups behave the same as for a direct tap on the
                    // button.
                    LanguageViewHolder.this.changeButton.performClick();
                }
            });
        }
    }

    /**
     * Row type constants; the adapter uses typeItem - 1 as its only view type.
     */
    static final class ItemType {
        public static final int typeDefault = 1;
        public static final int typeItem = 2;
        private static final int[] values = new int[]{typeDefault, typeItem};

        protected ItemType() {
        }
    }
}
