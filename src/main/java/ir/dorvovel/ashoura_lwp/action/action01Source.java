/*
 * Supplies the flare image and places its drawing centre at the sun point taken from the size
 * info.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

class action01Source extends ImageSource {

	public action01Source(Context context, SizeInfo sizeInfo) {
		super(context, "flare.png", sizeInfo);
		this.drawX = sizeInfo.sunX;
		this.drawY = sizeInfo.sunY;
	}

	final float drawX, drawY;

}
