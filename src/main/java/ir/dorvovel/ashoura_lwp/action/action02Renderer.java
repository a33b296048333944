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
		// lastWhen is updated only after process, so each mode can tell it was just switched to
		// and reset its state.
		when.process(this, renderInfo);
		lastWhen = when;
		
		if (showing) {
			int x = (int) (source.drawX + renderInfo.offset);
			int y = (int) source.drawY;
			
			// Opacity is a float; at 255 or above it draws without a paint, below that it is cast
			// to an int alpha.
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
	 * Phase lengths in frames: glow fades in, climax holds, fade fades out.
	 */
	final static int GLOW_FRAME = 125;
	final static int FADE_FRAME = 250;
	final static int CLIMAX_FRAME = 1500;
	
	public enum ShowWhen {
		NEVER {
			@Override
			public void process(action02Renderer f, RenderInfo r) {
				f.showing = false;
			}
		},
		RANDOM {
			@Override
			public void process(action02Renderer f, RenderInfo r) {
				if (f.lastWhen != this) {
					if (r.firstStart) {
						f.showing = true;
						f.opacity = 255;
						f.frameCounter = CLIMAX_FRAME + GLOW_FRAME;
					}
					else {
						f.showing = false;
						return;
					}
				}
				if (f.showing) {
					// 2.04 × 125 = 255, so glow reaches full opacity; 1.02 × 250 = 255 brings it
					// back to zero.
					if (f.frameCounter < GLOW_FRAME)
						// glow phase
						f.opacity += 2.04f;
					else if (f.frameCounter < CLIMAX_FRAME + GLOW_FRAME) {
						// climax phase
					}
					else if (f.frameCounter < CLIMAX_FRAME + FADE_FRAME + GLOW_FRAME)
						f.opacity -= 1.02f;
					else
						f.showing = false;
					
					// increase frame counter
					f.frameCounter++;
				}
				else if (Math.random() < 0.001 || r.firstStart) {
					// start showing again
					f.showing = true;
					f.opacity = 0;
					f.frameCounter = 0;
				}
					
			}
		},
		SMS {
			@Override
			public void process(action02Renderer f, RenderInfo r) {
				// Switching to SMS hides the image until a message arrives.
				if (f.lastWhen != this)
					f.showing = false;
				else {
					if (f.newMessage) {
						// reset opacity if new msg is arrived
						f.newMessage = false;
						
						if (f.opacity <= 0) {
							f.opacity = 0;
							f.frameCounter = 0;
						}
						else
							// reset frameCounter within glow phase by proper value
							f.frameCounter = (int) (GLOW_FRAME * f.opacity / 255);
						f.showing = true;
					}
					
					if (f.showing) {
						if (f.frameCounter < GLOW_FRAME)
							// glow phase
							f.opacity += 255f / GLOW_FRAME;
						else if (f.frameCounter < GLOW_FRAME + CLIMAX_FRAME) {
							// climax phase
						}
						else if (f.frameCounter < GLOW_FRAME + CLIMAX_FRAME + FADE_FRAME)
							// fade phase
							f.opacity -= 255f / FADE_FRAME;
						else
							f.showing = false;
					
						// increase frame counter
						f.frameCounter++;
					}
				}
			}
		},
		ALWAYS {
			@Override
			public void process(action02Renderer f, RenderInfo r) {
				f.opacity = 255;
				f.showing = true;
			}
		};

		abstract void process(action02Renderer source, RenderInfo r);
	}
	
}
