/*
 * Wraps a numbered run of ImageSource frames as one animation. The constructor builds one frame
 * per number, load and unload pass through to every frame behind a shared loaded flag, and the
 * draw methods pick a frame by index.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Frame files are named namePrefix + number + nameSuffix for every number from start to stop
 * inclusive.
 */
class SpriteSource extends AbstractSource {

	private ImageSource[] frames;
	
	public SpriteSource(Context context, String namePrefix, int start, int stop, String nameSuffix,
			SizeInfo sizeInfo, float xRatio, float yRatio) {
		super(context, sizeInfo);

		// Both bounds count, so start 0 and stop 14 give 15 frames.
		frameCount = stop - start + 1;
		frames = new ImageSource[frameCount];

		for (int i=0; i < frameCount; i++) {
			String name = namePrefix + (i + start) + nameSuffix;
			frames[i] = new ImageSource(context, name, sizeInfo, xRatio, yRatio);
		}
	}

	public SpriteSource(Context context, String namePrefix, int start, int stop, String nameSuffix,
			SizeInfo sizeInfo) {
		this(context, namePrefix, start, stop, nameSuffix,
			 sizeInfo, 1.0f, 1.0f);
	}

	
	@Override
	public void load() {
		if (!loaded) {
			for (ImageSource is : frames) {
				is.load();
				// Each pass overwrites the size, so width and height end up as those of the last
				// frame loaded.
				width = is.width;
				height = is.height;
			}
			
			// The half sizes are derived once here, so they hold zero until load has run.
			halfWidth = width / 2;
			halfHeight = height / 2;
			loaded = true;
		}
	}

	@Override
	public void unload() {
		if (loaded) {
			loaded = false;
			for (ImageSource is : frames) {
				is.unload();
			}
		}
	}
	
	/**
	 * frame must lie in 0 to frameCount - 1; there is no check beyond the array's own.
	 */
	public void draw(Canvas canvas, int frame, float x, float y) {
		frames[frame].draw(canvas, x, y, null);
	}
	
	public void drawFlippedHorz(Canvas canvas, int frame, float x, float y, Matrix tmpMatrix) {
		frames[frame].drawFlippedHorz(canvas, x, y, null);
	}
	
	int width;
	int height;
	int halfWidth;
	int halfHeight;
	final int frameCount;

	private boolean loaded;
	
}
