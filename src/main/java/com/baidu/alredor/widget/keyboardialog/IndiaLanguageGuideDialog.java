/*
 * Offers a dialog for adding three fixed language subtypes when the stored area is "IN" and every
 * enabled subtype starts with "en". isShowDialog checks the channel, the time since first entry, a
 * one-time flag, the area and the enabled subtypes, and onShow sets that flag once the dialog
 * appears. getDialog builds a two-column grid backed by AddLangAdapter, whose three language tiles
 * toggle selection and whose fourth tile opens subtype settings. OK applies each selected language
 * as a subtype, cancel only records a statistic, and both then close the dialog through dismiss().
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.GridViewItemDecoration;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IndiaLanguageGuideDialog extends KeyboardDialogImp implements DialogInterface.OnShowListener,
        View.OnClickListener {

    private static final boolean DEBUG = false;
    /**
     * Set at the end of getDialog, so dismiss() does nothing until a dialog has been built.
     */
    private WeakReference<Dialog> mDialogRef;
    /**
     * Adapter of the latest dialog; onClick reads its selection when OK is pressed.
     */
    private AddLangAdapter mAdapter;

    public static boolean isShowDialog() {
        // One specific distribution channel never sees the dialog.
        if (TextUtils.equals("pre_zte_in_0", App.getInstance().channel)) {
            return false;
        }
        // A missing timestamp defaults to 0, which makes the elapsed time huge and passes the
        // check below.
        long timestamp = AlredorPreference.getLongPreference(App.getInstance(),
                "key_first_time_enter_alredor_timestamp", 0);
        // 30 * 60000 ms is 30 minutes, so the dialog waits at least half an hour after the
        // first-entry timestamp.
        if (System.currentTimeMillis() - timestamp < 30 * 60000) {
            return false;
        }
        // Set by onShow, so once displayed the dialog is never offered again.
        boolean isDialogShow = AlredorMultiProcessPreference.getBooleanPreference(
                App.getInstance(), "key_add_india_language_dialog_show", false);
        if (isDialogShow) {
            return false;
        }
        String currentArea = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "key_current_area", "");
        if (!TextUtils.equals(currentArea, "IN")) {
            return false;
        }
        // Any enabled subtype whose name does not start with "en" blocks the dialog; with an empty
        // list the loop is skipped and the result is true.
        List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
        for (Subtype subtype : subtypes) {
            if (!subtype.name.startsWith("en")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Dialog getDialog() {
        // All views are built on the application context, and the window is later attached through
        // the input view's token.
        DialogBuilder builder = new DialogBuilder(App.getInstance());
        View contentView = View.inflate(App.getInstance(), R.layout.dialog_add_india_lang, null);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.lang_list);
        // Two columns, so the four items (three languages and the settings tile) form two rows.
        listView.setLayoutManager(new GridLayoutManager(App.getInstance(), 2));
        mAdapter = new AddLangAdapter(App.getInstance(), mMoreClickListener);
        listView.setAdapter(mAdapter);
        // Divider spacing comes from a dimension resource; the span count 2 matches the layout
        // manager.
        listView.addItemDecoration(new GridViewItemDecoration(App.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.add_lang_divider), 2));

        contentView.findViewById(R.id.dialog_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        builder.customView = contentView;
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        // Not cancelable, so touching outside does nothing; the key listener below still lets the
        // back key close it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it dismisses directly instead of going
                // through the default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        Window window = dialog.getWindow();
        // Without a window or an input view the method returns null and leaves mDialogRef
        // unchanged.
        if (window == null) {
            return null;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        if (inputView == null) {
            return null;
        }
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        // Only ALT_FOCUSABLE_IM is added here, without NOT_FOCUSABLE, so this dialog can take key
        // focus.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialogRef = new WeakReference<>(dialog);
        // Recorded only when a dialog is actually returned.
        StatisticUtil.recordId(100468);
        return dialog;
    }

    /**
     * Opens the subtype settings screen from the application context, which needs NEW_TASK; for
     * every host package but one, CLEAR_TASK is added so the screen starts in a fresh task.
     */
    private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(App.getInstance(), InputMethodSubtypeSettingActivity.class);
            intent.putExtra("entry", false);
            if (TextUtils.equals("com.facemoji.lite.zte", InputViewSwitcher.getInstance().getCurrentPackageName())) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            SafeStarter.start(App.getInstance(), intent);
            StatisticUtil.recordId(100469);
            // Closes the dialog after launching settings, without applying any selection.
            dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Cancel only records a statistic; the dismiss after the switch closes the dialog for
            // every id.
            case R.id.dialog_cancel:
                StatisticUtil.recordId(100471);
                break;
            case R.id.dialog_ok:
                if (mAdapter != null) {
                    List<String> list = mAdapter.getSelectLangs();
                    // With nothing selected a toast is shown, but the dialog still closes.
                    if (list.size() == 0) {
                        ToastManager.getInstance().showToast(R.string.add_no_langs, Toast.LENGTH_SHORT);
                    } else {
                        // Names arrive highest index first, so the subtype made current last is
                        // the lowest selected tile: with tiles 0 and 2 selected the list is
                        // ["hi-en", "hi-abc"] and "hi-abc" ends up current.
                        for (String langName : list) {
                            Subtype subtypeByName = SubtypeManager.getSubtypeByName(langName);
                            // Logged for every selected name, even one with no matching subtype.
                            StatisticUtil.recordValue(200335, langName);
                            if (subtypeByName != null) {
                                SubtypeManager.setCurrentSubtype(subtypeByName);
                                SubtypeManager.markDownloaded(subtypeByName.name);
                                // For each found subtype the dictionary is refreshed against its
                                // base language, after it is made current and marked downloaded.
                                DictionaryUtils.updateDictionary(subtypeByName.name, DictionaryUtils.getBaseLanguage(subtypeByName.name));
                                SubtypeManager.getMixedInputGroups();
                            }
                        }
                        // The whole selection is logged once as its list string, e.g. "[hi-en,
                        // hi-abc]".
                        StatisticUtil.recordValue(200334,
                                list.toString());
                    }
                }
                StatisticUtil.recordId(100470);
                break;
        }
        dismiss();
    }

    /**
     * Catches and prints any exception from dismiss, so a failure there never propagates out of a
     * click handler.
     */
    private void dismiss() {
        try {
            if (mDialogRef != null) {
                Dialog dialog = mDialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Setting the flag on show, not on creation, means a dialog that was built but never
        // displayed does not use up the one-time offer.
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_add_india_language_dialog_show", true);
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.ADD_KBD_LANGUAGE;
    }

    /**
     * Fixed grid of three language tiles plus a trailing settings tile; selection is kept per
     * position in a SparseBooleanArray.
     */
    static class AddLangAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_NORMAL = 0;
        private static final int VIEW_TYPE_ADD = 1;
        /**
         * LANGS_RESID and LANGS are parallel arrays: index i gives both the tile image and the
         * subtype name, so they must keep the same length and order.
         */
        private static final int[] LANGS_RESID = new int[]{
                R.drawable.add_lang_hi_abc,
                R.drawable.add_lang_hi,
                R.drawable.add_lang_hi_en
        };
        private static final String[] LANGS = new String[]{
                "hi-abc", "hi", "hi-en"
        };
        private SparseBooleanArray mSelectedLang;
        private Context mContext;
        private View.OnClickListener mMoreClickListener;

        public AddLangAdapter(Context context, View.OnClickListener listener) {
            mContext = context;
            mSelectedLang = new SparseBooleanArray();
            // Position 0 starts selected, so pressing OK without changes adds "hi-abc".
            mSelectedLang.put(0, true);
            mMoreClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Any type other than VIEW_TYPE_ADD is a language tile with the toggle listener; the
            // add tile gets the settings listener passed in.
            if (viewType != VIEW_TYPE_ADD) {
                itemView = View.inflate(mContext, R.layout.item_add_lang_normal, null);
                itemView.setOnClickListener(mSelectLangClickListener);
            } else {
                itemView = View.inflate(mContext, R.layout.item_add_lang_add, null);
                itemView.setOnClickListener(mMoreClickListener);
            }
            return new AddLangHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AddLangHolder) {
                if (getItemViewType(position) != VIEW_TYPE_ADD) {
                    ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.lang_img);
                    // Position indexes LANGS_RESID directly, which stays in range because the add
                    // tile at the last position skips this branch.
                    imageView.setImageResource(LANGS_RESID[position]);
                    View img = holder.itemView.findViewById(R.id.select_img);
                    img.setSelected(mSelectedLang.get(position));
                }
                // Every tile, including the add tile, carries its position as its tag; the toggle
                // listener reads it back as an int.
                holder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            // Three languages plus the add tile gives 4.
            return LANGS_RESID.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the language array, here 3, is the add tile.
            if (position == LANGS_RESID.length) {
                return VIEW_TYPE_ADD;
            }
            return VIEW_TYPE_NORMAL;
        }

        @NonNull
        public List<String> getSelectLangs() {
            List<String> list = new ArrayList<>();
            // Walks from the last index down, so the list is in reverse tile order.
            for (int index = LANGS.length - 1; index >= 0; index--) {
                if (mSelectedLang.get(index)) {
                    list.add(LANGS[index]);
                }
            }
            return list;
        }

        class AddLangHolder extends RecyclerView.ViewHolder {
            public AddLangHolder(View itemView) {
                super(itemView);
            }
        }

        private View.OnClickListener mSelectLangClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // A position with no entry reads as false.
                boolean isSelected = mSelectedLang.get(position);
                // Flips the entry, e.g. tapping tile 1 twice selects and then deselects it;
                // notifyDataSetChanged rebinds every tile to show the new state.
                mSelectedLang.put(position, !isSelected);
                notifyDataSetChanged();
            }
        };
    }
}
