package com.caltetro.logsystem.client.utils;

public class DateUtil {
	/**
	 * local clock in milliseconds
	 */
	public static long getLocalTime() {
		// Wall-clock time, so it jumps when the system clock is changed.
		return System.currentTimeMillis();
	}
}
