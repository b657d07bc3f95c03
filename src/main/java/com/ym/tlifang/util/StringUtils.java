package com.ym.tlifang.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * String and emptiness helpers of the services.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, an empty string, an empty collection, map or array. Any other object
     * (a number, an entity) is not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    /** True when the string has a character other than whitespace. */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /** The string, or "" for null. */
    public static String isNullStr(String str) {
        return str == null ? "" : str;
    }

    /** The value as text, or "0" when it is empty. */
    public static String isNullToZero(Object obj) {
        return isEmpty(obj) ? "0" : obj.toString();
    }

    /** Splits a comma list such as ",1,5," into its non-empty parts ["1", "5"]. */
    public static String[] arrayEmpty(String str) {
        List<String> list = new ArrayList<>();
        if (str != null) {
            for (String s : str.split(",")) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list.toArray(new String[0]);
    }
}
