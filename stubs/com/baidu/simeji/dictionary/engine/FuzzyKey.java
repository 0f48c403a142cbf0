package com.baidu.simeji.dictionary.engine;

/*
 * Part of the stand-in for the native dictionary engine libalredor_ime (see Ime): the touch area of
 * a key in a fuzzy layout, an ellipse given by (x1, y1) and its centre (x2, y2).
 */
public final class FuzzyKey {
    public final int code;
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public FuzzyKey(int code, int x1, int y1, int x2, int y2) {
        this.code = code;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
