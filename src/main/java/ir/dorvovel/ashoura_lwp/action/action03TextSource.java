/*
 * Loads the sprite frames through SpriteSource and, at construction, reads each path asset into a
 * flat array of alternating x and y values. The renderer takes one of these arrays at random for
 * each new group.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;
import android.content.res.AssetManager;

import ir.dorvovel.ashoura_lwp.Log;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads action03 images
 */
class action03TextSource extends SpriteSource {
	private final String[] files = {
		"path/goodmorning.txt",
		"path/niceday.txt",
	};
	private final float[][] paths = new float[files.length][];
	
	public action03TextSource(Context context, SizeInfo info) {
		super(context, "action03/action03", 0, 14, ".png", info, 0.5f, 0.5f);

		// Initialize paths
		for(int i = 0; i < files.length; i++)
			paths[i] = loadPath(files[i]);
	}
	
	public float[] randomPath() {
		// Math.random() is below 1, so the index always lies within paths.
		int index = (int) (paths.length * Math.random());
		return paths[index];
	}
	
	private float[] loadPath(String file) {
		try {
			AssetManager assets = context.getAssets();
			DataInputStream in = new DataInputStream(assets.open(file));
			// The first line gives the point count; each point then takes two lines, x then y, so
			// the array holds twice that many floats.
			int n = Integer.parseInt(in.readLine()) * 2;
			float[] coords = new float[n];
			int i = 0;
			while(i < n) {
				float x = Float.parseFloat(in.readLine());
				float y = Float.parseFloat(in.readLine());
				x = skyScaleX(x);
				y = scale(y);
				coords[i++] = x;
				coords[i++] = y;
			}
			in.close();
			return coords;
		} catch(IOException ex) {
			Log.e("Cannot read from asset %s", ex, file);
			// An unreadable asset yields an empty path, so a group generated from it has no
			// sprites.
			return new float[0];
		}
	}
}
