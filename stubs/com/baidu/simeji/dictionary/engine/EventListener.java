package com.baidu.simeji.dictionary.engine;

/*
 * Part of the stand-in for the native dictionary engine libalredor_ime (see Ime): the listener the
 * engine calls back. Event 0 is sent with the directory of each dictionary the engine has loaded.
 */
public interface EventListener {
    void onEvent(int msg, String locale);
}
