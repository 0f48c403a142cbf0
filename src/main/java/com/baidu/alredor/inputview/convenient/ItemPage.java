/*
 * Adds a themed empty-state view to BaseConvenientPage, and scroll-bar handling that acts on the
 * view field set by subclasses instead of the weakly held view the base class builds.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

/**
 * Base for pages that show a list of items. Subclasses decide how loadItems, bindItem and
 * hasContent use the view, dirty and container fields.
 */
public abstract class ItemPage<ITEM> extends BaseConvenientPage implements View.OnAttachStateChangeListener {
  /**
   * Both scroll-bar overrides act on this field; while it is null they do nothing.
   */
  protected View view;
  protected boolean dirty = false;
  protected FrameLayout container;

  public abstract void loadItems();

  public abstract void bindItem(ITEM item);

  public abstract boolean hasContent();

  /**
   * Inflates a new empty view on each call and tints its text and image with the theme's
   * ranking_text_color list; without a theme the layout's own colors stay.
   */
  public static View createEmptyView(Context context) {
    View view = View.inflate(context, R.layout.layout_convenient_no_recent, null);
    ImageView img = (ImageView) view.findViewById(R.id.img);
    TextView tip = (TextView) view.findViewById(com.facebook.R.id.text);
    ThemeApi theme = ThemeManager2.getInstance().currentTheme;
    if (theme != null) {
      ColorStateList tipColorStateList = theme.getColorStateList("convenient", "ranking_text_color");
      tip.setTextColor(tipColorStateList);
      img.setImageDrawable(new ColorFilterStateListDrawable(img.getDrawable(), tipColorStateList));
    }
    return view;
  }

  @Override
  public final void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
    if (view == null) {
      return;
    }
    // Redraws only when the enabled state actually changes.
    if (view.isVerticalScrollBarEnabled() == verticalScrollBarEnabled) return;
    if (verticalScrollBarEnabled) {
      view.setVerticalScrollBarEnabled(true);
    } else {
      view.setVerticalScrollBarEnabled(false);
    }
    view.invalidate();
  }

  @Override
  public final void setCanAwakenScrollBars(boolean canAwaken) {
    // applyCanAwakenScrollBars ignores views that are neither of the two scroll-bar-controlled
    // list types.
    applyCanAwakenScrollBars(view, canAwaken);
  }
}
