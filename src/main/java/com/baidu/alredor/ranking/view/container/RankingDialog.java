/*
 * Builds its view in code from the arguments that show stores: badge image, "No.n" line, emoji and
 * text, stacked vertically and centered horizontally. show commits with state loss allowed, so it
 * can still be called after the host has saved its state. A tap anywhere on the root dismisses the
 * dialog the same way.
 */
package com.baidu.alredor.ranking.view.container;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.widget.MockEmojiTextView;
import com.zalbetia.R;

/**
 * Tells the user that one of their emoji combinations has made a ranking: its place, the badge of
 * the list (1 top, 2 latest, 3 trending, as RankNotificationBean.getRankType gives them), the emoji
 * and its text. A tap closes it.
 */
public class RankingDialog extends DialogFragment {
    private static final String TAG = "RankingDialog";

    public static void show(FragmentManager fragmentManager, int rank, int type, String emoji, String strokeTxt) {
        RankingDialog dialog = new RankingDialog();
        Bundle args = new Bundle();
        args.putInt("rank", rank);
        args.putInt("type", type);
        args.putString("emoji", emoji);
        args.putString("stroke_txt", strokeTxt);
        dialog.setArguments(args);
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog. The title bar has to be
        // removed before the content is set.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Missing arguments fall back to the defaults below. A rank and type of -1 hide the number
        // and the badge, and empty strings are used for the emoji and the text.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        int rank = args.getInt("rank", -1);
        int type = args.getInt("type", -1);
        int padding = DisplayUtils.dipToPx(inflater.getContext(), 20);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        // getBadge gives 0 for any type outside 1 to 3, for example -1, and then no image view is
        // added.
        int badge = getBadge(type);
        if (badge != 0) {
            ImageView badgeView = new ImageView(inflater.getContext());
            badgeView.setImageResource(badge);
            root.addView(badgeView);
        }
        // A rank of 0 or below hides the line; rank 3 shows "No.3".
        if (rank > 0) {
            TextView rankView = new TextView(inflater.getContext());
            rankView.setText(String.format("No.%1$d", rank));
            rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            root.addView(rankView);
        }
        MockEmojiTextView emojiView = new MockEmojiTextView(inflater.getContext());
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        emojiView.setText(args.getString("emoji", ""));
        root.addView(emojiView);
        TextView strokeView = new TextView(inflater.getContext());
        strokeView.setText(args.getString("stroke_txt", ""));
        root.addView(strokeView);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }

    /**
     * 0 is never a valid resource id, so it stands for no badge.
     */
    private static int getBadge(int type) {
        switch (type) {
            case 1:
                return R.drawable.badge_top;
            case 2:
                return R.drawable.badge_new;
            case 3:
                return R.drawable.badge_trending;
            default:
                return 0;
        }
    }
}
