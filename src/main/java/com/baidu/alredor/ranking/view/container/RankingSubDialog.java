/*
 * Shows a dialog after a ranking entry is submitted, with an emoji, an optional stroke line and
 * one of two message texts. show() puts the flags and texts into the arguments. onCreateView sets
 * the share stat ids, file name and message on the base class, fills the views from the arguments
 * and records a display stat. It then has the base class bind the share buttons.
 */
package com.baidu.alredor.ranking.view.container;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.widget.MockEmojiTextView;
import com.baidu.simeji.widget.ScaleTextView;
import com.zalbetia.R;
import com.baidu.simeji.ranking.view.container.AbstractShareRankingFragment;

public final class RankingSubDialog extends AbstractShareRankingFragment {
    private static final int[] contentResIds = new int[]{
            R.string.ranking_sub_dialog_content_me,
            R.string.ranking_sub_dialog_content_other
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fields of AbstractShareRankingFragment, set before bindShareButtons wires the buttons
        // that use them.
        shareStatId = 200420;
        shareFileName = "ranking_share_image_" + System.currentTimeMillis() + ".png";
        clickStatId = 200372;

        View rootView = View.inflate(getContext(), R.layout.ranking_sub_dialog, null);

        final TextView title = (TextView) rootView.findViewById(R.id.txt_title);
        title.setText(String.format(getResources().getString(R.string.ranking_sub_dialog_submitted), "\uD83C\uDF89", "\uD83C\uDF89"));

        MockEmojiTextView content = (MockEmojiTextView) rootView.findViewById(R.id.txt_content);
        MockEmojiTextView candidate = (MockEmojiTextView) rootView.findViewById(R.id.candidate_text);
        ScaleTextView stroke = (ScaleTextView) rootView.findViewById(R.id.stroke_text);

        Bundle bundle = getArguments();
        boolean showTitle = bundle.getBoolean("showtitle", false);
        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // Index 0 chooses the "me" texts and 1 the "other" texts. Any other value leaves the
        // content empty and shareMessage as the base class holds it.
        int index = bundle.getInt("content_index", 0);
        String contenttxt = "";
        if (index == 0) {
            contenttxt = String.format(getResources().getString(contentResIds[0]), "\uD83D\uDE0E", "\uD83D\uDCAF");
            shareMessage = String.format(getResources().getString(R.string.ranking_sub_dialog_share_txt_me), "\uD83D\uDC7B", "\uD83D\uDC95")
                    + "https://play.google.com/store/apps/details?id=com.zalbetia&referrer=shareRankingEmojis";
        } else if (index == 1) {
            contenttxt = String.format(getResources().getString(contentResIds[1]), "\uD83D\uDC6D", "\uD83D\uDE18");
            shareMessage = String.format(getResources().getString(R.string.ranking_sub_dialog_share_txt_other), "\uD83D\uDDE3")
                    + "https://play.google.com/store/apps/details?id=com.zalbetia&referrer=shareRankingEmojis";
        }

        content.setText(contenttxt);
        candidate.setText(bundle.getString("emoji", ""));
        String stroketxt = bundle.getString("stroke_txt", "");
        // An empty stroke text keeps whatever the layout gives the stroke view.
        if (!TextUtils.isEmpty(stroketxt)) {
            stroke.setText(stroketxt);
        }

        // 弹框被展示的埋点
        int displayStatId = showTitle ? 2 : index;
        StatisticUtil.recordIntValue(200371, displayStatId);

        bindShareButtons(rootView, shareClickListener);

        return rootView;
    }

    /**
     * Puts the arguments under the keys onCreateView reads and adds the fragment by tag without a
     * container.
     */
    public static void show(final android.support.v4.app.FragmentManager fbm, boolean show, int index, String emoji, String stroketxt) {
        RankingSubDialog dialog = new RankingSubDialog();
        Bundle args = new Bundle();
        args.putBoolean("showtitle", show);
        args.putInt("content_index", index);
        args.putString("emoji", emoji);
        args.putString("stroke_txt", stroketxt);
        dialog.setArguments(args);

        FragmentTransaction trans = fbm.beginTransaction();
        trans.add(dialog, "RankingSharedSubDialog");
        trans.commit();
    }
}
