/*
 * Shows a centered dialog with two wheels for choosing a source and a target translation language,
 * and hands the chosen pair to the presenter when OK is pressed. The constructor builds both lists
 * from the display-name keys of the given maps. An auto-detect entry is always first in the source
 * list, and an emoji entry is first in the target list whenever the source resolves to an English,
 * non-mixed subtype. Picking a new source reruns that check and adds or removes the emoji entry to
 * match.
 */
package com.baidu.alredor.translate;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.translate.TranslateContract;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.widget.WheelView;
import com.baidu.alredor.widget.dialog.FullScreenDialog;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LanguageDialog extends FullScreenDialog implements View.OnClickListener {


    /**
     * Both labels are read from the application resources when the class loads, so
     * App.getInstance() must already be set by then; wheel items are compared with them by value.
     */
    private static final String autoLangName = App.getInstance().getString(R.string.translate_auto);
    private static final String emojiLangName = App.getInstance().getString(R.string.translate_emoji);
    /**
     * Maps the display names on the source wheel to language codes; isEnglishLanguage reads codes
     * from it, while the target map is used only for its keys.
     */
    private Map<String, String> langCodes;
    private WheelView initialWheel;
    private WheelView targetWheel;
    private String initialLang;
    private String targetLang;
    private List<String> initialItems;
    private List<String> targetItems;
    /**
     * Tracks whether the emoji entry is currently in targetItems, so the wheel listener inserts or
     * removes it only when the state flips and never adds it twice.
     */
    private boolean autoDetected;
    private TranslateContract.Presenter callback;

    public LanguageDialog(@NonNull Context context, Map<String, String> langCodes, Map<String, String> targetLangCodes, String initialLang, String targetLang, @NonNull TranslateContract.Presenter callback) {
        super(context);
        this.langCodes = langCodes;
        this.initialLang = initialLang;
        this.targetLang = targetLang;
        this.callback = callback;
        initialItems = new ArrayList<>(langCodes.keySet());
        initialItems.add(0, autoLangName);
        targetItems = new ArrayList<>(targetLangCodes.keySet());
        autoDetected = isEnglishLanguage(this.initialLang);
        if (autoDetected) {
            targetItems.add(0, emojiLangName);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_translate_select_lang, null);
        setContentView(view);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        initialWheel = (WheelView) view.findViewById(R.id.initial_lang);
        targetWheel = (WheelView) view.findViewById(R.id.target_lang);

        int selectedColor = App.getInstance().getResources().getColor(R.color.translate_selected_color);
        int unselectedColor = App.getInstance().getResources().getColor(R.color.translate_unselected_color);
        int dividerColor = App.getInstance().getResources().getColor(R.color.translate_divider_line);

        initialWheel.setSelectedColor(selectedColor);
        initialWheel.setUnSelectedColor(unselectedColor);
        initialWheel.setDividerLineColor(dividerColor);
        targetWheel.setSelectedColor(selectedColor);
        targetWheel.setUnSelectedColor(unselectedColor);
        targetWheel.setDividerLineColor(dividerColor);

        initialWheel.setItems(initialItems);
        // If the given language is not in the list, indexOf yields -1 and that value is passed to
        // the wheel as is.
        initialWheel.setSeletion(initialItems.indexOf(this.initialLang));
        // The listener field is already set here because instance field initializers run before
        // the constructor body.
        initialWheel.setOnWheelViewListener(wheelListener);

        targetWheel.setItems(targetItems);
        targetWheel.setSeletion(targetItems.indexOf(this.targetLang));

        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setColorFilter(Color.BLACK);
    }

    @Override
    public void show() {
        try {
            InputView inputView = InputViewSwitcher.getInstance().inputView;
            Window window = getWindow();
            // The window takes the input view's token because it is added as an attached dialog
            // over the keyboard; without an input view or a window, nothing is shown.
            if (inputView != null && window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.token = inputView.getWindowToken();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                layoutParams.dimAmount = 0.55F;
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the dialog, but only the OK button reports a selection, as display
        // names rather than codes.
        if (v.getId() == R.id.ok_btn) {
            StatisticUtil.recordId(100512);
            callback.changeLanguage(initialWheel.getSeletedItem(), targetWheel.getSeletedItem());
        }
        dismiss();
    }

    // The emoji target is offered only for English input that is not a mixed-input subtype
    private boolean isEnglishLanguage(String language) {
        String langCode;
        // Auto-detect has no entry in langCodes, so the current keyboard subtype's name is used as
        // the code.
        if (TextUtils.equals(language, autoLangName)) {
            langCode = SubtypeManager.getCurrentSubtype().name;
        } else {
            langCode = langCodes.get(language);
        }
        return langCode != null && langCode.startsWith("en") && !SubtypeManager.isMixedInputActive(SubtypeManager.getSubtypeByName(langCode));
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getAnimationStyleResId() {
        return 0;
    }

    private WheelView.OnWheelViewListener wheelListener = new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, String item) {
            if (DebugLog.DEBUG) {
                DebugLog.d("TranslateSelectLangDialog", "onSelected() called with: selectedIndex = [" + selectedIndex + "], item = [" + item + "]");
            }
            // For example, moving the source from an English name to a non-English one turns the
            // result false while autoDetected is still true, so the emoji entry is removed and the
            // target wheel is rebuilt.
            boolean englishLanguage = isEnglishLanguage(item);
            if (autoDetected != englishLanguage) {
                if (englishLanguage) {
                    targetItems.add(0, emojiLangName);
                } else {
                    targetItems.remove(emojiLangName);
                }
                targetWheel.setItems(targetItems);
                // Reselects the target given to the constructor, not the one now on the wheel, by
                // name, because indexes shift by one when the emoji entry comes or goes.
                targetWheel.setSeletion(targetItems.indexOf(targetLang));
                autoDetected = englishLanguage;
            }
        }
    };
}
