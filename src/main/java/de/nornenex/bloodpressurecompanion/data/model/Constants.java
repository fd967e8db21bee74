/*
 * Bounds for getBloodPressureState; each value is the exclusive upper end of its named band, so
 * systolic 140 falls in HIGH1 rather than PRE_HIGH.
 */
package de.nornenex.bloodpressurecompanion.data.model;

public final class Constants {
	private Constants() {
	}

	public static final int THRESHOLD_NORMAL_BP_SYS = 130;
	public static final int THRESHOLD_NORMAL_BP_DIAS = 85;
	public static final int THRESHOLD_PREHIGH_BP_SYS = 140;
	public static final int THRESHOLD_PREHIGH_BP_DIAS = 90;
	public static final int THRESHOLD_HIGH1_BP_SYS = 160;
	public static final int THRESHOLD_HIGH1_BP_DIAS = 100;
	public static final int THRESHOLD_HIGH2_BP_SYS = 180;
	public static final int THRESHOLD_HIGH2_BP_DIAS = 110;
}
