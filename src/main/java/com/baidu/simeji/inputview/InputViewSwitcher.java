/*
 * Keeps the single keyboard input view tree and switches what the keyboard area shows, by an
 * integer view type: the key grid or a panel such as emoji, kaomoji, GIF, sticker, theme, cursor
 * or the mushroom menu. createInputView inflates the tree and keeps references to its parts, and
 * clearInputView drops them again. toggleViewType and setViewType go through one show method per
 * type; each sets the candidate strip mode, picks the delegate for key callbacks and swaps the
 * content through showView. Key callbacks from the keyboard are forwarded to that delegate, and
 * onCodeInput first turns negative key codes into view switches. currentViewType, currentView and
 * pendingViewTypes hold the switching state, and drawingPreviewPlacer hosts the overlays: the skin
 * start animation, the dimming mask and the update dialog blocker.
 */
package com.baidu.simeji.inputview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardPaddingStyle;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.settings2.BaseSettings;
import com.android.inputmethod.latin.smartreply.view.SmartReplyContainerView;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.context.ThemeContextHelper;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.uri.PackageStickerUriBuilder;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.GlideUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.alredor.inputmethod.KeyboardGuideViewManager;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomLanguageView;
import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientLayout;
import com.baidu.alredor.inputview.convenient.ConvenientPagerAdapter;
import com.baidu.alredor.inputview.convenient.ConvenientSource;
import com.baidu.alredor.inputview.convenient.ScrollControlViewPager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.gif.GifTabProvider;
import com.baidu.alredor.inputview.convenient.gif.data.HahamojiShareContentManager;
import com.baidu.alredor.inputview.candidate.CandidateContainer;
import com.baidu.alredor.inputview.convenient.kaomoji.KaomojiLayoutProvider;
import com.baidu.alredor.inputview.convenient.spoof.StickerCategory;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.KeyboardHeightListener;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.keyboard.combiner.KeyCombiner;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.searchengine.SearchEngineConfig;
import com.baidu.simeji.skins.ConfirmDialog;
import com.baidu.simeji.skins.UpdateDialogKeyboard;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.simeji.theme.DynamicTheme;
import com.baidu.alredor.theme.FileTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.translate.TranslateContainerView;
import com.baidu.simeji.translate.TranslateEditText;
import com.baidu.simeji.translate.TranslateManager;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.c.c.KeyboardSwitcherSub;
import com.zalbetia.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sticker.tips.ClickTipManager;

public final class InputViewSwitcher implements KeyboardHeightListener, KeyboardSwitcherSub {
    /**
     * View types for which isShifted reports true: 0 (key grid) and 6 (symbol panel).
     */
    private static final int[] BASE_VIEW_TYPES = {0, 6};
    /**
     * View types for which isSymbolPageFirst goes on to check the ConvenientLayout pager; for any
     * other type it returns false.
     */
    private static final int[] CONVENIENT_VIEW_TYPES = {1, 3, 6, 8, 7, 11};
    public static final InputViewSwitcher INSTANCE = new InputViewSwitcher();
    /**
     * Weak so that a cached view can still be collected; a caller has to expect get() to return
     * null.
     */
    public WeakReference<View> lastViewRef;
    public long switchStartTime;
    public long timestamp;
    public String currentSubtypeId;
    /**
     * -1 means nothing is shown yet. clearInputView and resetViewType put it back to -1, so the
     * next setViewType call is never skipped as a repeat.
     */
    public int currentViewType = -1;
    public DrawingPreviewPlacerView drawingPreviewPlacer;
    public Dialog popupDialog;
    public View backgroundMask;
    public AlredorIME ime;
    public CandidateViewManager candidateController;
    public SimpleDraweeView startAnimationView;
    public View currentView;
    public KeyboardSwitcher keyboardSwitcher;
    public InputView inputView;
    public KeyboardRegion keyboardRegion;
    public KeyboardContainer keyboardContainer;
    public MainKeyboardView mainKeyboardView;
    public ViewStub smartReplyRegionStub;
    public SmartReplyContainerView smartReplyContainer;
    public TranslateManager translateController;
    public TranslateContainerView translateContainer;
    public ViewGroup viewContainer;
    /**
     * Receives the forwarded key and height callbacks. It is keyboardSwitcher while keys type text
     * and defaultDelegate on panels. It is null until the first switch, so every forward checks
     * for null.
     */
    public KeyboardHeightListener delegate;
    /**
     * While true, getSubViewHeight adds 45dp. showTranslateView sets it and showKeyboard clears
     * it.
     */
    public boolean isSubViewShown;
    /**
     * View types that the next toggleViewType call shows again with reset set, and then removes.
     * The -35 key code adds 13, showKeyboardAfterGif adds 8 and showGifSearch adds 9.
     */
    public Set<Integer> pendingViewTypes = new HashSet<>();
    /**
     * When above zero, showing the key grid (type 0) chains once into this type, and the field is
     * set back to -1.
     */
    public int pendingViewType = -1;
    public Runnable pendingAction;
    public CandidateContainer popupController;
    public Context context;
    /**
     * Its listener gets the key mode of every released key, from onReleaseKey.
     */
    public KeyCombiner keyboardInputListener;
    private Dialog updateDialog;
    private WeakReference<View> themeViewRef;
    private WeakReference<View> cursorViewRef;
    private WeakReference<View> mushroomMenuViewRef;
    /**
     * Keyboard height, with padding, at the time the cached mushroom menu was inflated. A
     * different current height makes showMushroomMenu inflate the menu again.
     */
    private int mushroomMenuHeight;
    private WeakReference<View> mushroomLanguageViewRef;

    /**
     * One ConvenientLayout shared by all pager panels (emoji, kaomoji, GIF, sticker). It is held
     * weakly, so after collection getLayout inflates a new one.
     */
    private WeakReference<ConvenientLayout> convenientLayoutRef;

    /**
     * Set to null after its single inflate, because a ViewStub can only inflate once.
     */
    private ViewStub translateRegionStub;
    public ViewStub plutusRegionStub;
    private UpdateDialogKeyboard updateKeyboardView;
    /**
     * Remembered so that showUpdateDialogOrHome can show the same dialog variant again.
     */
    private boolean updateForSticker;
    private KeyboardPaddingStyle keyboardStyle;
    private ViewGroup sugContainer;
    private boolean stickerPending;
    /**
     * When true, the next sticker panel opens at StickerCategory.getLastIndex() and the flag is
     * cleared. onSuggestionsUpdated also clears it when suggestions are empty.
     */
    private boolean isEmojiPositionReset;
    /**
     * Engine list parsed by onWebSearch, together with the index of the chosen engine in
     * webSearchEngineIndex.
     */
    private SearchEngineConfig webSearchEngine;
    private int webSearchEngineIndex;
    /**
     * Cleared by showView: dropped when the key grid comes back, removed from keyboardContainer
     * when a panel is shown.
     */
    private View tipView;
    /**
     * Listener used as the delegate while a panel is up, so panel touches do not reach
     * keyboardSwitcher.
     */
    public KeyboardHeightListener defaultDelegate = new EmptyKeyboardListener();

    public static InputViewSwitcher getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new themed context when none exists yet or the padding style changed. It registers
     * that context with ThemeContextHelper and resets LayoutSetIds. It returns true only when it
     * rebuilt the context. For example, calling it twice with the same style keeps the first
     * context, and the second call returns false.
     */
    private boolean updateKeyboardContext(Context context, KeyboardPaddingStyle style) {
        if (context == null
                || this.context == null
                || !style.equals(this.keyboardStyle)
                ) {
            this.keyboardStyle = style;
            this.context = new ContextThemeWrapper(context, style.styleRes);
            ThemeContextHelper.applyContext(this.context);
            LayoutSetIds.reset();
            return true;
        }
        return false;
    }

    /**
     * Does nothing until a themed context exists. The URL-start flag is false when no IME is
     * attached, and the subtype id is refreshed after every load.
     */
    public final void loadKeyboard(EditorInfo info, BaseSettings settings, int width, int height) {
        if (context != null) {
            keyboardSwitcher.loadKeyboard(info, settings.keyboardSettings, width, height, context, ime != null ? ime.isAtUrlStart() : false);
            updateSubtypeName();
        }
    }

    public final void updateSubtypeName() {
        // The stored subtype name defaults to en_US when nothing is saved.
        String localSubtypeName = AlredorMultiProcessPreference.getStringPreference(ime, "key_current_subtype", "en_US");
        // Gives "name-layout": with the stored name en_US and an active layout L the id is
        // "en_US-L". It gives "en_US-unknown" when no subtype has that name.
        currentSubtypeId = localSubtypeName + "-" + (SubtypeManager.getSubtypeByName(localSubtypeName) != null ? SubtypeManager.getActiveLayout(SubtypeManager.getSubtypeByName(localSubtypeName)) : "unknown");
    }

    /**
     * Only runs while an input view exists, and asks the IME to rebuild its view only when the
     * selected padding style actually changed the context.
     */
    public final void resetKeyboard() {
        if (inputView != null) {
            KeyboardPaddingStyle keyboardStyle = KeyboardPaddingStyle.getSelectedTheme();
            if (updateKeyboardContext(ime, keyboardStyle)) {
                if (ime != null) {
                    ime.refreshInputView();
                }
            }
        }
    }

    /**
     * Drops every reference to the previous tree first, then builds the themed context from the
     * selected style and inflates a new tree. The IME has to be set, because its controller's
     * input handler is wired in directly. Returns the root for the IME to attach.
     */
    public final View createInputView(boolean useHardwareAcceleration) {
        clearInputView();
        PlutusProxy.getInstance().onCreateInputView();
        KeyboardPaddingStyle keyboardStyle = KeyboardPaddingStyle.getSelectedTheme();
        updateKeyboardContext(ime, keyboardStyle);
        inputView = (InputView) View.inflate(context, R.layout.input_view, null);
        // The dialog manager is told to show its message immediately once the view has a window,
        // so that a dialog can attach to it.
        inputView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (ime != null) {
                    KeyboardDialogManager dialogManager = ime.keyboardDialogManager;
                    if (dialogManager != null) {
                        dialogManager.sendImmediatelyShowMessage();
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        keyboardRegion = (KeyboardRegion) inputView.findViewById(R.id.input_view_with_candidate_frame);
        // The IME is passed twice, in two constructor roles of the candidate manager.
        candidateController = new CandidateViewManager(ime,
                keyboardRegion.findViewById(R.id.candidate_view),
                ime);
        keyboardContainer = (KeyboardContainer) keyboardRegion.findViewById(R.id.keyboard_view_container);
        mainKeyboardView = (MainKeyboardView) keyboardContainer.findViewById(R.id.keyboard_view);
        mainKeyboardView.setHardwareAcceleratedDrawingEnabled(useHardwareAcceleration);
        // Key events go to the IME's input handler. clearInputView swaps in Keyboard2.EMPTY, so a
        // discarded view sends nothing.
        mainKeyboardView.setKeyboardActionListener(ime.controller.inputHandler);
        mainKeyboardView.setKeyboardViewParent(keyboardContainer);
        // The plutus, translate and smart-reply regions stay uninflated stubs; showTranslatePanel
        // inflates the translate stub on first use.
        plutusRegionStub = (ViewStub) inputView.findViewById(R.id.plutus_region);
        // keyboardSwitcher must already be set here; it draws into this new keyboard view from now
        // on.
        keyboardSwitcher.keyboardView = mainKeyboardView;
        KeyboardEvents.bindViews(inputView, keyboardRegion, keyboardContainer, mainKeyboardView);
        // The overlay layer used by addViewAt, showMask, showSkinAnimation and removeEggsViews.
        drawingPreviewPlacer = inputView.createPreviewPlacer();
        sugContainer = (ViewGroup) inputView.findViewById(R.id.sug_view_container);

        translateRegionStub = (ViewStub) inputView.findViewById(R.id.translate_region);

        smartReplyRegionStub = (ViewStub) inputView.findViewById(R.id.smart_reply_region);

        return inputView;
    }


    public final void clearInputView() {
        // Setting -1 makes sure the next setViewType call always runs, even for the type that was
        // showing before.
        currentViewType = -1;
        // The old keyboard view is reset and given Keyboard2.EMPTY as its action listener before
        // the reference is dropped.
        if (mainKeyboardView != null) {
            mainKeyboardView.resetKeyboardState();
            mainKeyboardView.setKeyboardActionListener(Keyboard2.EMPTY);
            mainKeyboardView = null;
        }
        if (candidateController != null) {
            // The strip is told -1 while the manager can still be reached, just before the
            // reference is dropped.
            candidateController.setViewType(-1);
        }
        currentView = null;
        if (keyboardSwitcher != null) {
            keyboardSwitcher.keyboardView = null;
        }
        convenientLayoutRef = null;
        candidateController = null;
        drawingPreviewPlacer = null;
        inputView = null;
        keyboardRegion = null;
        sugContainer = null;
        viewContainer = null;
        startAnimationView = null;
        keyboardContainer = null;
        themeViewRef = null;
        cursorViewRef = null;
        mushroomMenuViewRef = null;
        mushroomMenuHeight = 0;
        translateContainer = null;
        translateController = null;
        smartReplyRegionStub = null;
        smartReplyContainer = null;
    }


    /**
     * Releases the pages held by the emoji, kaomoji and GIF providers. It does not touch the
     * shared ConvenientLayout.
     */
    public static void resetConvenientStates() {
        EmojiManager.getInstance().releasePage();
        KaomojiLayoutProvider.getInstance().releasePage();
        GifTabProvider.getInstance().releasePage();
    }

    public final CandidateMenuView getCandidateMenuView() {
        // Null when no input view has been created.
        return candidateController == null ? null : candidateController.menuView;
    }

    public final Keyboard getKeyboard() {
        return (mainKeyboardView != null) ? mainKeyboardView.getKeyboard() : null;
    }

    /**
     * A type listed in pendingViewTypes is shown again with reset set, even when it is the current
     * type, and then leaves the set. Example: with {8} pending and 8 showing, the first call
     * rebuilds the GIF panel and removes 8; a second call finds 8 current without reset and does
     * nothing.
     */
    public final void toggleViewType(int viewType) {
        boolean reset = pendingViewTypes.contains(viewType);
        setViewType(viewType, reset);
        if (reset) {
            pendingViewTypes.remove(viewType);
        }
    }

    /**
     * Applies container and strip visibility, dismisses popups, runs the show method for the type,
     * and then handles the GIF cache, a pending clipboard suggestion and the guide page. Throws
     * IllegalArgumentException for any type without a case.
     */
    public final void setViewType(int viewType, boolean reset) {
        boolean clearCache = false;
        // Asking for the type already shown is a no-op unless reset is set.
        if (viewType == currentViewType && !reset) {
            return;
        }

        if (keyboardContainer != null) {
            // While the translation strip is active, the container background is removed.
            if (isTranslateVisible()) {
                keyboardContainer.setBackgroundDrawable(null);
            }
            // setVisible gets true only for 0 (key grid) and 14 (fallback), and false for every
            // other type.
            keyboardContainer.setVisible((viewType == 0 || 14 == viewType));
        }

        if (candidateController != null && candidateController.candidateContainer != null) {
            // The candidate container is visible only for 0 and 13.
            candidateController.candidateContainer.setVisible((viewType == 0 || 13 == viewType));
        }

        boolean isShowOperationIcon = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                "operation_icon_is_show", false);
        // Leaving a GIF type (7 or 8) for any other type clears the Glide cache at the end, unless
        // the operation icon preference is set. Example: 8 to 0 with the preference false clears
        // it; 8 to 7 does not.
        if ((currentViewType == 7 || currentViewType == 8)
                && viewType != 7 && viewType != 8 && !isShowOperationIcon) {
            clearCache = true;
        }

        if (mainKeyboardView != null) {
            mainKeyboardView.resetTouchState();
        }

        // The previous type is kept for the clipboard and guide checks below.
        int oldViewType = currentViewType;
        currentViewType = viewType;
        // Update overlays, the update dialog and the popup dialog are all dismissed before the new
        // content is shown.
        dismissPopups();
        dismissPopupDialog();
        if (currentViewType != 0) {
            HahamojiShareContentManager.getInstance().dismissEmojiHint();
        }

        switch (viewType) {
            // -1 is recorded as type 0 but shows nothing: currentView is cleared and the strip is
            // set back to -1.
            case -1:
                currentViewType = 0;
                currentView = null;
                if (candidateController != null) {
                    candidateController.setViewType(-1);
                }
                break;
            case 0:
                // If showKeyboard returns early for lack of a switcher, currentViewType still
                // reads 0.
                showKeyboard();
                // A pending type chains on here. viewType is reassigned, so the clipboard check
                // below sees the chained type and not 0.
                if (pendingViewType > 0) {
                    viewType = pendingViewType;
                    pendingViewType = -1;
                    toggleViewType(viewType);
                }
                break;
            case 1:
                showEmojiPanel(reset);
                break;
            case 3:
                showFeaturePanel(reset);
                break;
            case 5:
                showMushroomMenu();
                break;
            case 6:
                showSymbolPanel();
                break;
            case 7:
                showKeyboardAfterGif();
                break;
            case 8:
                showGifPanel(reset);
                break;
            case 9:
                showGifSearch(reset);
                break;
            case 10:
                showThemeView();
                break;
            case 11:
                // Stores 1 in the candidate sticker red-point timer preference before the sticker
                // panel opens.
                AlredorMultiProcessPreference.saveLongPreference(
                        App.getInstance(),
                        "red_point_candidate_sticker_timer", 1L);
                showStickerPanel(reset);
                break;
            case 12:
                showCursorView();
                break;
            case 13:
                showCandidateEmotion();
                break;
            case 14:
                showFallbackView();
                break;
            default:
                // Types 2 and 4, and any type not listed above, end here.
                throw new IllegalArgumentException("Unknown view type: " + viewType);
        }

        // Runs after the new view is in place.
        if (clearCache) {
            GlideUtils.clearCache();
        }

        InputMediator mediator = ime != null ? ime.controller : null;
        // Coming back to the key grid from another type: a clipboard suggestion waiting in the
        // helper is pushed to the input view, and handler message 4 is removed first.
        if (oldViewType != 0 && viewType == 0 && mediator != null && mediator.clipboardHelper != null) {
            Dictionary pending = mediator.clipboardHelper.suggestion;
            if (pending != null) {
                ime.handler.removeMessages(4);
                mediator.updateInputViewType(pending);
            }
        } else if (oldViewType == 0 && (viewType == 5 || viewType == 10 || viewType == 12
                || viewType == 11) && mediator != null && mediator.clipboardHelper != null) {
            mediator.clipboardHelper.suggestion = null;
        }

        KeyboardGuideViewManager.getInstance().handleOpenGuidePage(oldViewType, viewType);
    }

    /**
     * Plays the current theme's start animation once over the keyboard region, and hides the
     * region until it ends or is tapped. Also stores count + 1 as the new play count. The input
     * view must exist, because drawingPreviewPlacer and keyboardRegion are used without checks.
     */
    public final void showSkinAnimation(int count) {
        startAnimationView = (SimpleDraweeView) LayoutInflater.from(ime).inflate(R.layout.input_view_start_animation, drawingPreviewPlacer, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startAnimationView.getLayoutParams();
        // The animation covers the full keyboard height with padding and is pinned to the bottom.
        params.height = KeyboardHeightManager.getKeyboardHeightWithPadding(ime);
        params.gravity = Gravity.BOTTOM;
        startAnimationView.setLayoutParams(params);
        startAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimationView.setController(null);
                startAnimationView.removeCallbacks(hideAnimationRunnable);
                startAnimationView.setVisibility(View.GONE);
                keyboardRegion.setVisibility(View.VISIBLE);
            }
        });

        AlredorMultiProcessPreference.saveIntPreference(ime, "key_skin_animation_count", count + 1);

        // INVISIBLE keeps the region's layout space while the animation covers it.
        keyboardRegion.setVisibility(View.INVISIBLE);
        startAnimationView.setVisibility(View.VISIBLE);
        // Cancels a hide left over from an earlier call, so it cannot cut the new animation short.
        startAnimationView.removeCallbacks(hideAnimationRunnable);

        switchStartTime = System.currentTimeMillis();

        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        // The URI comes from the theme kind: FileTheme reads <themePath>/animation, ApkTheme a
        // raw/animation package URI, DynamicTheme <assetDir>/animation.webp. Any other theme
        // leaves it null.
        Uri uri = null;
        if (themeApi instanceof FileTheme) {
            String animationPath = ((FileTheme) themeApi).themePath + "/animation";
            uri = Uri.fromFile(new File(animationPath));
        } else if (themeApi instanceof ApkTheme) {
            PackageStickerUriBuilder builder = new PackageStickerUriBuilder();
            builder.packageName = ((ApkTheme) themeApi).packageName;
            uri = builder
                    .path("raw/animation")
                    .build();
        } else if (themeApi instanceof DynamicTheme) {
            String animationPath = ((DynamicTheme) themeApi).getAssetDir() + "/animation.webp";
            uri = Uri.fromFile(new File(animationPath));
        }
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(startAnimationView.getController())
                .setAutoPlayAnimations(false)
                .setControllerListener(new BaseControllerListener() {

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo,
                                                Animatable animatable) {
                        if (startAnimationView != null
                                && animatable instanceof com.facebook.fresco.animation.drawable.AnimatedDrawable2) {
                            // Play the animation once, then hide the view after one loop.
                            try {
                                final com.facebook.fresco.animation.drawable.AnimatedDrawable2 drawable =
                                        (com.facebook.fresco.animation.drawable.AnimatedDrawable2) animatable;
                                // Wraps the backend so that it reports a loop count of 1, and the
                                // drawable stops after one pass.
                                drawable.setAnimationBackend(new com.facebook.fresco.animation.backend.AnimationBackendDelegate<com.facebook.fresco.animation.backend.AnimationBackend>(drawable.getAnimationBackend()) {
                                    @Override
                                    public int getLoopCount() {
                                        return 1;
                                    }
                                });
                                // Example: a 2400 ms loop posts the hide at 2400 ms, after which
                                // hideAnimationRunnable fades the view out over a further 300 ms.
                                int time = (int) drawable.getLoopDurationMs();

                                // The hide delay is the length of one loop.
                                startAnimationView.postDelayed(
                                        hideAnimationRunnable,
                                        time);
                            } catch (Exception e) {
                                DebugLog.e("InputViewSwitcher", e);
                            }
                            // start runs even when the setup failed. In that case no hide is
                            // posted, and the region stays invisible until the view is tapped.
                            animatable.start();
                        }
                    }
                })
                .build();
        startAnimationView.setController(controller);
        drawingPreviewPlacer.addViewAt(startAnimationView, keyboardRegion, 0, 0, false);
    }

    /**
     * Reuses the cached menu only while it has not been collected and the keyboard height is still
     * the one it was inflated at. Example: cached at 800 px, now 760 px: it is inflated again and
     * 760 is stored.
     */
    private void showMushroomMenu() {
        View view = null;
        if (mushroomMenuViewRef != null) {
            view = mushroomMenuViewRef.get();
            if (KeyboardHeightManager.getKeyboardHeightWithPadding(context) != mushroomMenuHeight) {
                mushroomMenuViewRef = null;
                mushroomMenuHeight = 0;
                view = null;
            }
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_candidate_mushroom_menu, keyboardContainer, false);
            mushroomMenuViewRef = new WeakReference<View>(view);
            mushroomMenuHeight = KeyboardHeightManager.getKeyboardHeightWithPadding(context);
        }
        if (candidateController != null) {
            // Strip mode 14 goes with the menu; the views below use 10 (theme) and 16 (cursor).
            candidateController.switchViewType(14);
        }
        showView(view);
    }

    /**
     * Same weak cache as the mushroom menu, but without the height check.
     */
    private void showThemeView() {
        View view = null;
        if (themeViewRef != null) {
            view = themeViewRef.get();
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_candidate_theme, keyboardContainer, false);
            themeViewRef = new WeakReference<>(view);
        }
        if (candidateController != null) {
            candidateController.switchViewType(10);
        }
        showView(view);
    }

    private void showCursorView() {
        View view = null;
        if (cursorViewRef != null) {
            view = cursorViewRef.get();
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_candidate_cursor, keyboardContainer, false);
            cursorViewRef = new WeakReference<View>(view);
        }
        if (candidateController != null) {
            candidateController.switchViewType(16);
        }
        showView(view);
    }

    /**
     * Inflates a new language view on every call. cache is true, so the title bar is updated
     * whatever the current view type. currentViewType is not changed.
     */
    public final void showMushroomLanguage() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_candidate_mushroom_language,
                keyboardContainer, false);

        if (view instanceof CandidateMushroomLanguageView) {
            ((CandidateMushroomLanguageView) view).setRefresh(true);
        }
        mushroomLanguageViewRef = new WeakReference<View>(view);
        updateSuggestion(App.getInstance().getResources().getString(R.string.item_text_language), true);
        showView(view);
    }

    private void showSymbolPanel() {
        // Panel touches go to defaultDelegate and not to the key switcher.
        delegate = defaultDelegate;
        if (candidateController != null) {
            candidateController.setViewType(8);
        }
        // Reuses the shared layout as it is and opens at the provider's initial category (mode 1).
        ConvenientLayout layout = getOrCreateLayout(KaomojiLayoutProvider.getInstance());
        if (candidateController != null) {
            layout.setCategoryView(candidateController.getEmojiCategory());
        }
        showView(layout);
    }

    /**
     * Shows the key grid. It returns early when no switcher exists, which leaves currentViewType
     * at 0 without swapping the view.
     */
    private void showKeyboard() {
        if (keyboardSwitcher == null) {
            return;
        }

        // Both the switcher state and the controller are reset before the keyboard view is shown
        // again.
        keyboardSwitcher.resetKeyboardState();
        ime.controller.resetKeyboard();
        keyboardSwitcher.keyboardState.refresh();
        showView(mainKeyboardView);
        // The strip mode is left alone when it is already 1. Otherwise: password field gives 15;
        // active suggestions that are not empty, with no word being composed, give 1; anything
        // else gives 0.
        if (candidateController != null && !candidateController.isViewType(1)) {
            if (EditorInfoUtils.isPasswordField(ime.getCurrentInputEditorInfo())) {
                candidateController.setViewType(15);
            } else if (ime.controller.suggestionController.getSettings().isActive() && !ime.controller.suggestionController.getSuggestedWords().isEmpty() && !ime.controller.suggestionController.isWordComposing()) {
                candidateController.setViewType(1);
            } else {
                candidateController.setViewType(0);
            }
        }
        // Key callbacks go back to the switcher, and the 45dp sub view is dropped before the
        // layouts are refreshed.
        delegate = keyboardSwitcher;
        isSubViewShown = false;
        refreshLayouts();
        PlutusProxy.getInstance().onKeyboardSizeChanged();
        // Clearing both saved positions makes the emoji and kaomoji panels start fresh next time.
        EmojiManager.getInstance().lastPosition = -1;
        KaomojiLayoutProvider.getInstance().lastPosition = -1;
        // The language-switch guide is marked as done only when it was prepared, has not been done
        // yet, and the device is in portrait.
        if (!AlredorPreference.getBooleanPreference(ime, "key_guide_keyboard_language_switch", false)
                && AlredorPreference.getBooleanPreference(ime, "key_guide_keyboard_language_switch_prepare", false)
                && ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AlredorPreference.saveBooleanPreference(ime, "key_guide_keyboard_language_switch", true);
            AlredorPreference.saveBooleanPreference(ime, "key_guide_keyboard_language_switch_prepare", false);
        }
    }

    /**
     * With keepPosition, mode 1048576 plus a forced rebuild gives a new layout at the initial
     * category. Without it, mode 1 reuses the cached layout and also opens at the initial
     * category, since keepPage is false.
     */
    private void showEmojiPanel(boolean keepPosition) {
        delegate = defaultDelegate;
        if (candidateController != null) {
            candidateController.setViewType(7);
        }
        ConvenientLayout layout = getLayout(EmojiManager.getInstance(),
                false,
                keepPosition ? 1048576 : 1,
                keepPosition);
        if (candidateController != null) {
            layout.setCategoryView(candidateController.getEmojiCategory());
        }
        showView(layout);
        // Show the emoji ranking guide once, in portrait only.
        if (AlredorPreference.getBooleanPreference(ime, "key_guide_keyboard_ranking_emoji", true)) {
            if (ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                AlredorPreference.saveBooleanPreference(ime, "key_guide_keyboard_ranking_emoji", false);
                JSONArray array = new JSONArray();
                try {
                    JSONObject object = new JSONObject();
                    object.put("key", "subcandidate_emoji_ranking");
                    object.put("value", "1");
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RedPointManager.getInstance();
                RedPointManager.applyJsonArray(App.getInstance(), array);

                EmojiManager.getInstance().markRankingShown(true);
            }
        }
    }

    /**
     * Sticker panel in mode 16. getLayout takes a separate branch for StickerCategory, shown
     * further down.
     */
    private void showStickerPanel(boolean keepPosition) {
        delegate = defaultDelegate;
        if (candidateController != null) {
            candidateController.setViewType(13);
        }
        StickerCategory.getInstance().firstCreate = true;
        ConvenientLayout layout = getLayout(StickerCategory.getInstance(),
                false,
                16,
                keepPosition);
        if (candidateController != null) {
            layout.setCategoryView(candidateController.getEmojiCategory());
        }
        showView(layout);
    }

    private void showGifPanel(boolean keepPosition) {
        delegate = defaultDelegate;
        if (candidateController != null) {
            candidateController.setViewType(12);
        }
        // The search keyword is cleared and lastPositionFixed is set to false before the GIF pager
        // is built in mode 4096.
        GifTabProvider.getInstance().setKeyword(null);
        GifTabProvider.getInstance().lastPositionFixed = false;
        ConvenientLayout layout = getLayout(GifTabProvider.getInstance(),
                false,
                4096,
                keepPosition);
        if (candidateController != null) {
            layout.setCategoryView(candidateController.getEmojiCategory());
        }
        showView(layout);
    }

    /**
     * Type 7: the key grid is shown with strip mode 3 and keys typing through the switcher, after
     * any translation is closed. Unless gifSearchPosition is 1, type 8 is marked pending, so the
     * next switch to the GIF panel rebuilds it.
     */
    private void showKeyboardAfterGif() {
        if (translateController != null) {
            translateController.finish(false);
        }
        GifTabProvider.getInstance().lastPositionFixed = true;
        delegate = keyboardSwitcher;
        if (candidateController != null) {
            candidateController.setViewType(3);
        }
        stickerPending = true;
        ime.controller.resetKeyboard();
        showView(mainKeyboardView);
        if (CandidateViewManager.gifSearchPosition != 1) {
            pendingViewTypes.add(8);
        }
    }

    /**
     * Reached through key code -45. It loads the search engine config, picks the engine, logs the
     * event, hides the sug view and refreshes the candidates. All of this runs only while a
     * candidate manager exists; currentViewType is not changed.
     */
    private void onWebSearch() {
        if (translateController != null) {
            translateController.finish(false);
        }
        delegate = keyboardSwitcher;
        if (candidateController != null) {
            EditorInfo info = null;
            if (ime != null) {
                info = ime.getCurrentInputEditorInfo();
                if (info != null) {
                    StatisticUtil.recordValue(200502, info.packageName);
                }
            }

            String config = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                    "key_web_search_engine", "");
            String lastEngineName = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                    "key_web_search_engine_last_name", "");
            // Falls back to the default config when the stored JSON is empty, cannot be parsed, or
            // parses to no engines.
            if (TextUtils.isEmpty(config)) {
                webSearchEngine = SearchEngineConfig.createDefault();
            } else {
                try {
                    webSearchEngine = new SearchEngineConfig().parseEngines(new JSONObject(config));
                    if (webSearchEngine == null
                            || webSearchEngine.engines == null
                            || webSearchEngine.engines.size() == 0) {
                        webSearchEngine = SearchEngineConfig.createDefault();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    webSearchEngine = SearchEngineConfig.createDefault();
                }
            }
            // Picks the last used engine by name. When that name is missing from the list (index
            // -1), the default engine's index is used and its name is saved as the last one.
            webSearchEngineIndex = webSearchEngine.indexOfEngine(lastEngineName);
            if (webSearchEngineIndex == -1) {
                webSearchEngineIndex = webSearchEngine.indexOfEngine(webSearchEngine.defaultEngineName);
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                        "key_web_search_engine_last_name", webSearchEngine.defaultEngineName);
            }

            info = ime != null ? ime.getCurrentInputEditorInfo() : null;
            StatisticLogger.logEvent(202545, info != null ? info.packageName : "");

            PlutusProxy.getInstance().hideSug();
            if (candidateController != null) {
                candidateController.refreshCandidates();
            }
        }
    }

    /**
     * Lazily creates a translucent black view and places it above the keyboard region. It returns
     * early when the mask is already attached or the view tree is gone.
     */
    public final void showMask() {
        if (backgroundMask == null) {
            backgroundMask = new View(context);
            backgroundMask.setBackgroundColor(Color.parseColor("#88000000"));
        }
        if (backgroundMask.getParent() != null) {
            return;
        }
        if (inputView == null || keyboardRegion == null || drawingPreviewPlacer == null) {
            return;
        }
        View referenceView;
        // When the input view is exactly as tall as the keyboard region, the preview placer is
        // used as the reference. Example: placer 1800 px, region 800 px gives a mask 1000 px tall.
        if (inputView.getHeight() == keyboardRegion.getHeight()) {
            referenceView = drawingPreviewPlacer;
        } else {
            referenceView = inputView;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(referenceView.getWidth(),
                referenceView.getHeight() - keyboardRegion.getHeight());
        backgroundMask.setLayoutParams(params);

        // Any exception thrown while placing the mask is swallowed.
        try {
            addViewAbove(backgroundMask, drawingPreviewPlacer);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only acts on an attached mask. The field is cleared, so the next showMask creates a new
     * view.
     */
    public final void hideMask() {
        if (backgroundMask != null && backgroundMask.getParent() != null) {
            try {
                ViewUtils.removeFromParent(backgroundMask);
                backgroundMask = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Type 9: the GIF pager is shown in mode 256, with keys going to the switcher, strip mode 3
     * and no category view. 9 is marked pending so that the next toggle rebuilds it.
     */
    private void showGifSearch(boolean keepPosition) {
        GifTabProvider.getInstance().lastPositionFixed = true;
        delegate = keyboardSwitcher;
        if (candidateController != null) {
            candidateController.setViewType(3);
        }
        GifTabProvider.getInstance().setKeyword(null);
        ConvenientLayout layout = getLayout(GifTabProvider.getInstance(),
                false,
                256,
                keepPosition);
        showView(layout);
        pendingViewTypes.add(9);
    }

    /**
     * Type 3 uses the kaomoji provider with the same mode and rebuild rules as the emoji panel.
     */
    private void showFeaturePanel(boolean keepPosition) {
        delegate = defaultDelegate;
        if (candidateController != null) {
            candidateController.setViewType(9);
        }
        ConvenientLayout layout = getLayout(KaomojiLayoutProvider.getInstance(),
                false,
                keepPosition ? 1048576 : 1,
                keepPosition);
        if (candidateController != null) {
            layout.setCategoryView(candidateController.getEmojiCategory());
        }
        showView(layout);
    }

    /**
     * Mutes voice input if it has a presenter, and adds the 45dp sub view before the layouts are
     * refreshed. It then switches to type 7 and puts the query into the strip.
     */
    public final void showTranslateView(String query) {
        if (VoiceSDKManager.getInstance().hasPresenter()) {
            VoiceSDKManager.getInstance().setMuted(true);
        }
        isSubViewShown = true;
        refreshLayouts();
        PlutusProxy.getInstance().onKeyboardSizeChanged();
        toggleViewType(7);
        if (candidateController != null) {
            candidateController.showSearchWord(query);
        }
    }

    /**
     * Opens the translation strip above the keyboard, inflated from its stub once and found by id
     * afterwards; the keys type into its field until it is closed.
     */
    public final void showTranslatePanel() {
        if (translateContainer == null) {
            if (translateRegionStub != null) {
                translateContainer = (TranslateContainerView) translateRegionStub.inflate();
                // Later calls find the inflated region by the same id through the input view.
                translateRegionStub = null;
            } else if (inputView != null) {
                translateContainer = (TranslateContainerView) inputView.findViewById(R.id.translate_region);
            }
        }
        if (translateContainer == null || ime == null) {
            return;
        }
        // Every call creates a new TranslateManager and gives it to both the container and the
        // input field.
        translateController = new TranslateManager(translateContainer);
        translateContainer.setPresenter(translateController);
        TranslateEditText input = (TranslateEditText) translateContainer.findViewById(R.id.translate_input);
        input.setPresenter(translateController);
        ((FrameLayout.LayoutParams) translateContainer.getLayoutParams()).bottomMargin = KeyboardHeightManager.getKeyboardHeightWithPadding(ime);
        translateContainer.setVisibility(View.VISIBLE);
        translateController.refreshLanguages(null);
        input.openLanguagePicker();
    }

    private ConvenientLayout getOrCreateLayout(ConvenientSource source) {
        // Mode 1, no kept page, no forced rebuild.
        return getLayout(source, false, 1, false);
    }

    /**
     * Returns the shared ConvenientLayout, inflating it when it is missing, collected or
     * forceRecreate is set, and loads the source's adapter and items. origin is the old layout's
     * page, or -1 when there was no layout or the GIF source's lastPosition is -1.
     */
    public final ConvenientLayout getLayout(ConvenientSource source, boolean keepPage, int mode, boolean forceRecreate) {
        ConvenientLayout v;
        int origin;
        if (convenientLayoutRef != null) {
            v = convenientLayoutRef.get();
            if (v != null) {
                origin = v.getPosition();
                if (source instanceof GifTabProvider && ((GifTabProvider) source).lastPosition == -1) {
                    origin = -1;
                }
            } else {
                origin = -1;
            }

            // A forced rebuild drops the layout but keeps its origin page for the branch below.
            if (forceRecreate) {
                v = null;
            }
        } else {
            origin = -1;
            v = null;
        }
        if (v == null) {
            // Inflated without a parent; showView adds it to keyboardContainer later with explicit
            // size.
            v = (ConvenientLayout) View.inflate(context, R.layout.layout_symbol_view, (ViewGroup) null);
            v.setKeyboardActionListener(ime.controller.inputHandler);
            convenientLayoutRef = new WeakReference<>(v);
        }
        final ConvenientLayout view = v;
        int position = -1;
        view.setCategoryClickListener(source.getCategoryClickListener());
        // On a scaled display the bottom strip height is set to the keyboard's bottom padding.
        if (DisplayUtils.hasDeviceScale()){
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.convenient_bottom);
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.height = KeyboardHeightManager.getBottomPadding(context);
            linearLayout.setLayoutParams(params);
        }

        ScrollControlViewPager scrollControlViewPager = (ScrollControlViewPager) view.findViewById(R.id.symbol_view_pager);
        // Scrolling is turned back on every time the layout is reused.
        scrollControlViewPager.scrollEnabled = true;

        ConvenientPagerAdapter adapter;
        ConvenientItem[] items = null;
        // Page choice: mode 1048576 goes to the initial category position. A forced rebuild with a known
        // origin goes to the origin, or to the GIF lastPosition when that is set. Otherwise the
        // current page is kept when keepPage is set, else the initial category position is used.
        if (mode == 1048576) {
            adapter = source.createPagerAdapter(context, ime.controller.inputHandler);
            items = source.createItems(ime);
            position = source.getInitialCategoryPosition();
        } else if (forceRecreate && origin != -1) {
            position = origin;
            if (source instanceof GifTabProvider) {
                int lastPosition = ((GifTabProvider) source).lastPosition;
                if (lastPosition != -1) {
                    position = lastPosition;
                }
            }
            adapter = source.createPagerAdapter(context, ime.controller.inputHandler);
            items = source.createItems(ime);
        } else if (source instanceof StickerCategory) {
            ConvenientPagerAdapter stickerAdapter = source.createPagerAdapter(context, ime.controller.inputHandler);
            ConvenientItem[] stickerItems = source.createItems(ime);
            int pager = source.getInitialCategoryPosition();
            if (isEmojiPositionReset) {
                pager = StickerCategory.getLastIndex();
                isEmojiPositionReset = false;
            }
            // keepPage keeps the layout's current page; otherwise the initial category is used, or
            // the last sticker index while isEmojiPositionReset is set.
            view.setPages(stickerAdapter, stickerItems, keepPage ? view.getPosition() : pager, mode);
            return view;
        } else {
            adapter = source.createPagerAdapter(context, ime.controller.inputHandler);
            items = source.createItems(ime);
            position = keepPage ? view.getPosition() : source.getInitialCategoryPosition();
        }
        view.setPages(adapter, items, position, mode);
        return view;
    }


    public final ConvenientLayout getConvenientLayout() {
        return convenientLayoutRef != null ? (ConvenientLayout) convenientLayoutRef.get() : null;
    }

    /**
     * Removes the keyboard-sized update overlay and unfreezes the category view. It also removes
     * any view with the overlay tag from the keyboard region, even when the field was already
     * null.
     */
    public final void dismissUpdateDialog() {
        if (updateKeyboardView != null) {
            UpdateDialogKeyboard view = updateKeyboardView;
            ConvenientLayout layout = INSTANCE.getConvenientLayout();
            if (layout != null) {
                layout.setCategoryViewFrozen(false);
            }
            ViewUtils.removeFromParent(view);
            updateKeyboardView = null;
        }
        if (keyboardRegion != null) {
            View updateKeyboardView = keyboardRegion.findViewWithTag(UpdateDialogKeyboard.TAG);
            if (updateKeyboardView != null) {
                keyboardRegion.removeView(updateKeyboardView);
            }
        }
    }

    private void dismissDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    private void dismissPopups() {
        dismissUpdateDialog();
        dismissDialog();
    }

    /**
     * Does nothing without a context. It dismisses existing popups, lays a full-width,
     * keyboard-high overlay above the region, and builds a dialog window attached to the input
     * view. The dialog is only built while an input view exists; otherwise only the overlay is
     * shown.
     */
    public final void showUpdateDialog(boolean forSticker) {
        if (context != null) {
            updateForSticker = forSticker;
            dismissPopups();
            Dialog dialog = null;
            updateKeyboardView = (UpdateDialogKeyboard) View.inflate(context, R.layout.update_dialog_keyboard_view, null);
            updateKeyboardView.setTag(UpdateDialogKeyboard.TAG);
            int width = KeyboardHeightManager.getScreenWidth(context);
            int height = KeyboardHeightManager.getKeyboardHeightWithPadding(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.BOTTOM;
            updateKeyboardView.setLayoutParams(params);
            addViewAbove(updateKeyboardView, keyboardRegion);
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            InputView parentView = INSTANCE.inputView;
            if (parentView != null) {
                if (confirmDialog.dialog == null) {
                    Context dialogContext = confirmDialog.context;
                    if (dialogContext != null) {
                        confirmDialog.confirmed = false;
                        View dialogView = View.inflate(dialogContext, R.layout.update_dialog_keyboard, null);
                        ((LinearLayout.LayoutParams) ((FrameLayout) dialogView.findViewById(R.id.layout))
                                .getLayoutParams())
                                .setMargins(0, 0, 0,
                                Math.max((KeyboardHeightManager.getKeyboardHeightWithPadding(dialogContext)
                                        - DisplayUtils.dipToPx(dialogContext, 208.0f)) / 2, 0));
                        dialogView.findViewById(R.id.go_update)
                                .setOnClickListener(new ConfirmDialog.GoUpdateClickListener(confirmDialog, forSticker, dialogContext));
                        dialogView.findViewById(R.id.try_it_later)
                                .setOnClickListener(new ConfirmDialog.TryLaterClickListener(confirmDialog, forSticker));
                        // The sticker variant swaps in its own texts for the tip and for both
                        // buttons.
                        if (forSticker) {
                            ((TextView) dialogView.findViewById(com.facebook.R.id.text))
                                    .setText(R.string.update_dialog_tip_sticker);
                            ((TextView) dialogView.findViewById(R.id.try_it_later))
                                    .setText(R.string.update_dialog_try_it_later_sticker);
                            ((TextView) dialogView.findViewById(R.id.go_update))
                                    .setText(R.string.update_dialog_go_update_sticker);
                        }
                        confirmDialog.dialog = new Dialog(dialogContext, R.style.dialogNoTitle);
                        // A tap outside does not dismiss the dialog; only its buttons close it.
                        confirmDialog.dialog.setCanceledOnTouchOutside(false);
                        confirmDialog.dialog.setContentView(dialogView);
                        Window window = confirmDialog.dialog.getWindow();
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // The input view's window token, with the attached-dialog window type,
                        // puts the dialog on the keyboard's window.
                        attributes.token = parentView.getWindowToken();
                        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                        window.setAttributes(attributes);
                        // The dialog window takes no input focus, so the editor keeps it.
                        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        confirmDialog.dialog.setOnDismissListener(new ConfirmDialog.DismissListener(confirmDialog, forSticker));
                        dialog = confirmDialog.dialog;
                    }
                } else {
                    dialog = confirmDialog.dialog;
                }
            }
            // Kept so that setViewType and removeEggsViews can dismiss the dialog later.
            updateDialog = dialog;
            if (updateDialog != null) {
                updateDialog.show();
            }
        }

    }

    /**
     * Back from a title bar: an update dialog that was up comes back on the new input view,
     * otherwise the keyboard is shown.
     */
    public final void showUpdateDialogOrHome() {
        if (updateKeyboardView != null) {
            showUpdateDialog(updateForSticker);
        } else {
            setViewType(0, true);
        }
    }

    /**
     * Dismisses and forgets a popup dialog stored here by other code.
     */
    public final void dismissPopupDialog() {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * Forwards the press to the delegate and hides the emoji hint. While translation is active and
     * the IME has no editor, it records the event and closes the translation; otherwise keyMode 10
     * starts translating.
     */
    @Override
    public final void onPressKey(int keyMode, boolean clear, int per, int pre) {
        if (delegate != null) {
            delegate.onPressKey(keyMode, clear, per, pre);
        }

        HahamojiShareContentManager.getInstance().dismissEmojiHint();

        if (isTranslateVisible()) {
            if (!isImeReady()) {
                StatisticUtil.recordId(100521);
                translateController.finish(false);
                return;
            }

            if (keyMode == 10) {
                if (translateContainer != null) {
                    StatisticUtil.recordId(100514);
                    translateContainer.startTranslate(ime);
                }
            }
        }
    }

    /**
     * Also passes keyMode to the key combiner's listener and hides smart replies on every key
     * release.
     */
    @Override
    public final void onReleaseKey(int keyMode, boolean clear, int per, int pre) {
        if (delegate != null) {
            delegate.onReleaseKey(keyMode, clear, per, pre);
        }
        if (keyboardInputListener != null) {
            keyboardInputListener.listener.onKeyCode(keyMode);
        }
        hideSmartReply();
    }

    @Override
    public final int getCurrentMode() {
        // Returns 0 while no switcher exists.
        return keyboardSwitcher == null ? 0 : keyboardSwitcher.getKeyboardMode();
    }

    @Override
    public final void onLayoutChange(int keyMode, int pre) {
        if (delegate != null) {
            delegate.onLayoutChange(keyMode, pre);
        }
    }

    @Override
    public final void onFinishSlidingInput(int per, int pre) {
        if (delegate != null) {
            delegate.onFinishSlidingInput(per, pre);
        }
    }

    /**
     * Negative codes that switch a view are consumed. Code -21, space (32) and any unlisted code
     * also reach the delegate. PlutusProxy gets every code. Example: -33 toggles the emoji panel
     * and the delegate is not called.
     */
    @Override
    public final void onCodeInput(int keyCode, int pre, int per) {
        boolean handled = true;
        switch (keyCode) {
            case -45:
                onWebSearch();
                break;
            case -35: {
                // Adding 13 before the toggle means every press shows type 13 again with reset
                // set, and the toggle removes it from the set.
                pendingViewTypes.add(13);
                Keyboard keyboard = getKeyboard();
                if (keyboard != null && keyboard.keyboardId != null) {
                    new StringBuilder("statisticsEmotionEntryClick: ").append(keyboard.keyboardId.elementId);
                    // Separate statistics ids for the symbols and shifted-symbols keyboards; other
                    // layouts record nothing.
                    switch (keyboard.keyboardId.elementId) {
                        case KeyboardId.ELEMENT_SYMBOLS:
                            StatisticUtil.recordId(100389);
                            break;
                        case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                            StatisticUtil.recordId(100390);
                            break;
                        default:
                            break;
                    }
                }
                toggleViewType(13);
                break;
            }
            case -34:
                toggleViewType(12);
                break;
            case -33:
                toggleViewType(1);
                break;
            case -30:
                toggleViewType(8);
                break;
            case -29:
                toggleViewType(8);
                break;
            case -28:
                toggleViewType(11);
                break;
            case -27:
                toggleViewType(10);
                break;
            case -25:
                toggleViewType(7);
                break;
            case -24:
                // Clearing lastPosition makes getLayout treat the GIF origin as -1.
                GifTabProvider.getInstance().lastPosition = -1;
                toggleViewType(8);
                break;
            case -21:
                toggleViewType(6);
                handled = false;
                break;
            case -20:
                toggleViewType(5);
                break;
            case -18:
                toggleViewType(3);
                break;
            case -16:
                // When leaving a GIF type (7 or 8), the custom input connection is removed before
                // the key grid comes back.
                if (ime != null && (currentViewType == 7 || currentViewType == 8)) {
                    ime.setCustomInputConnection(null, 0);
                }
                toggleViewType(0);
                break;
            case -11:
                // For the ja_JP subtype this key opens the symbol panel. For other subtypes it
                // opens the emoji panel and marks the emoji tip as clicked when it is due.
                if ("ja_JP".equals(SubtypeManager.getCurrentSubtypeString())) {
                    toggleViewType(6);
                    break;
                }
                if (ClickTipManager.getInstance().shouldShowEmojiTip()) {
                    ClickTipManager.getInstance().markEmojiClicked();
                }
                toggleViewType(1);
                break;
            case 32:
                onSpaceKey(keyCode);
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled && delegate != null) {
            delegate.onCodeInput(keyCode, pre, per);
        }
        PlutusProxy.getInstance().onCodeInput(keyCode, pre, per);
    }

    /**
     * Only acts while the strip is in mode 17. A code that is not special puts the strip back to
     * 15 (password) or 0, and sets the view type to 0 without swapping views.
     */
    public final void onSpaceKey(int keyCode) {
        if (candidateController.isViewType(17)) {
            if (!InputTextUtils.isSpecialKeyCode(keyCode)) {
                if (ime != null && EditorInfoUtils.isPasswordField(ime.getCurrentInputEditorInfo())) {
                    candidateController.setViewType(15);
                } else {
                    candidateController.setViewType(0);
                }
                currentViewType = 0;
            }
        }
    }

    public final void onKeyboardFocusLeft() {
        if (ime != null) {
            ime.hideWindow();
        }
    }

    public final void refreshKeyboardView() {
        if (mainKeyboardView != null) {
            mainKeyboardView.resetTouchState();
        }
    }

    @Override
    public final void onHeightChange(int per, int pre) {
        if (delegate != null) {
            delegate.onHeightChange(per, pre);
        }
    }

    /**
     * The switcher state is saved only while the key grid shows.
     */
    public final void onPreviewClosed() {
        if (currentViewType == 0) {
            keyboardSwitcher.saveKeyboardState();
        }

    }

    /**
     * Reads only currentViewType: true for types 0 and 6, whatever the shift state is.
     */
    @Override
    public final boolean isShifted() {
        for (int type : BASE_VIEW_TYPES) {
            if (type == currentViewType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isCapsLocked() {
        // False when the switcher, its keyboard or the keyboard id is missing; otherwise true for
        // the two shift-locked element ids.
        return !(keyboardSwitcher == null
                || keyboardSwitcher.getKeyboard() == null
                || keyboardSwitcher.getKeyboard().keyboardId == null)
                && (keyboardSwitcher.getKeyboard().keyboardId.elementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED
                || keyboardSwitcher.getKeyboard().keyboardId.elementId == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED);
    }

    @Override
    public final boolean isSymbols() {
        // True only while no keyboard is loaded in the keyboard view.
        return getKeyboard() == null;
    }

    @Override
    public final boolean isEmojiKeyboard() {
        // True only while no switcher is set.
        return keyboardSwitcher == null;
    }

    public static int getSubViewHeight() {
        return INSTANCE.isSubViewShown ? DisplayUtils.dipToPx(App.getInstance(), 45.0f) : 0;
    }

    /**
     * True when a pager type from CONVENIENT_VIEW_TYPES is current and the shared layout's pager
     * is on page 0.
     */
    public final boolean isSymbolPageFirst() {
        ConvenientLayout layout = convenientLayoutRef != null ? (ConvenientLayout) convenientLayoutRef.get() : null;
        boolean topView = false;
        for (int viewType : CONVENIENT_VIEW_TYPES) {
            if (currentViewType == viewType) {
                topView = true;
                break;
            }
        }
        if (topView && layout != null) {
            if (layout.pager != null && layout.pager.getCurrentItem() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the suggestions and changes the strip only while the view type is 0 or 13.
     * Suggestions that are not empty switch the strip to mode 1 and the view type to 0; the
     * Japanese space key gets its candidate label only while suggestions are active.
     */
    public final void onSuggestionsUpdated(Dictionary dictionary) {
        if (candidateController == null) {
            return;
        }
        candidateController.setSuggestions(dictionary);
        if (currentViewType == 0 || currentViewType == 13) {
            if (dictionary != null && !dictionary.isEmpty()) {
                candidateController.setViewType(1);
                currentViewType = 0;
                if (ime.controller.suggestionController.getSettings().isActive()) {
                    showJapaneseCandidate(false);
                } else {
                    showJapaneseCandidate(true);
                }
            } else {
                if (isEmojiPositionReset) {
                    isEmojiPositionReset = false;
                }
                // With no suggestions: a password field gives mode 15; otherwise mode 0, unless
                // the emotion strip (13) is showing, which keeps its mode. The space key is
                // restored in all cases.
                if (EditorInfoUtils.isPasswordField(ime.getCurrentInputEditorInfo())) {
                    candidateController.setViewType(15);
                } else if (currentViewType != 13) {
                    candidateController.setViewType(0);
                }
                showJapaneseCandidate(true);
            }
        }
    }

    /**
     * Only for ja_JP. It changes the first key whose code is space or -47: reset gives label " "
     * with the space code, otherwise the candidate label with code -47. The keyboard view must
     * exist.
     */
    private void showJapaneseCandidate(boolean reset) {
        if ("ja_JP".equals(SubtypeManager.getCurrentSubtypeString())) {
            String label = " ";
            int code = ' ';
            if (!reset) {
                label = "次候補";
                code = -47;
            }
            Keyboard keyboard = mainKeyboardView.getKeyboard();
            if (keyboard != null) {
                for (Key2 key : getKeyboard().keys) {
                    if (key.code == ' ' || key.code == -47) {
                        key.setLabelAndCode(label, code);
                        mainKeyboardView.invalidateKey(key);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Sets strip mode 18 and view type 0 only when a candidate manager exists; the content view is
     * not swapped.
     */
    private void showFallbackView() {
        if (candidateController != null) {
            candidateController.setViewType(18);
            currentViewType = 0;
        }
    }

    public static void notifyComposingChanged() {
        PlutusProxy.getInstance().onComposingChanged();
    }

    @Override
    public final boolean isModeActive(int mode) {
        // A mode counts as active when it equals the current view type.
        return currentViewType == mode;
    }

    /**
     * Writes -1 straight into the manager's field instead of calling setViewType, and makes sure
     * the next setViewType call runs.
     */
    public final void resetViewType() {
        if (candidateController != null) {
            candidateController.viewType = -1;
        }
        currentViewType = -1;
    }

    public final void onCandidateUpdate(String keyword) {
        if (candidateController != null) {
            candidateController.startGifSearch(keyword);
        }
    }

    public final void updateSuggestion(String text, boolean cache) {
        // The title bar updates when cache is set, or when the mushroom menu (type 5) is showing.
        if (candidateController != null && (cache || currentViewType == 5)) {
            candidateController.showTitleBarWithAction(currentViewType, text, cache);
        }
    }

    /**
     * The IME's auto-caps and recapitalize states go to onHeightChange, which forwards them to the
     * delegate, before the strip switches to mode 17. The content view stays as it is.
     */
    private void showCandidateEmotion() {
        onHeightChange(ime.getCurrentAutoCapsState(), ime.getCurrentRecapitalizeState());
        if (candidateController != null) {
            candidateController.setViewType(17);
        }
    }

    public final void showView(View view) {
        // Translation and alpha are reset on both the outgoing and the incoming view.
        if (currentView != null) {
            currentView.setTranslationY(0f);
            currentView.setAlpha(1f);
        }
        if (view != null) {
            view.setTranslationY(0f);
            view.setAlpha(1f);
        }
        // For the key grid after another view, the container is emptied, the keyboard view is
        // added and the old view is detached. Otherwise the keyboard view replaces the container's
        // child.
        if (view == mainKeyboardView) {
            if (currentView != null && view != currentView) {
                keyboardContainer.removeAllViews();
                ViewUtils.addViewToGroup(keyboardContainer,
                        view,
                        new ViewGroup.LayoutParams(KeyboardHeightManager.getScreenWidth(ime), KeyboardHeightManager.getKeyboardHeightWithPadding(ime) - KeyboardHeightManager.getBottomPadding(ime)));
                ViewUtils.removeFromParent(currentView);
            } else {
                ViewUtils.replaceChild(keyboardContainer,
                        view,
                        new ViewGroup.LayoutParams(KeyboardHeightManager.getScreenWidth(ime), KeyboardHeightManager.getKeyboardHeightWithPadding(ime) - KeyboardHeightManager.getBottomPadding(ime)));
            }
        } else if (view != currentView) {
            ViewUtils.addViewToGroup(keyboardContainer,
                    view,
                    new ViewGroup.LayoutParams(KeyboardHeightManager.getScreenWidth(ime), KeyboardHeightManager.getKeyboardHeightWithPadding(ime) - KeyboardHeightManager.getBottomPadding(ime)));

            if (currentView != null) {
                ViewUtils.removeFromParent(currentView);
            }
        }
        // Returning to the key grid only drops the tip reference; showing a panel also removes the
        // tip from the container.
        if (view == mainKeyboardView) {
            tipView = null;
        } else {
            removeTipView();
        }
        currentView = view;
    }

    /**
     * Removes the overlays found by tag (the eggs view and three guide views), dismisses every
     * popup and unfreezes the category view.
     */
    public final void removeEggsViews() {
        if (drawingPreviewPlacer != null) {
            View view = drawingPreviewPlacer.findViewWithTag("key_eggs_view_tag");
            if (view != null) {
                drawingPreviewPlacer.removeView(view);
            }
        }
        if (keyboardRegion == null) {
            return;
        }
        View view = keyboardRegion.findViewWithTag("key_guide_keyboard_language_switch");
        if (view != null) {
            keyboardRegion.removeView(view);
        }
        view = keyboardRegion.findViewWithTag("key_guide_keyboard_ranking_emoji");
        if (view != null) {
            keyboardRegion.removeView(view);
        }
        view = keyboardRegion.findViewWithTag("key_guide_keyboard_cursor_showed");
        if (view != null) {
            keyboardRegion.removeView(view);
        }

        dismissPopups();
        dismissPopupDialog();
        ConvenientLayout layout = getConvenientLayout();
        if (layout != null) {
            layout.setCategoryViewFrozen(false);
        }


    }

    public final void addViewAbove(View view, View ref) {
        addViewAt(view, ref, 0, 0, false);
    }

    /**
     * Does nothing when no input view has created the preview placer.
     */
    public final void addViewAt(View view, View ref, int dy, int direction, boolean errorWhenNotLocated) {
        if (drawingPreviewPlacer != null) {
            drawingPreviewPlacer.addViewAt(view, ref, dy, direction, errorWhenNotLocated);
        }
    }

    public final void addViewToGuide(View view) {
        addViewAbove(view, keyboardRegion);
    }

    public static void onKeyboardSizeChangedStatic() {
        PlutusProxy.getInstance().onKeyboardSizeChanged();
    }

    public static void hideSugStatic() {
        PlutusProxy.getInstance().hideSug();
    }

    /**
     * Used after size changes: it relayouts the keyboard view and the tip, and refreshes the
     * region.
     */
    public final void refreshLayouts() {
        if (mainKeyboardView != null) {
            mainKeyboardView.requestLayout();
            mainKeyboardView.invalidate();
        }
        if (tipView != null) {
            tipView.requestLayout();
        }
        if (keyboardRegion != null) {
            keyboardRegion.refresh();
        }
    }

    public final String getCurrentPackageName() {
        // Returns an empty string when there is no IME or no current editor.
        String packageName = "";
        EditorInfo info = null;
        if (ime != null) {
            info = ime.getCurrentInputEditorInfo();
        }
        if (info != null) {
            packageName = info.packageName;
        }
        return packageName;
    }

    private void removeTipView() {
        if (tipView != null) {
            keyboardContainer.removeView(tipView);
            tipView = null;
        }
    }

    public final boolean isTranslateVisible() {
        return translateController != null && translateController.active;
    }

    public final boolean isImeReady() {
        return ime != null && ime.currentEditorInfo != null;
    }

    /**
     * Posted by showSkinAnimation after one loop. It shows the region at once and fades the
     * animation out over 300 ms with an accelerating curve, then sets it to GONE.
     */
    public Runnable hideAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (keyboardRegion != null) {
                keyboardRegion.setVisibility(View.VISIBLE);
            }
            if (startAnimationView != null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(startAnimationView, "alpha", 1f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The field is checked again at the end of the fade, since clearInputView
                        // may have cleared it in the meantime.
                        if (startAnimationView != null) {
                            startAnimationView.setVisibility(View.GONE);
                        }
                    }
                });

                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(300);
                animator.start();
            }
        }
    };


    /**
     * Hides the keyboard window. Does nothing while no IME is attached.
     */
    public final void hideIme() {
        if (ime != null) {
            ime.hideKeyboard();
        }
    }

    /**
     * Rebuilds the IME's input view, for example after the skin changed.
     */
    public final void reloadInputMethod() {
        if (ime != null) {
            ime.refreshInputView();
        }
    }

    public final boolean isSuggestionStripShown() {
        // isShown is only true when the container and all of its ancestors are visible.
        return candidateController != null && candidateController.candidateContainer != null
                && candidateController.candidateContainer.isShown();
    }

    public final void hideSmartReply() {
        // The statistic is logged only when a visible container is actually hidden.
        if (smartReplyContainer != null && smartReplyContainer.getVisibility() == View.VISIBLE) {
            StatisticLogger.logEventById(100737);
            smartReplyContainer.setVisibility(View.GONE);
        }
    }
}
