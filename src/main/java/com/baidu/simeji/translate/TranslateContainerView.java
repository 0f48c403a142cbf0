/*
 * Builds the keyboard's translate panel: it forwards taps to a TranslateContract.Presenter and
 * draws what the presenter calls back with (languages, the echoed input, a result, an error, a
 * dismissal). One ViewStatus field drives the action button through Translate, Process, SEND and
 * FAILED. onClick reads that field to choose whether a tap on the button or on the display area
 * starts a translation or sends the shown text. Icon and text colours follow the current theme
 * while the view is attached to a window. setPresenter must be called before the first tap,
 * because onClick uses presenter without a null check.
 */
package com.baidu.simeji.translate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

import java.util.Locale;

public class TranslateContainerView extends LinearLayout implements View.OnClickListener, ThemeManager2.ThemeChangeListener,
        TranslateContract.View2 {

    private TranslateEditText translateInput;
    private TextView translateBtn;
    private ProgressBar progressBar;
    private ImageView translateBack;
    private ImageView inputClear;
    private TextView initialLang;
    private TextView targetLang;
    private TextView translateResult;
    private View displayContainer;
    private ImageView expand1;
    private ImageView expand2;
    private ImageView arrow;
    private View retryImg;


    /**
     * Set from outside through setPresenter; every button action is delegated to it.
     */
    private TranslateContract.Presenter presenter;
    /**
     * The three button colours are read once in onFinishInflate and reused by
     * setTranslateBtnStatus for each state change.
     */
    private int translateBtnColor;
    /**
     * Current button state; null until the first setTranslateBtnStatus call, so a tap on the
     * button or display area before showLanguages or showInput does nothing.
     */
    private ViewStatus status;
    /**
     * Button labels in the source language's locale, filled by showLanguages; while empty,
     * setTranslateBtnStatus falls back to the same strings from the view's own resources.
     */
    private String capsText;
    private String sendText;
    private String retryText;
    private String processText;
    private int processBtnColor;
    private int retryBtnColor;

    public TranslateContainerView(Context context) {
        super(context);
    }

    public TranslateContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialLang = (TextView) findViewById(R.id.initial_lang);
        targetLang = (TextView) findViewById(R.id.target_lang);
        translateResult = (TextView) findViewById(R.id.translate_result);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        translateBtn = (TextView) findViewById(R.id.translate_btn);
        translateBack = (ImageView) findViewById(R.id.translate_back);
        inputClear = (ImageView) findViewById(R.id.input_clear);
        translateInput = (TranslateEditText) findViewById(R.id.translate_input);
        displayContainer = findViewById(R.id.display_container);
        expand1 = (ImageView) findViewById(R.id.expand_1);
        expand2 = (ImageView) findViewById(R.id.expand_2);
        arrow = (ImageView) findViewById(R.id.arrow);
        retryImg = findViewById(R.id.retry_img);

        translateInput.setOnClickListener(this);
        translateBtn.setOnClickListener(this);
        translateBack.setOnClickListener(this);
        inputClear.setOnClickListener(this);
        displayContainer.setOnClickListener(this);
        findViewById(R.id.lang_container).setOnClickListener(this);

        translateBtnColor = App.getInstance().getResources().getColor(R.color.translate_btn);
        processBtnColor = App.getInstance().getResources().getColor(R.color.translate_process_btn);
        retryBtnColor = App.getInstance().getResources().getColor(R.color.translate_retry_btn);
    }

    public void setPresenter(TranslateContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.translate_back:
                StatisticUtil.recordId(100520);

                // Voice input is unmuted only when the voice SDK has a presenter; the same step
                // runs in startTranslate.
                if(VoiceSDKManager.getInstance().hasPresenter()){
                    VoiceSDKManager.getInstance().setMuted(false);
                }

                presenter.finish(true);
                break;
            case R.id.input_clear:
                StatisticUtil.recordId(100519);

                // Clearing the edit text goes through its TextWatcher, which can forward the empty
                // string to the presenter and hide the clear icon through showInput; the edit text
                // is then attached to the IME again and the suggestion state is reset.
                translateInput.setText("");
                translateInput.openLanguagePicker();
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                if (ime != null) {
                    ime.controller.suggestionController.resetState();
                }
                break;
            case R.id.translate_input:
                translateInput.openLanguagePicker();
                break;
            case R.id.display_container:
            case R.id.translate_btn:
                // The display area and the button share one branch, so both act the same and
                // differ only in the statistic id they record.
                int id = v.getId();
                AlredorIME alredorIME = InputViewSwitcher.getInstance().ime;
                // A failed state retries exactly like a fresh translation; a tap in Process
                // matches no branch and is ignored, even on the display area, which stays
                // clickable.
                if (status == ViewStatus.Translate || status == ViewStatus.FAILED) {
                    if (id == R.id.display_container) {
                        StatisticUtil.recordId(100515);

                    } else if (id == R.id.translate_btn) {
                        StatisticUtil.recordId(100516);
                    }
                    startTranslate(alredorIME);

                } else if (status == ViewStatus.SEND) {
                    if (id == R.id.display_container) {
                        StatisticUtil.recordId(100517);
                    } else if (id == R.id.translate_btn) {
                        StatisticUtil.recordId(100518);
                    }
                    // Sends whatever the display area shows: the translation, or the echoed input
                    // if showResult received an empty result.
                    CharSequence text = translateResult.getText();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("TranslateContainerView", "send result: " + text);
                    }
                    presenter.sendResult(text);
                    translateInput.setCursorVisible(false);
                }
                break;
            case R.id.lang_container:
                StatisticUtil.recordId(100511);

                presenter.openLanguagePicker();
                break;
        }
    }


    /**
     * Commits the word being composed as a manual suggestion pick, then picks the source text and
     * asks the presenter to translate it. Returns at once if the IME is null. When there is no
     * composing word, the typed text is committed instead.
     */
    public final void startTranslate(AlredorIME ime) {
        if (ime == null) {
            return;
        }
        // Commit the word being composed before translating
        String composingWord = ime.controller.suggestionController.getWordComposer().getComposingWord();
        Dictionary.DictionaryWord dictionaryWord = new Dictionary.DictionaryWord(
                composingWord == null ? ime.controller.suggestionController.getTypedText() : composingWord,
                Integer.MAX_VALUE, 2, DictionaryType.HARDCODED, -1, -1, 0);
        ime.controller.inputHandler.onPickSuggestionManually(dictionaryWord);

        if(VoiceSDKManager.getInstance().hasPresenter()){
            VoiceSDKManager.getInstance().setMuted(false);
        }


        String inputText;
        // After a failure the display area still holds the input that showInput echoed there, so a
        // retry resends that text.
        if (status == ViewStatus.FAILED) {
            inputText = translateResult.getText().toString().trim();

        } else {
            inputText = translateInput.getText().toString().trim();
        }
        // The text is trimmed first, so input such as "  hi " is sent as "hi", and whitespace-only
        // input starts nothing and leaves the button state as it was.
        if(!TextUtils.isEmpty(inputText)){
            // The button is switched to Process before the request so it is no longer clickable
            // while the presenter works.
            setTranslateBtnStatus(ViewStatus.Process);
            presenter.translate(inputText);
        }
    }

    @Override
    public final void showLanguages(String initialLanguage, String targetLanguage, String langCode) {
        initialLang.setText(initialLanguage);
        targetLang.setText(targetLanguage);

        // Load the button texts in the source language's locale, then restore the locale
        Resources resources = App.getInstance().getResources();
        Configuration config = resources.getConfiguration();
        Locale savedLocale = config.locale;
        config.locale = LocaleUtils.toLocale(TextUtils.isEmpty(langCode) ? "en_US" : langCode);
        resources.updateConfiguration(config, null);
        capsText = resources.getString(R.string.translate_caps);
        sendText = resources.getString(R.string.translate_send);
        retryText = resources.getString(R.string.translate_try);
        processText = resources.getString(R.string.translate_process);

        // The saved locale must be restored, or every later string the app reads would come out in
        // the source language.
        config.locale = savedLocale;
        resources.updateConfiguration(config, null);


        // Resets the button so the newly loaded label is shown right away.
        setTranslateBtnStatus(ViewStatus.Translate);
    }

    @Override
    public final void showResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            translateResult.setText(result);
        }
        setTranslateBtnStatus(ViewStatus.SEND);
    }

    @Override
    public final void showInput(String inputText) {
        // inputText must not be null. The clear icon uses INVISIBLE, so it keeps its space in the
        // layout.
        translateResult.setText(inputText);
        inputClear.setVisibility(inputText.length() == 0 ? INVISIBLE : VISIBLE);
        setTranslateBtnStatus(ViewStatus.Translate);
        // The display area is hidden until the first echo; InputViewSwitcher re-lays out the
        // keyboard only when it first turns visible, not on every keystroke.
        boolean displayContainerShown = displayContainer.getVisibility() == VISIBLE;
        if (!displayContainerShown) {
            displayContainer.setVisibility(VISIBLE);
            InputViewSwitcher.getInstance().refreshLayouts();
        }
    }

    @Override
    public final void showError(int errorCode) {
        if (DebugLog.DEBUG) {
            DebugLog.d("TranslateContainerView", "showTranslateError: " + errorCode);
        }
        setTranslateBtnStatus(ViewStatus.FAILED);
        switch (errorCode) {
            case 2001:
                ToastManager.getInstance().showToast(
                        App.getInstance().getResources().getString(R.string.translate_no_lang_hint, "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                break;
            case 2002:
                ToastManager.getInstance().showToast(
                        App.getInstance().getResources().getString(R.string.translate_timeout_hint, "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Button states used by setTranslateBtnStatus and read by onClick and startTranslate.
     */
    enum ViewStatus {
        Translate,
        Process,
        SEND,
        FAILED,
    }

    @Override
    public final void dismiss() {
        if (DebugLog.DEBUG) {
            DebugLog.d("TranslateContainerView", "dismiss: ");
        }
        setVisibility(GONE);
        translateInput.setText("");
        translateResult.setText("");
        setTranslateBtnStatus(ViewStatus.Translate);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening only between attach and detach keeps ThemeManager2 from holding this view once
        // it leaves the window.
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager2.getInstance().removeThemeChangeListener(this);
    }

    @Override
    public void onThemeChanged(ThemeApi themeApi) {
        // A null theme leaves the current look unchanged.
        if (themeApi == null)
            return;

        Drawable backgroundDrawable = themeApi.getDrawable("convenient", "background");
        if (backgroundDrawable != null) {
            // A new drawable made from the constant state gives this view its own instance instead
            // of one whose state is shared with other users of the theme drawable; without a
            // constant state the theme's drawable is used as it is.
            setBackgroundDrawable(backgroundDrawable.getConstantState() != null
                    ? backgroundDrawable.getConstantState().newDrawable() : backgroundDrawable);
        }

        // One theme colour list tints all icons and the language and input text; both drop-down
        // arrows share one drawable instance.
        ColorStateList defaultColor = themeApi.getColorStateList("convenient", "tab_icon_color");

        ColorFilterStateListDrawable drawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.icon_back_last), defaultColor);
        translateBack.setImageDrawable(drawable);

        drawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.icn_translate_cancel), defaultColor);
        inputClear.setImageDrawable(drawable);

        drawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.icn_arrow_right), defaultColor);
        arrow.setImageDrawable(drawable);

        drawable = new ColorFilterStateListDrawable(getResources().getDrawable(R.drawable.icn_drop_down), defaultColor);
        expand1.setImageDrawable(drawable);
        expand2.setImageDrawable(drawable);

        initialLang.setTextColor(defaultColor);
        targetLang.setTextColor(defaultColor);

        translateInput.setTextColor(defaultColor);
        translateInput.setHintTextColor(defaultColor);

    }

    /**
     * Stores the state and sets the retry icon, progress bar, label, colour and clickability for
     * it in one place. Only Process makes the button unclickable. Translate, and the null that no
     * caller passes, fall to the default branch.
     */
    private void setTranslateBtnStatus(ViewStatus status) {
        this.status = status;
        switch (status) {
            case SEND:
                retryImg.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                translateBtn.setTextColor(translateBtnColor);
                translateBtn.setText(TextUtils.isEmpty(sendText) ? getResources().getString(R.string.translate_send) : sendText);
                translateBtn.setClickable(true);
                break;
            case FAILED:
                retryImg.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                translateBtn.setTextColor(retryBtnColor);
                translateBtn.setText(TextUtils.isEmpty(retryText) ? getResources().getString(R.string.translate_try) : retryText);
                translateBtn.setClickable(true);
                break;
            case Process:
                retryImg.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                translateBtn.setText(TextUtils.isEmpty(processText) ? getResources().getString(R.string.translate_process) : processText);
                translateBtn.setTextColor(processBtnColor);
                translateBtn.setClickable(false);
                break;
            default:
                retryImg.setVisibility(GONE);
                translateBtn.setClickable(true);
                translateBtn.setText(TextUtils.isEmpty(capsText) ? getResources().getString(R.string.translate_caps) : capsText);
                translateBtn.setTextColor(translateBtnColor);
                progressBar.setVisibility(GONE);
        }
    }
}
