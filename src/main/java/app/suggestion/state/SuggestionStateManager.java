/*
 * Lazily created singleton whose two static methods forward candidate-background changes to the
 * KeyboardEvents bridge.
 */
package app.suggestion.state;

import com.baidu.alredor.KeyboardEvents;

public class SuggestionStateManager {

    private static SuggestionStateManager instance;

    private SuggestionStateManager() {
    }

    /**
     * The lock is entered only while instance is null, and the second check keeps a waiting thread
     * from replacing an instance built meanwhile.
     */
    public static SuggestionStateManager getInstance() {
        if (instance == null) {
            synchronized (SuggestionStateManager.class) {
                if (instance == null) {
                    instance = new SuggestionStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so no instance is needed to change the candidate background.
     */
    public static void clearCandidateBackground() {
        KeyboardEvents.getInstance().bridge.clearCandidateBackground();
    }

    public static void setCandidateWithoutBackground() {
        KeyboardEvents.getInstance().bridge.setCandidateWithoutBackground();
    }
}
