/*
 * Contract each pager page meets: build its view for a keyboard, show or hide itself, and control
 * its vertical scroll bars.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;

public interface ConvenientPage2 {
  View getView(Context context, Keyboard2 keyboard2);
  void setCanAwakenScrollBars(boolean canAwaken);
  void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled);
  void setVisible(boolean visible);
}
