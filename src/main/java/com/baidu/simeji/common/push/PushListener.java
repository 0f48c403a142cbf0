/*
 * Declares one callback, onPush, taking no arguments and returning nothing.
 */
package com.baidu.simeji.common.push;

public interface PushListener {
    void onPush();
}
