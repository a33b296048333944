/*
 * Supplies the action02 image, with x taken from the size info's sky scale of 99 and y from its
 * scale of 0; the renderer adds the scroll offset to x.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

class action02Source extends ImageSource {

	public action02Source(Context context, SizeInfo sizeInfo) {
		super(context, "action02.png", sizeInfo);
		this.drawX = sizeInfo.skyScaleX(99);
		this.drawY = sizeInfo.scale(0);
	}

	final float drawX, drawY;

}
