/*
 * Defines the fifteen cloud images as parallel arrays, where index i of every array belongs to the
 * same cloud: asset path, speed factor, Y and X. The constructor converts the positions from
 * original sky units to screen units, X through skyScaleX and Y through scale. CloudRenderer later
 * reads the four arrays by index. load and unload pass straight through to every cloud image.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

class CloudSource extends AbstractSource {
	final ImageSource[] clouds;
	final float[] cloudsX;
	final float[] cloudsY;
	final float[] cloudsSpeedFactors;

	public CloudSource(Context ctx, SizeInfo sizeInfo) {
		super(ctx, sizeInfo);
		String[] sources = {
			"clouds/cloud14.png",
			"clouds/cloud15.png",
			"clouds/cloud11.png",
			"clouds/cloud12.png",
			"clouds/cloud13.png",
			"clouds/cloud1.png",
			"clouds/cloud2.png",
			"clouds/cloud3.png",
			"clouds/cloud4.png",
			"clouds/cloud8.png",
			"clouds/cloud9.png",
			"clouds/cloud10.png",
			"clouds/cloud5.png",
			"clouds/cloud6.png",
			"clouds/cloud7.png",
		};

		//@formatter:off
		float[] csFactors = new float[] {
			0.2f,
			0.2f,
			0.3f,
			0.3f,
			0.2f,
			0.2f,
			0.2f,
			0.2f,
			0.3f,
			0.4f,
			0.4f,
			0.4f,
			0.5f,
			0.5f,
			0.5f,
		};

		final float cloudsY[] = {
			407.5f,
			450.0f,
			370.0f,
			352.0f,
			95.5f,

			-100.0f,
			-100.0f,
			-100.0f,

			200.0f,
			150.0f,
			200.0f,
			200.0f,

			200.0f,
			200.0f,
			150.0f,
		};

		float[] cloudsX = new float[] {
			352.5f,
			 40.5f,
			 31.5f,
			-800f,
			  00f,

			-500f,
			  0f,
			500f,

			-200f,
			-500f,
			  0f,
			500f,

			-500f,
			  0f,
			600f,
		};
		//@formatter:on

		ImageSource[] clouds = new ImageSource[sources.length];

		// The loop runs over sources.length, so each array needs at least that many entries;
		// positions are overwritten in place, e.g. with scale 2 and skyScaleX 1 an X of -500
		// becomes -1000.
		for (int i = 0, len = clouds.length; i < len; i++) {
			// Only records the asset path here; the bitmap is decoded later in load.
			clouds[i] = new ImageSource(ctx, sources[i], sizeInfo);

			cloudsX[i] = skyScaleX(cloudsX[i]);
			cloudsY[i] = scale(cloudsY[i]);
		}

		this.clouds = clouds;
		this.cloudsX = cloudsX;
		this.cloudsY = cloudsY;
		this.cloudsSpeedFactors = csFactors;
	}

	@Override
	public void load() {
		for (ImageSource i : clouds) {
			i.load();
		}
	}

	@Override
	public void unload() {
		for (ImageSource i : clouds) {
			i.unload();
		}
	}
}
