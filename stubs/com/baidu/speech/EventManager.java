// Stand-in for the Baidu speech SDK (com.baidu.speech), which no package registry serves: the
// recogniser that takes commands such as "asr.start" and "asr.stop" and reports events.
package com.baidu.speech;

public interface EventManager {

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
