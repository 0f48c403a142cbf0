/*
 * Maps a touch point to a key of the current Keyboard. detectKey shifts the point by the
 * correction offsets from setKeyboard, asks the keyboard for nearby keys and keeps the closest key
 * that contains the point. A fuzzy step can then replace that choice. It runs only when the static
 * fuzzyEnabled flag, the app-wide fuzzy setting, active suggestions and a non-plain layout all
 * allow it. A type 1 key that passes the fuzzy test is then handed to the input logic along with
 * the composing word, and the key it answers with wins. The static fuzzyKeys and fuzzyEnabled
 * fields are shared by every instance.
 */
package com.android.inputmethod.keyboard;

import android.text.TextUtils;

import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.input.InputLogic;
import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.dictionary.engine.FuzzyKey;
import com.baidu.simeji.dictionary.engine.KeyStroke;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.util.DebugLog;
import com.lantavel.KeyboardDelegate;
import com.lantavel.core.bridge.CoreRegistry;

import java.util.ArrayList;
import java.util.List;

public class KeyDetector {

    protected Keyboard keyboard;

    protected int offsetX;
    protected int offsetY;

    /**
     * Kept squared so they can be compared with squared distances; truncated to int, so a slop of
     * 10.5 gives 110.
     */
    private final int touchSlopSquared;
    private final int fuzzyTouchSlopSquared;

    public KeyDetector() {
        this(0, 0);
    }

    public KeyDetector(float touchSlop, float fuzzyTouchSlop) {
        touchSlopSquared = (int) (touchSlop * touchSlop);
        fuzzyTouchSlopSquared = (int) (fuzzyTouchSlop * fuzzyTouchSlop);
    }

    /**
     * Throws before any field changes when keyboard is null; the corrections are truncated to
     * whole pixels and added to every touch in detectKey.
     */
    public final void setKeyboard(Keyboard keyboard, float correctionX, float correctionY) {
        if (keyboard == null) throw new NullPointerException();
        offsetX = (int) correctionX;
        offsetY = (int) correctionY;
        this.keyboard = keyboard;
    }

    public final int getTouchSlopSquared(boolean isFuzzy) {
        return isFuzzy ? fuzzyTouchSlopSquared : touchSlopSquared;
    }

    /**
     * Returns true only when fuzzyKeys is non-empty, no entry with this key's code holds the point
     * inside its ellipse, and no entry threw; a null key or an empty table gives false. The
     * ellipse is centred at (x2, y1) with half-axes |x1 - x2| and |y1 - y2|.
     */
    private static boolean isFuzzyCandidate(Key2 key, int x, int y) {
        boolean isFuzzyCandidate = false;
        if (key == null) {
            return false;
        }

        int code = key.getCode();

        if (fuzzyKeys != null && fuzzyKeys.length > 0) {
            boolean noError = true;
            for (FuzzyKey fuzzyKey : fuzzyKeys) {
                try {
                    if (code == fuzzyKey.code) {
                        float a = fuzzyKey.x1;
                        float b = fuzzyKey.y1;
                        float h = fuzzyKey.x2;
                        float k = fuzzyKey.y2;

                        // Inside the key's ellipse the detected key is kept as is
                        if ((x - h) * (x - h) / ((a - h) * (a - h)) + (y - b) * (y - b) / ((b - k) * (b - k)) < 1) {
                            return isFuzzyCandidate;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    noError = false;
                }
            }
            // A single caught exception makes the key a non-candidate.
            isFuzzyCandidate = noError;
        }

        return isFuzzyCandidate;
    }

    /**
     * Builds a stroke list from the composing word's first five chars, each at its key's position
     * or at (0, 0) when no key has that code, then adds the actual touch. The first code point of
     * the input logic's answer is mapped back to a key. A negative code, a missing composer or any
     * miss gives null, so the caller keeps its own key.
     */
    private Key2 resolveFuzzyKey(Key2 key, int x, int y) {
        if (key == null || key.getCode() < 0) {
            return null;
        }

        InputLogic inputLogic = CoreRegistry.getInstance().inputLogic;

        InputController InputController = null;
        if (inputLogic != null) {
            InputController = inputLogic.getWordComposer();
        }

        if (InputController == null) {
            return null;
        }

        String composingWord = InputController.getComposingWord();
        List<KeyStroke> list = new ArrayList<>();

        if (!TextUtils.isEmpty(composingWord)) {
            if (composingWord.length() > 5) {
                composingWord = composingWord.substring(0, 5);
            }
            for (int i = 0, I = composingWord.length(); i < I; i++) {
                // Works per UTF-16 char, so each half of a surrogate pair becomes its own stroke.
                String chars = String.valueOf(composingWord.charAt(i));
                int code = chars.codePointAt(0);

                Key2 closestKey = keyboard.getKeyByCode(code);

                if (closestKey == null) {
                    list.add(new KeyStroke(code, 0, 0));
                } else {
                    list.add(new KeyStroke(closestKey.getCode(), closestKey.getX(), closestKey.y));
                }
            }
        }

        list.add(new KeyStroke(key.getCode(), x, y));
        KeyStroke[] keyStrokes = list.toArray(new KeyStroke[list.size()]);

        if (inputLogic != null) {
            // The truncated word, not the full composing word, goes along with the strokes.
            String result = inputLogic.getKeyStrokeText(keyStrokes, composingWord);
            if (!TextUtils.isEmpty(result)) {
                Key2 fuzzyKey = keyboard.getKeyByCode(result.codePointAt(0));
                if (fuzzyKey != null) {
                    return fuzzyKey;
                }
            }
        }

        return null;
    }

    public Key2 detectKey(int x, int y) {

        Keyboard keyboard = this.keyboard;
        if (keyboard == null) return null;

        int touchX = x + offsetX;
        int touchY = y + offsetY;

        List<Key2> nearbyKeys = keyboard.getNearbyKeys(touchX, touchY);

        Key2 closestKey = null;

        int closestDist = Integer.MAX_VALUE;
        // Keys that do not contain the point are skipped even when near. At equal distance the key
        // with the higher code wins: two keys at distance 25 with codes 97 and 98 yield 98.
        for (Key2 key : nearbyKeys) {
            if (!key.isOnKey(touchX, touchY))
                continue;

            int d = key.squaredDistanceFrom(touchX, touchY);
            if (d > closestDist) continue;

            if (closestKey == null || d < closestDist || key.getCode() > closestKey.getCode()) {
                closestDist = d;
                closestKey = key;
            }
        }

        // Each of the following gates returns the geometric result unchanged.
        if (!AppContextHolder.fuzzyDetectionEnabled) {
            return closestKey;
        }

        if (!fuzzyEnabled) {
            return closestKey;
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("KeyDetector", "\u540e\u7aef\u652f\u6301\u6a21\u7cca\u533a\u57df\u952e\u76d8\u8bed\u8a00:" + SubtypeManager.getCurrentSubtypeString());
        }

        // Counts as active only while input is not active and suggestions are enabled.
        boolean isSuggestionActive = !KeyboardDelegate.getInstance().isInputActive()
                && KeyboardDelegate.getInstance().isSuggestionEnabled();

        if (!isSuggestionActive) {
            return closestKey;
        }

        if (keyboard.keyboardId.isPlainMode()) {
            return closestKey;
        }

        // Only type 1 keys are tested, and the fuzzy steps use the raw x and y, not the corrected
        // touch point.
        if (closestKey != null && closestKey.type == 1 && isFuzzyCandidate(closestKey, x, y)) {
            Key2 fuzzyKey = resolveFuzzyKey(closestKey, x, y);
            if (fuzzyKey != null) {
                closestKey = fuzzyKey;
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("KeyDetector", "(x,y):(" + x + "," + y + ");\u4e3a\u540e\u7aef\u8bc6\u522b\uff0c\u8bc6\u522b\u7684\u5b57\u6bcd" + closestKey.getLabel());
            }
        }

        if (DebugLog.DEBUG) {
            if (closestKey != null) {
                DebugLog.d("KeyDetector", "(x,y):(" + x + "," + y + ");\u4e3a\u524d\u7aef\u8bc6\u522b\uff0c\u8bc6\u522b\u7684\u5b57\u6bcd" + closestKey.getLabel());
            }
        }

        return closestKey;
    }

    public boolean supportsFuzzyInput() {
        return false;
    }

    /**
     * Fuzzy regions shared by all detectors; null or empty makes isFuzzyCandidate return false.
     */
    public static FuzzyKey[] fuzzyKeys = null;

    public static boolean fuzzyEnabled = false;

}
