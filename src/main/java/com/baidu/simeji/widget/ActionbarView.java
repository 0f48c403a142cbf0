/*
 * Custom action bar layout that looks up its icon, title and menu children once inflation
 * finishes. It then exposes setters for their text, colour, visibility, enabled state and click
 * listeners. The lookups run only in onFinishInflate, so the setters work on an instance inflated
 * from XML that contains those ids. On an instance built in code the fields stay null.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetia.R;

public class ActionbarView extends RelativeLayout {

    private ImageView mIcon;
    private TextView mMenu;
    private TextView mTitle;

    public ActionbarView(Context context) {
        super(context);
    }

    public ActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If an id is missing from the layout, findViewById returns null and every setter that
        // uses that field throws a NullPointerException.
        mIcon = (ImageView) findViewById(R.id.action_bar_icon);
        mTitle = (TextView) findViewById(R.id.action_bar_title);
        mMenu = (TextView) findViewById(R.id.action_bar_menu);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public void hideTitle() {
        mTitle.setVisibility(GONE);
    }

    public void showTitle() {
        mTitle.setVisibility(VISIBLE);
    }

    public void hideMenuItem() {
        mMenu.setVisibility(GONE);
    }

    public void showMenuItem() {
        mMenu.setVisibility(VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        // A null drawable hides the icon so it takes no space, and it is still passed on, which
        // clears any previous image.
        if (drawable != null) {
            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
        mIcon.setImageDrawable(drawable);
    }

    public void setIconBackground(int color) {
        mIcon.setBackgroundColor(color);
    }

    public void setIconClickListener(OnClickListener listener) {
        mIcon.setOnClickListener(listener);
    }

    public void setMenuItem(String menuText) {
        // Empty or null text hides the menu, and the text is set either way, e.g. "" hides the
        // item and clears its label.
        if (TextUtils.isEmpty(menuText)) {
            mMenu.setVisibility(GONE);
        } else {
            mMenu.setVisibility(VISIBLE);
        }
        mMenu.setText(menuText);
    }

    public void setMenuClickListener(OnClickListener listener) {
        mMenu.setOnClickListener(listener);
    }

    public void setMenuEnable(boolean isEnable) {
        mMenu.setEnabled(isEnable);
    }
}
