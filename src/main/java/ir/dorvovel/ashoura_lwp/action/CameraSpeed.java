/*
 * Camera easing factors that Renderer passes to OffsetEaser as the fraction of the gap covered per
 * frame.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum CameraSpeed
{
	SLOW  (0.04f),
	MEDIUM(0.08f),
	FAST  (0.12f);

	private float value;

	CameraSpeed(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
