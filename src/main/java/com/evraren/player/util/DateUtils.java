package com.evraren.player.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static Calendar getCalendar(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	/** The day of the week, e.g. "周一". */
	public static String getWeekDay(Calendar calendar) {
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static boolean isToday(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar now = Calendar.getInstance();
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
