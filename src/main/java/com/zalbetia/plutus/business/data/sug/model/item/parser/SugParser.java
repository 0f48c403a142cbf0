/*
 * Abstract strategy that turns one JSON object into a suggestion item, with the given router
 * available to choose the type.
 */
package com.zalbetia.plutus.business.data.sug.model.item.parser;

import com.zalbetia.plutus.business.data.sug.model.item.SugBase;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

public abstract class SugParser {
    public abstract <T extends SugBase> T parseSug(JSONObject json, SugTypeRouter router);
}
