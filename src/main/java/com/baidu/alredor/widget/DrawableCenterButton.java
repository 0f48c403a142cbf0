/*
 * A button that shrinks its text until it fits the width and, when it has a left compound
 * drawable, draws the icon and text as one block centred horizontally. onMeasure tries sizes on a
 * copy of the button's paint, so the real paint changes only when the final size is applied, and
 * onDraw shifts the canvas before the normal drawing runs.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.baidu.alredor.common.util.DisplayUtils;

public class DrawableCenterButton extends AppCompatButton {

    /**
     * Scratch paint, used only for trial measurements in onMeasure.
     */
    private Paint mTestPaint = new Paint();

    public DrawableCenterButton(Context context) {
        this(context, null);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width > 0) {
            mTestPaint.set(this.getPaint());
            String text = getText().toString();
            float textSize = getTextSize();
            // Room for the text inside the padding; the compound drawable's width is not
            // subtracted.
            int availableWidth = width - this.getPaddingLeft() - this.getPaddingRight();
            mTestPaint.setTextSize(textSize);
            boolean changed = false;
            // Steps down 2px at a time, while the size stays positive, until the text fits inside
            // the padding. For example, 40px text that needs three steps ends at 34px.
            while (textSize - 2 > 0 && mTestPaint.measureText(text) > availableWidth) {
                // 调整字体大小（只包括文字的）
                textSize -= 2;
                changed = true;
                mTestPaint.setTextSize(textSize);
            }
            // 如果最后字体大小有改变，才有必要调用
            if (changed) {
                // setTextSize(float) takes sp, so the pixel size is converted back. The call
                // requests another layout pass, which measures again at the new size.
                setTextSize(DisplayUtils.pxToSp(getContext(), textSize));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the left drawable, index 0, takes part in the centring.
        Drawable drawable = getCompoundDrawables() != null ? getCompoundDrawables()[0] : null;
        if (drawable != null) {
            final float textWidth = getPaint().measureText(getText().toString());
            final float contentWidth = textWidth + getCompoundDrawablePadding() + drawable.getIntrinsicWidth();
            // Example: width 200, text 80, padding 8 and icon 24 give a content width of 112 and a
            // shift of 44px to the right.
            final float translateX = (getWidth() - contentWidth) / 2;
            canvas.translate(translateX, 0);
            // With gravity that is only vertical, the TextView lays content out from the left, so
            // the translation alone places the block. The gravity is set again on every draw.
            setGravity(Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.CENTER);
        }
        super.onDraw(canvas);
    }
}
