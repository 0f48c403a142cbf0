package com.baidu.simeji.dictionary.engine;

/*
 * Part of the stand-in for the native dictionary engine libalredor_ime (see Ime): one key press
 * handed to the engine, its code and the point where it was touched.
 */
public final class KeyStroke {
    public final int code;
    public final int x;
    public final int y;

    public KeyStroke(int code, int x, int y) {
        this.code = code;
        this.x = x;
        this.y = y;
    }
}
