package app.base.context.keyboard;

import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.simeji.voice.VoiceInputSwitcher;

/**
 * The voice steps of the keyboard view: whether voice input can be used or is showing, and its
 * start from a key.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    /**
     * Makes sure the voice manager exists before the other calls.
     */
    public static void prepare() {
        VoiceSDKManager.getInstance();
    }

    public static boolean canUseVoice() {
        return VoiceSDKManager.getInstance().canUseVoice();
    }

    /**
     * True while the voice view is shown over the keyboard.
     */
    public static boolean isVoiceShowing() {
        return VoiceSDKManager.getInstance().hasPresenter();
    }

    public static void cancel() {
        VoiceSDKManager.getInstance().cancelVoiceInput();
    }

    public static boolean isConfigReady() {
        return VoiceSDKManager.getInstance().isConfigReady();
    }

    /**
     * Forgets an earlier hand-off to the system voice input.
     */
    public static void reset() {
        VoiceInputSwitcher.resetSwitchedToVoice();
    }

    public static void refresh() {
        VoiceSDKManager.getInstance().setKeyboardShown(true);
    }

    /**
     * Starts voice input from the keyboard; pendingCommit keeps the text for a later commit.
     */
    public static void startVoiceInput(boolean pendingCommit) {
        VoiceSDKManager.getInstance().startVoiceInput(pendingCommit, 1);
    }
}
