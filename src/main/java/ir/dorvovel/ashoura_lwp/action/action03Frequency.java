/*
 * Per-frame chance of a new flock appearing; the zero of NEVER makes action03Renderer.draw return
 * early.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum action03Frequency {
	
	FREQUENT(0.005f), INFREQUENT(0.001f), NEVER(0);
	
	private action03Frequency(float value) {
		this.value = value;
	}
	
	public float getValue() {
		return value;
	}

	private float value;
	
}
