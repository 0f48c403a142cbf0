/*
 * Gives the "more" footer button a pressed look and opens SkinIndexActivity on release.
 * ACTION_DOWN applies the ranking theme, while ACTION_UP and ACTION_CANCEL restore the inverted
 * theme. Only ACTION_UP records a statistic and starts the activity.
 */
package com.baidu.simeji.ranking.view.like;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.simeji.App;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.util.ThemeViewUtils;

class LikeMoreTouchListener implements View.OnTouchListener {
    final RankingLikePage likePage;

    LikeMoreTouchListener(RankingLikePage likePage) {
        super();
        this.likePage = likePage;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touched view must be a Button, or this cast fails.
        Button moreBtn = (Button) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ThemeViewUtils.applyRankingTheme(moreBtn);
                break;

            case MotionEvent.ACTION_UP:
                // 设置emoji大家爱用的换肤按钮
                ThemeViewUtils.applyInvertedTheme(moreBtn);

                StatisticUtil.recordId(100331);
                Intent intent = new Intent(App.getInstance(), SkinIndexActivity.class);
                intent.putExtra("extra_entry", 8);
                // NEW_TASK is required because the launch goes through the application context
                // rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SafeStarter.start(App.getInstance(), intent);
                break;

            case MotionEvent.ACTION_CANCEL:
                // 设置emoji大家爱用的换肤按钮
                ThemeViewUtils.applyInvertedTheme(moreBtn);
                break;
        }

        // Touches are never consumed, so the button's own touch handling still runs.
        return false;
    }
}
