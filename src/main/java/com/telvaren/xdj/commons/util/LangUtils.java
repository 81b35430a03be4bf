package com.telvaren.xdj.commons.util;

public class LangUtils {

    public static boolean isEmptyWithTrim(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The integer in text, or defaultValue when there is none.
     */
    public static int optInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
