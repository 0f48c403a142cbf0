/*
 * Builds an AnimationDrawable from an animation-list XML document read through a pull parser.
 * parse walks the events until it meets an animation-list start tag, applies its oneshot
 * attribute, then reads the item children one level below it. Each item's drawable is loaded from
 * the resource directory, or from assets when an AssetManager is given, and added as a frame in
 * document order. Parse and I/O errors are printed, and the frames added so far are returned.
 */
package com.baidu.alredor.theme.drawable;

import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.alredor.common.util.XmlValueUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AnimationListDrawable extends AnimationDrawable {
    /**
     * Directory that relative frame paths are resolved against; it is passed with callback to
     * DrawableLoader for every frame.
     */
    private final String resourceDir;
    private final BitmapCallback callback;

    /**
     * Private, so instances come only from parse, which fills in the frames.
     */
    private AnimationListDrawable(String resourceDir, BitmapCallback callback) {
        this.resourceDir = resourceDir;
        this.callback = callback;
    }

    public static AnimationListDrawable parse(String resourceDir, XmlPullParser parser, BitmapCallback callback,
                                             AssetManager assets) {
        AnimationListDrawable drawable = new AnimationListDrawable(resourceDir, callback);

        int eventType;
        try {
            // Starts from the parser's current event, so a parser already advanced past earlier
            // tags is read from that point on.
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // do nothing
                        break;
                    case XmlPullParser.START_TAG:
                        // Tags other than animation-list are passed over by the outer loop.
                        if ("animation-list".equals(parser.getName())) {
                            /*
                             * parse attributes.
                             */
                            final int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                // Attribute names are compared with their android: prefix
                                // included, so an attribute reported without that prefix matches
                                // no case and is ignored.
                                switch (parser.getAttributeName(i)) {
                                    case "android:oneshot":
                                        drawable.setOneShot(XmlValueUtils.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            /*
                             * parse item nodes.
                             */
                            final int depth = parser.getDepth() + 1;
                            while(true) {
                                eventType = parser.next();
                                // A document that ends before animation-list closes stops the item
                                // loop here.
                                if (eventType == XmlPullParser.END_DOCUMENT) {
                                    break;
                                }

                                int newDepth = parser.getDepth();
                                if (newDepth < depth && eventType == XmlPullParser.END_TAG) {
                                    break;
                                }
                                // Skips text, end tags, deeper descendants of an item, and sibling
                                // tags not named item.
                                if (eventType != XmlPullParser.START_TAG
                                        || newDepth > depth
                                        || !parser.getName().equals("item")) {
                                    continue;
                                }

                                // Stays -1 when the item has no android:duration attribute.
                                int duration = -1;

                                Drawable itemDrawable = null;

                                final int itemCount = parser.getAttributeCount();
                                for (int i = 0; i < itemCount; i++) {
                                    switch (parser.getAttributeName(i)) {
                                        case "android:drawable":
                                            // If several android:drawable attributes appear, the
                                            // last one read wins; an empty path leaves the item
                                            // without a drawable.
                                            String path = parser.getAttributeValue(i);
                                            if (!TextUtils.isEmpty(path)) {
                                                itemDrawable = assets != null
                                                        ? DrawableLoader.loadFromAssets(assets, drawable.resourceDir, path, drawable.callback)
                                                        : DrawableLoader.load(drawable.resourceDir, path, drawable.callback);
                                            }
                                            break;
                                        case "android:duration":
                                            duration = XmlValueUtils.parseInt(parser.getAttributeValue(i), duration);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // Items whose drawable is missing or failed to load add no frame,
                                // so the frame count can be lower than the item count.
                                if (itemDrawable != null) {
                                    drawable.addFrame(itemDrawable, duration);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // do nothing
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        // do nothing
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors end parsing early, but the drawable keeps the frames added before the failure
            // and is still returned, never null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return drawable;
    }
}
