/*
 * Shows up to three suggestion words in the candidate strip, separated by dividers, along with a
 * GIF button, a search button and a button that opens the full suggestion list. A caller passes a
 * Dictionary to setSuggestions. That method decides which buttons are visible, may reorder the top
 * entries so the corrected word lands in the middle slot, fills the three SuggestedWordView slots
 * and records the highlighted word. Children never get touches directly: this view intercepts
 * them, hit-tests its children itself and calls their click handlers, which lead to onClick, where
 * a picked word is logged and handed to the Keyboard2 listener. Theme changes recolor the slots
 * and icons, and startSearch either commits the current word and opens a web search or switches
 * the strip to its predefined view.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;
import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.input.InputLogic;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.suggestions.EmotionListDialog;
import com.baidu.alredor.inputview.suggestions.SuggestedWordView;
import com.baidu.alredor.inputview.suggestions.SuggestionTextHelper;
import com.baidu.alredor.inputview.suggestions.SuggestionUtils;
import com.baidu.simeji.inputview.candidate.CandidateDividerView;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.searchengine.SearchEngineConfig;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.ScrollbarControlRecyclerView;
import debug.DebugConfig;
import app.context.FeatureGate;
import app.context.InputMethodHelper;
import app.launcher.AlredorLauncher;
import app.view.state.ViewAttachState;
import app.share.IconButtonConfig;
import app.share.ShareStatusHelper;
import app.action.ActionHelper;
import app.suggestion.InputViewRegistry;
import app.suggestion.SuggestionRouter;
import app.settings2.SettingsRefresher;
import app.settings.KeyboardSettings;
import app.ime.context.tracking.ClickTracker;
import app.ime.context.features.FeatureSwitches;

import org.json.JSONException;
import org.json.JSONObject;

public class MainSuggestionView extends LinearLayout implements View.OnClickListener, ThemeManager2.ThemeChangeListener {
    /**
     * Exactly three slots, filled in onFinishInflate; setSuggestions and onThemeChanged index them
     * 0 to 2 without bounds checks.
     */
    public SuggestedWordView[] suggestionViews;
    /**
     * Two dividers, one after each of the first two slots; code touches them only for indexes
     * below 2.
     */
    private CandidateDividerView[] dividers;
    private ImageView gifButton;
    private ImageView searchButton;
    /**
     * Receives the word the user picks in onClick and is also handed to the more-list dialog when
     * that dialog is first built.
     */
    private Keyboard2 listener;
    /**
     * Current suggestion list; setSuggestions swaps null for Dictionary.EMPTY, so after the first
     * call it is never null.
     */
    private Dictionary suggestions;
    /**
     * Display text of the corrected word, set in setSuggestions; it decides slot order and which
     * slot stays visible during autocorrection, and startSearch commits it.
     */
    private String correctedWord;
    /**
     * Filled only when TimeTracker.TIME_DEBUG is on, and used only as an extra on the timing
     * events ended in dispatchDraw.
     */
    private String typedWord;
    /**
     * Both flags are armed by every setSuggestions call and cleared by the next dispatchDraw, so
     * each update ends its timers once.
     */
    private boolean showTrackPending = false; // usage: for suggestion showing time tracker
    private boolean newTrackPending = false; // usage: for new suggestion showing time tracker
    /**
     * Static, so one value is shared by every instance; setBatching writes it and setSuggestions
     * reads it to hide the search button.
     */
    private static boolean batching;
    private SuggestionListener inputLogic;
    private KeyboardSettings settingValues;
    private ActionHelper suggestionController;
    private  EmotionListDialog morePopup;
    private ImageView moreButton;
    private ImageView webSearchBackButton;
    private SearchEngineConfig searchEngine;
    private int searchEngineIndex;
    /**
     * The word currently drawn as selected, or null; setSuggestions resets it before filling the
     * slots, and the touch listener and startSearch read it.
     */
    private Dictionary.DictionaryWord highlightWord;

    /**
     * List mode: setSuggestions then hides the GIF, search and more buttons and keeps empty slots
     * in the layout as INVISIBLE.
     */
    private boolean viewTypeList = false;

    public MainSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigned here but not read by any method in this class.
        suggestionController = InputViewRegistry.getInstance().controller.typeHelper;
        suggestionViews = new SuggestedWordView[3];
        suggestionViews[0] = (SuggestedWordView) findViewById(R.id.candidate_word_0);
        suggestionViews[0].setOnClickListener(this);
        suggestionViews[1] = (SuggestedWordView) findViewById(R.id.candidate_word_1);
        suggestionViews[1].setOnClickListener(this);
        suggestionViews[2] = (SuggestedWordView) findViewById(R.id.candidate_word_2);
        suggestionViews[2].setOnClickListener(this);
        dividers = new CandidateDividerView[2];
        dividers[0] = (CandidateDividerView) findViewById(R.id.candidate_divider_0);
        dividers[1] = (CandidateDividerView) findViewById(R.id.candidate_divider_1);
        moreButton = (ImageView) findViewById(R.id.candidate_more);
        moreButton.setOnClickListener(this);
        webSearchBackButton = (ImageView) findViewById(R.id.candidate_web_search_back_button);
        // Needed because onInterceptTouchEvent returns true: every touch in the strip is routed to
        // this view, so children are hit-tested here by hand.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup vg = MainSuggestionView.this;
                int count = vg.getChildCount();
                int action = event.getActionMasked();
                View selected = null;
                Rect r = new Rect();
                View clickView = null;
                // Marks each visible child under the finger as pressed and selected and clears the
                // rest; if children overlap, the last hit child in order becomes clickView.
                for (int i = 0; i < count; i++) {
                    View child = vg.getChildAt(i);
                    int status = child.getVisibility();
                    if (status == View.VISIBLE) {
                        child.getHitRect(r);
                        boolean isClick = r.contains((int) event.getX(), (int) event.getY());
                        if (isClick) {
                            child.setSelected(true);
                            child.setPressed(true);
                            clickView = child;
                            selected = child;
                        } else {
                            child.setSelected(false);
                            child.setPressed(false);
                        }
                    }
                }
                // On release or cancel all press and select marks are removed, but only ACTION_UP
                // turns the hit into a click; a cancelled gesture clicks nothing.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    for (int i = 0; i < count; i++) {
                        View child = vg.getChildAt(i);
                        int status = child.getVisibility();
                        if (status == View.VISIBLE) {
                            child.setPressed(false);
                            child.setSelected(false);
                        }
                    }
                    if (clickView != null) {
                        if (action == MotionEvent.ACTION_UP) {
                            clickView.callOnClick();
                        }
                    }
                }
                // Runs after the clearing above, so a highlighted suggestion stays marked when the
                // touch is outside the word slots; it always restores slot 0 or slot 1 according
                // to selectFirst, not the slot that holds highlightWord.
                if (highlightWord != null && !(selected instanceof SuggestedWordView)) {
                    if (suggestions.selectFirst) {
                        suggestionViews[0].setSelected(true);
                    } else {
                        suggestionViews[1].setSelected(true);
                    }
                }

                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });

        gifButton = (ImageView) findViewById(R.id.candidate_gif_button);
        if (gifButton != null) {
            // The initial visibility depends only on the network; setSuggestions later also
            // requires the GIF feature switch.
            boolean netWorkable = NetworkUtils.isNetworkAvailable();
            gifButton.setVisibility(netWorkable ? VISIBLE : GONE);
            gifButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlredorLauncher.getInstance().initAlredor();
                    StatisticLogger.logEventById(100276);
                    // Does nothing until setSuggestions has run at least once; after that
                    // suggestions is never null, so the action always runs.
                    if (null != suggestions) {
                        String correction = null;
                        if (inputLogic != null) {
                            // The corrected word is turned into display text by the input logic
                            // and trimmed; it stays null when no input logic is set or the
                            // conversion returns null.
                            correction = inputLogic.toDisplayText(correctedWord);
                            if (correction != null) {
                                correction = correction.trim();
                            }
                        }
                        SuggestionRouter.clearSuggestions();
                        Configuration configuration = FeatureGate.appContext.getResources().getConfiguration();
                        InputViewRegistry.getInstance().prepareInput();
                        // In landscape the extra views are hidden and the text is shown in the
                        // translate view; in portrait it starts a GIF search.
                        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            InputViewRegistry.getInstance().hideExtraViews();
                            InputViewRegistry.getInstance().showTranslateView(correction);
                        } else {
                            InputViewRegistry.getInstance().startGifSearch(correction);
                        }
                    }
                }
            });
        }
        searchButton = (ImageView) findViewById(R.id.candidate_search_button);
        if (searchButton != null) {
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // share status
                    if (ShareStatusHelper.isShareEnabled()) {
                        startSearch();
                        return;
                    }

                    InputMethodHelper inputMethodHelper = InputViewRegistry.getInstance().controller;

                    // Without a controller or its type helper, a click does nothing.
                    if (inputMethodHelper != null) {
                        ActionHelper typeHelper = inputMethodHelper.typeHelper;
                        if (typeHelper != null) {
                            IconButtonConfig config = new IconButtonConfig(new IconButtonConfig.ActionListener() {
                                @Override
                                public void onAction() {
                                    startSearch();
                                }
                            }, IconButtonConfig.searchIconLabel);
                            ActionHelper.handleAction(config);
                        }
                    }
                }
            });
        }
    }

    /**
     * The listener is also copied into the more-list dialog when that dialog is first created, so
     * a later call does not reach an existing dialog.
     */
    public void setListener(Keyboard2 listener) {
        this.listener = listener;
    }

    /**
     * startSearch casts this object to InputLogic, so a search needs an InputLogic instance here.
     */
    public void setInputLogic(SuggestionListener logic) {
        this.inputLogic = logic;
    }

    public void setSettingValues(KeyboardSettings settings) {
        this.settingValues = settings;
    }


    public void setViewTypeList(boolean isList){
        viewTypeList = isList;
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        // Ends the "update shown" timers before the children draw, and the "new" timers after they
        // draw; each pair fires only once per setSuggestions call because its flag is cleared
        // here.
        if (TimeTracker.TIME_DEBUG) {
            if (showTrackPending) {
                showTrackPending = false;
                Bundle bundle = null;
                if (!TextUtils.isEmpty(typedWord)) {
                    bundle = new Bundle();
                    bundle.putString("typeword", typedWord);
                }
                TimeTracker.endTrack("event_update_suggestion_show", bundle);
                TimeTracker.endTrack("event_get_suggestions_total", bundle);
            }
        }
        super.dispatchDraw(canvas);
        TimeManager timeManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            timeManager.stopTiming("suggest_total");
        }
        // Unlike the flag-guarded timers, this timing end runs on every draw of the strip.
        KeyboardTracker.endTiming("event_show_suggestions");
		if (TimeTracker.TIME_DEBUG) {
			if (newTrackPending) {
				newTrackPending = false;
				Bundle bundle = null;
				if (!TextUtils.isEmpty(typedWord)) {
					bundle = new Bundle();
					bundle.putString("typeword", typedWord);
				}
				TimeTracker.endTrack("event_update_suggestion_show_new", bundle);
				TimeTracker.endTrack("event_get_suggestions_total_new", bundle);
			}
		}
    }

    /**
     * Refills the strip from a new list. Order matters: press state and highlight are reset first,
     * button visibility is set from the list size, an empty list returns after hiding every slot,
     * then the top entries may be reordered and finally the three slots are filled.
     */
    public void setSuggestions(Dictionary suggestions) {
        // Clears any press or select state left over from the previous list before new words are
        // drawn.
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.setPressed(false);
            child.setSelected(false);
        }
        this.highlightWord = null;
        this.showTrackPending = true;
        this.newTrackPending = true;
        // Type transitions are logged by comparing the incoming type with the previous list still
        // held in this.suggestions, so this has to run before the field is replaced.
        if (null != suggestions && !suggestions.isEmpty()) {
            switch (suggestions.type) {
                case 8:
                    if (null != this.suggestions && this.suggestions.isEmpty()) {
                        StatisticLogger.logEventById(100551);
                    }
                    break;
                case 9:
                    if (null != this.suggestions && (this.suggestions.isEmpty()
                            || this.suggestions.type == 10)) {
                        StatisticLogger.logEventById(100552);
                    }
                    break;
                case 10:
                    if (null != this.suggestions && (this.suggestions.isEmpty()
                            || this.suggestions.type == 9)) {
                        StatisticLogger.logEventById(100553);
                    }
                    break;
                default:
                    break;
            }
        }
        if (FeatureSwitches.isCandidateLogEnabled() && suggestions != null && !suggestions.isEmpty()) {
            StatisticLogger.logEvent(202542, String.valueOf(
                    Dictionary.getTypeName(suggestions.type)));
        }
        if (null == suggestions) {
            this.suggestions = Dictionary.EMPTY;
        } else {
            this.suggestions = suggestions;
        }
        if (gifButton != null) {
            if (FeatureSwitches.isGifEnabled() && NetworkUtils.isNetworkAvailable()) {
                gifButton.setVisibility(View.VISIBLE);
            } else {
                gifButton.setVisibility(View.GONE);
            }
        }
        if (searchButton != null) {
            if (FeatureSwitches.isSearchEnabled()) {
                searchButton.setVisibility(batching ? View.INVISIBLE : View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
            }
        }
        // Three words fit in the slots, so the more button appears only from the fourth word on;
        // with 3 words it is GONE and with 4 it is VISIBLE.
        moreButton.setVisibility(suggestions != null && suggestions.size() > 3 ? VISIBLE : GONE);

        if (viewTypeList) {
            if (gifButton != null) {
                gifButton.setVisibility(View.GONE);
            }
            if (searchButton != null) {
                searchButton.setVisibility(View.GONE);
            }
            moreButton.setVisibility(GONE);
        }


        // An open more-list dialog follows the new list, and is dismissed when the list becomes
        // empty.
        if (morePopup != null && morePopup.isShowing()) {
            if (this.suggestions.size() == 0) {
                ActionHelper.dismissPopup();
            } else {
                morePopup.setSuggestions(this.suggestions);
            }
        }
        // no any  suggestion
        if (this.suggestions.size() == 0) {
            for (int index = 0; index < suggestionViews.length; index++) {
                if (index < 2) {
                    dividers[index].setVisibility(GONE);
                }
                suggestionViews[index].setClickable(false);
                suggestionViews[index].setVisibility(GONE);
            }
            return;
        }

        InputViewRegistry.getInstance();
        WordComposer suggestHelper = InputMethodHelper.getSuggestHelper();
        boolean isAutoCorrect = false;
        if (suggestHelper != null) {
            if (TimeTracker.TIME_DEBUG) {
                typedWord = suggestHelper.getComposingWord();
            }
            isAutoCorrect = suggestHelper.isAutoCorrecting();
        }
        // When the caller passes Dictionary.EMPTY itself, correctedWord keeps its previous value.
        if (Dictionary.EMPTY != suggestions) {
            correctedWord = SuggestionTextHelper.getDisplayText(suggestions, isAutoCorrect);
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("MainSuggestionView", "setSuggestions: " + correctedWord);
        }
        // For lists of two or more words whose type is not 8, 9 or 10, the corrected word is moved
        // to slot 1. Example: [A, B, C] with correctedWord equal to A becomes [B, A, C] when B
        // holds no emoji code points, or [C, A, B] when it does, since reorderLowerSuggestions
        // runs first.
        if (this.suggestions != null && this.suggestions.size() > 1) {
            if (this.suggestions.type != 8
                    && this.suggestions.type != 9
                    && this.suggestions.type != 10) {
                // With no corrected word, a list whose words field is null still gets its top two
                // swapped, while any other list only has an emoji in slot 1 moved down.
                if (correctedWord == null) {
                    if (this.suggestions.words == null) {
                        swapTopSuggestions();
                    } else {
                        reorderLowerSuggestions();
                    }
                } else if (correctedWord != null
                        && correctedWord.equals(this.suggestions.getWord(0).word)) {
                    swapTopSuggestions();
                }
            }
        }

        if (this.suggestions != null) {
            int size = this.suggestions.size();
            for (int index = 0; index < 3; index++) {
                SuggestedWordView suggestionView = suggestionViews[index];
                // While autocorrecting a list that is not typed-only, every slot except the one
                // showing the corrected word is hidden, and so are both dividers.
                boolean hide = (isAutoCorrect && !this.suggestions.typedOnly) ? true : false;// 自动修正
                if (index < 2) {
                    // show divider or not
                    dividers[index].setVisibility(!hide && size > 1 ? VISIBLE : GONE);
                }
                if (size > index) {
                    Dictionary.DictionaryWord suggestion = this.suggestions.getWord(index);
                    // Position and source type are stored on the word so later handlers know which
                    // slot and which list type it came from.
                    suggestion.position = index;
                    suggestion.sourceType = suggestions.type;
                    boolean equals = correctedWord != null
                            && correctedWord.equals(suggestion.word);
                    suggestionView.setVisibility(hide && !equals ? GONE : VISIBLE);
                    suggestionView.setSuggestion(suggestion,viewTypeList);
                    suggestionView.setClickable(true);
                    // The tag is the slot index that onClick reads back to find the picked word.
                    suggestionView.setTag(index);
                    // With selectFirst set, every filled slot is selected and highlightWord ends
                    // on the last filled one; otherwise only the slot matching correctedWord is.
                    if (equals || suggestions.selectFirst) {
                        suggestionView.setSelected(true);
                        highlightWord = suggestion;
                    }
                } else {
                    // With exactly two words the third slot stays INVISIBLE so the first two keep
                    // their widths; with one word it is GONE and unclickable.
                    if (size == 2 && index == 2) {
                        suggestionView.setVisibility(hide ? GONE : INVISIBLE);
                    } else {
                        suggestionView.setClickable(false);
                        suggestionView.setVisibility(GONE);
                    }
                }
                if (viewTypeList) {
                    // In list mode a GONE slot becomes INVISIBLE so every slot keeps its place in
                    // the list row, and the first divider is always shown.
                    suggestionView.setVisibility(suggestionView.getVisibility() == GONE ? INVISIBLE : suggestionView.getVisibility());
                    dividers[0].setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * If slot 1 holds a word with emoji code points and there are at least three words, it swaps
     * places with slot 2, so [A, E, C] with E an emoji becomes [A, C, E].
     */
    private void reorderLowerSuggestions() {
        Dictionary.DictionaryWord word = this.suggestions.getWord(1);
        if (EmojiSkinTone.getCodePointCount(word.word) > 0) {
            // third reorder with second
            if (suggestions.size() >= 3) {
                Dictionary.DictionaryWord thirdWord = suggestions.getWord(2);
                suggestions.setWord(word, 2);
                suggestions.setWord(thirdWord, 1);
            }
        }

        // The return value of this call is not used.
        InputViewRegistry.getInstance().isKeyboardLocked();
    }

    /**
     * Requires at least two words. reorderLowerSuggestions runs first, then slots 0 and 1 are
     * swapped, so the former first word always ends in slot 1.
     */
    private void swapTopSuggestions() {
        reorderLowerSuggestions();
        // always exchange first and second candidate
        Dictionary.DictionaryWord firstWord = this.suggestions.getWord(0);
        this.suggestions.setWord(this.suggestions.getWord(1), 0);
        this.suggestions.setWord(firstWord, 1);
    }

    public Dictionary getSuggestedWords() {
        return suggestions;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on attach and removed on detach, so only attached views are
        // recolored.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
		if (DebugConfig.isDebugEnabled() && FeatureSwitches.isSearchEnabled()) {
			// Logs only when batching is off and a suggestion update has not been drawn yet, in
			// debug builds with search enabled.
			if (!MainSuggestionView.batching && showTrackPending) {
				StatisticLogger.logEventById(100782);
			}
		}
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        // A null theme changes nothing.
        if (theme == null)
            return;
        ColorStateList cs = theme.getColorStateList("candidate", "suggestion_text_color");
        // Each slot gets its own StateListDrawable, because one drawable instance is not shared
        // between views.
        for (int index = 0; index < 3; index++) {
            StateListDrawable stateList = new StateListDrawable();
            ColorDrawable transparentState = new ColorDrawable();
            transparentState.setAlpha(0x0);
            ColorDrawable pressedState = new ColorDrawable();
            // The pressed color adds 0x32000000 to the selected text color in int arithmetic, so
            // opaque white 0xFFFFFFFF wraps to 0x31FFFFFF and a color with zero alpha gets alpha
            // 0x32.
            pressedState.setColor(0x32000000 + cs.getColorForState(
                    new int[]{
                            android.R.attr.state_selected
                    }, 0));
            // The pressed state is added first because a StateListDrawable uses the first entry
            // that matches, and the enabled entry would match a pressed slot too.
            stateList.addState(new int[]{
                    android.R.attr.state_pressed
            }, pressedState);
            stateList.addState(new int[]{
                    android.R.attr.state_enabled
            }, transparentState);
            suggestionViews[index].setBackgroundDrawable(stateList);
            suggestionViews[index].setTextColor(cs);
        }
        // set default color
        if (cs.getColorForState(new int[0], 0) == 0) {
            String identifier = SuggestionUtils.getThemeText(theme);
            if (!TextUtils.isEmpty(identifier)) {
                int color = SuggestionUtils.getWordId(identifier);
                if (color != 0) {
                    applyTextColor(color);
                }
            }
        }
        if (gifButton != null) {
            ColorStateList fgColorList = theme.getColorStateList("convenient", "tab_icon_color");
            Drawable originGif = gifButton.getResources().getDrawable(R.drawable.candidate_black_gif);
            ColorFilterStateListDrawable drawable = new ColorFilterStateListDrawable(originGif,
                    fgColorList);
            gifButton.setImageDrawable(drawable);
        }
        if (searchButton != null) {
            ColorStateList fgColorList = theme.getColorStateList("candidate", "icon_color");
            Drawable drawable = null;
            // Uses the theme's own search icon only when ThemeManager2 reports one and the theme
            // returns it; otherwise the bundled icon is used.
            if (ThemeManager2.hasSearchIcon()) {
                drawable = theme.getDrawable("candidate", "candidate_icon_search");
            }
			if (null == drawable) {
				drawable = searchButton.getResources().getDrawable(R.drawable.icn_search);
			}

			// A theme icon that is already a StateListDrawable keeps its own states; any other
			// drawable is wrapped so the icon color list tints it.
			if (drawable instanceof StateListDrawable) {
				searchButton.setImageDrawable(drawable);
			} else {
				ColorFilterStateListDrawable newDrawable = new ColorFilterStateListDrawable(drawable, fgColorList);
				searchButton.setImageDrawable(newDrawable);
			}
        }
        // The more arrow and the back button use the suggestion text colors, so they match the
        // words.
        ColorStateList suggestionTextColors = theme.getColorStateList("candidate", "suggestion_text_color");
        Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_down);
        ColorFilterStateListDrawable newDrawable = new ColorFilterStateListDrawable(drawable,
                suggestionTextColors);
        moreButton.setImageDrawable(newDrawable);

        if (webSearchBackButton != null) {
            ColorStateList backList = theme.getColorStateList("candidate", "suggestion_text_color");
            Drawable backDrawable = getResources().getDrawable(R.drawable.web_search_content_back);
            ColorFilterStateListDrawable filterBack = new ColorFilterStateListDrawable(backDrawable, backList);
            webSearchBackButton.setImageDrawable(filterBack);
        }
    }

    /**
     * Sets the same int color on all three slots, replacing the ColorStateList set earlier in
     * onThemeChanged.
     */
    private void applyTextColor(int colorId) {
        for (int index = 0; index < 3; index++) {
            suggestionViews[index].setTextColor(colorId);
        }
        StatisticLogger.logEventById(101294);
    }

    /**
     * Affects every instance, and is read on the next setSuggestions or attach.
     */
    public static void setBatching(boolean batching) {
        MainSuggestionView.batching = batching;
    }

    /**
     * Handles both the word slots and the more button. A slot's Integer tag, set in
     * setSuggestions, selects the word; the input view restart at the end runs for every click,
     * and the more button then opens the list dialog.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (ViewAttachState.getInstance().secondViewAttached) {
            InputViewRegistry.getInstance().removeSecondaryView();
        }
        if (tag instanceof Integer) {
            // The slot index maps directly to a position in suggestions, which setSuggestions may
            // already have reordered.
            int index = ((Integer)tag);
            SoundManager.getInstance().playKeyFeedback(this);
            if (!viewTypeList){
                switch (index) {
                    case 0:
                        StatisticLogger.logEvent(210003, AreaUtils.getSubtypeParams());
                        break;
                    case 1:
                        StatisticLogger.logEvent(210004, AreaUtils.getSubtypeParams());
                        break;
                    case 2:
                        StatisticLogger.logEvent(210005, AreaUtils.getSubtypeParams());
                        break;
					default:
						break;

				}
            }else{
                StatisticLogger.logEvent(210028, AreaUtils.getSubtypeParams());
            }
            if (FeatureSwitches.isCandidateLogEnabled()) {
                StatisticLogger.logEvent(202543, String.valueOf(
                        Dictionary.getTypeName(suggestions.type)));
            }

			// Guards against a tag pointing past the current list, for example when a new shorter
			// list arrived after the slot was tagged.
			if (index >= 0 && index < suggestions.size()) {
                InputController wordComposer = null;
                if (inputLogic != null) {
                    wordComposer = inputLogic.getWordComposer();
                }
                // When autocorrection was active, the session log records the typed word, its
                // touch coordinates and the chosen index.
                if (wordComposer != null && wordComposer.isAutoCorrecting()) {
                    SessionLogHelper.getInstance().logCandidate(wordComposer.getComposingWord(), wordComposer
                                    .getResult().xCoords.getPrimitiveArray(), wordComposer.getResult().yCoords.getPrimitiveArray(), index, 0,wordComposer.getComposingWord(),
                            InputViewRegistry.getInstance().controller.getEditorInfo(), inputLogic != null ? inputLogic.getSuggestionScores() : null);
                }
                Dictionary.DictionaryWord word = (Dictionary.DictionaryWord) suggestions.getWordList().get(index);
                if (null != word && !word.hasFlag(16)) {
                    SessionLogHelper.getInstance().logEvent("candidate", -1, -1, -1L);
                }

                // A typed word is counted as one of several candidates only when at least one
                // entry in the list is not predicted; a predicted typed word also submits a
                // ClickTracker record.
                if (word != null && word.isTyped ) {
                    boolean hasUnpredicted = false;
                    for (int i = 0; i < suggestions.getWordList().size(); i++) {
                        if (!((Dictionary.DictionaryWord) suggestions.getWordList().get(i)).isPredicted) {
                            hasUnpredicted = true;
                            break;
                        }
                    }
                    if (hasUnpredicted) {
                        StatisticLogger.logEventById(100221);
                    }

                    if (word.isPredicted) {
                        ClickTracker.prepare();
                        ClickTracker.submit();
                        StatisticLogger.logEventById(100330);
                    }
                } else if (word != null && !word.isTyped && word.isPredicted) {
                    ClickTracker.prepare();
                    ClickTracker.submit();
                    StatisticLogger.logEventById(100334);
                }
                MainSuggestionView suggestionView = null;
                if (InputViewRegistry.getInstance().router != null) {
                    suggestionView = SuggestionRouter.getSuggestionView();
                }
                // Another strip obtained from the router is emptied so that two strips do not show
                // the same stale list.
                if (suggestionView != null && suggestionView != MainSuggestionView.this) {
                    suggestionView.setSuggestions(Dictionary.EMPTY);
                }
                if (ActionHelper.isPopupShowing()) {
                    ActionHelper.dismissPopup();
                }
                // Any open popup is dismissed before the pick is handed to the listener; with no
                // listener the click changes no text.
                if (listener != null) {
                    listener.onPickSuggestionManually(word);
                    if(getParent() instanceof ScrollbarControlRecyclerView) {
                        StatisticLogger.logEvent(210047, AreaUtils.getSubtypeParams());
                    }
                }
            }
        }
        InputViewRegistry.getInstance().finishInput();
        InputViewRegistry.getInstance().startInputView();
        // The more button opens the dialog with the current list; the dialog is created once, then
        // refilled on each click and by setSuggestions while it shows.
        if (view.getId() == R.id.candidate_more) {
            StatisticLogger.logEventById(100462);
            if (morePopup == null) {
                morePopup = new EmotionListDialog(getContext(),
                        MainSuggestionView.this);
                morePopup.adapter.keyListener = listener;
            }
            morePopup.setSuggestions(suggestions);
            ViewAttachState.isAvailable();
            ActionHelper.showPopup(morePopup);
            return;
        }
    }

    @Nullable
    public Dictionary.DictionaryWord getHightlightWord() {
        return highlightWord;
    }

    /**
     * Picks a word to search: the highlighted word, or else the first suggestion when the composer
     * is shifted. With no word it only switches the strip to its predefined view. Otherwise it
     * commits the text, then opens a web search directly or through the strip depending on a
     * stored preference.
     */
    private void startSearch() {
        StatisticLogger.logEventById(100276);
        searchButton.setSelected(true);
        if (null != suggestions) {
            String word = "";
            if (getHightlightWord() != null) {
                word = getHightlightWord().word;
            }
            String upperCase = "";
            if (inputLogic != null && inputLogic.getSuggestedWords() != null && !inputLogic.getSuggestedWords().isEmpty() && inputLogic.getWordComposer() != null
                    && inputLogic.getWordComposer().isShifted()) {
                upperCase = inputLogic.getSuggestedWords().getWord(0).word;
            }
            // An empty highlighted word falls back to the shifted suggestion; if both are empty
            // the search is dropped below.
            word = TextUtils.isEmpty(word) ? upperCase : word;
            EditorInfo editorInfo = null;
            if (TextUtils.isEmpty(word)) {
                InputMethodHelper helper = InputViewRegistry.getInstance().controller;
                ActionHelper.hideSug();
                if (helper != null) {
                    editorInfo = InputMethodHelper.getEditorInfo();
                }
                StatisticLogger.logEvent(202547, editorInfo != null ? editorInfo.packageName : "");
                SettingsRefresher.getInstance().switchToPredefine();
                if (InputViewRegistry.getInstance().router != null) {
                    SuggestionRouter.updateRightView();
                }
                return;
            }
            // Defaults to true, so the strip-based search path is used unless the preference is
            // stored as false.
            boolean openPopWindow = AlredorMultiProcessPreference
                    .getBooleanPreference(FeatureGate.appContext,
                            "key_search_open_popupwindow", true);

            if (InputViewRegistry.getInstance().controller != null) {
                editorInfo = InputMethodHelper.getEditorInfo();
            }
            StatisticLogger.logEvent(202546, editorInfo != null ? editorInfo.packageName : "");
            StatisticLogger.logEvent(202551,
                    openPopWindow ? "openPopupWindow" : "directSearch");

            if (inputLogic != null) {
                // The cast requires the input logic to be an InputLogic instance; text is
                // committed only when its rich input connection exists.
                InputLogic logic = (InputLogic) inputLogic;
                // The corrected word is preferred over the raw composing text, and nothing is
                // committed if both are empty; the composer is reset afterwards in either case.
                String committed = correctedWord;
                if (logic.mRichInputConnection != null) {
                    String composing = logic.mComposer.getTypedWord();
                    if (TextUtils.isEmpty(committed)) {
                        committed = composing;
                    }
                    if (!TextUtils.isEmpty(committed)) {
                        logic.mRichInputConnection.commitText(committed, 1);
                    }
                    CharSequence textBefore = logic.mRichInputConnection.getTextBeforeCursor(50, 0);
                    if (!TextUtils.isEmpty(textBefore)) {
                        textBefore.toString();
                    }
                    logic.resetComposer();
                }
            }

            if (!openPopWindow) {
                StatisticLogger.logEvent(202549, word);
                String configStr = AlredorMultiProcessPreference.getStringPreference(
                        FeatureGate.appContext,
                        "key_web_search_engine", "");
                String lastEngineName = AlredorMultiProcessPreference
                        .getStringPreference(FeatureGate.appContext,
                                "key_web_search_engine_last_name", "");
                // Engines come from stored JSON; an empty string, a parse failure or a list
                // without engines falls back to SearchEngineConfig.createDefault.
                if (TextUtils.isEmpty(configStr)) {
                    searchEngine = SearchEngineConfig.createDefault();
                } else {
                    try {
                        searchEngine = new SearchEngineConfig()
                                .parseEngines(new JSONObject(configStr));
                        if (searchEngine == null || searchEngine.engines == null
                                || searchEngine.engines.size() == 0) {
                            searchEngine = SearchEngineConfig.createDefault();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        searchEngine = SearchEngineConfig.createDefault();
                    }
                }
                // engine selected
                int selectedIndex = searchEngine.indexOfEngine(lastEngineName);
                // When the last used engine name is not found, the default engine is used and its
                // name is saved, so the next search finds it directly.
                if (selectedIndex == -1) {
                    searchEngineIndex = searchEngine.indexOfEngine(searchEngine.defaultEngineName);
                    AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext,
                            "key_web_search_engine_last_name", searchEngine.defaultEngineName);
                } else {
                    searchEngineIndex = selectedIndex;
                }
                // The search text is taken from the bridge for the chosen word, and together with
                // the engine's color and URL prefixes it is passed as Bundle extras to the web
                // search started through the bridge.
                String searchWordText = KeyboardEvents.getInstance().bridge
                        .getSuggestion(word);
                Bundle params = new Bundle();
                params.putString("com.alredor.keyboard.EXTRA_SEARCH_WORD",
                        searchWordText);
                params.putInt("com.alredor.keyboard.EXTRA_SEARCH_ENTRY_TYPE", 1);
                params.putInt("com.alredor.keyboard.EXTRA_SEARCH_SHOW_HEIGHT",
                        KeyboardHeightManager.getKeyboardHeightWithPadding(getContext()));
                params.putString("com.alredor.keyboard.EXTRA_SEARCH_ENGINE_COLOR",
                        searchEngine.getEngine(searchEngineIndex).colorHex);
                params.putString("com.alredor.keyboard.EXTRA_SEARCH_URL_PREFIX",
                        searchEngine.getSearchUrl(searchEngineIndex));
                params.putString("com.alredor.keyboard.EXTRA_SEARCH_URL_IDENTITY_PREFIX",
                        searchEngine.getIdentityPrefix(searchEngineIndex));
                params.putString("com.alredor.keyboard.EXTRA_SEARCH_QUERY_PREFIX",
                        searchEngine.getQueryPrefix(searchEngineIndex));
                final Context context = getContext();
                KeyboardEvents.getInstance().bridge
                        .startWebSearch(context, params);
            } else {
                // Popup mode does not search here: it hides the suggestions, switches to the
                // predefined strip and lets the router refresh the right view.
                InputViewRegistry.getInstance();
                ActionHelper.hideSug();
                SettingsRefresher.getInstance().switchToPredefine();
                if (InputViewRegistry.getInstance().router != null) {
                    SuggestionRouter.updateRightView();
                }
            }
            if (InputViewRegistry.getInstance().controller != null) {
                EditorInfo currentInfo = InputMethodHelper.getEditorInfo();
                if (currentInfo != null) {
                    StatisticLogger.logEvent(200534, currentInfo.packageName);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every touch makes the strip's touch listener the only place that decides
        // clicks; children get no events of their own.
        return true;// stop click to underlying view
    }

}
