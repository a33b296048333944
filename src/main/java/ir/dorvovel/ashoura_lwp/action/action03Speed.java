/*
 * Pairs three speed choices with the float factors 3, 5 and 7, read back through getValue.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum action03Speed {
	
	SLOW(3.0f), MEDIUM(5.0f), FAST(7.0f);
	
	private action03Speed(float value) {
		this.value = value;
	}
	
	public float getValue() {
		return value;
	}

	private float value;
	
}
