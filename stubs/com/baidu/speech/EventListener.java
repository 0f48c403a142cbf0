// Stand-in for the Baidu speech SDK (com.baidu.speech), which no package registry serves: the
// listener that the recogniser reports its events to.
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
