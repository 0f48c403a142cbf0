package app.base.context.layout;

import android.content.Context;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * The number row setting, which the keyboard height follows: with the row on, the main part is
 * 1.1 times taller and the row is not counted among the rows that share the standard height.
 */
public final class LayoutModeChecker {

    private LayoutModeChecker() {
    }

    public static boolean isActive(Context context) {
        return AlredorMultiProcessPreference.getBooleanPreference(context, "key_number_row_enabled", false);
    }
}
