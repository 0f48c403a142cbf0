package com.baidu.simeji.ranking.view.container;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.base.BaseActivity;

/**
 * The rankings of one tag: hosts RankingTagPagerFragment, which reads the tag ("tag_name") and
 * its banner ("sub_banner", "sub_banner_link") from this activity's intent. The tag is the title.
 */
public class RankingTagActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tagName = getIntent() == null ? null : getIntent().getStringExtra("tag_name");
        if (!TextUtils.isEmpty(tagName)) {
            setTitle(tagName);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RankingTagPagerFragment(), RankingTagPagerFragment.TAG)
                    .commit();
        }
    }
}
