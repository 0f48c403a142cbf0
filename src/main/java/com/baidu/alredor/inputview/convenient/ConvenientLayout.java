/*
 * Hosts a paged panel with a horizontal category tab strip and a bottom bar of back, delete,
 * search and add buttons. setPages installs a pager adapter and its category items, picks the
 * start page and shows it either at once or from a posted runnable. Tab clicks move the pager, and
 * every pager selection runs onPageSelected, which keeps the selected tab in step and scrolls the
 * strip so it stays visible. Button actions go to the Keyboard2 given to
 * setKeyboardActionListener, which also drives the delete key's repeat listener. While attached it
 * listens for theme changes and recovery to recolor the buttons and reload the background.
 */
package com.baidu.alredor.inputview.convenient;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.redpoint.RedPointCandidateView;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.start.SafeStarter;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyRepeatTouchListener;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.alredor.inputview.convenient.spoof.StickerCategory;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeCallbackRegistry;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ZipCustomTheme;
import com.baidu.alredor.widget.ColorFilterCache;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.EmojiCategory;
import com.zalbetia.R;

/**
 * the convenient layout of symbol, emoji, sticker .etc
 */
public class ConvenientLayout extends LinearLayout implements ViewPager.OnPageChangeListener
        , ThemeManager2.ThemeChangeListener, ThemeCallbackRegistry.ThemeCallback {
    private ImageView backButton;
    private ImageView deleteView;
    private ImageView searchView;
    private RedPointCandidateView addView;
    private View bottomView;
    public ScrollControlViewPager pager;
    private RecyclerView categoryView;
    private CategoryAdapter categoryAdapter;
    /**
     * pagerAdapter, items, startPosition and layoutFlags hold the last setPages arguments so
     * setCategoryView can replay that call after swapping views.
     */
    private ConvenientPagerAdapter pagerAdapter;
    private ConvenientItem[] items;
    private int startPosition;
    private int layoutFlags;
    /**
     * Starts at 0 and is set to -1 by setPages. While it is -1, getItemWidth falls back to the
     * category width dimension.
     */
    private int itemWidth;
    private KeyRepeatTouchListener touchListener;
    /**
     * Starts as Keyboard2.EMPTY, so button clicks before setKeyboardActionListener still reach a
     * non-null listener.
     */
    private Keyboard2 keyboardListener = Keyboard2.EMPTY;
    private CategoryClickListener categoryClickListener;
    /**
     * Holds the index last passed to onPageSelected. The local variable of the same name there is
     * a separate value.
     */
    private int lastPosition = -1;
    private EmojiCategory emojiCategory;

    /**
     * When false, onThemeChanged skips all recoloring.
     */
    public boolean enabled = true;
    /**
     * Statistic id recorded on each add-button click.
     */
    public int clickStatisticId = 100257;

    public ConvenientLayout(Context context) {
        super(context);
        initTouchListener();
    }

    public ConvenientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public ConvenientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    /**
     * Forwards a tab change to categoryClickListener and clears that item's red point first. This
     * happens only when the position differs from the adapter's current selection and is below its
     * item count. Returns false in every case, so the tab-click handler always goes on to select
     * the tab and move the pager.
     */
    private boolean onCategoryClicked(int position) {
        if (categoryAdapter.selectedPosition != position) {
            if (categoryClickListener != null) {
                if (position < categoryAdapter.getItemCount()) {
                    categoryAdapter.items[position].clearRedPoint(getContext());
                    categoryClickListener.onCategoryClick(position);
                }
            }
        }
        return false;
    }

    /**
     * Called from every constructor because setKeyboardActionListener writes into this listener
     * and onFinishInflate attaches it to the delete view.
     */
    private void initTouchListener() {
        touchListener = new KeyRepeatTouchListener(getContext(), 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = (ImageView) findViewById(R.id.symbol_view_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records one of two statistic ids depending on which input-view mode is active,
                // then sends key code -16 as a press and release to the keyboard listener.
                if (InputViewSwitcher.getInstance().isModeActive(11)) {
                    StatisticUtil.recordId(100184);
                } else if (InputViewSwitcher.getInstance().isModeActive(1) || InputViewSwitcher.getInstance().isModeActive(3) || InputViewSwitcher.getInstance().isModeActive(8) || InputViewSwitcher.getInstance().isModeActive(7)) {
                    StatisticUtil.recordId(100185);
                }
                // In mode 1 the emoji menu dialog state preference moves from 0 to 1 once. Any
                // other stored value is left as it is.
                if (InputViewSwitcher.getInstance().isModeActive(1)) {
                    if (MainProcessPreference.getInt(ConvenientLayout.this.getContext(), "key_emoji_menu_dialog_state", 0) == 0) {
                        MainProcessPreference.putInt(ConvenientLayout.this.getContext(), "key_emoji_menu_dialog_state", 1);
                    }
                }
                keyboardListener.onCodeInput(-16, -1, -1, false);
                keyboardListener.onKeyReleased(-16, false);
            }
        });
        searchView = (ImageView) findViewById(R.id.symbol_view_search);
        setupSearchView();
        addView = (RedPointCandidateView) findViewById(R.id.symbol_view_add);
        setupAddView();
        deleteView = (ImageView) findViewById(R.id.symbol_view_delete);
        deleteView.setTag(Integer.valueOf(-5));
        deleteView.setOnTouchListener(touchListener);
        pager = (ScrollControlViewPager) findViewById(R.id.symbol_view_pager);
        pager.setOnPageChangeListener(this);
        categoryAdapter = new CategoryAdapter(getContext());
        // Tab clicks reach categoryTabClickListener through the adapter's clickListener field.
        categoryAdapter.clickListener = categoryTabClickListener;
        View catView = findViewById(R.id.symbol_view_category);
        // The strip is wired only when the layout supplies a RecyclerView. Otherwise categoryView
        // stays null until setCategoryView provides one, and onPageSelected returns early.
        if (catView instanceof RecyclerView) {
            categoryView = (RecyclerView) catView;
            setupCategoryView();
        }
        bottomView = findViewById(R.id.convenient_bottom);
    }

    private void setupSearchView() {
        if (searchView != null) {
            searchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In portrait the search icon hide flag is saved, the view switches to type 0,
                    // and pending input and suggestions are cleared. The popup search opens 100 ms
                    // later, and only if the suggestion anchor is visible then. In landscape key
                    // code -25 is sent instead.
                    if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏
                        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "gif_search_icon_hide", true);
                        final CandidateMenuView candidateMenu = InputViewSwitcher.getInstance().getCandidateMenuView();
                        if (candidateMenu != null) {
                            candidateMenu.hideSearch();
                        }

                        InputViewSwitcher.getInstance().setViewType(0, true);
                        AlredorIME alredorIME = InputViewSwitcher.getInstance().ime;
                        if (alredorIME != null) {
                            alredorIME.controller.clearInput();
                            alredorIME.controller.suggestionController.clearSuggestions();
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads the candidate controller again when it runs,
                                // instead of using a value captured earlier; candidateMenu is the
                                // one captured above.
                                CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().candidateController;
                                if (candidateViewManager != null) {
                                    SearchSuggestionPopup plutusHelper = candidateViewManager.getPlutusHelper();
                                    if (plutusHelper != null && plutusHelper.isAnchorVisible()) {
                                        PlutusProxy.getInstance().hideSug();
                                        plutusHelper.openSearch(1, "");
                                        if (candidateMenu != null) {
                                            candidateMenu.refreshSelected();
                                        }
                                    }
                                }
                            }
                        }, 100);
                    } else {
                        keyboardListener.onCodeInput(-25, -1, -1, false);
                        keyboardListener.onKeyReleased(-25, false);
                    }
                    // Recorded for both orientations.
                    StatisticUtil.recordId(100277);
                }
            });
        }
    }

    private void setupAddView() {
        if (addView != null) {
            addView.setKey("subcandidate_sticker_add");
            addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A red point that is showing is cleared, logged with its key and redrawn.
                    // Then the statistic is recorded and the skin index activity starts in a new,
                    // cleared task on sticker tab page 0.
                    if (v instanceof RedPointCandidateView) {
                        RedPointCandidateView redPointView = (RedPointCandidateView) v;
                        Context context = getContext();
                        if (redPointView.shouldShow(context)) {
                            RedPointManager.getInstance().clearRedPoint(context, redPointView.getKey());
                            StatisticLogger.logEvent(200198, redPointView.getKey());
                            redPointView.invalidate();
                        }
                    }
                    StatisticUtil.recordId(clickStatisticId);
                    final Intent intent = new Intent(v.getContext(), SkinIndexActivity.class);
                    intent.putExtra("extra_entry", 9);
                    intent.putExtra("sticker_tab_page", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SafeStarter.start(v.getContext(), intent);
                }
            });
        }
    }

    private void setupCategoryView() {
        if (categoryView != null) {
            categoryView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // With no item animator, selection changes rebind tabs without change animations.
            categoryView.setItemAnimator(null);
            categoryView.setAdapter(categoryAdapter);
            // Unfreezes the strip; setCategoryViewFrozen can freeze it again later.
            categoryView.setLayoutFrozen(false);
        }
    }

    /**
     * Takes the tab strip, add and search views from the given EmojiCategory, rewires them and
     * replays the last setPages call so the new strip gets the items and the selection. Passing
     * the same category again does nothing. Needs an earlier setPages call, because the replay
     * writes pendingPosition on the stored adapter.
     */
    public void setCategoryView(EmojiCategory category) {
        if (emojiCategory != category) {
            emojiCategory = category;
            categoryView = emojiCategory.getCategoryView();
            addView = emojiCategory.getImgAdd();
            searchView = emojiCategory.getImgSearch();
            setupCategoryView();
            setupAddView();
            setupSearchView();
            setPages(pagerAdapter, items, startPosition, layoutFlags);
        }
    }

    /**
     * Button visibility is set only when both addView and searchView exist. Flag 16 shows only the
     * add button, and 4096 shows only search, hidden on the emoji keyboard. Any other value hides
     * both, and 256 also hides the bottom bar and, in showPage, stops pager scrolling.
     */
    public void setPages(ConvenientPagerAdapter adapter, ConvenientItem[] items, int initialPosition, final int flags) {
        pagerAdapter = adapter;
        this.items = items;
        startPosition = initialPosition;
        layoutFlags = flags;
        if (addView != null && searchView != null) {
            switch (flags) {
                case 16:
                    searchView.setVisibility(GONE);
                    addView.setVisibility(VISIBLE);
                    break;
                case 4096:
                    searchView.setVisibility(InputViewSwitcher.getInstance().isEmojiKeyboard() ? GONE : VISIBLE);
                    addView.setVisibility(GONE);
                    break;
                default:
                    searchView.setVisibility(GONE);
                    addView.setVisibility(GONE);
                    break;
            }
        }
        // bottomView comes from onFinishInflate, so this must run after inflation.
        bottomView.setVisibility(flags == 256 ? GONE : VISIBLE);
        pager.setAdapter(adapter);
        // Kept invisible until showPage has jumped to the start page, so no other page is seen on
        // the way there.
        pager.setVisibility(INVISIBLE);

        final int dividerWidth = getResources().getDimensionPixelOffset(R.dimen.symbol_action_bar_item_width);
        // itemWidth starts at 0, so the first call with a category view detaches and reattaches
        // the adapter and sets itemWidth to -1. Later calls skip this block.
        if (itemWidth != -1 && categoryView != null) {
            itemWidth = -1;
            categoryView.setAdapter(null);
            categoryView.setAdapter(categoryAdapter);
        }
        categoryAdapter.resetItemWidth();
        categoryAdapter.setItems(items);

        final int position;
        // An out-of-range start falls back to page 1: with 3 items and initialPosition 5, position
        // becomes 1. A null items array keeps initialPosition as it is.
        if (items == null || items.length > initialPosition) {
            position = initialPosition;
        } else {
            position = 1;
        }
        adapter.pendingPosition = position;
        CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().candidateController;
        // With no candidate controller, or while it is in view type 13, showPage is posted to the
        // view's queue instead of run at once. position and flags are final so the runnable can
        // capture them.
        if(candidateViewManager==null || candidateViewManager.isViewType(13)){
            post(new Runnable() {
                @Override
                public void run() {
                    showPage(position,flags);
                }
            });
        }else {
            showPage(position,flags);
        }
        // Called directly because ViewPager reports no selection when setCurrentItem leaves the
        // page unchanged, and the posted path only selects later. This keeps the tab strip in step
        // right away.
        onPageSelected(position);
    }

    /**
     * Jumps without animation, reveals the pager, blocks pager scrolling for flag 256 and reports
     * the category shown.
     */
    private void showPage(int position,int flags){
        pager.setCurrentItem(position, false);
        pager.setVisibility(VISIBLE);
        if (flags == 256) {
            pager.scrollEnabled = false;
        }
        reportCategory(position);
    }

    /**
     * Returns the category width dimension while itemWidth is -1, otherwise itemWidth, which is 0
     * before the first setPages with a category view.
     */
    public int getItemWidth() {
        if (itemWidth == -1) {
            return getResources().getDimensionPixelOffset(R.dimen.symbol_category_width);
        }
        return itemWidth;
    }

    /**
     * Also points the delete key's repeat listener at the same keyboard, so both always share one
     * listener.
     */
    public void setKeyboardActionListener(Keyboard2 listener) {
        keyboardListener = listener;
        touchListener.keyboardController = listener;
    }

    public PagerAdapter getPagerAdapter() {
        if (pager != null) {
            return pager.getAdapter();
        }
        return null;
    }

    public CategoryAdapter getConvenientCategoryAdapter() {
        return categoryAdapter;
    }

    public RecyclerView getConvenientCategoryView() {
        return categoryView;
    }

    /**
     * Tags carry the tab position, and views with other tags are ignored. In mode 3 statistic 6
     * records the position. The pager animates only to an adjacent page: from page 2, a tap on 3
     * smooth-scrolls and a tap on 5 jumps.
     */
    private final OnClickListener categoryTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object target = v.getTag();
            if (target instanceof Integer) {
                int position = (Integer) target;
                if (onCategoryClicked(position)) {
                    return;
                }
                if (InputViewSwitcher.getInstance().isModeActive(3)) {
                    StatisticUtil.recordIntValue(6, position);
                }
                v.setSelected(true);
                categoryAdapter.setSelectedPosition(position);
                if (Math.abs(pager.getCurrentItem() - position) < 2) {
                    pager.setCurrentItem(position);
                } else {
                    pager.setCurrentItem(position, false);
                }
                reportCategory(position);
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Runs on every pager selection and once from setPages. onCategoryClicked is called before the
     * adapter's selection is updated, so its check compares against the previous tab. The strip is
     * then scrolled by the rules below so the selected tab and some neighbours stay in view.
     */
    @Override
    public void onPageSelected(int index) {
        if (categoryView == null) {
            return;
        }

        onCategoryClicked(index);

        categoryAdapter.setSelectedPosition(index);
        long currentTime = SystemClock.uptimeMillis();
        // A synthetic ACTION_CANCEL at (0,0) ends any touch in progress on the strip before it is
        // scrolled.
        categoryView.dispatchTouchEvent(MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        LinearLayoutManager layoutManager = (LinearLayoutManager) categoryView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        // This local shadows the field of the same name; the field is only assigned at the end of
        // the method.
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int visibleCount = layoutManager.getChildCount();
        //选中第一个可见item的时候
        if (visibleCount > 0 && index == firstPosition) {
            int start = firstPosition - visibleCount / 2;

            if (start <= 0) {
                start = 0;
            }
            categoryView.getLayoutManager().scrollToPosition(start);
        }
        //当最后一个item显示的时候
        if (visibleCount > 0 && index == lastPosition) {
            categoryView.getLayoutManager().scrollToPosition(lastPosition);
        }
        //滑到倒数第二个可见item的时候
        if (visibleCount > 0 && index == lastPosition - 1) {
            View view = layoutManager.findViewByPosition(index);
            if (view != null) {
                int paddingRight = view.getPaddingRight();
                int paddingLeft = view.getPaddingLeft();
                int categortViewWidth = view.getWidth();
                float x = view.getX();
                double i = DisplayUtils.getScreenWidth() - x;
                double categtoryAllWidth = (categortViewWidth * 1.5) + paddingLeft + paddingRight;
                if (i <= categtoryAllWidth) {
                    categoryView.getLayoutManager().scrollToPosition(firstPosition + visibleCount / 2);
                }
            }
        }
        //滑过第一个item的时候
        if (visibleCount > 0 && index == firstPosition + 1) {
            View view = layoutManager.findViewByPosition(index);
            if (view != null) {
                int paddingRight = view.getPaddingRight();
                int paddingLeft = view.getPaddingLeft();
                int categortViewWidth = view.getWidth();
                double x = view.getX();
                double categortAllWidth = (categortViewWidth * 0.5) + paddingLeft + paddingRight;
                if (x <= categortAllWidth) {
                    int start = firstPosition - visibleCount / 2;
                    if (start <= 0) {
                        start = 0;
                    }
                    categoryView.getLayoutManager().scrollToPosition(start);
                }
            }
        }

        //视图看不见的时候，移动过去
        if (categoryView.findViewHolderForAdapterPosition(index) == null && visibleCount > 0 && index >= visibleCount) {
            categoryView.getLayoutManager().scrollToPosition(index);
        }
        this.lastPosition = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll bars are turned off while the user drags and back on when the pager comes to
        // rest. SETTLING leaves them as they are.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE: {
                notifyAdapterScroll(true);
                break;
            }
            case ViewPager.SCROLL_STATE_DRAGGING: {
                notifyAdapterScroll(false);
                break;
            }
        }
    }

    /**
     * Acts only on a ConvenientPagerAdapter; a missing adapter or one of another type is skipped.
     */
    private void notifyAdapterScroll(boolean scrollIdle) {
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null || !(adapter instanceof ConvenientPagerAdapter)) {
                return;
            }
            ((ConvenientPagerAdapter) adapter).setAllScrollBarsEnabled(scrollIdle);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed in onDetachedFromWindow, so the theme registries hold this
        // layout only while it is attached.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        ThemeCallbackRegistry.getInstance().addCallback(this);
        ThemeApi curTheme = ThemeManager2.getInstance().currentTheme;
        if (curTheme != null) {
            Drawable bg = curTheme.getDrawable("convenient", "background");
            if (bg != null) {
                // Clearing first makes the view apply the drawable again even if the same instance
                // was already its background.
                setBackgroundDrawable(null);
                setBackgroundDrawable(bg);
            } else {
                // With no background drawable, a ZipCustomTheme is recovered asynchronously and
                // the background is taken from the recovered theme. Other theme types leave the
                // background unchanged.
                if (curTheme instanceof ZipCustomTheme) {
                    ((ZipCustomTheme) curTheme).recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                        @Override
                        public void onPrepare() {
                            StatisticLogger.logEventById(100964);
                            StatisticLogger.logEventById(100965);
                        }

                        @Override
                        public void onRecovered(ThemeApi themeApi) {
                            Drawable bg = themeApi.getDrawable("convenient", "background");
                            if (bg != null) {
                                StatisticLogger.logEventById(100966);
                                setBackgroundDrawable(null);
                                setBackgroundDrawable(bg);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        ThemeCallbackRegistry.getInstance().removeCallback(this);
        super.onDetachedFromWindow();
    }

    /**
     * Recolors only when enabled, and values from getResourceId go straight to the color setters.
     * The delete icon gets a state-list tint from tab_icon_color plus the delete_color filter.
     * Back and search get the same filter, and the add view takes the raw value. An attached
     * EmojiCategory uses divider_color on the white skin or when SkinTheme asks for it, otherwise
     * setting_icon_background_color.
     */
    @Override
    public void onThemeChanged(ThemeApi theme) {
        if (theme == null) {
            return;
        }
        if (enabled) {
            int textColorId = theme.getResourceId("convenient", "delete_color");
            ColorFilter cf = ColorFilterCache.obtainColorFilter(textColorId);
            bottomView.setBackgroundColor(theme.getResourceId("convenient", "background"));
            int tab_background = theme.getResourceId("convenient", "tab_background");
            Drawable delImgDrawable = getContext().getResources().getDrawable(R.drawable.convenient_delete);
            ColorStateList colorStateList = theme.getColorStateList("convenient", "tab_icon_color");
            ColorFilterStateListDrawable colorStateListDrawable = new ColorFilterStateListDrawable(delImgDrawable, colorStateList);
            deleteView.setImageDrawable(colorStateListDrawable);
            deleteView.setColorFilter(cf);
            deleteView.setBackgroundColor(tab_background);

            backButton.setColorFilter(cf);
            backButton.setBackgroundColor(tab_background);

            if (searchView != null) {
                searchView.setColorFilter(cf);
            }
            if (addView != null) {
                addView.setColorFilter(textColorId);
            }

            if (emojiCategory != null) {
                emojiCategory.setBackgroundColor(theme.getResourceId("convenient", "background"));
                if ((theme instanceof SkinTheme && ((SkinTheme) theme).getSkinName().equals("white"))
                        || SkinTheme.shouldUseDividerColor(theme)) {
                    emojiCategory.getDividerView().setBackgroundColor(theme.getResourceId("convenient", "divider_color"));
                } else {
                    emojiCategory.getDividerView().setBackgroundColor(theme.getResourceId("convenient", "setting_icon_background_color"));
                }
            }
        }

    }

    /**
     * Reads the pager directly, so the layout must be inflated first.
     */
    public int getPosition() {
        return pager.getCurrentItem();
    }

    public void setCategoryClickListener(CategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    /**
     * Same background reload as the attach path, for a theme that finishes recovering after
     * attachment.
     */
    @Override
    public void onThemeRecovered(ThemeApi theme) {
        if (theme == null) {
            return;
        }
        Drawable bg = theme.getDrawable("convenient", "background");
        if (bg != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(bg);
        }
    }

    /**
     * A frozen RecyclerView ignores layout and scroll requests. Without a strip this does nothing.
     */
    public void setCategoryViewFrozen(boolean frozen) {
        if (categoryView != null) {
            categoryView.setLayoutFrozen(frozen);
        }
    }

    /**
     * Receives tab changes from onCategoryClicked; this layout does not use its return value.
     */
    public interface CategoryClickListener {
        boolean onCategoryClick(int position);
    }

    /**
     * Item exposure is reported to StickerCategory only when the current adapter is a
     * SimpleConvenientPagerAdapter.
     */
    private void reportCategory(int position) {
        if (pagerAdapter != null && pagerAdapter instanceof SimpleConvenientPagerAdapter) {
            StickerCategory.getInstance().reportItemShown(position);
        }
    }
}
