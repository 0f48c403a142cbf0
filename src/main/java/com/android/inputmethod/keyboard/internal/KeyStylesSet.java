/*
 * Keeps named KeyAttributes styles for a keyboard parse and gives each key a KeyAttributes whose
 * parent is its style. Every style defined here has emptyStyle as its parent or a further
 * ancestor. A key or style can name only styles that are already in the map, so a style must be
 * defined before anything refers to it, and an unknown name raises a LayoutParseException.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.XmlParseUtils;
import com.baidu.facemoji.keyboard.data.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.util.HashMap;

/**
 * The key styles a keyboard declares with key-style elements. A key names its style with the
 * plain attribute keyStyle, a style its parent with parentStyle.
 */
public final class KeyStylesSet {
    private static final String EMPTY_STYLE_NAME = "<empty>";

    private final HashMap<String, KeyAttributes> styles = new HashMap<>();
    private TextResolver textResolver = new TextResolver(null, null);
    private KeyAttributes emptyStyle = new KeyAttributes(textResolver, null);

    public KeyStylesSet() {
        styles.put(EMPTY_STYLE_NAME, emptyStyle);
    }

    public void setTextResolver(TextResolver textResolver) {
        // Styles defined from now on use the new resolver and the new empty root; styles already
        // in the map keep the resolver and root they were built with.
        this.textResolver = textResolver;
        this.emptyStyle = new KeyAttributes(textResolver, null);
        styles.put(EMPTY_STYLE_NAME, emptyStyle);
    }

    public void defineKeyStyle(TypedArray keyStyleAttr, TypedArray keyAttrs, XmlPullParser parser)
            throws XmlPullParserException {
        final String styleName = keyStyleAttr.getString(R.styleable.Keyboard_KeyStyle_styleName);
        // A repeated style name is ignored, so the first definition wins.
        if (styles.containsKey(styleName)) {
            return;
        }
        KeyAttributes parent = emptyStyle;
        final String parentStyle = parser.getAttributeValue(null, "parentStyle");
        if (!TextUtils.isEmpty(parentStyle)) {
            // The parent must already be defined; a parent that is declared later is a parse
            // error.
            parent = styles.get(parentStyle);
            if (parent == null) {
                throw new XmlParseUtils.LayoutParseException(
                        "Unknown parentStyle " + parentStyle, parser);
            }
        }
        final KeyAttributes style = new KeyAttributes(textResolver, parent);
        style.readStyleValues(keyAttrs, parser);
        styles.put(styleName, style);
    }

    /**
     * The attributes of the key at the parser: its own plain attributes over its style's.
     */
    public KeyAttributes readKeyAttributes(TypedArray keyAttr, XmlPullParser parser)
            throws XmlPullParserException {
        KeyAttributes style = emptyStyle;
        final String styleName = parser.getAttributeValue(null, "keyStyle");
        if (!TextUtils.isEmpty(styleName)) {
            style = styles.get(styleName);
            if (style == null) {
                throw new XmlParseUtils.LayoutParseException("Unknown key style: " + styleName, parser);
            }
        }
        // The key's own instance reads only plain attributes; its Keyboard_Key values come from
        // the typed array at read time and fall back to the style's.
        final KeyAttributes keyAttributes = new KeyAttributes(textResolver, style);
        keyAttributes.readPlainValues(parser);
        return keyAttributes;
    }
}
