/*
 * Declares an empty abstract base type for settings classes to extend.
 */
package com.android.inputmethod.latin;

public abstract class BaseSettings {
}
