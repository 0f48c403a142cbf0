/*
 * Supplies what a convenient layout needs for one category set: tab items, initial tab, pager
 * adapter and tab click handling.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import com.android.inputmethod.keyboard.Keyboard2;

public interface ConvenientSource {
  ConvenientItem[] createItems(Context context);

  int getInitialCategoryPosition();

  ConvenientPagerAdapter createPagerAdapter(Context context, Keyboard2 keyboard2);

  ConvenientLayout.CategoryClickListener getCategoryClickListener();
}
