package com.baidu.simeji;

/**
 * Per-service helper of the input method, created in its constructor.
 */
final class ImeHelper {
}
