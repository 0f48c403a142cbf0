/*
 * Holds a low and a high bound parsed from a string and draws values between them on demand;
 * AnimatorParams uses the Integer and Float subclasses for its randomised settings. When
 * DimensionParser.hasRandom accepts the string, each constructor reads a range such as
 * "random(0,n)", the form AnimatorParams builds for imageIndex; otherwise a single value sets low
 * and high equal, so every draw returns it.
 */
package com.baidu.simeji.inputview.animation;

import com.baidu.alredor.common.util.DimensionParser;

public abstract class RandomValue<T> {
    T low;
    T high;

    public abstract T nextValue();

    public abstract T getLow();

    @Override
    public String toString() {
        return "RandomValue{" +
                "low=" + low +
                ", high=" + high +
                '}';
    }

    static final class IntRandomValue extends RandomValue {
        IntRandomValue(String lo2hi) {
            if (DimensionParser.hasRandom(lo2hi)) {
                // Drops the first seven characters and the last one, so "random(2,8)" leaves
                // "2,8", giving low 2 and high 8; any count of parts other than two returns early
                // with both bounds unset.
                String range = lo2hi.substring(7, lo2hi.length() - 1);
                String[] bounds = range.split(",");
                if (bounds.length != 2) return;
                low = DimensionParser.parseValue(bounds[0]);
                high = DimensionParser.parseValue(bounds[1]);
                // Bounds given in descending order are swapped, so "random(8,2)" also gives 2 to
                // 8.
                if ((Integer) low > (Integer) high) {
                    int tmp = (Integer) low;
                    low = high;
                    high = tmp;
                }
            } else {
                low = high = DimensionParser.parseSimpleValue(lo2hi);
            }
        }

        @Override
        public final Object nextValue() {
            // Whether the high bound can be returned is decided by DimensionParser.randomInt.
            return DimensionParser.randomInt((int) low, (int) high);
        }

        @Override
        public final Object getLow() {
            return (Integer) low;
        }
    }

    static final class FloatRandomValue extends RandomValue {
        FloatRandomValue(String lo2hi) {
            if (DimensionParser.hasRandom(lo2hi)) {
                String range = lo2hi.substring(7, lo2hi.length() - 1);
                String[] bounds = range.split(",");
                if (bounds.length != 2) return;
                // Range bounds use Float.valueOf, so a non-numeric bound throws
                // NumberFormatException from the constructor, while a single value goes through
                // parseFloatSafe.
                low = Float.valueOf(bounds[0]);
                high = Float.valueOf(bounds[1]);
                if ((Float) low > (Float) high) {
                    float tmp = (Float) low;
                    low = high;
                    high = tmp;
                }
            } else {
                low = high = DimensionParser.parseFloatSafe(lo2hi);
            }
        }

        @Override
        public final Object nextValue() {
            return DimensionParser.randomFloat((float) low, (float) high);
        }

        @Override
        public final Object getLow() {
            return (Float) low;
        }
    }
}
