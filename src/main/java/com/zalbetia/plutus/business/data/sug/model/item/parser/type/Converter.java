/*
 * Single-method mapping from one value to another; the type resolvers implement it.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser.type;

public interface Converter<FROM, TO> {
    TO convert(FROM from);
}
