/*
 * Runs a search popup above the keyboard anchor, with a text field, a suggestion list, a
 * search-engine picker, clear and close buttons and a dimming mask. Typing goes through the text
 * watcher to the presenter's onSearchInput; the presenter answers through showSuggestions, which
 * is queued on messageHandler before the adapter's items are replaced. openSearch sets searchType,
 * loads the engine config, shows the window and can prefill a word; dismiss undoes the
 * input-connection, preference and presenter state that opening set up. The presenter must be
 * attached before the popup is shown, inflated or dismissed, since those paths dereference it
 * without a null check.
 */
package com.baidu.simeji.plutus.business.popup;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.MvpPresenter;
import com.baidu.simeji.plutus.business.SearchEnginePresenter;
import com.baidu.simeji.plutus.business.SearchSugContract;
import com.baidu.simeji.plutus.business.adapter.SearchSuggestionAdapter;
import com.baidu.simeji.plutus.business.history.SharedPrefHistoryStore;
import com.baidu.simeji.plutus.business.suggestion.SearchSug;
import com.baidu.simeji.plutus.business.widget.PlutusSearchEditText;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.searchengine.SearchEngine;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.bumptech.glide.Glide;
import com.zalbetia.R;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Acts as the presenter's view, as the click and window-dismiss listener for its own widgets, and
 * as the listener for the engine menu it opens.
 */
public final class SearchSuggestionPopup extends PopupController implements
        View.OnClickListener,
        PopupWindow.OnDismissListener,
        SearchSugContract.SearchSugView,
        SearchEnginePopup.PopupListener {
    /**
     * Assigned only through attachPresenter, and used unguarded by inflateContent, show, dismiss
     * and the text watcher.
     */
    public SearchSugContract.SearchSugPresenter presenter;
    public PlutusSearchEditText searchEditText;
    private ObjectAnimator rotateAnimator;
    private ImageView closeButton;
    private ImageView clearButton;
    private ImageView loadingIcon;
    private View maskView;
    ViewGroup searchBackground;
    private RecyclerView suggestionList;
    private SearchSuggestionAdapter adapter;
    /**
     * Receives onReset from every show and onClose from every dismiss; may be null.
     */
    public SearchPopupListener listener;
    private LinearLayout engineLayout;
    private ImageView engineChooseIcon;
    private ImageView searchTypeIcon;
    /**
     * Held softly, so the engine menu can be collected between uses; onClick rebuilds it when the
     * reference is empty, and dismiss drops it.
     */
    private SoftReference<PopupControl> engineMenuRef;
    private SearchEngine searchEngine;
    /**
     * Built without a Looper, so the handler runs on the thread that created the popup, and
     * dismiss can drop suggestion updates still waiting in its queue.
     */
    @SuppressWarnings("unchecked")
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // What 1 is the only message kind, posted by showSuggestions; other values are
            // consumed and ignored.
            switch (message.what) {
                case 1:
                    if (adapter != null && suggestionList != null) {
                        List<Object> itemList = (List<Object>) message.obj;
                        // The first result list is adopted as the adapter's own list; later
                        // results are copied into that same list after clearing it.
                        if (adapter.items == null) {
                            adapter.items = itemList;
                        } else {
                            adapter.items.clear();
                            adapter.items.addAll(itemList);
                        }
                        adapter.notifyDataSetChanged();
                        // Scrolls back to the top so each new result set starts at its first
                        // entry.
                        suggestionList.smoothScrollToPosition(0);
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * Default 0; value 1 hides the engine picker and suggestion list, uses the GIF search hint and
     * applies the theme background, and close sets it back to 0.
     */
    public int searchType = 0;
    /**
     * Set by setSugVisible and read only while the content is inflated, so a change shows up only
     * on the next inflation.
     */
    private boolean engineClickable = false;
    public boolean pendingShow = false;

    @Override
    public void attachPresenter(SearchSugContract.SearchSugPresenter presenter) {
        this.presenter = (SearchSugContract.SearchSugPresenter) presenter;
    }

    /**
     * Hands this view to a new SearchEnginePresenter; the presenter field itself is only filled
     * through attachPresenter.
     */
    public SearchSuggestionPopup(View anchor) {
        super(anchor.getContext(), anchor);
        new SearchEnginePresenter(this);
    }

    @Override
    protected final View inflateContent(LayoutInflater inflater) {
        // Inflated with no parent, because the popup window hosts the view.
        View contentView = inflater.inflate(R.layout.poplayout_search_suggestions, null);
        searchTypeIcon = (ImageView) contentView.findViewById(R.id.iv_web_search_type);
        searchEditText = (PlutusSearchEditText) contentView.findViewById(R.id.et_web_search);
        engineLayout = (LinearLayout) contentView.findViewById(R.id.ll_web_search_engine);
        engineLayout.setOnClickListener(this);
        engineChooseIcon = (ImageView) contentView.findViewById(R.id.iv_web_engine_choose);
        searchEditText.setLongClickable(false);
        searchEditText.requestFocus();
        // Registered here for the first inflation; show removes and re-adds the same watcher so it
        // is never attached twice.
        searchEditText.addTextChangedListener(textWatcher);
        clearButton = (ImageView) contentView.findViewById(R.id.iv_web_search_content_clear);
        clearButton.setVisibility(View.GONE);
        loadingIcon = (ImageView) contentView.findViewById(R.id.iv_web_search_content_loading);
        loadingIcon.setVisibility(View.GONE);
        maskView = contentView.findViewById(R.id.v_plutus_search_mask);
        maskView.setOnClickListener(this);
        maskView.setVisibility(View.INVISIBLE);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_web_search_close);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchBackground = (ViewGroup) contentView.findViewById(R.id.vg_plutus_search_bg);
        adapter = new SearchSuggestionAdapter(context, this);
        suggestionList = (RecyclerView) contentView.findViewById(R.id.recycler_google_sug);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        suggestionList.setLayoutManager(layoutManager);
        suggestionList.setAdapter(adapter);
        // Seeds the presenter with the current mode and the field's starting text, which is
        // usually empty right after inflation.
        presenter.setSugIndex(searchType);
        presenter.onSearchInput(searchEditText.getText().toString());
        // Theming applies only in mode 1 and only when a current theme is loaded.
        if (searchType == 1) {
            ThemeApi themeData = ThemeManager2.getInstance().currentTheme;
            if (themeData != null) {
                ThemeManager2 manager = ThemeManager2.getInstance();
                int themeType = manager.getThemeType();
                // For theme types 2 and 5 the search background color is sampled from the keyboard
                // background bitmap, not read from the theme.
                if (themeType == 2
                        || themeType == 5) {
                    Drawable backgroundDrawable = themeData.getDrawable("keyboard", "background");
                    // 获取背景颜色
                    if (backgroundDrawable != null && backgroundDrawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                        if (bitmap != null) {
                            Palette.Builder builder = Palette.from(bitmap);
                            // Palette runs asynchronously, so the background is recolored a moment
                            // after the view appears.
                            builder.generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    int backgroundColor;
                                    Palette.Swatch swatch = palette.getSwatchForTarget(Target.LIGHT_MUTED);
                                    // 颜色提取
                                    if (swatch != null) {
                                        backgroundColor = swatch.getRgb();
                                    } else {
                                        backgroundColor = Color.BLACK;
                                    }
                                    searchBackground.setBackgroundColor(backgroundColor);
                                }
                            });
                        }
                    }
                } else {
                    // setBackground exists from API 16; older devices use the deprecated
                    // setBackgroundDrawable with the same fallback logic.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Drawable backgroundDrawable = themeData.getDrawable("convenient", "background");
                        if (backgroundDrawable != null) {
                            searchBackground.setBackground(backgroundDrawable);
                        } else {
                            int backgroundColor = themeData.getResourceId("candidate", "background");
                            // Color.alpha(0xFF000000) is 255, so only translucent values are
                            // applied: 0x80FFFFFF has alpha 128 and is used, while an opaque
                            // 0xFFFFFFFF is skipped and the layout background stays.
                            if (Color.alpha(backgroundColor) < Color.alpha(0xFF000000)) {
                                searchBackground.setBackgroundColor(backgroundColor);
                            }
                        }
                    } else {
                        Drawable backgroundDrawable = themeData.getDrawable("convenient", "background");
                        if (backgroundDrawable != null) {
                            searchBackground.setBackgroundDrawable(backgroundDrawable);
                        } else {
                            int backgroundColor = themeData.getResourceId("candidate", "background");
                            if (Color.alpha(backgroundColor) < Color.alpha(0xFF000000)) {
                                searchBackground.setBackgroundColor(backgroundColor);
                            }
                        }
                    }
                }
                int color = themeData.getResourceId("convenient", "setting_icon_color");
                // Both the pressed state and the default state map to the same themed color, so
                // the back icon is tinted evenly and does not change when pressed.
                ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[]{}}, new int[]{color, color});
                Drawable drawable = context.getResources().getDrawable(R.drawable.plutus_search_back);
                ColorFilterStateListDrawable colorDrawable = new ColorFilterStateListDrawable(drawable, colorStateList);
                closeButton.setImageDrawable(colorDrawable);
            }
        }
        // The engine may still be null on the first inflation; showEngine applies it later once it
        // arrives.
        if (searchEngine != null) {
            if (searchType == 1) {
                engineLayout.setVisibility(View.GONE);
                searchEditText.setHint(context.getResources().getString(R.string.candidate_gif_search_tips));
            } else {
                engineLayout.setVisibility(View.VISIBLE);
                searchEditText.setHint("Search");
                // An engine without an image URL falls back to its bundled icon resource.
                if (TextUtils.isEmpty(searchEngine.imageUrl)) {
                    Glide
                            .with(context)
                            .load(Integer.valueOf(searchEngine.iconRes))
                            .into(searchTypeIcon);
                } else {
                    Glide
                            .with(context)
                            .load(searchEngine.imageUrl)
                            .into(searchTypeIcon);
                }
            }
        }
        // Only a clickable engine row shows the dropdown arrow and opens the engine menu.
        if (engineClickable) {
            engineLayout.setOnClickListener(this);
            engineChooseIcon.setVisibility(View.VISIBLE);
        } else {
            engineLayout.setOnClickListener(null);
            engineChooseIcon.setVisibility(View.GONE);
        }
        // Posted so the background has been measured: it slides up from one full height below its
        // place to 0 while the mask fades in over the same 300 ms.
        searchEditText.post(new Runnable() {
            @Override
            public void run() {
                if (searchBackground != null) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(searchBackground, "translationY", searchBackground.getMeasuredHeight(), 0);
                    animator.setDuration(300);
                    animator.start();
                }
                if (maskView != null) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1);
                    animator.setDuration(300);
                    animator.start();
                    maskView.setVisibility(View.VISIBLE);
                }
            }
        });
        return contentView;
    }

    @Override
    protected final void createPopup() {
        // The base class may leave popup null, so the window type is set only when a window
        // exists.
        super.createPopup();
        if (popup != null) {
            // API 23 adds a public setter; older versions write the private field by reflection,
            // and any failure leaves the default type in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                popup.setWindowLayoutType(1001);
            } else {
                try {
                    Field windowLayoutType = PopupWindow.class.getDeclaredField("mWindowLayoutType");
                    windowLayoutType.setAccessible(true);
                    windowLayoutType.set(popup, 1001);
                } catch (Exception ignored) {
                }
            }
        }
        // Routes the window's own dismissal to onDismiss, which stops the loading spinner.
        popup.setOnDismissListener(this);
    }

    @Override
    protected void updateBounds() {
        // Covers the full screen width from the top of the window down to the anchor's top; for
        // example, a 1080 px screen with the anchor at y 1200 gives bounds (0, 0, 1080, 1200).
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = getWindowTop();
        bounds = new Rect(0, 0, width, height);
    }

    @Override
    public void show(int gravity) {
        super.show(gravity);
        if (searchEditText != null) {
            // Removing first keeps a single registration when the popup is shown again.
            searchEditText.removeTextChangedListener(textWatcher);
            searchEditText.addTextChangedListener(textWatcher);
            searchEditText.requestFocus();
        }
        if (clearButton != null) {
            // Hidden here, so any text set after showing makes the watcher reveal the button
            // again.
            clearButton.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onReset();
        }
        if (suggestionList != null) {
            // Mode 1 hides both the suggestion list and the engine row on every show.
            if (searchType == 1) {
                suggestionList.setVisibility(View.GONE);
                engineLayout.setVisibility(View.GONE);
            } else {
                suggestionList.setVisibility(View.VISIBLE);
                engineLayout.setVisibility(View.VISIBLE);
            }
        }
        // Called after the widgets are reset; the presenter is always touched, while the widgets
        // may not yet exist.
        presenter.clearInput();
    }

    public void openSearch(int type, String word) {
        searchType = type;
        // Only the concrete SearchEnginePresenter can reload the engine config, which later
        // reaches showEngine.
        if (presenter != null && presenter instanceof SearchEnginePresenter) {
            ((SearchEnginePresenter) presenter).loadEngineConfig();
        }
        if (searchType == 1) {
            // This flag stays true while a mode 1 search is open, and dismiss always clears it.
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "gif_search_icon_hide",
                    true);
        }
        // Shown before any text is set, so a prefilled word passes through the watcher to the
        // presenter and makes the clear button visible.
        show(Gravity.TOP);
        if (searchEditText != null) {
            if (!TextUtils.isEmpty(word)) {
                searchEditText.setText(word);
                // Puts the cursor after the prefilled word so typing continues from its end.
                searchEditText.setSelection(word.length());
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                if (ime != null) {
                    ime.getComposingState().setMode(1);
                }
            }
            // Marks the field as the active input target and rebinds the connection; dismiss
            // reverses both steps.
            searchEditText.searchActive = true;
            searchEditText.updateInputConnection();
        }
    }

    @Override
    public void dismiss() {
        // Drops queued suggestion messages so the adapter isn't updated after the popup closes.
        messageHandler.removeCallbacksAndMessages(null);
        // The engine menu is closed together with the search popup, and its cached reference is
        // cleared.
        if (engineMenuRef != null) {
            PopupControl menuControl = engineMenuRef.get();
            if (menuControl != null && menuControl.isShowing()) {
                menuControl.dismiss();
            }
            engineMenuRef = null;
        }
        if (searchEditText != null) {
            searchEditText.removeTextChangedListener(textWatcher);
            searchEditText.searchActive = false;
            searchEditText.updateInputConnection();
        }
        // Restores the input state before releasing the presenter, because restoreInput still
        // needs a live presenter.
        presenter.restoreInput();
        presenter.release();
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "gif_search_icon_hide",
                false);
        if (listener != null) {
            listener.onClose();
        }
        // The window is closed last, after every listener and preference update has run.
        super.dismiss();
    }

    public final void refreshPopupHeight() {
        // Posted to the anchor so its position is read after the pending layout pass, then the
        // stored bounds and the window height are updated to match.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (bounds != null && popup != null) {
                    int height = getWindowTop();
                    if (height != searchType) {
                        bounds.bottom = height;
                        popup.update(bounds.right, height);
                    }
                }
            }
        });
    }

    /**
     * Returns the anchor's y offset within its window, which serves as the popup's height.
     */
    private int getWindowTop() {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        return location[1];
    }

    /**
     * Each edit toggles the clear button by text length and forwards the full text to the
     * presenter; a null Editable is ignored.
     */
    private TextWatcher textWatcher = new PlutusSearchEditText.TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                String word = s.toString();
                clearButton.setVisibility(word.length() > 0 ? View.VISIBLE : View.GONE);
                presenter.onSearchInput(word);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing through the back button and through the mask runs the same path, but each
            // records its own statistic id.
            case R.id.iv_web_search_close:
                StatisticUtil.recordId(100698);
                close();
                break;
            case R.id.iv_plutus_search_gif_icon:
                break;
            case R.id.iv_web_search_content_clear:
                // Clearing the text fires the watcher, which hides the clear button and sends an
                // empty query to the presenter.
                searchEditText.setText("");
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                if (ime != null) {
                    // Resets the IME's composing state so no partial composition survives the
                    // cleared field.
                    ime.getComposingState().resetState();
                }
                presenter.restoreInput();
                StatisticUtil.recordId(100705);
                break;
            case R.id.ll_web_search_engine:
                // Reuses the cached menu while the soft reference still holds it; otherwise a new
                // one is built and cached.
                if (engineMenuRef != null) {
                    PopupControl popupControl = engineMenuRef.get();
                    if (popupControl != null) {
                        popupControl.show(Gravity.START | Gravity.TOP);
                        break;
                    }
                }
                PopupControl popupControl = new SearchEnginePopup(context, anchorView, searchTypeIcon, engineChooseIcon, presenter, this);
                engineMenuRef = new SoftReference<>(popupControl);
                popupControl.show(Gravity.START | Gravity.TOP);
                break;
            case R.id.ll_web_search_word:
                // The row's tag carries either a suggestion or a history item; untagged rows do
                // nothing.
                Object tag = v.getTag();
                if (tag != null) {
                    loadingIcon.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    // Starts a spinner of 500 ms per turn that repeats without end (-1) until
                    // onDismiss cancels it; the clear button is hidden meanwhile.
                    rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
                    rotateAnimator.setDuration(500);
                    rotateAnimator.setRepeatCount(-1);
                    rotateAnimator.start();
                    if (tag instanceof SearchSug) {
                        SearchSug sug = (SearchSug) tag;
                        String word = sug.getDisplayWord();
                        presenter.submitSearch(word);
                        // The click is reported as 1 when the suggestion index is 0 and as 3
                        // otherwise; for example, index 0 reports 1 and index 2 reports 3.
                        sug.reportClick(presenter.getSugIndex() == 0 ? 1 : 3);
                    } else if (tag instanceof SharedPrefHistoryStore.HistoryItem) {
                        SharedPrefHistoryStore.HistoryItem history = (SharedPrefHistoryStore.HistoryItem) tag;
                        String keyword = history.word;
                        presenter.submitSearch(keyword);
                    }
                }
                break;
            case R.id.v_plutus_search_mask:
                StatisticUtil.recordId(100697);
                close();
                break;
        }
    }

    public void close() {
        // Resetting the mode before dismissing means the next open starts in the default mode
        // unless openSearch sets another.
        searchType = 0;
        dismiss();
        // Hands the keyboard area back to view type 0 once the popup has closed.
        InputViewSwitcher.getInstance().setViewType(0, true);
    }

    @Override
    public void showEngine(SearchEngine engine) {
        // The engine is stored even before the views exist, so inflateContent can apply it later;
        // the early return covers a call made before inflation.
        this.searchEngine = engine;
        if (searchTypeIcon == null || searchEngine == null) {
            return;
        }
        if (searchType == 1) {
            engineLayout.setVisibility(View.GONE);
            searchEditText.setHint(context.getResources().getString(R.string.candidate_gif_search_tips));
        } else {
            engineLayout.setVisibility(View.VISIBLE);
            searchEditText.setHint("Search");
            if (TextUtils.isEmpty(this.searchEngine.imageUrl)) {
                Glide
                        .with(context)
                        .load(Integer.valueOf(this.searchEngine.iconRes))
                        .into(searchTypeIcon);
            } else {
                Glide
                        .with(context)
                        .load(this.searchEngine.imageUrl)
                        .into(searchTypeIcon);
            }
        }
    }

    @Override
    public void showSuggestions(List<Object> suggestions) {
        // Queued instead of applied directly, so the adapter is changed on the handler's thread
        // and dismiss can cancel a pending update.
        Message message = messageHandler.obtainMessage();
        message.what = 1;
        message.obj = suggestions;
        messageHandler.sendMessage(message);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setSugVisible(boolean visible) {
        // Only stored; the engine row's clickability and arrow change on the next inflation.
        this.engineClickable = visible;
    }

    @Override
    public void onDismissed() {
        if (engineLayout != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    engineLayout.setOnClickListener(SearchSuggestionPopup.this);
                }
            }, 100);
        }
    }

    @Override
    public void onShown() {
        if (engineLayout != null) {
            engineLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onDismiss() {
        loadingIcon.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Lets the host react to the popup: onReset runs on each show and onClose runs on each
     * dismiss.
     */
    public interface SearchPopupListener {
        void onClose();

        void onReset();
    }
}
