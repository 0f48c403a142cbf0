/*
 * Defines the exceptions raised while reading keyboard layout XML, each adding the parser's
 * current position to its message, and two checks that throw them. skipElement moves the parser
 * past an element that must have no child elements. requireAttribute rejects a styled attribute
 * set that has no value at the given index.
 */
package com.android.inputmethod.latin.utils;

import android.content.res.TypedArray;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Errors and helpers for parsing XML keyboards.
 */
public final class XmlParseUtils {
    private XmlParseUtils() {
    }

    @SuppressWarnings("serial")
    public static class LayoutParseException extends XmlPullParserException {
        /**
         * The position is read from the parser when the exception is constructed, so the exception
         * has to be created before the parser advances.
         */
        public LayoutParseException(String msg, XmlPullParser parser) {
            super(msg + " at " + parser.getPositionDescription());
        }
    }

    @SuppressWarnings("serial")
    public static final class MissingAttributeException extends LayoutParseException {
        public MissingAttributeException(XmlPullParser parser, String tag, String attribute) {
            super("<" + tag + "> has no or an illegal " + attribute + " attribute", parser);
        }
    }

    @SuppressWarnings("serial")
    public static final class UnexpectedTagException extends LayoutParseException {
        public UnexpectedTagException(XmlPullParser parser, String tag, String parent) {
            super("Unexpected tag <" + tag + "> in <" + parent + ">", parser);
        }
    }

    @SuppressWarnings("serial")
    public static final class UnexpectedEndTagException extends LayoutParseException {
        public UnexpectedEndTagException(XmlPullParser parser, String tag, String parent) {
            super("Unexpected end tag </" + tag + "> in <" + parent + ">", parser);
        }
    }

    @SuppressWarnings("serial")
    public static final class NonEmptyTagException extends LayoutParseException {
        public NonEmptyTagException(XmlPullParser parser, String tag) {
            super("<" + tag + "> must be empty", parser);
        }
    }

    /**
     * Consumes an element that must be empty, up to its end tag.
     */
    public static void skipElement(String tag, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Expects the parser to be on the element's start tag, and each next() call moves one
        // event. Text events are passed over, so an element holding only text still counts as
        // empty. If the document ends first, the loop stops and the method returns without
        // throwing.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                final String name = parser.getName();
                // The first end tag must close the given element. For <Key/>, the next event is
                // the END_TAG for Key and the method returns.
                if (name.equals(tag)) {
                    return;
                }
                throw new UnexpectedEndTagException(parser, name, tag);
            } else if (event == XmlPullParser.START_TAG) {
                // Any nested start tag means the element was not empty.
                throw new NonEmptyTagException(parser, tag);
            }
        }
    }

    public static void requireAttribute(TypedArray attr, int index, String name, String tag,
            XmlPullParser parser) throws MissingAttributeException {
        // hasValue is false when the attribute was not given in the XML, so the caller fails here
        // instead of silently reading a default.
        if (!attr.hasValue(index)) {
            throw new MissingAttributeException(parser, tag, name);
        }
    }
}
