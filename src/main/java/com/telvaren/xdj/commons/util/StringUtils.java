/*
 * Holds a shared static list of page records and a helper that trims a weex page path to the part
 * between "/dist/" and the query string.
 */
package com.telvaren.xdj.commons.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    public static List<Object[]> renderPages = new ArrayList<>();

    //给weex路径去掉头尾
    public static String configWeexPage(String page) {
        if (page != null && page.indexOf("/dist/") > 0) {
            page = page.substring(page.indexOf("/dist/") + 6);
        }
        if (page != null && page.indexOf("?") > 0) {
            page = page.substring(0, page.indexOf("?"));
        }
        return page;
    }
}
