/*
 * Upgrade prompt states; STAT, starting IDLE, holds the shared current state.
 */
package com.lenovo.lasf.sus;

public enum UpgradeStats {
	IDLE, NOTICED, CLICKED;
	public static UpgradeStats STAT = IDLE;
}
