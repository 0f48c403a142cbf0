/*
 * General suggestion item that adds a subtitle, a prime flag, an impression URL and a price to the
 * base fields that SugBase parses.
 */
package com.zalbetia.plutus.business.data.sug.model.item;

import com.baidu.simeji.annotations.NoProguard;
import com.zalbetia.plutus.business.data.sug.model.item.parser.type.SugTypeRouter;

import org.json.JSONObject;

@NoProguard
public class MixtureSug extends SugBase {
    public String subtitle;
    public int isPrime;
    public String impressionUrl;
    public String price;

    public MixtureSug(SugTypeRouter.SugType type) {
        super(type);
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // Missing keys fall back to 0 or an empty string, so the string fields are never null
        // after parse.
        isPrime = object.optInt("is_prime", 0);
        subtitle = object.optString("subtitle", "");
        impressionUrl = object.optString("impression_url", "");
        price = object.optString("price", "");
    }

    /**
     * Only word is printed, so items with different subtitles or prices print the same text.
     */
    @Override
    public String toString() {
        return "MixtureSug{" +
                "word='" + word + '\'' +
                '}';
    }
}
