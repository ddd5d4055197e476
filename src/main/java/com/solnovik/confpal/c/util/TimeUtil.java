/*
 * Static helpers that convert between seconds, hhmm integers, minute counts, Date objects and the
 * text shapes used around the app. Most string-to-string methods parse input with one of the
 * shared formatters below, then re-format it, often in the device time zone, adding a short zone
 * name. Parse failures return "null time" or null, depending on the method. Relative and
 * notification-style labels compare a timestamp against the current clock and the device calendar.
 */
package com.solnovik.confpal.c.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Log tag for every parse-error message written below.
	 */
	public static final String LOG_PREFIX_CONFPAL = "TimeUtil";

	/**
	 * Number of seconds in a minute.
	 */
	private static final int SECONDS_PER_MINTUE = 60;

	/**
	 * Number of seconds in an hour.
	 */
	private static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINTUE;



	/**
	 * Number of second in a day
	 */
	private static final int SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;

	/**
	 * The formatters are shared by all calls. Locale.US keeps month and weekday names in English
	 * whatever the device language. No time zone is set on them, so each uses the default zone in
	 * effect when the class loaded.
	 */
	private static SimpleDateFormat formatterShort = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);

	private static SimpleDateFormat formatterLong = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss",Locale.US);

	/**
	 * The trailing Z means parsed text must end in a numeric zone offset, which is why several
	 * methods append an offset constant before parsing.
	 */
	private static SimpleDateFormat formatterFull = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss Z",Locale.US);

	private static SimpleDateFormat formatterRead = new SimpleDateFormat(
			"EEEE, MMMM d, yyyy", Locale.US);

	private static SimpleDateFormat formatterDateMonth = new SimpleDateFormat(
			"EEEE, MMMM d", Locale.US);

	private static SimpleDateFormat formatterTime = new SimpleDateFormat(
			"h:mm aa Z", Locale.US);

	private static SimpleDateFormat formatterWeekDay = new SimpleDateFormat(
			"EEE", Locale.US);
	
	private static SimpleDateFormat formatterFullWeekDay = new SimpleDateFormat(
			"EEEE", Locale.US);

	/** mm:ss **/
	public static String secondToString(int second) {
		// Example: 125 gives 2 minutes and 5 seconds, so "02:05". Minutes are not capped at 59, so
		// 6000 gives "100:00".
		int minutes = second / SECONDS_PER_MINTUE;
		int seconds = second % SECONDS_PER_MINTUE;
		StringBuilder ret = new StringBuilder();
		if (minutes < 10) {
			ret.append('0');
		}
		ret.append(minutes);
		ret.append(':');
		if (seconds < 10) {
			ret.append('0');
		}
		return ret.append(seconds).toString();
	}

	public static String getTodayStr() {
		Calendar instance = Calendar.getInstance();
		return formatterShort.format(instance.getTime());
	}

	public static String getNowStr() {
		Calendar instance = Calendar.getInstance();
		return formatterLong.format(instance.getTime());
	}

	/**
	 * 
	 * @param dateStr
	 *            format: yyyy-mm-dd
	 */
	public static String getReadableDate(String dateStr) {
		try {
			// Only a yyyy-MM-dd prefix is required. Bad text falls to the "null time" string
			// instead of throwing.
			Date date = formatterShort.parse(dateStr);
			return formatterRead.format(date);
		} catch (ParseException e) {
			return "null time";
		}
	}
	
	public static String getReadableTime(String dateStr) {
		try {
			// The output is rendered in the device's current zone. The zone label is the daylight
			// or standard short name, chosen by whether the parsed instant falls in daylight time.
			TimeZone timezone = Calendar.getInstance().getTimeZone();
			SimpleDateFormat locateFormatter = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
			locateFormatter.setTimeZone(timezone);
			Date date = formatterFull.parse(dateStr);
			return String.format("%s %s", locateFormatter.format(date), timezone.getDisplayName(timezone.inDaylightTime(date), TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
			return "null time";
		}
	}

	public static String getReadableDateMonth(String dateStr) {
		try {
			Date date = formatterShort.parse(dateStr);
			return formatterDateMonth.format(date);
		} catch (ParseException e) {
			return "null time";
		}
	}

	public static String getDateStr(String dateStr) {
		try {
			// Drops the time part, so "yyyy-MM-dd HH:mm:ss" input comes back as its yyyy-MM-dd
			// date.
			Date date = formatterLong.parse(dateStr);
			return formatterShort.format(date);
		} catch (ParseException e) {
			return "null time";
		}
	}

	public static String getDateStr(Date date) {
		if (date==null) return "";
		return formatterShort.format(date);
	}

	public static String getWeekDayStr(Date date, int offsetDays) {
		Calendar instance = Calendar.getInstance();
		// The offset may be negative, and Calendar.add carries across month and year boundaries.
		// The result is an abbreviated English weekday such as "Mon".
		instance.setTime(date);
		instance.add(Calendar.DATE, offsetDays);
		return formatterWeekDay.format(instance.getTime());
	}
	
	public static String getFullWeekDayStr(Date date, int offsetDays) {
		Calendar instance = Calendar.getInstance();
		instance.setTime(date);
		instance.add(Calendar.DATE, offsetDays);
		return formatterFullWeekDay.format(instance.getTime());
	}
	public static Date getDate(Date date, int offsetDays) {
		Calendar instance = Calendar.getInstance();
		instance.setTime(date);
		instance.add(Calendar.DATE, offsetDays);
		return instance.getTime();
	}

	public static Date caculateDate(Date date, int second) {
		// The cast to long happens before multiplying so large second counts do not overflow int.
		// For example, 3,000,000 s times 1000 is beyond the int range.
		long l = date.getTime() + (long) second * 1000;
		Date dateNew = new Date();
		dateNew.setTime(l);
		return dateNew;
	}

	/**
	 * 
	 * @param time
	 *            - time in second
	 */
	public static String getStringForTime2(int time) {
		// Whole days are discarded first. For example, 90000 becomes 3600, which gives 60 minutes,
		// hour 1 and min 0. That passes hhmm 100 on to getStringForTime, which yields " 1:00am".
		time = time % SECONDS_PER_DAY;
		int ret = time / SECONDS_PER_MINTUE;
		int hour = ret / 60;
		int min = ret % 60;
		return getStringForTime(hour * 100 + min);
	}

	/**
	 * 
	 * @param time
	 *            time as hhmm
	 */
	public static String getStringForTime(int time) {
        // Example: 1330 is pm, hour 13 % 12 = 1, and "%2d" space-pads it, giving " 1:30pm". Input
        // 0 and 1200 both map hour 0 to 12, giving "12:00am" and "12:00pm".
        boolean isPm = (time >= (12 * 100));
        String ampm = isPm ? "pm" : "am";

        // Get the standard-format hour
        int hour = (time / 100) % 12;

        // Fix 00:00 to be 12:00am
        if (hour == 0) hour = 12;

        int minutes = time % 100;

        return String.format("%2d:%02d%s", hour, minutes, ampm);
    }
	
	/**
	 * Input is hhmm, so 0030 gives "00:30:00" and 1330 gives "13:30:00".
	 */
	public static String getCanonicalForTime(int time) {
        // Get the hour in 24-hour time
        int hour = (time / 100) % 24;

        int minutes = time % 100;

        return String.format("%02d:%02d:00", hour, minutes);
    }
	
	
	/**
	 * The input is in seconds, not hhmm. Example: 90061 gives H=25 and a remainder of 61, so M=1,
	 * and the output is "01:01:00". Leftover seconds are dropped and the output seconds are always
	 * 00.
	 */
	public static String getCanonicalForRTime(int rtime) {
        // Get the hour in 24-hour time
		int H = rtime / SECONDS_PER_HOUR; 
		int temp = rtime - H * SECONDS_PER_HOUR;
		int M = temp / SECONDS_PER_MINTUE;
		
        return String.format("%02d:%02d:00", (H%24), (M%60));
    }

	public static Date getDate(String dateStr) {
		try {
			// Returns null on failure, so callers must null-check.
			return formatterLong.parse(dateStr);
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}
	
	public static String getTimeZonedDateFromESTString(String dateStr, TimeZone timezone) {
		try {
			SimpleDateFormat locateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			locateFormatter.setTimeZone(timezone);
			// Appends Constants.EST_OFFSET to the plain date-time so formatterFull reads it as
			// that offset. The result is then rendered in the caller's zone. The label always uses
			// the standard-time short name (false), whatever the date.
			String dateFullStr = String.format("%s %s", dateStr, Constants.EST_OFFSET);
			Date date = formatterFull.parse(dateFullStr);
			return String.format("%s %s", locateFormatter.format(date), timezone.getDisplayName(false, TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}
	
	public static String getLocalDateFromESTString(String dateStr) {
		try {
			TimeZone timezone = Calendar.getInstance().getTimeZone();
			SimpleDateFormat locateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			locateFormatter.setTimeZone(timezone);
			// Same conversion as above, with the device zone as the target.
			String dateFullStr = String.format("%s %s", dateStr, Constants.EST_OFFSET);
			Date date = formatterFull.parse(dateFullStr);
			return String.format("%s %s", locateFormatter.format(date), timezone.getDisplayName(false, TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}
	
	public static String getLocalDateFromUTCString(String dateStr) {
		try {
			Calendar cal = Calendar.getInstance();
			TimeZone timezone = cal.getTimeZone();
			SimpleDateFormat locateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			locateFormatter.setTimeZone(timezone);
			// The input is treated as carrying Constants.UTC_OFFSET. The zone name uses the
			// daylight flag for that instant and is localized with the default locale.
			String dateFullStr = String.format("%s %s", dateStr, Constants.UTC_OFFSET);
			Date date = formatterFull.parse(dateFullStr);
			return String.format("%s %s", locateFormatter.format(date), timezone.getDisplayName(timezone.inDaylightTime(date), TimeZone.SHORT, Locale.getDefault()));
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}
	
	public static String getDateFromESTString(String dateStr) {
		try {
			SimpleDateFormat locateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			// The output is always formatted in GMT, with the literal "GMT" appended.
			locateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			String dateFullStr = String.format("%s %s", dateStr, Constants.EST_OFFSET);
			Date date = formatterFull.parse(dateFullStr);
			return String.format("%s %s", locateFormatter.format(date), "GMT");
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}
	
	public static Date getUTCDateFromESTString(String dateStr) {
		try {
			// The text is parsed with Constants.UTC_OFFSET, and the America/New_York offset for
			// that instant is then subtracted. That zone's raw offset is negative. During daylight
			// time, the offset is 3600000 + (-18000000) = -14400000, so a parsed noon becomes
			// 16:00 UTC.
			String dateFullStr = String.format("%s %s", dateStr, Constants.UTC_OFFSET);
			Date date = formatterFull.parse(dateFullStr);
			
			TimeZone serverTime = TimeZone.getTimeZone("America/New_York");
			long offset = 0;
			
			if (serverTime.inDaylightTime(date)) {
				offset += serverTime.getDSTSavings(); 
			}
			offset += serverTime.getRawOffset();
			return new Date(date.getTime() - offset);
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}
	
	public static String getLocalDateString(String dateStr) {
		try {
			TimeZone timezone = Calendar.getInstance().getTimeZone();
			// formatterLong parses in its load-time default zone, and the text is re-rendered in
			// the current device zone with an AM/PM marker and the standard short zone name.
			SimpleDateFormat locateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a", Locale.ENGLISH);
			locateFormatter.setTimeZone(timezone);
			Date date = formatterLong.parse(dateStr);
			return String.format("%s %s", locateFormatter.format(date), timezone.getDisplayName(false, TimeZone.SHORT));
		} catch (ParseException e) {
			Log.e(TimeUtil.LOG_PREFIX_CONFPAL, "dateStr parse error:"
					+ e.getMessage());
		}
		return null;
	}

	public static Date getDateShort(String dateStr) {
		try {
			// Returns null silently on failure, without logging.
			return formatterShort.parse(dateStr);
		} catch (ParseException e) {
		}
		return null;
	}

	public static String getTimeStrFromMinute(int minute) {
		String timeStr = "";
		int hour;
		// Examples: 125 gives "2 hr 5 min". 120 gives "2 hr " with a trailing space. 0 is forced
		// to "0 min", and any negative input is forced to "" after the string is built.
		if (minute >= 60) {
			hour = minute / 60;
			timeStr += hour + " hr ";
		}
		if (minute % 60 != 0) {
			timeStr += (minute % 60);
			timeStr += " min";
		}
		if (minute < 0) timeStr = "";
		else {
			if (minute == 0) timeStr = "0 min";
		}
		return timeStr;
	}
	
	public static int getHourFromMinute(int minute) {
		int hour = minute / 60;
		// Integer division truncates toward zero, so -30 gives 0, and any negative hour is clamped
		// to 0.
		if (hour < 0) hour = 0;
		return hour;
	}
	
	public static int getMinutesFromMinute(int minute) {
		// Java's % keeps the sign of the dividend, so -70 gives -10, which is clamped to 0.
		int min = minute % 60;
		if (min < 0) min = 0;
		return min;
	}

	public static int dateDiff(Date date1, Date date2) {
		// The millisecond difference is turned into whole hours, 2 hours are added, and the total
		// is then divided into days. Example: 48 h apart gives 50, so 2. 22 h apart gives 24, so
		// 1. 21 h apart gives 23, so 0. The argument order decides the sign.
		long diff = (date1.getTime() - date2.getTime()) / SECONDS_PER_HOUR / 1000 + 2;
		int diffDate = (int) (diff / 24);
		return diffDate;
	}
	
	public static String getRelativeDate(long timeMillis) {
        long ds = new Date().getTime();
        String result = "";
        // Zero or negative timestamps give an empty string.
        if (timeMillis <= 0) return result;

        // All comparisons are strict, so exactly one day falls into the hours branch as 24. A
        // future timestamp gives a negative delta and reaches the final branch.
        long delta = ds - timeMillis;
        if (delta > 7 * 24 * 60 * 60 * 1000L) // format datetime
        {
            // Beyond a week, the full date is shown in a year-month-day pattern using the default
            // locale and zone.
            SimpleDateFormat formatter = new SimpleDateFormat();
            formatter.applyPattern("yyyy年MM月dd日");
            result = formatter.format(timeMillis);
        } else if (delta > 24 * 60 * 60 * 1000L) // days ago
        {
        	result = (delta / (24 * 60 * 60 * 1000L) + "天前");
        } else if (delta > 60 * 60 * 1000L) // hours ago
        {
            result = (delta / (60 * 60 * 1000L) + "小时前");
        } else if (delta > 60 * 1000L) // minutes ago
        {
            result = (delta / (60 * 1000L) + "分钟前");
        } else if (delta > 1000L) // seconds ago
        {
            result = (delta / 1000L + "秒前");
        } else {
            result = "刚刚刷新";
        }

        return result;
    }
	
	public static String getFormattedDate(long timestamp) {
		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTimeInMillis(timestamp);

		Calendar now = Calendar.getInstance();

		// isToday is tested first. Adding one day and testing again detects yesterday. The
		// yesterday label is a string resource looked up through AgendaPop's application context.
		if (DateUtils.isToday(timestamp)) {
			return "" + DateFormat.format("h:mm aa", notificationTime);
		} else if (DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS)) {
			return I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_yesterday) + " " + DateFormat.format("h:mm aa", notificationTime);
		} else if (now.get(Calendar.YEAR) == notificationTime.get(Calendar.YEAR)) {
			return DateFormat.format("MMMM d, h:mm aa", notificationTime).toString();
		} else {
			return DateFormat.format("MMMM dd, yyyy, h:mm aa", notificationTime).toString();
		}
	}
	
	public static String getFormattedLocalDateTime(long timestamp) {
		Calendar notificationTime = Calendar.getInstance();
		notificationTime.setTimeInMillis(timestamp);

		Calendar now = Calendar.getInstance();
		
		TimeZone timezone = now.getTimeZone();
		// These formatters use the default locale and are set to the current device zone
		// explicitly. The branch logic matches getFormattedDate.
		SimpleDateFormat locateFormatterShort = new SimpleDateFormat("h:mm aa");
		locateFormatterShort.setTimeZone(timezone);
		SimpleDateFormat locateFormatterMedium = new SimpleDateFormat("MMMM d, h:mm aa");
		locateFormatterMedium.setTimeZone(timezone);
		SimpleDateFormat locateFormatter = new SimpleDateFormat("MMMM dd, yyyy, h:mm aa");
		locateFormatter.setTimeZone(timezone);
		locateFormatter.setTimeZone(timezone);

		if (DateUtils.isToday(timestamp)) {
			return locateFormatterShort.format(new Date(timestamp));
		} else if (DateUtils.isToday(timestamp + DateUtils.DAY_IN_MILLIS)) {
			return I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_yesterday) + " " + locateFormatterShort.format(new Date(timestamp));
		} else if (now.get(Calendar.YEAR) == notificationTime.get(Calendar.YEAR)) {
			return locateFormatterMedium.format(new Date(timestamp));
		} else {
			return locateFormatter.format(new Date(timestamp));
		}
	}
	
	public static String getFormattedLocalDateTimeFromDate(Date date) {
		Calendar notificationTime = Calendar.getInstance();
		// Same flow as getFormattedLocalDateTime, with the millisecond value taken from the Date.
		// A null date throws.
		notificationTime.setTimeInMillis(date.getTime());

		Calendar now = Calendar.getInstance();
		
		TimeZone timezone = now.getTimeZone();
		SimpleDateFormat locateFormatterShort = new SimpleDateFormat("h:mm aa");
		locateFormatterShort.setTimeZone(timezone);
		SimpleDateFormat locateFormatterMedium = new SimpleDateFormat("MMMM d, h:mm aa");
		locateFormatterMedium.setTimeZone(timezone);
		SimpleDateFormat locateFormatter = new SimpleDateFormat("MMMM dd, yyyy, h:mm aa");
		locateFormatter.setTimeZone(timezone);
		locateFormatter.setTimeZone(timezone);
		long time = date.getTime();

		if (DateUtils.isToday(time)) {
			return locateFormatterShort.format(new Date(time));
		} else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
			return I18nUtil.getStr(AgendaPop.getAppContext(), R.string.txt_yesterday)  + " " + locateFormatterShort.format(new Date(time));
		} else if (now.get(Calendar.YEAR) == notificationTime.get(Calendar.YEAR)) {
			return locateFormatterMedium.format(new Date(time));
		} else {
			return locateFormatter.format(new Date(time));
		}
	}
	
	public static void main(String[] args) {
		// Prints one readable date and the time 7 hours from now as a quick check of two helpers.
		System.out.println(getReadableDate("2010-01-01"));
		System.out.println(caculateDate(new Date(), 7*3600));
	}

	public static Date addDays(Date date, int i) {
		Calendar instance = Calendar.getInstance();
		instance.setTime(date);
		// DAY_OF_MONTH behaves like the DATE field used in getDate(Date, int). Negative i moves
		// backward and carries across months.
		instance.add(Calendar.DAY_OF_MONTH, i);
	    return instance.getTime();
	}

}
