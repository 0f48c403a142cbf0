/*
 * Feeds a RecyclerView of category tabs from the items array. It uses view type 0 for TYPE_TEXT
 * items, which get a text layout, and 1 for all other items, which get an image layout with badge
 * and red point. onBindViewHolder colors each tab from the adapter's optional color fields,
 * falling back to the current theme's convenient tab_icon_color list, and marks the tab at
 * selectedPosition as selected. The one click listener is attached to every created item view, and
 * binding stores the adapter position as that view's tag. setItems, setItem and
 * setSelectedPosition update state and issue the matching change notifications.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

public final class CategoryAdapter extends RecyclerView.Adapter {
  public ConvenientItem[] items;
  /**
   * Used only for tinted TYPE_IMAGE_RES items, and only when unselectedColor is also non-null;
   * otherwise the theme's tab icon colors apply.
   */
  public Integer selectedColor;
  public Integer unselectedColor;
  /**
   * When null the background is not set at all, so a recycled view keeps the background it was
   * last bound with; selectedBackgroundColor behaves the same for the selected tab.
   */
  public Integer backgroundColor;
  public Integer selectedBackgroundColor;
  /**
   * Non-null shows the divider in this color; null hides it.
   */
  public Integer dividerColor;
  /**
   * Overrides the theme color of the selection hint bar.
   */
  public Integer selectedIconColor;
  final Context context;

  /**
   * -1 means no tab is selected; setItems resets it to this value.
   */
  int selectedPosition = -1;
  View.OnClickListener clickListener;
  private int itemWidth;

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // View types come from getItemViewType: 0 for text items, 1 for the rest; any other value
    // yields no holder.
    switch (viewType) {
      case 0: {
        View textView = LayoutInflater.from(context).inflate(R.layout.item_convenient_category_text, parent, false);
        textView.setOnClickListener(clickListener);
        // While itemWidth is not -1 it overrides the layout width of each newly created view.
        if (itemWidth != -1) {
          textView.getLayoutParams().width = itemWidth;
        }
        // The byte argument only selects the constructor that looks the text view up by id instead
        // of treating the root as the text view.
        return new CategoryViewHolder(textView, (byte) 0);
      }
      case 1: {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_convenient_category, parent, false);
        itemView.setOnClickListener(clickListener);
        if (itemWidth != -1) {
          itemView.getLayoutParams().width = itemWidth;
        }
        return new CategoryViewHolder(itemView);
      }
      default:
        return null;
    }
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
    // The tag carries the adapter position to clickListener, which is shared by all item views.
    viewHolder.itemView.setTag(position);
    final ConvenientItem item = items[position];
    if (selectedPosition == position) {
      if (selectedBackgroundColor != null) {
        viewHolder.itemView.setBackgroundColor(selectedBackgroundColor);
      }
    } else {
      if (backgroundColor != null) {
        viewHolder.itemView.setBackgroundColor(backgroundColor);
      }
    }
    if (dividerColor != null) {
      viewHolder.divider.setBackgroundColor(dividerColor);
      viewHolder.divider.setVisibility(View.VISIBLE);
    } else {
      viewHolder.divider.setVisibility(View.GONE);
    }
    // The selected state also drives the state-list tints applied below, so it must match
    // selectedPosition on every bind.
    viewHolder.itemView.setSelected(selectedPosition == position);
    viewHolder.selectedHint.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    viewHolder.itemView.setEnabled(item.enabled);
    final ThemeApi theme = ThemeManager2.getInstance().currentTheme;
    if (selectedIconColor != null) {
      viewHolder.selectedHint.setBackgroundColor(selectedIconColor);
    } else {
      if (theme != null) {
        ColorStateList iconColors = theme.getColorStateList("convenient", "tab_icon_color");
        if (iconColors != null) {
          // Takes the theme color for the selected state, falling back to 0, a fully transparent
          // color, when the list has no match.
          int color = iconColors.getColorForState(new int[]{android.R.attr.state_selected}, 0);
          viewHolder.selectedHint.setBackgroundColor(color);
        }
      }
    }
    // Holders built for text items only have contentText and the divider and hint filled, so only
    // the TYPE_TEXT branch may run for them.
    switch (item.type) {
      case ConvenientItem.TYPE_IMAGE_ASSET:
        viewHolder.image.setImageURI(Uri.parse(item.content));
        viewHolder.newBadge.setVisibility(item.badgeVisible ? View.VISIBLE : View.GONE);
        // bindView stores the red point view so clearRedPoint can redraw it later.
        item.bindView(viewHolder.redPoint);
        if (item.shouldShow(context)) {
          viewHolder.redPoint.setVisibility(View.VISIBLE);
        } else {
          viewHolder.redPoint.setVisibility(View.GONE);
        }
        break;
      case ConvenientItem.TYPE_IMAGE_FILE:
        // content holds a file path, turned into a file URI here. The tint is applied in
        // onFinalImageSet because the image loads asynchronously and the drawable is read from the
        // view only after loading ends.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("file://" + item.content))
                .setControllerListener(new BaseControllerListener() {
                  @Override
                  public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    Drawable drawable = viewHolder.image.getDrawable();
                    ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
                    if (currentTheme != null) {
                      ColorStateList iconColors = currentTheme.getColorStateList("convenient", "tab_icon_color");
                      ColorFilterStateListDrawable filterStateListDrawable = new ColorFilterStateListDrawable(drawable, iconColors);
                      viewHolder.image.setImageDrawable(filterStateListDrawable);
                    }
                    item.bindView(viewHolder.redPoint);
                    if (item.shouldShow(context)) {
                      viewHolder.redPoint.setVisibility(View.VISIBLE);
                    } else {
                      viewHolder.redPoint.setVisibility(View.GONE);
                    }
                  }
                })
                .build();
        viewHolder.image.setController(controller);
        viewHolder.newBadge.setVisibility(View.GONE);
        break;
      case ConvenientItem.TYPE_IMAGE_DRAWABLE:
        // With a theme the drawable is wrapped in the theme's state tint; without one it is shown
        // untinted.
        Drawable src = item.drawable;
        if (theme != null) {
          ColorStateList list = theme.getColorStateList("convenient", "tab_icon_color");
          ColorFilterStateListDrawable filterStateListDrawable = new ColorFilterStateListDrawable(src, list);
          viewHolder.image.setImageDrawable(filterStateListDrawable);
        } else {
          viewHolder.image.setImageDrawable(src);
        }
        if (item.shouldShow(context)) {
          viewHolder.redPoint.setVisibility(View.VISIBLE);
        } else {
          viewHolder.redPoint.setVisibility(View.GONE);
        }
        viewHolder.newBadge.setVisibility(View.GONE);
        break;
      case ConvenientItem.TYPE_IMAGE_RES:
        // Explicit selected and unselected colors win over the theme; with tinted false, or with
        // neither source available, the drawable is shown as is.
        Drawable drawable = context.getResources().getDrawable(item.drawableRes);
        if (item.tinted && unselectedColor != null && selectedColor != null) {
          // Order matters: the state_selected entry is checked first and the empty state set
          // matches everything else, so a selected tab gets selectedColor and any other tab gets
          // unselectedColor.
          ColorStateList iconColors = new ColorStateList(
                  new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                  new int[]{selectedColor, unselectedColor}
          );
          drawable = new ColorFilterStateListDrawable(drawable, iconColors);
        } else {
          if (item.tinted && theme != null) {
            ColorStateList iconColors = theme.getColorStateList("convenient", "tab_icon_color");
            drawable = new ColorFilterStateListDrawable(drawable, iconColors);
          }
        }
        viewHolder.image.setImageDrawable(drawable);
        item.bindView(viewHolder.redPoint);
        if (item.shouldShow(context)) {
          viewHolder.redPoint.setVisibility(View.VISIBLE);
        } else {
          viewHolder.redPoint.setVisibility(View.GONE);
        }
        viewHolder.newBadge.setVisibility(item.badgeVisible ? View.VISIBLE : View.GONE);
        // A positive badgeRes replaces the badge image and pushes it down by 7dp of top padding.
        if (item.badgeRes > 0) {
          viewHolder.newBadge.setImageResource(item.badgeRes);
          viewHolder.newBadge.setPadding(0, DisplayUtils.dipToPx(App.getInstance(), 7.0F), 0, 0);
        }
        break;
      case ConvenientItem.TYPE_TEXT:
        viewHolder.contentText.setText(item.content);
        // Without a theme the text keeps the layout's own color.
        if (theme != null) {
          ColorStateList list = theme.getColorStateList("convenient", "tab_icon_color");
          viewHolder.contentText.setTextColor(list);
        }
        break;
    }
  }

  @Override
  public final int getItemCount() {
    // A null array counts as an empty list.
    return items != null ? items.length : 0;
  }

  @Override
  public final int getItemViewType(int position) {
    ConvenientItem item = items[position];
    if (item.type == ConvenientItem.TYPE_TEXT) {
      return 0;
    }
    return 1;
  }

  /**
   * Replacing the array clears the selection and rebinds every row.
   */
  public final void setItems(ConvenientItem[] items) {
    this.items = items;
    selectedPosition = -1;
    notifyDataSetChanged();
  }

  public final void setItem(int position, ConvenientItem item) {
    // Returns without effect when there is no array or the position is past its end.
    if (items == null || position >= items.length) {
      return;
    }
    items[position] = item;
    notifyItemChanged(position);
  }

  /**
   * Does nothing if the position is unchanged. Otherwise it rebinds the new and old selected rows
   * plus the row before each. Example: moving from 4 to 5 refreshes 5, 4 and 3, and the row before
   * 5 is skipped because it is the old selection itself.
   */
  public final void setSelectedPosition(int selectedPosition) {
    if (this.selectedPosition != selectedPosition) {
      int last = this.selectedPosition;
      int lastLast = last - 1;
      int selectedLast = selectedPosition - 1;
      this.selectedPosition = selectedPosition;
      notifyItemChanged(this.selectedPosition);
      notifyItemChanged(last);
      // The items just before the old and the new selection are refreshed as well
      if (lastLast >= 0 && lastLast != last && lastLast != selectedPosition) {
        notifyItemChanged(lastLast);
      }
      if (selectedLast >= 0 && selectedLast != last && selectedLast != selectedPosition) {
        notifyItemChanged(selectedLast);
      }
    }
  }

  /**
   * Notifies only when the width override is actually being removed.
   */
  public final void resetItemWidth() {
    if (itemWidth != -1) {
      itemWidth = -1;
      notifyDataSetChanged();
    }
  }

  public CategoryAdapter(Context context) {
    this.context = context;
  }

  /**
   * Holds the views of one tab; which fields are filled depends on the constructor used, and the
   * others stay null.
   */
  public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView contentText;
    public TextView redPoint;
    public SimpleDraweeView image;
    public ImageView divider;
    public View selectedHint;
    public ImageView newBadge;

    public CategoryViewHolder(View itemView) {
      super(itemView);
      divider = (ImageView) itemView.findViewById(R.id.symbol_category_divider);
      selectedHint = itemView.findViewById(R.id.selected_hint);
      // A root that is itself a TextView is used directly as the text, and no image, badge or red
      // point views are looked up.
      if (itemView instanceof TextView) {
        contentText = (TextView) itemView;
      } else {
        image = (SimpleDraweeView) itemView.findViewById(R.id.symbol_category_image);
        newBadge = (ImageView) itemView.findViewById(R.id.symbol_category_new);
        redPoint = (TextView) itemView.findViewById(R.id.symbol_category_red_point);
      }
    }

    public CategoryViewHolder(View itemView, byte textLayout) {
      super(itemView);
      divider = (ImageView) itemView.findViewById(R.id.symbol_category_divider);
      selectedHint = itemView.findViewById(R.id.selected_hint);
      contentText = (TextView) itemView.findViewById(R.id.symbol_category_content);
    }
  }
}
