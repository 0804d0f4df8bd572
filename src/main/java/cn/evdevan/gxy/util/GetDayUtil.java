/*
 * Formats today, seven days ago and one month ago as yyyy-MM-dd in the default time zone.
 */
package cn.evdevan.gxy.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GetDayUtil {

	private static String format(Calendar ca) {
		return new SimpleDateFormat("yyyy-MM-dd").format(ca.getTime());
	}

	// 今天
	public static String getCurrentDay() {
		return format(Calendar.getInstance());
	}

	// 一周前
	public static String getLastWeek() {
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.DAY_OF_MONTH, -7);
		return format(ca);
	}

	// 一个月前
	public static String getLastMonth() {
		Calendar ca = Calendar.getInstance();
		// Month arithmetic clamps the day: from 31 March, one month back gives the last day of
		// February.
		ca.add(Calendar.MONTH, -1);
		return format(ca);
	}
}
