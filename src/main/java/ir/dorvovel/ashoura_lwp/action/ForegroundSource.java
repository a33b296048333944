package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

class ForegroundSource extends ImageSource {
	static final int ORI_W = 1500;
	static final int ORI_H = 547;

	/** Y coordinate of the hills in the original foreground image */
	static final int ORI_HILL_Y = 300;

	/** Y coordinate (in screen coords) of the top of the foreground image */
	final int drawY;

	public ForegroundSource(Context ctx, SizeInfo sizeInfo) {
		super(ctx, "0fdw.png", sizeInfo);

		// scaleX must be set here, before load(), because load reads it to size the bitmap.
		float scaledWidth =  scale(ORI_W);

		// If the foreground image is less wider than screen width, scale it up
		if (scaledWidth < sizeInfo.width) {
			scaleX = sizeInfo.width / scaledWidth;
		} else {
			scaleX = 1;
		}

		// Puts the hill line at sunY, so hillTop is where the bottom of the image lands.
		float firstHillY = ORI_H - ORI_HILL_Y;
		float hillTop = sizeInfo.sunY + scale(firstHillY);

		// Ensure the foreground reaches at least the bottom of the screen
		if (hillTop < sizeInfo.height) {
			hillTop = sizeInfo.height;
		}

		// Y coordinate (in screen coords) where we should start drawing foreground
		drawY = (int) (hillTop - scale(ORI_H));
	}
}
