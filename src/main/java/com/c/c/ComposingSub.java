/*
 * Hook notified of composing changes; EMPTY ignores both the change and the reset calls.
 */
package com.c.c;

public interface ComposingSub {
    ComposingSub EMPTY = new ComposingSub() {
        @Override
        public void onComposingChanged(int action) {

        }

        @Override
        public void resetComposing() {

        }
    };

    void onComposingChanged(int action);
    void resetComposing();
}
