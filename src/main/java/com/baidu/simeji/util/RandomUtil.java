/*
 * A lazily seeded shared Random drives percentage-based hit checks.
 */
package com.baidu.simeji.util;

import java.util.Random;

public final class RandomUtil {
    public static Random random = null;

    public static int nextPositiveRandom() {
        initRandom();
        return Math.abs(random.nextInt() + 1);
    }

    public static boolean shouldHit(int percent) {
        if (percent <= 0) {
            return false;
        }
        if (percent >= 100) {
            return true;
        }
        // Resolution is 0.1%: percent 25 hits when the draw mod 1000 is below 250, about one call
        // in four.
        if (nextPositiveRandom() % 1000 < percent * 10) {
            return true;
        }
        return false;
    }

    public static void initRandom() {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
    }
}
