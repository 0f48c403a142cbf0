/*
 * Turns a keyboard layout name into a small integer id through a fixed table filled once when the
 * class loads, and can mark such an id by setting its top bit.
 */
package com.baidu.alredor.dictionary;

import java.util.HashMap;
import java.util.Map;

public final class KeyboardLayoutIdMap {

    /**
     * Filled only by the static block below; each key appears once, so no entry is overwritten,
     * and ids run without gaps from 0x0 to 0x4d, 78 entries in all.
     */
    private static Map<String, Integer> layoutIds = new HashMap<String, Integer>();

    static {
        // The empty name maps to 0, the same value getLayoutId returns for a name that is not in
        // the table, so callers cannot tell the two apart by the result.
        layoutIds.put("", 0x0);
        layoutIds.put("AZERTY", 0x1);
        layoutIds.put("Arabic", 0x2);
        layoutIds.put("Armenian_Phonetic", 0x3);
        layoutIds.put("Assamese", 0x4);
        layoutIds.put("Azerbaijani", 0x5);
        layoutIds.put("Belarusian", 0x6);
        layoutIds.put("Bengali", 0x7);
        layoutIds.put("Bengali_Akkhor", 0x8);
        layoutIds.put("Bengali_Compact", 0x9);
        layoutIds.put("Bepo", 0xa);
        layoutIds.put("Bulgarian", 0xb);
        layoutIds.put("Bulgarian_BDS", 0xc);
        layoutIds.put("Cangjie", 0xd);
        layoutIds.put("Chechen", 0xe);
        layoutIds.put("Colemak", 0xf);
        layoutIds.put("Dvorak", 0x10);
        layoutIds.put("East_Slavic", 0x11);
        layoutIds.put("Farsi", 0x12);
        layoutIds.put("Full_Key_PinYin", 0x13);
        layoutIds.put("Georgian", 0x14);
        layoutIds.put("Greek", 0x15);
        layoutIds.put("Gujarati_Inscript", 0x16);
        layoutIds.put("Hebrew", 0x17);
        layoutIds.put("Hindi", 0x18);
        layoutIds.put("Hindi_Compact", 0x19);
        layoutIds.put("Hindi_Inscript", 0x1a);
        layoutIds.put("Hindi_QWERTY", 0x1b);
        layoutIds.put("Kannada", 0x1c);
        layoutIds.put("Kannada_Inscript", 0x1d);
        layoutIds.put("Khmer", 0x1e);
        layoutIds.put("Korean_QWERTY", 0x1f);
        layoutIds.put("Lao", 0x20);
        layoutIds.put("Macedonian", 0x21);
        layoutIds.put("Malayalam", 0x22);
        layoutIds.put("Malayalam_Inscript", 0x23);
        layoutIds.put("Manipuri", 0x24);
        layoutIds.put("Marathi", 0x25);
        layoutIds.put("Marathi_Inscript", 0x26);
        layoutIds.put("Myanmar", 0x27);
        layoutIds.put("Myanmar_Zawgyi", 0x28);
        layoutIds.put("Nepali_Romanized", 0x29);
        layoutIds.put("Nepali_Traditional", 0x2a);
        layoutIds.put("Oriya_Inscript", 0x2b);
        layoutIds.put("Punjabi_Inscript", 0x2c);
        layoutIds.put("QWERTY", 0x2d);
        layoutIds.put("QWERTY_Danish", 0x2e);
        layoutIds.put("QWERTY_Estonian", 0x2f);
        layoutIds.put("QWERTY_Icelandic", 0x30);
        layoutIds.put("QWERTY_Norwegian", 0x31);
        layoutIds.put("QWERTY_Spanish", 0x32);
        layoutIds.put("QWERTY_Swedish", 0x33);
        layoutIds.put("QWERTY_Turkish", 0x34);
        layoutIds.put("QWERTZ", 0x35);
        layoutIds.put("QWERTZ_Albanian", 0x36);
        layoutIds.put("QWERTZ_Croatian", 0x37);
        layoutIds.put("QWERTZ_Extended", 0x38);
        layoutIds.put("QWERTZ_Serbian", 0x39);
        layoutIds.put("QWERTZ_Swiss", 0x3a);
        layoutIds.put("QZERTY", 0x3b);
        layoutIds.put("Quick_Cangjie", 0x3c);
        layoutIds.put("Santhali", 0x3d);
        layoutIds.put("Serbian_Cyrillic", 0x3e);
        layoutIds.put("Sindhi_Arabic", 0x3f);
        layoutIds.put("Sinhala", 0x40);
        layoutIds.put("Tamil", 0x41);
        layoutIds.put("Tamil_Inscript", 0x42);
        layoutIds.put("Telugu", 0x43);
        layoutIds.put("Telugu_Inscript", 0x44);
        layoutIds.put("Thai", 0x45);
        layoutIds.put("Tibetan", 0x46);
        layoutIds.put("Tifinagh", 0x47);
        layoutIds.put("Tifinagh_Full", 0x48);
        layoutIds.put("Tifinagh_International", 0x49);
        layoutIds.put("Ukrainian", 0x4a);
        layoutIds.put("Urdu", 0x4b);
        layoutIds.put("Uyghur", 0x4c);
        // The largest id in use is 0x4d (77); giving a new layout an id already in the table would
        // make the two layouts indistinguishable by id.
        layoutIds.put("Zhuyin", 0x4d);
    }

    /**
     * Lookup is exact and case-sensitive: "QWERTY" gives 0x2d (45), while "qwerty" or null is
     * absent and gives 0. The containsKey check guards the get, so unboxing never meets a null
     * Integer.
     */
    public static int getLayoutId(String layout) {
        if (layoutIds.containsKey(layout)) {
            return layoutIds.get(layout);
        }

        return 0;
    }

    /**
     * ORs in bit 31, which turns a non-negative int negative: setHighBit(0x2d) is 0x8000002d, or
     * -2147483603; calling it again on that result changes nothing.
     */
    public static int setHighBit(int value) {
        return value | 0x80000000;
    }
}
