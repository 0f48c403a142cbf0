/*
 * Backs a RecyclerView of keyboard languages with tappable checkboxes. The constructor fills one
 * list in three passes: enabled subtypes, then the area's languages, then every remaining subtype
 * sorted by variant part. Each pass dedupes by subtype name, and the constructor also records an
 * id string of the area and the enabled names. Binding tags each row with its item and position.
 * The shared click listener flips the item, refreshes that row and keeps selectedItems,
 * restoredItems and selectedCount in step, refusing to uncheck the last checked language.
 */
package com.baidu.simeji.settings.guide.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.AreaLanguages;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public final class LanguageFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<LanguageItem> items;

    /**
     * Built as area id, '|', the enabled subtype names joined by commas, then '|'. For example,
     * area "A" with enabled "n1" and "n2" gives "A|n1,n2|".
     */
    public StringBuilder idBuilder;

    /**
     * Items the user has checked here, including re-checked ones that were already enabled.
     */
    public LinkedHashSet<LanguageItem> selectedItems;

    /**
     * Items that were enabled in SubtypeManager and have been unchecked here; checking one again
     * takes it out.
     */
    public LinkedHashSet<LanguageItem> restoredItems;

    private String[] areaLocales;

    /**
     * Number of checked rows, starting from the enabled subtype count; the click listener uses it
     * to keep at least one checked.
     */
    private int selectedCount;

    public LanguageFilterAdapter(Context context, String areaId) {
        this.context = context;
        items = new ArrayList<>();
        selectedItems = new LinkedHashSet<>();
        restoredItems = new LinkedHashSet<>();
        idBuilder = new StringBuilder();
        idBuilder.append(areaId).append('|');
        // Order matters: later passes skip names already in the list, so an enabled language
        // appears once, near the top, checked.
        addSelectedLanguages(items);
        addAreaLanguages(areaId, items);
        addOtherLanguages(items);
    }

    private void addSelectedLanguages(List<LanguageItem> list) {
        List<Subtype> selectedList = SubtypeManager.getEnabledSubtypes();
        selectedCount = selectedList.size();
        for (Subtype locale : selectedList) {
            LanguageItem item = new LanguageItem(locale, true);
            list.add(item);
            idBuilder.append(locale.name).append(',');
        }
        // Removes the trailing comma. With no enabled subtypes, the character removed is the '|'
        // appended after the area id.
        idBuilder.deleteCharAt(idBuilder.length() - 1);
        idBuilder.append('|');
    }

    private void addAreaLanguages(String areaId, List<LanguageItem> list) {
        areaLocales = AreaLanguages.getLanguagesForArea(areaId);
        for (String locale : areaLocales) {
            Subtype subtype = SubtypeManager.getSubtypeByName(locale);
            if (subtype == null && DebugLog.DEBUG) {
                DebugLog.e("Locale " + locale + " in area " + areaId + " is not supported in Facemoji");
            }
            if (subtype == null) {
                continue;
            }
            // subtype is never null here; locale names without a subtype are skipped above.
            LanguageItem item = new LanguageItem(subtype, SubtypeManager.isSubtypeEnabled(subtype));
            // contains goes through LanguageItem.equals, which compares subtype names, so an area
            // language that is already enabled is not added twice.
            if (!list.contains(item)) {
                list.add(item);
            }
        }
    }

    private void addOtherLanguages(List<LanguageItem> list) {
        List<Subtype> allLocales = SubtypeManager.getAllSubtypes();
        List<LanguageItem> others = new ArrayList<>();
        for (Subtype l : allLocales) {
            LanguageItem item = new LanguageItem(l, SubtypeManager.isSubtypeEnabled(l));
            if (!list.contains(item)) {
                others.add(item);
            }
        }
        // Only this remainder is sorted, by the String order of each subtype's variant part; the
        // enabled and area sections keep their source order.
        Collections.sort(others, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                LanguageItem item1 = (LanguageItem) o1;
                LanguageItem item2 = (LanguageItem) o2;
                String displayName1 = SubtypeManager.getSubtypeVariantPart(item1.language);
                String displayName2 = SubtypeManager.getSubtypeVariantPart(item2.language);
                return displayName1.compareTo(displayName2);
            }
        });
        list.addAll(others);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_language_filter, parent, false);
        return new LanguageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
        LanguageItem item = items.get(position);
        viewHolder.titleView.setText(SubtypeManager.getSubtypeDisplayName(item.language));
        viewHolder.checkboxView.setImageResource(item.checked ? R.drawable.subtype_checkbox_checked : R.drawable.subtype_checkbox_unchecked);
        // The item tag is what the click listener reads, and the position tag lets it refresh just
        // this row.
        viewHolder.itemView.setTag(item);
        viewHolder.titleView.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    final class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView checkboxView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
            checkboxView = (ImageView) itemView.findViewById(com.facebook.R.id.checkbox);

            // The colour is set once per holder at creation, not on each bind.
            titleView.setTextColor(context.getResources().getColor(R.color.guide_language_disabled));
            itemView.setOnClickListener(itemClickListener);
        }
    }

    public final class LanguageItem {
        public Subtype language;
        boolean checked;

        public LanguageItem(Subtype language, boolean checked) {
            this.language = language;
            this.checked = checked;
        }

        @Override
        public boolean equals(Object obj){
            if(obj == null){
                return false;
            }
            if(obj instanceof LanguageItem){
                return language.name.equals(((LanguageItem) obj).language.name);
            }
            return false;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LanguageItem item = (LanguageItem) view.getTag();
            if (item == null) {
                return;
            }
            // With only one checked row left, unchecking it is refused with a toast and nothing
            // changes.
            if (selectedCount == 1 && item.checked) {
                ToastManager.getInstance().showToast(R.string.guide_apply_min_one, Toast.LENGTH_SHORT);
                return;
            }
            // The tagged object is the same one held in items, so flipping it here changes what
            // the next bind draws.
            item.checked = !item.checked;
            TextView titleView = (TextView) view.findViewById(com.facebook.R.id.title);
            int position = (Integer) titleView.getTag();
            notifyItemChanged(position);

            if (item.checked) {
                selectedItems.add(item);
                selectedCount++;
                if (restoredItems.contains(item)) {
                    restoredItems.remove(item);
                }
            }else {
                selectedItems.remove(item);
                selectedCount--;
                // Only languages that SubtypeManager reports as enabled go into restoredItems;
                // unchecking any other just drops it from selectedItems.
                if (SubtypeManager.isSubtypeEnabled(item.language) && !restoredItems.contains(item)) {
                    restoredItems.add(item);
                }
            }
        }
    };

}
