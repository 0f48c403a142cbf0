package app.base.core.device;

import com.baidu.alredor.voice.VoiceSDKManager;

/**
 * Whether the voice hint of the keys may show: the voice service has its config.
 */
public final class KeyboardHelper {

    private static final KeyboardHelper INSTANCE = new KeyboardHelper();

    private KeyboardHelper() {
    }

    public static KeyboardHelper getInstance() {
        return INSTANCE;
    }

    public boolean isVoiceConfigReady() {
        return VoiceSDKManager.getInstance().isConfigReady();
    }
}
