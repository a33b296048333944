/*
 * Loads the frames action03/action03 0 to 14 .png as one sprite and sets the band, from scaled
 * values of 300 and 450, in which a flock's height is picked.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

class action03Source extends SpriteSource {

	public action03Source(Context context, SizeInfo sizeInfo) {
		super(context, "action03/action03", 0, 14, ".png", sizeInfo);
		this.lowY = scale(300);
		this.highY = scale(450);
	}

	final float lowY;
	final float highY;

}
