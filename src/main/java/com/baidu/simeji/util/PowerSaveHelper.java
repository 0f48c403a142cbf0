package com.baidu.simeji.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.settings.PowerSaveActivity;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.zalbetia.R;

public final class PowerSaveHelper {
    public static boolean isPowerSaveEnabled(Context context) {
        // isPowerSaveMode exists only from API 21, so older devices report false.
        if (Build.VERSION.SDK_INT >= 21) {
            return ((PowerManager) context.getSystemService("power")).isPowerSaveMode();
        }
        return false;
    }

    /**
     * Inflates the power-save notice in the current theme's colours, with a button that opens the
     * battery optimisation settings.
     */
    public static View createPowerSaveView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        View inflate = layoutInflater.inflate(R.layout.layout_power_save, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(com.facebook.R.id.text);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.page_error);
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        if (themeApi != null) {
            int resourceId = themeApi.getResourceId("convenient", "gif_search_hint_color");
            textView.setTextColor(resourceId);
            imageView.setColorFilter(resourceId);
        }
        ((Button) inflate.findViewById(R.id.check)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                Button button = (Button) view;
                // 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Down shows the pressed
                // look, up opens settings, and cancel restores the inverted look.
                switch (motionEvent.getAction()) {
                    case 0:
                        ThemeViewUtils.applyRankingTheme(button);
                        break;
                    case 1:
                        StatisticUtil.recordId(100325);
                        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                        // This is NEW_TASK plus CLEAR_TOP.
                        intent.setFlags(335544320);
                        // Devices without this settings screen get a toast instead of an
                        // exception.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            // Bring the guide screen back on top of the system settings
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    Intent intent = new Intent(context, PowerSaveActivity.class);
                                    // NEW_TASK plus CLEAR_TASK starts the guide as a fresh task.
                                    intent.setFlags(268468224);
                                    context.startActivity(intent);
                                }
                            }, 500);
                            break;
                        }
                        Toast.makeText(context, R.string.toast_enable_inputmethod, 0).show();
                        break;
                    case 3:
                        ThemeViewUtils.applyInvertedTheme(button);
                        break;
                }
                // Returning false leaves the event to the button's own handling.
                return false;
            }
        });
        // The button starts in the unpressed look.
        ThemeViewUtils.applyInvertedTheme((Button) inflate.findViewById(R.id.check));
        return inflate;
    }
}
