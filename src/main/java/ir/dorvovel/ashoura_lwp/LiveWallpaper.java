/*
 * Runs an animated wallpaper: the service writes the preference defaults once, then gives each
 * wallpaper instance its own engine. The engine builds a Renderer for its current surface size and
 * rebuilds it on every surface change. A Handler loop draws each frame: it locks the canvas, lets
 * the Renderer draw, posts the canvas and schedules itself again. Visibility starts and stops that
 * loop and activates or deactivates the Renderer. Offsets, touches and received-SMS broadcasts are
 * passed on while a Renderer exists, and low memory calls the static Source.free.
 */
package ir.dorvovel.ashoura_lwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import ir.dorvovel.ashoura_lwp.action.Renderer;
import ir.dorvovel.ashoura_lwp.action.Source;

/**
 * The service Android starts; each engine draws one Renderer on the surface it is handed.
 */
public class LiveWallpaper extends WallpaperService {
	static final String PREFS = "skyatdawn_settings";
	/**
	 * 40 ms between frames is about 25 frames a second; WallpaperHost.run steps the test looper by
	 * this same value, one frame at a time.
	 */
	static final int FRAME_MILLIS = 40;

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings reads every option, so the defaults are written before any Renderer is made.
		PreferenceManager.setDefaultValues(this, PREFS, MODE_PRIVATE, R.xml.settings, false);
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Source.free();
	}

	class WallpaperEngine extends Engine {
		/**
		 * A Handler made with no Looper binds to the thread that builds the engine, so frames run
		 * one after another with the engine's other callbacks.
		 */
		private final Handler handler = new Handler();
		private final Runnable frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast can arrive before the first surface change or after destroyRenderer
				// has cleared the field, so a null renderer ignores it.
				if (renderer != null) renderer.onNewMessage();
			}
		};
		private Renderer renderer;
		private SurfaceHolder holder;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// Paired with the unregisterReceiver in onDestroy.
			registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The old Renderer and any pending frame are dropped first, so a size change never
			// leaves two renderers or two frame loops.
			destroyRenderer();
			this.holder = holder;
			renderer = new Renderer(LiveWallpaper.this, width, height, isPreview());
			// destroyRenderer removed the pending frame, so this restarts the loop for the new
			// renderer if the engine is already showing.
			onVisibilityChanged(isVisible());
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (renderer == null) return;
			// Clearing first means repeated visible=true calls never stack a second loop.
			handler.removeCallbacks(frame);
			if (visible) {
				renderer.activate();
				handler.post(frame);
			} else {
				renderer.deactivate();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Only xOffset is passed on; in the tests 0.5 moves the camera half of width minus
			// buffer width.
			if (renderer != null) renderer.setOffsetX(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (renderer == null) return;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				renderer.onTouchDown(event.getX(), event.getY());
			else if (event.getAction() == MotionEvent.ACTION_UP)
				renderer.onTouchUp(event.getX(), event.getY());
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			destroyRenderer();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			unregisterReceiver(smsReceiver);
			destroyRenderer();
		}

		private void drawFrame() {
			// lockCanvas can return null when no surface is ready; that frame is skipped.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				renderer.update(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			// The loop schedules itself even after a skipped draw and stops only through
			// removeCallbacks.
			handler.postDelayed(frame, FRAME_MILLIS);
		}

		private void destroyRenderer() {
			// Removing the frame before destroy keeps a queued frame from reaching a destroyed or
			// null renderer.
			handler.removeCallbacks(frame);
			if (renderer != null) renderer.destroy();
			renderer = null;
		}
	}
}
