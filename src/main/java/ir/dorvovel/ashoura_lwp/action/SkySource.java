package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

/**
 * Image dimensions and origins used by the renderers
 */
class SkySource extends ImageSource {
	static final int ORI_W = 965;
	static final int ORI_H = 974;

    static final int ORI_SUN_X = 295;
    static final int ORI_SUN_Y = 777;

    public SkySource(Context ctx, SizeInfo sizeInfo) {
		// Stretched by skyScaleX so the loaded sky spans bufferWidth.
		super(ctx, "0fbw.png", sizeInfo, sizeInfo.skyScaleX, 1);
	}
}
