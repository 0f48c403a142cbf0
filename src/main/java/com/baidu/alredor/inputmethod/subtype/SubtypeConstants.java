/*
 * Declares a final class with no members, so it holds no constants.
 */
package com.baidu.alredor.inputmethod.subtype;

public final class SubtypeConstants {
}
