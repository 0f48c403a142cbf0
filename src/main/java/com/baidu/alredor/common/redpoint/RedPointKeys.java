/*
 * Builds a lookup, once, from keyboard key codes to red-point key names out of two parallel arrays
 * paired by index. getKeyName returns the mapped name, for example "key_emoji" for -11, and null
 * for any code not in the table.
 */
package com.baidu.alredor.common.redpoint;

import android.util.SparseArray;

public final class RedPointKeys {
    public static final class KeyNameTable {
        private static final int[] keyCodes;
        private static final String[] keyNames;
        private static final SparseArray<String> codeToName;

        static {
            keyCodes = new int[]{ -11 };
            keyNames = new String[] { "key_emoji" };
            codeToName = new SparseArray<>();
            for (int i = 0; i < keyCodes.length; i++) {
                codeToName.put(keyCodes[i], keyNames[i]);
            }
        }

        public static String getKeyName(int keyCode) {
            return codeToName.get(keyCode);
        }
    }
}
