/*
 * Handles taps for a language list that the caller lays out. A row tap switches to that row's
 * subtype unless it is already the current one, and a button tap opens the subtype settings. Both
 * then dismiss the dialog if it is showing. The caller must set adapter before any row can be
 * tapped, and may leave dialog null, in which case nothing is dismissed.
 */
package com.baidu.simeji.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;

import java.util.List;

/**
 * The language list shown over the keyboard: a tap on a language makes it the current one, the
 * middle button opens the language settings. The caller builds the dialog and sets it here.
 */
public final class LanguageSwitchPopup implements AdapterView.OnItemClickListener, View.OnClickListener {

    public final Context context;
    public LanguageAdapter adapter;
    public Dialog dialog;

    public LanguageSwitchPopup(Context context) {
        this.context = context;
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageItem item = (LanguageItem) adapter.getItem(position);
        // Tapping the current language skips setCurrentSubtype and only closes the list.
        if (item != null && !item.isCurrent()) {
            SubtypeManager.setCurrentSubtype(item.subtype);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an Activity.
        Intent intent = new Intent(context, InputMethodSubtypeSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dismiss();
    }

    public final class LanguageItem {
        public final Subtype subtype;

        public LanguageItem(Subtype subtype) {
            this.subtype = subtype;
        }

        /**
         * Asks for the current subtype on every call rather than caching it, so rows bound again
         * after a switch show the new choice.
         */
        boolean isCurrent() {
            Subtype current = SubtypeManager.getCurrentSubtype();
            return current != null && current.equals(subtype);
        }
    }

    public final class LanguageAdapter extends BaseAdapter {
        private final Context adapterContext;
        private final List<LanguageItem> items;

        public LanguageAdapter(Context context, List<LanguageItem> items) {
            this.adapterContext = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ids are positions, so they are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. New rows come from the platform's single-choice
            // row, whose root is a CheckedTextView, which the cast relies on.
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(adapterContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
            LanguageItem item = items.get(position);
            view.setText(SubtypeManager.getSubtypeDisplayName(item.subtype));
            view.setChecked(item.isCurrent());
            return view;
        }
    }
}
