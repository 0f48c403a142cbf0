/*
 * A ConvenientPagerAdapter with no added behavior; it only passes the context, page list and
 * keyboard to the parent constructor.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;

import com.android.inputmethod.keyboard.Keyboard2;

import java.util.List;

public final class SimpleConvenientPagerAdapter extends ConvenientPagerAdapter {
  public SimpleConvenientPagerAdapter(Context context, List<ConvenientPage2> pages, Keyboard2 keyboard) {
    super(context, pages, keyboard);
  }
}
