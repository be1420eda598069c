package f;

/**
 * 屏幕尺寸：a() 为短边，b() 为长边（像素）
 */
public class p {
    private final int shortSide;
    private final int longSide;

    public p(int width, int height) {
        shortSide = Math.min(width, height);
        longSide = Math.max(width, height);
    }

    public int a() {
        return shortSide;
    }

    public int b() {
        return longSide;
    }
}
