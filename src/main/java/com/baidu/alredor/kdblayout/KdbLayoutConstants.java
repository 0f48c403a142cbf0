/*
 * Holds the table and column names shared by the layout database helper and the DAO. It also holds
 * two mutable static scroll values that any caller can read or write.
 */
package com.baidu.alredor.kdblayout;

public final class KdbLayoutConstants {
    static final String TABLE_NAME = "kdb_layout_tbl";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_SUBTYPE_NAME = "subtype_name";
    static final String COLUMN_LAYOUT_NAME = "layout_name";
    static final String COLUMN_THEME_NAME = "theme_name";
    static final String COLUMN_IS_SYMBOL_ENABLE = "is_symbol_enable";
    static final String COLUMN_IS_NUMBER_ROW_ENABLE = "is_number_row_enable";
    static final String COLUMN_IS_FULL_SCREEN = "is_full_screen";
    static final String COLUMN_IS_MIX_MODE = "is_mix_mode";
    static final String COLUMN_KDB_HEIGHT = "kdb_height";

    /**
     * Plain static ints with no synchronization; both start at zero.
     */
    public static int scrollPosition;
    public static int scrollOffset;
}
