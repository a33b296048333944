/*
 * Decodes an asset image on demand, scales it to screen size and draws it in several ways. The
 * constructor only records the asset path and the per-axis scale factors. load decodes and
 * rescales into a new bitmap and sets loaded, and unload recycles it. Each draw method does
 * nothing until load has succeeded, and width, height, the halves and the diagonal are only
 * meaningful after load.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import ir.dorvovel.ashoura_lwp.Log;

import java.io.IOException;
import java.io.InputStream;

class ImageSource extends AbstractSource {
	String source;

	Bitmap data;
	int width, height, halfWidth, halfHeight, diagonal, halfDiagonal;
	boolean loaded;
	float scaleX;
	float scaleY;

	public ImageSource(Context ctx, String source, SizeInfo sizeInfo, float scaleX, float scaleY) {
		super(ctx, sizeInfo);
		this.source = source;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public ImageSource(Context ctx, String source, SizeInfo sizeInfo) {
		this(ctx, source, sizeInfo, 1, 1);
	}

	public void load() {
		// Repeat calls do nothing while loaded; any leftover bitmap is recycled before decoding
		// again.
		if (!loaded) {
			Bitmap oldData = data;
			data = null;
			if (oldData != null) oldData.recycle();

			try {
				AssetManager assets = context.getAssets();
				InputStream is = assets.open(source);

				Bitmap ori = BitmapFactory.decodeStream(is);
				is.close();
				int oriW = ori.getWidth();
				int oriH = ori.getHeight();

				// The final size is the original size times the screen scale times the per-axis
				// factor, truncated, e.g. 1500 px at scale 1.5 and scaleX 1 gives 2250.
				int w = (int) (oriW * sizeInfo.scale * scaleX);
				int h = (int) (oriH * sizeInfo.scale * scaleY);

				Rect srcRect = new Rect(0, 0, oriW, oriH);
				Rect dstRect = new Rect(0, 0, w, h);

				Bitmap scaled = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(scaled);
				canvas.drawBitmap(ori, srcRect, dstRect, null);
				// The unscaled decode is recycled right away, so only the scaled copy stays in
				// memory.
				ori.recycle();

				data = scaled;
				width = w;
				height = h;

				halfWidth = w/2;
				halfHeight = h/2;

				// For example, 300x400 gives halfDiagonal 250 and diagonal 500; diagonal is always
				// even because it doubles the truncated half.
				halfDiagonal = (int) (Math.sqrt(w * w + h * h)/2);
				diagonal = halfDiagonal * 2;
				loaded = true;
			} catch (IOException e) {
				// On a read failure the error is logged and loaded stays false, so draws keep
				// skipping this image and a later load tries again.
				Log.e("Unable to read from file %s", e, source);
			}
		}
	}

	public void unload() {
		if (loaded) {
			// loaded is cleared before recycling, so draw calls check it and stop using the
			// bitmap.
			loaded = false;
			Bitmap data = this.data;
			this.data = null;
			if (data != null) data.recycle();
		}
	}

	public void draw(Canvas canvas, float x, float y, Paint paint) {
		if (loaded) {
			Bitmap data = this.data;
			if (data != null)
				canvas.drawBitmap(data, x, y, paint);
		}
	}

	public void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}

	public void drawFlippedHorz(Canvas canvas, float x, float y, Matrix tmpMatrix) {
		if (tmpMatrix == null) tmpMatrix = new Matrix();
		// setTranslate replaces the whole matrix, so a reused tmpMatrix needs no reset: move the
		// center to the origin, mirror X, then move back offset by (x, y), so the flipped image
		// covers the same box as draw at (x, y).
		tmpMatrix.setTranslate(-halfWidth, -halfHeight);
		tmpMatrix.postScale(-1, 1);
		tmpMatrix.postTranslate(halfWidth + x, halfHeight + y);

		draw(canvas, tmpMatrix);
	}

	public void drawCenterAt(Canvas canvas, float x, float y) {
		draw(canvas, x - width * 0.5f, y - height * 0.5f);
	}

	public void drawRotateCenterAt(Canvas canvas, float degree, float x, float y, Matrix tmpMatrix) {
		if (tmpMatrix == null) tmpMatrix = new Matrix();
		else tmpMatrix.reset();
		// Center to the origin, rotate about it, then move to (x, y), so the image's center lands
		// on (x, y).
		tmpMatrix.postTranslate(-width * 0.5f, -height * 0.5f);
		tmpMatrix.postRotate(degree);
		tmpMatrix.postTranslate(x, y);

		draw(canvas, tmpMatrix);
	}

	public void draw(Canvas canvas, Rect src, Rect dst) {
		if (loaded) {
			Bitmap data = this.data;
			if (data != null) {
				canvas.drawBitmap(data, src, dst, null);
			}
		}
	}

	public void draw(Canvas canvas, Matrix m) {
		if (loaded) {
			Bitmap data = this.data;
			if (data != null) {
				canvas.drawBitmap(data, m, null);
			}
		}
	}
}
