/*
 * Method-less hook type; EMPTY is its shared placeholder instance.
 */
package com.c.c;

public interface ContextSub {
    ContextSub EMPTY = new ContextSub() {
    };
}
