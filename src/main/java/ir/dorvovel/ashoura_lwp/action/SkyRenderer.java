/*
 * Copies the screen-sized window of the sky image at the camera position onto the whole screen.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;
import android.graphics.Rect;

class SkyRenderer {
	private SkySource source;
	private Rect tmpSrcRect = new Rect();
	private Rect tmpDstRect = new Rect();

	public SkyRenderer(SkySource source) {
		this.source = source;
	}

	public void draw(Canvas canvas, RenderInfo renderInfo) {
		Rect srcRect = tmpSrcRect;
		Rect dstRect = tmpDstRect;

		// Negating offset gives the left source column, e.g. offset -411 at width 1080 copies
		// columns 411 to 1491.
		int skyX = (int) -renderInfo.offset;
		srcRect.set(
				skyX,
				0,
				skyX + renderInfo.screenWidth,
				renderInfo.screenHeight);

		dstRect.set(
				0,
				0,
				renderInfo.screenWidth,
				renderInfo.screenHeight);

		source.draw(canvas,
				srcRect,
				dstRect);
	}
}
