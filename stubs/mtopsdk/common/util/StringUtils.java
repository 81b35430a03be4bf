// Stand-in for the mtop SDK's string helper (no registry serves the SDK).
package mtopsdk.common.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
