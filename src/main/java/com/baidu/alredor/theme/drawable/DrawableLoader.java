/*
 * Turns a file name into a Drawable, from a folder on disk (load) or from the app's assets
 * (loadFromAssets). Both try each extension in turn and pass the first file found to loadStream,
 * which picks the decoder by the file name. XML files are dispatched by their root tag. A
 * selector's items are loaded by calling back into load or loadFromAssets for the same folder, so
 * nested selectors and images resolve recursively. Each bitmap reaches the callback as soon as it
 * is decoded, before it is wrapped. decodeBitmap stands apart and decodes a single file with a
 * power-of-two sample size.
 */
package com.baidu.alredor.theme.drawable;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;

import com.baidu.alredor.widget.RecyclableBitmapDrawable;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.skins.model.ninepatch.NinePatchUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the drawables of a theme from its files: images (".9.png" as nine-patch), and XML
 * "selector" and "animation-list" files whose items name other files of the same folder. Every
 * bitmap decoded here is handed to the callback, which recycles it with the theme.
 */
public final class DrawableLoader {

    /**
     * The order matters. "" comes first, so a name given with its extension is used as is.
     * ".9.png" comes before ".png", so for the name "bg", bg.9.png wins over bg.png.
     */
    private static final String[] EXTENSIONS = {"", ".9.png", ".png", ".jpg", ".webp", ".xml"};

    private DrawableLoader() {
    }

    /**
     * Loads name from the folder dir; a name without extension is tried with the usual ones.
     * Returns null when no such file exists or it cannot be read.
     */
    public static Drawable load(String dir, String name, BitmapCallback callback) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }
        for (String extension : EXTENSIONS) {
            File file = new File(dir, name + extension);
            // The first existing file ends the search. If it fails to decode, null is returned
            // without trying the later extensions.
            if (file.isFile()) {
                InputStream input = null;
                try {
                    input = new FileInputStream(file);
                    // file.getName() includes the extension that was found, which loadStream needs
                    // to choose the decoder.
                    return loadStream(input, file.getName(), dir, callback, null);
                } catch (Exception e) {
                    DebugLog.e(e);
                    return null;
                } finally {
                    close(input);
                }
            }
        }
        return null;
    }

    /**
     * Same as {@link #load} for a theme kept in the app's assets.
     */
    public static Drawable loadFromAssets(AssetManager assets, String dir, String name, BitmapCallback callback) {
        if (assets == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (String extension : EXTENSIONS) {
            // An empty dir means the name is looked up at the root of the assets.
            String path = TextUtils.isEmpty(dir) ? name + extension : dir + File.separator + name + extension;
            InputStream input = null;
            try {
                input = assets.open(path);
            } catch (IOException e) {
                // A failed open is taken as "not present", and the next extension is tried.
                continue;
            }
            try {
                // The AssetManager is passed on so that files named inside XML are also looked up
                // in the assets.
                return loadStream(input, name + extension, dir, callback, assets);
            } catch (Exception e) {
                DebugLog.e(e);
                return null;
            } finally {
                close(input);
            }
        }
        return null;
    }

    /**
     * Decodes the image at path scaled down to about width x height; 0 keeps that side free.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample doubles while the next halving still reaches the target. For example, a width
        // of 1000 with a target of 300 gives 2, because 1000/4 = 250 falls below 300, and the
        // result is 500 wide. Width wins when both are given; height is used only when width is 0
        // or less.
        int sample = 1;
        if (width > 0 && options.outWidth > 0) {
            while (options.outWidth / (sample * 2) >= width) {
                sample *= 2;
            }
        } else if (height > 0 && options.outHeight > 0) {
            while (options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        // If the bounds pass found no positive size, sample stays 1 and the file is decoded at
        // full size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Drawable loadStream(InputStream input, String fileName, String dir, BitmapCallback callback,
                                       AssetManager assets) throws Exception {
        // Every drawable is built against the system Resources, so its density comes from those.
        Resources res = Resources.getSystem();
        if (fileName.endsWith(".xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            // Skips everything before the root tag. A file that contains no element gives null.
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            if (eventType != XmlPullParser.START_TAG) {
                return null;
            }
            if ("animation-list".equals(parser.getName())) {
                return AnimationListDrawable.parse(dir, parser, callback, assets);
            } else if ("selector".equals(parser.getName())) {
                return parseSelector(parser, dir, callback, assets);
            }
            // XML with any other root tag gives null.
            return null;
        }
        if (fileName.endsWith(".9.png")) {
            // The whole file is buffered and then read again from memory by NinePatchUtil.
            byte[] data = readAll(input);
            Bitmap bitmap = NinePatchUtil.decodeNinePatch(new ByteArrayInputStream(data));
            if (bitmap == null) {
                return null;
            }
            // The bitmap is handed to the callback before the chunk check, so it is reported even
            // when it ends up in a plain bitmap drawable.
            notifyLoaded(callback, bitmap);
            byte[] chunk = bitmap.getNinePatchChunk();
            // Without a valid nine-patch chunk, the image falls back to a plain bitmap drawable.
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                Rect padding = new Rect();
                NinePatchUtil.readPadding(chunk, padding);
                return new NinePatchDrawable(res, bitmap, chunk, padding, null);
            }
            return new RecyclableBitmapDrawable(res, bitmap);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        if (bitmap == null) {
            return null;
        }
        notifyLoaded(callback, bitmap);
        return new RecyclableBitmapDrawable(res, bitmap);
    }

    /**
     * Items are {@code <item android:state_pressed="true" android:drawable="name"/>}; a state
     * written "false" is matched as not set.
     */
    private static Drawable parseSelector(XmlPullParser parser, String dir, BitmapCallback callback,
                                          AssetManager assets) throws Exception {
        StateListDrawable drawable = new StateListDrawable();
        // Starts after the root tag and reads every item tag up to the end of the document,
        // whether nested or not.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                List<Integer> states = new ArrayList<>();
                Drawable itemDrawable = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if ("android:drawable".equals(name)) {
                        // The item's drawable is loaded from the same folder and source as the
                        // selector, so it may itself be an image, a selector or an animation-list.
                        itemDrawable = assets != null ? loadFromAssets(assets, dir, value, callback)
                                : load(dir, value, callback);
                    } else {
                        int state = stateOf(name);
                        if (state != 0) {
                            // A negative id in a state set means that state must be absent. For
                            // example, state_pressed="false" stores -state_pressed.
                            states.add("true".equals(value) ? state : -state);
                        }
                    }
                }
                // Items whose drawable cannot be loaded are dropped, together with their states.
                if (itemDrawable != null) {
                    int[] stateSet = new int[states.size()];
                    for (int i = 0; i < stateSet.length; i++) {
                        stateSet[i] = states.get(i);
                    }
                    // An item with no recognised states matches every state. StateListDrawable
                    // uses the first entry that matches, so such an item hides any entries after
                    // it.
                    drawable.addState(stateSet.length == 0 ? StateSet.WILD_CARD : stateSet, itemDrawable);
                }
            }
            eventType = parser.next();
        }
        return drawable;
    }

    /**
     * Only these five states are recognised. Any other attribute maps to 0, and the caller ignores
     * it.
     */
    private static int stateOf(String attribute) {
        switch (attribute) {
            case "android:state_pressed":
                return android.R.attr.state_pressed;
            case "android:state_selected":
                return android.R.attr.state_selected;
            case "android:state_checked":
                return android.R.attr.state_checked;
            case "android:state_focused":
                return android.R.attr.state_focused;
            case "android:state_enabled":
                return android.R.attr.state_enabled;
            default:
                return 0;
        }
    }

    private static void notifyLoaded(BitmapCallback callback, Bitmap bitmap) {
        if (callback != null) {
            callback.onLoaded(bitmap);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads in 8 KB chunks until the stream reports the end of input.
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Close failures are logged and never thrown, so they cannot replace a result that has already
     * been returned.
     */
    private static void close(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                DebugLog.e(e);
            }
        }
    }
}
