/*
 * Shows suggestions from a given index onward as a vertical list in a dialog anchored to the
 * bottom of the keyboard window, exactly as tall as the main keyboard. The adapter gets the scroll
 * callback at construction and the keyboard as its key listener through setKeyboard. Theme changes
 * are received only between attach and detach, and they set the list background and divider color.
 * show() sizes the window and ties it to the main keyboard's token before the base show. A click
 * on the root view or loss of window focus dismisses it, but touches outside do not.
 */
package com.baidu.alredor.inputview.suggestions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.widget.RecycleViewDividerLine;

import app.context.FeatureGate;
import app.view.state.ViewAttachState;
import app.suggestion.InputViewRegistry;

import java.util.ArrayList;

public final class SuggestionListDialog extends Dialog implements View.OnClickListener, ThemeManager2.ThemeChangeListener {
    private SuggestionListCNRecyclerView recyclerView;
    private SuggestionLineAdapter adapter;
    private SuggestionScrollCallback callback;
    private RecycleViewDividerLine dividerLine;
    /**
     * Set only when the theme has no color resource for the list. If it is non-null on detach, the
     * keyboard container's background is cleared and the container is made visible again.
     */
    private Drawable backgroundDrawable;
    View rootView;

    public SuggestionListDialog(@NonNull Context context, SuggestionScrollCallback callback) {
        super(context, R.style.dialogNoTitle);

        this.callback = callback;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_suggestion_list_cn, null);
        rootView.setOnClickListener(this);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        recyclerView = (SuggestionListCNRecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SuggestionLineAdapter(context, this.callback);
        recyclerView.setAdapter(adapter);

        dividerLine = new RecycleViewDividerLine();

        // 4dp of bottom padding under the last row. The gray is a placeholder until a theme is
        // applied.
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dipToPx(getContext(), 4.0F));
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));
    }

    public final void setKeyboard(@NonNull com.android.inputmethod.keyboard.Keyboard2 keyboard) {
        // Replaces any key listener the adapter held before.
        adapter.keyListener = keyboard;
    }

    /**
     * Builds a new Dictionary from the items from start up to suggestions.size(), so the list shows
     * only the tail. A start at or past that bound gives an empty list. The last constructor
     * argument is carried over from suggestions.type.
     */
    public final void setSuggestions(Dictionary suggestions, int start) {
        ArrayList<Dictionary.DictionaryWord> list = new ArrayList<>();
        // For example, 10 words with start 3 copy indices 3 through 9, giving 7 rows.
        for (int i = start; i < suggestions.size(); i++) {
            list.add(suggestions.getWord(i));
        }

        Dictionary dictionary = new Dictionary(list, false, false, suggestions.type);

        adapter.suggestions = dictionary;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so theme updates apply only while the
        // dialog is attached.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThemeManager2.getInstance().removeThemeChangeListener(this);
        if (backgroundDrawable != null) {
            KeyboardContainer container = (KeyboardContainer) InputViewRegistry.getInstance().keyboardRegion.findViewById(R.id.keyboard_view_container);
            if (container != null) {
                container.setBackgroundDrawable(null);
                container.setVisible(true);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Unlike EmotionListDialog, the primary view is removed only after a click other than on
        // the strip, and only when the key view is flagged as attached.
        if (id == R.id.top_container) {
            return;
        }

        if (isShowing()) {
            dismiss();
        }
        if (ViewAttachState.getInstance().keyViewAttached) {
            InputViewRegistry.getInstance().removePrimaryView();
        }
    }

    @Override
    public final void onThemeChanged(ThemeApi theme) {
        if (theme == null) {
            return;
        }

        // A nonzero id takes the color path and leaves backgroundDrawable null, so detach skips
        // the container reset. A zero id falls back to the theme drawable.
        int res = theme.getResourceId("convenient", "background");
        if (res != 0) {
            recyclerView.setBackgroundColor(res);
        } else {
            backgroundDrawable = theme.getDrawable("convenient", "background");
            recyclerView.setBackgroundDrawable(backgroundDrawable);
        }

        dividerLine.setColor(theme.getResourceId("convenient", "delete_background"));
    }

    @Override
    public final void show() {
        // Each show starts at the top of the list.
        recyclerView.scrollToPosition(0);

        final Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(0);

            MainKeyboardView mainKeyboardView = InputViewRegistry.getInstance().mainKeyboardView;

            final WindowManager.LayoutParams attributes = window.getAttributes();
            // The keyboard view's token places this dialog on the keyboard's window.
            attributes.token = mainKeyboardView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            attributes.gravity = Gravity.BOTTOM;
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            attributes.width = KeyboardHeightManager.getScreenWidth(getContext());
            // Only the main keyboard height, with no bottom-padding strip added, unlike
            // EmotionListDialog.
            attributes.height = KeyboardHeightManager.getMainKeyboardHeight(getContext());
            window.setAttributes(attributes);

            // Edited in place so the root matches the window size computed above.
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = attributes.height;
            params.width = attributes.width;

            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the offset is applied once, after the first layout pass.
                    window.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int[] locations = new int[2];
                    window.getDecorView().getLocationOnScreen(locations);

                    // Gap between the dialog's bottom edge and the navigation bar
                    int bottom = DisplayUtils.getScreenHeight() - locations[1] - window.getDecorView().getHeight();
                    bottom -= DisplayUtils.getNavigationBarHeight(FeatureGate.appContext);

                    boolean isLandscape = DisplayUtils.isLandscape(FeatureGate.appContext);
                    if (isLandscape) {
                        // In landscape y always cancels the gap. For example, a 2000px screen
                        // with the decor at 1200 and 700 tall gives 100. Subtracting an 80px
                        // navigation bar leaves 20, so y is -20.
                        attributes.y = -bottom;
                        window.setAttributes(attributes);
                    } else if (bottom > 0) {
                        attributes.y = -bottom;
                        window.setAttributes(attributes);
                    }
                }
            });
        }

        super.show();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus dismisses the dialog. Any exception thrown while dismissing is caught and
        // ignored.
        if (!hasFocus) {
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

}
