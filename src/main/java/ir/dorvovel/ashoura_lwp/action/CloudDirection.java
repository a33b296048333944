/*
 * Cloud drift direction; Settings turns LR into +1 and RL into -1.
 */
package ir.dorvovel.ashoura_lwp.action;

public enum CloudDirection {
	LR, RL
}
