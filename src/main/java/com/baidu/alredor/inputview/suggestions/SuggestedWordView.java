/*
 * Displays one Dictionary.DictionaryWord in an emoji-capable text view and fits it to the view's
 * measured width. setSuggestion passes changed words to updateText, which first resets size and
 * horizontal scale. Plain words are then quoted, scaled and ellipsized. Kind 11 words have their
 * '|' separators stripped, are built into an emoji spannable from the lazily created FilterScene
 * and are resized to fit. A private TextPaint mirrors the view's size and scale so widths can be
 * measured before the text is set, and onLayout reruns updateText whenever bounds change because
 * the fit depends on getMeasuredWidth.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import app.context.FeatureGate;
import app.emoji.api.EmojiHelper;
import app.emoji.api.EmojiProvider;
import app.emoji.candidate.EmojiCandidateProvider;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiTextView;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;

/**
 * View which shows a single suggested word. Plain words are scaled down or
 * ellipsized to fit the view width; words of the emoji path are rendered
 * through emoji spans.
 */
public class SuggestedWordView extends EmojiTextView {

    /**
     * Used only for measuring; its size is kept in pixels, taken from getTextSize rather than in
     * sp.
     */
    private TextPaint textPaint = new TextPaint();

    private Spannable spannableText;
    private Dictionary.DictionaryWord suggestedWord;
    private boolean isCommitted;
    private boolean layoutFrozen;

    public SuggestedWordView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SuggestedWordView(Context context) {
        this(context, null);
    }

    public SuggestedWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The scene is created on attach or on first use through getScene, whichever comes first.
        if (scene == null) {
            initScene(getContext());
        }
    }

    public FilterScene scene;

    private FilterScene getScene() {
        if (scene == null) {
            initScene(getContext());
        }
        return scene;
    }

    /**
     * A null manager is stored as is, so both callers retry on their next call; otherwise the
     * current emoji style is applied before storing.
     */
    private void initScene(Context context) {
        EmojiProvider.getInstance();
        FilterScene scene = EmojiProvider.getFallbackEmojiManager(context);
        if (scene != null) {
            scene.setCurrentStyle(EmojiCandidateProvider.getEmojiStyle());
        }
        this.scene = scene;
    }

    public final void setSuggestion(final Dictionary.DictionaryWord dictionaryWord, final boolean isCommitted) {
        // The comparison is by reference, so passing the same word object with the same committed
        // flag does nothing even if its fields changed.
        if (suggestedWord != dictionaryWord || this.isCommitted != isCommitted) {
            updateText(dictionaryWord, isCommitted);
        }
    }

    private void updateText(final Dictionary.DictionaryWord dictionaryWord, final boolean isCommitted) {
        // A null word keeps the previous text and state.
        if (dictionaryWord == null) {
            return;
        }
        // Each pass starts from 20sp at unscaled width, so the fit below is not measured on top of
        // an earlier shrink.
        setTextSize(20f);
        setTextScaleX(1.0f);
        textPaint.setTextSize(getTextSize());
        textPaint.setTextScaleX(1.0f);
        spannableText = null;
        suggestedWord = dictionaryWord;
        this.isCommitted = isCommitted;

        int padding = DisplayUtils.dipToPx(FeatureGate.appContext, 6.0f);
        // This is the width left after padding and a 6dp margin. Before the first measure it is
        // zero or negative, and all fitting is skipped.
        final int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - padding;
        CharSequence textToSet = null;
        // Category 11 words are rendered through emoji spans in the else branch.
        if (suggestedWord.kind != 11) {
            boolean shouldQuote = false;
            // Quotes are added only when position is 0, isPredicted is false, the word is not
            // committed and sourceType is none of 2, 3, 8, 9 or 10.
            if (dictionaryWord.position == 0
                    && !dictionaryWord.isPredicted
                    && !isCommitted
                    && dictionaryWord.sourceType != 3
                    && dictionaryWord.sourceType != 2
                    && dictionaryWord.sourceType != 8
                    && dictionaryWord.sourceType != 9
                    && dictionaryWord.sourceType != 10)
                shouldQuote = true;
            // spannableText was cleared above, so this is suggestedWord.word.
            final CharSequence word = spannableText != null ? spannableText : suggestedWord.word;
            CharSequence displayText;
            if (shouldQuote) {
                StringBuilder quoted = new StringBuilder("\"");
                quoted.append(word);
                quoted.append("\"");
                displayText = quoted;
            } else {
                displayText = word;
            }

            float textSize = KeyboardHeightManager.getKeyboardFontSize();
            float newTextSize = scaleTextSize(textSize);
            setTextSize(newTextSize);
            textPaint.setTextSize(getTextSize());

            if (width > 0) {
                // Measured width is padded by 20%. With width 200 and a 250 measure, 300 exceeds
                // 200 and the ratio is about 0.67. A 500 measure gives 0.33, which is clamped to
                // 0.6, and if the text still overflows it is ellipsized in the middle.
                float textWidth = textPaint.measureText(displayText, 0, displayText.length()) * 1.2f;
                if (textWidth > width) {
                    float ratio = width / textWidth;
                    if (ratio < 0.6f)
                        ratio = 0.6f;
                    textPaint.setTextScaleX(ratio);
                    setTextScaleX(ratio);
                    if (textPaint.measureText(displayText, 0, displayText.length()) * 1.2f > width) {
                        displayText = TextUtils.ellipsize(displayText, getPaint(), width, TextUtils.TruncateAt.MIDDLE);
                    }
                }
                // This is assigned only when the width is known, so an unmeasured view falls back
                // below to the raw word without quotes. An empty ellipsis result falls back the
                // same way.
                textToSet = displayText;
            }
            if (TextUtils.isEmpty(textToSet))
                textToSet = suggestedWord.word;

            // Any failure from the NORMAL buffer call is retried with the default setText.
            try {
                setTextSize(newTextSize);
                setText(textToSet, BufferType.NORMAL);
            } catch (Throwable t) {
                setTextSize(newTextSize);
                setText(textToSet);
            }
        } else {
            String text = dictionaryWord.word;
            // Removes the '|' separators, so a|b|c becomes abc.
            String[] array = text.split("\\|");
            StringBuffer buffer = new StringBuffer();
            for (String part : array) {
                buffer.append(part);
            }
            final String noEmojiWord = buffer.toString();

            Spannable emojiSpannable;
            // A trailing space is added to the built text only when the scene reports an emoji
            // match.
            if (EmojiHelper.hasEmojiMatch(getScene(), noEmojiWord)) {
                emojiSpannable = EmojiHelper.buildEmojiSpannable(getScene(), noEmojiWord + " ");
            } else {
                emojiSpannable = EmojiHelper.buildEmojiSpannable(getScene(), noEmojiWord);
            }
            spannableText = emojiSpannable;
            if (width > 0) {
                final CharSequence word = spannableText != null ? spannableText : suggestedWord.word;
                if (word != null) {
                    float textWidth;
                    if (word instanceof Spannable) {
                        // Spannables are measured with their spans and without the 20% padding
                        // used for plain text.
                        textWidth = Layout.getDesiredWidth(word, textPaint);
                    } else {
                        textWidth = textPaint.measureText(word, 0, word.length()) * 1.2f;
                    }
                    final float fontSize = KeyboardHeightManager.getKeyboardFontSize();
                    // The size shrinks in proportion from the 20sp baseline: width 200 and
                    // textWidth 250 give 16sp, or 19.2 with a font factor of 1.2. Text that
                    // already fits gets the normal scaled size.
                    if (textWidth > width) {
                        if (fontSize == -1.0f) {
                            setTextSize(width * 20 / textWidth);
                        } else {
                            setTextSize(width * 20 / textWidth * fontSize);
                        }
                    } else {
                        float newTextSize = scaleTextSize(fontSize);
                        setTextSize(newTextSize);
                    }
                }
            }

            // If no spannable was built, the joined word is shown plain, forced to white under a
            // SkinTheme whose indigo flag is set.
            if (emojiSpannable != null) {
                setText(emojiSpannable, BufferType.SPANNABLE);
            } else {
                ThemeApi resolveTheme = ThemeManager2.getInstance().resolveCurrentTheme(getContext());
                if (resolveTheme instanceof SkinTheme && ((SkinTheme) resolveTheme).indigo) {
                    SpannableString ss = new SpannableString(noEmojiWord);
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, noEmojiWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(ss);
                } else {
                    setText(noEmojiWord);
                }
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
        super.setSelected(selected);
    }

    @Override
    public void requestLayout() {
        // While layoutFrozen is true, layout and redraw requests from this view are dropped.
        if (!layoutFrozen) {
            super.requestLayout();
        }
    }

    @Override
    public void invalidate() {
        if (!layoutFrozen) {
            super.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of bounds triggers a refit, since updateText reads getMeasuredWidth and
        // the padding.
        if (changed) {
            if (suggestedWord == null)
                return;
            updateText(suggestedWord, isCommitted);
        }
    }

    /**
     * -1 means no keyboard font factor and yields 20sp. Any other value multiplies 20, so 1.1
     * gives 22.
     */
    private static float scaleTextSize(float fontSize) {
        if (fontSize == -1f) {
            return 20;
        }
        return 20 * fontSize;
    }
}
