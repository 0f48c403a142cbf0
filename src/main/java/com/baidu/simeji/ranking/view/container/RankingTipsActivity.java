/*
 * Shows the rankings' help text under its own title, in a text view built in code, padded 16 dp on
 * every side at 15 sp, inside a scroll view.
 */
package com.baidu.simeji.ranking.view.container;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.base.BaseActivity;
import com.zalbetia.R;

/**
 * How the emoji rankings work, opened from the tips banner of the box.
 */
public class RankingTipsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ranking_tips_title);
        // 16 dp converted to pixels for this screen's density, used on all four sides.
        int padding = DisplayUtils.dipToPx(this, 16);
        ScrollView scrollView = new ScrollView(this);
        TextView content = new TextView(this);
        content.setPadding(padding, padding, padding, padding);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setText(R.string.ranking_tips_content);
        // The scroll view lets long help text scroll on small screens.
        scrollView.addView(content);
        setContentView(scrollView);
    }
}
