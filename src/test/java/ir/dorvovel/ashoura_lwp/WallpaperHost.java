package ir.dorvovel.ashoura_lwp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ir.dorvovel.ashoura_lwp.action.Renderer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The host's part that Android plays for a live wallpaper, under Robolectric: it starts the
 * service, takes its engine, attaches it, hands it a surface that draws into a Bitmap, makes it
 * visible and reports offsets and touches. Not named like a test, so only
 * `mvn -B test -Dtest=WallpaperHost` runs start(), which writes the last frame to
 * target/wallpaper.png (-Dwidth and -Dheight change the 720x1280 surface).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
	public LiveWallpaper service;
	public WallpaperService.Engine engine;
	public Bitmap surface;
	public int frames;

	@Test
	public void start() throws Exception {
		WallpaperHost host = start(Integer.getInteger("width", 720), Integer.getInteger("height", 1280), false);
		host.setVisible(true);
		host.run(100);
		try (FileOutputStream out = new FileOutputStream(new File("target", "wallpaper.png"))) {
			host.surface.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(host.frames + " frames drawn; the last is in target/wallpaper.png");
		host.stop();
	}

	/** Starts the service and attaches its engine, outside preview or not, to a surface of that size. */
	public static WallpaperHost start(int width, int height, boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.service = Robolectric.setupService(LiveWallpaper.class);
		host.engine = host.service.onCreateEngine();
		Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
		set(wrapper, "mIsPreview", preview);
		set(host.engine, "mIWallpaperEngine", wrapper);
		host.engine.onCreate(host.engine.getSurfaceHolder());

		host.surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) return new Canvas(host.surface);
					if (method.getName().equals("unlockCanvasAndPost")) host.frames++;
					return method.getReturnType() == boolean.class ? false : null;
				});
		host.engine.onSurfaceCreated(holder);
		host.engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		return host;
	}

	public void setVisible(boolean visible) throws Exception {
		set(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	/** Lets the frame loop run for about that many frames. */
	public void run(int frameCount) {
		for (int i = 0; i < frameCount; i++)
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(LiveWallpaper.FRAME_MILLIS));
	}

	public void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The surface is gone and the engine and service end, as when the wallpaper is replaced. */
	public void stop() {
		engine.onSurfaceDestroyed(null);
		engine.onDestroy();
		service.onDestroy();
	}

	/** The engine's current Renderer. */
	public Renderer renderer() throws Exception {
		Field field = engine.getClass().getDeclaredField("renderer");
		field.setAccessible(true);
		return (Renderer) field.get(engine);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Class<?> c = target.getClass();
		while (true) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}
}
