/*
 * Hook asked whether to intercept a delete or an input; EMPTY answers false to both, so it never
 * intercepts.
 */
package com.c.c;

public interface PlutusEntryShellSub {
    PlutusEntryShellSub EMPTY = new PlutusEntryShellSub() {
        @Override
        public boolean interceptDelete() {
            return false;
        }

        @Override
        public boolean interceptInput(CharSequence input) {
            return false;
        }
    };

    boolean interceptDelete();
    boolean interceptInput(CharSequence input);
}
