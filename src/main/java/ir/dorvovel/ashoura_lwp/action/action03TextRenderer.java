/*
 * Draws a group of animated sprites laid out along a point path and scatters them when the screen
 * is touched. On an activation outside preview mode, draw starts a new group with 20% chance
 * between 05:00 and 09:59, at most once per day of the year. onTouch only records the point; the
 * next draw applies it to the Flock, then steps and paints it. Flock.step sets offBuffer once
 * every sprite has left the buffer, which stops all drawing and touch handling until the next
 * generate.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * Renders text effect
 */
public class action03TextRenderer {
	public static enum DisbandWhen {
		TOUCHED (-1, true),
		MIN_1  (1, false),
		MIN_5  (5, false),
		MIN_20 (20, false),
		;

		private final long millis;
		private final boolean disbandOnTouch;

		DisbandWhen(int minutes, boolean disbandOnTouch) {
			// Worked example: MIN_5 gives 5*60*1000 = 300000 ms; the negative value for TOUCHED is
			// never read, because disbandOnTouch returns first.
			this.millis = minutes * 60 * 1000;
			this.disbandOnTouch = disbandOnTouch;
		}
		public boolean shouldDisband(Flock flock) {
			if(disbandOnTouch) return flock.touched;
			long cur = SystemClock.elapsedRealtime();
			return (cur - flock.startMillis) >= millis;
		}
	}
	
	private action03TextSource source;
	private Settings settings;
	private Flock flock = new Flock();
	/**
	 * DAY_OF_YEAR of the last shown group, so a second activation on the same day does not show
	 * another.
	 */
	private int lastDisplayDay = -1;
	
	private boolean touched;
	private float touchX, touchY;
	
	public action03TextRenderer(action03TextSource source, Settings settings) {
		this.source = source;
		this.settings = settings;
	}
	
	public void onTouch(float x, float y) {
		// Touches while no group is active are dropped rather than queued for the next group.
		if(flock.offBuffer) return;
		touched = true;
		touchX = x;
		touchY = y;
	}
	
	public void draw(Canvas canvas, RenderInfo renderInfo) {
		if(flock.offBuffer && renderInfo.justActivated && !renderInfo.previewMode) {
			Calendar cal = Calendar.getInstance(); 
			int day = cal.get(Calendar.DAY_OF_YEAR);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			if(day != lastDisplayDay && hour >= 5 && hour <= 9 && Math.random() < 0.2) {
				lastDisplayDay = day;
				flock.generate(source.randomPath(), renderInfo);
			}
		}
		if(!flock.offBuffer) {
			// The touch is applied here on the drawing path, so Flock fields are changed by only
			// one caller at a time.
			if(touched) {
				touched = false;
				flock.touch(touchX, touchY, renderInfo);
			}
			flock.step(renderInfo);
			flock.draw(canvas, renderInfo);
		}
	}
	
	/**
	 * An active flock of action03s
	 */
	class Flock {
		public long startMillis;
		public boolean touched;
		
		int action03Count;
		action03[] action03s;
		float touchExtension;
		boolean stillFlocked;
		
		/**
		 * Volatile because onTouch reads it alongside draw; it starts true so nothing is drawn
		 * before the first generate.
		 */
		volatile boolean offBuffer = true;
		volatile boolean newGenerated;
		private Matrix tmpMatrix = new Matrix();
		
		/**
		 * Generates a new flock from an array of points.
		 * When points.length < current, don't destroy the old array
		 */
		void generate(float[] points, RenderInfo renderInfo) {
			// Reuses the array when it already holds enough objects; action03Count then shrinks to
			// the new point count and any later slots are ignored. New objects are created only
			// after reallocation, so reused objects keep stale fields until the loop below resets
			// them.
			action03TextSource source = action03TextRenderer.this.source;

			int pointCount = points.length / 2;
			boolean reallocated = false;

			action03[] action03s;
			if(this.action03s == null) {
				// Not allocated yet
				reallocated = true;
				action03s = new action03[pointCount];
				this.action03s = action03s;
				this.action03Count = pointCount;
			}
			else if(action03Count < pointCount) {
				// Smaller than point count, need to reallocate
				reallocated = true;
				action03s = new action03[pointCount];
				this.action03s = action03s;
				this.action03Count = pointCount;
			}
			else {
				// Otherwise, just use current allocation
				action03s = this.action03s;
				this.action03Count = pointCount;
			}

			// Create missing objects if reallocated
			if(reallocated) {
				for(int i = 0; i < pointCount; i++)
					action03s[i] = new action03();
			}
			float dx = renderInfo.offset;
			
			int pointIndex = 0;
			for(int i = 0; i < pointCount; i++) {
				action03 f = action03s[i];
				f.frame = (int) (source.frameCount * Math.random());
				// The buffer offset is subtracted so positions are kept in buffer coordinates;
				// draw adds the offset back.
				f.x = points[pointIndex++] - dx;
				f.y = points[pointIndex++];
				f.vy = f.vx = 0;
				f.targetVx = f.targetVy = 0;
			}
			
			touchExtension = 200f;
			offBuffer = false;
			stillFlocked = true;
			newGenerated = true;
			// Start time for the timed DisbandWhen rules.
			startMillis = SystemClock.elapsedRealtime();
		}
		
		public void touch(float x, float y, RenderInfo renderInfo) {
			// Set before the disband check so the TOUCHED rule sees this touch at once; if a timed
			// rule is not yet due, the flag stays set.
			touched = true;
			if(offBuffer) return;
			if(!settings.greetingDisband.shouldDisband(this)) return;
			action03[] action03s = this.action03s;
			int action03Count = this.action03Count;
			action03TextSource source = action03TextRenderer.this.source;
			
			float action03W = source.width;
			float action03H = source.height;
			
			float extension;
			x -= renderInfo.offset;
			// While the group is still in formation, a touch counts only inside its bounding box
			// widened by touchExtension (200) on every side; later touches scatter from anywhere.
			if(stillFlocked) {
				extension = this.touchExtension;
				
				float minX=Float.POSITIVE_INFINITY, maxX=Float.NEGATIVE_INFINITY, minY=Float.POSITIVE_INFINITY, maxY=Float.NEGATIVE_INFINITY;
				for(int i = 0; i < action03Count; i++) {
					action03 f = action03s[i];
					if(f.x < minX) minX = f.x;
					if(f.y < minY) minY = f.y;
					if(f.x > maxX) maxX = f.x;
					if(f.y > maxY) maxY = f.y;
				}
				maxX+=action03W;
				maxY+=action03H;
				if(x < minX - extension || x > maxX + extension || y < minY - extension || y > maxY + extension) {
					return;
				}
				stillFlocked = false;
			}
			
			for(int i = 0; i < action03Count; i++) {
				action03 f = action03s[i];
				float cx = f.x + .5f*action03W;
				float cy = f.y + .5f*action03H;
				// Sprites below the touch get a positive vy and move down, those above move up,
				// faster the farther they are.
				float vy = (float) (Math.random() * (cy - y) * .08f);
				// Horizontal kick shrinks with distance: at the touch point it is up to 15w/5w =
				// 3, so vx ranges from 1 to 4 away from the touch.
				float vx = (float) (15*action03W * Math.random() / (Math.abs(cx-x) + 5*action03W));
				if(cx < x) {
					f.targetVx = -1;
					f.vy = vy;
					f.vx = -1-vx;
				}
				else {
					f.targetVx = 1;
					f.vy = vy;
					f.vx = 1+vx;
				}
			}
			touched = false;
		}

		public void step(RenderInfo renderInfo) {
			float speedCore = settings.action03SpeedFactor;
			
			int bufferW = (int) renderInfo.bufferWidth;
			int bufferH = (int) renderInfo.bufferHeight;
			action03TextSource source = action03TextRenderer.this.source;
			int action03W = source.width;
			int action03H = source.height;

			action03[] action03s = this.action03s;
			int action03Count = this.action03Count;
			
			boolean offBuffer = true;
			for(int i = 0; i < action03Count; i++) {
				action03 f = action03s[i];
				f.step(speedCore);
				
				float x = f.x;
				float y = f.y;
				// at least one action03 still inside the render buffer
				if(x+action03W > 0 && x < bufferW && y+action03H > 0 && y < bufferH) {
					offBuffer = false;
				}
			}
			
			// Right after generate the sprites may all lie outside the buffer, so offBuffer is
			// held false until at least one enters; otherwise the new group would be dropped on
			// its first step.
			if(newGenerated) {
				if(!offBuffer) {
					// At least one element get's back to render buffer
					// Consider it returned
					newGenerated = false;
				}
				else {
					// No elements are on render buffers.
					// different from offBuffer which means no action03 online.
					// Don't send offBuffer, so we don't get removed just now
					offBuffer = false;
				}
			}
			this.offBuffer = offBuffer;
		}

		void draw(Canvas canvas, RenderInfo renderInfo) {
			action03TextSource source = action03TextRenderer.this.source;
			int action03W = source.width;
			int action03H = source.height;
			int screenW = renderInfo.screenWidth;
			int screenH = renderInfo.screenHeight;
			float dx = renderInfo.offset;
			// just optimisation, avoid get fields inside loop
			action03[] action03s = this.action03s;
			int action03Count = this.action03Count;
			float fluc = action03H * .05f; //vertical fluctuation
			
			for(int i = 0; i < action03Count; i++) {
				action03 f = action03s[i];
				float x = f.x + dx;
				
				// Gives a vertical bob over the frame cycle: frame 0 yields angle -1.5707 and sin
				// -1, frame 7 yields angle 1.5707 and sin 1, so y swings by plus or minus fluc.
				float ang = 1.5707f *
							(1 - Math.abs(f.frame * .285714f - 2));
				float y = f.y + (float)Math.sin(ang) * fluc;
				
				if(x < screenW && x+action03W > 0 && y < screenH && y+action03H > 0) {
					// A sprite moving left is drawn mirrored so it faces its direction of travel.
					if(f.vx >= 0)
						source.draw(canvas, f.frame, x, y);
					else
						source.drawFlippedHorz(canvas, f.frame, x, y, tmpMatrix);
				}
				// The frame advances even when the sprite is off screen, keeping the animation in
				// step.
				if(++f.frame >= source.frameCount) f.frame = 0;
			}
		}
	}

	private static class action03 {
		float x, y;
		float vx, vy, targetVx, targetVy;
		
		int frame;
		
		void step(float speedCore) {
			// Each step closes 10% of the gap to the target velocity, e.g. vx 4 toward target 1
			// becomes 3.7; targetVy is 0, so vertical speed decays away.
			vx += .1f * (targetVx - vx);
			x += vx * speedCore;
			vy += .1f * (targetVy - vy);
			y += vy * speedCore;
		}
	}
}
