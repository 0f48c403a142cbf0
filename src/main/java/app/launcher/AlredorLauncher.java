/*
 * Lazily created singleton whose initAlredor step only forces the shared KeyboardEvents instance
 * into existence.
 */
package app.launcher;

import com.baidu.alredor.KeyboardEvents;

public class AlredorLauncher {

    private static AlredorLauncher instance;

    private AlredorLauncher() {
    }

    /**
     * The lock is taken only while instance is still null, and the inner check stops a second
     * thread from building another one.
     */
    public static AlredorLauncher getInstance() {
        if (instance == null) {
            synchronized (AlredorLauncher.class) {
                if (instance == null) {
                    instance = new AlredorLauncher();
                }
            }
        }
        return instance;
    }

    public static void initAlredor() {
        KeyboardEvents.getInstance();
    }
}
