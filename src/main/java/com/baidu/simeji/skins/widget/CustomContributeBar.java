/*
 * Compound view showing an upload button whose text, icon and background depend on an int state: 1
 * shows the uploaded look and any other value the upload look. The constructor inflates the layout
 * and binds the text and icon views before the first updateView, which dereferences them; setState
 * stores the value and redraws at once.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetia.R;

public class CustomContributeBar extends RelativeLayout {
    private int state;
    ImageView iconView;
    TextView textView;

    public CustomContributeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        state = 0;
        inflate(context, R.layout.widget_contribute_bar, this);
        textView = (TextView) findViewById(R.id.contribute_text);
        iconView = (ImageView) findViewById(R.id.contribute_icon);
        updateView();
    }

    private void updateView() {
        if (state == 1) {
            textView.setText("Uploaded");
            textView.setTextColor(Color.parseColor("#FFFFFFFF"));
            Drawable icon = getResources().getDrawable(R.drawable.upload_success_icon);
            iconView.setImageDrawable(icon);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.contributebar_bg_complete));
        } else {
            // Both states use the same white text colour; only the text, icon and background
            // differ.
            textView.setTextColor(Color.parseColor("#FFFFFFFF"));
            textView.setText("Upload");
            Drawable icon = getResources().getDrawable(R.drawable.upload_icon);
            iconView.setImageDrawable(icon);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.contributebar_bg_uncomplete));
        }
    }

    public void setState(int state) {
        this.state = state;
        updateView();
    }
}
