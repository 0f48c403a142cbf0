package com.zalbetia.plutus.business.data.sug.model.item;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

/**
 * A product suggestion, read as the product fields of MixtureSug.
 */
public final class AliProductSug extends MixtureSug {

    public AliProductSug(SugTypeRouter.SugType type) {
        super(type);
    }
}
