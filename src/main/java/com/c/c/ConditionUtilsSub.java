/*
 * Three-flag condition hook; EMPTY answers false to supported, active and ready, so any check
 * gated on them fails.
 */
package com.c.c;

public interface ConditionUtilsSub {
    ConditionUtilsSub EMPTY = new ConditionUtilsSub() {
        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };

    boolean isSupported();

    boolean isActive();

    boolean isReady();
}
