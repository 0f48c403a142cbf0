/*
 * Inflates activity_setting and fills its RecyclerView with one simple text row per entry in
 * ENTRY_TITLES. A click on a row passes its position to openEntry. Position 0 opens the main
 * settings page, position 1 opens the language (subtype) activity, and position 2 opens the about
 * page. The order of ENTRY_TITLES and the cases in openEntry must stay in step.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.alredor.settings.SettingsActivity;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.zalbetia.R;

/**
 * The setting tab of the skin screen: a list of entries that open the keyboard's settings, its
 * languages and the about page.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * The tag is the fully qualified class name.
     */
    public static final String TAG = "com.baidu.simeji.skins.SettingsFragment";

    /**
     * Index order is the contract with openEntry; a new title needs a matching case there, or its
     * click falls through to the default case.
     */
    private static final int[] ENTRY_TITLES = new int[]{
            R.string.item_text_settings,
            R.string.item_text_language,
            R.string.menu_about
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_setting, container, false);
        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new EntryAdapter());
        return contentView;
    }

    private void openEntry(int position) {
        Context context = getActivity();
        // A fragment that is no longer attached has no activity, so the click is ignored.
        if (context == null) {
            return;
        }
        switch (position) {
            case 0:
                SettingsActivity.start(context, "SettingsMainFragment");
                break;
            case 1:
                startActivity(new Intent(context, InputMethodSubtypeSettingActivity.class));
                break;
            case 2:
                SettingsActivity.start(context, "SettingsAboutFragment");
                break;
            // Positions past 2 open nothing.
            default:
                break;
        }
    }

    private final class EntryAdapter extends RecyclerView.Adapter<EntryHolder> {
        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // simple_list_item_1 provides the android.R.id.text1 view that EntryHolder looks up.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, final int position) {
            holder.title.setText(ENTRY_TITLES[position]);
            // A fresh listener is made on every bind and captures that bind's position; this is
            // sound because the list never changes.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEntry(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the titles, currently 3.
            return ENTRY_TITLES.length;
        }
    }

    private static final class EntryHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        EntryHolder(View view) {
            super(view);
            // The lookup is done once per holder rather than on every bind.
            title = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
