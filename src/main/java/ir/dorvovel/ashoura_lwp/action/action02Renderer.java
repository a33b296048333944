/*
 * Fades the action02 image in and out over a cycle counted in draw calls and chosen by the
 * ShowWhen setting. Each draw hands the renderer to the current ShowWhen, which updates showing,
 * opacity and frameCounter, and then records that mode in lastWhen so a mode can tell it was just
 * entered. A cycle runs glow (opacity rising to 255 over 125 frames), climax (held for 1500), then
 * fade (falling over 250) before hiding. onNewMessage only raises a flag that SMS mode consumes on
 * a later draw.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;
import android.graphics.Paint;

class action02Renderer {

	public action02Renderer(action02Source source, Settings settings) {
		this.source = source;
		this.settings = settings;
	}

	public void draw(Canvas canvas, RenderInfo renderInfo) {
		ShowWhen when = settings.action02ShowWhen;
		// lastWhen is set after process, so each mode sees the previous frame's mode when deciding
		// whether it has just been switched to.
		when.process(this, renderInfo);
		lastWhen = when;
		
		if (showing) {
			int x = (int) (source.drawX + renderInfo.offset);
			int y = (int) source.drawY;
			
			// At full opacity the image is drawn without a paint; otherwise the shared paint
			// carries the alpha, truncated to an int.
			if (opacity >= 0xff)
				source.draw(canvas, x, y);
			else {
				Paint tmpPaint = this.tmpPaint;
				tmpPaint.setAlpha((int) opacity);
				source.draw(canvas, x, y, tmpPaint);
			}
		}
	}
	
	public void onNewMessage() {
		newMessage = true;
	}
	
	private action02Source source;
	private Paint tmpPaint = new Paint();
	private Settings settings;
	private boolean showing;
	private int frameCounter;
	private float opacity;
	private ShowWhen lastWhen;
	private boolean newMessage;
	
	/**
	 * Phase lengths in draw calls; the phases run back to back, so the fade ends at 125 + 1500 +
	 * 250 = 1875.
	 */
	final static int GLOW_FRAME = 125;
	final static int FADE_FRAME = 250;
	final static int CLIMAX_FRAME = 1500;
	
	public enum ShowWhen {
		NEVER {
			@Override
			public void process(action02Renderer renderer, RenderInfo r) {
				renderer.showing = false;
			}
		},
		RANDOM {
			@Override
			public void process(action02Renderer renderer, RenderInfo r) {
				// On entering RANDOM, a first start shows the image at full strength, already at
				// the start of the fade; otherwise it stays hidden for this frame.
				if (renderer.lastWhen != this) {
					if (r.firstStart) {
						renderer.showing = true;
						renderer.opacity = 255;
						renderer.frameCounter = CLIMAX_FRAME + GLOW_FRAME;
					}
					else {
						renderer.showing = false;
						return;
					}
				}
				if (renderer.showing) {
					// Opacity steps of 2.04 × 125 = 255 bring the glow to full, and 1.02 × 250 =
					// 255 take it back out in the fade.
					if (renderer.frameCounter < GLOW_FRAME)
						// glow phase
						renderer.opacity += 2.04f;
					else if (renderer.frameCounter < CLIMAX_FRAME + GLOW_FRAME) {
						// climax phase
					}
					else if (renderer.frameCounter < CLIMAX_FRAME + FADE_FRAME + GLOW_FRAME)
						renderer.opacity -= 1.02f;
					else
						renderer.showing = false;
					
					// increase frame counter
					renderer.frameCounter++;
				}
				else if (Math.random() < 0.001 || r.firstStart) {
					// start showing again
					renderer.showing = true;
					// While hidden, each frame has a 0.1% chance, or firstStart, to restart the
					// cycle from zero opacity.
					renderer.opacity = 0;
					renderer.frameCounter = 0;
				}
					
			}
		},
		SMS {
			@Override
			public void process(action02Renderer renderer, RenderInfo r) {
				// Entering SMS hides the image; a message flag raised in that frame stays set and
				// is handled on the next one.
				if (renderer.lastWhen != this)
					renderer.showing = false;
				else {
					if (renderer.newMessage) {
						// reset opacity if new msg is arrived
						renderer.newMessage = false;
						
						// A hidden or faded-out image restarts the glow from zero.
						if (renderer.opacity <= 0) {
							renderer.opacity = 0;
							renderer.frameCounter = 0;
						}
						else
							// reset frameCounter within glow phase by proper value
							renderer.frameCounter = (int) (GLOW_FRAME * renderer.opacity / 255);
						renderer.showing = true;
					}
					
					if (renderer.showing) {
						if (renderer.frameCounter < GLOW_FRAME)
							// glow phase
							renderer.opacity += 255f / GLOW_FRAME;
						else if (renderer.frameCounter < GLOW_FRAME + CLIMAX_FRAME) {
							// climax phase
						}
						else if (renderer.frameCounter < GLOW_FRAME + CLIMAX_FRAME + FADE_FRAME)
							// fade phase
							renderer.opacity -= 255f / FADE_FRAME;
						else
							renderer.showing = false;
					
						// increase frame counter
						renderer.frameCounter++;
					}
				}
			}
		},
		ALWAYS {
			@Override
			public void process(action02Renderer renderer, RenderInfo r) {
				// Always full opacity; frameCounter is left untouched.
				renderer.opacity = 255;
				renderer.showing = true;
			}
		};

		abstract void process(action02Renderer renderer, RenderInfo r);
	}
	
}
