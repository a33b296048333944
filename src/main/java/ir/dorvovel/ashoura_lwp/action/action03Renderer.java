/*
 * Animates an occasional flock of sprite figures crossing the wallpaper buffer. Each draw may
 * spawn a flock when none is on the buffer, applies a pending touch, steps every member toward its
 * target velocity, and draws the members on screen, mirrored when moving left. The offBuffer flag
 * links these steps: generate clears it, step sets it once no member overlaps the buffer, and a
 * direction change sets it to force a fresh flock. onTouch only stores the point, which the next
 * draw consumes.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;
import android.graphics.Matrix;

import ir.dorvovel.ashoura_lwp.Log;

class action03Renderer {

	public action03Renderer(action03Source source, Settings settings) {
		this.source = source;
		this.settings = settings;
	}

	public void draw(Canvas canvas, RenderInfo renderInfo) {
		float frequency = settings.action03FlockFrequency.getValue();
		if (frequency <= 0)
			return;
		
		Flock flock = this.flock;
		
		// check direction
		action03Direction direction = settings.action03FlockDirection;
		// Changing direction drops the current flock, so the next spawn uses the new direction.
		if (direction != lastDirection) {
			lastDirection = direction;
			
			// invalidate buffer
			flock.offBuffer = true;
		}
		
		// firstStart forces a flock on the first frame whatever the chance.
		if (flock.offBuffer) {
			// check possibility
			if (Math.random() < frequency || renderInfo.firstStart)
				// generate a new flock
				flock.generate(direction);
		}
		
		if (!flock.offBuffer) {
			// A touch made while touch is disabled or while no flock is out stays pending until a
			// later draw consumes it.
			if (settings.action03sTouchable && touched) {
				touched = false;
				flock.touch(touchX, touchY, renderInfo);
			}
			flock.step(renderInfo);
			flock.draw(canvas, renderInfo);
		}
	}
	
	/**
	 * x is in screen coordinates here; Flock.touch converts it.
	 */
	public void onTouch(float x, float y) {
		touched = true;
		touchX = x;
		touchY = y;
	}
	
	private Flock flock = new Flock(); 
	private action03Source source;
	private Settings settings;
	private action03Direction lastDirection;
	
	// for touch interaction
	private boolean touched;
	private float touchX, touchY;
	
	private class action03 {
		float vx, vy;
		float x, y;
		int frame;
		float targetVx;
		float targetVy;
		
		/**
		 * Velocity closes 10% of the gap to its target each step, so a boosted vx of 4 toward a
		 * target of 1 becomes 3.7, then 3.43; position moves by velocity times the speed factor.
		 */
		void step(float speedCore) {
			vx += (targetVx - vx) * 0.1f;
			x += vx * speedCore;
			vy += (targetVy - vy) * 0.1f;
			y += vy * speedCore;
		}
	}
	
	private class Flock {

		static final int MAX_COUNT = 8;
		static final int MIN_COUNT = 3;
		action03[] action03s = new action03[MAX_COUNT];
		int action03Count;
		/**
		 * True when no member overlaps the buffer; while true nothing is stepped or drawn and a
		 * new flock may be generated.
		 */
		volatile boolean offBuffer;
		/**
		 * Keeps a fresh flock alive until at least one member has entered the buffer, since every
		 * member starts outside it.
		 */
		volatile boolean newGenerated;
		/**
		 * True until a touch in the middle of the flock scatters it; while true, touches act on
		 * the group's bounds.
		 */
		boolean stillFlocked;
		float touchExtension;
		
		public Flock() {
			for (int i=0, l=action03s.length; i < l; i++)
				action03s[i] = new action03();
		}
		
		void generate(action03Direction direction) {
			// Count runs from 3 to 7, since Math.random() stays below 1 and the cast truncates, so
			// MAX_COUNT itself is never picked.
			final int action03Count = (int) (MIN_COUNT + Math.random() * (MAX_COUNT - MIN_COUNT));
			this.action03Count = action03Count;
			final action03[] action03s = this.action03s;
			final action03Source source = action03Renderer.this.source;
			this.touchExtension = 100f;
			this.offBuffer = false;
			this.stillFlocked = true;
			this.newGenerated = true;
			final boolean leftFirst;
			switch (direction) {
			case LR: leftFirst = true; break;
			case RL: leftFirst = false; break;
			default: leftFirst = Math.random() < 0.5;
			}
	
			// One height in the band from lowY to highY is shared by the flock, and each member is
			// then jittered by up to half a sprite height.
			final float groupY = source.lowY + (float) (Math.random() * (source.highY - source.lowY));

			final int action03W = source.width;
			final int action03H = source.height;
			final int bufferW = source.sizeInfo.bufferWidth;
			
			for (int i=0; i < action03Count; i++) {
				final action03 f = action03s[i];
				f.frame = (int) (source.frameCount * Math.random());
				f.y = (float) (groupY + (Math.random() - 0.5) * action03H);
				f.targetVy = 0;
				f.vy = 0;
				if (leftFirst) {
					// Members are spaced about two sprite widths apart, starting one width beyond
					// the left edge; with width 50, member 2 starts between -300 and -250.
					f.x = (float) (-action03W - (i * 2 + Math.random()) * action03W);
					f.vx = 1;
					f.targetVx = 1;
				}
				else {
					// Mirror of the left start, placed beyond bufferW; the negative vx later
					// selects the mirrored draw.
					f.x = (float) (bufferW + (i * 2 + Math.random()) * action03W);
					Log.v("generate action03W=%d, x=%f, bufferW=%d", action03W, f.x, bufferW);
					f.vx = -1;
					f.targetVx = -1;
				}
			}
		}

		void touch(float x, float y, RenderInfo r) {
			// ignore when buffered
			if (offBuffer)
				return;
			
			// convert x from screen to local
			x -= r.offset;
			final action03Source source = action03Renderer.this.source;
			final float action03W = source.width;
			final float action03H = source.height;
			
			float extension = touchExtension;
			action03[] action03s = this.action03s;
			int action03Count = this.action03Count;
			
			if (stillFlocked) {
				// check if flock can be activated
				// calculate total bounds
				float left = Float.POSITIVE_INFINITY;
				float right = Float.NEGATIVE_INFINITY;
				float top = Float.POSITIVE_INFINITY;
				float bottom = Float.NEGATIVE_INFINITY;
				for (int i=0; i < action03Count; i++) {
					action03 f = action03s[i];
					if (f.x < left)
						left = f.x;
					if (f.y < top)
						top = f.y;
					if (f.x > right)
						right = f.x;
					if (f.y > bottom)
						bottom = f.y;
				}
				// The bounds are built from the members' top-left corners, so one sprite size is
				// added to reach the far edges.
				right += action03W;
				bottom += action03H;
				float width = right - left; 
				
				float tx = x - left;

				// attain test
				if (x < left - extension || x > right + extension || y < top - extension || y > bottom + extension)
					return;
				
				// The bounding width is split into quarters: a touch in the left quarter pushes
				// all members right, the middle half scatters them, and the right quarter pushes
				// all left.
				if (tx < 0.25f * width) {
					// touched near the left edge, all move right
					for (int i=0; i < action03Count; i++) {
						action03 f = action03s[i];
						f.targetVx = 1;
						// The boost falls with distance from the left edge: with sprite width 50,
						// a member at left gets vx 1 + 750/250 = 4 and one 100 further in gets
						// about 3.1; the vertical kick grows with distance from the touch.
						f.vx = 1 + 15 * action03W / (f.x - left + action03W * 5);
						f.vy = (float) ((Math.random() - 0.5) * (f.y - y) / 20f);
					}
				}
				else if (tx < 0.75f * width) {
					// disalign horizontally
					this.stillFlocked = false;
					// Scattering is one-way: stillFlocked stays false for this flock until
					// generate resets it.
					for (int i=0; i < action03Count; i++) {
						action03 f = action03s[i];
						// Members are split by their horizontal centre relative to the touch
						// point.
						float fx = f.x + 0.5f * action03W;
						if (fx < x) {
							// flee to left
							f.targetVx = -1;
							f.vx = -1 - 15 * action03W / (right - f.x + action03W * 5);
							f.vy = (float) ((Math.random() - 0.5) * (f.y - y) / 20f);
						}
						else {
							// flee to right
							f.targetVx = 1;
							f.vx = 1 + 15 * action03W / (f.x - left + action03W * 5);
							f.vy = (float) ((Math.random() - 0.5) * (f.y - y) / 20f);
						}
					}
				}
				else {
					// touched near the right edge, all move left
					for (int i=0; i < action03Count; i++) {
						action03 f = action03s[i];
						f.targetVx = -1;
						f.vx = -1 - 15 * action03W / (right - f.x + action03W * 5);
						f.vy = (float) ((Math.random() - 0.5) * (f.y - y) / 20f);
					}
				}
			}
			else {
				// flocks are displaced already so normal treat
				for (int i=0; i < action03Count; i++) {
					action03 f = action03s[i];
					// fx and fy are the member's centre; the hit box spans from that centre to one
					// sprite size past it, widened on each side by touchExtension.
					float fx = f.x + 0.5f * action03W;
					float fy = f.y + 0.5f * action03H;
					if (x < fx - extension || x > fx + action03W + extension || y < fy - extension || y > fy + action03H + extension)
						continue;
					
					// attain
					f.vy = (float) ((Math.random() - 0.5) * (fy - y) / 20f);
					// A member left of the touch is pushed left and one right of it is pushed
					// right, with a boost that shrinks with distance from the touch.
					if (fx < x) {
						f.targetVx = -1;
						f.vx = -1 - 15 * action03W / (x - fx + action03W * 5);
					}
					else {
						f.targetVx = 1;
						f.vx = 1 + 15 * action03W / (fx - x + action03W * 5);
					}
				}
			}
		}
		
		void step(RenderInfo r) {
			float speedCore = settings.action03SpeedFactor;
			int intWidth = (int) r.bufferWidth;
			int intHeight = (int) r.bufferHeight;
			
			final action03Source source = action03Renderer.this.source;
			final int action03W = source.width;
			final int action03H = source.height;
			
			action03[] action03s = this.action03s;
			int action03Count = this.action03Count;

			// Starts as off and is cleared if any member still overlaps the buffer rectangle.
			boolean offBuffer = true;
			for (int i=0; i < action03Count; i++) {
				final action03 f = action03s[i];
				f.step(speedCore);
				float x = f.x;
				float y = f.y;
				
				// check for visiblity in buffer
				if (x + action03W > 0 && x < intWidth && y + action03H > 0 && y < intHeight)
					offBuffer = false;
			}
			
			// Without this, a new flock generated wholly outside the buffer would be dropped on
			// its first step.
			if (newGenerated) {
				if (!offBuffer)
					newGenerated = false;
				
				// at least one 'on buffer iteration' is required, so don't mark it as offBuffer now
				offBuffer = false;
			}
			
			this.offBuffer = offBuffer;
		}

		void draw(Canvas canvas, RenderInfo r) {
			final action03Source source = action03Renderer.this.source;
			final int action03W = source.width;
			final int action03H = source.height;
			// Culling here uses the screen size and the offset, unlike step, which tests buffer
			// coordinates.
			final int intWidth = r.screenWidth;
			final int intHeight = r.screenHeight;
			final float offset = r.offset;
			
			action03[] action03s = this.action03s;
			int action03Count = this.action03Count;
			
			for (int i=0; i < action03Count; i++) {
				final action03 f = action03s[i];
				float x = f.x + offset;
				float y = f.y;
				
				// check for visiblity on screen
				if (x < intWidth && x + action03W > 0 && y < intHeight && y + action03H > 0) {
					// Members moving left use the mirrored draw.
					if (f.vx > 0)
						source.draw(canvas, f.frame, x, y);
					else
						source.drawFlippedHorz(canvas, f.frame, x, y, tmpMatrix);
				}

				// The frame advances for off-screen members too, wrapping at frameCount.
				f.frame++;
				if (f.frame >= source.frameCount) {
					f.frame = 0;
				}
			}
		}

		private Matrix tmpMatrix = new Matrix();
	}

}
