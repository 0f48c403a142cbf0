package com.baidu.simeji.translate;

import android.support.annotation.NonNull;

/**
 * Splits the translation panel into a presenter and a view.
 */
public interface TranslateContract {

    interface Presenter {
        /**
         * This is called by {@link TranslateEditText} when the user changes the text in the edit text.
         */
        void onInputChanged(String inputText);

        void openLanguagePicker();

        void changeLanguage(@NonNull String src, @NonNull String dst);

        void translate(@NonNull String text);

        boolean isTranslating();

        void finish(boolean deleteInputs);

        void sendResult(CharSequence result);

    }

    /**
     * View side of the panel. showInput needs a non-null string, and the last argument of
     * showLanguages is a locale code where empty means en_US.
     */
    interface View2 {
        void dismiss();

        void showResult(String result);

        void showLanguages(String initialLang, String targetLang, String newLangCode);

        void showError(int errorCode);

        void showInput(String inputText);
    }

}
