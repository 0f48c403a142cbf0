package com.baidu.simeji.dictionary.engine;

/*
 * Part of the stand-in for the native dictionary engine libalredor_ime (see Ime): one suggestion.
 * property holds the engine's flags, read by mask with getProperty; lang is the id of the
 * dictionary the word came from.
 */
public final class Candidate {
    /** Set for a word of a system dictionary (sys.dic). */
    public static final int PROPERTY_SYSTEM = 1048576;

    public final String text;
    public final String reading;
    public final int property;
    public final int lang;
    public final int frequency;

    public Candidate(String text, String reading, int property, int lang, int frequency) {
        this.text = text;
        this.reading = reading;
        this.property = property;
        this.lang = lang;
        this.frequency = frequency;
    }

    public int getProperty(int mask) {
        return property & mask;
    }

    @Override
    public String toString() {
        return text + " (" + reading + ", " + frequency + ", " + Integer.toHexString(property) + ")";
    }
}
