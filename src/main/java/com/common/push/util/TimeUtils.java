/*
 * Turns date strings into display labels and converts between "yyyy-MM-dd HH:mm:ss" text and epoch
 * milliseconds. Each method builds its own Calendar and SimpleDateFormat, so the results follow
 * the device's default time zone and locale.
 */
package com.common.push.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */
public class TimeUtils {
	/**
	 * 将xx-xx-xx的日期字串转换成xx月xx日样式的日期
	 */
	public static String parseReleaseTime(String date) {
		try {
			if (!Tools.isEmpty(date)) {
				String[] dates = date.split("-");
				String result = "";
				// Input that does not split into exactly three dash-separated parts leaves the
				// label empty.
				if (dates != null && dates.length == 3) {
					result = dates[1] + "月" + dates[2] + "日";
				}
				Calendar c = Calendar.getInstance();
				Date d = new Date();
				c.setTime(d);
				int now = c.get(Calendar.YEAR);
				int year = Tools.strToInt(dates[0]);
				// A year later than the current one switches to the dotted form with its first two
				// characters removed, so a four-digit year keeps only its last two digits.
				if (now < year) {
					result = dates[0] + "." + dates[1] + "." + dates[2];
					result = result.substring(2);
				}
				return result;
			}
		} catch (Exception e) {
			// do nothing
		}
		// Empty input or any exception gives an empty string.
		return "";
	}
	
	/**
	 * 将字符类型的时间转换为long类型
	 */
	public static long parseSystemTime(String date) {
		if (!Tools.isEmpty(date)) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				return formatter.parse(date).getTime();
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returns 0 for empty or unparsable input.
		return 0;
	}
	
	/**
	 * 获得列表上显示的上映时间
	 */
	public static String getReleaseDateInList(String date) {
		String result = "";
		Calendar current = Calendar.getInstance();
		current.setTime(new Date());
		int currentYear = current.get(Calendar.YEAR);
		int currentWeek = current.get(Calendar.WEEK_OF_YEAR);

		// Uses a two-digit year pattern. A parse failure leaves d null and the result empty.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		Date d = null;
		try {
			d = formatter.parse(date);
		} catch (ParseException e) {
		}
		if (null != d) {
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			int y = c.get(Calendar.YEAR);
			int week = c.get(Calendar.WEEK_OF_YEAR);
			// Same year and same week gives the 本 prefix plus the weekday label. The same year in
			// another week gives month and day, and another year gives year and month. The month
			// adds 1 because Calendar months count from 0.
			if (currentYear == y) {
				if (currentWeek == week) {
					result = "本" + getCNLabelOfWeek(c.get(Calendar.DAY_OF_WEEK))
							+ "上映";
				} else {
					result = (c.get(Calendar.MONTH) + 1) + "月"
							+ c.get(Calendar.DATE) + "日上映";
				}
			} else {
				result = y + "年" + (c.get(Calendar.MONTH) + 1) + "月上映";
			}
		}

		return result;
	}
	
	/**
	 * 根据time将时间格式化yyyy-MM-dd HH:mm:ss返回
	 */
	public static String getFullDate(long time) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return fmt.format(c.getTime());
	}

	/**
	 * Expects Calendar.SUNDAY through Calendar.SATURDAY; any other value returns an empty string.
	 */
	public static String getCNLabelOfWeek(int day) {
		String label = "";
		switch (day) {
		case Calendar.SUNDAY:
			label = "周日";
			break;
		case Calendar.MONDAY:
			label = "周一";
			break;
		case Calendar.TUESDAY:
			label = "周二";
			break;
		case Calendar.WEDNESDAY:
			label = "周三";
			break;
		case Calendar.THURSDAY:
			label = "周四";
			break;
		case Calendar.FRIDAY:
			label = "周五";
			break;
		case Calendar.SATURDAY:
			label = "周六";
			break;
		}
		return label;
	}
}
