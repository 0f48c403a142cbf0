package com.baidu.alredor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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
    LanguageListAdapter adapter;
    boolean changed;
    SubtypeGroup mixedLanguage;
    private View.OnClickListener changeClickListener = new View.OnClickListener() {
        // The row's language text is read from the button's direct parent, which onBindViewHolder
        // tags. The button must therefore sit directly inside R.id.parent. The button itself
        // carries the group.
        public final void onClick(View view) {
            if (view.getId() == R.id.layout) {
                SubtypeGroup subtypeGroup = (SubtypeGroup) view.getTag();
                String str = (String) ((View) view.getParent()).getTag();
                MixedInputLanguageActivity.showLanguagePopup(MixedInputLanguageActivity.this, view, MixedInputLanguageActivity.findEnabledSubtype(str, subtypeGroup), MixedInputLanguageActivity.extraSubtypes(subtypeGroup));
            }
        }
    };

    /**
     * Both the adapter and the result returned on back hold this same group object, so edits made
     * through the adapter are what gets handed back.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_setting);
        this.mixedLanguage = (SubtypeGroup) getIntent().getSerializableExtra("mixed");
        this.adapter = new LanguageListAdapter(this.mixedLanguage);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(this.adapter);
        StatisticUtil.recordValue(200361, AlredorMultiProcessPreference.getStringPreference(this, "key_current_area", "none"));
    }

    /**
     * The edited group is returned only if a swap happened. -1 is RESULT_OK. Without a swap
     * nothing is set and the caller gets the default result.
     */
    public void onBackPressed() {
        if (this.changed) {
            Intent intent = new Intent();
            intent.putExtra("mixed", this.mixedLanguage);
            setResult(-1, intent);
        }
        super.onBackPressed();
    }

    /**
     * Returns the first enabled subtype whose language part equals str, or null when none matches.
     * It iterates a copy of the map values.
     */
    static Subtype findEnabledSubtype(String str, SubtypeGroup subtypeGroup) {
        for (Subtype subtype : new ArrayList<>(subtypeGroup.enabledSubtypes.values())) {
            if (str.equals(SubtypeManager.getSubtypeLanguagePart(subtype))) {
                return subtype;
            }
        }
        return null;
    }

    /**
     * Snapshot of the spare subtypes. The popup shows them in this order, and a tap at position i
     * picks subtypeArr[i].
     */
    static Subtype[] extraSubtypes(SubtypeGroup subtypeGroup) {
        List arrayList = new ArrayList(subtypeGroup.extraSubtypes.values());
        Subtype[] subtypeArr = new Subtype[arrayList.size()];
        arrayList.toArray(subtypeArr);
        return subtypeArr;
    }

    static void showLanguagePopup(final MixedInputLanguageActivity mixedInputLanguageActivity, View view, final Subtype subtype, final Subtype[] subtypeArr) {
        final int dipToPx = DisplayUtils.dipToPx(mixedInputLanguageActivity, 5.0f);
        View inflate = mixedInputLanguageActivity.getLayoutInflater().inflate(R.layout.layout_popup_window_languages, null);
        final PopupWindow popupWindow = new PopupWindow(inflate, -2, -2, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.StylePopupWindow);
        popupWindow.setBackgroundDrawable(mixedInputLanguageActivity.getResources().getDrawable(R.drawable.popup_window_background));
        ListView listView = (ListView) inflate.findViewById(R.id.popup_list);
        listView.setAdapter(mixedInputLanguageActivity.new LanguageAdapter(mixedInputLanguageActivity, subtypeArr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                StatisticUtil.recordValue(200362, AlredorMultiProcessPreference.getStringPreference(mixedInputLanguageActivity, "key_current_area", "none"));
                // Marks the screen dirty so onBackPressed returns the edited group.
                mixedInputLanguageActivity.changed = true;
                Subtype selectedSubtype = subtypeArr[i];
                LanguageListAdapter languageListAdapter = mixedInputLanguageActivity.adapter;
                // Statistic string is the old names joined by "&", then ">", then the new names
                // and ",area". For example, replacing es with fr in [en, es] gives
                // "en&es>en&fr,US".
                StringBuilder stringBuilder = new StringBuilder();
                List arrayList = new ArrayList(languageListAdapter.mixedInput.enabledSubtypes.values());
                languageListAdapter.mixedInput.enabledSubtypes.clear();
                // Replace the tapped language with the selected one, keeping its position
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    Subtype subtype2 = (Subtype) arrayList.get(i2);
                    stringBuilder.append(subtype2.name);
                    stringBuilder.append(i2 != arrayList.size() - 1 ? "&" : ">");
                    if (subtype2.name.equals(subtype.name)) {
                        arrayList.remove(i2);
                        arrayList.add(i2, selectedSubtype);
                        languageListAdapter.mixedInput.enabledSubtypes.put(selectedSubtype.name, selectedSubtype);
                    } else {
                        languageListAdapter.mixedInput.enabledSubtypes.put(subtype2.name, subtype2);
                    }
                }
                for (Subtype subtype22 : languageListAdapter.mixedInput.enabledSubtypes.values()) {
                    stringBuilder.append(subtype22.name);
                    stringBuilder.append("&");
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                StatisticUtil.recordValue(200363, stringBuilder.append("," + AlredorMultiProcessPreference.getStringPreference(mixedInputLanguageActivity, "key_current_area", "none")).toString());
                // Swap the two pools so each subtype stays in exactly one of enabled or extra.
                languageListAdapter.mixedInput.extraSubtypes.remove(selectedSubtype.name);
                languageListAdapter.mixedInput.extraSubtypes.put(subtype.name, subtype);
                languageListAdapter.mixedInput.lastLocale = null;
                // Saved before the list refresh and dismiss, so the stored group already matches
                // what the rows show.
                SubtypeManager.saveMixedInputGroup(languageListAdapter.mixedInput);
                mixedInputLanguageActivity.adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        int[] iArr = new int[2];
        int[] iArr2 = new int[2];
        view.getLocationOnScreen(iArr2);
        int height = view.getHeight();
        int screenHeight = DisplayUtils.getScreenHeight();
        int screenWidth = DisplayUtils.getScreenWidth();
        // Measured with unspecified size so the popup's natural height is known before it is
        // shown. For example, screen 1920, anchor top 1700, anchor height 100 and popup 300 leave
        // 120 below, so y = 1400.
        inflate.measure(0, 0);
        int measuredHeight = inflate.getMeasuredHeight();
        int measuredWidth = inflate.getMeasuredWidth();
        // Show above the anchor when there is not enough room below it
        if (screenHeight - iArr2[1] - height < measuredHeight) {
            iArr[0] = screenWidth - measuredWidth;
            iArr[1] = iArr2[1] - measuredHeight;
        } else {
            iArr[0] = screenWidth - measuredWidth;
            iArr[1] = iArr2[1] + height;
        }
        // 53 = Gravity.TOP | Gravity.RIGHT
        popupWindow.showAtLocation(view, 53, dipToPx, iArr[1]);
    }

    final class LanguageAdapter extends ArrayAdapter {
        public LanguageAdapter(@NonNull Context context, @NonNull Object[] objArr) {
            super(context, R.layout.pref_item_facemoji_list_item, android.R.id.text1, objArr);
        }

        /**
         * Returns the language text rather than the Subtype, so ArrayAdapter's default view shows
         * it in text1.
         */
        @Nullable
        public final Object getItem(int i) {
            return SubtypeManager.getSubtypeLanguagePart((Subtype) super.getItem(i));
        }

        @NonNull
        public final View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
            View view2 = super.getView(i, view, viewGroup);
            // Removes the left indent and hides the checkbox (8 = GONE) that the shared list-item
            // layout carries.
            if (view2 != null) {
                ((ViewGroup.MarginLayoutParams) view2.findViewById(android.R.id.text1).getLayoutParams()).leftMargin = 0;
                view2.findViewById(android.R.id.checkbox).setVisibility(8);
            }
            return view2;
        }
    }

    final class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        SubtypeGroup mixedInput;

        LanguageListAdapter(SubtypeGroup subtypeGroup) {
            this.mixedInput = subtypeGroup;
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Only one view type exists, ItemType.typeItem - 1 = 1. Any other type throws.
            if (i == ItemType.typeItem - 1) {
                return new LanguageViewHolder(LayoutInflater.from(MixedInputLanguageActivity.this).inflate(R.layout.custom_checkbox_preference_layout, viewGroup, false));
            }
            throw new IllegalStateException("Unknown Item type in Mixed Input Language List.");
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof LanguageViewHolder) {
                LanguageViewHolder languageViewHolder = (LanguageViewHolder) viewHolder;
                // Position i indexes the map's iteration order, which is rebuilt as a list on
                // every bind.
                String subtypeLanguagePart = SubtypeManager.getSubtypeLanguagePart((Subtype) new ArrayList(this.mixedInput.enabledSubtypes.values()).get(i));
                languageViewHolder.parent.setTag(subtypeLanguagePart);
                languageViewHolder.title.setText(subtypeLanguagePart);
                languageViewHolder.changeButton.setTag(this.mixedInput);
            }
        }

        public final int getItemCount() {
            // An absent group or map shows an empty list instead of failing.
            if (this.mixedInput == null || this.mixedInput.enabledSubtypes == null) {
                return 0;
            }
            return this.mixedInput.enabledSubtypes.size();
        }

        public final int getItemViewType(int i) {
            return ItemType.typeItem - 1;
        }
    }

    final class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView changeButton;
        View parent;
        TextView title;

        public LanguageViewHolder(View view) {
            super(view);
            this.parent = view.findViewById(R.id.parent);
            this.title = (TextView) view.findViewById(R.id.title);
            this.changeButton = (TextView) view.findViewById(R.id.layout);
            // Checkbox and download progress belong to the shared preference layout and are hidden
            // (8 = GONE) here.
            view.findViewById(R.id.checkbox).setVisibility(8);
            view.findViewById(R.id.dict_download_progress).setVisibility(8);
            this.changeButton.setOnClickListener(MixedInputLanguageActivity.this.changeClickListener);
            this.changeButton.setText("CHANGE");
            // A tap anywhere on the row acts like the CHANGE button.
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    LanguageViewHolder.this.changeButton.performClick();
                }
            });
        }
    }

    static final class ItemType {
        public static final int typeDefault = 1;
        public static final int typeItem = 2;
        private static final int[] values = new int[]{typeDefault, typeItem};

        protected ItemType() {
        }
    }
}
