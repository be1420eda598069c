/*
 * Treats null, "" and whitespace-only text such as "  " as blank.
 */
package f;

/**
 * 字符串判空
 */
public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
