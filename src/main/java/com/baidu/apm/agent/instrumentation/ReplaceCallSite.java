/*
 * Annotation with two required elements; without @Retention it keeps class-file retention and
 * cannot be read by reflection.
 */
package com.baidu.apm.agent.instrumentation;

public @interface ReplaceCallSite {
    String scope();
    boolean isStatic();
}
