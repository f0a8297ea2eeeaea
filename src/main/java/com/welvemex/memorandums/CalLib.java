/*
 * Keeps the two shared date patterns of the CSV and reads either one back into a Calendar by
 * splitting the text on slashes.
 */
package com.welvemex.memorandums;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date formats of the exported CSV, and their reading back on import.
 */
public class CalLib {
	public static SimpleDateFormat ymdFmt = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat ymFmt = new SimpleDateFormat("yyyy/MM");

	/**
	 * Reads a date written with ymdFmt or ymFmt. A year and month alone gives the 1st of that
	 * month; the time of day is midnight.
	 */
	public static Calendar toCalendar(String str) {
		String[] ymd = str.trim().split("/");
		Calendar cal = Calendar.getInstance();
		// Clearing first drops the current time and milliseconds, so the result is exactly
		// midnight.
		cal.clear();
		// Calendar months count from zero, so "2027/09" sets month 8, and the missing day becomes
		// 1, giving 1 September 2027.
		cal.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
				ymd.length > 2 ? Integer.parseInt(ymd[2]) : 1);
		return cal;
	}
}
