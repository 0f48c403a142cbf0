package com.baidu.simeji.skins;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;

public final class KeyboardHeightDialog$3 implements View.OnTouchListener {
    final int touchThreshold;
    final KeyboardHeightDialog this$0;

    public KeyboardHeightDialog$3(KeyboardHeightDialog arg1, int arg2) {
        this.this$0 = arg1;
        touchThreshold = arg2;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & 255) {
        case 0:
            this.this$0.lastTouchY = ((int) event.getY());
            if (this.this$0.bottomLayout != null) {
                this.this$0.bottomLayout.setVisibility(4);
            }

            break;
        case 3:
        case 1:
            int delta = this.this$0.lastTouchY - ((int) event.getY());

            if (InputViewSwitcher.getInstance().ime == null) {
                return true;
            }

            if (this.this$0.layout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.this$0.layout.getLayoutParams();
                int temp = lp.height + delta;
                int abs = Math.abs(lp.height - temp);
                if (abs >= this.touchThreshold) {
                    KeyboardHeightManager.setKeyboardHeight(App.getInstance(), temp);
                    lp.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                    this.this$0.layout.setLayoutParams(lp);
                    InputViewSwitcher.getInstance().ime.refreshInputView();
                }
            }

            this.this$0.lastTouchY = 0;
            if (this.this$0.bottomLayout != null) {
                this.this$0.bottomLayout.setVisibility(0);
            }

            InputViewSwitcher.getInstance();
            InputViewSwitcher.onKeyboardSizeChangedStatic();
            break;
        case 2:
            delta = this.this$0.lastTouchY - ((int) event.getY());
            if (this.this$0.layout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.this$0.layout.getLayoutParams();
                int temp = lp.height + delta;
                int abs = Math.abs(lp.height - temp);
                if (abs >= this.touchThreshold) {
                    KeyboardHeightManager.setKeyboardHeight(App.getInstance(), temp);
                    lp.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
                    this.this$0.layout.setLayoutParams(lp);
                    if (InputViewSwitcher.getInstance().ime != null) {
                        InputViewSwitcher.getInstance().ime.refreshInputView();
                    }
                }
            }
            break;
        }
        return true;
    }
}
