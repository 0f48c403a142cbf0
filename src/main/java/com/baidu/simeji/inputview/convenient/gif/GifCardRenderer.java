/*
 * Draws a text card into a fresh 802 by 264 bitmap with a solid background. The text is first
 * turned into an emoji spannable through the current filter scene. It is then drawn once per entry
 * in the font-size list, using the color at the same index, with random horizontal and vertical
 * jitter. Lines stack downward, and once a line would pass the column limit, drawing moves right
 * into a new column. The result is left in the bitmap field.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSpanner;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class GifCardRenderer {

  public boolean finished = false;
  public int textColor;
  public boolean cancelled = false;

  public static final int[][] paletteSets = new int[][]{
          {0xFFFFFF00, 0xFF00E676, 0xFFFF95FE, 0xFF00E5FF, 0xFF8C9EFF, 0xFFFFAB91, 0xFFFFFFFF},
          {0xFFFF4081, 0xFF00E676, 0xFFFF95FE, 0xFF00E5FF, 0xFF8C9EFF, 0xFFFFAB91},
          {0xFFFF4081, 0xFFFFFF00, 0xFFFF95FE, 0xFF8C9EFF, 0xFFFFAB91, 0xFFFFFFFF},
          {0xFFFF4081, 0xFFFFFF00, 0xFF00E676, 0xFF00E5FF, 0xFF8C9EFF, 0xFFFFFFFF},
          {0xFFFF4081, 0xFFFFFF00, 0xFFFF95FE, 0xFF8C9EFF, 0xFFFFAB91, 0xFFFFFFFF},
          {0xFFFF4081, 0xFFFFFF00, 0xFF00E676, 0xFFFF95FE, 0xFF00E5FF, 0xFFFFAB91, 0xFFFFFFFF},
          {0xFFFF4081, 0xFFFFFF00, 0xFF00E676, 0xFF00E5FF, 0xFF8C9EFF, 0xFFFFFFFF},
          {0xFFFF4081, 0xFFFFFF00, 0xFF00E676, 0xFFFF95FE, 0xFF00E5FF, 0xFF8C9EFF, 0xFFFFAB91, 0xFFFFFFFF}
  };

  public static final int[] palette = new int[]{0xFFFF4081, 0xFFFFFF00, 0xFF00E676, 0xFFFF95FE, 0xFF00E5FF, 0xFF8C9EFF, 0xFFFFAB91, 0xFF424242};

  public static final int[] fallbackColors = new int[]{0xffffffff, 0xff000000, 0xffFFFFFF, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff};
  public static final int[] fontSizes = new int[]{7, 8, 9, 10, 11, 12, 13, 16};
  public Context context;

  public Paint paint = new Paint();
  public String text ;
  public int backgroundColor;
  public Bitmap bitmap;


  public List<Integer> colorList = new ArrayList<>();
  public List<Integer> sizeList = new ArrayList<>();
  public Random random = new Random();
  /**
   * colorList must hold at least as many entries as fontSizes, or the color lookup throws. The
   * context, paint and text fields are not used here; the parameters are.
   */
  public final void renderCard(Context context, Paint paint, String text, int bgColor,final List<Integer> colorList, final List<Integer> fontSizes) {
    // RGB_565 has no alpha channel, so the card is always opaque.
    bitmap = Bitmap.createBitmap(802, 264, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(bgColor);
    FilterScene filterScene = EmojiManager.getInstance().getFilterScene(context);
    CharSequence txt = text;
    // The plain string is kept when no spannable is produced, so the card still renders as plain
    // text.
    CharSequence emojiText = EmojiSpanner.createEmojiSpannable(filterScene, text);
    if (emojiText != null) {
      txt = emojiText;
    }
    float maxX = 0;
    float currentY = 0;
    float offsetX = 0;
    for (int i = 0; i < fontSizes.size(); i++) {
      // The horizontal jitter is 0–99 px. It is also added to the line's measured width, so the
      // column advance accounts for it.
      float shiftX = random.nextInt(100);
      // The first line gets no vertical jitter, so the card always starts at the same top offset.
      float shiftY =(i == 0 ? 0 : random.nextInt(40));
      // Example: a font size of 10 gives a text size of 30 px.
      paint.setTextSize(fontSizes.get(i) * 3);
      paint.setColor(colorList.get(i));
      Paint.FontMetrics metrics = paint.getFontMetrics();
      // The line height is the font's ascent-to-descent span rounded up, minus 5 px, so lines
      // overlap slightly.
      float height = (float) Math.ceil(metrics.descent - metrics.ascent) - 5.0F;

      float width = paint.measureText(txt, 0, txt.length()) + shiftX;
      if (width > maxX) {
        maxX = width;
      }
      float lineY = height + shiftY;
      float nextY = currentY + lineY;
      // A new column begins when the next line's bottom would pass 204.75. The line then restarts
      // at its own height from the top, shifted right by the widest line of the previous column.
      if (nextY > 204.75F) {
        // column is full: continue in a new column to the right
        offsetX += maxX;
      } else {
        // This line stays in the current column. The column keeps its widest width so far, and the
        // line's y moves down by its height.
        width = maxX;
        lineY = nextY;
      }

      // Text starts 229 px in from the left, plus the column offset and this line's jitter.
      float targetX = offsetX + 229.0F + shiftX;
      float targetY = lineY + 34.125F;
      canvas.drawText(txt, 0, txt.length(), targetX, targetY, paint);
      currentY = lineY;
      // After a column break this resets the running width to the first line of the new column.
      maxX = width;
    }
  }
}
