package com.baidu.simeji.inputmethod.subtype;

import android.content.res.XmlResourceParser;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.facemoji.input.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every subtype the keyboard supports, by name, read from the input method's subtypes
 * (xml/method): the locale is the name and the extra value the tags. An ASCII capable subtype
 * types in Latin script and belongs to the "latin" mixed input family; the others form none.
 */
final class SubtypeMap {
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    static final Map<String, Subtype> SUBTYPE_MAP = Collections.unmodifiableMap(load());

    private SubtypeMap() {
    }

    private static Map<String, Subtype> load() {
        Map<String, Subtype> map = new LinkedHashMap<>();
        XmlResourceParser parser = AppContextHolder.getContext().getResources().getXml(R.xml.method);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "subtype".equals(parser.getName())) {
                    String locale = parser.getAttributeValue(ANDROID_NAMESPACE, "imeSubtypeLocale");
                    String tags = parser.getAttributeValue(ANDROID_NAMESPACE, "imeSubtypeExtraValue");
                    boolean asciiCapable = parser.getAttributeBooleanValue(ANDROID_NAMESPACE, "isAsciiCapable", false);
                    if (locale != null) {
                        map.put(locale, new Subtype(locale, tags != null ? tags : "", asciiCapable ? "latin" : "unknown"));
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read the subtypes", e);
        } finally {
            parser.close();
        }
        return map;
    }
}
