/*
 * Detects the system battery saver and builds a themed hint view with a button that sends the user
 * to the battery-optimization settings. createPowerSaveView inflates the layout, tints its text
 * and image from the current theme, and attaches a touch listener to the button. The listener
 * swaps button themes on press and on cancel. On release it opens the system screen, then reopens
 * PowerSaveActivity half a second later.
 */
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
    /**
     * isPowerSaveMode exists from API 21 on; older versions always report false.
     */
    public static boolean isPowerSaveEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        }
        return false;
    }

    public static View createPowerSaveView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // This parent context is captured by the touch listener and the delayed runnable, so both
        // start activities from it.
        Context context = viewGroup.getContext();
        View powerSaveView = layoutInflater.inflate(R.layout.layout_power_save, viewGroup, false);
        TextView textView = (TextView) powerSaveView.findViewById(com.facebook.R.id.text);
        ImageView imageView = (ImageView) powerSaveView.findViewById(R.id.page_error);
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        if (themeApi != null) {
            // The same theme resource value is used both as the text colour and as the image's
            // colour filter.
            int resourceId = themeApi.getResourceId("convenient", "gif_search_hint_color");
            textView.setTextColor(resourceId);
            imageView.setColorFilter(resourceId);
        }
        ((Button) powerSaveView.findViewById(R.id.check)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                Button button = (Button) view;
                // Down shows the pressed look, up opens settings, and cancel restores the inverted
                // look.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ThemeViewUtils.applyRankingTheme(button);
                        break;
                    case MotionEvent.ACTION_UP:
                        StatisticUtil.recordId(100325);
                        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // resolveActivity checks that some activity handles the settings action;
                        // without one, a toast is shown rather than calling startActivity, which
                        // would throw.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            // The Handler created next binds to the looper of the thread
                            // delivering the touch, and it posts the return to PowerSaveActivity
                            // 500 ms after settings opens.
                            context.startActivity(intent);
                            // Bring the guide screen back on top of the system settings
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    Intent intent = new Intent(context, PowerSaveActivity.class);
                                    // NEW_TASK together with CLEAR_TASK starts the guide activity
                                    // in a fresh task, clearing whatever that task held.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                }
                            }, 500);
                            break;
                        }
                        Toast.makeText(context, R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ThemeViewUtils.applyInvertedTheme(button);
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // The button starts in the inverted theme, the same look that ACTION_CANCEL restores.
        ThemeViewUtils.applyInvertedTheme((Button) powerSaveView.findViewById(R.id.check));
        return powerSaveView;
    }
}
