/*
 * Generic class that adds no members and inherits everything from FileValidator.
 */
package com.baidu.global.lib.task;

import com.baidu.global.lib.task.internal.FileValidator;

public final class Task2<TResult> extends FileValidator<TResult> {
}
