/*
 * Shows the start layout and at once hands off to AgreeGuideActivity with entry 0, using the
 * new-task and clear-top flags, then finishes itself.
 */
package com.baidu.alredor.settings.guide;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.simeji.base.BaseActivity;
import com.zalbetia.R;
import com.baidu.simeji.settings.guide.AgreeGuideActivity;

public class StartActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Intent intent = new Intent(this, AgreeGuideActivity.class);
        intent.putExtra("extra_entry", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
