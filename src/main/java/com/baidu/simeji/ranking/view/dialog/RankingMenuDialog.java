/*
 * Shows a per-item action menu for a ranking entry, with quiz, copy, bookmark and share buttons.
 * showWithCallback stores the entry, a source tag and a weakly held callback on a new fragment and
 * adds it by transaction. onCreateView then fills in the emoji text, stroke text and mark state
 * from that entry. Each button acts on the shared entry and EmojiRankingModel, or opens another
 * dialog, and then dismisses the menu. Copy and bookmark first require the skin to be ready;
 * otherwise they dismiss and ask SkinManager to prepare.
 */
package com.baidu.simeji.ranking.view.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.preferences.SkinProcessPreference;
import com.baidu.simeji.ranking.model.DicRankingData;
import com.baidu.simeji.ranking.model.EmojiRankingModel;
import com.baidu.simeji.ranking.view.container.RankingCategory;
import com.baidu.alredor.ranking.view.container.RankingShareDialog;
import com.baidu.alredor.ranking.view.container.RankingSubDialog;
import com.baidu.simeji.ranking.widget.RankingAdapter;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public final class RankingMenuDialog extends NoTitleDialogFragment {
    /**
     * Set only when the attaching context is a FragmentActivity, and read by the delayed
     * skin-prepare task 100 ms after the menu is dismissed.
     */
    private android.support.v4.app.FragmentActivity activity;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    public Handler handler = new Handler();
    /**
     * Holds the caller's object, not a copy: the mark action changes mIsMarked and mMarkNum on
     * this same instance.
     */
    public DicRankingData rankData;
    public String source;
    /**
     * Weak, so a callback the caller does not keep reachable may be collected and onComplete
     * skipped; show() wraps null here.
     */
    public WeakReference<Callback> callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof android.support.v4.app.FragmentActivity) {
            activity = (android.support.v4.app.FragmentActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.ranking_menu_dialog, null);
        View quizBtn = rootView.findViewById(R.id.btn_quiz);
        View sendBtn = rootView.findViewById(R.id.btn_send);
        View markBtn = rootView.findViewById(R.id.btn_mark);
        View shareBtn = rootView.findViewById(R.id.btn_share);
        quizBtn.setOnClickListener(clickListener);
        sendBtn.setOnClickListener(clickListener);
        markBtn.setOnClickListener(clickListener);
        shareBtn.setOnClickListener(clickListener);

        TextView emojiTv = (TextView) rootView.findViewById(R.id.candidate_text);
        TextView strokeTv = (TextView) rootView.findViewById(R.id.stroke_text);
        // Listeners are already wired; with no entry the menu dismisses itself at once and returns
        // the unfilled layout.
        if (rankData == null) {
            dismissAllowingStateLoss();
            return rootView;
        }

        // An empty candidate or stroke keeps the layout's default text.
        if (!TextUtils.isEmpty(rankData.mCandidate)) {
            emojiTv.setText(rankData.mCandidate);
        }
        if (!TextUtils.isEmpty(rankData.mStroke)) {
            strokeTv.setText(rankData.mStroke);
        }
        // Shows the current bookmark state; the mark button toggles this same selected flag after
        // a change.
        rootView.findViewById(R.id.btn_mark).setSelected(rankData.mIsMarked);
        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // Opens the share dialog only while a fragment manager is available, but dismisses
                // in either case.
                case R.id.btn_quiz:
                    StatisticUtil.recordValue(200202, source);
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        RankingShareDialog.show(fragmentManager, rankData.mIsLocal, rankData.mCandidate,
                                rankData.mStroke, rankData.mIsOwnAdd, source);
                    }
                    dismissAllowingStateLoss();
                    break;
                case R.id.btn_send:
                    // Until the skin is ready nothing is copied and no statistic is recorded; the
                    // menu closes and preparation starts 100 ms later on the handler, using the
                    // attached activity.
                    if (!SkinManager.getInstance().isReady(getContext())) {
                        dismissAllowingStateLoss();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SkinManager.getInstance().prepare(activity);
                            }
                        }, 100);
                        break;
                    }
                    StatisticUtil.recordValue(200294, source);
                    // A clipboard failure is only logged, so the guide or toast and the dismissal
                    // still follow.
                    try {
                        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText(null, rankData.mCandidate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The flag is saved before the guide is shown, so the guide appears on the
                    // first copy only and every later copy shows a toast instead.
                    if (!AlredorMultiProcessPreference.getBooleanPreference(getContext(), "key_copy_guide_show", false)) {
                        AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "key_copy_guide_show", true);
                        CopyGuideDialog guideDialog = new CopyGuideDialog(getActivity());
                        guideDialog.show();
                    } else {
                        ToastManager.getInstance().showToast(R.string.ranking_item_copy_toast, Toast.LENGTH_SHORT);
                    }
                    dismissAllowingStateLoss();
                    break;
                case R.id.btn_mark:
                    // Same skin-ready gate as the copy button.
                    if (!SkinManager.getInstance().isReady(getContext())) {
                        dismissAllowingStateLoss();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SkinManager.getInstance().prepare(activity);
                            }
                        }, 100);
                        break;
                    }
                    // A local word is unmarked, saved and removed from the local list without
                    // changing mMarkNum or the shared count view.
                    if (rankData.mIsLocal) {
                        StatisticUtil.recordId(100297);
                        rankData.mIsMarked = false;
                        EmojiRankingModel.getInstance().saveData(rankData);
                        EmojiRankingModel.getInstance().removeLocalWord(rankData);
                    } else {
                        // Toggles the bookmark and moves the count by one; for example, a marked
                        // entry with 12 marks becomes unmarked with 11. The model then receives
                        // the new count and the saved entry.
                        if (rankData.mIsMarked) {
                            StatisticUtil.recordValue(200206, source);
                            rankData.mIsMarked = false;
                            rankData.mMarkNum--;
                        } else {
                            FacebookDialog.actionDone();
                            StatisticUtil.recordValue(200205, source);
                            rankData.mIsMarked = true;
                            rankData.mMarkNum++;
                        }
                        EmojiRankingModel.getInstance().updateMarkNum(rankData);
                        EmojiRankingModel.getInstance().saveData(rankData);
                        v.setSelected(rankData.mIsMarked);

                        // first bookmark inside a ranking category shows the "my box" guide popup once
                        if (rankData.mIsMarked && getParentFragment() != null && getParentFragment().getParentFragment() != null && getParentFragment().getParentFragment() instanceof RankingCategory) {
                            RankingCategory category = (RankingCategory) getParentFragment().getParentFragment();
                            // The popup is only built here. It is shown from the content view's
                            // message queue by RankingCategory.showGuideRunnable. The key_mybox_emoji_guide flag
                            // is only read in this file.
                            if (category.contentView != null
                                    && !SkinProcessPreference.getBoolean(App.getInstance(), "key_mybox_emoji_guide", false)) {
                                View guideView = LayoutInflater.from(category.getActivity())
                                        .inflate(R.layout.popwindow_emoji_mybox_guide, null);
                                // A new PopupWindow replaces any earlier one on the category each
                                // time this branch runs.
                                category.guidePopupWindow = new PopupWindow();
                                category.guidePopupWindow.setContentView(guideView);
                                category.guidePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                                category.guidePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                category.guidePopupWindow.setFocusable(true);
                                category.contentView.post(category.showGuideRunnable);
                            }
                        }

                        // Writes the formatted new count into the count view the entry holds
                        // weakly, if that view is still alive.
                        if (rankData.sharedTv != null) {
                            TextView textView = rankData.sharedTv.get();
                            if (textView != null) {
                                textView.setText(RankingAdapter.formatCount(rankData.mMarkNum));
                            }
                        }
                    }

                    // Reached for both local and remote entries, after the model has been updated.
                    Callback callback_ = callback.get();
                    if (callback_ != null) {
                        Boolean.toString(rankData.mIsMarked);
                        callback_.onComplete();
                    }
                    dismissAllowingStateLoss();
                    break;

                case R.id.btn_share:
                    // Dismisses before the sub dialog opens; the type passed is 0 for a local word
                    // and 1 otherwise.
                    dismissAllowingStateLoss();
                    final String dispWord = rankData.mCandidate;
                    RankingSubDialog.show(getFragmentManager(), false, (rankData.mIsLocal ? 0 : 1), dispWord, rankData.mStroke);
                    break;
            }
        }
    };


    /**
     * Convenience entry point with no completion callback.
     */
    public static void show(android.support.v4.app.FragmentManager fragmentManager, DicRankingData data, String source) {
        showWithCallback(fragmentManager, data, source, null);
    }

    /**
     * A null entry returns before anything is recorded or shown; the statistic value is 0 for a
     * local word and 1 otherwise.
     */
    public static void showWithCallback(android.support.v4.app.FragmentManager fragmentManager, DicRankingData rankData, String source, Callback callback) {
        if (rankData == null) {
            return;
        }
        //上传统计数据
        StatisticUtil.recordIntValue(200370, rankData.mIsLocal ? 0 : 1);

        RankingMenuDialog menuDialog = new RankingMenuDialog();
        // Fields are set before the transaction so that onCreateView, which runs after commit, can
        // find them.
        menuDialog.rankData = rankData;
        menuDialog.source = source;
        menuDialog.callback = new WeakReference<>(callback);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(menuDialog, "MenuDialogFragment");
        ft.commit();
    }

    /**
     * Notified after a bookmark change has been applied and saved.
     */
    public interface Callback {
        void onComplete();
    }
}
