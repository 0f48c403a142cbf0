/*
 * Empty annotation kept only in source and dropped from compiled classes.
 */
package com.baidu.simeji.dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DialogLevel {
}
