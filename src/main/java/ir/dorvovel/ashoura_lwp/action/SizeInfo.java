/*
 * Derives the drawing scales, buffer size and sun position from the screen size, and compares by
 * width and height alone. Height sets scale so the sky spans the screen height. skyScaleX
 * stretches the sky horizontally only when the scaled sky would be narrower than the screen, and
 * bufferWidth is the wider of the screen and the sky.
 */
package ir.dorvovel.ashoura_lwp.action;

class SizeInfo {
    final int width, height;
    /** Scaling factor when drawing the sky buffer to screen */
    final float scale;
    /** The scaling factor when drawing the sky to the buffer */
    final float skyScaleX;
    final int bufferWidth, bufferHeight;
    /** The position of sun relative to sky bg region */
    final float sunX, sunY;

    public SizeInfo(int width, int height) {
        this.width = width;
        this.height = height;

        scale = height / (float) SkySource.ORI_H;

        bufferHeight = height;

        float scaledWidth = SkySource.ORI_W * scale;

        // At 1080x1920, scale is 1920/974 ≈ 1.971 and the sky is about 1902 wide, so skyScaleX is
        // 1 and bufferWidth 1902; at 2000x974 the sky is 965 wide, so skyScaleX ≈ 2.07 and
        // bufferWidth 2000.
        if (scaledWidth < width) {
            skyScaleX = width / scaledWidth;
            bufferWidth = width;
        } else {
            skyScaleX = 1;
            bufferWidth = (int) scaledWidth;
        }

        sunX = skyScaleX(SkySource.ORI_SUN_X);
        sunY = scale (SkySource.ORI_SUN_Y);
    }

    final float scale(float n) {
        return scale * n;
    }

    final float skyScaleX(float n) {
        return scale * skyScaleX * n;
    }

    private transient int hashCode;
    private transient boolean hashCodeComputed = false;

    @Override
    public int hashCode() {
        // Cached on the first call; width and height are final, so the value cannot change.
        if (hashCodeComputed) return hashCode;

        // For example, 1080x1920 gives (578 + 1080) * 17 + 1920 = 30106.
        int result = (17 * 34 + width) * 17 + height;
        hashCode = result;
        hashCodeComputed = true;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = obj != null &&
                obj instanceof SizeInfo;

        if (result) {
            SizeInfo p = (SizeInfo) obj;
            result &= width == p.width;
            result &= height == p.height;
        }

        return result;
    }
}
