/*
 * Turns layout dimension strings into pixel counts and draws random numbers in a range. It uses
 * the random generator and the dip/sp conversions inherited from DisplayUtils, plus keyboard sizes
 * from KeyboardHeightManager for the application context held by FeatureGate. parseValue accepts
 * everything parseSimpleValue does, plus a random(a,b) form whose bounds are themselves parsed
 * recursively. Both methods turn any parse failure into 0.
 */
package com.baidu.alredor.common.util;

import app.context.FeatureGate;
import com.baidu.alredor.inputview.KeyboardHeightManager;

import java.util.regex.Pattern;

public final class DimensionParser extends DisplayUtils {

    /**
     * When the bounds differ, the result lies from start toward end without reaching end; e.g. 2
     * and 6 give 2 plus a fraction of 4. With end below start the offset is negative.
     */
    public static float randomFloat(float start, float end) {
        if (start == end) {
            return start;
        }
        float value = end - start;
        return start + random.nextFloat() * value;
    }

    /**
     * When the bounds differ, end must exceed start, because Random.nextInt throws for a
     * non-positive bound; e.g. 3 and 7 give 3 to 6, never 7.
     */
    public static int randomInt(int start, int end) {
        if (start == end) {
            return start;
        }
        int value = end - start;
        return start + random.nextInt(value);
    }

    /**
     * 把字符串的格式转换成具体的数值
     */
    public static int parseValue(String s) {
        int size;
        try {
            // A leading minus negates whatever the rest parses to, so "-12dp" gives minus
            // dipToPx(12) and "-inputWidth" gives minus the screen width.
            if (s.startsWith("-")) {
                return -parseValue(s.substring(1));
            } else if ("inputWidth".equals(s)) {
                return KeyboardHeightManager.getScreenWidth(FeatureGate.appContext);
            } else if ("inputHeight".equals(s)) {
                return KeyboardHeightManager.getKeyboardHeightWithPadding(FeatureGate.appContext);
            } else if ("keyboardHeight".equals(s)) {
                return KeyboardHeightManager.getMainKeyboardHeight(FeatureGate.appContext);
            } else if ("candidateHeight".equals(s)) {
                return KeyboardHeightManager.getBottomPadding(FeatureGate.appContext);
            } else if (s.endsWith("dp")) {
                s = s.substring(0, s.length() - 2);
                int dp = Integer.valueOf(s);
                return dipToPx(FeatureGate.appContext, dp);
            } else if (s.endsWith("px")) {
                s = s.substring(0, s.length() - 2);
                return Integer.valueOf(s);
            } else if (s.endsWith("sp")) {
                s = s.substring(0, s.length() - 2);
                int sp = Integer.valueOf(s);
                return spToPx(FeatureGate.appContext, sp);
            } else if (Pattern.compile("random\\((.)+,(.)+\\)").matcher(s).matches()) {
                // Drops the 7-character "random(" prefix and the closing parenthesis, so
                // "random(5,9)" leaves "5,9".
                s = s.substring(7, s.length() - 1);
                String[] sArray = s.split(",");
                // A bound containing its own comma, such as a nested random(...), splits into more
                // than two parts and yields 0.
                if (sArray.length != 2) {
                    size = 0;
                } else {
                    int i = parseValue(sArray[0]);
                    int j = parseValue(sArray[1]);
                    // The result runs from the smaller bound up to one below the larger:
                    // "random(5,9)" gives 5 to 8. Equal bounds make nextInt(0) throw, which the
                    // catch turns into 0.
                    size = Math.min(i, j) + random.nextInt(Math.max(i,
                            j) - Math.min(i, j));
                }
            } else {
                size = Integer.valueOf(s);
            }
        } catch (Exception e) {
            size = 0;
        }
        return size;
    }

    /**
     * Same grammar as parseValue without the random(...) form, which here falls to Integer.valueOf
     * and gives 0. A leading minus still hands the remainder to parseValue, so "-random(1,5)" is
     * randomized.
     */
    public static int parseSimpleValue(String s) {
        int size;
        try {
            if (s.startsWith("-")) {
                return -parseValue(s.substring(1));
            } else if ("inputWidth".equals(s)) {
                return KeyboardHeightManager.getScreenWidth(FeatureGate.appContext);
            } else if ("inputHeight".equals(s)) {
                return KeyboardHeightManager.getKeyboardHeightWithPadding(FeatureGate.appContext);
            } else if ("keyboardHeight".equals(s)) {
                return KeyboardHeightManager.getMainKeyboardHeight(FeatureGate.appContext);
            } else if ("candidateHeight".equals(s)) {
                return KeyboardHeightManager.getBottomPadding(FeatureGate.appContext);
            } else if (s.endsWith("dp")) {
                s = s.substring(0, s.length() - 2);
                int dp = Integer.valueOf(s);
                size = dipToPx(FeatureGate.appContext, dp);
            } else if (s.endsWith("px")) {
                s = s.substring(0, s.length() - 2);
                size = Integer.valueOf(s);
            } else if (s.endsWith("sp")) {
                s = s.substring(0, s.length() - 2);
                int sp = Integer.valueOf(s);
                size = spToPx(FeatureGate.appContext, sp);
            } else {
                size = Integer.valueOf(s);
            }
        } catch (Exception e) {
            size = 0;
        }
        return size;
    }

    /**
     * True when "random" appears anywhere in the string, case-sensitively, not only as a
     * random(...) call.
     */
    public static boolean hasRandom(String s) {
        return s.indexOf("random", 0) != -1;
    }

    public static void getMainKeysProperty() {
    }
}
