/*
 * Holds the fixed, ordered list of colors for gallery placeholder images.
 */
package app.gallery.color;

import com.baidu.facemoji.keyboard.R;

public final class PlaceholderColors {

    /**
     * Twelve color resource ids in numeric order; an index into this array must be between 0 and
     * 11, and the values are resource ids, not color values, so they must be resolved before
     * drawing.
     */
    public static final int[] placeholderColors = {
            R.color.item_gallery_placeholderimage_color_1,
            R.color.item_gallery_placeholderimage_color_2,
            R.color.item_gallery_placeholderimage_color_3,
            R.color.item_gallery_placeholderimage_color_4,
            R.color.item_gallery_placeholderimage_color_5,
            R.color.item_gallery_placeholderimage_color_6,
            R.color.item_gallery_placeholderimage_color_7,
            R.color.item_gallery_placeholderimage_color_8,
            R.color.item_gallery_placeholderimage_color_9,
            R.color.item_gallery_placeholderimage_color_10,
            R.color.item_gallery_placeholderimage_color_11,
            R.color.item_gallery_placeholderimage_color_12,
    };
}
