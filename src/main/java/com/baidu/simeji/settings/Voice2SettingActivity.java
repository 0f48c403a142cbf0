/*
 * Hosts Voice2SettingDialog in an invisible window. It keeps the screen on, sets the window alpha
 * to 0 and shows the dialog. Any click on the dialog finishes the activity, and a click on the ok
 * button also logs an id.
 */
package com.baidu.simeji.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.zalbetia.R;
import com.baidu.alredor.settings.Voice2SettingDialog;

public class Voice2SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_setting);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Plain assignment replaces every existing window flag with keep-screen-on alone.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.alpha = 0;
        window.setAttributes(layoutParams);
        final Voice2SettingDialog dialog = new Voice2SettingDialog();
        // Every click ends the activity; only a view with id ok also logs 100485.
        dialog.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ok) {
                    StatisticUtil.recordId(100485);
                }
                finish();
            }
        };
        // The dialog is shown and its display is counted together, only while stopped is false.
        if (!stopped) {
            StatisticUtil.recordId(100484);
            dialog.show(getSupportFragmentManager(), "Voice2SettingFragment");
        }
    }
}
