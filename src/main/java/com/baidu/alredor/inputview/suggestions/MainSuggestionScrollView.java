/*
 * A one-row candidate strip for the keyboard. It shows as many suggestion words as fit across the
 * screen in a horizontal RecyclerView, and a "more" arrow opens a popup list with the rest; a GIF
 * button starts a GIF search from the typed word. setSuggestions stores the dictionary, reorders
 * it in prediction mode, and calls getVisibleCount and measureSuggestions to choose how many words
 * fit; the unused width goes into remainingWidth, which the adapter shares out among items at bind
 * time. The adapter builds one of three item layouts by language (Chinese, Hindi family, all
 * others), using theme colours that onThemeChanged stores while the view is attached. updatePopup
 * toggles the popup and the arrow rotation, and the more button, word clicks and empty lists all
 * call it.
 */
package com.baidu.alredor.inputview.suggestions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.context.FeatureGate;
import app.context.InputMethodHelper;
import app.action.ActionHelper;
import app.ime.context.gif.GifSupport;
import app.launcher.AlredorLauncher;
import app.view.state.ViewAttachState;
import app.suggestion.InputViewRegistry;
import app.suggestion.SuggestionRouter;
import app.emoji.api.EmojiHelper;
import app.emoji.api.EmojiProvider;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.RecycleViewDividerLine;
import com.c.c.SubRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own more-button and word-item clicks, scroll callbacks from the popup side and
 * theme changes; all shared state below is read and written on those callbacks.
 */
public class MainSuggestionScrollView extends LinearLayout implements View.OnClickListener
        , SuggestionScrollCallback, ThemeManager2.ThemeChangeListener {
    /**
     * Template background built by onThemeChanged. Each bound item gets its own copy from the
     * constant state, so one view's pressed or selected state is not drawn on the others.
     */
    private Drawable backgroundDrawable;
    /**
     * Text colours per state: selected and pressed use the theme's selected colour, and every
     * other state uses the default colour found in onThemeChanged.
     */
    private ColorStateList textColor;
    /**
     * Read once in onFinishInflate. The value -1 is treated everywhere as no scaling, so 20sp
     * stays 20sp instead of being multiplied.
     */
    private float fontScale;

    private ActionHelper config;

    /**
     * Copied from the word composer in setSuggestions. It drives both the reordering of the first
     * three words and the Hindi highlight of position 1.
     */
    private boolean isPredictionMode;
    /**
     * These three are reset on every non-empty list in setSuggestions. The Japanese-style layout
     * bolds the item at selectedPosition, so -1 means no item is bolded.
     */
    public int selectedPosition = -1;
    public int highlightPosition = -1;
    /**
     * First word index of the strip page that updatePopup restores when the popup closes.
     */
    public int pageStart = 0;

    private com.android.inputmethod.keyboard.Keyboard2 keyboardListener;
    private com.android.inputmethod.latin.input.SuggestionListener inputLogic;
    public SuggestionAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SuggestionListDialog suggestionPopup;
    private ImageView moreButton, gifButton, webSearchBackButton;
    public Dictionary suggestions;
    private String language;
    private String composingText;
    /**
     * Display text for the current list from SuggestionTextHelper. The GIF search uses it, and the
     * Hindi layout highlights the word equal to it.
     */
    private String typedWord;
    private RecycleViewDividerLine dividerLine;

    private Animator expandAnimator;
    private Animator collapseAnimator;

    /**
     * One paint shared by measuring and binding. Every user sets its text size first, because the
     * previous user may have left another size on it.
     */
    private TextPaint textPaint = new TextPaint();

    private int moreButtonWidth;
    private int gifButtonWidth;
    /**
     * Strip width left over after the visible words, set by getVisibleCount; each bound item adds
     * remainingWidth / itemCount to its width.
     */
    private int remainingWidth;

    private int dividerColor;
    /**
     * Static, so it is shared by every strip instance. While it is set, the GIF button is made
     * INVISIBLE, not GONE, so it keeps its space and the word widths measured against it stay
     * valid.
     */
    private static boolean batching;

    /**
     * Padding on each side of a word: 14dp by default and 20dp for the Hindi family, chosen in
     * setSuggestions before measuring. View holders also copy it into their padding when they are
     * created.
     */
    private float horizontalPadding;

    /**
     * Takes effect on the next setSuggestions call, which is where the GIF button visibility is
     * chosen.
     */
    public static void setBatching(boolean isBatching) {
        MainSuggestionScrollView.batching = isBatching;
    }

    public MainSuggestionScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default padding until setSuggestions picks one for the current language.
        horizontalPadding = DisplayUtils.dipToPx(context, 14);
    }

    public MainSuggestionScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalPadding = DisplayUtils.dipToPx(context, 14);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Wires child views, the layout manager and the GIF click handler. It must run before
        // setSuggestions, which relies on config, recyclerView and the buttons being set here.
        fontScale = KeyboardHeightManager.getKeyboardFontSize();
        config = InputViewRegistry.getInstance().controller.actionHelper;
        recyclerView = (RecyclerView) findViewById(R.id.candidate_recycler_view);
        moreButton = (ImageView) findViewById(R.id.candidate_more);
        gifButton = (ImageView) findViewById(R.id.candidate_gif_button);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Language code of the current subtype's locale; setSuggestions compares against it to
        // detect a language switch.
        language = com.android.inputmethod.dictionarypack.DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name).getLanguage();
        dividerLine = new RecycleViewDividerLine(1);
        // Adds the divider decoration only when the language is in the Hindi family.
        updateDivider();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Hidden until a list has more words than fit on the strip.
        moreButton.setVisibility(GONE);
        moreButton.setOnClickListener(this);

        webSearchBackButton = (ImageView) findViewById(R.id.candidate_web_search_back_button);
        // Initial visibility only; setSuggestions chooses it again for each list, also checking
        // GifSupport.
        if (!NetworkUtils.isNetworkAvailable()) {
            gifButton.setVisibility(GONE);
        } else {
            gifButton.setVisibility(VISIBLE);
        }
        gifButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On click, the launcher is initialised and the event logged. Then, only if a list
                // has been set, the typed word is turned into trimmed display text (null when no
                // input logic is set). The suggestions are cleared and the GIF search is started
                // with that text.
                AlredorLauncher.getInstance().initAlredor();

                StatisticLogger.logEventById(100276);

                if (suggestions != null) {
                    String displayText = null;
                    if (null != inputLogic) {
                        displayText = inputLogic.toDisplayText(typedWord);
                        if (displayText != null) {
                            displayText = displayText.trim();
                        }
                    }

                    // Suggestions are cleared before the search starts, so the strip does not keep
                    // stale words while the GIF view is shown.
                    SuggestionRouter.clearSuggestions();

                    InputViewRegistry.getInstance().prepareInput();
                    InputViewRegistry.getInstance().startGifSearch(displayText);
                }
            }
        });
    }

    /**
     * 接收Theme改变时的事件
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for theme events only while attached, so theme colours are applied before
        // items are bound on screen.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on detach so the theme manager stops calling a view that is off screen.
        ThemeManager2.getInstance().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        // Builds the item background, the text colour list and tinted icons for the GIF, more and
        // back buttons. A null theme leaves all previous values in place.
        if (theme != null) {
            ColorStateList colorList = theme.getColorStateList("candidate", "suggestion_text_color");
            StateListDrawable stateListDrawable = new StateListDrawable();
            ColorDrawable transparentDrawable = new ColorDrawable();
            transparentDrawable.setAlpha(0);
            ColorDrawable grayDrawable = new ColorDrawable();
            // Pressed and selected items get a drawable whose colour is the selected text colour
            // with 0x32000000 added to the int.
            grayDrawable.setColor(colorList.getColorForState(new int[]{android.R.attr.state_selected}, 0) + 0x32000000);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, grayDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, grayDrawable);
            // StateListDrawable uses the first state that matches, so pressed and selected are
            // added before enabled; otherwise an enabled, pressed view would match the transparent
            // entry.
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, transparentDrawable);
            this.backgroundDrawable = stateListDrawable;
            // Colour for the empty state set, with -1 as the fallback when the list has no match.
            int color = colorList.getColorForState(new int[0], -1);
            if (color == 0 && color == 0) {
                String name = SuggestionUtils.getThemeText(theme);
                boolean hasThemeText = !TextUtils.isEmpty(name);
                if (hasThemeText) {
                    int id = SuggestionUtils.getWordId(name);
                    if (id != 0) {
                        color = id;
                        StatisticLogger.logEventById(101294);
                    } else {
                        int wordId = SuggestionUtils.getWordId(name);
                        if (wordId != 0) {
                            color = wordId;
                            StatisticLogger.logEventById(101294);
                        }
                    }
                }
            }

            // ColorStateList also takes the first match, so the empty state set goes last as the
            // default for all other states.
            this.textColor = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}},
                    new int[]{colorList.getColorForState(new int[]{android.R.attr.state_selected}, 0)
                            , colorList.getColorForState(new int[]{android.R.attr.state_selected}, 0), color});

            ColorStateList gifButtonColor = theme.getColorStateList("convenient", "tab_icon_color");
            Drawable drawable = gifButton.getResources().getDrawable(R.drawable.candidate_black_gif);
            Drawable filterDrawable = new ColorFilterStateListDrawable(drawable, gifButtonColor);
            gifButton.setImageDrawable(filterDrawable);

            ColorStateList moreButtonColor = theme.getColorStateList("candidate", "suggestion_text_color");
            Drawable arrowDrawable = this.getResources().getDrawable(R.drawable.icon_arrow_down);
            Drawable imageViewDrawable = new ColorFilterStateListDrawable(arrowDrawable, moreButtonColor);

            // Only the Hindi family draws dividers, so only it takes the divider colour from the
            // theme.
            if (this.isHindiLanguage()) {
                dividerColor = theme.getResourceId("convenient", "divider_color");
                dividerLine.setColor(dividerColor);
            }

            moreButton.setImageDrawable(imageViewDrawable);
            // The back button may be absent from the inflated layout, so it is tinted only when
            // found.
            if (webSearchBackButton != null) {
                ColorStateList imageViewColor = theme.getColorStateList("candidate",
                        "suggestion_text_color");
                Drawable backIcon = this.getResources().getDrawable(R.drawable.web_search_content_back);
                Drawable backDrawable = new ColorFilterStateListDrawable(backIcon, imageViewColor);
                webSearchBackButton.setImageDrawable(backDrawable);
            }
        }
    }

    /**
     * Receives manually picked words from onClick; also handed to the popup when updatePopup
     * creates it.
     */
    public void setListener(com.android.inputmethod.keyboard.Keyboard2 service) {
        this.keyboardListener = service;
    }

    public void setInputLogic(com.android.inputmethod.latin.input.SuggestionListener listener) {
        this.inputLogic = listener;
    }

    /**
     * Shows a new list. An empty dictionary only closes a showing popup and keeps the old words on
     * the strip. Otherwise it resets selection state and sizes the buttons, then fills the adapter
     * with the words that fit.
     */
    public void setSuggestions(final Dictionary dictionary) {
        this.suggestions = dictionary;

        // The early return skips the reset of positions and the adapter refill.
        if (suggestions.isEmpty()) {
            if (config.isPopupShowing()) {
                updatePopup();
            }

            return;
        }

        // A new list invalidates any selection, highlight or page from the previous one.
        selectedPosition = -1;
        highlightPosition = -1;
        pageStart = 0;

        String newLanguage = com.android.inputmethod.dictionarypack.DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name).getLanguage();
        // The adapter is replaced on a language change because onCreateViewHolder picks the layout
        // by language when each holder is created. Every holder shares one view type, so holders
        // reused by an old adapter would keep the old layout.
        if (adapter == null || !newLanguage.equals(language)) {
            adapter = null;
            language = newLanguage;
            adapter = new SuggestionAdapter();
            updateDivider();
            recyclerView.setAdapter(adapter);
        }

        // Sets padding before measuring, because measureSuggestions uses horizontalPadding. The
        // divider is removed again for non-Hindi lists.
        if (!isHindiLanguage()) {
            recyclerView.removeItemDecoration(dividerLine);
            horizontalPadding = DisplayUtils.dipToPx(FeatureGate.appContext, 14);
        } else {
            horizontalPadding = DisplayUtils.dipToPx(FeatureGate.appContext, 20);
        }

        // The GIF button shows only when GIF support is on and the network is up. During batching
        // it is INVISIBLE, so it keeps its width.
        if (GifSupport.isEnabled() && NetworkUtils.isNetworkAvailable()) {
            gifButton.setVisibility(batching ? INVISIBLE : VISIBLE);
        } else {
            gifButton.setVisibility(GONE);
        }

        InputViewRegistry.getInstance();
        // Takes the composing word and prediction flag from the current word composer; when there
        // is none, the previous values are kept.
        com.android.inputmethod.latin.WordComposer controller = InputMethodHelper.getSuggestHelper();
        if (controller != null) {
            composingText = controller.getTypedWord();
            isPredictionMode = controller.isPredicting();
        }

        if (Dictionary.EMPTY != dictionary) {
            typedWord = SuggestionTextHelper.getDisplayText(dictionary, this.isPredictionMode);

            // In prediction mode, when the first word equals the typed word and there are at least
            // 2 words: if the second word is not empty and there are at least 3 words, positions 1
            // and 2 swap, then positions 0 and 1 swap. Example: [a, b, c] typed "a" becomes [a, c,
            // b], then [c, a, b], so the typed word ends at position 1, where the Hindi layout
            // highlights it.
            if (this.isPredictionMode) {
                if (typedWord != null && typedWord.equals(suggestions.getWord(0).word) && suggestions != null
                        && suggestions.getWordList() != null && suggestions.getWordList().size() >= 2) {
                    Dictionary.DictionaryWord secondSuggest = suggestions.getWord(1);
                    int codePointCount = secondSuggest.word.codePointCount(0, secondSuggest.word.length());
                    if (codePointCount > 0 && suggestions.size() >= 3) {
                        Dictionary.DictionaryWord thirdSuggest = suggestions.getWord(2);
                        suggestions.setWord(secondSuggest, 2);
                        suggestions.setWord(thirdSuggest, 1);
                    }

                    InputViewRegistry.getInstance().isKeyboardLocked();

                    Dictionary.DictionaryWord firstSuggest = suggestions.getWord(0);
                    suggestions.setWord(suggestions.getWord(1), 0);
                    suggestions.setWord(firstSuggest, 1);
                }
            }
        } else if (this.config.isPopupShowing()) {
            this.updatePopup();
        }

        // Button widths are measured once, unconstrained, and cached while nonzero. The GIF width
        // includes 8dp of extra space.
        if (gifButtonWidth == 0) {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            gifButton.measure(widthSpec, heightSpec);
            gifButtonWidth = gifButton.getMeasuredWidth() + DisplayUtils.dipToPx(getContext(), 8);
        }

        if (moreButtonWidth == 0) {
            int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            moreButton.measure(widthSpec, heightSpec);
            moreButtonWidth = moreButton.getMeasuredWidth();
        }

        float textSize = DisplayUtils.spToPx(getContext(), 20);

        textPaint.setTextSize(fontScale != -1 ? textSize * fontScale : textSize);
        // getVisibleCount sets its own paint sizes before measuring, and it also updates
        // remainingWidth, which the bind calls below read.
        int visibleCount = getVisibleCount(0);

        List<Dictionary.DictionaryWord> allWords = suggestions.getWordList();
        // A subList view of the dictionary's list, starting at the first word.
        List<Dictionary.DictionaryWord> visibleWords = allWords.subList(0, visibleCount);
        adapter.words = visibleWords;
        adapter.notifyDataSetChanged();

        // The arrow appears only when some words did not fit. Its rotation is reset so it points
        // the way it does with the popup closed.
        moreButton.setVisibility(dictionary.size() <= visibleCount ? GONE : VISIBLE);
        moreButton.setRotation(0);

        // A popup that is already open gets the new list and the number of words already on the
        // strip.
        if (isPopupShowing()) {
            suggestionPopup.setSuggestions(suggestions, adapter.getItemCount());
        }
    }

    /**
     * Assigns a fresh empty list rather than clearing the current one. The current one may be a
     * subList view, and clear() on it would remove words from the dictionary itself.
     */
    public final void clearSuggestions() {
        if (adapter != null) {
            adapter.words = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }

        if (null != moreButton) {
            moreButton.setVisibility(GONE);
        }
    }

    /**
     * Returns how many words, starting at index, fit on the strip and stores the leftover width.
     * Example: screen 1080 minus GIF 100 is 980; if all words do not fit, a 90 px more button
     * leaves 890; words using 622 px then leave remainingWidth 268.
     */
    public final int getVisibleCount(int index) {
        int totalWidth = KeyboardHeightManager.getScreenWidth(getContext());
        if (GifSupport.isEnabled() && NetworkUtils.isNetworkAvailable()) {
            totalWidth -= gifButtonWidth;
        }

        // The [全] mark is measured at 8sp (scaled), the size at which a mark is added to a word's
        // width.
        float textSize = fontScale == -1 ? DisplayUtils.spToPx(getContext(), 8) : DisplayUtils.spToPx(getContext(), 8) * fontScale;
        textPaint.setTextSize(textSize);

        String mark = "[全]";
        int markLength = (int) textPaint.measureText(mark);

        // The paint is then set to the word size used for measuring: 20sp for Chinese and the
        // Hindi family, 18sp otherwise, both scaled by fontScale.
        if (isChineseLanguage() || isHindiLanguage()) {
            float suggestionTextSize = DisplayUtils.spToPx(getContext(), 20);
            textSize = fontScale != -1 ? suggestionTextSize * fontScale : suggestionTextSize;
            textPaint.setTextSize(textSize);
        } else {
            float suggestionTextSize = DisplayUtils.spToPx(getContext(), 18);
            textSize = fontScale != -1 ? suggestionTextSize * fontScale : suggestionTextSize;
            textPaint.setTextSize(textSize);
        }

        // The room taken off here is treated as unavailable to words while SuggestionRouter
        // reports search active.
        if (InputViewRegistry.getInstance().router != null && SuggestionRouter.isSearchActivated()) {
            // 40dp is taken off while SuggestionRouter reports search activated.
            totalWidth -= DisplayUtils.dipToPx(getContext(), 40);
        }

        // First pass assumes no more button is needed.
        int[] result = measureSuggestions(index, totalWidth, markLength);
        int count = result[0];
        int width = result[1];

        // If some words did not fit, the more button takes space, so the count is measured again
        // on the narrower width.
        if (suggestions.size() > count) {
            totalWidth -= moreButtonWidth;
            result = measureSuggestions(index, totalWidth, markLength);
            count = result[0];
            width = result[1];
        }
        // Leftover width that onBindViewHolder spreads evenly over the visible items.
        remainingWidth = totalWidth - width;

        return count;
    }

    /**
     * Returns {count, usedWidth} for the words from index that fit in totalWidth. Each word takes
     * its text width plus padding on both sides, plus markWidth for source types 1 and 2. At most
     * 17 words are considered.
     */
    private int[] measureSuggestions(int index, int totalWidth, int markWidth) {
        // Caps a page at 17 words, however narrow they are.
        int lastIndex = index + 17;
        int count = suggestions.size();
        int visibleCount = 0;
        int visibleWidth = 0;
        for (int i = index; i < count; i++) {
            if (i >= lastIndex) {
                break;
            }

            Dictionary.DictionaryWord suggestion = suggestions.getWord(i);
            String word = suggestions.getWord(i).word;
            float width = textPaint.measureText(word);
            width = getWordWidth(suggestion, word, width);

            // The first word is always counted even when it is wider than totalWidth, so the strip
            // is never empty.
            if (i == 0) {
                // types 1 and 2 carry a full-width/half-width mark
                if (suggestion.sourceIndex == 1 || suggestion.sourceIndex == 2) {
                    visibleWidth = (int) (width + markWidth + horizontalPadding * 2);
                } else {
                    visibleWidth = (int) (width + horizontalPadding * 2);
                }

                visibleCount++;
            } else {
                float visibleSpace = horizontalPadding * 2 + width;
                if (suggestion.sourceIndex == 1 || suggestion.sourceIndex == 2) {
                    visibleSpace = width + markWidth + horizontalPadding * 2;
                }

                // Stops at the first word that overflows, so later, shorter words are not pulled
                // forward and list order is kept.
                if (visibleWidth + visibleSpace <= totalWidth) {
                    visibleWidth += (int) visibleSpace;
                    visibleCount++;
                } else {
                    break;
                }
            }
        }

        // Guards for an index at or past the end: the count becomes 1, and a used width of 0
        // becomes totalWidth, which leaves remainingWidth at 0.
        visibleCount = visibleCount == 0 ? 1 : visibleCount;
        visibleWidth = visibleWidth == 0 ? totalWidth : visibleWidth;

        return new int[]{visibleCount, visibleWidth};
    }

    /**
     * Handles both word items (tagged with their word) and the more button.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // A word pick first gets key feedback. It then empties any other strip the router reports,
        // closes a showing popup, passes the word to the keyboard listener, and removes the
        // primary view when a key view is attached.
        if (tag instanceof Dictionary.DictionaryWord) {
            Dictionary.DictionaryWord suggestedWord = (Dictionary.DictionaryWord) tag;

            com.android.inputmethod.latin.SoundManager.getInstance().playKeyFeedback(this);

            MainSuggestionScrollView scrollView = null;
            if (InputViewRegistry.getInstance().router != null) {
                scrollView = SuggestionRouter.getSuggestionScrollView();
            }

            // clear the other view suggestions when select one view suggestion.
            if (scrollView != null && scrollView != this) {
                // Passing Dictionary.EMPTY to the other strip empties it so only one strip keeps suggestions
                // after a pick.
                scrollView.setSuggestions(Dictionary.EMPTY);
            }

            // updatePopup toggles, so it is called only when the popup is showing, which closes
            // it.
            if (config.isPopupShowing()) {
                updatePopup();
            }

            if (null != keyboardListener) {
                keyboardListener.onPickSuggestionManually(suggestedWord);
            }

            if (ViewAttachState.getInstance().keyViewAttached) {
                InputViewRegistry.getInstance().removePrimaryView();
            }
        }

        // Runs for every click, word or more button, restarting the input view after the click.
        InputViewRegistry.getInstance().finishInput();
        InputViewRegistry.getInstance().startInputView();

        // On the more button, the item whose highlight depends on the popup state is refreshed:
        // position 0 for Chinese, position 1 for the Hindi family. Then the popup is toggled.
        if (view.getId() == R.id.candidate_more) {
            StatisticLogger.logEventById(100462);
            if (isChineseLanguage()) {
                adapter.notifyItemChanged(0);
            } else if (isHindiLanguage()) {
                adapter.notifyItemChanged(1);
            }

            updatePopup();
        }
    }

    /**
     * Toggles the popup. Closing plays the expand rotation and, for non-Chinese languages, puts
     * the page starting at pageStart back on the strip. Opening puts the first page back, shows
     * the rest in the popup and plays the collapse rotation.
     */
    private void updatePopup() {
        // The dialog is created lazily on the first toggle and reused afterwards.
        if (suggestionPopup == null) {
            suggestionPopup = new SuggestionListDialog(getContext(), this);
            suggestionPopup.setKeyboard(keyboardListener);
        }

        ViewAttachState.isAvailable();

        if (config.isPopupShowing()) {
            config.dismissPopup();
            createExpandAnimator();
            expandAnimator.start();

            if (!isChineseLanguage()) {
                List<Dictionary.DictionaryWord> words = suggestions.getWordList();
                if (words != null && !words.isEmpty()) {
                    // The page is measured again from pageStart, because the popup may have
                    // changed which words should show on the strip.
                    int pageVisibleItemCount = getVisibleCount(pageStart);
                    List<Dictionary.DictionaryWord> visibleWords = suggestions.getWordList().subList(pageStart
                            , pageStart + pageVisibleItemCount);
                    adapter.words = visibleWords;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // Before opening, the strip goes back to the first page, so the popup can start right
            // after the words the strip shows.
            if (!isChineseLanguage()) {
                List<Dictionary.DictionaryWord> words = suggestions.getWordList();
                if (words != null && !words.isEmpty()) {
                    int visibleCount = getVisibleCount(0);
                    List<Dictionary.DictionaryWord> visibleWords = suggestions.getWordList()
                            .subList(0, visibleCount);
                    adapter.words = visibleWords;
                    adapter.notifyDataSetChanged();
                }
            }

            // The popup gets the full list and the number of words on the strip, so it can show
            // the words the strip does not.
            suggestionPopup.setSuggestions(suggestions, adapter.getItemCount());
            config.showPopup(suggestionPopup);
            createCollapseAnimator();
            collapseAnimator.start();


            // Only Chinese lists vibrate on open, with the list type passed to the vibration
            // helper.
            if (isChineseLanguage()) {
                InputViewRegistry.getInstance();
                InputMethodHelper.VibrationHelper.vibrate(suggestions.type);
            }
        }

    }

    /**
     * Built once and reused: rotates the more arrow from 0 to 180 degrees in 200 ms as the popup
     * opens.
     */
    private void createCollapseAnimator() {
        if (collapseAnimator == null) {
            collapseAnimator = ObjectAnimator.ofFloat(moreButton, "rotation", 0, 180);
            collapseAnimator.setDuration(200);
            collapseAnimator.setTarget(moreButton);
        }
    }

    /**
     * Built once and reused: rotates the arrow from 180 to 360 degrees, which looks the same as 0,
     * as the popup closes or on scroll.
     */
    private void createExpandAnimator() {
        if (expandAnimator == null) {
            expandAnimator = ObjectAnimator.ofFloat(moreButton, "rotation", 180, 360);
            expandAnimator.setDuration(200);
            expandAnimator.setTarget(moreButton);
        }
    }


    /**
     * Before Lollipop, for Hindi words of type 11, the width is a multiple of the
     * mark width instead of the text width: 4 times it when hasEmojiMatch is false, 1 time when it
     * is true (e.g. a 30 px mark gives 120 or 30). Otherwise the width passed in is returned.
     */
    private float getWordWidth(Dictionary.DictionaryWord suggestion, String word, float width) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && isHindiLanguage() && word != null && suggestion != null
                && suggestion.kind == 11) {
            FilterScene filterScene = EmojiProvider.getInstance().getFallbackEmojiManager(FeatureGate.appContext);
            int len = (int) textPaint.measureText("[全]");
            if (!EmojiHelper.hasEmojiMatch(filterScene, word)) {
                width = len * 4;
            } else {
                width = len;
            }
        }

        return width;
    }

    /**
     * A scroll reported through the callback plays the same rotation as closing the popup.
     */
    @Override
    public final void onScrolled() {
        createExpandAnimator();
        expandAnimator.start();
    }

    /**
     * False until the dialog has been created by updatePopup.
     */
    private boolean isPopupShowing() {
        return suggestionPopup != null && suggestionPopup.isShowing();
    }

    private boolean isChineseLanguage() {
        return TextUtils.equals(language, "zh");
    }

    /**
     * True for "hi-abc", or when the subtype's mixed input family string contains the language
     * code. This is a substring match on the family string.
     */
    private boolean isHindiLanguage() {
        String mixedInputFamily = SubtypeManager.getMixedInputFamily();

        return TextUtils.equals(language, "hi-abc") || mixedInputFamily != null && mixedInputFamily.contains(language);
    }

    /**
     * Adds the 0.5dp themed divider for the Hindi family and removes it otherwise. The colour is
     * left unchanged when no theme is loaded yet.
     */
    private void updateDivider() {
        if (isHindiLanguage()) {
            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            if (theme != null) {
                int color = theme.getResourceId("convenient"
                        , "divider_color");
                dividerLine.setColor(color);
            }

            dividerLine.setSize(DisplayUtils.dipToPx(FeatureGate.appContext, 0.5f));
            recyclerView.addItemDecoration(dividerLine);
        } else {
            recyclerView.removeItemDecoration(dividerLine);
        }
    }

    /**
     * ViewHolder for the Chinese layout.
     */
    final class CnViewHolder extends RecyclerView.ViewHolder {
        SuggestedWordViewCN view;

        /**
         * The text size is 20 scaled by fontScale. Single-line text with start ellipsis keeps the
         * end of a long word visible. Padding is the horizontalPadding current when the holder is
         * created.
         */
        public CnViewHolder(View itemView) {
            super(itemView);
            view = ((SuggestedWordViewCN) itemView.findViewById(R.id.sug_view_cn));
            float textSize = fontScale != -1 ? 20 * fontScale : 20;
            view.setTextSize(textSize);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(MainSuggestionScrollView.this);
            view.setClickable(true);
            view.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.START);
        }
    }

    /**
     * Holder for languages that are neither Chinese nor Hindi family: main text plus an optional
     * mark view.
     */
    final class JaViewHolder extends RecyclerView.ViewHolder {
        SuggestedWordViewJA view;
        /**
         * Size applied on every bind, 18 scaled by fontScale, taken when the holder is created.
         */
        float textSize = fontScale != -1 ? 18 * fontScale : 18;

        JaViewHolder(View itemView) {
            super(itemView);
            view = ((SuggestedWordViewJA) itemView.findViewById(R.id.sug_view_ja));
            view.setOnClickListener(MainSuggestionScrollView.this);
            view.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
            view.setClickable(true);
        }
    }

    /**
     * Holder for the Hindi family; the 20-based size is applied on every bind.
     */
    final class HiViewHolder extends RecyclerView.ViewHolder {
        SuggestedWordViewHI view;
        float textSize = fontScale != -1 ? 20 * fontScale : 20;

        HiViewHolder(View itemView) {
            super(itemView);
            view = ((SuggestedWordViewHI) itemView.findViewById(R.id.sug_view_hi));
            view.setOnClickListener(MainSuggestionScrollView.this);
            view.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
            view.setClickable(true);
        }
    }

    /**
     * Holds the words shown on the strip; setSuggestions, updatePopup and clearSuggestions replace
     * the list and notify.
     */
    public final class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Usually a subList view of the current dictionary's list; null until first set, which
         * makes the item count 0.
         */
        public List<Dictionary.DictionaryWord> words;

        SuggestionAdapter() {
        }

        /**
         * The layout is chosen by language when the holder is created, with Chinese checked before
         * the Hindi family. A null context gives a null holder, which onBindViewHolder ignores.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = getContext();
            if (context == null) {
                return null;
            }

            if (isChineseLanguage()) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_suggested_word_view_cn
                        , viewGroup, false);
                return new CnViewHolder(itemView);
            }

            if (isHindiLanguage()) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_suggested_word_view_hi
                        , viewGroup, false);
                return new HiViewHolder(itemView);
            }

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_suggested_word_view_ja
                    , viewGroup, false);
            return new JaViewHolder(itemView);
        }

        /**
         * Sets text, width, background, tag and highlight for each layout. Width is always the
         * text width plus both paddings plus an equal share of remainingWidth.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder destViewHolder, int position) {
            if (destViewHolder == null) {
                return;
            }

            if (destViewHolder instanceof CnViewHolder) {

                // Chinese items measure their text at 20sp, scaled by fontScale, with the shared
                // paint.
                CnViewHolder viewHolder = (CnViewHolder) destViewHolder;
                Dictionary.DictionaryWord suggest = words.get(position);
                String text = suggest.word;

                float textSize = DisplayUtils.spToPx(getContext(), 20);
                textPaint.setTextSize(fontScale != -1 ? textSize * fontScale : textSize);

                float width = textPaint.measureText(text, 0, text.length());
                ViewGroup.LayoutParams params = viewHolder.view.getLayoutParams();
                // Example: text 100 px, padding 42 px, remainingWidth 268 over 3 items gives 100 +
                // 84 + 89 = 273 px.
                params.width = (int) (width + horizontalPadding * 2 + remainingWidth / adapter.getItemCount());
                viewHolder.view.setLayoutParams(params);
                viewHolder.view.setText(text);

                // A new drawable from the constant state gives each item its own state, since one
                // drawable instance can be drawn by only one view.
                if (backgroundDrawable != null && backgroundDrawable.getConstantState() != null) {
                    viewHolder.view.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
                }

                if (textColor != null) {
                    viewHolder.view.setTextColor(textColor);
                }

                // The tag is what onClick reads to know which word was picked.
                viewHolder.view.setTag(suggest);

                // The first Chinese word is bolded in the selected colour unless the list type is
                // 6 or 7, the popup is open or the clipboard sub is enabled.
                if (position == 0 && !(suggestions.type == 6 || suggestions.type == 7)
                        && !isPopupShowing() && !SubRegistry.getInstance().getClipboardSub().isEnabled()) {
                    int color;
                    if (textColor != null) {
                        color = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                        viewHolder.view.setTextColor(color);
                    }

                    viewHolder.view.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.view.setIsPrediction(true);
                } else {
                    if (textColor != null) {
                        viewHolder.view.setTextColor(textColor);
                    }

                    viewHolder.view.setTypeface(Typeface.DEFAULT);
                    viewHolder.view.setIsPrediction(false);
                }
            } else if (destViewHolder instanceof JaViewHolder) {
                JaViewHolder viewHolder = (JaViewHolder) destViewHolder;
                Dictionary.DictionaryWord suggestedWord = words.get(position);
                SuggestedWordViewJA view = viewHolder.view;
                // Padding plus this item's share of the leftover width, added after the text and
                // mark are measured.
                int textWidth = (int) (horizontalPadding * 2 + remainingWidth / adapter.getItemCount());
                String text = suggestedWord.word;
                view.cnView.setText(text);
                TextPaint paint = view.cnView.getPaint();
                float width1 = paint.measureText(text, 0, text.length());
                float width2 = 0;
                // Source type 0 has no mark. Type 1 shows [全], and any other nonzero type shows
                // [半]; the mark's width is added to the item.
                if (suggestedWord.sourceIndex == 0) {
                    view.subTextView.setVisibility(GONE);
                } else {
                    view.subTextView.setVisibility(VISIBLE);

                    String mark = suggestedWord.sourceIndex == 1 ? "[全]" : "[半]";
                    view.subTextView.setText(mark);
                    paint = view.subTextView.getPaint();
                    width2 = paint.measureText(mark, 0, mark.length());
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = (int) (width1 + width2 + textWidth);
                view.setLayoutParams(layoutParams);
                viewHolder.view.setTag(suggestedWord);
                if (backgroundDrawable != null && backgroundDrawable.getConstantState() != null) {
                    viewHolder.view.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
                }

                // Bolds only the item at selectedPosition, and only while the popup is closed.
                if (!isPopupShowing() && position == selectedPosition) {
                    if (textColor != null) {
                        int selectedColor = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                        viewHolder.view.setColorAndTypeface(ColorStateList.valueOf(selectedColor), Typeface.DEFAULT_BOLD);
                    }

                    viewHolder.view.setIsPrediction(true);
                } else {
                    if (textColor != null) {
                        viewHolder.view.setColorAndTypeface(textColor, Typeface.DEFAULT);
                    }

                    viewHolder.view.setIsPrediction(false);
                }

                viewHolder.view.setTextSize(viewHolder.textSize);
            } else if (destViewHolder instanceof HiViewHolder) {
                HiViewHolder viewHolder = (HiViewHolder) destViewHolder;
                Dictionary.DictionaryWord suggestedWord = words.get(position);
                viewHolder.view.setTag(suggestedWord);
                if (backgroundDrawable != null && backgroundDrawable.getConstantState() != null) {
                    viewHolder.view.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
                }

                // Outside prediction mode with the popup closed, the word equal to typedWord is
                // bolded in the selected colour.
                if (suggestedWord != null && (TextUtils.equals(suggestedWord.word, typedWord))
                        && !isPopupShowing() && !isPredictionMode) {

                    if (textColor != null) {
                        int selectedColor = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                        viewHolder.view.setColorAndTypeface(ColorStateList.valueOf(selectedColor), Typeface.DEFAULT_BOLD);
                    }

                    viewHolder.view.setIsPrediction(true);
                } else if (isPredictionMode && position == 1) {
                    if (textColor != null) {
                        int selectedColor = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
                        viewHolder.view.setColorAndTypeface(ColorStateList.valueOf(selectedColor), Typeface.DEFAULT_BOLD);
                    }

                    viewHolder.view.setIsPrediction(true);
                } else {
                    if (textColor != null) {
                        viewHolder.view.setColorAndTypeface(textColor, Typeface.DEFAULT);
                    }

                    viewHolder.view.setIsPrediction(false);
                }

                viewHolder.view.setTextSize(viewHolder.textSize);


                SuggestedWordViewHI view = viewHolder.view;
                int textWidth = (int) (horizontalPadding * 2 + remainingWidth / adapter.getItemCount());
                if (suggestedWord != null) {
                    String text = suggestedWord.word;
                    view.cnView.setText(text);
                    TextPaint paint = view.cnView.getPaint();
                    float width1 = paint.measureText(text, 0, text.length());
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                    // Same width rule as getWordWidth: before Lollipop, kind 11 words are sized
                    // from the [全] mark, 4 times it without an emoji match and once with one. Here
                    // the mark is measured with the item's own paint.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && suggestedWord.kind == 11) {
                        FilterScene filterScene = EmojiProvider.getInstance().getFallbackEmojiManager(FeatureGate.appContext);
                        int len = (int) paint.measureText("[全]");
                        if (!EmojiHelper.hasEmojiMatch(filterScene, text)) {
                            width1 = len * 4;
                        } else {
                            width1 = len;
                        }
                    }

                    layoutParams.width = (int) (width1 + textWidth);
                    view.setLayoutParams(layoutParams);
                }

                // Prediction mode overrides the width computed above: a third of the screen each
                // when there are several items, e.g. 1080 / 3 = 360 px, or the full width for a
                // single item.
                if (isPredictionMode) {
                    try {
                        ViewGroup.LayoutParams params = viewHolder.view.getLayoutParams();
                        params.width = KeyboardHeightManager.getScreenWidth(getContext())
                                / (adapter.getItemCount() > 1 ? 3 : 1);
                        viewHolder.view.setLayoutParams(params);
                    } catch (Exception e) {
                        if (DebugLog.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Counts only the words on the strip, not the whole dictionary.
         */
        @Override
        public final int getItemCount() {
            return this.words != null ? this.words.size() : 0;
        }
    }

}
