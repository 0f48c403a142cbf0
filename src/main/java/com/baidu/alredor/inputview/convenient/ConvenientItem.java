/*
 * Describes one category tab. type selects which field supplies its content: content for asset,
 * file and text items, drawableRes for resource items and drawable for drawable items. The flags
 * control the enabled state, tinting and the badge. Its red point state is kept in RedPointManager
 * under getKey(), which falls back to the class name when no key is set.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.alredor.common.redpoint.RedPointItem;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticLogger;

import java.lang.ref.WeakReference;

public final class ConvenientItem implements RedPointItem {
  public static final int TYPE_IMAGE_ASSET = 0;
  public static final int TYPE_IMAGE_RES = 1;
  public static final int TYPE_IMAGE_FILE = 2;
  public static final int TYPE_IMAGE_DRAWABLE = 3;
  public static final int TYPE_TEXT = 5;
  public Drawable drawable;
  protected WeakReference<View> viewRef;
  public int type;
  public String content;
  public int drawableRes;
  public boolean enabled = true;
  public boolean tinted = true;
  public boolean badgeVisible = false;
  public int badgeRes;
  protected String key;

  public ConvenientItem(int type, String key) {
    this.type = type;
    this.key = key;
  }

  /**
   * Asset items get no key, so they use the class-name key.
   */
  public static ConvenientItem ofUri(String uri) {
    ConvenientItem item = new ConvenientItem(TYPE_IMAGE_ASSET, null);
    item.content = uri;
    return item;
  }

  public static ConvenientItem ofDrawable(int drawableId, String key) {
    ConvenientItem item = new ConvenientItem(TYPE_IMAGE_RES, key);
    item.drawableRes = drawableId;
    return item;
  }

  public final void setKey(String key) {
    this.key = key;
  }

  public final void bindView(View view) {
    viewRef = new WeakReference<>(view);
  }

  @Override
  public final boolean shouldShow(Context context) {
    return RedPointManager.getInstance().isRedPointVisible(context, getKey());
  }

  @Override
  public final String getKey() {
    if (key != null) {
      return key;
    }
    return this.getClass().getName();
  }

  /**
   * Acts only while the point is showing: it clears the point, logs an event under the key and
   * redraws the view last passed to bindView if that view still exists.
   */
  public final void clearRedPoint(Context context) {
    if (shouldShow(context)) {
      RedPointManager.getInstance().clearRedPoint(context, getKey());
      StatisticLogger.logEvent(200198, getKey());
      if (viewRef != null && viewRef.get() != null) {
        viewRef.get().invalidate();
      }
    }
  }
}
