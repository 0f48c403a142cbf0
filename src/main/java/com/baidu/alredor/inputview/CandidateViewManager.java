/*
 * Drives the strip above the keyboard by placing one view at a time into a CandidateContainer
 * through showView: the candidate menu, word suggestions, emoji categories, emotion suggestions, a
 * number pad, a titled back bar, a translate-emoji row, or a GIF search field. setViewType is the
 * dispatcher that maps an integer type to a show method, and each show method builds or reuses its
 * view before handing it on. Several views are held through weak references and are re-inflated
 * once collected. A SearchSuggestionPopup anchored on the keyboard region toggles searchActive,
 * and that flag decides which back, search and GIF buttons the suggestion views show. When the GIF
 * field gains focus in switcher mode 7 or 8, key input is redirected into it through a
 * TextViewInputConnection.
 */
package com.baidu.alredor.inputview;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.keyboard.NumberKeyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.internal.KeyboardLayoutParser;
import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.simeji.App;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.emotion.EmotionSuggestionView;
import com.baidu.alredor.emotion.RecentEmotions;
import com.baidu.alredor.inputmethod.KeyboardInputHandler;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.candidate.CandidateContainer;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.inputview.candidate.CandidateTranslateEmojiView;
import com.baidu.alredor.inputview.convenient.gif.GifCallback;
import com.baidu.simeji.inputview.convenient.gif.GifSearchEditText;
import com.baidu.alredor.inputview.convenient.gif.GifTabProvider;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.alredor.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.CommonUtils;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.ColorFilterCache;
import com.baidu.alredor.widget.EmojiCategory;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

/**
 * One instance serves one candidate container; viewType records the last requested type and is the
 * only guard against redoing a switch.
 */
public final class CandidateViewManager {
    private View currentView;
    private Context context;

    /**
     * Starts at -1, so the first setViewType call with any other type runs its case; asking for -1
     * while viewType is still -1 returns early.
     */
    public int viewType = -1;

    public MainSuggestionView suggestionView;
    public MainSuggestionScrollView suggestionScrollView;
    private View suggestionBackButton;
    private View scrollBackButton;
    /**
     * The weakly held views can be collected while detached; each getter re-inflates and re-wires
     * its view when the reference is empty or cleared.
     */
    private WeakReference<View> backBarViewRef;
    private NumberKeyboard numberKeyboardView;
    public CandidateMenuView menuView;
    public WeakReference<EmotionSuggestionView> emotionViewRef;
    private WeakReference<EmojiCategory> emojiCategoryRef;
    WeakReference<View> gifSearchViewRef;
    private WeakReference<View> gifMenuViewRef;
    public CandidateContainer candidateContainer;
    private WeakReference<InputConnection> gifInputConnectionRef;
    /**
     * Static, so every instance shares it; the GIF close button resets it to 0.
     */
    public static int gifSearchPosition;
    /**
     * showGifSearch sets this and the text watcher clears it on its first over-length toast, so
     * typing shows that toast at most once per GIF search session.
     */
    boolean showTextFullToast;
    public GifCallback gifSearchListener;
    AlredorIME imeService;

    /**
     * Copied from the number-row setting in the constructor; while true, showNumberPanel falls
     * back to the menu and both show/hideNumberKeyboard do nothing.
     */
    public boolean useCompactLayout;

    /**
     * onReset sets this and onClose clears it. While true, the suggestion views show their back
     * button and hide the search and GIF buttons, and type 0 shows suggestions instead of the
     * menu.
     */
    public boolean searchActive = false;
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // Input is redirected only when focus is gained while switcher mode 8 or 7 is active;
            // every other change, losing focus included, falls through and clears the custom
            // connection.
            if (hasFocus && (InputViewSwitcher.getInstance().isModeActive(8) || InputViewSwitcher.getInstance().isModeActive(7))) {
                View gifSearchView = getGifSearchView();
                if (gifSearchView != null) {
                    // The connection is cached weakly and rebuilt around the field once collected,
                    // so repeated focus changes reuse one connection.
                    InputConnection inputConnection = null;
                    if (gifInputConnectionRef != null) {
                        inputConnection = gifInputConnectionRef.get();
                    }
                    if (inputConnection == null) {
                        GifSearchEditText gifEditText = (GifSearchEditText)gifSearchView.findViewById(R.id.search);
                        inputConnection = new TextViewInputConnection(gifEditText);
                        gifInputConnectionRef = new WeakReference<>(inputConnection);
                    }
                    if (imeService != null) {
                        imeService.setCustomInputConnection(inputConnection, AlredorIME.EditorKind.RECOMMEND);
                        // Right after the switch, a full press and release of code -25 goes
                        // through the input handler.
                        imeService.controller.inputHandler.onCodeInput(-25, 0,
                                0, false);
                        imeService.controller.inputHandler.onKeyReleased(-25, false);
                    }
                    return;
                }
            }
            if (imeService != null) {
                imeService.setCustomInputConnection(null, 0);
            }
        }
    };
    /**
     * Holds the field's text when a landscape tap makes the read-only query editable again; the
     * clear button resets it to null.
     */
    String pendingGifSearchText;
    public SearchSuggestionPopup plutusHelper;//plutus suggestion的helper

    /**
     * candidateContainer must be a CandidateContainer because it is cast directly.
     */
    public CandidateViewManager(Context context, View candidateContainer, AlredorIME inputMethodService) {
        this.context = context;
        this.candidateContainer = (CandidateContainer)candidateContainer;
        imeService = inputMethodService;
        useCompactLayout = imeService.controller.inputState.currentSettings.keyboardSettings.numberRowEnable;

        // Acts only while switcher mode 7, 8, 11 or 0 is active. A null or all-space keyword opens
        // view type 9 and stores GIF position 1. Any other keyword opens the GIF tab as type 8,
        // using the keyword and sessionType as the tab position. Example: "  " becomes "" once
        // spaces are removed, so it takes the type-9 path; "cat" opens the tab.
        gifSearchListener = new GifCallback() {
            @Override
            public final void onGifSelected(String keyword, int sessionType) {
                InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
                if (inputViewSwitcher.isModeActive(7) || inputViewSwitcher.isModeActive(8) || inputViewSwitcher.isModeActive(11) || inputViewSwitcher.isModeActive(0)) {
                    boolean showGif = true;
                    if (keyword != null && !TextUtils.isEmpty(keyword.replace(" ", ""))) {
                        showGif = false;
                    }
                    // The custom connection is dropped before switching views, so keys no longer
                    // reach the GIF field.
                    inputViewSwitcher.ime.setCustomInputConnection(null, 0);
                    if (showGif) {
                        MainProcessPreference.putInt(App.getInstance(), "key_keyboard_gif_last_position", 1);
                        inputViewSwitcher.toggleViewType(9);
                    } else {
                        inputViewSwitcher.currentViewType = 8;
                        GifTabProvider.getInstance().position = sessionType;
                        GifTabProvider.getInstance().setKeyword(keyword);
                        inputViewSwitcher.showView(inputViewSwitcher.getLayout(
                                GifTabProvider.getInstance(), TextUtils.isEmpty(keyword), 256, false));
                    }
                    // Both paths end by turning off search mode on the keyboard container, if
                    // there is one.
                    if (inputViewSwitcher.keyboardContainer != null) {
                        inputViewSwitcher.keyboardContainer.setSearchMode(false);
                    }
                }
            }
        };
    }

    /**
     * Builds a new popup when there is none or its anchor is no longer visible, but only while the
     * keyboard region is shown. Otherwise it returns the current field, which may be null or a
     * popup whose anchor is hidden, so callers check isAnchorVisible themselves.
     */
    public final SearchSuggestionPopup getPlutusHelper() {
        if (plutusHelper == null || !plutusHelper.isAnchorVisible()) {
            View keyboardRegion = InputViewSwitcher.getInstance().keyboardRegion;
            if (keyboardRegion != null && keyboardRegion.isShown()) {
                plutusHelper = new SearchSuggestionPopup(keyboardRegion);
                // The listener reads the plutusHelper field at call time, not the popup it was
                // attached to, so after a rebuild it acts on the newest popup.
                plutusHelper.listener = new SearchSuggestionPopup.SearchPopupListener() {
                    @Override
                    public final void onClose() {
                        // After a close the menu comes back, unless the search was type 1 and
                        // pendingShow is set. pendingShow is then cleared either way and the
                        // menu's search button is deselected.
                        searchActive = false;
                        if (plutusHelper == null) {
                            showCandidateMenu();
                        }else if (plutusHelper.searchType != 1) {//plutus gif搜索不弹出面板
                            showCandidateMenu();
                        } else {
                            if (plutusHelper != null && !plutusHelper.pendingShow) {
                                showCandidateMenu();
                            }
                        }
                        if (plutusHelper != null) {
                            plutusHelper.pendingShow = false;
                        }
                        setSearchSelected(false);
                    }

                    @Override
                    public final void onReset() {
                        // Reopening the search turns searchActive on and shows suggestions, so
                        // their back buttons become visible.
                        searchActive = true;
                        showSuggestionView();
                    }
                };
            }
        }
        return plutusHelper;
    }

    public final void switchViewType(int type) {
        setViewType(type);
    }

    /**
     * Menu selection and voice state are refreshed on every call, even when the type is unchanged
     * and the method returns early. Otherwise the container is made visible, viewType is updated
     * before dispatch (showNumberPanel relies on that), and the matching case runs. Types 4, 10
     * and 16 only record the type; a type with no case throws IllegalArgumentException.
     */
    public final void setViewType(int type) {
        if (menuView != null) {
            menuView.refreshSelected();
            menuView.refreshVoice();
        }
        if (viewType == type) {
            return;
        }
        ensureCandidateVisible();

        // lastType is kept for case 17, which settles a pending word only when it is leaving type
        // 1.
        int lastType = viewType;
        viewType = type;
        switch (viewType) {
            // Reached through setViewType(-1) from any other type. It records 0 rather than -1 and
            // cancels any animator before showing the menu, so a following setViewType(0) returns
            // early.
            case -1:
                viewType = 0;
                currentView = null;
                if (enterAnimator != null) {
                    enterAnimator.cancel();
                    enterAnimator = null;
                }
                if (exitAnimator != null) {
                    exitAnimator.cancel();
                    exitAnimator = null;
                }
                if (fadeInAnimator != null) {
                    fadeInAnimator.cancel();
                    fadeInAnimator = null;
                }
                if (fadeOutAnimator != null) {
                    fadeOutAnimator.cancel();
                    fadeOutAnimator = null;
                }
                showCandidateMenu();
                break;
            case 0:
                // The scroll view's suggestions are emptied before either the menu or the
                // suggestions is shown.
                if (suggestionScrollView != null) {
                    suggestionScrollView.clearSuggestions();
                }
                if (searchActive) {
                    showSuggestionView();

                } else {
                    showCandidateMenu();
                }
                break;
            case 1:
                showSuggestionView();
                break;
            case 3:
                showGifSearch();
                break;
            case 4:
                //do nothing;
                break;
            // These five types all share the emoji category strip.
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
                showEmojiCategory();
                break;
            case 10:
                //do nothing;
                break;
            // Type 14 leaves the shown view as it is and only marks the mushroom button selected.
            case 14:
                setMushroomSelected();
                break;
            case 15:
                showNumberPanel();
                break;
            case 16:
                //do nothing;
                break;
            case 17:
                commitHighlightAndShowEmotion(lastType);
                break;
            case 18:
                showTranslateEmoji();
                break;
            // Type 19 opens a text search in the popup and shows the suggestion view.
            case 19:
                refreshCandidates();
                break;
            default:
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }
    }

    /**
     * Runs for view type 17. Only when the previous type was 1 and suggestionView exists does it
     * settle the pending word; the emotion strip is shown in every case.
     */
    private void commitHighlightAndShowEmotion(int lastType) {
        if (lastType == 1 && suggestionView != null) {
            com.android.inputmethod.latin.input.SuggestionListener inputLogic = imeService.controller.suggestionController;
            if (!inputLogic.isSuggestionsEnabled()) {
                Dictionary.DictionaryWord dictWord = suggestionView.getHightlightWord();
                boolean hasComposedStartingWithSpace = inputLogic.isWordComposing();
                // Without a highlighted word, the typed word is committed and, when one was being
                // composed, a space after it. A highlighted word takes the composed word's place
                // as a tap on it does, which adds the space itself.
                if (dictWord == null) {
                    inputLogic.commitWord(imeService.controller.inputState.currentSettings.current);
                } else if (hasComposedStartingWithSpace) {
                    inputLogic.getSuggestionResultForSpan(imeService.controller.inputState.currentSettings.current, dictWord, InputViewSwitcher.getInstance().keyboardSwitcher.getKeyboardMode(), false);
                }
                if (hasComposedStartingWithSpace && dictWord == null) {
                    ((KeyboardInputHandler)imeService.controller.inputHandler).commitText(" ", false, true);
                }
            } else {
                // With suggestions enabled nothing is committed; updateSelection receives the
                // current selection start and end from settings, with true.
                inputLogic.updateSelection(inputLogic.getSettings().getSelectionStart(), inputLogic.getSettings().getSelectionEnd(), true);
            }
        }
        showEmotionView();
    }

    /**
     * The listener and view type 0 are set only when the view is inflated; the recent list is
     * reloaded from RecentEmotions on every show.
     */
    private void showEmotionView() {
        EmotionSuggestionView view = null;
        if (emotionViewRef != null && emotionViewRef.get() != null) {
            view = emotionViewRef.get();
        }
        if (view == null) {
            view = (EmotionSuggestionView) View.inflate(context, R.layout.layout_emotion_sugview, null);
            view.setListener(imeService.controller.inputHandler);
            view.setViewType(0);
            emotionViewRef = new WeakReference<>(view);
        }
        EmotionSuggestionView sug = view;
        sug.setData(RecentEmotions.getInstance(context).getRecent());
        this.showView(sug);
    }

    private void showEmojiCategory() {
        EmojiCategory view = null;
        if (emojiCategoryRef != null && emojiCategoryRef.get() != null) {
            view = emojiCategoryRef.get();
        }
        if (view == null) {
            try {
                // The view is inflated against the container for layout params but not attached
                // here; showView places it.
                view = (EmojiCategory) LayoutInflater.from(context).inflate(R.layout.candidate_emoji_category, candidateContainer, false);
                emojiCategoryRef = new WeakReference<>(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showView(view);
        // Each show sets the _prepare flag until key_guide_keyboard_language_switch becomes true.
        if (!AlredorPreference.getBooleanPreference(context, "key_guide_keyboard_language_switch", false)) {
            AlredorPreference.saveBooleanPreference(context, "key_guide_keyboard_language_switch_prepare", true);
        }
    }

    private void setMushroomSelected() {
        if (menuView != null) {
            View mushroomButton = menuView.findViewById(R.id.control_mushroom);
            if (mushroomButton != null) {
                // invalidate redraws the button so the selected state shows at once.
                mushroomButton.setSelected(true);
                mushroomButton.invalidate();
            }
        }
    }

    /**
     * Picks a view from the current subtype. Language zh, ja or hi-abc, or a mixed input family
     * containing hi-abc, uses the scrolling view; every other case uses the plain view. Example:
     * language en with an empty mixed family goes to suggestionView. Only the chosen view receives
     * the suggestions.
     */
    public final void setSuggestions(Dictionary suggestions) {
        String language = DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name)
                .getLanguage();
        String mixedInputFamily = SubtypeManager.getMixedInputFamily();

        if (TextUtils.equals(language, "zh") || TextUtils.equals(language, "ja") || TextUtils.equals(language, "hi-abc") || (!TextUtils.isEmpty(mixedInputFamily) && mixedInputFamily.contains("hi-abc"))) {
            ensureSuggestionScrollView();
            //plutus开启有两个搜索gif 和 搜索文本的按钮同时出现，此处需要同时隐藏。
            if (searchActive) {
                // In this branch the plain view's search button is hidden only if that view
                // already exists; this branch does not create it.
                if (suggestionView != null) {
                    View searchButton = suggestionView.findViewById(R.id.candidate_search_button);
                    if (searchButton != null) {
                        searchButton.setVisibility(View.GONE);
                    }
                }
                if (suggestionScrollView != null) {
                    View gifButton = suggestionScrollView.findViewById(R.id.candidate_gif_button);
                    if (gifButton != null) {
                        gifButton.setVisibility(View.GONE);
                    }
                }
            }
            // The back button is visible exactly while searchActive is true.
            if (searchActive) {
                if (scrollBackButton != null) {
                    scrollBackButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (scrollBackButton != null) {
                    scrollBackButton.setVisibility(View.GONE);
                }
            }
            suggestionScrollView.setSuggestions(suggestions);
        } else {
            ensureSuggestionView();
            if (searchActive) {
                if (suggestionBackButton != null) {
                    suggestionBackButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (suggestionBackButton != null) {
                    suggestionBackButton.setVisibility(View.GONE);
                }
            }
            suggestionView.setSuggestions(suggestions);
        }
    }

    /**
     * A text search (type 0) is opened only if the popup's anchor is visible; the suggestions and
     * the search button's selected state are updated regardless.
     */
    public final void refreshCandidates() {
        SearchSuggestionPopup plutus = getPlutusHelper();
        if (null != plutus && plutus.isAnchorVisible()) {
            plutus.openSearch(0, null);
        }
        showSuggestionView();
        setSearchSelected(true);
    }

    /**
     * Mirrors search mode on the menu's search button; before the menu exists this does nothing.
     */
    final void setSearchSelected(boolean isSearchMode) {
        if (menuView != null) {
            View searchButton = menuView.findViewById(R.id.control_search);
            if (searchButton != null) {
                searchButton.setSelected(isSearchMode);
                searchButton.invalidate();
            }
        }
    }

    /**
     * Shows the keyword as a tappable label in place of the GIF field and runs a GIF search for
     * it. Nothing past the statistics happens unless gifSearchListener is set and the weak
     * reference still holds the search view. keyWord must be non-null because its length is read.
     */
    public final void showSearchWord(final String keyWord) {
        InputViewSwitcher.getInstance().hideMask();
        if (gifSearchListener != null) {
            StatisticUtil.recordId(100019);
            StatisticUtil.recordValue(200278, imeService.getCurrentInputEditorInfo().packageName);
            View gifSearchView = null;
            if (gifSearchViewRef != null) {
                gifSearchView = gifSearchViewRef.get();
            }
            if (gifSearchView != null) {
                final GifSearchEditText gifEditText = gifSearchView.findViewById(R.id.search);
                gifEditText.setVisibility(View.GONE);
                final TextView searchWordView = gifSearchView.findViewById(R.id.tv_plutus_show_search_word);
                searchWordView.setVisibility(View.VISIBLE);
                searchWordView.setText(keyWord);
                // Tapping the label records gif_search_icon_hide, returns the switcher to type 0
                // and clears input. After 100 ms it opens a type-1 popup search for the same
                // keyword and swaps the field back in for the label.
                searchWordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "gif_search_icon_hide", true);
                        InputViewSwitcher.getInstance().setViewType(0, true);
                        AlredorIME alredorIME = InputViewSwitcher.getInstance().ime;
                        if (alredorIME != null) {
                            alredorIME.controller.clearInput();
                        }
                        CommonUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SearchSuggestionPopup plutus = getPlutusHelper();
                                // If the popup's anchor is not visible, this step is skipped and
                                // the label stays on screen.
                                if (null != plutus && plutus.isAnchorVisible()) {
                                    plutus.openSearch(1, keyWord);
                                    if (menuView != null) {
                                        menuView.refreshSelected();
                                    }
                                    if (searchWordView != null) {
                                        searchWordView.setVisibility(View.GONE);
                                    }
                                    if (gifEditText != null) {
                                        gifEditText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        },100);
                    }
                });
                // A query over 30 characters is cut to 30 with a toast, while the label keeps the
                // full keyWord. Example: a 35-character keyword sends its first 30 characters to
                // onGifSelected.
                String gifSearchWord = keyWord;
                if (gifSearchWord.length() > 30) {
                    ToastManager.getInstance().showToast(R.string.gif_searc_textfull_tost, Toast.LENGTH_SHORT);
                    gifSearchWord = gifSearchWord.substring(0, 30);
                }
                // The query and the current dictionary language are logged only while
                // key_show_session_log_value is on.
                if (MainProcessPreference.getBoolean(context, "key_show_session_log_value", false)) {
                    StatisticUtil.recordValue(200281, gifSearchWord + "| " + DictionaryUtils.getCurrentLang());
                }
                // sessionType 0 becomes the GIF tab position inside gifSearchListener.
                gifSearchListener.onGifSelected(gifSearchWord, 0);
            }
        }
    }

    /**
     * Runs a GIF search from the field itself. An empty keyWord reuses the field's current text;
     * otherwise keyWord is written into the field. The same 30-character cut and logging as
     * showSearchWord apply. Afterwards the field shows the query as tappable text with the cursor
     * hidden and clearing disabled, which is the state onTextClicked turns back into editing.
     */
    public final void startGifSearch(String keyWord) {
        InputViewSwitcher.getInstance().hideMask();
        if (gifSearchListener != null) {
            StatisticUtil.recordId(100019);
            StatisticUtil.recordValue(200278, imeService.getCurrentInputEditorInfo().packageName);
            View gifSearchView = null;
            if (gifSearchViewRef != null) {
                gifSearchView = gifSearchViewRef.get();
            }
            if (gifSearchView != null) {
                GifSearchEditText gifEditText = gifSearchView.findViewById(R.id.search);
                TextView searchWordView = gifSearchView.findViewById(R.id.tv_plutus_show_search_word);
                searchWordView.setVisibility(View.GONE);
                gifEditText.setVisibility(View.VISIBLE);
                String gifSearchWord = keyWord;
                if (TextUtils.isEmpty(gifSearchWord)) {
                    gifSearchWord = gifEditText.getText().toString();
                } else {
                    gifEditText.setText(gifSearchWord);
                }
                if (gifSearchWord.length() > 30) {
                    ToastManager.getInstance().showToast(R.string.gif_searc_textfull_tost, Toast.LENGTH_SHORT);
                    gifSearchWord = gifSearchWord.substring(0, 30);
                }
                if (MainProcessPreference.getBoolean(context, "key_show_session_log_value", false)) {
                    StatisticUtil.recordValue(200281, gifSearchWord + "| " + DictionaryUtils.getCurrentLang());
                }
                gifSearchListener.onGifSelected(gifSearchWord, 0);
                // An empty query is shown as a single space instead.
                gifEditText.setText((gifSearchWord == null || gifSearchWord.length() != 0) ? gifSearchWord : " ");
                gifEditText.setCursorVisible(false);
                gifEditText.setTextClickable(true);
                gifEditText.setClearDisabled(true);
            }
        }
    }

    private Animator enterAnimator;
    private Animator exitAnimator;
    private Animator fadeInAnimator;
    private Animator fadeOutAnimator;

    /**
     * Creates and wires the plain suggestion view once: key listener, suggestion controller,
     * settings values, event registration, and a back button that closes the popup when it is
     * showing. The button hiding after that runs on every call, so a view created before a search
     * started is updated too. It also hides the scroll view's GIF button.
     */
    private void ensureSuggestionView() {
        if (suggestionView == null) {
            suggestionView = (MainSuggestionView) LayoutInflater.from(context)
                    .inflate(R.layout.layout_candidate_suggestion, candidateContainer, false);
            suggestionView.setListener(imeService.controller.inputHandler);
            suggestionView.setInputLogic(imeService.controller.suggestionController);
            suggestionView.setSettingValues(imeService.controller.inputState.currentSettings.settingsValues);
            KeyboardEvents.register(suggestionView);
            suggestionBackButton = suggestionView.findViewById(R.id.candidate_web_search_back_button);
            if (suggestionBackButton != null) {
                suggestionBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (plutusHelper != null && plutusHelper.isShowing()) {
                            plutusHelper.close();
                        }
                    }
                });
            }
        }
        if (searchActive) {
            if (suggestionView != null) {
                View searchButton = suggestionView.findViewById(R.id.candidate_search_button);
                if (null != searchButton) {
                    searchButton.setVisibility(View.GONE);
                }
            }
            if (suggestionScrollView != null) {
                View gifButton = suggestionScrollView.findViewById(R.id.candidate_gif_button);
                if (null != gifButton) {
                    gifButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same as ensureSuggestionView but for the scrolling view, without settings values and without
     * button hiding. Its back button uses BackButtonClickListener, which closes the popup the same
     * way.
     */
    private void ensureSuggestionScrollView() {
        if (suggestionScrollView == null) {
            suggestionScrollView = (MainSuggestionScrollView) LayoutInflater.from(context)
                    .inflate(R.layout.layout_scroll_candidate_suggestion, candidateContainer, false);
            suggestionScrollView.setListener(imeService.controller.inputHandler);
            suggestionScrollView.setInputLogic(imeService.controller.suggestionController);
            KeyboardEvents.register(suggestionScrollView);
            scrollBackButton = suggestionScrollView.findViewById(R.id.candidate_web_search_back_button);
            if (scrollBackButton != null) {
                scrollBackButton.setOnClickListener(new BackButtonClickListener(this));
            }
        }
    }

    /**
     * Uses the same language test as setSuggestions. The scroll branch also ensures the plain
     * view, so that view's search button is hidden while searchActive even though only the scroll
     * view is shown.
     */
    private void showSuggestionView() {
        String language = DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name)
                .getLanguage();
        String mixedInputFamily = SubtypeManager.getMixedInputFamily();

        if (TextUtils.equals(language, "zh") || TextUtils.equals(language, "ja") || TextUtils.equals(language, "hi-abc") || (!TextUtils.isEmpty(mixedInputFamily) && mixedInputFamily.contains("hi-abc"))) {
            ensureSuggestionScrollView();
            ensureSuggestionView();
            if (searchActive) {
                if (scrollBackButton != null) {
                    scrollBackButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (scrollBackButton != null) {
                    scrollBackButton.setVisibility(View.GONE);
                }
            }
            showView(suggestionScrollView);
        } else {
            ensureSuggestionView();
            if (searchActive) {
                if (suggestionBackButton != null) {
                    suggestionBackButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (suggestionBackButton != null) {
                    suggestionBackButton.setVisibility(View.GONE);
                }
            }
            showView(suggestionView);
        }
    }

    /**
     * Built once from the kbd_password_num layout, using the screen width and bottom padding from
     * KeyboardHeightManager; later calls keep that first layout.
     */
    private void ensureNumberKeyboard() {
        if (numberKeyboardView == null) {
            numberKeyboardView = (NumberKeyboard) LayoutInflater.from(context)
                    .inflate(R.layout.number_keyboard, candidateContainer, false);
            KeyboardBuilderParams keyboardParams = new KeyboardBuilderParams();
            keyboardParams.bottomPadding = KeyboardHeightManager.getBottomPadding(context);
            keyboardParams.occupiedWidth = KeyboardHeightManager.getScreenWidth(context);
            KeyboardId keyboardId = new KeyboardId(imeService, KeyboardHeightManager.getScreenWidth(context), KeyboardHeightManager.getBottomPadding(context));
            KeyboardLayoutParser<KeyboardBuilderParams> builder = new KeyboardLayoutParser<>(context, keyboardParams);
            builder.parseKeyboard(R.xml.kbd_password_num, keyboardId);
            numberKeyboardView.setKeyboard(builder.buildKeyboard());
        }
    }

    /**
     * Created once with the input handler as its action listener; the voice state is refreshed on
     * every show.
     */
    final void showCandidateMenu() {
        if (menuView == null) {
            menuView = (CandidateMenuView) LayoutInflater.from(context).inflate(R.layout.layout_candidate_controller, candidateContainer, false);
            menuView.setKeyboardActionListener(imeService.controller.inputHandler);
        }
        menuView.refreshVoice();
        showView(menuView);
    }

    /**
     * The compact layout never shows the number panel and falls back to the menu. Otherwise
     * visibility follows keyboardSwitcher.isNumberKeyboard(), which works because viewType is
     * already 15 here.
     */
    private void showNumberPanel() {
        if (!useCompactLayout) {
            ensureNumberKeyboard();
            showView(numberKeyboardView);
            if (InputViewSwitcher.getInstance().keyboardSwitcher.isNumberKeyboard()) {
                showNumberKeyboard();
            } else {
                hideNumberKeyboard();
            }
        } else {
            showCandidateMenu();
        }
    }

    /**
     * Inflates a new view on every call; nothing is cached.
     */
    private void showTranslateEmoji() {
        CandidateTranslateEmojiView view = (CandidateTranslateEmojiView) LayoutInflater.from(context)
                .inflate(R.layout.layout_candidate_translate_emoji, candidateContainer, false);
        view.setKeyboardActionListener(imeService.controller.inputHandler);
        showView(view);
    }

    /**
     * Re-arms the over-length toast, places the GIF menu unless a view tagged gif_menu is already
     * in the container, and puts the search field inside the menu. Clearing the text and
     * requesting focus fires focusChangeListener, which routes key input into the field while mode
     * 7 or 8 is active.
     */
    private void showGifSearch() {
        showTextFullToast = true;
        View gifSearch = getGifMenuView();
        View gifSearchView = getGifSearchView();

        if (candidateContainer.findViewWithTag("gif_menu") == null) {
            showView(gifSearch);
        }

        // This replaceChild targets the menu, so the field sits inside the menu rather than
        // directly in the container.
        ViewUtils.replaceChild((ViewGroup)gifSearch, gifSearchView, null);

        GifSearchEditText editText = gifSearchView.findViewById(R.id.search);
        if(editText != null){
            editText.onThemeChanged(ThemeManager2.getInstance().currentTheme);
            editText.setText(null);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

    private void showView(View view) {
        // Category mode is on only for the emoji category and the GIF menu, matched by identity
        // against the weakly held instances.
        candidateContainer.setCategoryMode(emojiCategoryRef != null && view == emojiCategoryRef.get() || gifMenuViewRef != null && view == gifMenuViewRef.get());
        ViewUtils.replaceChild(candidateContainer, view, null);
    }

    private void ensureCandidateVisible() {
        if (candidateContainer.getVisibility() != View.VISIBLE) {
            candidateContainer.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    private View getGifSearchView() {
        View view = null;
        if(gifSearchViewRef != null){
            view = gifSearchViewRef.get();
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_candidate_gif_search, null, false);
            ImageView gifClose = view.findViewById(R.id.control_gif_search_cancel);
            gifClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    StatisticUtil.recordId(100361);
                    // The close button sends a press and release of code -16 through the input
                    // handler and resets the shared gifSearchPosition.
                    imeService.controller.inputHandler.onCodeInput(-16, 0, 0, false);
                    imeService.controller.inputHandler.onKeyReleased(-16, false);
                    gifSearchPosition = 0;
                }
            });
            final GifSearchEditText searchEdit = view.findViewById(R.id.search);
            searchEdit.setOnFocusChangeListener(focusChangeListener);
            searchEdit.setListener(new GifSearchEditText.ClearListener() {
                @Override
                public final void onClearClicked() {
                    // Empties the field, makes it editable again and drops pendingGifSearchText.
                    // Key input is then routed into the field as focusChangeListener does, but
                    // without its mode check.
                    if (gifSearchViewRef != null) {
                        View view = gifSearchViewRef.get();
                        if (view != null) {
                            GifSearchEditText viewById = view.findViewById(R.id.search);
                            if (viewById != null) {
                                viewById.setText(null);
                                viewById.setCursorVisible(true);
                                viewById.setTextClickable(false);
                                pendingGifSearchText = null;
                                StatisticUtil.recordId(100362);
                                View gifSearchView = getGifSearchView();
                                if (gifSearchView != null) {
                                    InputConnection inputConnection = null;
                                    if (gifInputConnectionRef != null) {
                                        inputConnection = gifInputConnectionRef.get();
                                    }
                                    if (inputConnection == null) {
                                        GifSearchEditText gifEditText = (GifSearchEditText) gifSearchView.findViewById(R.id.search);
                                        inputConnection = new TextViewInputConnection(gifEditText);
                                        gifInputConnectionRef = new WeakReference<>(inputConnection);
                                    }
                                    if (imeService != null) {
                                        imeService.setCustomInputConnection(inputConnection, AlredorIME.EditorKind.RECOMMEND);
                                        imeService.controller.inputHandler.onCodeInput(-25, 0,
                                                0, false);
                                        imeService.controller.inputHandler.onKeyReleased(-25, false);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTextClicked() {
                    // Taps do anything only in landscape.
                    Configuration configuration = App.getInstance().getResources().getConfiguration();
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        View view = null;
                        if (gifSearchViewRef != null) {
                            view = gifSearchViewRef.get();
                        }
                        if (null != view) {
                            GifSearchEditText edittext = (GifSearchEditText) view.findViewById(R.id.search);
                            // A tappable, read-only query becomes editable with its text kept and
                            // copied into pendingGifSearchText; a field already editable is left
                            // alone. Either way input is routed to the field and the switcher's
                            // mask is shown.
                            if (edittext.textClickable) {
                                edittext.setText(edittext.getText().toString());
                                edittext.setTextClickable(false);
                                pendingGifSearchText = edittext.getText().toString();
                                edittext.setCursorVisible(true);
                                edittext.setClearDisabled(false);
                            }
                        }
                        View gifSearchView = getGifSearchView();
                        if (gifSearchView != null) {
                            InputConnection inputConnection = null;
                            if (gifInputConnectionRef != null) {
                                inputConnection = gifInputConnectionRef.get();
                            }
                            if (inputConnection == null) {
                                GifSearchEditText gifEditText = (GifSearchEditText) gifSearchView.findViewById(R.id.search);
                                inputConnection = new TextViewInputConnection(gifEditText);
                                gifInputConnectionRef = new WeakReference<>(inputConnection);
                            }
                            if (imeService != null) {
                                imeService.setCustomInputConnection(inputConnection, AlredorIME.EditorKind.RECOMMEND);
                                imeService.controller.inputHandler.onCodeInput(-25, 0,
                                        0, false);
                                imeService.controller.inputHandler.onKeyReleased(-25, false);
                            }
                        }
                        InputViewSwitcher.getInstance().showMask();
                    }
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = searchEdit.getText();
                    String src = editable.toString();
                    // A pair of surrounding quotes is not counted toward the 30-character limit.
                    // Example: a quote, 30 letters and a quote is 32 long but counts as 30 and
                    // stays; 31 unquoted letters count as 31 and are cut.
                    int len = src.startsWith("\"") && src.endsWith("\"") ? editable.length() - 2 : editable.length();
                    if (len > 30) {
                        if (showTextFullToast) {
                            showTextFullToast = false;
                            ToastManager.getInstance().showToast(R.string.gif_searc_textfull_tost, Toast.LENGTH_SHORT);
                        }
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String fullText = editable.toString();
                        // The cut keeps the first 30 characters of the raw text, quotes included.
                        // setText re-enters this watcher, but the new text is within the limit, so
                        // it stops after one more pass.
                        String newStr = fullText.substring(0, 30);
                        searchEdit.setText(newStr);
                        editable = searchEdit.getText();
                        // The cursor keeps its old end, clamped to the shorter text. Example: a
                        // cursor at 31 in a 31-character text ends at 30.
                        int newIndex = selEndIndex > editable.length() ? editable.length() : selEndIndex;
                        Selection.setSelection(editable, newIndex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            gifSearchViewRef = new WeakReference<>(view);
        }
        ImageView gifClearImageView = view.findViewById(R.id.control_gif_search_cancel);
        ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
        // Background and delete-icon colors come from the theme's convenient group on every call,
        // so a theme change shows up the next time the view is fetched.
        view.setBackgroundColor(currentTheme.getResourceId("convenient", "background"));
        int colorResId = currentTheme.getResourceId("convenient", "delete_color");
        gifClearImageView.setColorFilter(ColorFilterCache.obtainColorFilter(colorResId));
        GifSearchEditText editText = (GifSearchEditText)view.findViewById(R.id.search);
        editText.setSelection(0);
        editText.setCursorVisible(true);
        return view;
    }

    @NonNull
    private View getGifMenuView() {
        View gifSearch = null;
        if(gifMenuViewRef != null){
            gifSearch = gifMenuViewRef.get();
        }
        if(gifSearch == null){
            gifSearch = LayoutInflater.from(context).inflate(R.layout.layout_candidate_gif_menu, candidateContainer, false);
            gifSearch.setTag("gif_menu");
            gifMenuViewRef = new WeakReference<>(gifSearch);
        }
        return gifSearch;
    }

    /**
     * Brings the menu's right-hand items up to date: the search slot's selection and which
     * controls are visible.
     */
    public final void updateRightView() {
        if (menuView != null) {
            menuView.refreshSelected();
        }
    }

    /**
     * Shows the back bar with only the previous-step button. getBackBarView makes the main back
     * button visible, so it has to be hidden after that call. The remaining button refreshes the
     * input view, then asks the switcher for the update dialog or home.
     */
    public final void showTitleBar(String title) {
        View candidateControl = getBackBarView();
        ImageView backImageView = candidateControl.findViewById(R.id.iv_control_back_main);
        backImageView.setVisibility(View.GONE);
        ImageView backBtn = candidateControl.findViewById(R.id.iv_control_back_last);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                if (ime != null) {
                    ime.refreshInputView();
                }
                InputViewSwitcher.getInstance().showUpdateDialogOrHome();
            }
        });
        TextView titleTV = candidateControl.findViewById(R.id.tv_control_title);
        titleTV.setText(title);
        showView(candidateControl);
    }

    /**
     * The previous-step code comes from global and action: global gives -20, otherwise -29, while
     * action 5 forces -20 and action 8 forces -29. Example: action 3 with global false keeps -29.
     * Action 8 also sets viewType to 11 directly and starts a GIF search for title with
     * sessionType 1.
     */
    public final void showTitleBarWithAction(final int action, String title, final boolean global) {
        View view = getBackBarView();
        int backAction = global ? -20 : -29;
        switch (action) {
            case 5:
                backAction = -20;
                break;
            case 8:
                viewType = 11;
                if (gifSearchListener != null) {
                    gifSearchListener.onGifSelected(title, 1);
                }
                backAction = -29;
                break;
        }
        ImageView backImageView = view.findViewById(R.id.iv_control_back_main);
        // The main back button sends a press and release of -16, first resetting the switcher's
        // view type when global is set.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (global) {
                    InputViewSwitcher.getInstance().resetViewType();
                }
                imeService.controller.inputHandler.onCodeInput(-16, 0, 0, false);
                imeService.controller.inputHandler.onKeyReleased(-16, false);
            }
        });
        final int finalBackAction = backAction;
        ImageView backBtn = view.findViewById(R.id.iv_control_back_last);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With global set or code -20, a -16 press and release is sent and the strip
                // returns to type 0. Setting viewType to -1 first keeps setViewType(0) from
                // returning early when viewType is already 0. The chosen back code is sent in
                // every case.
                if (global || finalBackAction == -20) {
                    imeService.controller.inputHandler.onCodeInput(-16, 0, 0, false);
                    imeService.controller.inputHandler.onKeyReleased(-16, false);
                    if (global) {
                        viewType = -1;
                    }
                    setViewType(0);
                }
                imeService.controller.inputHandler.onCodeInput(finalBackAction, 0, 0, false);
                imeService.controller.inputHandler.onKeyReleased(finalBackAction, false);
            }
        });

        TextView titleTV = view.findViewById(R.id.tv_control_title);
        titleTV.setText(title);
        showView(view);
    }

    @NonNull
    private View getBackBarView() {
        View candidateControl = null;
        if(backBarViewRef != null){
            candidateControl = backBarViewRef.get();
        }
        if(candidateControl == null){
            candidateControl = LayoutInflater.from(context).inflate(R.layout.layout_candidate_back, candidateContainer, false);
            backBarViewRef = new WeakReference<>(candidateControl);
        }
        ImageView backBtn = candidateControl.findViewById(R.id.iv_control_back_last);
        ImageView backImageView = candidateControl.findViewById(R.id.iv_control_back_main);
        TextView titleTV = candidateControl.findViewById(R.id.tv_control_title);
        ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
        int iconColor = currentTheme.getResourceId("convenient", "emoji_tab_icon_color");
        backImageView.setVisibility(View.VISIBLE);
        ColorFilter colorFilter = ColorFilterCache.obtainColorFilter(iconColor);
        backBtn.setColorFilter(colorFilter);
        backImageView.setColorFilter(colorFilter);
        titleTV.setTextColor(iconColor);
        return candidateControl;
    }

    public final boolean isViewType(int type) {
        return viewType == type;
    }

    /**
     * Returns null if the category view was never created or has been collected.
     */
    public final EmojiCategory getEmojiCategory() {
        if (emojiCategoryRef != null) {
            return emojiCategoryRef.get();
        }
        return null;
    }

    /**
     * Does nothing in the compact layout or unless the current type is 15. Only a visible pad is
     * hidden, and INVISIBLE keeps its space in the layout.
     */
    public final void hideNumberKeyboard() {
        if (!useCompactLayout) {
            if (viewType == 15 && numberKeyboardView.getVisibility() == View.VISIBLE) {
                numberKeyboardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing in the compact layout or unless the current type is 15; only a pad that is not
     * already visible is made visible.
     */
    public final void showNumberKeyboard() {
        if (!useCompactLayout) {
            if (viewType == 15 && numberKeyboardView.getVisibility() != View.VISIBLE) {
                numberKeyboardView.setVisibility(View.VISIBLE);
            }
        }
    }
}
