package com.baidu.alredor.inputview.convenient.spoof;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.alredor.common.start.StartHelper;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.funnyimoji.FunnyImojiActivity;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

/**
 * Guide page that leads from the keyboard to FunnyImojiActivity. Null color fields mean the colors
 * come from the current theme.
 */
public final class MemesGuidePanel
        extends BaseConvenientPage {

    private Integer btnColor;

    private int clickStatId = 100156;

    private int layoutRes = R.layout.layout_spoof_memes_guide;

    private Integer pressTextColor;

    private Integer textColor;

    /**
     * Messenger variant. The byte argument is unused and only selects this constructor, which
     * fixes the layout, the colors and the click statistic id.
     */
    public MemesGuidePanel(byte b) {
        this.layoutRes = R.layout.layout_spoof_memes_guide_messenger;
        this.btnColor = 0xFF62C8F8;
        this.textColor = 0xFF83848D;
        this.pressTextColor = 0xFFFFFFFF;
        this.clickStatId = 100268;
    }

    @Override
    public final View createView(Context paramContext) {
        View view = View.inflate(paramContext, this.layoutRes, null);
        ((AnimationDrawable) ((SimpleDraweeView) view.findViewById(R.id.img)).getBackground()).start();
        TextView textView1 = (TextView)view.findViewById(com.facebook.R.id.title);
        TextView textView2 = (TextView)view.findViewById(R.id.tip);
        Button button = (Button)view.findViewById(R.id.go);
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        int j;
        if (this.btnColor != null) {
            j = this.btnColor;
        } else {
            j = themeApi.getResourceId("convenient", "memes_guide_btn_color");
        }
        int i;
        if (this.textColor != null) {
            i = this.textColor;
        } else {
            i = themeApi.getResourceId("convenient", "memes_guide_text_color");
        }
        textView1.setTextColor(i);
        textView2.setTextColor(i);
        // Button text and outline share one color. Only a GradientDrawable background gets the 1
        // dp stroke.
        button.setTextColor(j);
        Drawable drawable = button.getBackground();
        if (drawable instanceof GradientDrawable)
            ((GradientDrawable)drawable).setStroke(DisplayUtils.dipToPx(paramContext, 1.0F), j);
        // Colors are looked up again on every touch, so a theme change made after creation is
        // picked up.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View param1View, MotionEvent param1MotionEvent) {
                // Every path returns false, which leaves the event to the button's own handling.
                if (!(param1View instanceof Button))
                    return false;
                Button button = (Button)param1View;
                ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
                int i;
                if (MemesGuidePanel.this.btnColor != null) {
                    i = MemesGuidePanel.this.btnColor;
                } else {
                    i = themeApi.getResourceId("convenient", "memes_guide_btn_color");
                }
                int action = param1MotionEvent.getAction();
                // 3 is ACTION_CANCEL: restore the idle look without launching anything.
                if (action != 3) {
                    switch (action) {
                        // Other actions, such as moves, leave the look unchanged.
                        default:
                            return false;
                        // ACTION_DOWN fills the background with the button color and switches to
                        // the pressed text color.
                        case 0:
                            Drawable drawable1 = button.getBackground();
                            if (drawable1 instanceof GradientDrawable) {
                                GradientDrawable gradientDrawable1 = (GradientDrawable) drawable1;
                                gradientDrawable1.setStroke(DisplayUtils.dipToPx(button.getContext(), 1.0F), i);
                                gradientDrawable1.setColor(i);
                            }
                            button.setTextColor(MemesGuidePanel.this.pressTextColor != null
                                    ? MemesGuidePanel.this.pressTextColor.intValue()
                                    : themeApi.getResourceId("convenient", "convenient_btn_press_text_color"));
                            break;
                        // ACTION_UP restores the idle look with a transparent fill, then opens
                        // FunnyImojiActivity. Every up event launches it.
                        case 1:
                            StatisticUtil.recordId(MemesGuidePanel.this.clickStatId);
                            Drawable drawable2 = button.getBackground();
                            if (drawable2 instanceof GradientDrawable) {
                                GradientDrawable gradientDrawable2 = (GradientDrawable) drawable2;
                                gradientDrawable2.setStroke(DisplayUtils.dipToPx(button.getContext(), 1.0F), i);
                                gradientDrawable2.setColor(0);
                            }
                            button.setTextColor(i);
                            Intent intent = new Intent(param1View.getContext(), FunnyImojiActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK, which is required to start an activity from
                            // a context that is not an activity.
                            intent.setFlags(268435456);
                            intent.putExtra("key_from_memes_guide", true);
                            StartHelper.start(param1View.getContext(), intent, null);
                            return false;
                    }
                } else {
                    Drawable drawable = button.getBackground();
                    if (drawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        gradientDrawable.setStroke(DisplayUtils.dipToPx(button.getContext(), 1.0F), i);
                        gradientDrawable.setColor(0);
                    }
                    button.setTextColor(i);
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Both overrides do nothing, so this page keeps its scroll bar state as inflated.
     */
    @Override
    public final void setCanAwakenScrollBars2(boolean paramBoolean) {}

    @Override
    public final void setVerticalScrollBarEnabled(boolean paramBoolean) {}

    public MemesGuidePanel() {
    }
}
