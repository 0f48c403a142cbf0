/*
 * Builds a dialog pinned over the keyboard that offers up to eight languages in a three-column
 * grid, plus a final cell that opens the language settings screen. The constructor fills mData
 * with the current subtype and, unless the current language is English, en_IN, both preselected.
 * It then adds unselected languages for the stored province. Tapping a cell toggles that wrapper's
 * mSelected but refuses to clear the last selected one. Confirming walks mData to enable the
 * selected subtypes. getDialog must run before any click, since it creates mDialogRef, mAdapter
 * and mRecyclerView, which the handlers use.
 */
package com.baidu.alredor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.App;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.region.RegionLanguages;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ThemeViewUtils;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogImp;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogManager;
import com.appcontext.AppContextProvider;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recommend user to select their own languages
 */
public class LanguageRecommendDialog extends KeyboardDialogImp implements View.OnClickListener {
    /**
     * Cap on language cells; together with the add cell this gives nine, filling the
     * three-by-three grid that onBindViewHolder sizes to a third of the list's width and height.
     */
    private static final int MAX_LANGUAGE_COUNT = 8;
    private String mProvince;
    private String[] provinceArrayForMi;
    /**
     * Grid model in display order: adapter position i maps to mData.get(i), and the position one
     * past the end is the add cell.
     */
    private List<SubtypeWrapper> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LanguageAdapter mAdapter;
    private TextView mConfirmTV;
    private ImageView mImgBack;
    private Subtype mCurrentSubtype;
    private WeakReference<Dialog> mDialogRef;
    private View mContainerView;
    private Context mContext;

    class SubtypeWrapper {
        Subtype mSubtype;
        boolean mSelected;

        SubtypeWrapper(Subtype subtype, boolean selected) {
            this.mSubtype = subtype;
            this.mSelected = selected;
        }

        /**
         * Two wrappers are equal only when they hold the very same Subtype object, and mSelected
         * is ignored; initData relies on this through contains to skip repeats.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (!(o instanceof SubtypeWrapper)) return false;
            if (this.mSubtype == ((SubtypeWrapper) o).mSubtype) return true;
            return false;
        }
    }

    public LanguageRecommendDialog(@NonNull Context context) {
        this.mContext = context;
        initData();
    }

    /**
     * Runs from the constructor, so it reads the current subtype and may change the enabled
     * subtypes before any dialog is shown.
     */
    private void initData() {
        mProvince = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.AppContextHolder.getInstance().getContext(), "key_current_province", "");
        if (DebugLog.DEBUG) {
            DebugLog.d("RecommendLang", "province:" + mProvince);
        }
        provinceArrayForMi = RegionLanguages.getLanguages(mProvince);

        mCurrentSubtype = SubtypeManager.getCurrentSubtype();
        mData.add(new SubtypeWrapper(mCurrentSubtype, true));
        // Compares only the language part, so a current en_US or en_IN skips this branch, while
        // for example hi_IN adds en_IN as a second selected entry.
        if (!TextUtils.equals(LocaleUtils.toLocale(mCurrentSubtype.name).getLanguage(), Locale.ENGLISH.getLanguage())) {
            mData.add(new SubtypeWrapper(SubtypeManager.getSubtypeByName("en_IN"), true));
            // This takes effect at once, not on confirm.
            setEnableEnLanguage();
        }

        // Stops at whichever comes first: the end of the province list or eight entries. Example:
        // with hi_IN and en_IN already present, at most six province languages are appended, and a
        // language already in the list is skipped without using up a slot.
        for (int i = 0; i < provinceArrayForMi.length && mData.size() < MAX_LANGUAGE_COUNT; i++) {
            Subtype subtype = SubtypeManager.getSubtypeByName(provinceArrayForMi[i]);
            SubtypeWrapper wrapper = new SubtypeWrapper(subtype, false);
            if (!mData.contains(wrapper)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("RecommendLang", "lang:" + provinceArrayForMi[i]);
                    DebugLog.d("RecommendLang", "i:" + String.valueOf(i));
                }
                mData.add(wrapper);
            }
        }
    }

    /**
     * If en_US is among the enabled subtypes, replaces it with en_IN at the first match; if en_US
     * is not enabled, nothing changes.
     */
    private void setEnableEnLanguage() {
        List<Subtype> subtypes = SubtypeManager.getEnabledSubtypes();
        if (!subtypes.isEmpty()) {
            int n = subtypes.size();
            for (int i = 0; i < n; i++) {
                Subtype subtype = subtypes.get(i);
                if ("en_US".equals(LocaleUtils.toLocale(subtype.name).toString())) {
                    SubtypeManager.disableSubtype(subtype);
                    SubtypeManager.enableSubtype(SubtypeManager.getSubtypeByName("en_IN"));
                    break;
                }
            }
        }
    }

    /**
     * 确认修改时启用的语言
     * 从后往前启用语言
     */
    private void onConfirmClicked() {
        // en_US is turned off unless it is the current subtype itself.
        if (!TextUtils.equals(LocaleUtils.toLocale(mCurrentSubtype.name).toString(), "en_US")) {
            SubtypeManager.disableSubtype(SubtypeManager.getSubtypeByName("en_US"));
        }
        //Statistics
        String region = RegionLanguages.resolveRegion(mProvince);
        // An unselected entry is disabled only when it is the current subtype, and other
        // unselected candidates keep whatever state they had. Each enabled entry logs
        // region|locale.
        for (int i = mData.size() - 1; i >= 0; i--) {
            SubtypeWrapper w = mData.get(i);
            if (w != null) {
                if (w.mSelected) {
                    SubtypeManager.enableSubtype(w.mSubtype);
                    StatisticLogger.logEvent(200915, region + "|" + LocaleUtils.toLocale(w.mSubtype.name));
                } else {
                    if (w.mSubtype == mCurrentSubtype) {
                        SubtypeManager.disableSubtype(mCurrentSubtype);
                    }
                }
            }
        }

        // The guide flag is written only while it is still unset (-1), so an existing value is
        // never overwritten.
        if (SubtypeManager.getEnabledSubtypes().size() >= 2 && MainProcessPreference.getInt(mContext, "key_show_space_guide", -1) == -1) {
            //If more than 1 language enabled,the space bar guide will be set up.
            MainProcessPreference.putInt(mContext, "key_show_space_guide", 1);
        }
        // The dialog is dismissed first, and the next two calls then run against the newly enabled
        // set of subtypes.
        mDialogRef.get().dismiss();
        SubtypeManager.getMixedInputGroups();
        InputViewSwitcher.getInstance().mainKeyboardView.releaseBuffer();

        StatisticLogger.logEventById(101302);
    }

    /**
     * Starts the subtype settings screen from the application context, hence NEW_TASK. For the one
     * listed editor package the existing task is kept; otherwise CLEAR_TASK also applies. The
     * resolved region is logged.
     */
    private void onAddClicked() {
        Intent intent = new Intent(App.getInstance(), InputMethodSubtypeSettingActivity.class);
        intent.putExtra("entry", false);
        if (InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName.equals("com.facemoji.lite.zte")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        SafeStarter.start(App.getInstance(), intent);
        StatisticLogger.logEvent(200914, RegionLanguages.resolveRegion(mProvince));
    }

    /**
     * The tag is the adapter position stored by onBindViewHolder, and views without an Integer tag
     * are ignored.
     */
    private void onLanguageClicked(View view) {
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int position = (int) tag;
        SubtypeWrapper wrapper = mData.get(position);
        // Clearing is refused when no other entry is selected. Example: with only entry 0
        // selected, tapping it shows the toast and leaves it selected; after tapping entry 2,
        // entry 0 can be cleared.
        if (wrapper.mSelected) {
            boolean hasOther = false;
            for (SubtypeWrapper w : mData) {
                if (wrapper == w) {
                    continue;
                }
                if (w.mSelected) {
                    hasOther = true;
                    break;
                }
            }
            if (!hasOther) {
                Toast.makeText(mContext, R.string.language_keep_one, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        wrapper.mSelected = !wrapper.mSelected;
        // Rebinds just this cell so its text color, check mark and selected state match the model.
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Single listener for the confirm and back buttons, each language text and the add cell,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.add) {
            onAddClicked();
        } else if (vId == R.id.confirm) {
            onConfirmClicked();
        } else if (vId == R.id.img_back) {
            mDialogRef.get().dismiss();
        } else if (vId == R.id.language) {
            onLanguageClicked(v);
        }
    }

    @Override
    public Dialog getDialog() {
        // Creates a fresh view tree and dialog on each call, replacing the references the click
        // handlers use.
        mContainerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_language_recommend, null);
        Dialog dialog = new Dialog(mContext, R.style.DialogSlideAnimation);
        mDialogRef = new WeakReference<Dialog>(dialog);
        dialog.setContentView(mContainerView);
        dialog.setCanceledOnTouchOutside(false);

        mRecyclerView = (RecyclerView) mContainerView.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mAdapter = new LanguageAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mConfirmTV = (TextView) mContainerView.findViewById(R.id.confirm);
        mConfirmTV.setOnClickListener(this);

        mImgBack = (ImageView) mContainerView.findViewById(R.id.img_back);
        ThemeViewUtils.applyTextColorFilter(mImgBack);
        mImgBack.setOnClickListener(this);

        // Places the dialog over the keyboard. It is attached to the keyboard view's window token,
        // pinned to the bottom, screen-wide and as tall as the keyboard plus its bottom padding,
        // and the window takes no key input focus.
        Window window = dialog.getWindow();
        window.setWindowAnimations(0);
        MainKeyboardView keyboardView = InputViewSwitcher.getInstance().mainKeyboardView;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.token = keyboardView.getWindowToken();
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attributes.gravity = Gravity.BOTTOM;
        attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        attributes.width = KeyboardHeightManager.getScreenWidth(mContext);
        attributes.height = KeyboardHeightManager.getMainKeyboardHeight(mContext) + KeyboardHeightManager.getBottomPadding(mContext);
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.DialogSlideAnimation);
        return dialog;
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.LANGUAGE_RECOMMEND;
    }

    class LanguageAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_LANGUAGE = 1;
        private static final int VIEW_TYPE_ADD = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_LANGUAGE) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_language_grid, null);
                return new LanguageViewHolder(view);
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_grid, null);
            return new LanguageAddHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup.LayoutParams params;
            if (holder instanceof LanguageViewHolder) {
                params = holder.itemView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Each cell is a third of the list's current width and height, so three rows of
                // three fill the list.
                params.width = mRecyclerView.getWidth() / 3;
                params.height = mRecyclerView.getHeight() / 3;
                holder.itemView.setLayoutParams(params);
                LanguageViewHolder h = (LanguageViewHolder) holder;
                h.mText.setText(SubtypeManager.getSubtypeLanguagePart(mData.get(position).mSubtype));

                h.mText.setBackgroundResource(R.drawable.background_item_language_grid);
                // Stores the position on the text view so onLanguageClicked can find its wrapper.
                h.mText.setTag(position);
                h.mText.setSelected(mData.get(position).mSelected);
                // Selected cells show the check mark and blue text; the others hide it and use
                // dark text.
                if (mData.get(position).mSelected) {
                    h.mImageChoose.setVisibility(View.VISIBLE);
                    h.mText.setTextColor(0xFF0091DC);
                } else {
                    h.mImageChoose.setVisibility(View.GONE);
                    h.mText.setTextColor(0xFF1F1F1F);
                }
            } else if (holder instanceof LanguageAddHolder) {
                params = holder.itemView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                params.width = mRecyclerView.getWidth() / 3;
                params.height = mRecyclerView.getHeight() / 3;
                holder.itemView.setLayoutParams(params);
                LanguageAddHolder h = (LanguageAddHolder) holder;
                h.mImgIcon.setColorFilter(0xFF1F1F1F);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position, mData.size(), is the add cell; for example, five languages occupy
            // positions 0–4 and the add cell is at 5.
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_ADD;
            }
            return VIEW_TYPE_LANGUAGE;
        }

        @Override
        public int getItemCount() {
            return mData.size() + 1;
        }
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ImageView mImageChoose;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.language);
            mImageChoose = (ImageView) itemView.findViewById(R.id.img_choose);

            mText.setOnClickListener(LanguageRecommendDialog.this);
            //ACTION_UP时设置TextView Selected == true
            mText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView tv = (TextView) v;
                    // Marks the text selected when the finger lifts. Returning false lets the
                    // click still reach onClick, whose rebind then sets the selected state from
                    // the model.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        tv.setSelected(true);
                    }
                    return false;
                }
            });
        }
    }

    class LanguageAddHolder extends RecyclerView.ViewHolder {
        View mAdd;
        public ImageView mImgIcon;

        public LanguageAddHolder(View itemView) {
            super(itemView);
            mImgIcon = (ImageView) itemView.findViewById(R.id.img_add);
            mAdd = itemView.findViewById(R.id.add);
            // The add cell's click reaches onClick through R.id.add, which opens the settings
            // screen.
            mAdd.setOnClickListener(LanguageRecommendDialog.this);
        }
    }
}
