/*
 * A one-shot guide overlay that places its image a fixed distance past a given offset plus item
 * width. The first touch anywhere on it unfreezes the convenient layout's category view and
 * removes the overlay from its parent.
 */
package com.baidu.alredor.inputview.userguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facebook.R;

public class KeyboardCursorGuideView extends LinearLayout {
    private ImageView imageView;
    private int offset;
    private int itemWidth;

    public KeyboardCursorGuideView(Context context) {
        this(context, null);
    }

    public KeyboardCursorGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardCursorGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ConvenientLayout convenientLayout = InputViewSwitcher.getInstance().getConvenientLayout();
        if (convenientLayout != null) {
            convenientLayout.setCategoryViewFrozen(false);
        }
        ViewUtils.removeFromParent(this);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.image);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        updateLayout();
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        updateLayout();
        invalidate();
    }

    /**
     * Setters called before inflation only store their value, because a missing image is skipped
     * here. Stored values take effect on the next setter call made after inflation.
     */
    private void updateLayout() {
        if (imageView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margin in pixels: offset 100 and item width 80 give a left margin of 230. Fresh
            // WRAP_CONTENT params replace whatever the layout file set.
            layoutParams.leftMargin = offset + itemWidth + 50;
            imageView.setLayoutParams(layoutParams);
        }
    }
}
