/*
 * Supplies the shared view lifecycle for convenient keyboard pages. getView builds the page view
 * through the subclass's createView and keeps it only through a weak reference. It rebuilds the
 * view whenever the current theme's hash code differs from the one seen on the previous call. The
 * page registers itself as attach-state listener on each view it creates, so detaching that view
 * clears the stored keyboard and runs onHide, just as setVisible(false) does. The scroll-bar
 * methods act on the weakly held view and do nothing when it was never built or has been
 * collected.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.view.View;

import com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateStore;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.widget.ScrollbarControlListView;
import com.baidu.alredor.widget.ScrollbarControlRecyclerView;
import com.android.inputmethod.keyboard.Keyboard2;

import java.lang.ref.WeakReference;

public abstract class BaseConvenientPage implements View.OnAttachStateChangeListener, ConvenientPage2 {
  protected SubCandidateStore subCandidateManager = SubCandidateStore.SingletonHolder.getInstance();

  protected boolean visible;
  public Keyboard2 keyboard;
  /**
   * Weak, so the page alone does not keep its view alive; once it is cleared, the next getView
   * call builds a fresh view.
   */
  private WeakReference<View> viewRef;
  private boolean themeChanged = false;
  /**
   * Starts at 0, the same value used when no theme is set, so with no theme a rebuild happens only
   * when no view is cached.
   */
  private int cachedThemeHash;

  @Override
  public View getView(Context context, Keyboard2 keyboard) {
    View view = viewRef != null ? viewRef.get() : null;
    ThemeApi theme = ThemeManager2.getInstance().currentTheme;
    int hash = theme != null ? theme.hashCode() : 0;
    if (cachedThemeHash != hash) {
      cachedThemeHash = hash;
      themeChanged = true;
    }
    if (view == null || themeChanged) {
      themeChanged = false;
      view = createView(context);
      // Without this registration onViewDetachedFromWindow would never run for the new view.
      view.addOnAttachStateChangeListener(this);
      viewRef = new WeakReference<>(view);
    }
    this.keyboard = keyboard;
    return view;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
    // Only hiding has side effects: the scroll bars stop awakening and onHide runs; showing merely
    // records the flag.
    if (!visible) {
      setCanAwakenScrollBars(visible);
      onHide();
    }
  }

  protected void onHide() {

  }

  @Override
  public void onViewAttachedToWindow(View v) {
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    keyboard = null;
    onHide();
  }

  public String getTabTitle() {
    return null;
  }

  @Override
  public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
    View view = viewRef != null ? viewRef.get() : null;
    if (view == null) return;
    if (view.isVerticalScrollBarEnabled() == verticalScrollBarEnabled) return;
    if (verticalScrollBarEnabled) {
      view.setVerticalScrollBarEnabled(true);
    } else {
      view.setVerticalScrollBarEnabled(false);
    }
    view.invalidate();
  }

  @Override
  public void setCanAwakenScrollBars(boolean canAwaken) {
    if (viewRef != null && viewRef.get() != null) {
      applyCanAwakenScrollBars(viewRef.get(), canAwaken);
    }
  }

  public static void applyCanAwakenScrollBars(View view, boolean canAwaken) {
    if (view == null) return;
    if (view instanceof ScrollbarControlListView) {
      ((ScrollbarControlListView) view).setCanAwakenScrollBars(canAwaken);
    } else if (view instanceof ScrollbarControlRecyclerView) {
      ((ScrollbarControlRecyclerView) view).setCanAwakenScrollBars(canAwaken);
    }
  }

  public abstract View createView(Context context);
}
