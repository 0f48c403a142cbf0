/*
 * Shows the power-save dialog over an invisible, screen-on window and finishes when the dialog
 * reports a click.
 */
package com.baidu.alredor.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.zalbetia.R;

public class PowerSaveActivity extends BaseActivity {
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_power_save);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Replaces the whole flag set, and alpha 0 hides the activity's own window so only the
        // dialog is visible.
        attributes.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        attributes.alpha = 0.0f;
        window.setAttributes(attributes);
        PowerSaveDialog powerSaveDialog = new PowerSaveDialog();
        powerSaveDialog.clickListener = new View.OnClickListener() {
            public final void onClick(View view) {
                // Only the OK button records an event, but every click finishes the activity.
                if (view.getId() == R.id.ok) {
                    StatisticUtil.recordId(100326);
                }
                PowerSaveActivity.this.finish();
            }
        };
        // The dialog is skipped when the base activity's stopped flag is set.
        if (!this.stopped) {
            powerSaveDialog.show(getSupportFragmentManager(), "PowerSaveDialogFragment");
        }
    }
}
