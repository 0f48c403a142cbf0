/*
 * Shows a subtype's layouts as a horizontal list and saves the one tapped. setMixedInput or
 * setSubtypeName picks the subtype and its layout names, and load rebuilds layoutWrappers and the
 * adapter from them, marking the active layout. onItemClick then saves the tapped layout for
 * inputSubtype and refreshes the IME's input view. Call one of the setters first: until then
 * adapter is null and taps are ignored.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.kdblayout.KbdLayoutAdapter;
import com.baidu.simeji.kdblayout.LayoutWrapper;
import com.baidu.simeji.widget.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * The layout choice of KbdLayoutActivity inside the keyboard: a horizontal list of layout
 * previews for one subtype or a mixed-input group. A tap stores the layout at once and brings
 * the keyboard back with it.
 */
public final class CandidateKdbLayoutView extends RecyclerView implements RecyclerItemClickListener {
    private SubtypeGroup mixedInput;
    private Subtype inputSubtype;
    private ArrayList<LayoutWrapper> layoutWrappers = new ArrayList<>();
    private KbdLayoutAdapter adapter;

    public CandidateKdbLayoutView(Context context) {
        super(context);
    }

    public CandidateKdbLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateKdbLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A group lists its tags; null goes back to a single subtype, set by setSubtypeName.
     */
    public void setMixedInput(SubtypeGroup mixedInput) {
        this.mixedInput = mixedInput;
        if (mixedInput != null) {
            // A group saves its layout under its first enabled subtype, so getEnabledNames must
            // not be empty.
            inputSubtype = SubtypeManager.getSubtypeByName(mixedInput.getEnabledNames()[0]);
            // For a group, the layout marked as active is the group's lastLocale.
            load(mixedInput.getAllTags(), mixedInput.lastLocale);
        }
    }

    /**
     * An empty name stands for the current subtype, as in KbdLayoutActivity.
     */
    public void setSubtypeName(String subtypeName) {
        inputSubtype = TextUtils.isEmpty(subtypeName) ? SubtypeManager.getCurrentSubtype() : SubtypeManager.getSubtypeByName(subtypeName);
        load(SubtypeManager.getSubtypeLayouts(inputSubtype), SubtypeManager.getActiveLayout(inputSubtype));
    }

    private void load(String[] layouts, String activeLayout) {
        // Each load builds a new list rather than clearing the old one, which the previous adapter
        // was given.
        layoutWrappers = new ArrayList<>();
        int selectedPosition = -1;
        for (int i = 0; i < layouts.length; i++) {
            layoutWrappers.add(new LayoutWrapper(layouts[i]));
            // Only the first match is marked: for layouts [a, b, a] with active a, position 0 is
            // selected. With no match the adapter gets -1 and nothing is marked.
            if (selectedPosition == -1 && TextUtils.equals(activeLayout, layouts[i])) {
                selectedPosition = i;
            }
        }
        adapter = new KbdLayoutAdapter(getContext(), true, layoutWrappers, inputSubtype, mixedInput,
                ThemeManager2.getInstance().getCurrentThemeId(), selectedPosition);
        adapter.itemClickListener = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // The list already starts at position 0, so it only scrolls for a later position.
        if (selectedPosition > 0) {
            layoutManager.scrollToPosition(selectedPosition);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks that arrive before a setter has run, or whose position falls outside the current
        // list, do nothing.
        if (adapter == null || inputSubtype == null || TextUtils.isEmpty(inputSubtype.name)
                || position < 0 || position >= layoutWrappers.size()) {
            return;
        }
        // The tapped item is shown as selected even when its layout name is empty and nothing is
        // saved.
        adapter.setSelectedPosition(position);
        String layout = layoutWrappers.get(position).layout;
        if (TextUtils.isEmpty(layout)) {
            return;
        }
        SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeByName(inputSubtype.name), layout);
        // The event text is the layout and a flag that is 1 only for the first item, e.g.
        // "qwerty|1".
        StatisticLogger.logEvent(200924, layout + "|" + (0 == position ? 1 : 0));
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        // With no IME instance, only the saved layout changes.
        if (ime != null) {
            ime.refreshInputView();
        }
    }
}
