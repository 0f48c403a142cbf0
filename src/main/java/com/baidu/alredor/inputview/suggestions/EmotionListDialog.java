/*
 * Shows the current suggestions as a vertical list in a dialog anchored to the bottom of the
 * keyboard window. Above the list is a strip as tall as the keyboard's bottom padding. While
 * attached, it hides the MainSuggestionView it was built with and gives that view the adapter's
 * suggestions. It shows that view again on detach. Theme changes are received only between attach
 * and detach, and they color the strip, list, divider and arrow icon. show() sizes the window and
 * ties it to the main keyboard's token before the base show. A click on the root view or arrow
 * button, a touch outside, or loss of window focus dismisses it.
 */
package com.baidu.alredor.inputview.suggestions;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.RecycleViewDividerLine;

import app.context.FeatureGate;
import app.view.state.ViewAttachState;
import app.suggestion.InputViewRegistry;
import app.suggestion.SuggestionRouter;
import app.suggestion.state.SuggestionStateManager;

public final class EmotionListDialog extends Dialog implements View.OnClickListener, ThemeManager2.ThemeChangeListener {
    RecyclerView recyclerView;
    public SuggestionGridAdapter adapter;
    private MainSuggestionView suggestionView;
    private ImageView emotionButton;
    View rootView;
    View topContainer;
    private RecycleViewDividerLine dividerLine;
    /**
     * Set only when the theme has no color resource for the list. If it is non-null on detach, the
     * keyboard container's background is cleared and the container is made visible again.
     */
    private Drawable recyclerBackground;
    /**
     * Last strip drawable from the theme. If it is non-null on detach, the candidate background
     * state is reset.
     */
    private Drawable candidateBackground;

    public EmotionListDialog(@NonNull Context context, MainSuggestionView view) {
        super(context, R.style.dialogNoTitle);
        this.suggestionView = view;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_emotion_list, null);
        rootView.setOnClickListener(this);
        setContentView(rootView);
        // Touches outside the window cancel this dialog, unlike SuggestionListDialog, which turns
        // this off.
        setCanceledOnTouchOutside(true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SuggestionGridAdapter(context);
        recyclerView.setAdapter(adapter);

        dividerLine = new RecycleViewDividerLine();
        recyclerView.addItemDecoration(dividerLine);

        recyclerView.setPadding(0, 0, 0, 0);
        // Placeholder gray shown until onThemeChanged sets the list background.
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));

        emotionButton = (ImageView) findViewById(R.id.emotion_button);
        emotionButton.setOnClickListener(this);

        topContainer = findViewById(R.id.top_container);
        // The strip spans the screen width and is as tall as the bottom padding, which is the same
        // extra height show() adds to the window.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(KeyboardHeightManager.getScreenWidth(context), KeyboardHeightManager.getBottomPadding(context));
        topContainer.setLayoutParams(params);
        topContainer.setOnClickListener(this);
    }

    /**
     * Stores the reference as given and redraws the list. Call it before show so that
     * onAttachedToWindow passes these same words to the suggestion view.
     */
    public final void setSuggestions(Dictionary suggestions) {
        adapter.suggestions = suggestions;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the removal in onDetachedFromWindow, so theme updates apply only while the
        // dialog is attached.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        if (suggestionView != null) {
            // INVISIBLE rather than GONE, so the view keeps its layout space while hidden.
            suggestionView.setVisibility(View.INVISIBLE);
            suggestionView.setSuggestions(adapter.suggestions);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ThemeManager2.getInstance().removeThemeChangeListener(this);
        if (suggestionView != null) {
            suggestionView.setVisibility(View.VISIBLE);
        }
        // The background fields act as flags here: each cleanup runs only if onThemeChanged stored
        // a drawable.
        if (recyclerBackground != null) {
            KeyboardContainer container = (KeyboardContainer) InputViewRegistry.getInstance().keyboardRegion.findViewById(R.id.keyboard_view_container);
            if (container != null) {
                container.setBackgroundDrawable(null);
                container.setVisible(true);
            }
        }
        if (candidateBackground != null) {
            InputViewRegistry.getInstance();
            // The candidate background is reset only when a suggestion state exists.
            if (SuggestionRouter.getSuggestionState() != null) {
                SuggestionStateManager.clearCandidateBackground();
                SuggestionStateManager.setCandidateWithoutBackground();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // This runs for every click, including one on the strip, before the strip check returns.
        if (ViewAttachState.getInstance().secondViewAttached) {
            InputViewRegistry.getInstance().removeSecondaryView();
        }
        if (id == R.id.top_container) {
            return;
        }

        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public final void onThemeChanged(ThemeApi theme) {
        if (theme == null) {
            return;
        }
        candidateBackground = theme.getDrawable("candidate", "background");
        topContainer.setBackgroundDrawable(candidateBackground);

        // A nonzero id takes the color path and leaves recyclerBackground null, so detach skips
        // the container reset. A zero id falls back to the theme drawable.
        int res = theme.getResourceId("convenient", "background");
        if (res != 0) {
            recyclerView.setBackgroundColor(res);
        } else {
            recyclerBackground = theme.getDrawable("convenient", "background");
            recyclerView.setBackgroundDrawable(recyclerBackground);
        }

        dividerLine.setColor(theme.getResourceId("convenient", "delete_background"));

        ColorStateList list = theme.getColorStateList("candidate", "suggestion_text_color");
        // Both reads give 0 when the theme list has no color for that state.
        int normal = list.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
        int selected = list.getColorForState(new int[]{android.R.attr.state_selected}, 0);
        // Rebuilds the list so pressed maps to the selected color and any other enabled state maps
        // to the normal one. Pressed must come first because the first matching state set wins.
        list = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_enabled}}, new int[]{selected, normal});
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_arrow_up);
        Drawable d = new ColorFilterStateListDrawable(drawable, list);
        emotionButton.setImageDrawable(d);
    }

    @Override
    public final void show() {
        // Each show starts at the top of the list.
        recyclerView.scrollToPosition(0);

        final Window window = getWindow();
        if (window != null) {
            // Zero turns off window animations.
            window.setWindowAnimations(0);

            MainKeyboardView mainKeyboardView = InputViewRegistry.getInstance().mainKeyboardView;

            final WindowManager.LayoutParams attributes = window.getAttributes();
            // The keyboard view's token places this dialog on the keyboard's window.
            attributes.token = mainKeyboardView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            attributes.gravity = Gravity.BOTTOM;
            attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            attributes.width = KeyboardHeightManager.getScreenWidth(getContext());
            // Height covers the keyboard plus the strip. For example, a 700px keyboard with 60px
            // padding gives 760.
            attributes.height = KeyboardHeightManager.getMainKeyboardHeight(getContext()) + KeyboardHeightManager.getBottomPadding(getContext());
            window.setAttributes(attributes);

            // These params are edited in place to match the window size computed above.
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = attributes.height;
            params.width = attributes.width;

            ViewGroup.LayoutParams stripParams = topContainer.getLayoutParams();
            stripParams.height = KeyboardHeightManager.getBottomPadding(getContext());
            stripParams.width = attributes.width;

            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the offset is computed once, after the first layout pass.
                    window.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int[] locations = new int[2];
                    window.getDecorView().getLocationOnScreen(locations);

                    // Gap between the dialog's bottom edge and the navigation bar
                    int bottom = DisplayUtils.getScreenHeight() - locations[1] - window.getDecorView().getHeight();
                    bottom -= DisplayUtils.getNavigationBarHeight(FeatureGate.appContext);

                    boolean isLandscape = DisplayUtils.isLandscape(FeatureGate.appContext);
                    if (isLandscape) {
                        // In landscape y always cancels the gap, moving the window up or down. In
                        // portrait it is set only when the gap is positive.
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
