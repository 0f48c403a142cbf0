/*
 * Forwards login and account-info checks to the KeyboardEvents bridge and creates SkinNameProvider
 * objects; the class also keeps a lazily built shared instance.
 */
package app.skin;

import com.baidu.alredor.KeyboardEvents;

public class AlredorFlagHelper {

    private volatile static AlredorFlagHelper instance;

    /**
     * The null check is made once, outside the lock, and the instance is assigned inside it with
     * no second check.
     */
    public static AlredorFlagHelper getInstance() {
        if (instance == null) {
            synchronized (AlredorFlagHelper.class) {
                instance = new AlredorFlagHelper();
            }
        }
        return instance;
    }

    public static boolean isLogin() {
        return KeyboardEvents.getInstance().bridge.isLogin();
    }

    public static SkinNameProvider createNameProvider() {
        return new SkinNameProvider();
    }

    public static boolean isAccountInfoMissing() {
        return KeyboardEvents.getInstance().bridge.isAccountInfoMissing();
    }
}
