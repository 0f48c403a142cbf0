/*
 * Hook with a single release call; EMPTY's release does nothing.
 */
package com.c.c;

public interface LifecycleSub {
    LifecycleSub EMPTY = new LifecycleSub() {

        @Override
        public void release() {

        }
    };

    void release();
}
