/*
 * Shows a list of emoticons in a dialog window laid over the keyboard. The window is attached
 * through the main keyboard view's window token, sits at the bottom of the screen, and is as tall
 * as the keyboard plus the bottom padding. While attached, it hides the anchor view and listens
 * for theme changes, which recolor the top strip, the list background, the dividers and the arrow
 * button. Tapping the arrow or the content root dismisses it, and so does losing window focus;
 * taps on the top strip are ignored. On detach, it shows the anchor again and resets the keyboard
 * and candidate containers when the theme supplied their backgrounds.
 */
package com.baidu.alredor.emotion;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.candidate.CandidateContainer;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.RecycleViewDividerLine;
import com.zalbetia.R;

public final class EmotionListDialog extends Dialog implements View.OnClickListener, ThemeManager2.ThemeChangeListener {

    private View contentView;
    EmotionAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView emotionButton;
    private RecycleViewDividerLine dividerLine;
    private View topContainer;
    /**
     * May be null. It is hidden while the dialog is attached and shown again on detach.
     */
    private View anchorView;
    /**
     * Non-null only after a theme is applied. When set, onDetachedFromWindow resets the candidate
     * container.
     */
    private Drawable candidateBackground;
    /**
     * Set only when the theme has no convenient background value. When set, onDetachedFromWindow
     * resets the keyboard container.
     */
    private Drawable convenientBackground;

    public EmotionListDialog(@NonNull Context context, View anchorView) {
        super(context, R.style.dialogNoTitle);
        this.anchorView = anchorView;

        // Inflated without a parent. Its layout params exist only after setContentView adds it,
        // and show relies on them when resizing.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_emotion_list, null);
        contentView.setOnClickListener(this);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new EmotionAdapter(context);
        recyclerView.setAdapter(adapter);

        dividerLine = new RecycleViewDividerLine();
        recyclerView.addItemDecoration(dividerLine);

        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));

        emotionButton = (ImageView) findViewById(R.id.emotion_button);
        emotionButton.setOnClickListener(this);

        topContainer = findViewById(R.id.top_container);
        // The top strip spans the screen width, and its height is the keyboard's bottom padding.
        // show applies the same sizes again each time.
        topContainer.setLayoutParams(new LinearLayout.LayoutParams(KeyboardHeightManager.getScreenWidth(context), KeyboardHeightManager.getBottomPadding(context)));
        topContainer.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered here and removed on detach, so it is active only while the
        // dialog is in a window.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
        if (anchorView != null) {
            anchorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }

        if (convenientBackground != null) {
            // The container is found through the shared InputViewSwitcher, and a missing view is
            // skipped.
            KeyboardContainer containerView = (KeyboardContainer) InputViewSwitcher.getInstance().keyboardRegion.findViewById(R.id.keyboard_view_container);
            if (containerView != null) {
                containerView.setBackgroundDrawable(null);
                containerView.setVisible(true);
            }
        }
        if (candidateBackground != null) {
            CandidateContainer candidateContainer = InputViewSwitcher.getInstance().candidateController.candidateContainer;
            if (candidateContainer != null) {
                candidateContainer.setBackgroundDrawable(null);
                candidateContainer.setVisible(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emotion_button:
                StatisticUtil.recordId(100394);
                break;
            case R.id.top_container:
                // 点击顶部区域不关闭
                return;
            default:
                break;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        if (theme != null) {
            candidateBackground = theme.getDrawable("candidate", "background");
            topContainer.setBackgroundDrawable(candidateBackground);

            int colorConvBg = theme.getResourceId("convenient", "background");
            // A non-zero value from getResourceId is used directly as the background color. If the
            // value is 0, the theme drawable is used instead, and that drawable is recorded in
            // convenientBackground.
            if (colorConvBg != 0) {
                recyclerView.setBackgroundColor(colorConvBg);
            } else {
                convenientBackground = theme.getDrawable("convenient", "background");
                recyclerView.setBackgroundDrawable(convenientBackground);
            }

            int backgroundColor = theme.getResourceId("convenient", "delete_background");
            dividerLine.setColor(backgroundColor);

            ColorStateList textColorList = theme.getColorStateList("candidate", "suggestion_text_color");
            // Builds a two-state list: the pressed state uses the theme's selected color, and any
            // other enabled state uses the enabled color. A color the theme does not define
            // becomes 0. The theme must return a non-null list here.
            int normalColor = textColorList.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
            int selectedColor = textColorList.getColorForState(new int[]{android.R.attr.state_selected}, 0);
            int pressedColor = selectedColor;
            textColorList = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}},
                    new int[]{pressedColor, normalColor}
            );
            Drawable arrow = getContext().getResources().getDrawable(R.drawable.icon_arrow_up);
            ColorFilterStateListDrawable drawable = new ColorFilterStateListDrawable(arrow, textColorList);
            emotionButton.setImageDrawable(drawable);
        }
    }

    @Override
    public void show() {
        // Resets the list to its first item each time the dialog opens.
        recyclerView.scrollToPosition(0);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(0);

            MainKeyboardView keyboardView = InputViewSwitcher.getInstance().mainKeyboardView;
            WindowManager.LayoutParams lp = window.getAttributes();
            // The keyboard view's token places the dialog on the keyboard's window.
            // mainKeyboardView must be non-null and attached by this point.
            lp.token = keyboardView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            lp.gravity = Gravity.BOTTOM;
            // Not focusable, so the window does not take input focus away from the editor.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            lp.width = KeyboardHeightManager.getScreenWidth(getContext());
            // Example: a keyboard height of 800 px and a bottom padding of 60 px give an 860 px
            // tall window, and the top strip takes 60 px of it.
            lp.height = KeyboardHeightManager.getMainKeyboardHeight(getContext()) + KeyboardHeightManager.getBottomPadding(getContext());
            window.setAttributes(lp);
            // Mutated in place to match the window size before super.show displays the dialog.
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = lp.height;
            params.width = lp.width;
            ViewGroup.LayoutParams beforeParams = topContainer.getLayoutParams();
            beforeParams.height = KeyboardHeightManager.getBottomPadding(getContext());
            beforeParams.width = lp.width;
        }
        super.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus closes the dialog. Any exception thrown by dismiss here is ignored.
        if (!hasFocus) {
            try {
                if (this.isShowing()) {
                    this.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
}
