/*
 * Holds a width and height reordered as short and long side, so orientation never changes the
 * result: (1080, 2400) and (2400, 1080) are the same.
 */
package f;

/**
 * 屏幕尺寸：getShortSide() 为短边，getLongSide() 为长边（像素）
 */
public class ScreenSize {
    private final int shortSide;
    private final int longSide;

    public ScreenSize(int width, int height) {
        shortSide = Math.min(width, height);
        longSide = Math.max(width, height);
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getLongSide() {
        return longSide;
    }
}
