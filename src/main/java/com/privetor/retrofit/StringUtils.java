/*
 * Treats null, the literal text "null" and blank strings as invalid.
 */
package com.privetor.retrofit;

class StringUtils {

    static boolean isValid(String str) {
        return str != null && !str.equals("null") && !str.trim().isEmpty();
    }
}
