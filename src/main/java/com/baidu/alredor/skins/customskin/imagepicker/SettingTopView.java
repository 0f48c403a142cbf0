/*
 * A title bar view that inflates its own layout into this LinearLayout, with a back icon, a title,
 * and a right-side icon or text. The title text and the optional right icon come from XML
 * attributes. Later calls set images, listeners, texts and colors, and most setters skip a view
 * the layout lacks.
 */
package com.baidu.alredor.skins.customskin.imagepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetia.R;

public class SettingTopView  extends LinearLayout {
    private ImageView backIcon;
    private ImageView rightIcon;
    private TextView rightText;
    private TextView titleText;
    private View layoutRoot;

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads settingTitle and settingRightIcon from the XML attributes.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.SettingTop);
        // Inflated with no parent, so the layout root's own layout params are dropped and addView
        // gives it default LinearLayout params.
        layoutRoot = LayoutInflater.from(context).inflate(R.layout.layout_setting_top, null);
        addView(layoutRoot);
        backIcon = (ImageView) layoutRoot.findViewById(R.id.setting_title_back);

        titleText = (TextView) layoutRoot.findViewById(R.id.setting_title_text);
        String title = attributeArray.getString(R.styleable.SettingTop_settingTitle);
        titleText.setText(title);

        Drawable rightIconResource = attributeArray.getDrawable(R.styleable.SettingTop_settingRightIcon);
        rightIcon = (ImageView) layoutRoot.findViewById(R.id.setting_right_icon);
        rightText = (TextView) layoutRoot.findViewById(R.id.setting_right_text);
        // A right icon attribute shows the icon and hides the right text; without one, both keep
        // the visibility set in the layout.
        if (rightIconResource != null && rightIcon != null) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageDrawable(rightIconResource);
            rightText.setVisibility(GONE);
        }
    }

    public void setImageResource(int image) {
        if (backIcon != null) {
            backIcon.setImageResource(image);
        }
    }

    public void setLeftIconClickListener(OnClickListener onClickListener){
        if (backIcon != null) {
            backIcon.setOnClickListener(onClickListener);
        }
    }

    public void setRightIconClickListener(OnClickListener onClickListener){
        // One listener serves both the right icon and the right text.
        if (rightIcon != null) {
            rightIcon.setOnClickListener(onClickListener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(onClickListener);
        }
    }

    /**
     * A zero or negative id is ignored, leaving the current title.
     */
    public void setTitle(int resId) {
        if (titleText != null && resId > 0) {
            titleText.setText(resId);
        }
    }

    /**
     * null is ignored; pass an empty string to clear the title.
     */
    public void setTitle(CharSequence text) {
        if (titleText != null && text != null) {
            titleText.setText(text);
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    public void setRightTitle(int resId) {
        if (rightText != null && resId > 0) {
            rightText.setText(resId);
        }
    }

    public void setRightTitle(CharSequence text) {
        if (rightText != null && text != null) {
            rightText.setText(text);
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * Colors the inflated layout, not this LinearLayout itself.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        layoutRoot.setBackgroundColor(color);
    }

    public void setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    public final void centerTitle() {
        if (titleText == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = titleText.getLayoutParams();
        // Only RelativeLayout params support CENTER_IN_PARENT; any other params leave the title
        // where it is. The rule is added to the existing params object in place.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
