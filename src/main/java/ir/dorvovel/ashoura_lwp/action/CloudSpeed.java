/*
 * Base cloud step per draw call; Settings multiplies it by the direction sign.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum CloudSpeed
{
	SLOW  (1.0f),
	MEDIUM(4.0f),
	FAST  (7.0f);

	private float value;

	CloudSpeed(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
