/*
 * Drives LiveWallpaper through WallpaperHost and checks what it draws by reading pixel colours off
 * the host's bitmap surface. A test starts hosts, writes options into the shared preference file,
 * shows the engine, advances the main looper frame by frame and compares colour spans between
 * frames. The time of day is set by moving the JVM's default time zone, and the zone is put back
 * after each test, when every host made through start is also stopped. The helpers span, shown and
 * reach turn pixels into positions and opacities, and turn angles into expected heights.
 */
package ir.dorvovel.ashoura_lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import ir.dorvovel.ashoura_lwp.action.Renderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.IntPredicate;

/**
 * What the wallpaper does as the host drives it, read off the frames' placeholder colours. On a
 * 180x320 surface the sky buffer is 317 wide, the sun at (97, 255) and action02 at x 32 to 130,
 * y 0 to 65; only cloud15 crosses row 170.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
	/**
	 * SKY and HILLS match one exact colour; the other predicates accept channel ranges, so near
	 * colours still count.
	 */
	static final IntPredicate SKY = c -> c == Color.rgb(120, 180, 235);
	static final IntPredicate HILLS = c -> c == Color.rgb(40, 90, 40);
	static final IntPredicate WHITE = c -> Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240;
	static final IntPredicate YELLOW = c -> Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 80;
	static final IntPredicate DARK = c -> Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
	static final IntPredicate MAGENTA = c -> Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) > 150;
	static final int SUN_Y = 255;

	/**
	 * Filled by start so that stop() can end each host; a test that builds a host directly adds it
	 * here itself.
	 */
	private final List<WallpaperHost> hosts = new ArrayList<>();
	private TimeZone zone;

	@Before
	public void evening() {
		// setLocalHour changes the JVM-wide default zone, so the zone is saved here and restored
		// in stop().
		zone = TimeZone.getDefault();
		// At hour 20, activations give no greeting, which
		// greetingNeedsAMorningActivationOutsidePreview relies on.
		setLocalHour(20);
	}

	@After
	public void stop() {
		for (WallpaperHost host : hosts) host.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void drawsTheSceneOnTheHostSurfaceWhileVisible() throws Exception {
		WallpaperHost host = start(false);
		host.setVisible(true);
		host.run(3);
		// setVisible posts the first frame with no delay, so three 40 ms steps can give four
		// frames; hence at least three.
		assertTrue(host.frames >= 3);
		// (170, 5) is near the top right, in open sky; (179, 319) is the bottom right corner, on
		// the hills.
		assertTrue(SKY.test(host.surface.getPixel(170, 5)));
		assertTrue(HILLS.test(host.surface.getPixel(179, 319)));
		assertTrue(YELLOW.test(host.surface.getPixel(97, SUN_Y - 2)));
		// Rows 0 to 60 lie inside action02's box; by default it is first shown at full opacity.
		assertNotNull(span(host.surface, 0, 60, MAGENTA));
	}

	@Test
	public void cameraFollowsTheOffsetEasingAtCameraSpeed() throws Exception {
		WallpaperHost host = start(false);
		// ALWAYS keeps action02 on screen so that its right edge can mark the camera position.
		prefs(host).putString("action02", "ALWAYS").putString("camera_speed", "FAST").commit();
		host.setVisible(true);
		host.run(1);
		int right = span(host.surface, 30, 30, MAGENTA)[1];
		// The target camera offset is (180 - 317) * 0.5 = -68.5.
		host.engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		host.run(1);
		// FAST closes 12% of the way to (180 - 317) * 0.5 a frame.
		assertEquals(right - 0.12 * 68.5, span(host.surface, 30, 30, MAGENTA)[1], 1.5);
		// After 150 frames only 0.88^150 of the distance is left, so the camera sits at its
		// target.
		host.run(150);
		assertEquals(right - 68.5, span(host.surface, 30, 30, MAGENTA)[1], 1.5);

		prefs(host).putString("camera_speed", "SLOW").commit();
		host.engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		host.run(1);
		// SLOW closes 4% a frame, so easing back to 0 first moves 0.04 * 68.5, about 2.7 px to the
		// right.
		assertEquals(right - 68.5 + 0.04 * 68.5, span(host.surface, 30, 30, MAGENTA)[1], 1.5);
	}

	@Test
	public void cloudsDriftAtTheirSpeedAndDirectionAndWrap() throws Exception {
		WallpaperHost host = start(false);
		prefs(host).putString("cloud_speed", "FAST").commit();
		host.setVisible(true);
		host.run(1);
		// The leftmost white pixel in row 170 belongs to cloud15.
		int left = span(host.surface, 170, 170, WHITE)[0];
		// cloud15 drifts at its factor 0.2 times FAST's 7 px a frame.
		host.run(10);
		// 10 frames at 0.2 * 7 px is 14 px to the right.
		assertEquals(left + 14, span(host.surface, 170, 170, WHITE)[0], 1.5);

		prefs(host).putString("cloud_direction", "RL").commit();
		host.run(10);
		// RL reverses the drift, so ten more frames bring the cloud back 14 px to its start.
		assertEquals(left, span(host.surface, 170, 170, WHITE)[0], 1.5);
		// Gone past the left edge, it comes back in from the buffer's right end.
		host.run(200);
		int[] back = span(host.surface, 170, 170, WHITE);
		// Coming back in from the right, its rightmost pixel touches the screen's last column,
		// 179.
		assertTrue(back[0] > 100 && back[1] == 179);
	}

	@Test
	public void flareTurnsAtTheSunAtItsSpeedUnlessHidden() throws Exception {
		WallpaperHost host = start(false);
		prefs(host).putString("action01_speed", "SLOW").commit();
		host.setVisible(true);
		host.run(50);
		// A 65x13 bar turned by 0.2 degrees a frame, its lower half behind the hills.
		assertEquals(reach(10), SUN_Y - span(host.surface, 0, SUN_Y, YELLOW)[2], 2);
		prefs(host).putString("action01_speed", "FAST").commit();
		host.run(50);
		// 40 more degrees in 50 frames puts FAST at 0.8 degrees a frame, for 50 degrees in all.
		assertEquals(reach(50), SUN_Y - span(host.surface, 0, SUN_Y, YELLOW)[2], 2);

		prefs(host).putBoolean("action01", false).commit();
		host.run(1);
		// With action01 off, no yellow pixel remains in any row from the top to the sun's centre.
		assertNull(span(host.surface, 0, SUN_Y, YELLOW));
	}

	@Test
	public void action02ShowsByItsModeAndFadesInOnATextMessage() throws Exception {
		WallpaperHost host = start(false);
		prefs(host).putString("action02", "SMS").commit();
		host.setVisible(true);
		host.run(5);
		// (80, 30) lies inside action02's box, x 32 to 130, y 0 to 65; in SMS mode it stays sky
		// until a message arrives.
		assertTrue(SKY.test(host.surface.getPixel(80, 30)));

		// The broadcast reaches the receiver the engine registered in onCreate.
		host.service.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		host.run(60);
		// shown() maps the green channel to opacity; halfway through the fade-in it reads about
		// 0.5.
		assertEquals(0.5, shown(host.surface.getPixel(80, 30)), 0.1);
		host.run(70);
		assertTrue(MAGENTA.test(host.surface.getPixel(80, 30)));

		prefs(host).putString("action02", "NEVER").commit();
		host.run(1);
		// NEVER and ALWAYS take effect within one frame, with no fade.
		assertTrue(SKY.test(host.surface.getPixel(80, 30)));
		prefs(host).putString("action02", "ALWAYS").commit();
		host.run(1);
		assertTrue(MAGENTA.test(host.surface.getPixel(80, 30)));
	}

	@Test
	public void action03FlocksFlyInAndScatterOnATouchWhenAllowed() throws Exception {
		WallpaperHost host = start(false);
		// With action03_touch off, touches must leave the flock alone.
		prefs(host).putString("action03_direction", "LR").putString("action03_speed", "FAST")
				.putBoolean("action03_touch", false).commit();
		host.setVisible(true);
		int[] flock = null;
		// Wait up to 60 frames until the flock's rightmost dark pixel in rows 80 to 180 is at x 20
		// or beyond.
		for (int i = 0; i < 60 && (flock == null || flock[1] < 20); i++) {
			host.run(1);
			flock = span(host.surface, 80, 180, DARK);
		}
		// Flying right at FAST's 7 px a frame; with action03_touch off a touch changes nothing.
		host.touch(flock[1], flock[3]);
		host.run(3);
		int[] later = span(host.surface, 80, 180, DARK);
		// 3 frames at 7 px is 21 px to the right.
		assertEquals(flock[1] + 21, later[1], 2);

		prefs(host).putBoolean("action03_touch", true).commit();
		host.touch(later[1], later[3]);
		host.run(3);
		// Burst on or turned back, possibly off the screen's left edge by now.
		int[] scattered = span(host.surface, 80, 180, DARK);
		// Moved more than 6 px away from the straight path, or no longer in those rows.
		assertTrue(scattered == null || Math.abs(scattered[1] - (later[1] + 21)) > 6);
	}

	@Test
	public void morningGreetingFormsOnActivationAndDisbandsByItsRule() throws Exception {
		setLocalHour(7);
		WallpaperHost host = start(false);
		// Frequency NEVER keeps flocks from adding dark pixels, so any dark pixel is the greeting;
		// MIN_1 lets a touch disband it only after a minute.
		prefs(host).putString("action03_frequency", "NEVER").putString("greeting_disband", "MIN_1").commit();
		int[] greeting = activateUntilDark(host);
		assertNotNull(greeting);
		// Before a minute a touch leaves the greeting where it is; after, it scatters.
		host.touch(greeting[1], greeting[3]);
		host.run(30);
		// After 30 frames the rightmost greeting pixel is still exactly where it was.
		assertEquals(greeting[1], span(host.surface, 0, 319, DARK)[1]);
		// Robolectric's clock moves past the one-minute rule without running frames.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		host.touch(greeting[1], greeting[3]);
		host.run(60);
		// No dark pixel is left anywhere on the screen.
		assertNull(span(host.surface, 0, 319, DARK));
	}

	@Test
	public void greetingScattersOnATouchOnItsMembersWhileTheCameraIsPanned() throws Exception {
		setLocalHour(7);
		// At 720x1280 the buffer is 1268 wide, as LoadingTest checks.
		WallpaperHost host = WallpaperHost.start(720, 1280, false);
		hosts.add(host);
		prefs(host).putString("action03_frequency", "NEVER").putString("camera_speed", "FAST").commit();
		host.setVisible(true);
		// At the right end the camera offset is 720 - 1268 = -548, more than the touch extension.
		host.engine.onOffsetsChanged(1, 0, 0, 0, 0, 0);
		// 120 frames at FAST settle the camera at its right end before the greeting appears.
		host.run(120);
		int[] greeting = activateUntilDark(host);
		host.touch(greeting[1], greeting[3]);
		host.run(10);
		int[] scattered = span(host.surface, 0, 1279, DARK);
		// The touch is given in screen coordinates, so this passes only if the panned camera is
		// allowed for.
		assertTrue(scattered == null || Math.abs(scattered[1] - greeting[1]) > 20);
	}

	@Test
	public void randomFirstShowingFadesOutFromFullOpacity() throws Exception {
		WallpaperHost host = start(false);
		host.setVisible(true);
		host.run(1);
		double first = shown(host.surface.getPixel(80, 30));
		host.run(100);
		double middle = shown(host.surface.getPixel(80, 30));
		host.run(100);
		double late = shown(host.surface.getPixel(80, 30));
		// The fade phase takes 1.02 of 255 a frame: about 0.6 left after 100 frames, 0.2 after 200.
		assertEquals(1, first, 0.05);
		assertEquals(0.6, middle, 0.05);
		assertEquals(0.2, late, 0.05);
	}

	@Test
	public void greetingNeedsAMorningActivationOutsidePreview() throws Exception {
		WallpaperHost evening = start(false);
		prefs(evening).putString("action03_frequency", "NEVER").commit();
		// In the evening, 60 activations give no greeting.
		assertNull(activateUntilDark(evening));

		setLocalHour(7);
		WallpaperHost preview = start(true);
		// In the morning, a preview engine also gives none.
		assertNull(activateUntilDark(preview));
	}

	@Test
	public void settingsScreenStoresEveryOptionWithDefaultsAndAppliesAtOnce() throws Exception {
		WallpaperHost host = start(false);
		// The file the service's onCreate filled with the defaults from R.xml.settings.
		SharedPreferences stored = host.service.getSharedPreferences(LiveWallpaper.PREFS, Context.MODE_PRIVATE);
		String[] keys = {"camera_speed", "cloud_speed", "cloud_direction", "action01", "action01_speed", "action02",
				"action03_frequency", "action03_direction", "action03_speed", "action03_touch", "greeting_disband"};
		// Every key exists before any settings screen has been opened.
		for (String key : keys) assertTrue(key, stored.contains(key));
		assertEquals("RANDOM", stored.getString("action02", null));
		assertEquals("TOUCHED", stored.getString("greeting_disband", null));
		assertTrue(stored.getBoolean("action01", false) && stored.getBoolean("action03_touch", false));

		// The activity uses the same file name, so each of its preferences is backed by the stored
		// values.
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		for (String key : keys) assertNotNull(key, settings.findPreference(key));
		prefs(host).putString("cloud_speed", "FAST").commit();
		host.setVisible(true);
		host.run(1);
		int left = span(host.surface, 170, 170, WHITE)[0];
		((ListPreference) settings.findPreference("cloud_direction")).setValue("RL");
		((CheckBoxPreference) settings.findPreference("action01")).setChecked(false);
		// The activity wrote straight to the file, and the running renderer picks the change up in
		// its next frames without being rebuilt.
		host.run(10);
		assertEquals("RL", stored.getString("cloud_direction", null));
		// RL at FAST moves the cloud 14 px left in 10 frames.
		assertEquals(left - 14, span(host.surface, 170, 170, WHITE)[0], 1.5);
		assertNull(span(host.surface, 0, SUN_Y, YELLOW));
	}

	@Test
	public void sourcesAreSharedLoadedWhileShownAndFreedOnLowMemoryWhenHidden() throws Exception {
		WallpaperHost home = start(false);
		WallpaperHost preview = start(true);
		Renderer renderer = home.renderer();
		// Home and preview have the same size, so they share one Source.
		assertSame(renderer.getSource(), preview.renderer().getSource());
		// No engine has been visible yet, so nothing is loaded and both corners stay transparent.
		assertTrue(drawsNothing(renderer));

		home.setVisible(true);
		home.run(2);
		home.service.onLowMemory();
		// Low memory while visible leaves the shown renderer drawing.
		assertTrue(!drawsNothing(renderer));

		home.setVisible(false);
		int frames = home.frames;
		home.run(5);
		// A hidden engine posts no frames.
		assertEquals(frames, home.frames);
		home.service.onLowMemory();
		// Hidden, the memory is freed and the renderer draws nothing.
		assertTrue(drawsNothing(renderer));
		home.setVisible(true);
		home.run(1);
		// Showing it again loads the data back, so the sky is drawn.
		assertTrue(SKY.test(home.surface.getPixel(170, 5)));

		home.stop();
		preview.stop();
		// Cleared so that @After does not stop these hosts a second time.
		hosts.clear();
		// Once its last client has gone, a new renderer of the same size gets a new Source.
		assertNotSame(renderer.getSource(), start(false).renderer().getSource());
	}

	private WallpaperHost start(boolean preview) throws Exception {
		// 180x320 is the size that the class comment's positions assume.
		WallpaperHost host = WallpaperHost.start(180, 320, preview);
		hosts.add(host);
		return host;
	}

	private static SharedPreferences.Editor prefs(WallpaperHost host) {
		return host.service.getSharedPreferences(LiveWallpaper.PREFS, Context.MODE_PRIVATE).edit();
	}

	/** Shows and hides the wallpaper until dark action03 text shows, up to 60 times. */
	private static int[] activateUntilDark(WallpaperHost host) throws Exception {
		for (int i = 0; i < 60; i++) {
			host.setVisible(true);
			host.run(1);
			int[] dark = span(host.surface, 0, host.surface.getHeight() - 1, DARK);
			if (dark != null) return dark;
			// Hiding again makes the next setVisible(true) a new activation.
			host.setVisible(false);
		}
		return null;
	}

	private static boolean drawsNothing(Renderer renderer) {
		Bitmap frame = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
		renderer.update(new Canvas(frame));
		// A fresh ARGB bitmap reads 0 everywhere, so 0 at both points means neither sky nor hills
		// were drawn.
		return frame.getPixel(170, 5) == 0 && frame.getPixel(179, 319) == 0;
	}

	/** How far above its centre a 65x13 bar turned by that many degrees reaches. */
	private static double reach(double degrees) {
		double a = Math.toRadians(degrees);
		// Half the length times sin plus half the height times cos is the top corner's height; at
		// 10 degrees 32.5 * 0.174 + 6.5 * 0.985 is about 12.0 px.
		return 32.5 * Math.sin(a) + 6.5 * Math.cos(a);
	}

	/** How much of action02's magenta shows over the sky, 0 to 1, read off the green channel. */
	static double shown(int colour) {
		// Green 180, the sky's, gives 0 and green 40 gives 1; for example green 110 gives 0.5.
		return (180 - Color.green(colour)) / 140.0;
	}

	/** {leftmost x, rightmost x, topmost y, y of the rightmost} of the matching pixels in rows top to bottom, or null. */
	static int[] span(Bitmap frame, int top, int bottom, IntPredicate colour) {
		int[] span = null;
		int[] row = new int[frame.getWidth()];
		for (int y = top; y <= bottom; y++) {
			// One row at a time goes into a reused buffer, so a large frame is never copied whole.
			frame.getPixels(row, 0, row.length, 0, y, row.length, 1);
			for (int x = 0; x < row.length; x++)
				if (colour.test(row[x])) {
					if (span == null) span = new int[] {x, x, y, y};
					span[0] = Math.min(span[0], x);
					// Updated only on a strictly larger x, so span[3] keeps the first, topmost row
					// that reached the rightmost x.
					if (x > span[1]) {
						span[1] = x;
						span[3] = y;
					}
				}
		}
		return span;
	}

	static void setLocalHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Java's % keeps the sign, so 36 is added before the second % to give an offset from -12
		// to +11; for example hour 7 at 22 UTC gives ((7 - 22) % 24 + 36) % 24 - 12 = 9, and GMT+9
		// is 7 local.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((hour - utc) % 24 + 36) % 24 - 12)));
	}
}
