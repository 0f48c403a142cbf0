/*
 * Reads a key style's text attributes (typeface, letter and label sizes, hint ratios, colors and
 * label offsets) from a TypedArray into immutable public fields. The static create method first
 * scans the array against a fixed set of attribute indices and builds an instance only when at
 * least one of them is present, otherwise returning null. The constructor then copies every
 * attribute, falling back to 0 for absent colors and 0.0f for the three offset fractions. Any
 * style that declares a typeface shares one light font loaded lazily from the assets, and a failed
 * load is remembered so it is not retried.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.SparseIntArray;

import com.android.inputmethod.latin.utils.TypedValueUtils;
import com.baidu.facemoji.keyboard.data.R;

/**
 * Text attributes of a key, read from the Keyboard_Key attributes of a style.
 */
public final class KeyStyle2 {
  /**
   * Every attribute index the constructor reads; create treats a style as carrying text attributes
   * when it sets any one of these.
   */
  private static final int[] styleableIndices = new int[] {
          R.styleable.Keyboard_Key_keyTypeface,
          R.styleable.Keyboard_Key_keyLetterSize,
          R.styleable.Keyboard_Key_keyUpperLetterSize,
          R.styleable.Keyboard_Key_keyLabelSize,
          R.styleable.Keyboard_Key_keyLargeLetterRatio,
          R.styleable.Keyboard_Key_keyHintLetterRatio,
          R.styleable.Keyboard_Key_keyShiftedLetterHintRatio,
          R.styleable.Keyboard_Key_keyHintLabelRatio,
          R.styleable.Keyboard_Key_keyPreviewTextRatio,
          R.styleable.Keyboard_Key_keyTextColor,
          R.styleable.Keyboard_Key_keyTextShadowColor,
          R.styleable.Keyboard_Key_functionalTextColor,
          R.styleable.Keyboard_Key_keyHintLetterColor,
          R.styleable.Keyboard_Key_keyHintLabelColor,
          R.styleable.Keyboard_Key_keyShiftedLetterHintInactivatedColor,
          R.styleable.Keyboard_Key_keyShiftedLetterHintActivatedColor,
          R.styleable.Keyboard_Key_keyPreviewTextColor,
          R.styleable.Keyboard_Key_keyHintLabelVerticalAdjustment,
          R.styleable.Keyboard_Key_keyLabelOffCenterRatio,
          R.styleable.Keyboard_Key_keyHintLabelOffCenterRatio,
  };
  /**
   * Membership lookup over styleableIndices: each index maps to 1, and a lookup with default 0
   * reports absence.
   */
  private static final SparseIntArray styleableIndexSet =
          new SparseIntArray();

  static {
    for (final int index : styleableIndices) {
      styleableIndexSet.put(index, 1);
    }
  }

  /**
   * Walks only the attributes the typed array actually sets (getIndex over getIndexCount) and
   * builds a style at the first one found in the set. Example: an array setting only keyTextColor
   * returns a new style; one setting no listed attribute, or nothing at all, returns null.
   */
  public static KeyStyle2 create(final TypedArray keyStyle) {
    final int count = keyStyle.getIndexCount();
    for (int i = 0; i < count; i++) {
      final int index = keyStyle.getIndex(i);
      if (styleableIndexSet.get(index, 0) != 0) {
        return new KeyStyle2(keyStyle);
      }
    }
    return null;
  }

  public final Typeface typeface;
  public final float labelSize;
  public final int labelSizePixels;
  public final float letterSize;
  public final int letterSizePixels;
  public final float upperLetterSize;
  public final int upperLetterSizePixels;
  public final float largeLetterRatio;
  public final float hintLetterRatio;
  public final float shiftedLetterHintRatio;
  public final float hintLabelRatio;
  public final float previewTextRatio;

  public final int textColor;
  public final int textShadowColor;
  public final int functionalTextColor;
  public final int hintLetterColor;
  public final int hintLabelColor;
  public final int shiftedLetterHintInactivatedColor;
  public final int shiftedLetterHintActivatedColor;
  public final int previewTextColor;

  public final float hintLabelVerticalAdjustment;
  public final float labelOffCenterRatio;
  public final float hintLabelOffCenterRatio;

  private KeyStyle2(final TypedArray keyAttr) {
    // Only the presence of keyTypeface matters; its value is never read, and every such style gets
    // the same shared font.
    if (keyAttr.hasValue(R.styleable.Keyboard_Key_keyTypeface)) {
      // Unlocked fast path; the null check is repeated inside the lock so a thread that waited
      // there does not reload a font another thread already set.
      if (!fontLoadFailed && sharedTypeface == null) {
        // Share access to a Typeface.
        synchronized (KeyStyle2.class) {
          if (sharedTypeface == null) {
            // Load the light font from the assets once for all styles.
            try {
              sharedTypeface = Typeface.createFromAsset(keyAttr.getResources().getAssets(), "fonts/Light.otf");
            } catch (final Exception e) {
              // Remember the failure so that loading is not tried again.
              fontLoadFailed = true;
            }
          }
        }
      }
      // Null when the load failed, which leaves the typeface unspecified just like a style without
      // keyTypeface.
      typeface = sharedTypeface;
    } else {
      // Keep the key label typeface unspecified.
      typeface = null;
    }

    // Each size attribute is read twice, as a fraction and as a pixel dimension, and both readings
    // are kept in paired fields.
    upperLetterSize = TypedValueUtils.getFraction(keyAttr,
            R.styleable.Keyboard_Key_keyUpperLetterSize);
    upperLetterSizePixels = TypedValueUtils.getDimensionPixelSize(keyAttr,
            R.styleable.Keyboard_Key_keyUpperLetterSize);
    letterSize = TypedValueUtils.getFraction(keyAttr, R.styleable.Keyboard_Key_keyLetterSize);
    letterSizePixels = TypedValueUtils.getDimensionPixelSize(keyAttr,
            R.styleable.Keyboard_Key_keyLetterSize);
    labelSize = TypedValueUtils.getFraction(keyAttr, R.styleable.Keyboard_Key_keyLabelSize);
    labelSizePixels = TypedValueUtils.getDimensionPixelSize(keyAttr,
            R.styleable.Keyboard_Key_keyLabelSize);
    largeLetterRatio = TypedValueUtils.getFraction(keyAttr,
            R.styleable.Keyboard_Key_keyLargeLetterRatio);
    hintLetterRatio = TypedValueUtils.getFraction(keyAttr, R.styleable.Keyboard_Key_keyHintLetterRatio);
    shiftedLetterHintRatio = TypedValueUtils.getFraction(keyAttr,
            R.styleable.Keyboard_Key_keyShiftedLetterHintRatio);
    hintLabelRatio = TypedValueUtils.getFraction(keyAttr, R.styleable.Keyboard_Key_keyHintLabelRatio);
    previewTextRatio = TypedValueUtils.getFraction(keyAttr, R.styleable.Keyboard_Key_keyPreviewTextRatio);

    // Colors fall back to 0 when the style does not set them.
    textColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyTextColor, 0);
    textShadowColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyTextShadowColor, 0);
    functionalTextColor = keyAttr.getColor(R.styleable.Keyboard_Key_functionalTextColor, 0);
    hintLetterColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyHintLetterColor, 0);
    hintLabelColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyHintLabelColor, 0);
    shiftedLetterHintInactivatedColor = keyAttr.getColor(
            R.styleable.Keyboard_Key_keyShiftedLetterHintInactivatedColor, 0);
    shiftedLetterHintActivatedColor = keyAttr.getColor(
            R.styleable.Keyboard_Key_keyShiftedLetterHintActivatedColor, 0);
    previewTextColor = keyAttr.getColor(R.styleable.Keyboard_Key_keyPreviewTextColor, 0);
    // These three fractions pass an explicit 0.0f default, so an absent attribute reads as 0.0f.
    hintLabelVerticalAdjustment = TypedValueUtils.getFraction(keyAttr,
            R.styleable.Keyboard_Key_keyHintLabelVerticalAdjustment, 0.0f);

    labelOffCenterRatio = TypedValueUtils.getFraction(keyAttr,
            R.styleable.Keyboard_Key_keyLabelOffCenterRatio, 0.0f);
    hintLabelOffCenterRatio = TypedValueUtils.getFraction(keyAttr,
            R.styleable.Keyboard_Key_keyHintLabelOffCenterRatio, 0.0f);
  }

  /**
   * Shared by all instances and filled by the first constructor call that needs it; stays null
   * until then or after a failed load.
   */
  private static Typeface sharedTypeface;
  /**
   * Set once the asset load throws; from then on the constructor skips loading and styles get a
   * null typeface.
   */
  private static boolean fontLoadFailed;
}
