package com.peldevia.utillibrary;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {
    /** A province character, a letter, then 5 (ordinary) or 6 (new energy) letters or digits. */
    private static final Pattern PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$");

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /** Whether any value appears more than once; null and empty values (no local path) are not compared. */
    public static boolean hasDuplicate(Collection<?> values) {
        if (values == null) return false;
        HashSet<Object> seen = new HashSet<>();
        for (Object value : values) {
            if (value == null || value.toString().isEmpty()) continue;
            if (!seen.add(value)) return true;
        }
        return false;
    }

    public static boolean hasDuplicates(Collection<?> values) {
        return hasDuplicate(values);
    }

    public static boolean isValidPlate(String plate) {
        return plate != null && PLATE.matcher(plate.trim().toUpperCase(Locale.ROOT)).matches();
    }

    /** Numbers and numeric text as int (decimals cut off); 0 otherwise. */
    public static int toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : new BigDecimal(value.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Two decimals, e.g. 12.5 gives "12.50". */
    public static String formatFloat(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** At most two decimals without trailing zeros, e.g. "12.50" gives "12.5"; other text is kept. */
    public static String formatNumber(String number) {
        try {
            BigDecimal d = new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            return d.toPlainString();
        } catch (Exception e) {
            return number;
        }
    }
}
