/*
 * Reports the current skin name as the account directory name that the KeyboardEvents bridge
 * returns.
 */
package app.skin;

import com.baidu.alredor.KeyboardEvents;

public final class SkinNameProvider {

    public static String getCurrentSkinName() {
        return KeyboardEvents.getInstance().bridge.getAccountDirName();
    }
}
