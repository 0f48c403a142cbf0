/*
 * Walks the pull parser from its current event to the end of the document. Each color element's
 * name attribute and trimmed text go into a new map. A color without a name is skipped, and a
 * repeated name keeps its last value.
 */
package com.baidu.alredor.skins.model.ninepatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a theme's colour table, {@code <resources><color name="x">#ff000000</color></resources>},
 * into a map from name to colour string.
 */
public final class ColorXmlParser {

    private ColorXmlParser() {
    }

    public static Map<String, String> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> colors = new HashMap<>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "color".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                // nextText leaves the parser on the element's end tag, so the next() call below
                // moves past the element.
                String value = parser.nextText();
                if (name != null && value != null) {
                    colors.put(name, value.trim());
                }
            }
            eventType = parser.next();
        }
        return colors;
    }
}
