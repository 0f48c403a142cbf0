package app.base.core.time;

import com.baidu.alredor.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates of the server configs: days as yyyyMMdd, optionally followed by HHmm or HHmmss.
 */
public final class LayoutModeChecker {

    private LayoutModeChecker() {
    }

    /**
     * Today as yyyyMMdd.
     */
    public static String getCurrentDate() {
        return CommonUtils.getCurrentDate();
    }

    /**
     * The time in milliseconds, or -1 when the text is not such a date.
     */
    public static long parseTimeMillis(String text, Locale locale) {
        if (text == null) {
            return -1L;
        }
        String value = text.trim();
        String pattern;
        switch (value.length()) {
            case 8:
                pattern = "yyyyMMdd";
                break;
            case 12:
                pattern = "yyyyMMddHHmm";
                break;
            case 14:
                pattern = "yyyyMMddHHmmss";
                break;
            default:
                return -1L;
        }
        try {
            return new SimpleDateFormat(pattern, locale == null ? Locale.US : locale).parse(value).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }
}
