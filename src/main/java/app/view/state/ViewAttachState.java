/*
 * Singleton holding two attach flags, for the key view and the second view, which
 * InputViewRegistry clears when it takes those views out of the keyboard container.
 */
package app.view.state;

import com.baidu.alredor.KeyboardEvents;

public class ViewAttachState {

    private static ViewAttachState instance;

    private ViewAttachState() {
    }

    public static ViewAttachState getInstance() {
        if (instance == null) {
            synchronized (ViewAttachState.class) {
                if (instance == null) {
                    instance = new ViewAttachState();
                }
            }
        }
        return instance;
    }

    /**
     * Both start false, and the code here only ever sets them back to false.
     */
    public boolean keyViewAttached = false;
    public boolean secondViewAttached = false;

    public static boolean isAvailable() {
        // Only makes sure the shared instance exists; always reports false.
        KeyboardEvents.getInstance();
        return false;
    }
}
