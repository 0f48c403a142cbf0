/*
 * Turns theme color resources into ColorStateList objects, either from a literal "#" color or from
 * a selector XML read from a file or from assets. Both loaders open a stream and hand it to
 * parseStream, which finds the first selector element. parseSelectorBody then collects one state
 * set and one color per item, in document order, through parseItem, and builds the list when the
 * selector closes. References such as @color/name are resolved through the caller's colorMap of
 * names to color strings. Only the selected and pressed states are understood.
 */
package com.baidu.alredor.theme.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ColorStateListParser {
    /**
     * Parallel to STATE_ATTRS: index i of each array names the same state, and parseItem relies on
     * that pairing.
     */
    public static final String[] STATE_NAMES = {"android:state_selected", "android:state_pressed"};
    public static final int[] STATE_ATTRS = {android.R.attr.state_selected, android.R.attr.state_pressed};

    /**
     * 从文件中加载ColorStateList。
     *
     * @param resourceDir 资源目录
     * @param fileName 文件名
     * @param colorMap Color Map
     * @return ColorStateList
     */
    public static ColorStateList loadFromFile(String resourceDir, String fileName, Map<String, String> colorMap) {
        // A literal color skips the file lookup. Its single empty state set matches every state,
        // so the list always yields this color. A malformed literal makes parseColor throw
        // IllegalArgumentException.
        if (fileName.startsWith("#")) {
            int color = Color.parseColor(fileName);
            return new ColorStateList(new int[][]{new int[0]}, new int[]{color});
        }
        // Holds the latest failure message, which is logged only when no usable color came out.
        String errorInfo = "";    //error info for open all colors statics

        File colorFile = new File(resourceDir, fileName);
        // Falls back to the name with .xml added, so btn_text becomes btn_text.xml, but only when
        // the bare name does not exist.
        if (!colorFile.exists() && !fileName.endsWith(".xml")) {
            colorFile = new File(resourceDir, fileName + ".xml");
        }
        InputStream inputStream = null;
        ColorStateList colorStateList = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it lands in
            // the second catch and the result stays null.
            inputStream = new FileInputStream(colorFile);
            colorStateList = ColorStateListParser.parseStream(inputStream, colorMap);
        } catch (XmlPullParserException e) {
            errorInfo = (fileName + "file XmlPullParserException : " + e.getMessage());
            e.printStackTrace();

        } catch (IOException e) {
            errorInfo = (fileName + " file IOException : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Overrides any earlier message, so a missing file is reported as missing rather than as
        // the open failure.
        if (!FileUtils.checkFileExist(colorFile)) {
            errorInfo = (fileName + " file not exist !");
        }
        boolean bNoColor = false;    //log no color
        // getColorForState with an empty state set returns the color of the first item that has no
        // states, or 0 if there is none. A list whose default is transparent 0 is therefore
        // treated as having no color.
        if (colorStateList == null || colorStateList.getColorForState(new int[]{}, 0) == 0) {
            bNoColor = true;
        }
        // Logs only when a failure message exists as well; a file that parsed and whose default is
        // 0 is not logged.
        if (bNoColor && !TextUtils.isEmpty(errorInfo)) {
            StatisticLogger.logEvent(200912, errorInfo);
        }


        return colorStateList;
    }

    public static ColorStateList loadFromAssets(Context context, String resourceDir, String fileName, Map<String, String> colorMap) {
        if (fileName.startsWith("#")) {
            int color = Color.parseColor(fileName);
            return new ColorStateList(new int[][]{new int[0]}, new int[]{color});
        }
        // The returned asset name, not fileName, is what gets opened. A null result returns null
        // without logging.
        String assetName = FileUtils.checkAssetExist(context, resourceDir + File.separator + fileName);
        if (assetName == null) {
            return null;
        }
        InputStream inputStream = null;

        ColorStateList result = null;
        try {
            inputStream = context.getAssets().open(resourceDir + File.separator + assetName);
            result = ColorStateListParser.parseStream(inputStream, colorMap);
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    private static ColorStateList parseStream(InputStream inputStream, Map<String, String> colorMap) throws IOException, XmlPullParserException {
        // Creates a new parser for each stream and reads it as UTF-8. With the factory defaults,
        // namespace processing is off, so attribute names keep their android: prefix for the
        // literal comparisons in parseItem.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        return parseSelector(xmlPullParser, colorMap);
    }


    /**
     * Skips everything before the first selector start tag and parses from there; returns null
     * when the document has no selector.
     */
    private static ColorStateList parseSelector(XmlPullParser xmlPullParser, Map<String, String> colorMap) throws IOException, XmlPullParserException {

        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String selectorTag = xmlPullParser.getName();
                    switch (selectorTag) {
                        case "selector":
                            return parseSelectorBody(xmlPullParser, colorMap);
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:

                    break;
                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            event = xmlPullParser.next();
        }

        return null;
    }

    /**
     * Called with the parser on the selector start tag. Items are matched at any depth until the
     * first selector end tag, so a nested selector would end the list early.
     */
    private static ColorStateList parseSelectorBody(XmlPullParser xmlPullParser, Map<String, String> colorMap) throws IOException, XmlPullParserException {
        List<int[]> selectedStates = new LinkedList<>();
        List<Integer> colors = new LinkedList<>();
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Read before the switch for every event. On text or document events the name is null,
            // which the equals calls below tolerate.
            String selectorTag = xmlPullParser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("item".equals(selectorTag)) {
                        parseItem(xmlPullParser, selectedStates, colors, colorMap);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("selector".equals(selectorTag)) {
                        // Both lists always have equal length because parseItem appends to both
                        // together.
                        int size = selectedStates.size();
                        int[][] stateArr = new int[size][];
                        int[] colorArr = new int[size];
                        for (int i = 0; i < size; i++) {
                            stateArr[i] = selectedStates.get(i);
                            colorArr[i] = colors.get(i);
                        }
                        return new ColorStateList(stateArr, colorArr);
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:

                    break;
            }
            event = xmlPullParser.next();
        }
        // Reached when the document ends before the selector closes. This RuntimeException, like
        // the one for an unknown color name, is not caught by either loader.
        throw new RuntimeException("Parse xml failed.");
    }

    private static void parseItem(XmlPullParser xmlPullParser, List<int[]> selectedStates, List<Integer> colors, Map<String, String> colorMap) {
        int attributeCount = xmlPullParser.getAttributeCount();
        List<Integer> attrs = new ArrayList<>();
        // Stays 0, transparent, when the item has no android:color attribute.
        int accentColor = 0;
        for (int j = 0; j < attributeCount; j++) {
            String attrName = xmlPullParser.getAttributeName(j);
            String attrValue = xmlPullParser.getAttributeValue(j);
            if ("android:color".equals(attrName)) {
                if (attrValue.startsWith("#")) {
                    accentColor = Color.parseColor(attrValue);
                } else {
                    // A value that does not start with @color/ is looked up in colorMap unchanged.
                    String colorName = attrValue.replace("@color/", "");
                    if (colorMap != null && colorMap.containsKey(colorName)) {
                        accentColor = Color.parseColor(colorMap.get(colorName));

                    } else {
                        throw new RuntimeException("colormap中不存在:" + attrValue);
                    }

                }

            } else {//state
                for (int i = 0; i < STATE_NAMES.length; i++) {
                    if (STATE_NAMES[i].equals(attrName)) {
                        // Only "true" adds the state. "false" or any other value leaves the item
                        // without it, rather than requiring the state to be off.
                        if ("true".equals(attrValue)) {
                            attrs.add(STATE_ATTRS[i]);
                        }
                        break;
                    }
                }
            }

        }//end for j

        int size = attrs.size();
        int[] states = new int[size];
        for (int i = 0; i < size; i++) {
            states[i] = attrs.get(i);
        }
        // An empty array means the item matches any state. ColorStateList picks the first matching
        // entry, so such an item hides every item after it.
        selectedStates.add(states);
        colors.add(accentColor);

    }


}
