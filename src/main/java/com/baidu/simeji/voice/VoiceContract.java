/*
 * Declares a view–presenter pair for voice input: the view shows listening, progress, ready, hint,
 * volume, result and error states, and the presenter starts, stops, mutes and selects web-search
 * mode.
 */
package com.baidu.simeji.voice;

/**
 * voice input contract
 */

public interface VoiceContract {
    interface VoiceView {
        void showListening(boolean isWebSearch);

        void showProgress(boolean isWebSearch);

        void showReady();

        void showHint();

        void showVolume(float volume);

        void showResult();

        void showError();

        void setPresenter(VoicePresenter presenter);
    }

    interface VoicePresenter {
        void setActive(boolean isWebSearch);

        void start();

        void stop();

        void setMuted(boolean mute);
    }
}
