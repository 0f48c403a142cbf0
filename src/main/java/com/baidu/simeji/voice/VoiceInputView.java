/*
 * Shows the voice-input panel that takes the keyboard's place while speech recognition runs. The
 * panel has a language selector, animated init and speech drawables, and a bottom bar with period,
 * emoji, delete, enter and voice/finish controls. Taps call the presenter given to setPresenter
 * (start, stop, setActive, setMuted), and the presenter calls back through the show* methods,
 * which switch visibility between the ready, result, hint and error layouts. A period press shows
 * a key preview, and a WeakHandler message sent after the long-press delay opens a more-keys
 * panel; that panel's PagerScroller then receives moves and ups until onPageEnd drops it. Theme
 * colors and drawables are applied on attach and on each theme change, and the theme listener,
 * open panel, popup and animations are released on detach.
 */
package com.baidu.simeji.voice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.android.inputmethod.keyboard.PagerScroller;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.KeyData;
import com.android.inputmethod.keyboard.internal.KeyPreviewParams;
import com.android.inputmethod.keyboard.internal.KeyPreviewView;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.latin.settings2.SettingsManager;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.alredor.dictionary.voicelog.VoiceWordLogManager;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyRepeatTouchListener;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.alredor.util.ColorUtils2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.simeji.widget.asrdrawable.SpeechDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the pager listener for the period more-keys panel and as the view half of the
 * voice contract. Its show* callbacks and onClick are the only places that change which controls
 * are visible.
 */
public final class VoiceInputView extends RelativeLayout implements View.OnClickListener,
        PagerScroller.PagerListener, ThemeManager2.ThemeChangeListener,
        VoiceContract.VoiceView {
    /**
     * Read once when the class loads. Only when it is true is saveButton looked up, shown, themed,
     * enabled and wired to presenter.stop(); every other use of saveButton is guarded by this
     * flag.
     */
    private static final boolean debugEnabled = ServerEnvironment.isTestEnvironment();

    private Context context;

    /**
     * Scratch buffer shared by the period preview placement and onPageChanged. Each fills both
     * entries from getLocationInWindow before reading them, so no value carries over between them.
     */
    protected final int[] windowLocation = new int[2];
    /**
     * Looked up in the root view on each attach. onPageChanged gives it this view's window
     * position and binds it as the pager's container.
     */
    protected DrawingPreviewPlacerView drawingView;
    /**
     * Assigned in onPageChanged and cleared by onPageEnd, but onPageEnd clears it only while it
     * reports showing. The move and up handlers use it only after isMoreKeysShowing() confirms it
     * is non-null and showing.
     */
    private PagerScroller pager;
    /**
     * Holder that the period preview is added to. hidePreview removes all of its children, so each
     * ACTION_DOWN starts from an empty holder.
     */
    private DrawingPreviewPlacerView keyPreviewView;
    private KeyRepeatTouchListener deleteTouchListener;
    private PeriodTouchListener periodTouchListener;
    /**
     * Parsed from the cached voice config by getLanguageEngine. It is null when that cache is
     * empty or equals the default marker string, and in that case the language popup is never
     * created.
     */
    private VoiceConfigItem selectedConfig;
    /**
     * The model in effect at construction. getCurrentKeyboard compares currentModel against it to
     * choose between the two keyboards built in the constructor.
     */
    private String initialModel;
    /**
     * Model name shown in the hints and tested by isHindi. It is an empty string when there is no
     * selected config, and it is replaced whenever a language is picked from the popup.
     */
    private String currentModel;

    private View languageContainer;
    /**
     * Created only when more than one enabled engine exists and a selected config was found;
     * otherwise it stays null and language-container clicks do nothing.
     */
    private LanguagePopup languagePopup;
    private TextView languageHintView;
    private TextView tapHintView;
    private ImageView popupAnchor;
    private ImageView arrowView;

    /**
     * Built for whichever of "hi" and "en_US" the initial keyboard was not built for. It is used
     * as soon as currentModel differs from initialModel.
     */
    private Keyboard alternateKeyboard;
    private Keyboard initialKeyboard;

    /**
     * Built lazily by the handler on the first long press and then reused. The language listener
     * resets it to null so that it is rebuilt from the new period key.
     */
    private Keyboard moreKeysKeyboard;
    /**
     * A new preview view is created on every period ACTION_DOWN. hidePreview hides it, but the
     * reference is kept.
     */
    private KeyPreviewView periodPopup;
    private View moreKeysContainer;
    /**
     * Set by the popup's dismiss listener. The language-container click compares against it so
     * that a click arriving within 150 ms of a dismissal does not reopen the popup.
     */
    private long lastDismissTime;
    private long lastClickTime;
    /**
     * Remembers whether the arrow points up, so that applyTheme can restore the matching newly
     * tinted arrow drawable.
     */
    private boolean arrowExpanded;
    private ColorFilterStateListDrawable arrowUpDrawable;
    private ColorFilterStateListDrawable arrowDownDrawable;

    private AlredorIME ime;
    /**
     * Input handler taken from the IME controller. It receives the codes for period taps and
     * enter, and it drives delete repeats. It stays null when no IME was available at
     * construction.
     */
    private Keyboard2 keyboardSwitcher;

    private ImageView initView;
    private ImageView speechView;
    private LinearLayout bottomLayout;
    private ImageView periodButton;
    private ImageView emojiButton;

    /**
     * only dev available
     */
    private ImageView saveButton;

    private ImageView voiceButton;
    private ImageView deleteButton;
    private ImageView enterButton;
    private ImageView closeButton;
    /**
     * Visible only in the result state, set by showResult; the ready, hint and error states hide
     * it.
     */
    private ImageView repeatView;
    private TextView finishedText;
    private TextView cutLineLeft;
    private TextView cutLineRight;
    private TextView cutLineLeft2;
    private TextView cutLineRight2;

    private ThemeApi theme;
    /**
     * Recreated by every applyTheme call. Ready restarts it and result and error stop it; its
     * level follows showVolume.
     */
    private SpeechDrawable speechDrawable;
    private SpeechDrawable initDrawable;
    private LayoutInflater inflater;

    //for period key more keys
    private Key2 periodKey;

    /**
     * Message 1 opens the period more-keys panel. It is posted on period ACTION_DOWN and
     * ACTION_POINTER_DOWN, and removed on a plain tap up and on cancel.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Delay before message 1 fires. It is 300 ms unless the constructor replaces it with the
     * settings long-press timeout, which happens only when an IME is present.
     */
    private int delayMillis = 300;
    /**
     * Overwritten with the pointer id at the action index of every event the period listener
     * receives. That id is passed to the pager with moves and ups.
     */
    public int activePointerId;
    /**
     * Time of the last tap that got through isTapThrottled. It is shared by the voice and emoji
     * buttons.
     */
    private long lastTapTime;

    /**
     * Extra vertical offset for the period preview. Within the ACTION_DOWN placement it is added
     * to the second entry of windowLocation.
     */
    private final int previewMarginTop;
    /**
     * Horizontal nudge applied to the period preview when the period key sits within one key width
     * of either screen edge.
     */
    private final int previewOffsetX;
    /**
     * True only when more than one enabled voice engine is listed. It decides whether the language
     * container is VISIBLE or INVISIBLE.
     */
    private boolean hasMultipleLanguages;
    /**
     * Position of the chosen engine in the enabled list. It is copied into the popup before each
     * show so the current language is marked.
     */
    private int selectedIndex;

    /**
     * Must be set through setPresenter before any voice, save, finish, emoji or close tap, or any
     * language selection, because all of them call into it without a null check.
     */
    private VoiceContract.VoicePresenter presenter;

    /**
     * Holds the view only weakly, so a pending delayed message does not keep a detached view
     * reachable. A message that arrives after the view has been collected is dropped.
     */
    static final class WeakHandler extends Handler {
        WeakReference<VoiceInputView> owner;

        WeakHandler(VoiceInputView view) {
            owner = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceInputView view = owner.get();
            if (view == null) {
                return;
            }
            // Only message 1 is handled. It first hides the tap preview, then builds and attaches
            // the more-keys panel for the period key.
            if (msg.what == 1) {
                // Clears any other queued message 1, for example one posted by a second finger, so
                // that one long press opens the panel at most once per run.
                this.removeMessages(1);

                view.hidePreview(view.getPeriodKey());
                Key2 periodKey = view.getPeriodKey();
                if (periodKey == null) return;
                KeyData[] moreKeys = periodKey.moreKeys;
                // A period key without more keys gets no panel, but the preview has already been
                // hidden.
                if (moreKeys == null || moreKeys.length == 0) return;

                Context context = view.getContext();
                Keyboard kbd = view.getCurrentKeyboard();

                // The panel keyboard is built once and cached. It is rebuilt only after a language
                // change resets it to null.
                if (view.moreKeysKeyboard == null) {
                    view.moreKeysKeyboard = new MoreKeysKeyboard.MoreKeysKeyboardBuilder(context,
                            periodKey, kbd)
                            .applyCurrencyKeys();
                }

                // more keys view
                final MoreKeysKeyboardView moreKeysView = (MoreKeysKeyboardView) view.moreKeysContainer
                        .findViewById(R.id.more_keys_keyboard_view);
                // When a theme is set, the panel background is taken from it; otherwise the panel
                // keeps its inflated background.
                ThemeApi theme = ThemeManager2.getInstance().currentTheme;
                if (theme != null) {
                    moreKeysView.setBackgroundDrawable(
                            theme.getDrawable("keyboard", "more_pannel_background"));
                }
                moreKeysView.setKeyboard(view.moreKeysKeyboard);

                view.moreKeysContainer.measure(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                if (moreKeysView != null) {
                    //location offset
                    KeyPreviewParams params = InputViewSwitcher.getInstance().mainKeyboardView
                            .getKeyPreviewDrawParams();

                    View directParent = view;
                    int[] redirectPopupXY = new int[2];
                    // pointX is the key's center plus the edge trim when the key reports more
                    // keys. Otherwise it falls back to redirectPopupXY[0].
                    boolean hasPopupXY = periodKey.hasMoreKeys();
                    int keyX = periodKey.getX();
                    int keyWidth = periodKey.keyWidth;
                    int screenWidth = DisplayUtils.getScreenWidth();
                    int trimX = 0;
                    // Edge trim rule, the same one used by the ACTION_DOWN preview. With keyWidth
                    // 100 and keyX 50, 50 < 100, so the offset is added. On a 1080 px screen with
                    // keyX 900, 1080 - 900 - 100 = 80 < 100, so the offset is subtracted. Keys
                    // between those bounds get no trim.
                    if (keyX < keyWidth) {
                        trimX += (int) view.getContext().getResources().getDimension(
                                R.dimen.key_preview_offset_x);
                    } else if (screenWidth - keyX - keyWidth < keyWidth) {
                        trimX -= (int) view.getContext().getResources().getDimension(
                                R.dimen.key_preview_offset_x);
                    }
                    // Example: keyX 50, keyWidth 100 and offset 12 give pointX = 50 + 50 + 12 =
                    // 112.
                    int pointX = hasPopupXY ? (keyX + keyWidth / 2 + trimX) : redirectPopupXY[0];
                    // The panel's y coordinate is the padded keyboard height plus the preview
                    // offset from the main keyboard's draw params, minus the voice bottom bar
                    // height. That places it relative to the bottom bar in keyboard coordinates.
                    int pointY = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance())
                            + params.previewOffset
                            - (int) view.getResources().getDimension(R.dimen.voice_bottom_view_height);

                    // Attaches the panel to this view and passes keyboardSwitcher, so that keys
                    // chosen in the panel reach the input handler.
                    moreKeysView.attach(directParent, view, pointX, pointY,
                            view.keyboardSwitcher);
                }
            }
        }
    }

    /**
     * The construction order matters. The language config is read first, because isHindi, the two
     * keyboards and the hint texts all depend on currentModel, and the layout must be inflated
     * before any findViewById call.
     */
    public VoiceInputView(@NonNull Context context) {
        super(context, null, 0);

        this.context = context;
        // Both dimensions are read from the application's resources, not from this view's context,
        // and are stored as truncated ints.
        previewMarginTop = (int) App.getInstance().getResources().getDimension(
                R.dimen.key_preview_margin_top);
        previewOffsetX = (int) App.getInstance().getResources().getDimension(
                R.dimen.key_preview_offset_x);

        // Must run before isHindi() below; otherwise currentModel would still be null and the
        // keyboard choice would not reflect the cached config.
        getLanguageEngine();

        boolean curLangIsHindi = isHindi();

        // When the model is "Hindi", the initial keyboard uses the "hi" subtype and the alternate
        // uses "en_US". Otherwise the two are swapped.
        initialKeyboard = createKeyboard(curLangIsHindi ? "hi" : "en_US");
        alternateKeyboard = createKeyboard(curLangIsHindi ? "en_US" : "hi");

        //for more keys
        inflater = LayoutInflater.from(getContext());
        TypedArray typedArray = context.obtainStyledAttributes(null,
                R.styleable.MainKeyboardView, 0,
                R.style.MainKeyboardView);
        // index of the more keys layout attribute
        moreKeysContainer = inflater.inflate(typedArray.getResourceId(R.styleable.MainKeyboardView_moreKeysKeyboardLayout, 0), null);
        // Recycled as soon as the layout resource id has been read; the typed array is not touched
        // after this.
        typedArray.recycle();

        // Inflated with this view as the root, so all of the findViewById lookups below resolve
        // into this layout.
        inflater.inflate(R.layout.widget_voice_sdk_input, this);

        setBackgroundColor(getResources().getColor(R.color.voice_input_view_bg));
        languageHintView = (TextView) findViewById(R.id.voice_language_hint);
        tapHintView = (TextView) findViewById(R.id.voice_tap_hint);
        languageContainer = findViewById(R.id.voice_language_container);
        languageContainer.setOnClickListener(this);
        popupAnchor = (ImageView) findViewById(R.id.pop_window_anchor);

        List<VoiceConfigItem> languageList = getVoiceLanguageEngineList();
        hasMultipleLanguages = languageList != null && languageList.size() > 1;
        if (hasMultipleLanguages) {
            // Both conditions are needed. With several engines but no selected config, the
            // container is shown, but languagePopup stays null and clicks on the container do
            // nothing.
            if (languageList != null && selectedConfig != null) {
                // List.indexOf compares with equals and returns -1 when selectedConfig is not
                // among the enabled engines.
                selectedIndex = languageList.indexOf(selectedConfig);
                languagePopup = new LanguagePopup(context, popupAnchor);
                languagePopup.configItems = languageList;
                languagePopup.selectedIndex = selectedIndex;
                languagePopup.itemClickListener = languageSelectListener;
                languagePopup.dismissListener = languageDismissListener;

                languageHintView.setText(currentModel);
                tapHintView.setText(buildTapToSpeakText(context, currentModel));
            }
        }
        // INVISIBLE rather than GONE, so the container keeps its space in the layout when there is
        // only one language.
        languageContainer.setVisibility(hasMultipleLanguages ? VISIBLE : INVISIBLE);

        arrowView = (ImageView) findViewById(R.id.voice_arrow);

        keyPreviewView = (DrawingPreviewPlacerView) findViewById(R.id.key_preview_view);
        repeatView = (ImageView) findViewById(R.id.repeat_iv);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        deleteTouchListener = new KeyRepeatTouchListener(context, 1);

        // ime may be null. In that case keyboardSwitcher stays null and delayMillis keeps its 300
        // ms default.
        ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            keyboardSwitcher = ime.controller.inputHandler;
            delayMillis = SettingsManager.getLongpressTimeout(ime.controller.inputState.defaultPreferences, ime.controller.inputState.resources);
            deleteTouchListener.keyboardController = keyboardSwitcher;
        }

        initView = (ImageView) findViewById(R.id.ivInit);
        speechView = (ImageView) findViewById(R.id.ivSpeech);
        bottomLayout = (LinearLayout) findViewById(R.id.voice_bottom_layout);
        periodButton = (ImageView) findViewById(R.id.voice_bottom_period);
        emojiButton = (ImageView) findViewById(R.id.voice_bottom_emoji);

        if (debugEnabled) {
            saveButton = (ImageView) findViewById(R.id.voice_bottom_save);
            saveButton.setVisibility(VISIBLE);
            saveButton.setOnClickListener(this);
        }
        voiceButton = (ImageView) findViewById(R.id.voice_bottom_voice);
        deleteButton = (ImageView) findViewById(R.id.voice_bottom_delete);
        enterButton = (ImageView) findViewById(R.id.voice_bottom_enter);
        finishedText = (TextView) findViewById(R.id.voice_bottom_finished);
        cutLineLeft = (TextView) findViewById(R.id.voice_bottom_cut_line_left);
        cutLineRight = (TextView) findViewById(R.id.voice_bottom_cut_line_right);
        cutLineLeft2 = (TextView) findViewById(R.id.voice_bottom_cut_line_left2);
        cutLineRight2 = (TextView) findViewById(R.id.voice_bottom_cut_line_right2);

        voiceButton.setOnClickListener(this);
        finishedText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        // Delete uses a repeating touch listener instead of a click listener, so holding it down
        // keeps deleting.
        deleteButton.setOnTouchListener(deleteTouchListener);

        // Period needs raw touch handling for the preview, the long-press timer and forwarding to
        // the pager, so it uses a touch listener rather than onClick.
        periodTouchListener = new PeriodTouchListener();
        periodButton.setOnTouchListener(periodTouchListener);
    }

    /**
     * Turns touches on the period button into a preview, a short-tap code input, or a long press
     * that opens the more-keys panel. While the panel is open, moves and ups are translated into
     * the pager's coordinates and forwarded to it.
     */
    final class PeriodTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getActionMasked();
            final long eventTime = event.getEventTime();
            final int index = event.getActionIndex();
            activePointerId = event.getPointerId(index);
            switch (action) {
                // Moves are always consumed with a true return, but they reach the pager only
                // while the panel is showing.
                case MotionEvent.ACTION_MOVE:
                    int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        if (event.getPointerId(index) == activePointerId) {
                            final int x = (int) event.getX(i);
                            //press key at bottom bar,add the heigth of mainkeyboard
                            int heightOffset = KeyboardHeightManager.getMainKeyboardHeight(App.getInstance());
                            final int y = (int) event.getY(i) + heightOffset;
                            // pager is only non-null while a panel is showing, so this guard
                            // also prevents a null pager here.
                            if (isMoreKeysShowing()) {
                                final int pointerIndex = pager.translateX(x);
                                final int pointerOffset = pager.translateY(y);
                                pager.onMoveEvent(pointerIndex, pointerOffset, activePointerId);
                            }
                        }
                    }
                    // Only moves return true; every other action falls through to the false return
                    // at the end.
                    return true;
            }

            // ACTION_DOWN, ACTION_UP, ACTION_CANCEL, ACTION_POINTER_DOWN, ACTION_POINTER_UP.
            final int x = (int) event.getX(index);
            //press key at bottom bar,add the heigth of mainkeyboard
            int heightOffset = KeyboardHeightManager.getMainKeyboardHeight(App.getInstance());
            final int y = (int) event.getY(index) + heightOffset;
            switch (action) {
                // ACTION_DOWN builds and places a fresh preview, but only when a theme, the main
                // keyboard view and a period key all exist. The long-press message is scheduled in
                // every case.
                case MotionEvent.ACTION_DOWN:
                {
                    ThemeApi theme = ThemeManager2.getInstance().currentTheme;
                    if (theme != null) {
                        MainKeyboardView mainKeyboardView = InputViewSwitcher.getInstance().mainKeyboardView;
                        if (mainKeyboardView != null) {
                            // Caches the period key in the field so that later calls in this
                            // gesture reuse the same positioned key.
                            periodKey = getPeriodKey();
                            if (periodKey != null) {
                                Key2 key = periodKey;
                                KeyStyle keyStyle = mainKeyboardView.keyDrawParams;
                                int bottomLineWidth = getWidth();

                                int[] windowLocation = VoiceInputView.this.windowLocation;
                                ViewGroup placerView = keyPreviewView;
                                placerView.getLocationInWindow(VoiceInputView.this.windowLocation);
                                VoiceInputView.this.windowLocation[0] =
                                        windowLocation[0] - VoiceInputView.this.windowLocation[0];
                                VoiceInputView.this.windowLocation[1] =
                                        windowLocation[1] - VoiceInputView.this.windowLocation[1] + previewMarginTop;
                                Context context = placerView.getContext();
                                int layoutWidth, layoutHeight;
                                int backgroundState;
                                // A new preview view is made for every press. hidePreview later
                                // removes all children of the holder, so previews from earlier
                                // presses do not pile up.
                                periodPopup = new KeyPreviewView(context);

                                if (periodPopup.getParent() == null) {
                                    placerView.addView(periodPopup, ViewLayoutUtils.newLayoutParams(placerView));
                                }

                                KeyPreviewView previewView = periodPopup;
                                int[] position = VoiceInputView.this.windowLocation;
                                previewView.bindKey(key, theme, keyStyle);
                                ViewGroup.LayoutParams lp = previewView.getLayoutParams();
                                layoutWidth = lp.width;
                                layoutHeight = lp.height;
                                int keyPreviewWidth = key.getPopupWidth();
                                int keyPopupCenter = key.getCenterX();
                                // Centers the preview over the key. For example, center 540,
                                // layoutWidth 120 and key popup width 80 give 540 - (120 - 80) / 2
                                // = 520 before the window offset is added.
                                int layoutX = keyPopupCenter - (layoutWidth - keyPreviewWidth) / 2;
                                layoutX += position[0];
                                // Clamped to the view's edges. backgroundState records which side was
                                // clamped (1 left, 2 right, 0 none) and selects the background
                                // variant.
                                if (layoutX < 0) {
                                    layoutX = 0;
                                    backgroundState = 1;
                                } else if (layoutX > bottomLineWidth - layoutWidth) {
                                    layoutX = bottomLineWidth - layoutWidth;
                                    backgroundState = 2;
                                } else {
                                    backgroundState = 0;
                                }
                                // Any non-null moreKeys array, even an empty one, selects the
                                // more-keys background style together with the clamp state.
                                boolean hasMoreKeys = key.moreKeys != null;
                                previewView.setBackgroundState(hasMoreKeys, backgroundState);
                                // Puts the preview's bottom edge just above the voice bottom bar.
                                // For example, a padded height of 800, a preview height of 150 and
                                // a bar height of 120 give layoutY = 530.
                                int layoutY = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance()) - layoutHeight
                                        - (int) VoiceInputView.this.getResources().getDimension(R.dimen.voice_bottom_view_height);
                                int keyX = key.getX();
                                int keyWidth = key.keyWidth;
                                // Same edge rule as the handler. A key starting within one key
                                // width of the left edge is pushed right by previewOffsetX, and
                                // one ending within one key width of the right edge is pulled left
                                // by it.
                                if (keyX < keyWidth) {
                                    layoutX += previewOffsetX;
                                } else {
                                    int screenWidth = DisplayUtils.screenWidth;
                                    if (screenWidth - keyX - keyWidth < keyWidth) {
                                        layoutX -= previewOffsetX;
                                    }
                                }
                                ViewLayoutUtils.placeViewAt(previewView, layoutX, layoutY, layoutWidth, layoutHeight);
                                // Pivot at the bottom center, so any scaling applied to the
                                // preview stays centered horizontally and anchored on its bottom
                                // edge.
                                previewView.setPivotX(layoutWidth / 2.0F);
                                previewView.setPivotY(layoutHeight);
                                periodPopup.setVisibility(VISIBLE);
                            }
                        }
                    }
                }
                    // Starts the long-press timer. If the finger is still down after delayMillis,
                    // the handler opens the more-keys panel.
                    handler.sendMessageDelayed(handler.obtainMessage(1), delayMillis);
                    break;
                // With the panel open, the up selects a key through the pager, then the preview is
                // hidden and the panel is removed. Without the panel, the up counts as a plain tap
                // that inputs the period code.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (isMoreKeysShowing()) {
                        StatisticUtil.recordId(100585);
                        // Get the offset when a more-key panel is open.
                        final int pointerIndex = pager.translateX(x);
                        final int pointerOffset = pager.translateY(y);
                        pager.onUpEvent(pointerIndex, pointerOffset, activePointerId, eventTime);
                        hidePreview(getPeriodKey());
                        onPageEnd();
                    } else {
                        // Lets the tap's preview stay visible briefly; it is hidden 50 ms later.
                        showPreviewDelayed(getPeriodKey());
                        StatisticUtil.recordId(100584);
                        // Cancels the pending long press, so a tap released before delayMillis
                        // never opens the panel.
                        handler.removeMessages(1);

                        // The code matches the key that getPeriodKey looks up: 2404 when the model
                        // is "Hindi", otherwise 46.
                        int code;
                        if (isHindi()) {
                            code = 2404;
                        } else {
                            code = 46;
                        }

                        // Sends the code as input, then reports the key as released, in that
                        // order, just as the enter button does.
                        keyboardSwitcher.onCodeInput(code, -1, -1, false);
                        keyboardSwitcher.onKeyReleased(code, false);
                    }
                    break;
                // On cancel, the timer is stopped, any open panel is removed and the preview is
                // hidden shortly afterwards; no code is input.
                case MotionEvent.ACTION_CANCEL:
                    handler.removeMessages(1);
                    onPageEnd();
                    showPreviewDelayed(getPeriodKey());
                    break;
                // A second finger restarts the long-press timer. The handler then removes any
                // duplicate message 1 when it runs.
                case MotionEvent.ACTION_POINTER_DOWN:
                    handler.sendMessageDelayed(
                            handler.obtainMessage(1),
                            delayMillis);
                    break;
            }
            // Returning false for these actions leaves them unconsumed by this listener.
            return false;
        }
    }

    /**
     * Stops reacting to theme changes, removes any open more-keys panel and the language popup,
     * and stops both animations. The drawables stopped here are the ones created by the latest
     * applyTheme call.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        onPageEnd();
        dismissLanguagePopup();

        initDrawable.stop();
        speechDrawable.stop();
    }

    /**
     * Records attach statistics, finds the root's drawing view for the more-keys panel, registers
     * for theme changes, and applies the current theme right away, which also creates the animated
     * drawables.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ScreenOffsetHelper.isEnabled()) {
            StatisticUtil.recordId(100748);
        }
        StatisticUtil.recordId(100581);
        View rootView = this.getRootView();
        if (rootView != null) {
            drawingView = (DrawingPreviewPlacerView) rootView.findViewById(R.id.drawing_view);
        }
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        applyTheme(ThemeManager2.getInstance().currentTheme);
    }

    /**
     * Every theme change rebuilds all tinted drawables and backgrounds through applyTheme.
     */
    @Override
    public void onThemeChanged(ThemeApi theme) {
        applyTheme(theme);
    }

    /**
     * A null theme leaves the view unchanged. Otherwise the theme is stored, because the language
     * listener later reuses it to retint the period icon.
     */
    private void applyTheme(ThemeApi theme) {
        if (theme == null) {
            return;
        }

        this.theme = theme;

        // The background is copied through its constant state, so this view gets its own drawable
        // instance. When no constant state is available, the theme's drawable object is used as it
        // is.
        Drawable background = theme.getDrawable("convenient", "background");
        if (background != null) {
            // copy drawable
            Drawable newDrawable = background;
            Drawable.ConstantState constantState = background.getConstantState();
            if (constantState != null) {
                newDrawable = constantState.newDrawable();
            }

            setBackgroundDrawable(null);
            setBackgroundDrawable(newDrawable);
        }

        // Fresh speech and init drawables are created for each theme, with this view as their
        // callback so that their invalidations redraw it. The image views are then pointed at the
        // new instances.
        speechDrawable = SpeechDrawable.createDrawableForSpeech(theme);
        speechDrawable.setCallback(this);

        initDrawable = SpeechDrawable.createDrawableForInit(theme);
        initDrawable.setCallback(this);

        initView.setImageDrawable(initDrawable);

        speechView.setImageDrawable(speechDrawable);
        // This value is used directly as a color for both hint texts, the close icon, the arrows
        // and, with alpha applied, the repeat icon.
        int colorFont = theme.getResourceId("convenient", "setting_icon_color");
        boolean isDarkMode = VoiceLanguageUtils.isVoiceSupportedMode(
                ThemeManager2.getInstance().getThemeType());

        int drawFontPress = theme.getResourceId("convenient", "convenient_btn_press_text_color");
        // The pressed text color falls back to the background value when the theme gives 0. When
        // the theme does give one, it is replaced by a fixed color if
        // VoiceLanguageUtils.isVoiceSupportedMode holds for the current theme type.
        if (drawFontPress == 0) {
            drawFontPress = theme.getResourceId("convenient", "background");
        } else if (isDarkMode) {
            drawFontPress = Color.parseColor("#6D4C41");
        }

        finishedText.setTextColor(drawFontPress);
        languageHintView.setTextColor(colorFont);
        tapHintView.setTextColor(colorFont);

        int backgroundColor = theme.getResourceId("convenient", "tab_background");
        bottomLayout.setBackgroundColor(backgroundColor);
        finishedText.setBackgroundColor(theme.getResourceId("candidate", "highlight_color"));
        voiceButton.setBackgroundColor(theme.getResourceId("candidate", "highlight_color"));

        // One ColorStateList tints the period, emoji, delete, enter and save icons, so all of them
        // share the pressed and disabled shades.
        ColorStateList tabIconColors = buildTabIconColors(theme);
        Drawable d = getPeriodDrawable();
        ColorFilterStateListDrawable tinted = new ColorFilterStateListDrawable(d, tabIconColors);
        periodButton.setImageDrawable(tinted);

        Drawable emojiDrawable = getResources().getDrawable(R.drawable.skin_default_keyboard_icon_emoji);
        tinted = new ColorFilterStateListDrawable(emojiDrawable, tabIconColors);
        emojiButton.setImageDrawable(tinted);
        if (debugEnabled)
            saveButton.setImageDrawable(tinted);

        d = getResources().getDrawable(R.drawable.skin_default_keyboard_icon_delete);
        tinted = new ColorFilterStateListDrawable(d, tabIconColors);
        deleteButton.setImageDrawable(tinted);

        // The enter icon comes from the key with code 10 on the main keyboard held by
        // InputViewSwitcher, not from this view's own keyboards.
        Key2 enterKey = getEnterFatKey();

        if (enterKey != null) {
            Drawable enter = enterKey.getIconDrawable(theme, 255);
            // For OpenGL themes, the icon is taken instead from a SkinTheme loaded by the current
            // theme name.
            if (SkinTheme.isOpenGlTheme(theme)) {
                ThemeApi skinTheme = new SkinTheme(getContext(), SkinTheme.currentThemeName());
                skinTheme.loadConfig();
                enter = enterKey.getIconDrawable(skinTheme, 255);
            }

            // Falls back to the default enter icon when the key yields no drawable.
            if (enter == null) {
                enter = getResources().getDrawable(R.drawable.skin_default_keyboard_icon_enter);
            }

            if (emojiDrawable != null) {
                tinted = new ColorFilterStateListDrawable(enter, tabIconColors);
                enterButton.setImageDrawable(tinted);
            }
        } else {
            d = getResources().getDrawable(R.drawable.skin_default_keyboard_icon_enter);
            tinted = new ColorFilterStateListDrawable(d, tabIconColors);
            enterButton.setImageDrawable(tinted);
        }

        // Pressed backgrounds blend 0.12 alpha into the tab background color through
        // ColorUtils2.blendAlpha. Unpressed backgrounds use the plain tab background.
        float pressedAlpha = 0.12f;

        int pressedColor = ColorUtils2.blendAlpha(backgroundColor, pressedAlpha);
        // A single template StateListDrawable is built, and each button receives its own
        // newDrawable from its constant state, rather than all buttons sharing one drawable
        // object.
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable pressedGd = new GradientDrawable();
        pressedGd.setColor(pressedColor);
        GradientDrawable normalGd = new GradientDrawable();
        normalGd.setColor(backgroundColor);
        sld.addState(new int[]{android.R.attr.state_pressed}, pressedGd);
        sld.addState(new int[]{-android.R.attr.state_pressed}, normalGd);

        periodButton.setBackgroundDrawable(sld.getConstantState().newDrawable());
        emojiButton.setBackgroundDrawable(sld.getConstantState().newDrawable());
        if (debugEnabled)
            saveButton.setBackgroundDrawable(sld.getConstantState().newDrawable());
        deleteButton.setBackgroundDrawable(sld.getConstantState().newDrawable());
        enterButton.setBackgroundDrawable(sld.getConstantState().newDrawable());

        // All four divider lines use the tab icon color after ColorUtils.getAlphaColor has applied
        // 30 to it.
        int cutLineColor = theme.getResourceId("convenient", "tab_icon_color");
        cutLineColor = ColorUtils.getAlphaColor(cutLineColor, 30);

        cutLineLeft.setBackgroundColor(cutLineColor);
        cutLineRight.setBackgroundColor(cutLineColor);
        cutLineLeft2.setBackgroundColor(cutLineColor);
        cutLineRight2.setBackgroundColor(cutLineColor);

        int color = theme.getResourceId("convenient", "convenient_btn_press_text_color");
        if (color == 0) {
            color = theme.getResourceId("convenient", "background");
        }
        ColorStateList normalColorStateList = ColorStateUtils.createColorStateList(color);
        d = getResources().getDrawable(R.drawable.icn_voice);
        tinted = new ColorFilterStateListDrawable(d, normalColorStateList);
        voiceButton.setImageDrawable(tinted);

        color = colorFont;
        ColorStateList closeColorStateList = ColorStateUtils.createColorStateList(color);
        d = getResources().getDrawable(R.drawable.icn_voice_close);
        tinted = new ColorFilterStateListDrawable(d, closeColorStateList);
        closeButton.setImageDrawable(tinted);

        ColorStateList arrowColorStateList = ColorStateUtils.createColorStateList(colorFont);
        Drawable arrowUp = getResources().getDrawable(R.drawable.voice_arrow_up);
        arrowUpDrawable = new ColorFilterStateListDrawable(arrowUp, arrowColorStateList);
        Drawable arrowDown = getResources().getDrawable(R.drawable.voice_arrow_down);
        arrowDownDrawable = new ColorFilterStateListDrawable(arrowDown, arrowColorStateList);
        // Restores whichever arrow direction was showing before the retint, using arrowExpanded.
        arrowView.setImageDrawable(arrowExpanded ? arrowUpDrawable : arrowDownDrawable);

        // Hint-strength version of the font color, with 138 passed to ColorUtils.getAlphaColor,
        // used only for the repeat icon.
        int hintTextColor = ColorUtils.getAlphaColor(colorFont, 138);
        ColorStateList repeatColorStateList = ColorStateUtils.createColorStateList(hintTextColor);
        d = getResources().getDrawable(R.drawable.icn_voice_repeat);
        tinted = new ColorFilterStateListDrawable(d, repeatColorStateList);
        repeatView.setImageDrawable(tinted);
    }

    /**
     * Returns null for a null theme. Otherwise it reads the pressed color for the pressed+enabled
     * state and the normal color for the empty state, each defaulting to white. It then derives
     * the disabled color from the normal one with alpha 51 and combines all three.
     */
    private static ColorStateList buildTabIconColors(ThemeApi theme) {
        if (theme == null) return null;
        ColorStateList themeColors = theme.getColorStateList("convenient", "tab_icon_color");
        int pressedColor = themeColors.getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, Color.WHITE);
        int normalColor = themeColors.getColorForState(new int[]{}, Color.WHITE);
        int disabledColor = ColorUtils.getAlphaColor(normalColor, 51);
        return ColorStateUtils.createPressedDisabledColorStateList(normalColor, pressedColor, disabledColor);
    }

    /**
     * The icon follows the model: the "_in" variant when isHindi(), otherwise the default one,
     * which matches the code the period tap sends.
     */
    private Drawable getPeriodDrawable() {
        return getResources().getDrawable(isHindi() ?
                R.drawable.ic_voice_period_in : R.drawable.ic_voice_period);
    }

    /**
     * Looks up a key on the keyboard chosen by getCurrentKeyboard, and returns null when that
     * keyboard is missing or lacks the code.
     */
    private Key2 getKeyForCode(int code) {
        Keyboard kbd = getCurrentKeyboard();
        if (kbd != null) {
            return kbd.getKeyByCode(code);
        } else {
            return null;
        }
    }

    /**
     * Looks up code 10 on InputViewSwitcher's current keyboard, and returns null when that
     * keyboard is not available.
     */
    private Key2 getEnterFatKey() {
        Keyboard kbd = InputViewSwitcher.getInstance().getKeyboard();
        if (kbd != null) {
            return kbd.getKeyByCode(10);
        } else {
            return null;
        }
    }

    /**
     * Returns the cached key when one exists. Otherwise it builds one from the current keyboard's
     * key for 2404 (Hindi) or 46, moved to the position of the key with code -3. If either lookup
     * fails it returns null, and the cache stays empty so the next call tries again.
     */
    private Key2 getPeriodKey() {
        if (periodKey != null) {
            return periodKey;
        }
        // The key with code -3 provides only the position; without it no period key is built at
        // all.
        Key2 positionKey = getKeyForCode(-3);
        if (positionKey == null) {
            return null;
        }

        Key2 key = getKeyForCode(isHindi() ? 2404 : 46);
        if (key != null) {
            // Built from the looked-up key, then moved: keyX comes from the position key's getX()
            // and keyY from its keyY field.
            periodKey = new Key2(key);
            periodKey.keyX = positionKey.getX();
            periodKey.keyY = positionKey.keyY;
            KeyData[] keys = periodKey.moreKeys;
            if (keys != null) {
                int len = keys.length;
                if (len == 16) { // voice periodKey keys contains such 16 keys
                    // The swap below is done on a new array that replaces periodKey.moreKeys, so
                    // the array read from the key is left in its original order.
                    KeyData[] copies = new KeyData[len];
                    for (int i = 0; i < len; i++) {
                        copies[i] = keys[i];
                    }
                    KeyData key1 = copies[4];
                    KeyData key2 = copies[5];
                    // Swaps only when slot 4 holds ")" and slot 5 holds "(". For example, [...,
                    // ")", "(", ...] becomes [..., "(", ")", ...], and any other order is kept.
                    if (key1.label.equals(")") && key2.label.equals("(")) {
                        copies[4] = key2;
                        copies[5] = key1;
                    }
                    periodKey.moreKeys = copies;
                }
            }
        }
        return periodKey;
    }

    /**
     * True only when a pager exists and reports showing. The touch handlers and onPageEnd rely on
     * this single check.
     */
    public boolean isMoreKeysShowing() {
        return pager != null && pager.isShowing();
    }

    /**
     * Called when a more-keys panel starts paging. Records this view's window position and size in
     * drawingView when it exists, binds the pager to that container, and keeps the pager for later
     * move and up forwarding.
     */
    @Override
    public void onPageChanged(PagerScroller pager) {
        this.getLocationInWindow(this.windowLocation);
        if (drawingView != null) {
            drawingView.setWindowPosition(
                    this.windowLocation,
                    this.getWidth(),
                    this.getHeight(),
                    this.getLeft(),
                    this.getTop(),
                    false
            );
        }
        pager.bindContainer(drawingView);
        this.pager = pager;
    }

    @Override
    public void onPageEnd() {
        // The pager is removed and dropped only while it is showing. Otherwise it is left as is.
        if (isMoreKeysShowing()) {
            pager.removeFromParent();
            pager = null;
        }
    }

    /**
     * Dismisses the current pager, if any, when a new page starts. The reference is kept until
     * onPageEnd removes it.
     */
    @Override
    public void onPageStart() {
        if (pager != null) {
            pager.dismiss();
        }
    }

    /**
     * Lets one tap through per 500 ms window measured from the last accepted tap. Example: taps at
     * 1000, 1300 and 1600 ms; 1000 passes, 1300 is blocked, and 1600 passes because blocked taps
     * do not update lastTapTime.
     */
    private boolean isTapThrottled() {
        long time = System.currentTimeMillis();
        if (time - lastTapTime < 500) {
            return true;
        }
        lastTapTime = time;
        return false;
    }

    /**
     * Loads the selected engine from the cached config and sets both currentModel and initialModel
     * from it, so at construction the two are equal and the initial keyboard is used.
     */
    private void getLanguageEngine() {
        String cache = VoiceLanguageUtils.getCachedConfig();
        // An empty cache and the "default_voice_cache" marker both mean that no engine is
        // selected.
        if (TextUtils.isEmpty(cache) || "default_voice_cache".equals(cache)) {
            selectedConfig = null;
        } else {
            selectedConfig = VoiceConfigItem.parse(cache);
        }
        currentModel = selectedConfig != null ? selectedConfig.model : "";
        initialModel = currentModel;
    }

    /**
     * Parses the cached JSON list with Gson and keeps only entries that have a non-empty pid, url
     * and model and whose per-pid preference switch, built by buildLocaleKey, is true. The result
     * is never null.
     */
    public final List<VoiceConfigItem> getVoiceLanguageEngineList() {
        String cache = AlredorMultiCache.getString("key_voice_server_config_list", "");
        List<VoiceConfigItem> configItems = new ArrayList<>();

        if (!TextUtils.isEmpty(cache)) {
            try {
                Type type = new TypeToken<List<VoiceConfigItem>>() {
                }.getType();
                // A parse error, or a null result that makes the loop throw, is caught and logged
                // below. The list then holds only the entries kept before the failure.
                List<VoiceConfigItem> parsedItems = new Gson().fromJson(cache, type);
                for (VoiceConfigItem config : parsedItems) {
                    if (!TextUtils.isEmpty(config.pid)
                            && !TextUtils.isEmpty(config.url)
                            && !TextUtils.isEmpty(config.model)) {
                        String switchKey = VoiceLanguageUtils.buildLocaleKey(config.pid);
                        if (AlredorMultiProcessPreference.getBooleanPreference(
                                App.getInstance(), switchKey, false)) {
                            configItems.add(config);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.e("VoiceSDKInputView", e);
            }
        }

        return configItems;
    }

    /**
     * Routes bottom-bar, close, save and language-container clicks. The voice and emoji taps are
     * throttled by isTapThrottled; the other actions are not.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishing a session reports a session start and returns the bar to the idle layout
            // with the presenter inactive.
            case R.id.voice_bottom_finished:
                StatisticUtil.recordId(100582);
                VoiceSDKManager.getInstance().reportSessionStart();
                showIdleState();

                break;
            case R.id.voice_bottom_voice:
                // A throttled voice tap is ignored. Otherwise recognition starts and the bar
                // switches to the finish button with the other controls hidden.
                if (isTapThrottled()) {
                    return;
                }

                presenter.start();

                voiceButton.setVisibility(GONE);
                finishedText.setVisibility(VISIBLE);
                tapHintView.setVisibility(INVISIBLE);
                setViewVisibility(GONE);
                break;
            // Unmutes, resumes the suggestion strip with the current word length and cursor, then
            // switches the input view to type 1. Type 1 is never used elsewhere in this code.
            case R.id.voice_bottom_emoji:
                if (isTapThrottled()) {
                    return;
                }
                StatisticUtil.recordId(100586);
                presenter.setMuted(false);
                SuggestionListener suggestionListener = ime.controller.suggestionController;
                if (suggestionListener != null) {
                    suggestionListener.onResume();
                    InputViewSwitcher.getInstance().onLayoutChange(
                            suggestionListener.getWordLength(ime.controller.getComposingState()),
                            suggestionListener.getCursorPosition());
                }
                InputViewSwitcher.getInstance().toggleViewType(1);
                break;
            // Leaves voice input through closeVoiceInput, then records the close statistic.
            case R.id.close_btn:
                closeVoiceInput();
                StatisticUtil.recordId(100420);
                break;
            // Toggles the language popup. A click within 150 ms of the last dismissal goes to the
            // dismiss branch instead of reopening. Example: dismissed at 1000 ms and clicked at
            // 1100 ms; 1100 - 1000 = 100, which is not more than 150, so the popup stays closed.
            case R.id.voice_language_container:
                lastClickTime = System.currentTimeMillis();
                if (languagePopup != null) {
                    if (!languagePopup.isShowing() && lastClickTime - lastDismissTime > 150) {
                        arrowView.setImageDrawable(arrowUpDrawable);
                        arrowExpanded = true;
                        languagePopup.selectedIndex = selectedIndex;
                        // Shows the popup only while the anchor's window token is alive. If it is
                        // not, or if show() throws, the whole voice input is closed instead.
                        if (popupAnchor != null && popupAnchor.getWindowToken() != null
                                && popupAnchor.getWindowToken().isBinderAlive()) {
                            try {
                                languagePopup.show();
                            } catch (Exception e) {
                                closeVoiceInput();
                                DebugLog.e(e);
                            }
                        } else {
                            closeVoiceInput();
                        }
                    } else {
                        languagePopup.dismiss();
                    }
                }
                break;
            // Enter sends code 10. When the editor's action label is "translate" it is sent as a
            // key press; otherwise it is sent as code input. In both cases a release follows.
            case R.id.voice_bottom_enter:
                StatisticUtil.recordId(100583);
                int keyCode = 10;
                CharSequence actionLabel = ime.getCurrentInputEditorInfo().label;
                if (!TextUtils.isEmpty(actionLabel) && actionLabel.equals("translate")) {
                    keyboardSwitcher.onKeyPressed(keyCode, 0, false);
                } else {
                    keyboardSwitcher.onCodeInput(keyCode, -1, -1, false);
                }
                keyboardSwitcher.onKeyReleased(keyCode, false);
                break;
            // Only reachable when debugEnabled wired the save button; it stops the presenter.
            case R.id.voice_bottom_save:
                presenter.stop();
                break;
            default:
                break;
        }
    }

    /**
     * Idle layout: presenter inactive, voice button shown, finish text hidden, and the bottom-bar
     * controls visible again.
     */
    private void showIdleState() {
        presenter.setActive(false);
        voiceButton.setVisibility(VISIBLE);
        finishedText.setVisibility(GONE);
        setViewVisibility(VISIBLE);
    }

    /**
     * Switches the input view back to type 0, unmutes the presenter and resumes the suggestion
     * strip, which is the same sequence as the emoji button apart from the view type.
     */
    private void closeVoiceInput() {
        InputViewSwitcher.getInstance().toggleViewType(0);

        presenter.setMuted(false);

        SuggestionListener suggestionListener = ime.controller.suggestionController;
        if (suggestionListener != null) {
            suggestionListener.onResume();
            InputViewSwitcher.getInstance().onLayoutChange(
                    suggestionListener.getWordLength(ime.controller.getComposingState()),
                    suggestionListener.getCursorPosition());
        }
    }

    /**
     * Enables or disables the bottom-bar icons together. Disabled icons take the faded color from
     * buildTabIconColors.
     */
    private void setButtonEnabled(boolean flag) {
        periodButton.setEnabled(flag);
        emojiButton.setEnabled(flag);
        deleteButton.setEnabled(flag);
        enterButton.setEnabled(flag);
        if (debugEnabled)
            saveButton.setEnabled(flag);
    }

    /**
     * Applies one visibility to the bottom-bar buttons and their divider lines. The voice button
     * and the finish text are managed separately by each state.
     */
    private void setViewVisibility(int visibility) {
        periodButton.setVisibility(visibility);
        emojiButton.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
        enterButton.setVisibility(visibility);
        cutLineLeft.setVisibility(visibility);
        cutLineLeft2.setVisibility(visibility);
        cutLineRight.setVisibility(visibility);
        cutLineRight2.setVisibility(visibility);
        if (debugEnabled)
            saveButton.setVisibility(visibility);
    }

    /**
     * The presenter must be set before any tap reaches onClick or the language listener.
     */
    @Override
    public void setPresenter(VoiceContract.VoicePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Listening layout: init view hidden, speech animation restarted from its beginning by
     * stopping it before starting it, the "please speak" hint shown, and the finish text replacing
     * the voice button.
     */
    @Override
    public void showReady() {
        setViewVisibility(GONE);
        initView.setVisibility(GONE);
        speechView.setVisibility(VISIBLE);
        speechDrawable.stop();
        speechDrawable.start();
        initDrawable.stop();

        languageHintView.setText(currentModel);
        finishedText.setVisibility(VISIBLE);
        tapHintView.setVisibility(VISIBLE);
        tapHintView.setText(R.string.please_speak);
        voiceButton.setVisibility(GONE);
        repeatView.setVisibility(GONE);
    }

    /**
     * Result layout: records the result and reports a new session start, shows the bar and the
     * repeat icon with the "please repeat" hint, and hides both animation views. Only the init
     * animation is left running.
     */
    @Override
    public void showResult() {
        StatisticUtil.recordId(100587);
        VoiceSDKManager.getInstance().reportSessionStart();

        setViewVisibility(VISIBLE);
        initView.setVisibility(GONE);
        speechView.setVisibility(GONE);
        speechDrawable.stop();
        initDrawable.stop();
        initDrawable.start();

        languageHintView.setText(currentModel);
        repeatView.setVisibility(VISIBLE);
        tapHintView.setVisibility(VISIBLE);
        tapHintView.setText(R.string.please_repeat);
        finishedText.setVisibility(GONE);
        voiceButton.setVisibility(VISIBLE);
    }

    /**
     * Same visible texts as showReady, but it leaves both animated drawables and both animation
     * views as they are.
     */
    @Override
    public void showHint() {
        setViewVisibility(GONE);
        languageHintView.setText(currentModel);
        tapHintView.setVisibility(VISIBLE);
        tapHintView.setText(R.string.please_speak);
        finishedText.setVisibility(VISIBLE);
        voiceButton.setVisibility(GONE);
        repeatView.setVisibility(GONE);
    }

    /**
     * Removes this view from its parent. When not immediate, a slide-out animation is started
     * first and the removal is posted to run on a later turn of the message queue.
     */
    @Override
    public void showProgress(boolean immediate) {
        if (!immediate) {
            Animation slideOut = AnimationUtils.loadAnimation(
                    this.getContext(), R.anim.anim_slide_out);

            this.startAnimation(slideOut);
            this.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.removeFromParent(VoiceInputView.this);
                }
            });
        } else {
            ViewUtils.removeFromParent(this);
        }
    }

    /**
     * Runs only while the view is not shown. It sizes itself to the screen width and the keyboard
     * region height, using the padded keyboard height when the region is missing or has zero
     * height, then adds itself either as a guide view or at the origin.
     */
    @Override
    public void showListening(boolean show) {
        if (!this.isShown()) {
            if (InputViewSwitcher.getInstance() == null) {
                return;
            }
            KeyboardRegion region = InputViewSwitcher.getInstance().keyboardRegion;
            // Example: a region height of 0 falls back to getKeyboardHeightWithPadding; a region
            // height of 700 is used as it is.
            int height = region != null && region.getHeight() != 0 ? region.getHeight() :
                    KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
            int width = KeyboardHeightManager.getScreenWidth(App.getInstance());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            this.setLayoutParams(lp);
            // The guide path fades the whole view in over 300 ms, shows the finish text, and
            // rotates the close button in.
            if (!show) {
                Animation ani = new AlphaAnimation(0.0f, 1.0f);
                ani.setDuration(300);
                this.startAnimation(ani);
                voiceButton.setVisibility(GONE);
                finishedText.setVisibility(VISIBLE);
                closeButton.setVisibility(GONE);
                InputViewSwitcher.getInstance().addViewToGuide(this);
                // Rotates the close button from -90 to 0 degrees around its own center over 300
                // ms.
                ani = new RotateAnimation(-90, 0,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
                ani.setDuration(300);
                closeButton.setVisibility(VISIBLE);
                closeButton.startAnimation(ani);
            } else {
                // Placed at 0,0 with the voice button visible and the finish text hidden, which is
                // the idle layout.
                InputViewSwitcher.getInstance().addViewAt(this, null, 0, 0, true);
                closeButton.setVisibility(VISIBLE);
                voiceButton.setVisibility(VISIBLE);
                finishedText.setVisibility(GONE);
            }

        }
    }

    /**
     * Error layout: controls and init view visible, the speech animation stopped, the init
     * animation restarted, and the "tap to speak" hint built with the IME's context.
     */
    @Override
    public void showError() {
        setViewVisibility(VISIBLE);
        initView.setVisibility(VISIBLE);
        speechView.setVisibility(GONE);
        speechDrawable.stop();
        initDrawable.stop();
        initDrawable.start();

        languageHintView.setText(currentModel);
        tapHintView.setVisibility(VISIBLE);
        tapHintView.setText(
                buildTapToSpeakText(ime, currentModel));
        finishedText.setVisibility(GONE);
        voiceButton.setVisibility(VISIBLE);
        repeatView.setVisibility(GONE);
    }

    /**
     * Scales the volume by 100 and truncates it. For example, 0.657 becomes 65 before it is passed
     * to the speech drawable.
     */
    @Override
    public void showVolume(float volume) {
        speechDrawable.setVolume((int) (volume * 100));
    }

    /**
     * Handles a language pick. It switches currentModel, clears the period key and panel caches so
     * both are rebuilt for the new keyboard, retints the period icon, updates the hints and arrow,
     * pushes model, url and pid to VoiceSDKManager, and returns to idle.
     */
    private final LanguagePopup.ItemSelectListener languageSelectListener = new LanguagePopup.ItemSelectListener() {
        @Override
        public void onItemSelected(VoiceConfigItem selected, int selectedIndex) {
            if (selected != null) {
                StatisticUtil.recordValue(200555, selected.model);
                currentModel = selected.model;
                // Clearing periodKey makes getPeriodKey rebuild it from getCurrentKeyboard, which
                // now depends on the new currentModel.
                periodKey = null;
                moreKeysKeyboard = null;
                if (theme != null) {
                    ColorStateList tabIconColors = buildTabIconColors(theme);
                    Drawable d = getPeriodDrawable();
                    if (d != null) {
                        ColorFilterStateListDrawable tinted = new ColorFilterStateListDrawable(d, tabIconColors);
                        periodButton.setImageDrawable(tinted);
                    }
                }
                languageHintView.setText(currentModel);
                arrowView.setImageDrawable(arrowDownDrawable);
                arrowExpanded = false;
                tapHintView.setText(buildTapToSpeakText(ime, currentModel));

                // configDirty marks the new model, url and pid as changed. An active input session
                // first has its word log closed with finishEditing(false).
                VoiceSDKManager manager = VoiceSDKManager.getInstance();
                if (selected != null) {
                    manager.model = selected.model;
                    manager.url = selected.url;
                    manager.pid = selected.pid;
                    manager.configDirty = true;
                    if (manager.inputActive) {
                        VoiceWordLogManager.getInstance().finishEditing(false);
                    }
                }
                VoiceSDKManager.getInstance().reportSessionStart();

                showIdleState();
                dismissLanguagePopup();
                // Stored last so that the next popup show highlights this entry.
                VoiceInputView.this.selectedIndex = selectedIndex;
            }
        }
    };

    /**
     * Points the arrow back down and records the dismissal time used by the 150 ms reopen guard in
     * onClick.
     */
    private final LanguagePopup.DismissListener languageDismissListener = new LanguagePopup.DismissListener() {
        @Override
        public void onDismissed() {
            arrowView.setImageDrawable(arrowDownDrawable);
            arrowExpanded = false;
            lastDismissTime = System.currentTimeMillis();
        }
    };

    /**
     * Safe to call when no popup was ever created, because a null popup is skipped.
     */
    private void dismissLanguagePopup() {
        if (languagePopup != null) {
            languagePopup.dismiss();
        }
    }

    /**
     * Joins the tap_to_speak string and the model with one space. An empty model leaves a trailing
     * space.
     */
    private static String buildTapToSpeakText(Context context, String model) {
        return context.getResources().getString(R.string.tap_to_speak) + " " + model;
    }

    /**
     * After normal layout, moves this view so that its top matches the keyboard region's window y
     * with the region's height. The parameters named w and h are the right and bottom edges passed
     * by the framework.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int w, int h) {
        super.onLayout(changed, l, t, w, h);
        KeyboardRegion region = InputViewSwitcher.getInstance().keyboardRegion;
        if (region != null) {
            int[] loc = new int[2];
            region.getLocationInWindow(loc);
            // Relayout happens only when the region's y is positive and differs from the current
            // top. Example: t = 0 and region y = 600 with height 700 gives layout(l, 600, w,
            // 1300).
            if (loc[1] != t && loc[1] > 0) {
                int width = w;
                int height = region.getHeight();
                int top = loc[1];
                this.layout(l, top, width, top + height);
            }
        }
    }

    /**
     * Uses the initial keyboard while currentModel still equals initialModel, and the alternate
     * keyboard after any change of model, including changes to models other than the two layouts
     * built.
     */
    private Keyboard getCurrentKeyboard() {
        return initialModel != null && initialModel.equals(currentModel) ? initialKeyboard : alternateKeyboard;
    }

    /**
     * Builds a keyboard for the named subtype with screen-width by main-keyboard-height geometry
     * and an empty EditorInfo, then takes the keyboard for method code 0 with expectResult false.
     */
    private Keyboard createKeyboard(String language) {
        LayoutSetIds.Builder layoutSetBuilder = new LayoutSetIds.Builder(
                context, new EditorInfo());
        int keyboardWidth = KeyboardHeightManager.getScreenWidth(context);
        int keyboardHeight = KeyboardHeightManager.getMainKeyboardHeight(context);
        layoutSetBuilder.setKeyboardGeometry(keyboardWidth, keyboardHeight);

        layoutSetBuilder.setSubtype(SubtypeManager.getSubtypeByName(language));

        LayoutSetIds layoutSetIds = layoutSetBuilder.build();
        int methodCode = 0;
        boolean expectResult = false;
        return layoutSetIds.getKeyboard(methodCode, expectResult);
    }

    /**
     * Exact, case-sensitive comparison. The period code, the period icon and the initial keyboard
     * choice all depend on it.
     */
    private boolean isHindi() {
        return "Hindi".equals(currentModel);
    }

    /**
     * Consumes all touch events so they do not reach the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Does nothing when the key is null or no preview has been created yet. Otherwise it hides the
     * preview and removes every child of the preview holder.
     */
    public void hidePreview(Key2 key) {
        if (key == null) {
            return;
        }
        if (periodPopup == null) {
            return;
        }
        periodPopup.setVisibility(GONE);
        if (keyPreviewView != null) {
            keyPreviewView.removeAllViews();
        }
    }

    /**
     * Despite its name, it posts hidePreview to run 50 ms later, so a tap's preview stays visible
     * for that short time.
     */
    public void showPreviewDelayed(final Key2 key) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePreview(key);
            }
        }, 50);
    }
}
