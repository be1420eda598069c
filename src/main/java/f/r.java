package f;

/**
 * 字符串判空
 */
public class r {
    public static boolean a(String s) {
        return s == null || s.trim().isEmpty();
    }
}
