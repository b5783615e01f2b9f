/*
 * Shared upgrade preference keys and time spans in milliseconds: ONE_HOUR is 3,600,000 and
 * ONE_WEEK 604,800,000.
 */
package com.lenovo.lasf;

public class Constant {
	public static final String UPDATE_INFO = "update_info";
	public static final String LAST_UPDATE_TIME = "last_update_time";
	public static final long   ONE_HOUR        = 60 * 60 * 1000;
	public static final long   ONE_WEEK        = 7 * 24 * ONE_HOUR;
	public static final boolean YES = false;
}
