/*
 * Drives a keyboard panel for cursor movement and clipboard editing: four arrow buttons, a select
 * toggle, select-all/cut, copy, paste and delete buttons, and a sliding drawer that lists saved
 * clips. Arrow presses become DPAD key events sent through the IME. While selection mode is on,
 * each key is wrapped in a shift down/up so the selection grows instead of the cursor moving.
 * Selection reports from the editor arrive through onSelectionChanged and set hasSelection and the
 * cursor offsets; these decide the cut/select-all label and whether copy and the select toggle
 * collapse the selection. Views are bound in onFinishInflate, while listeners, theme colors,
 * layout scaling and the clip list are set up in onAttachedToWindow and removed in
 * onDetachedFromWindow.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.SoundManager;
import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.dictionary.log2.SessionLogHelper;
import com.baidu.alredor.inputmethod.KeyboardInputHandler;
import com.baidu.simeji.inputview.KeyRepeatTouchListener;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.adapter.ClipboardAdapter;
import com.baidu.simeji.inputview.candidate.database.ClipDatabase;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.widget.ClipboardButtonClickRepeatView;
import com.baidu.simeji.widget.ClipboardButtonView;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.simeji.widget.RecyclerItemDeleteListener;
import com.baidu.simeji.widget.RepeatClickImageView;
import com.baidu.simeji.widget.SelectedSectorCircleView;
import com.baidu.simeji.widget.SimpleSlidingDrawer;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.baidu.alredor.Disposable.DisposeReason;
/**
 * One instance listens to its own buttons, the drawer, the clip list, IME selection changes, theme
 * changes and dispose events, so every callback below reads and writes the same fields.
 */
public class CandidateCursorView extends FrameLayout
        implements View.OnClickListener, AlredorIME.SelectionListener, Disposable, ThemeManager2.ThemeChangeListener,
        ClipboardButtonClickRepeatView.OnClickRepeatListener, RecyclerItemClickListener, RecyclerItemDeleteListener,
        SimpleSlidingDrawer.OnDrawerScrollListener, SimpleSlidingDrawer.OnDrawerCloseListener, SimpleSlidingDrawer.OnDrawerOpenListener,
        RepeatClickImageView.OnClickRepeatListener {

    public CandidateCursorView(Context context) {
        this(context, null);
    }

    public CandidateCursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are looked up only in onFinishInflate, so the view fields stay null until
     * inflation finishes.
     */
    public CandidateCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView handleIcon;
    private TextView handleText;

    /**
     * Whether the editor has at least one character before or after the cursor, refreshed by
     * updateCursorState; onClickRepeat uses them to drop moves toward an edge with no text.
     */
    private boolean hasTextBefore;
    private boolean hasTextAfter;

    private ClipboardButtonClickRepeatView deleteButton;
    private ClipboardButtonView cutOrSelectAllButton;
    private ClipboardButtonView copyButton;
    private ClipboardButtonView pasteButton;
    private TextView selectButton;

    /**
     * Arrow buttons in left, up, right, down order; the icon arrays built in applyTheme use the
     * same order, so index i in each must describe the same direction.
     */
    private RepeatClickImageView[] directionButtons;

    private RepeatClickImageView leftButton;
    private RepeatClickImageView rightButton;
    private RepeatClickImageView downButton;
    private RepeatClickImageView upButton;
    /**
     * selecting is the user-toggled mode that makes arrows extend the selection; hasSelection says
     * the editor last reported a non-empty range. They can differ, for example when selection mode
     * is on but the cursor has not moved yet.
     */
    private boolean selecting;
    private boolean hasSelection;

    private SelectedSectorCircleView directionView;

    private RecyclerView recyclerView;
    private RelativeLayout contentLayout;
    private SimpleSlidingDrawer slidingDrawer;
    private RelativeLayout guideLayout;

    private KeyRepeatTouchListener touchListener;
    private LinearLayout handleUpLayout;
    private LinearLayout handleDownLayout;
    private LinearLayout handleChildUpLayout;
    private Keyboard2 keyboard;

    private Drawable cutDrawable;
    private Drawable selectAllDrawable;

    private AlredorIME ime;
    private InputConnection inputConnection;

    /**
     * True between onDrawerOpened and onDrawerClosed; onScrollStarted checks it so the dragging
     * handle state is shown only while the drawer is closed.
     */
    private boolean drawerOpened = false;

    private ClipboardAdapter adapter;

    /**
     * Clip texts shown in the drawer; handed to the adapter at construction and replaced by each
     * database load.
     */
    private List<String> candidates = new ArrayList<>();
    private ColorStateList tintColorList;
    /**
     * Last selection bounds reported by onSelectionChanged; copy and the select toggle collapse
     * the selection to cursorStart. Both are reset to 0 on detach.
     */
    private int cursorStart = 0;
    private int cursorEnd = 0;
    /**
     * Time at which the first-use guide was made visible, used to ignore taps on it during its
     * first second.
     */
    private long guideShownTime = 0;
    /**
     * Colors taken from the theme in applyTheme and read by updateSelectionState;
     * selectedTextColor keeps white only until the first applyTheme.
     */
    private int iconColor;
    private int normalBgColor;
    private int selectedColor;
    private int selectedTextColor = Color.WHITE;

    /**
     * Per-direction icons for normal and selection mode, rebuilt by each applyTheme; they are null
     * before the first call, so updateSelectionState must not run earlier.
     */
    private Drawable[] normalDirectionIcons;
    private Drawable[] selectedDirectionIcons;

    /**
     * Full-size arrow icons in left, up, right, down order, matching directionButtons;
     * moveIconsMini holds the same directions for compact layouts.
     */
    private int[] moveIcons = new int[]{
            R.drawable.icn_move_left,
            R.drawable.icn_move_up,
            R.drawable.icn_move_right,
            R.drawable.icn_move_down
    };

    private int[] moveIconsMini = new int[]{
            R.drawable.icn_move_left_mini,
            R.drawable.icn_move_up_mini,
            R.drawable.icn_move_right_mini,
            R.drawable.icn_move_down_mini
    };

    /**
     * Sends one arrow key through the IME. In selection mode it brackets the key with a left-shift
     * down and up on the current connection so the editor extends the selection; otherwise it
     * first calls the suggestion controller's finishComposing. Nothing is sent when there is no
     * IME or no connection.
     */
    private void sendKeyWithShift(int keycode) {
        if (ime == null || ime.getCurrentInputConnection() == null) {
            return;
        }
        if (selecting) {
            ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        } else {
            ime.controller.suggestionController.finishComposing();
        }

        if (ime != null) {
            ime.sendDownUpKeyEvents(keycode);
        }

        if (selecting) {
            ime.getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = findViewById(R.id.clipboard_content_layout);
        cutOrSelectAllButton = findViewById(R.id.btn_cursor_all_or_cut);
        pasteButton = findViewById(R.id.btn_cursor_paste);
        deleteButton = findViewById(R.id.btn_cursor_delete);
        copyButton = findViewById(R.id.btn_cursor_copy);
        selectButton = findViewById(R.id.btn_cursor_select);

        leftButton = findViewById(R.id.btn_cursor_left);
        upButton = findViewById(R.id.btn_cursor_up);
        rightButton = findViewById(R.id.btn_cursor_right);
        downButton = findViewById(R.id.btn_cursor_down);

        slidingDrawer = findViewById(R.id.simple_sliding_drawer);
        handleText = findViewById(R.id.handle_text);
        handleIcon = findViewById(R.id.handle_icon);
        handleDownLayout = findViewById(R.id.handle_down_layout);
        handleUpLayout = findViewById(R.id.handle_up_layout);
        handleChildUpLayout = findViewById(R.id.handle_child_up_layout);
        recyclerView = findViewById(R.id.content);
        guideLayout = findViewById(R.id.guide_layout);

        slidingDrawer.setOnDrawerCloseListener(this);
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerScrollListener(this);

        cutOrSelectAllButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        guideLayout.setOnClickListener(this);

        leftButton.setOnClickRepeatListener(this);
        upButton.setOnClickRepeatListener(this);
        rightButton.setOnClickRepeatListener(this);
        downButton.setOnClickRepeatListener(this);

        directionView = findViewById(R.id.sscv_game_control);
        // 1: no direction highlighted
        directionView.setDirection(1);
        // The radius is half the select button's unscaled dimension; onAttachedToWindow replaces
        // it with half the scaled button size.
        directionView.setUnDrawRadius(getResources().getDimensionPixelOffset(R.dimen.dimen_clipboard_select_btn_size)/2);

        directionButtons = new RepeatClickImageView[4];
        directionButtons[0] = leftButton;
        directionButtons[1] = upButton;
        directionButtons[2] = rightButton;
        directionButtons[3] = downButton;

        // The adapter is built on the candidates list and calls back into onItemClick and
        // onItemDelete.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClipboardAdapter(getContext(), candidates);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = this;
        adapter.itemDeleteListener = this;
    }

    /**
     * Sets up the state that depends on the running IME. It registers for theme changes,
     * CLIP_CHANGED disposal and selection reports, wires the delete button and seeds selection
     * state from the editor. It then applies the theme, shows the first-use guide, loads clips and
     * scales the layout. Each registration here is undone in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StatisticUtil.recordId(100760);
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        DisposeListenerRegistry.getInstance().addListener(this, DisposeReason.CLIP_CHANGED);

        ime = InputViewSwitcher.getInstance().ime;
        // Delete presses go through KeyRepeatTouchListener, with the controller's input handler as
        // its keyboard controller, not through onClick.
        touchListener = new KeyRepeatTouchListener(App.getInstance(), 0);

        keyboard = ime.controller.inputHandler;
        touchListener.keyboardController = keyboard;

        touchListener.callback = new KeyRepeatTouchListener.PressCallback() {

            @Override
            public void onPress() {
                SessionLogHelper.getInstance().onClear();
                StatisticUtil.recordId(100375);
            }

            @Override
            public void onRelease() {
                SessionLogHelper.getInstance().onClear();
                // Clearing the pressed paste button drops the highlight left by a cut or copy.
                pasteButton.setPressed(false);
                SoundManager.getInstance().vibrateForKey();
                //如果当前在选中状态，则删除时转换为非选中状态
                if (selecting) {
                    selecting = !selecting;
                    updateSelectionState();
                }
            }
        };

        deleteButton.setOnTouchListener(touchListener);
        deleteButton.setTag(-5);

        //dynamically add SelectionListener here
        if(ime != null) {
            inputConnection = ime.getCurrentInputConnection();
            if (ime.selectionListeners != null) {
                ime.selectionListeners.add(this);
            }
        }
        // An existing selection in the editor starts the panel in selection mode, so the arrows
        // extend it straight away.
        if(inputConnection != null) {
            hasSelection = !TextUtils.isEmpty(inputConnection.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES));
        }
        selecting = hasSelection;

        boolean isLandScape = DisplayUtils.isLandscape(App.getInstance());
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        applyTheme(isLandScape, theme);
        // updateSelectionState must follow applyTheme, which builds the icon arrays it reads.
        updateCutButton();
        updateSelectionState();

        // In portrait, the guide appears on the third attach. The stored count starts at 2 and
        // drops by one per attach: 2 to 1, then 1 to 0, and at 0 the guide shows and the count
        // becomes -1, after which it is neither shown nor saved. Opening the drawer writes -1 at
        // once, so the guide does not appear after the drawer has been opened.
        if (!DisplayUtils.isLandscape(App.getInstance())) {
            int degree = AlredorMultiProcessPreference
                    .getIntPreference(App.getInstance(), "key_residue_degree_will_display_clipboard", 2);

            if (degree == 0 && (!DisplayUtils.isLandscape(App.getInstance()))) {
                guideShownTime = System.currentTimeMillis();
                guideLayout.setVisibility(View.VISIBLE);
                StatisticUtil.recordId(100535);
            } else {
                guideLayout.setVisibility(View.GONE);
            }

            if (degree >= 0) {
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                        "key_residue_degree_will_display_clipboard", --degree);
            }
        }

        // updateCursorState reads through the connection captured above, so it must run after that
        // assignment.
        loadCandidates();
        updateCursorState();

        // Compact layouts, where the total keyboard height is below the base height, shrink the
        // controls. The buttons and direction circle scale by 0.75 in landscape or 0.79 in
        // portrait, and the content column by 0.8 or 0.9.
        float scale = 1.0f;
        float contentLayoutScale = 1.0f;

        if (isCompactLayout()) {
            scale = isLandScape ? 0.75f : 0.79f;
        }

        if (isCompactLayout()) {
            contentLayoutScale = isLandScape ? 0.8f : 0.9f;
        }

        ViewGroup.LayoutParams layoutParams = selectButton.getLayoutParams();
        // Example: a 56 px select button in compact portrait becomes (int)(56 * 0.79) = 44 px, and
        // the direction view's undrawn radius becomes 22 px.
        int selectButtonSize = (int) (getResources().getDimension(R.dimen.dimen_clipboard_select_btn_size) * scale);
        layoutParams.width = selectButtonSize;
        layoutParams.height = selectButtonSize;
        directionView.requestLayout();

        layoutParams = directionView.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_circle_width) * scale);
        directionView.setUnDrawRadius(selectButtonSize/2);
        directionView.requestLayout();

        int directionBtnMarginDouble = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_btn_margin_double) * scale);
        int directionBtnMarginBig = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_btn_margin_big) * scale);
        int directionBtnMarginSmall = (int) (getResources().getDimension(R.dimen.dimen_clipboard_direction_btn_margin_small) * scale);

        // Each arrow gets the big padding on its outer side, the small one toward the centre and
        // the double one on both perpendicular sides, so the four icons sit symmetrically around
        // the circle.
        leftButton.setPadding(directionBtnMarginBig, directionBtnMarginDouble, directionBtnMarginSmall, directionBtnMarginDouble);
        upButton.setPadding(directionBtnMarginDouble, directionBtnMarginBig, directionBtnMarginDouble, directionBtnMarginSmall);
        downButton.setPadding(directionBtnMarginDouble, directionBtnMarginSmall, directionBtnMarginDouble, directionBtnMarginBig);
        rightButton.setPadding(directionBtnMarginSmall, directionBtnMarginDouble, directionBtnMarginBig, directionBtnMarginDouble);

        int contentTopMargin = (int) getResources().getDimension(R.dimen.dimen_clipboard_border_margin_top);
        // Only compact landscape assigns exactly the literal 0.75f above, so this float comparison
        // is exact; in that case the top margin is doubled.
        if (scale == 0.75f) {
            contentTopMargin = contentTopMargin * 2;
        }

        RelativeLayout.LayoutParams btnlayoutParams = (RelativeLayout.LayoutParams) cutOrSelectAllButton.getLayoutParams();
        btnlayoutParams.setMargins(0, contentTopMargin, 0, 0);
        cutOrSelectAllButton.requestLayout();

        btnlayoutParams = (RelativeLayout.LayoutParams) copyButton.getLayoutParams();
        btnlayoutParams.setMargins(0, contentTopMargin, 0, contentTopMargin);
        copyButton.requestLayout();

        btnlayoutParams = (RelativeLayout.LayoutParams) pasteButton.getLayoutParams();
        btnlayoutParams.setMargins(0, contentTopMargin, 0, 0);
        pasteButton.requestLayout();

        btnlayoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
        btnlayoutParams.setMargins(0, 0, 0, contentTopMargin);
        deleteButton.requestLayout();

        // Only the width of the content column is scaled; its height is left to the layout.
        ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
        contentLayoutParams.width = (int) (getResources().getDimension(R.dimen.dimen_clipboard_content_width) * contentLayoutScale);
        contentLayout.requestLayout();
    }

    /**
     * True when the configured total keyboard height is below the base height for the current
     * orientation. It is evaluated on every call, so both attach and applyTheme see the
     * orientation at that moment.
     */
    private static boolean isCompactLayout(){
        float base_height = DisplayUtils.isLandscape(App.getInstance()) ?
                KeyboardHeightManager.getLandscapeBaseHeight(App.getInstance()) :
                KeyboardHeightManager.getPortraitBaseHeight(App.getInstance());
        return KeyboardHeightManager.getTotalHeight(App.getInstance()) < base_height;
    }

    /**
     * Reads colors and drawables from the theme and pushes them into the buttons, the direction
     * circle, the handle and the clip adapter, rebuilding the tint lists and direction icon
     * arrays. Theme types 2 and 5 get a fixed background and selected-text color instead of theme
     * values. It only builds state, so callers follow it with updateCutButton and
     * updateSelectionState to show the new drawables.
     */
    private void applyTheme(boolean isLandScape, ThemeApi theme) {
        int themeType = ThemeManager2.getInstance().getThemeType();
        boolean isBlackTheme =
                themeType == 2 ||
                        themeType == 5;

        int settingIconColor = theme.getResourceId("convenient", "setting_icon_color");
        int highlightColor = theme.getResourceId("candidate", "highlight_color");
        int backgroundColor;
        if (isBlackTheme) {
            backgroundColor = Color.parseColor("#1f000000");
            selectedTextColor = Color.parseColor("#6a4100");
        } else {
            backgroundColor = theme.getResourceId("convenient", "bottom_background");
            selectedTextColor = theme.getResourceId("convenient", "convenient_btn_press_text_color");
        }

        int settingIconBackgroundColor = theme.getResourceId("convenient", "setting_icon_background_color");

        iconColor = settingIconColor;
        normalBgColor = settingIconBackgroundColor;
        selectedColor = highlightColor;

        directionView.setNormalColor(backgroundColor);
        directionView.setSelectedColor(highlightColor);

        GradientDrawable bg = (GradientDrawable) selectButton.getBackground();
        bg.setColor(settingIconBackgroundColor);

        background = theme.getDrawable("convenient", "background");
        int selectableItemColor = theme.getResourceId("convenient", "aa_item_background");
        Bitmap backgroundBitmap = null;

        // A sakura skin gets a fixed pink handle color. For theme type 5 with a bitmap background,
        // the top strip of the bitmap is cropped for the handle, scaled by bitmap width over
        // screen width, or over screen height in landscape. Example: a 2160 px wide bitmap on a
        // 1080 px wide portrait screen gives scale 2, so a 48 px handle crops 96 rows.
        if (themeType == 1 && theme instanceof SkinTheme && ((SkinTheme) theme).sakura) {
            selectableItemColor = Color.parseColor("#ffa0be");
        } else if (themeType == 5 && background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null) {
                int width = bitmap.getWidth();
                float scale;
                if (isLandScape) {
                    scale = (width * 1f) / DisplayUtils.screenHeight;
                } else {
                    scale = (width * 1f) / DisplayUtils.screenWidth;
                }
                backgroundBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, (int) (App.getInstance().getResources().getDimension(R.dimen.dimen_clipboard_handle_layout_height) * scale));
            }
        }
        setHandleBackground(selectableItemColor, backgroundBitmap);

        // Pressed must come before the empty state set: a ColorStateList uses the first entry
        // whose states match, and the empty set matches everything.
        int[][] states = {{android.R.attr.state_pressed}, new int[0]};

        tintColorList = new ColorStateList(states, new int[]{highlightColor, settingIconColor});
        cutDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.icn_cut), tintColorList);
        selectAllDrawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.icn_select_all), tintColorList);
        cutOrSelectAllButton.setTextColor4TextView(tintColorList);
        copyButton.setDrawableAndColors(getResources().getDrawable(R.drawable.icn_copy), settingIconColor, highlightColor);
        pasteButton.setDrawableAndColors(getResources().getDrawable(R.drawable.icn_paste), settingIconColor, highlightColor);
        deleteButton.setDrawableAndColors(getResources().getDrawable(R.drawable.icn_backspace), settingIconColor, highlightColor);

        int dividerColor = theme.getResourceId("convenient", "divider_color");
        adapter.backgroundColor = dividerColor;

        if (background != null) {
            // A fresh drawable made from the constant state gives the list its own instance rather
            // than the one stored in background.
            recyclerView.setBackgroundDrawable(background.getConstantState().newDrawable());
        }

        handleIcon.setImageResource(R.drawable.ic_clipboard_up);
        handleIcon.setColorFilter(settingIconColor);
        handleText.setTextColor(settingIconColor);

        // White skins use a fixed grey for clip text. The adapter's icon color below is that text
        // color at alpha 184 of 255, switching to the highlight color when pressed.
        if (theme instanceof SkinTheme && ((SkinTheme) theme).white) {
            adapter.textColor = Color.parseColor("#767676");
        } else {
            adapter.textColor = settingIconColor;
        }

        ColorStateList iconColor = ColorStateUtils.createPressedColorStateList(
                ColorUtils.getAlphaColor(adapter.textColor, 184), highlightColor);
        adapter.iconColor = iconColor;

        int[][] highlightTintStates = {new int[0]};
        ColorStateList highlightTintList = new ColorStateList(highlightTintStates, new int[]{highlightColor});

        // Selected icons always tint with the highlight color; normal icons turn to highlight only
        // while pressed. Both arrays follow moveIcons order, and compact layouts swap in the mini
        // icons.
        normalDirectionIcons = new Drawable[moveIcons.length];
        selectedDirectionIcons = new Drawable[moveIcons.length];

        for (int i = 0; i < moveIcons.length; i++) {
            int moveIcon = moveIcons[i];
            if (isCompactLayout()) {
                moveIcon = moveIconsMini[i];
            }
            selectedDirectionIcons[i] = new ColorFilterStateListDrawable(getResources().getDrawable(moveIcon), highlightTintList);
            normalDirectionIcons[i] = new ColorFilterStateListDrawable(getResources().getDrawable(moveIcon), tintColorList);
        }

        setBackgroundDrawable(theme.getDrawable("convenient", "background"));
    }

    /**
     * Colors the closed-state handle only when its background is a GradientDrawable. The
     * open-state handle gets either the cropped theme bitmap, with its inner layout colored, or
     * the plain color when no bitmap was cropped.
     */
    private void setHandleBackground(int selectableItemColor, Bitmap backgroundBitmap) {
        Drawable down = handleDownLayout.getBackground();
        if (down != null && down instanceof GradientDrawable) {
            ((GradientDrawable) down).setColor(selectableItemColor);
        }
        if (backgroundBitmap != null) {
            handleUpLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
            handleChildUpLayout.setBackgroundColor(selectableItemColor);
        } else {
            handleUpLayout.setBackgroundColor(selectableItemColor);
        }
    }

    /**
     * Undoes the registrations made on attach and resets selection mode, the selection flag and
     * the cursor offsets, so the next attach starts from the editor's state. Closing the drawer
     * makes the panel reappear with the drawer shut.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ime.selectionListeners != null) {
            ime.selectionListeners.remove(this);
        }
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.CLIP_CHANGED);

        selecting = hasSelection = false;
        cursorStart = cursorEnd = 0;

        if (directionView != null) {
            directionView.clearBitmapCache();
        }

        if (slidingDrawer != null) {
            slidingDrawer.close();
        }
    }

    /**
     * Refreshes the text-edge flags through the stored connection, stores the new bounds and
     * switches the cut/select-all button. Example: start 3, end 7 sets hasSelection and shows Cut;
     * start 5, end 5 is a bare cursor and shows Select all. selecting is not touched, so selection
     * mode survives cursor moves.
     */
    @Override
    public final void onSelectionChanged(final int start, final int end) {
        updateCursorState();
        this.cursorStart = start;
        this.cursorEnd = end;
        hasSelection = start != end;
        updateCutButton();
    }

    /**
     * The IME's current connection can change while the panel is shown, so it is read again before
     * each click is handled.
     */
    @Override
    public void onClick(View v) {
        if (null != ime && (inputConnection != ime.getCurrentInputConnection())) {
            inputConnection = ime.getCurrentInputConnection();
        }
        switch (v.getId()) {
            case R.id.guide_layout:
                // Taps within the first 1000 ms after the guide appeared leave it visible.
                if (System.currentTimeMillis() - guideShownTime > 1000) {
                    guideLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_cursor_select:
                SessionLogHelper.getInstance().onClear();
                SoundManager.getInstance().vibrateForKey();
                pasteButton.setPressed(false);

                // While translation is shown, the action is refused with a toast and selection
                // mode is left unchanged.
                if (InputViewSwitcher.getInstance().isTranslateVisible()) {
                    ToastManager.getInstance().showToast(getResources().getString(R.string.translate_no_support,
                            getContext().getString(R.string.candidate_select), "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                    return;
                }

                if (selecting) {
                    StatisticUtil.recordId(100378);
                } else {
                    StatisticUtil.recordId(100377);
                }

                selecting = !selecting;
                updateSelectionState();

                // Turning selection mode off while text is selected collapses the selection to its
                // start offset.
                if (!selecting && hasSelection) {
                    inputConnection.setSelection(cursorStart, cursorStart);
                }
                break;
            case R.id.btn_cursor_all_or_cut:
                SessionLogHelper.getInstance().onClear();
                SoundManager.getInstance().vibrateForKey();
                pasteButton.setPressed(false);

                if (InputViewSwitcher.getInstance().isTranslateVisible()) {
                    ToastManager.getInstance().showToast(getResources().getString(R.string.translate_no_support,
                            getContext().getString(R.string.candidate_select_all), "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                    return;
                }

                if(inputConnection != null) {
                    // With a selection, the button cuts it, leaves selection mode and marks paste
                    // as pressed until the next button action clears it.
                    if (hasSelection) {
                        StatisticUtil.recordId(100372);
                        inputConnection.performContextMenuAction(android.R.id.cut);

                        selecting = false;
                        updateSelectionState();
                        pasteButton.setPressed(true);
                    } else {
                        StatisticUtil.recordId(100371);
                        // Without a selection, it checks one character on each side of the cursor.
                        // Selection mode is entered only if any text exists, but select-all is
                        // sent either way.
                        CharSequence textAfter = inputConnection.getTextAfterCursor(1, InputConnection.GET_TEXT_WITH_STYLES);
                        CharSequence textBefore = inputConnection.getTextBeforeCursor(1, InputConnection.GET_TEXT_WITH_STYLES);
                        boolean emptyText = TextUtils.isEmpty(textAfter) && TextUtils.isEmpty(textBefore);
                        if (!emptyText) {
                            selecting = true;
                            updateSelectionState();
                        }
                        inputConnection.performContextMenuAction(android.R.id.selectAll);
                    }
                }
                break;
            case R.id.btn_cursor_copy:
                SessionLogHelper.getInstance().onClear();
                SoundManager.getInstance().vibrateForKey();
                pasteButton.setPressed(false);

                if (InputViewSwitcher.getInstance().isTranslateVisible()) {
                    ToastManager.getInstance().showToast(getResources().getString(R.string.translate_no_support,
                            getContext().getString(R.string.candidate_copy), "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                    return;
                }

                if(inputConnection != null) {
                    StatisticUtil.recordId(100373);

                    // Copy acts only on an existing selection, then collapses it to its start
                    // unless both stored offsets are 0. Whenever a connection exists, selection
                    // mode ends afterwards.
                    if (hasSelection) {
                        inputConnection.performContextMenuAction(android.R.id.copy);
                        pasteButton.setPressed(true);
                        if (cursorStart != 0 || cursorEnd != 0) {
                            if (ime != null) {
                                inputConnection.setSelection(cursorStart, cursorStart);
                            }
                        }
                    }

                    if (selecting) {
                        selecting = false;
                        updateSelectionState();
                    }
                }
                break;
            case R.id.btn_cursor_paste:
                SessionLogHelper.getInstance().onClear();
                SoundManager.getInstance().vibrateForKey();
                pasteButton.setPressed(false);

                if (InputViewSwitcher.getInstance().isTranslateVisible()) {
                    ToastManager.getInstance().showToast(getResources().getString(R.string.translate_no_support,
                            getContext().getString(R.string.candidate_paste), "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                    return;
                }

                // Paste commits the text held by the controller's clipboard helper through the
                // input handler; a null text pastes nothing.
                CharSequence clip = ime.controller.clipboardHelper.text;
                if (clip != null) {
                    ((KeyboardInputHandler)ime.controller.inputHandler).commitText(clip, false, true);
                }
                break;
            default:

                break;
        }
    }

    /**
     * Reads one character on each side of the cursor; an empty or null result counts as no text.
     * With no connection, the previous flags are kept.
     */
    private void updateCursorState() {
        if (inputConnection != null) {
            CharSequence textAfter = inputConnection.getTextAfterCursor(1, InputConnection.GET_TEXT_WITH_STYLES);
            CharSequence textBefore = inputConnection.getTextBeforeCursor(1, InputConnection.GET_TEXT_WITH_STYLES);

            hasTextBefore = !TextUtils.isEmpty(textBefore);
            hasTextAfter = !TextUtils.isEmpty(textAfter);
        }
    }

    /**
     * On the first press of an arrow, marks it pressed and highlights the matching sector of the
     * direction circle; onClickOver clears both.
     */
    @Override
    public void onClickStart(View view) {
        view.setPressed(true);

        // direction codes: 2 left, 3 up, 4 right, 5 down
        switch (view.getId()) {
            case R.id.btn_cursor_down:
                SessionLogHelper.getInstance().onClear();
                StatisticUtil.recordId(100370);
                directionView.setDirection(5);
                break;
            case R.id.btn_cursor_left:
                SessionLogHelper.getInstance().onClear();
                StatisticUtil.recordId(100379);
                directionView.setDirection(2);
                break;
            case R.id.btn_cursor_right:
                SessionLogHelper.getInstance().onClear();
                StatisticUtil.recordId(100369);
                directionView.setDirection(4);
                break;
            case R.id.btn_cursor_up:
                SessionLogHelper.getInstance().onClear();
                StatisticUtil.recordId(100368);
                directionView.setDirection(3);
                break;
            default:
        }
    }

    /**
     * Handles an arrow click or repeat. Without a selection, and unless the connection is a
     * TextViewInputConnection, moves toward an edge with no text are dropped: left and up need
     * text before the cursor, right and down need text after it. Example: with the cursor at
     * offset 0 and no selection, left only vibrates. The edge flags change only on attach and
     * selection reports. Always returns true.
     */
    @Override
    public boolean onClickRepeat(View v) {
        SoundManager.getInstance().vibrateForKey();
        boolean textBlock = !hasSelection && !(inputConnection instanceof TextViewInputConnection);
        switch (v.getId()) {
            case R.id.btn_cursor_left:
                SessionLogHelper.getInstance().onClear();
                if (textBlock && !hasTextBefore) return true;
                sendKeyWithShift(KeyEvent.KEYCODE_DPAD_LEFT);
                updateCutButton();
                break;
            case R.id.btn_cursor_up:
                SessionLogHelper.getInstance().onClear();
                if (textBlock && !hasTextBefore) return true;
                sendKeyWithShift(KeyEvent.KEYCODE_DPAD_UP);
                updateCutButton();
                break;
            case R.id.btn_cursor_right:
                SessionLogHelper.getInstance().onClear();
                if (textBlock && !hasTextAfter) return true;
                sendKeyWithShift(KeyEvent.KEYCODE_DPAD_RIGHT);
                updateCutButton();
                break;
            case R.id.btn_cursor_down:
                SessionLogHelper.getInstance().onClear();
                if (textBlock && !hasTextAfter) return true;
                sendKeyWithShift(KeyEvent.KEYCODE_DPAD_DOWN);
                updateCutButton();
                break;
            default:

                break;
        }
        return true;
    }

    /**
     * Dragging a closed drawer shows state 2, the open-state handle with the up arrow.
     */
    @Override
    public void onScrollStarted() {
        if (!drawerOpened) {
            setDrawerState(2);
        }
    }

    /**
     * Nothing to do here; the open and close callbacks set the final handle state.
     */
    @Override
    public void onScrollEnded() {

    }

    /**
     * Scrolls the clip list to the top, switches the handle to its open state and stores -1 in the
     * guide countdown so the guide is not shown again. Clip counts of at least 5 and at least 15
     * are recorded as separate statistics.
     */
    @Override
    public void onDrawerOpened() {
        recyclerView.scrollToPosition(0);
        drawerOpened = true;

        setDrawerState(1);

        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                "key_residue_degree_will_display_clipboard", -1);
        StatisticUtil.recordId(100531);

        int size = candidates.size();

        if (size >= 5) {
            StatisticUtil.recordId(100534);

            if (size >= 15) {
                StatisticUtil.recordId(100757);
            }
        }
    }

    /**
     * Restores the closed handle and clears drawerOpened so the next drag shows the dragging
     * state.
     */
    @Override
    public void onDrawerClosed() {
        drawerOpened = false;
        setDrawerState(0);

        StatisticUtil.recordId(100532);
    }

    /**
     * State 0 is closed (down layout, up arrow), 1 is open (up layout, down arrow) and 2 is
     * dragging (up layout, up arrow). Every state hides the guide; other values only hide the
     * guide.
     */
    private void setDrawerState(int state) {
        guideLayout.setVisibility(View.GONE);

        switch (state) {
            case 0:
                handleIcon.setImageResource(R.drawable.ic_clipboard_up);
                handleUpLayout.setVisibility(View.INVISIBLE);
                handleDownLayout.setVisibility(View.VISIBLE);

                break;
            case 1:
                handleIcon.setImageResource(R.drawable.ic_clipboard_down);
                handleUpLayout.setVisibility(View.VISIBLE);
                handleDownLayout.setVisibility(View.INVISIBLE);

                break;
            case 2:
                handleIcon.setImageResource(R.drawable.ic_clipboard_up);
                handleUpLayout.setVisibility(View.VISIBLE);
                handleDownLayout.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Commits the tapped clip through the input handler and plays a scale animation on its text;
     * empty items are ignored.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (adapter != null) {
            String candidate = adapter.getItem(position);
            SessionLogHelper.getInstance().onClear();

            if (!TextUtils.isEmpty(candidate)) {
                ((KeyboardInputHandler)ime.controller.inputHandler).commitText(candidate, false, true);
                StatisticUtil.recordId(100533);
                TextView tv = v.findViewById(R.id.text_view);
                tv.startAnimation(EmojiUtils.createScaleAnimation(candidate));
            }
        }
    }

    /**
     * Removes a clip from the database and, only when the database reports at least one deleted
     * row, from the list. Positions outside 0 to count-1 are ignored, such as the -1 a holder
     * reports once it is no longer bound to the adapter.
     */
    @Override
    public void onItemDelete(RecyclerView.ViewHolder vh) {
        if (adapter == null) {
            return;
        }

        int position = vh.getAdapterPosition();
        int count = adapter.getItemCount();

        if (position < 0 || position >= count) {
            return;
        }

        String content = adapter.getItem(position);

        if (!TextUtils.isEmpty(content)) {
            long result = ClipDatabase.getInstance(App.getInstance()).deleteClip(content);
            if (result > 0) {
                candidates.remove(position);
                adapter.notifyItemRemoved(position);
                // The first call rebinds all remaining rows. When the removed row was not the
                // last, the rows from it onward are notified too; for example, deleting position 2
                // of 6 leaves 5 and notifies positions 2 to 4.
                adapter.notifyItemRangeChanged(0, candidates.size());

                int adapterCount = candidates.size();

                if (position != adapterCount) {
                    adapter.notifyItemRangeChanged(position, adapterCount - position);
                }
                StatisticUtil.recordId(100758);
            }
        }
    }

    /**
     * Paints the select button and arrow icons for the current value of selecting. Selection mode
     * uses the highlight background, the selected text color and always-highlighted arrows;
     * otherwise the theme background and pressed-only tints are used. Index i of the chosen icon
     * array goes to directionButtons[i].
     */
    private void updateSelectionState() {
        int bgColor;
        Drawable[] drawables;
        int textColor;

        if (selecting) {
            bgColor = selectedColor;
            drawables = selectedDirectionIcons;
            textColor = selectedTextColor;
        } else {
            bgColor = normalBgColor;
            drawables = normalDirectionIcons;
            textColor = iconColor;
        }
        GradientDrawable bg = (GradientDrawable) selectButton.getBackground();
        bg.setColor(bgColor);
        selectButton.setTextColor(textColor);

        int size = directionButtons.length;
        for (int i = 0; i < size; i++) {
            directionButtons[i].setImageDrawable(drawables[i]);
        }
    }

    /**
     * Reads all clips on a background thread with bolts and handles the result on the UI thread.
     * The field is always replaced by the result, but the adapter receives it only when it is
     * non-empty, so an empty result leaves the adapter's items as they were.
     */
    private void loadCandidates() {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return ClipDatabase.getInstance(App.getInstance()).getClips();
            }
        }).onSuccess(new Continuation<List<String>, Object>() {
            @Override
            public Object then(Task<List<String>> task) throws Exception {
                candidates = task.getResult();

                if (adapter != null && candidates != null && !candidates.isEmpty()) {
                    adapter.setItems(candidates);
                    recyclerView.scrollToPosition(0);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Theme background from the last applyTheme; only its constant state is used, to give the clip
     * list its own copy.
     */
    private Drawable background;

    /**
     * Shows Cut with the cut icon while the editor has a selection, and Select all otherwise; both
     * drawables come from the last applyTheme.
     */
    private void updateCutButton() {
        if(hasSelection) {
            cutOrSelectAllButton.setImageDrawable4ImageView(cutDrawable, false);
            cutOrSelectAllButton.setText4TextView(getResources().getString(R.string.clipboard_cut_text));
        } else {
            cutOrSelectAllButton.setText4TextView(getResources().getString(R.string.clipboard_select_all_text));
            cutOrSelectAllButton.setImageDrawable4ImageView(selectAllDrawable, false);
        }
    }

    /**
     * When an arrow press ends, resets the circle to direction 1 and clears the pressed look set
     * in onClickStart.
     */
    @Override
    public void onClickOver(View view) {
        directionView.setDirection(1);
        view.setPressed(false);
    }

    /**
     * applyTheme only rebuilds colors and drawables, so the cut button and selection visuals are
     * reapplied after it. The direction circle's cached bitmaps are dropped so it redraws with the
     * new colors and no highlighted sector.
     */
    @Override
    public void onThemeChanged(ThemeApi theme) {
        boolean isLandScape = DisplayUtils.isLandscape(App.getInstance());
        applyTheme(isLandScape, theme);
        updateCutButton();
        updateSelectionState();
        if (directionView != null) {
            directionView.clearBitmapCache();
            directionView.setDirection(1);
        }
    }

    /**
     * Only CLIP_CHANGED, the reason registered on attach, reloads the clip list; other reasons are
     * ignored.
     */
    @Override
    public void onDispose(DisposeReason reason) {
        if (reason == DisposeReason.CLIP_CHANGED) {
            loadCandidates();
        }
    }
}
