/*
 * Lifecycle calls, prepare, resume, pause and release, for a theme's dynamic effect.
 */
package com.baidu.alredor.theme.dynamic;

public interface DynamicFeature {
    /**
     * prepare for start
     */
    void prepare();

    void resume();

    void pause();

    void release();
}
