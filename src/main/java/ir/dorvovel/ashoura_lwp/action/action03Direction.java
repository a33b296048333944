/*
 * Direction choices for a new flock: left to right, right to left, or either one picked at random.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum action03Direction {
	LR, RL, BOTH
}
