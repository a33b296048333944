/*
 * Drives the frames for one drawing surface, combining the resources held by its Source with its
 * own set of layer renderers. The constructor gets a Source for the screen size and registers with
 * it, then builds each layer renderer from source.res and source.settings. activate, deactivate
 * and destroy report this renderer's state to that Source. Each update eases the camera toward the
 * target from setOffsetX, fills RenderInfo and draws the layers back to front. Touch and message
 * events are forwarded to the layers that handle them.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;
import android.graphics.Canvas;

public class Renderer {
	private final Source source;
	private final RenderInfo renderInfo = new RenderInfo();
	private OffsetEaser offsetEaser = new OffsetEaser();

	private SkyRenderer sky;
	private action02Renderer action02;
	private action01Renderer action01;
	private ForegroundRenderer foreground;
	private action03Renderer action03s;
	private action03TextRenderer action03Text;
	private CloudRenderer clouds;

	private boolean activated;
	boolean destroyed;

	/**
	 * Call this to notify the renderer it is activated
	 * Normally when the live wallpaper is displaying
	 */
	public synchronized void activate() {
		// Guarded so the Source is told only of a real change; justActivated then stays true for
		// the next frame only.
		if (!activated) {
			activated = true;
			renderInfo.justActivated = true;
			source.clientActivated(this);
		}
	}

	/**
	 * Call this to notify the renderer it is deactivated
	 * Normally when the live wallpaper is not in sight
	 */
	public synchronized void deactivate() {
		if (activated) {
			activated = false;
			source.clientDeactivated(this);
		}
	}

	/**
	 * Call this to notify the renderer it is not longer used and can free up some resources
	 */
	public synchronized void destroy() {
		if (!destroyed) {
			// Deactivates first, so the Source sees the deactivation before the unregistration.
			deactivate();
			source.unregisterClient(this);
			destroyed = true;
		}
	}

	public Renderer(Context ctx, int screenWidth, int screenHeight, boolean previewMode) {
		source = Source.getInstance(screenWidth, screenHeight, ctx);
		source.registerClient(this);

		renderInfo.previewMode = previewMode;
		renderInfo.firstStart = true;
		renderInfo.screenWidth = screenWidth;
		renderInfo.screenHeight = screenHeight;
		renderInfo.bufferWidth = source.sizeInfo.bufferWidth;
		renderInfo.bufferHeight = source.sizeInfo.bufferHeight;

		sky = new SkyRenderer(source.res.sky);
		action02 = new action02Renderer(source.res.action02, source.settings);
		action01 = new action01Renderer(source.res.action01, source.settings);
		foreground = new ForegroundRenderer(source.res.foreground);
		action03s = new action03Renderer(source.res.action03, source.settings);
		action03Text = new action03TextRenderer(source.res.textaction03, source.settings);
		clouds = new CloudRenderer(source.res.cloud, source.settings);
	}

	public Source getSource() {
		return source;
	}

	public void update(Canvas canvas) {
		RenderInfo renderInfo = this.renderInfo;

		OffsetEaser offsetEaser = this.offsetEaser;
		offsetEaser.setSpeedFactor(source.settings.cameraSpeed);
		offsetEaser.step();

		renderInfo.offsetF = offsetEaser.current;
		// Maps the fraction to pixels, e.g. screen 1080, buffer 1902 and offsetF 0.5 give offset
		// -411.
		renderInfo.offset = (renderInfo.screenWidth - renderInfo.bufferWidth) * renderInfo.offsetF;
		renderInfo.offsetSpeed = offsetEaser.speed;

		// Painter's order: each layer paints over the ones before, sky first and foreground last.
		sky.draw(canvas, renderInfo);
		clouds.draw(canvas, renderInfo);
		action02.draw(canvas, renderInfo);
		action01.draw(canvas, renderInfo);
		action03s.draw(canvas, renderInfo);
		action03Text.draw(canvas, renderInfo);
		foreground.draw(canvas, renderInfo);

		// Cleared only after every layer has drawn, so each flag reads true for exactly one frame.
		renderInfo.firstStart = false;
		renderInfo.justActivated = false;
	}

	public void setOffsetX(float offset) {
		// Only the target changes here; update then moves current toward it a fraction per frame.
		offsetEaser.target = offset;
	}

	public void onNewMessage() {
		action02.onNewMessage();
	}

	public void onTouchDown(float x, float y) {
		action03s.onTouch(x, y);
		action03Text.onTouch(x, y);
	}

	public void onTouchUp(float x, float y) {
	}

	/**
	 * Exponential easing in which each step covers speedFactor of the remaining gap, e.g. current
	 * 0, target 1 and factor 0.08 give 0.08, then 0.1536, snapping to the target once the gap is
	 * under EPSILON.
	 */
	private class OffsetEaser {
		static final float EPSILON = 1e-3f;

		public float current;
		public float target;
		public float speed;
		private float speedFactor = 0.1f;

		public void step() {
			float c = current;

			float diff = target - c;
			float step = diff * speedFactor;
			if (Math.abs(diff) < EPSILON) {
				c = target;
			} else {
				c += step;
			}
			// speed is old minus new, so it is negative while current grows; it reaches
			// CloudRenderer as offsetSpeed.
			speed = current - c;
			current = c;
		}

		public void setSpeedFactor(float speedFactor) {
			this.speedFactor = speedFactor;
		}
	}
}
