/*
 * Fixed suggestion entry whose word is always the same constant label; any two instances compare
 * equal, because equals only checks the class.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

public final class ChangeEngineSug extends SugBase {
    public ChangeEngineSug(SugTypeRouter.SugType type) {
        super(type);
        this.word = "change search engine";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj instanceof ChangeEngineSug;
    }
}
