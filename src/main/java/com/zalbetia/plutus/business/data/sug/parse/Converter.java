/*
 * Single-method contract that turns an input of one type into another.
 */
package com.zalbetia.plutus.business.data.sug.parse;

public interface Converter<FROM, TO> {
    TO convert(FROM input);
}
