/*
 * Moves and draws the cloud layer on each frame. The constructor copies each cloud's image, start
 * position and speed factor from the CloudSource arrays by matching index. draw advances each
 * cloud by its factor times the signed cloud speed from Settings, wraps it across the buffer, then
 * shifts it by the camera offset and draws it only if it overlaps the screen.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;

public class CloudRenderer {
	private static class Cloud {
		ImageSource image;
		float x, y;
		float cloudSpeedFactor;
		float offsetSpeedFactor;
	}

	private Cloud[] clouds;
	private Settings settings;

	public CloudRenderer(CloudSource source, Settings settings) {
		this.settings = settings;
		ImageSource[] images = source.clouds;
		float[] speedFactors = source.cloudsSpeedFactors;
		float[] cloudsX = source.cloudsX;
		float[] cloudsY = source.cloudsY;

		Cloud[] clouds = new Cloud[images.length];
		for (int i = 0, len = clouds.length; i < len; i++) {
			clouds[i] = new Cloud();
			Cloud cloud = clouds[i];
			cloud.image = images[i];
			cloud.x = cloudsX[i];
			cloud.y = cloudsY[i];
			cloud.cloudSpeedFactor = speedFactors[i];
		}

		this.clouds = clouds;
	}

	public void draw(Canvas canvas, RenderInfo renderInfo) {
		float cloudSpeed = settings.cloudSpeed;

		float offsetSpeed = renderInfo.offsetSpeed;

		float bufferWidth = renderInfo.bufferWidth;
		float offset = renderInfo.offset;
		float screenWidth = renderInfo.screenWidth;
		Cloud[] clouds = this.clouds;

		for (int i = 0, len = clouds.length; i < len; i++) {
			final Cloud c = clouds[i];

			c.x += c.cloudSpeedFactor * cloudSpeed +
			       c.offsetSpeedFactor * offsetSpeed;

			int w = c.image.width;

			// Wrap clouds around once they leave the buffer
			if (cloudSpeed > 0) {
				if (c.x > bufferWidth) {
					// Restart at -w so the cloud re-enters fully hidden just left of the buffer.
					c.x = -w;
				}
			}
			// Mirror case for leftward drift; at zero cloud speed neither branch runs and clouds
			// never wrap.
			if (cloudSpeed < 0) {
				if (c.x + w < 0) {
					c.x = bufferWidth;
				}
			}

			int cloudX = (int) (c.x + offset);
			int cloudY = (int) c.y;
			// Overlap test, e.g. with screenWidth 1080 and w 200 the cloud is drawn for cloudX
			// from -199 to 1079.
			if (cloudX < screenWidth && cloudX + w > 0) {
				c.image.draw(canvas, cloudX, cloudY);
			}
		}
	}
}
