/*
 * Adapts a list of ConvenientPage2 to a ViewPager. Each page's view serves as the pager object and
 * is tagged with its page, so later callbacks can map a view back to the page. setPrimaryItem
 * tracks the shown page, hiding the previous one and showing the new one, while instantiateItem
 * hides any page that is not current before building its view. pendingPosition marks a position
 * whose page may awaken its scroll bars once it becomes primary, and it is reset afterwards.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.util.ViewUtils;

import java.util.List;

public class ConvenientPagerAdapter extends PagerAdapter {
  public List<ConvenientPage2> pages;
  /**
   * -1 means no position is pending.
   */
  int pendingPosition = -1;
  private ConvenientPage2 currentPage;
  private Context context;
  private Keyboard2 keyboard;

  public ConvenientPagerAdapter(Context context, List<ConvenientPage2> pages, Keyboard2 keyboard) {
    this.context = context;
    this.pages = pages;
    this.keyboard = keyboard;
  }

  @Override
  public int getCount() {
    return pages == null ? 0 : pages.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ConvenientPage2 page = pages.get(position);
    if (currentPage != page) {
      page.setVisible(false);
    }
    View view = page.getView(context, keyboard);
    view.setTag(page);
    // A page may return a view it built earlier, so the view is detached from any old parent
    // first; addView throws for a child that already has a parent.
    ViewUtils.removeFromParent(view);
    container.addView(view);
    return view;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    super.setPrimaryItem(container, position, object);
    if (object instanceof View) {
      Object tag = ((View) object).getTag();
      if (tag instanceof ConvenientPage2) {
        ConvenientPage2 page = (ConvenientPage2) tag;
        if (position == pendingPosition) {
          ConvenientPage2 thisPage = getPage(position);
          if (thisPage != null) {
            thisPage.setCanAwakenScrollBars(true);
          }
          pendingPosition = -1;
        }
        if (currentPage != page) {
          if (currentPage != null) {
            currentPage.setVisible(false);
          }
          page.setVisible(true);
          currentPage = page;
        }
      }
    }
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getItemPosition(Object object) {
    // Returns the page's current index so the pager keeps the view; a view whose page is no longer
    // in the list gets POSITION_NONE and is destroyed.
    if (object instanceof View) {
      Object tag = ((View) object).getTag();
      if (tag instanceof ConvenientPage2) {
        int position = pages.indexOf(tag);
        if (position != -1) {
          return position;
        }
      }
    }
    return POSITION_NONE;
  }

  public final ConvenientPage2 getPage(int index) {
    if (pages != null && index >= 0 && index < pages.size()) {
      return pages.get(index);
    }
    return null;
  }

  public final void setAllScrollBarsEnabled(boolean enabled) {
    for (int i = 0; i < pages.size(); i++) {
      ConvenientPage2 page = pages.get(i);
      page.setVerticalScrollBarEnabled(enabled);
    }
  }
}
