package com.huawei.anykit.core.util;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * @return "" for null, else the string itself
     */
    public static String convertEmptyString(String str) {
        return str == null ? "" : str;
    }
}
