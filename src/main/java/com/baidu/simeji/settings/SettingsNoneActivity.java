/*
 * Forwards at once to GuidingForUserActivity with entry extra 0 in a new task, clearing the
 * existing one, then finishes, so it never shows content of its own.
 */
package com.baidu.simeji.settings;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.settings.guide.GuidingForUserActivity;

public class SettingsNoneActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GuidingForUserActivity.class);
        intent.putExtra("extra_entry", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
