/*
 * Draws the screen-wide slice of the foreground image, panned by the camera fraction, starting at
 * the foreground's drawY.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;
import android.graphics.Rect;

class ForegroundRenderer {
	private ForegroundSource source;
	private Rect tmpSrcRect = new Rect();
	private Rect tmpDstRect = new Rect();

	public ForegroundRenderer(ForegroundSource source) {
		this.source = source;
	}

	public void draw(Canvas canvas, RenderInfo renderInfo) {
		Rect srcRect = tmpSrcRect;
		Rect dstRect = tmpDstRect;

		int screenWidth = renderInfo.screenWidth;

		// Pans across the image's extra width, e.g. width 2956, screen 1080 and offsetF 0.5 give
		// fgrX 938.
		int fgrX = (int) ((source.width - screenWidth) * renderInfo.offsetF);
		srcRect.set(
				fgrX,
				0,
				fgrX + screenWidth,
				source.height);

		dstRect.set(
				0,
				source.drawY,
				screenWidth,
				source.drawY +
				source.height);

		source.draw(canvas,
				srcRect,
				dstRect);
	}
}
