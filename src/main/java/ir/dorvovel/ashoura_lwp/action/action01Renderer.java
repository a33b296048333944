/*
 * Draws the flare image centred at its fixed spot, shifted by the scroll offset. It is drawn still
 * when the speed factor is zero and otherwise spun by a per-frame angle step, and it is skipped
 * when it lies wholly off screen.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;
import android.graphics.Matrix;

class action01Renderer {

	public action01Renderer(action01Source source, Settings settings) {
		this.source = source;
		this.settings = settings;
	}

	public void draw(Canvas canvas, RenderInfo renderInfo) {
		if (settings.drawaction01) {
			float x = source.drawX + renderInfo.offset;
			final float y = source.drawY;
			if (settings.action01SpeedFactor == 0) {
				// With no spin the half width is enough for the off-screen test.
				if (x + source.halfWidth > 0 && x - source.halfWidth < renderInfo.screenWidth)
					source.drawCenterAt(canvas, x, y);
			} else {
				// A rotated image can reach out to half its diagonal, so that bound is used for
				// the cull.
				if (x + source.halfDiagonal > 0 && x - source.halfDiagonal < renderInfo.screenWidth) {
					Rotator rotator = this.rotator;
					rotator.setSpeedFactor(settings.action01SpeedFactor);
					// The angle only advances on frames where the flare is drawn, so the spin
					// pauses while it is off screen.
					rotator.step();
					float angle = rotator.current;
					Matrix tmpMatrix = this.tmpMatrix;
					source.drawRotateCenterAt(canvas, angle, x, y, tmpMatrix);
				}
			}
		}
	}
	
	private Matrix tmpMatrix = new Matrix();

	private Rotator rotator = new Rotator();
	private Settings settings;
	private action01Source source;
	
	private static class Rotator {
			
		public float current;
		
		public void step() {
			current += speedFactor;
			if (current > 360)
				current -= 360;
		}

		public void setSpeedFactor(float speedFactor) {
			this.speedFactor = speedFactor;
		}

		/**
		 * Replaced on every spinning frame by the factor from settings.
		 */
		private float speedFactor = 0.2f;
		
	}
}
