/*
 * Keyboard page that shows an animated guide with a title, a tip and one button that opens
 * FunnyImojiActivity. createView inflates the chosen layout, starts the image's frame animation,
 * colours both texts and the button outline, and attaches a touch listener. That listener repaints
 * the button while it is held, restores it on release or cancel, and on release records a
 * statistic and starts the activity. Each colour comes from its field when set, otherwise from the
 * current theme under the "convenient" group. The no-argument constructor leaves the colours null;
 * the byte constructor fixes them and swaps the layout and statistic id.
 */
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

public final class MemesGuidePanel
        extends BaseConvenientPage {

    /**
     * Button text and outline colour; null means the theme value memes_guide_btn_color is read
     * instead, both in createView and again on every touch.
     */
    private Integer btnColor;

    /**
     * Statistic id recorded on each ACTION_UP; the byte constructor replaces this default.
     */
    private int clickStatId = 100156;

    private int layoutRes = R.layout.layout_spoof_memes_guide;

    /**
     * Text colour while the button is held down; null falls back to the theme's
     * convenient_btn_press_text_color.
     */
    private Integer pressTextColor;

    /**
     * Colour for the title and tip texts; null falls back to the theme's memes_guide_text_color.
     */
    private Integer textColor;

    /**
     * The byte argument is never read; choosing this constructor only selects the messenger
     * layout, fixed colour constants and a different statistic id, so none of these colours is
     * taken from the theme.
     */
    public MemesGuidePanel(byte b) {
        this.layoutRes = R.layout.layout_spoof_memes_guide_messenger;
        this.btnColor = 0xFF62C8F8;
        this.textColor = 0xFF83848D;
        this.pressTextColor = 0xFFFFFFFF;
        this.clickStatId = 100268;
    }

    @Override
    public final View createView(Context context) {
        View view = View.inflate(context, this.layoutRes, null);
        ((AnimationDrawable) ((SimpleDraweeView) view.findViewById(R.id.img)).getBackground()).start();
        TextView titleView = (TextView)view.findViewById(com.facebook.R.id.title);
        TextView tipView = (TextView)view.findViewById(R.id.tip);
        Button button = (Button)view.findViewById(R.id.go);
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        int buttonColor;
        if (this.btnColor != null) {
            buttonColor = this.btnColor;
        } else {
            buttonColor = themeApi.getResourceId("convenient", "memes_guide_btn_color");
        }
        int textColor;
        if (this.textColor != null) {
            textColor = this.textColor;
        } else {
            textColor = themeApi.getResourceId("convenient", "memes_guide_text_color");
        }
        titleView.setTextColor(textColor);
        tipView.setTextColor(textColor);
        button.setTextColor(buttonColor);
        // Only a GradientDrawable background gets the 1dp outline in the button colour; any other
        // background keeps its own look.
        Drawable drawable = button.getBackground();
        if (drawable instanceof GradientDrawable)
            ((GradientDrawable)drawable).setStroke(DisplayUtils.dipToPx(context, 1.0F), buttonColor);
        // Every branch of this listener returns false, so the touch is never consumed and the
        // button's normal handling still runs after each repaint.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (!(v instanceof Button))
                    return false;
                Button button = (Button)v;
                // The colour is looked up again on each event rather than captured from
                // createView, so with btnColor null the theme current at touch time is used.
                ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
                int buttonColor;
                if (MemesGuidePanel.this.btnColor != null) {
                    buttonColor = MemesGuidePanel.this.btnColor;
                } else {
                    buttonColor = themeApi.getResourceId("convenient", "memes_guide_btn_color");
                }
                int action = event.getAction();
                // ACTION_CANCEL restores the idle look without launching anything.
                if (action != MotionEvent.ACTION_CANCEL) {
                    // Only ACTION_DOWN and ACTION_UP are handled here; moves and any other action
                    // fall to default and return without touching the button.
                    switch (action) {
                        default:
                            return false;
                        case MotionEvent.ACTION_DOWN:
                            // Pressed look: the background is filled with the button colour and
                            // the text takes the press colour, the reverse of the outline-only
                            // idle style.
                            Drawable drawable1 = button.getBackground();
                            if (drawable1 instanceof GradientDrawable) {
                                GradientDrawable gradientDrawable1 = (GradientDrawable) drawable1;
                                gradientDrawable1.setStroke(DisplayUtils.dipToPx(button.getContext(), 1.0F), buttonColor);
                                gradientDrawable1.setColor(buttonColor);
                            }
                            button.setTextColor(MemesGuidePanel.this.pressTextColor != null
                                    ? MemesGuidePanel.this.pressTextColor.intValue()
                                    : themeApi.getResourceId("convenient", "convenient_btn_press_text_color"));
                            break;
                        case MotionEvent.ACTION_UP:
                            // Release counts as the click: the statistic is recorded, the idle
                            // look is restored, then the activity is started.
                            StatisticUtil.recordId(MemesGuidePanel.this.clickStatId);
                            Drawable drawable2 = button.getBackground();
                            if (drawable2 instanceof GradientDrawable) {
                                GradientDrawable gradientDrawable2 = (GradientDrawable) drawable2;
                                gradientDrawable2.setStroke(DisplayUtils.dipToPx(button.getContext(), 1.0F), buttonColor);
                                // Colour 0 is fully transparent, so only the outline remains,
                                // matching the look set in createView.
                                gradientDrawable2.setColor(0);
                            }
                            button.setTextColor(buttonColor);
                            Intent intent = new Intent(v.getContext(), FunnyImojiActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from
                            // a non-Activity context, which the view's context may be.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("key_from_memes_guide", true);
                            StartHelper.start(v.getContext(), intent, null);
                            return false;
                    }
                } else {
                    Drawable drawable = button.getBackground();
                    if (drawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        gradientDrawable.setStroke(DisplayUtils.dipToPx(button.getContext(), 1.0F), buttonColor);
                        gradientDrawable.setColor(0);
                    }
                    button.setTextColor(buttonColor);
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Left empty, so scroll-bar requests made through this page change nothing.
     */
    @Override
    public final void setCanAwakenScrollBars(boolean enabled) {}

    @Override
    public final void setVerticalScrollBarEnabled(boolean enabled) {}

    /**
     * Keeps the field defaults: the standard guide layout, statistic id 100156 and null colours,
     * so every colour comes from the current theme.
     */
    public MemesGuidePanel() {
    }
}
