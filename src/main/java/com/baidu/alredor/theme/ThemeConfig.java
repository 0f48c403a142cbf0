/*
 * Holds a theme's items as a map from group name to item name to item. parse fills it from a pull
 * parser, save writes it back, and setItem adds or replaces one item, creating its group when
 * needed. Group order is kept, but item order inside a group is not. Null or empty text fields and
 * false flags are left out when saving, and they read back as null and false. A save followed by a
 * parse therefore reproduces the config, except that empty strings come back as null.
 */
package com.baidu.alredor.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A theme's configuration: the items of each group (keyboard, candidate, convenient ...), read from
 * and written to XML of this form:
 * <pre>
 * &lt;theme name="white" path="" active="true"&gt;
 *     &lt;group name="keyboard"&gt;
 *         &lt;item name="background" type="drawable" value="skin_white_keyboard_background"/&gt;
 *         &lt;item name="key_color" type="color" value="#ff333333"/&gt;
 *         &lt;item name="hint_key_color" reference="keyboard@key_color"/&gt;
 *     &lt;/group&gt;
 * &lt;/theme&gt;
 * </pre>
 * An item may also carry resource="true" (value names a resource of the theme), nocache="true"
 * and themecontext="true" (resolve against the host app instead of the theme package).
 */
public class ThemeConfig {

    private static final String TAG_THEME = "theme";
    private static final String TAG_GROUP = "group";
    private static final String TAG_ITEM = "item";

    /**
     * The outer LinkedHashMap keeps groups in first-seen order for save. The inner maps are
     * HashMaps created in parse and setItem, so items within a group have no fixed order.
     */
    public final Map<String, Map<String, ThemeConfigItem>> items = new LinkedHashMap<>();

    public String themeName;

    public String themePath;

    /**
     * True only when the theme tag's active attribute is exactly "true".
     */
    public boolean active;

    public static ThemeConfig parse(XmlPullParser parser, Context context) throws IOException, XmlPullParserException {
        ThemeConfig config = new ThemeConfig();
        // The group currently being read. It is null outside a group tag, so item tags found there
        // are ignored.
        Map<String, ThemeConfigItem> group = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (TAG_THEME.equals(tag)) {
                    config.themeName = parser.getAttributeValue(null, "name");
                    config.themePath = parser.getAttributeValue(null, "path");
                    config.active = "true".equals(parser.getAttributeValue(null, "active"));
                } else if (TAG_GROUP.equals(tag)) {
                    String name = parser.getAttributeValue(null, "name");
                    // A group name seen twice adds to the same map, so a later item with the same
                    // name replaces the earlier one.
                    group = config.items.get(name);
                    if (group == null) {
                        group = new HashMap<>();
                        config.items.put(name, group);
                    }
                } else if (TAG_ITEM.equals(tag) && group != null) {
                    // Missing attributes come back as null. Each flag is true only for the exact
                    // text "true".
                    ThemeConfigItem item = new ThemeConfigItem(parser.getAttributeValue(null, "type"),
                            parser.getAttributeValue(null, "value"));
                    item.reference = parser.getAttributeValue(null, "reference");
                    item.isResource = "true".equals(parser.getAttributeValue(null, "resource"));
                    item.noCache = "true".equals(parser.getAttributeValue(null, "nocache"));
                    item.useHostContext = "true".equals(parser.getAttributeValue(null, "themecontext"));
                    // An item with no name attribute is stored under the null key, which HashMap
                    // allows.
                    group.put(parser.getAttributeValue(null, "name"), item);
                }
            } else if (event == XmlPullParser.END_TAG && TAG_GROUP.equals(parser.getName())) {
                // Clearing the group at its end tag keeps items that follow a closed group from
                // landing in it.
                group = null;
            }
            event = parser.next();
        }
        return config;
    }

    public void setItem(String group, String name, ThemeConfigItem item) {
        Map<String, ThemeConfigItem> groupItems = items.get(group);
        if (groupItems == null) {
            groupItems = new HashMap<>();
            items.put(group, groupItems);
        }
        groupItems.put(name, item);
    }

    /**
     * Writes the config to the file at path, in the form parse() reads.
     */
    public void save(String path) {
        // Parent folders are created first. If that fails, the FileOutputStream constructor
        // throws, and the IOException is only printed.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // On any IOException the file may be left partly written, and nothing is thrown to the
        // caller.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_THEME);
            attribute(serializer, "name", themeName);
            attribute(serializer, "path", themePath);
            // Flags are written only when true, matching parse, which treats an absent flag as
            // false.
            if (active) {
                attribute(serializer, "active", "true");
            }
            for (Map.Entry<String, Map<String, ThemeConfigItem>> group : items.entrySet()) {
                serializer.startTag(null, TAG_GROUP);
                attribute(serializer, "name", group.getKey());
                for (Map.Entry<String, ThemeConfigItem> entry : group.getValue().entrySet()) {
                    ThemeConfigItem item = entry.getValue();
                    serializer.startTag(null, TAG_ITEM);
                    attribute(serializer, "name", entry.getKey());
                    attribute(serializer, "type", item.type);
                    attribute(serializer, "value", item.value);
                    attribute(serializer, "reference", item.reference);
                    if (item.isResource) {
                        attribute(serializer, "resource", "true");
                    }
                    if (item.noCache) {
                        attribute(serializer, "nocache", "true");
                    }
                    if (item.useHostContext) {
                        attribute(serializer, "themecontext", "true");
                    }
                    serializer.endTag(null, TAG_ITEM);
                }
                serializer.endTag(null, TAG_GROUP);
            }
            serializer.endTag(null, TAG_THEME);
            serializer.endDocument();
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skips null and empty values, so optional fields such as reference never appear as empty
     * attributes.
     */
    private static void attribute(XmlSerializer serializer, String name, String value) throws IOException {
        if (!TextUtils.isEmpty(value)) {
            serializer.attribute(null, name, value);
        }
    }

    /**
     * One item's attributes as parse reads them. The item's name is its key in the group map, not
     * a field of this class.
     */
    public static final class ThemeConfigItem {
        public String type;
        public String value;
        /** "group@name" of the item this one stands for. */
        public String reference;
        public boolean isResource;
        public boolean noCache;
        public boolean useHostContext;

        public ThemeConfigItem() {
        }

        public ThemeConfigItem(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
