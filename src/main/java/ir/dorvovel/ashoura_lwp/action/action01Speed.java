/*
 * Pairs three speed choices with the float factors 0.2, 0.5 and 0.8, read back through getValue.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum action01Speed {
	
	SLOW(0.2f), MEDIUM(0.5f), FAST(0.8f);
	
	private action01Speed(float value) {
		this.value = value;
	}
	
	public float getValue() {
		return value;
	}

	private float value;
}
