package ir.dorvovel.ashoura_lwp.action;

/**
 * Per-renderer frame state shared by all layer renderers. Offsets are recomputed in
 * Renderer.update; firstStart and justActivated are cleared once every layer has drawn.
 */
class RenderInfo {
	/** Whether this is the first frame of the animation loop */
	boolean firstStart;

	/** If the renderer was just activated, otherwise, this field is false */
	boolean justActivated;

	/** The width of virtual buffer used for drawing */
	float bufferWidth;

	/** The height of virtual buffer used for drawing */
	float  bufferHeight;

	/**
	 * The X coordinate of camera offset.
	 * 0 represents the left margin of virtual buffer is at the left margin of the screen;
	 * (screenWidth - bufferWidth) represents the right margin of virtual buffer is at the right margin of the screen;
	 */
	float offset;

	/**
	 * The speed of camera offset
	 */
	float offsetSpeed;

	/**
	 * Offset/(screenWidth - bufferWidth)
	 */
	float offsetF;


	/** Width of the screen */
	int screenWidth;

	/** Height of the screen */
	int screenHeight;

	/**
	 * Whether the renderer is in preview mode
	 */
	boolean previewMode;
}
