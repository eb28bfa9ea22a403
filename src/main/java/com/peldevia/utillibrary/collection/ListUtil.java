package com.peldevia.utillibrary.collection;

import java.util.Collection;

public class ListUtil {
    /** The items joined with commas, e.g. [1, 2] gives "1,2"; null gives "". */
    public static String format(Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) sb.append(',');
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
