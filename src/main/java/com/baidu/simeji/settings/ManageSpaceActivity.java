/*
 * Lets the user tick a cache option and then either clear data through ExternalStrageUtil or
 * cancel. Both buttons close the screen, while tapping the cache row only toggles its checkbox.
 */
package com.baidu.simeji.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.zalbetia.R;

public class ManageSpaceActivity extends BaseActivity implements View.OnClickListener{

    CheckBox cacheCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managespace);
        findViewById(R.id.cache).setOnClickListener(this);
        // The checkbox is taken as the second child of the cache row, so this depends on the
        // layout keeping it at index 1.
        cacheCheckBox = (CheckBox)((ViewGroup)findViewById(R.id.cache)).getChildAt(1);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cache:
                // The whole row acts as the toggle, so a tap anywhere on it flips the checkbox.
                cacheCheckBox.setChecked(!cacheCheckBox.isChecked());
                break;

            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_clear:
                // Data is cleared only when the box is ticked; the screen closes either way.
                if (cacheCheckBox.isChecked())
                    ExternalStrageUtil.clearData(ManageSpaceActivity.this);
                finish();
                break;

            default:
                break;
        }
    }
}
