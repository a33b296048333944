/*
 * Checks the rules that the action package's loading rests on. These cover the sizes SizeInfo
 * derives for portrait and landscape, and one Source per screen size kept while any Renderer uses
 * it. They also cover heavy loads tried again after an OutOfMemoryError, and Source.free running
 * while the last client leaves under the source's lock. Last come ImageSource scaling and missing
 * files, and action03TextSource reading greeting paths. Every object is built from one started
 * service context.
 */
package ir.dorvovel.ashoura_lwp.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import ir.dorvovel.ashoura_lwp.LiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules that loading rests on: sizes, shared sources, bitmaps and greeting paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingTest {
	// The service writes the preference defaults that every Source's Settings reads.
	private final Context context = Robolectric.setupService(LiveWallpaper.class);

	@Test
	public void bufferFitsSkyHeightAndIsNeverNarrowerThanScreen() {
		SizeInfo portrait = new SizeInfo(720, 1280);
		assertEquals(1280 / 974f, portrait.scale, 1e-6);
		assertEquals(1, portrait.skyScaleX, 0);
		// scale is 1280 / 974, about 1.314, and 965 * 1.314 is about 1268.2, cut to 1268.
		assertEquals(1268, portrait.bufferWidth);

		// 965 px of sky at 720/974 is 713 px, narrower than 1280, so the sky is stretched.
		SizeInfo landscape = new SizeInfo(1280, 720);
		// Here the buffer is widened to the screen's 1280.
		assertEquals(1280, landscape.bufferWidth);
		// The stretch is 1280 / (965 * 720 / 974), about 1.794.
		assertEquals(1280 / (965 * landscape.scale), landscape.skyScaleX, 1e-5);
		// Sun x 295 in sky units times 1280 / 965 is about 391.3 px.
		assertEquals(295 * 1280 / 965f, landscape.sunX, 1e-3);
	}

	@Test
	public void sourceIsSharedPerSizeAndLeavesWithItsLastClient() {
		Renderer first = new Renderer(context, 180, 320, false);
		Renderer second = new Renderer(context, 180, 320, true);
		// Swapped dimensions count as a different size, so this renderer gets its own Source.
		Renderer other = new Renderer(context, 320, 180, false);
		Source shared = first.getSource();
		assertSame(shared, second.getSource());
		assertNotSame(shared, other.getSource());

		first.destroy();
		// With one client left, getInstance still returns the shared instance.
		assertSame(shared, Source.getInstance(180, 320, context));
		second.destroy();
		other.destroy();
		// After the last client, getInstance builds a new Source.
		assertNotSame(shared, Source.getInstance(180, 320, context));
		// Destroyed so that the instance just made does not carry over into other tests.
		Source.getInstance(180, 320, context).destroy();
	}

	@Test
	public void heavyResourcesLoadAgainAfterEveryTrialRanOutOfMemory() {
		final boolean[] lowMemory = {false};
		Context lowMemoryContext = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				// Every asset read fails like running out of memory while the flag is set.
				if (lowMemory[0]) throw new OutOfMemoryError();
				return super.getAssets();
			}
		};
		// Built with the flag off, so construction can read its assets.
		Source source = new Source(new SizeInfo(180, 320), lowMemoryContext);
		lowMemory[0] = true;
		source.loadHeavy();
		// The error does not escape loadHeavy; the sky is left marked as not loaded.
		assertFalse(source.res.sky.loaded);

		lowMemory[0] = false;
		source.loadHeavy();
		// The next call tries again and succeeds.
		assertTrue(source.res.sky.loaded);
		source.destroy();
	}

	@Test
	public void freeingWhileTheLastClientLeavesDoesNotDeadlock() throws InterruptedException {
		final Renderer client = new Renderer(context, 180, 320, false);
		final Source source = client.getSource();
		final Thread free = new Thread(new Runnable() {
			public void run() {
				Source.free();
			}
		});
		Thread leave = new Thread(new Runnable() {
			public void run() {
				// leave takes the source's lock first, so free can only wait for it.
				synchronized (source) {
					free.start();
					// free() now waits for this source's lock while the last client leaves.
					while (free.getState() != Thread.State.BLOCKED) Thread.yield();
					// The last client leaves while free is blocked on this lock; both threads must
					// end within the 5-second joins.
					client.destroy();
				}
			}
		});
		// Daemon threads keep a hung thread from holding the JVM open.
		free.setDaemon(true);
		leave.setDaemon(true);
		leave.start();
		leave.join(5000);
		free.join(5000);
		assertFalse(leave.isAlive() || free.isAlive());
		assertNotSame(source, Source.getInstance(180, 320, context));
		Source.getInstance(180, 320, context).destroy();
	}

	@Test
	public void imageIsScaledOnceAtLoadAndAMissingOneDrawsNothing() {
		SizeInfo size = new SizeInfo(180, 320);
		ImageSource image = new ImageSource(context, "action02.png", size, 1.5f, 0.5f);
		image.load();
		// At 320 high, scale is 320 / 974, about 0.3285, so the width is (int) (300 * 0.3285 *
		// 1.5) = 147 and the height is (int) 32.85 = 32.
		assertEquals((int) (300 * size.scale * 1.5f), image.width);
		assertEquals((int) (200 * size.scale * 0.5f), image.height);
		// The bitmap is resized at load, so drawing does no scaling.
		assertEquals(image.width, image.data.getWidth());
		// sqrt(147² + 32²) / 2 is about 75.2, kept as 75.
		assertEquals((int) (Math.sqrt(image.width * image.width + image.height * image.height) / 2), image.halfDiagonal);

		ImageSource missing = new ImageSource(context, "missing.png", size);
		// A missing asset throws nothing; loaded just stays false.
		missing.load();
		assertFalse(missing.loaded);
		Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		missing.draw(new Canvas(frame), 0, 0);
		// Drawing an unloaded image leaves the canvas untouched.
		assertEquals(0, frame.getPixel(5, 5));
	}

	@Test
	public void pathFilesAreReadInSkyUnitsAndAnUnreadableOneIsEmpty() {
		SizeInfo size = new SizeInfo(1280, 720);
		action03TextSource text = new action03TextSource(context, size);
		float[] goodMorning = null;
		// randomPath picks a path at random, so up to 100 tries look for the 12-float one (6 x, y
		// pairs).
		for (int i = 0; i < 100 && goodMorning == null; i++) {
			float[] path = text.randomPath();
			if (path.length == 12) goodMorning = path;
		}
		// goodmorning.txt: 6 points from (300, 400) to (550, 400), 50 apart.
		assertEquals(size.skyScaleX(300), goodMorning[0], 1e-3);
		// x values go through skyScaleX and y values through scale.
		assertEquals(size.scale(400), goodMorning[1], 1e-3);
		assertEquals(size.skyScaleX(550), goodMorning[10], 1e-3);

		Context noAssets = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return new AssetManager();
			}
		};
		// With no assets, the path comes back empty rather than throwing.
		assertArrayEquals(new float[0], new action03TextSource(noAssets, size).randomPath(), 0);
	}
}
