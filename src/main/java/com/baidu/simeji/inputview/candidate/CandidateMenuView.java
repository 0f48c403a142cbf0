/*
 * Shows a strip of four candidate-menu buttons, each a CandidateItemView bound by index to one
 * AbstractCandidateItem from resetItems. onFinishInflate does the first binding, and
 * onThemeChanged rebuilds the items and binds them again. A click goes through onClick to the
 * item's execute with the keyboard listener, and may record a statistic for the item clicked
 * before it. The voice and search buttons are shown or hidden by refreshVoice, onThemeChanged and
 * updateControlVisibility. The touchDisabled flag blocks touch handling here and stops item state
 * changes, and setTouchDisable and onThemeChanged pass it on to the items.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import bolts.Continuation;
import bolts.Task;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.debug.MonkeyBarrier;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.button.AbstractCandidateItem;
import com.baidu.simeji.inputview.candidate.button.CursorCandidateItem;
import com.baidu.simeji.inputview.candidate.button.MushroomCandidateItem;
import com.baidu.simeji.inputview.candidate.button.OperationCandidateItem;
import com.baidu.simeji.inputview.candidate.button.SearchCandidate;
import com.baidu.simeji.inputview.candidate.button.SettingsCandidateItem;
import com.baidu.simeji.inputview.candidate.button.StickerCandidate;
import com.baidu.simeji.inputview.candidate.button.ThemeCandidate;
import com.baidu.simeji.inputview.candidate.button.VoiceCandidate;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.OperationUtils;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CandidateMenuView extends LinearLayout implements View.OnClickListener, Disposable, ThemeManager2.ThemeChangeListener {

    /**
     * Holds the items in the order set by resetItems; index i always pairs with menuItems[i], and
     * loops over 0..3 rely on there being exactly four.
     */
    private final List<AbstractCandidateItem> items = new ArrayList<>();
    private Keyboard2 keyboardActionListener;
    /**
     * Filled in onFinishInflate; methods that loop over it assume inflation has already happened.
     */
    private CandidateItemView[] menuItems;
    /**
     * The item clicked while mode 0 was active; its statistic id is recorded on the next click
     * made outside that mode.
     */
    private CandidateItem lastItem;

    private CandidateItemView searchView;
    private CandidateItemView operationView;
    private View voiceView;
    private View selectedView;

    /**
     * Set each time the view becomes visible and cleared by showSearch, so the search-shown
     * statistic is recorded at most once per showing.
     */
    private boolean needStatistic;
    private boolean noRedPoint;
    private boolean inPreview;
    /**
     * Scratch counter for refreshRedPoint; it is zero between calls.
     */
    private int redPointCount;
    private boolean touchDisabled;

    public CandidateMenuView(Context context) {
        super(context);
    }

    public CandidateMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Four matches the four view ids and the four items from resetItems; the loop below
        // indexes menuItems by item index, so a fifth item would run past the array.
        int itemCount = 4;
        menuItems = new CandidateItemView[itemCount];
        menuItems[0] = findViewById(R.id.control_mushroom);
        menuItems[1] = findViewById(R.id.control_operation);
        menuItems[2] = findViewById(R.id.control_voice);
        menuItems[3] = findViewById(R.id.control_search);

        operationView = menuItems[1];
        voiceView = menuItems[2];
        searchView = menuItems[3];

        // Items are only created on first inflate; an existing list is kept and bound as it is.
        if (items.isEmpty()) {
            resetItems();
        }

        int currentItem = 0;
        for (int i = 0; i < items.size(); i++, currentItem++) {
            AbstractCandidateItem item = items.get(i);
            menuItems[currentItem].setItem(item);
            // The operation button always allows its red point, whatever noRedPoint says.
            if (item instanceof OperationCandidateItem) {
                menuItems[currentItem].setNoRedPoint(false);
            } else {
                menuItems[currentItem].setNoRedPoint(noRedPoint);
            }
            menuItems[currentItem].setOnClickListener(this);
            // Links item and view both ways so the item can act on its own view.
            item.setView(menuItems[currentItem]);
        }
        updateControlVisibility();
    }

    /**
     * The order must stay mushroom, operation, voice, search to match the view order in
     * onFinishInflate. Each call makes new instances, so any views must be bound to them again.
     */
    public final void resetItems() {
        items.clear();
        items.add(new MushroomCandidateItem());
        items.add(new OperationCandidateItem());
        items.add(new VoiceCandidate());
        items.add(new SearchCandidate());
    }

    public void setKeyboardActionListener(Keyboard2 listener) {
        this.keyboardActionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks from other views and clicks that come before a listener is set.
        if (!(v instanceof CandidateItemView) || keyboardActionListener == null) {
            return;
        }
        if (MonkeyBarrier.isKeyboardBarrier()) {
            return;
        }
        CandidateItem item = ((CandidateItemView) v).getItem();

        InputViewSwitcher.getInstance().hideSmartReply();

        // Settings clicks clear the remembered item without recording anything.
        if (item instanceof SettingsCandidateItem) {
            lastItem = null;
        } else {
            // Outside mode 0 the statistic is for the previously remembered item, not this one.
            // For example, a remembered MushroomCandidateItem records 100169, while a null
            // lastItem gives -1 and nothing is recorded. Inside mode 0 the current item is
            // remembered instead.
            if (!InputViewSwitcher.getInstance().isModeActive(0)) {
                int id = getStatisticId(lastItem);
                if (id > 0) {
                    StatisticUtil.recordId(id);
                }
                lastItem = null;
            } else {
                lastItem = item;
            }
        }

        // The view may have no item bound, in which case the click does nothing more.
        if (item != null) {
            item.execute(v, keyboardActionListener);
        }
    }

    /**
     * Selects only the search entry, and only while ScreenOffsetHelper reports active; every other
     * entry is deselected.
     */
    public final void refreshSelected() {
        boolean voiceActivated = ScreenOffsetHelper.isActive();
        for (int i = 0; i < 4; i++) {
            menuItems[i].setSelected(voiceActivated && items.get(i) instanceof SearchCandidate);
            menuItems[i].invalidate();
        }
        updateControlVisibility();
    }

    public void setNoRedPoint(boolean noRedPoint) {
        this.noRedPoint = noRedPoint;
        if (menuItems != null) {
            for (CandidateItemView menu : menuItems) {
                CandidateItem item = menu.getItem();
                // Views with no item follow noRedPoint as well; only the operation button is left
                // alone.
                if (item == null || !(item instanceof OperationCandidateItem)) {
                    menu.setNoRedPoint(this.noRedPoint);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow so the listeners live only while
        // attached.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        DisposeListenerRegistry.getInstance().addListener(this, Disposable.DisposeReason.WINDOW_SHOW);
    }

    /**
     * Counts the items that want a red point in index order, skipping the operation button. Once
     * the count passes two, that item and any after it are suppressed. For example, if items 0, 2
     * and 3 all want one, the count reaches 1, 2 and then 3, so only item 3 loses its point.
     */
    public final void refreshRedPoint() {
        for (int i = 0; i < 4; i++) {
            AbstractCandidateItem item = items.get(i);
            if (item != null && item instanceof OperationCandidateItem) {
                menuItems[i].invalidate();
                continue;
            }

            if (item != null && item.shouldShow(App.getInstance())) {
                redPointCount++;
            }
            // Red points are suppressed once more than two items want one
            menuItems[i].setNoRedPoint(noRedPoint || redPointCount > 2);
            menuItems[i].invalidate();
        }
        // Reset so the next call counts from zero.
        redPointCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Makes all four buttons visible again before detaching, so hidden voice or search buttons
        // do not stay hidden into the next attach.
        for (int i = 0; i < 4; i++) {
            CandidateItemView iv = menuItems[i];
            iv.setVisibility(View.VISIBLE);
            if (iv == selectedView) {
                iv.setSelected(true);
            }
        }
        selectedView = null;
        postInvalidate();
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        DisposeListenerRegistry.getInstance().removeListener(this, Disposable.DisposeReason.WINDOW_SHOW);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Arms the one-time search statistic for this showing before visibility is recomputed.
        if (visibility == View.VISIBLE) {
            needStatistic = true;
        }
        updateControlVisibility();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive the event, but returning false on a down event tells the parent
        // the gesture was not consumed, so its later events are not sent here.
        super.dispatchTouchEvent(ev);
        return !touchDisabled;
    }

    /**
     * Maps an item class to a statistic id, and returns -1 for null and for any other class,
     * including the operation and search items.
     */
    private static int getStatisticId(CandidateItem item) {
        if (item instanceof CursorCandidateItem) {
            return 100376;
        } else if (item instanceof ThemeCandidate) {
            return 100170;
        } else if (item instanceof StickerCandidate) {
            return 100171;
        } else if (item instanceof MushroomCandidateItem) {
            return 100169;
        } else if (item instanceof VoiceCandidate) {
            return 100398;
        }
        return -1;
    }


    @Override
    public void onThemeChanged(final ThemeApi theme) {
        // The voice availability check runs on a background thread, and the continuation goes to
        // the UI thread because it changes views.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VoiceInputSwitcher.isGoogleVoiceAvailable(App.getInstance());
            }
        }).continueWith(new Continuation<Boolean, Object>() {

            @Override
            public Object then(Task<Boolean> task) {
                Boolean result = task.getResult();
                // Guards against a null Boolean result before unboxing.
                if (result != null && result) {
                    voiceView.setVisibility(VoiceCandidate.isVoiceIconAvailable(theme) ? VISIBLE : GONE);
                } else {
                    // Without the first voice check, the button needs a ready SDK config, active
                    // voice input and a theme voice icon.
                    if (VoiceSDKManager.getInstance().isConfigReady() && InputMediator.isVoiceInputActive() && VoiceCandidate.isVoiceIconAvailable(theme)) {
                        voiceView.setVisibility(VISIBLE);
                    } else {
                        voiceView.setVisibility(GONE);
                    }
                }
                // Fresh item instances replace the old ones, and each view is bound again. The
                // click listeners set in onFinishInflate stay on the views, so only the item links
                // and the touch-disabled state need to be applied again.
                resetItems();
                for (int i = 0; i < items.size(); i++) {
                    AbstractCandidateItem item = items.get(i);
                    menuItems[i].setItem(item);
                    item.setView(menuItems[i]);
                    item.setStateChangeDisabled(touchDisabled);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // Written right away on every theme change, without waiting for the background check.
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "operation_keyboard_pick_up", true);
    }

    private void showVoice() {
        if (voiceView != null) {
            voiceView.setVisibility(VISIBLE);
        }
    }

    private void hideVoice() {
        if (voiceView != null) {
            voiceView.setVisibility(GONE);
        }
    }

    /**
     * Runs the same voice decision as onThemeChanged, but synchronously on the caller's thread and
     * without the theme icon check.
     */
    public final void refreshVoice() {
        if (VoiceInputSwitcher.isGoogleVoiceAvailable(getContext())) {
            showVoice();
        } else {
            if (VoiceSDKManager.getInstance().isConfigReady() && InputMediator.isVoiceInputActive()) {
                showVoice();
            } else {
                hideVoice();
            }
        }
    }

    /**
     * Search is hidden when GIF search is forbidden, in landscape, when the hide preference is
     * set, or when search is restricted, unless the view is in preview. For theme types 3 and 4 it
     * follows SearchCandidate.isEnabled. In every other case it is shown.
     */
    private void updateControlVisibility() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        boolean forbidGif = false;
        boolean searchForTencent = false;

        // With no IME both restriction flags stay false.
        if (ime != null) {
            EditorInfo attribute = ime.getCurrentInputEditorInfo();
            forbidGif = EditorInfoUtils.isGifSearchForbidden(this.getContext(), attribute);
            searchForTencent = EditorInfoUtils.isSearchRestricted(attribute);
        }

        boolean isLandScape = App.getInstance().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        boolean isGifGone = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "gif_search_icon_hide", false);
        if (forbidGif || isLandScape || isGifGone || searchForTencent) {
            // In preview the restrictions are ignored and control falls through to showSearch.
            if (!inPreview) {
                hideSearch();
                return;
            }
        } else if (ThemeManager2.getInstance().getThemeType() == 3 || ThemeManager2.getInstance().getThemeType() == 4) {
            for (AbstractCandidateItem item : items) {
                if (item instanceof SearchCandidate) {
                    if (((SearchCandidate) item).isEnabled()) {
                        showSearch();
                    } else {
                        hideSearch();
                    }
                }
            }

            return;
        }

        showSearch();
    }

    private void showSearch() {
        if (needStatistic) {
            StatisticUtil.recordId(100781);
            needStatistic = false;
        }

        if (searchView != null) {
            searchView.setVisibility(VISIBLE);
        }
    }

    public final void hideSearch() {
        if (searchView != null) {
            searchView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touchDisabled is set, the base handling is skipped entirely and the event is
        // reported as not handled.
        return !touchDisabled && super.onTouchEvent(event);
    }

    /**
     * Applies to the current items only; onThemeChanged applies it again to the items it creates.
     */
    public void setTouchDisable(boolean touchDisable) {
        touchDisabled = touchDisable;
        for (AbstractCandidateItem item : items) {
            item.setStateChangeDisabled(touchDisable);
        }
    }

    /**
     * Read only by updateControlVisibility, so it takes effect at the next recompute.
     */
    public void setInPreview(boolean inPreview) {
        this.inPreview = inPreview;
    }

    @Override
    public void onDispose(Disposable.DisposeReason disposeReason) {
        // The operation refresh runs on a worker thread, off the UI thread.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                OperationUtils.refreshCurrentOperation();
                CandidateMenuView.this.post(new Runnable() {
                    @Override
                    public void run() {
                    }

                });
            }
        });
    }
}
