/*
 * Draws a rounded color fill and then centers the gallery loading drawable over it as a 32 dp
 * square, on every draw.
 */
package app.gallery.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;
import com.facebook.drawee.drawable.RoundedColorDrawable;

public final class GalleryLoadingDrawable extends RoundedColorDrawable {

    private Context context;

    public GalleryLoadingDrawable(Context context, int color) {
        super(color);
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The loading drawable is fetched from resources on each draw call rather than kept in a
        // field.
        Drawable progressBar = context.getResources()
                .getDrawable(R.drawable.skin_gallery_list_loading);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Bounds are the canvas center plus or minus 16 dp; for a 200 by 100 canvas where 16 dp is
        // 16 px this gives 84,34 to 116,66. The canvas size, not this drawable's bounds, sets the
        // center.
        progressBar.setBounds(width / 2 - DisplayUtils.dipToPx(context, 16), height / 2 - DisplayUtils.dipToPx(context, 16), width / 2 + DisplayUtils.dipToPx(context, 16), height / 2 + DisplayUtils.dipToPx(context, 16));
        progressBar.draw(canvas);
    }
}
