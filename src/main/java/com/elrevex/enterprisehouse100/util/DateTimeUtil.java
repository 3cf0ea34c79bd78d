/*
 * Static date and time helpers that parse, format and compare wall-clock values for the rest of
 * the app. Most parse and format methods share the one SimpleDateFormat in dateFormat and call
 * applyPattern before each use, so the formatter keeps whatever pattern was applied last.
 * parseMillisWithPattern, formatDateOnly and formatTimeOnly parse with their own formatter
 * instead. Duration helpers turn milliseconds or "HH:mm" strings into minute counts and Chinese
 * day/hour/minute text. The CalendarDate helpers give weekday names and labels for today, tomorrow
 * and the day after.
 */
package com.elrevex.enterprisehouse100.util;

import android.text.format.Time;
import android.util.Log;

import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * Shared formatter with no fixed pattern; every method that uses it must call applyPattern
	 * before parse or format.
	 */
	public static SimpleDateFormat dateFormat;
	
	static{
		// The static block runs once when the class loads, so the checks and lock only guard this
		// single assignment.
		if(dateFormat == null){
			synchronized (DateTimeUtil.class) {
				if(dateFormat == null){
					dateFormat = new SimpleDateFormat();
				}
			}
		}
	}
	
	/**
	 * 转换时间的格式
	 * 
	 * @param format_s
	 *            需要转换的日期的格式
	 * @param format_d
	 *            要转换出的日期格式
	 * @param source
	 *            待转换的数据源
	 * @return 转换好的时间字符串
	 */
	public static String convertDateFormat(String source, String format_s,
			String format_d) {

		try {
			// Parses with the source pattern, then reuses the same formatter with the target
			// pattern; for example "0830" with "HHmm" to "HH:mm" gives "08:30".
			dateFormat.applyPattern(format_s);
			Date dt1 = dateFormat.parse(source);
			dateFormat.applyPattern(format_d);
			return dateFormat.format(dt1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Input that does not parse yields an empty string rather than null.
		return "";
	}

	/**
	 * 判断当前时间是否在时间段内
	 * @param begin_hour
	 * @param begin_minute
	 * @param end_hour
	 * @param end_minute
	 * @return
	 */
	public static boolean isInTimeRange(int begin_hour, int begin_minute,
			int end_hour, int end_minute) {
		// 要判断的时间的毫秒时间
		long l_cur_time = System.currentTimeMillis();

		// Starts true, and only the branches below can clear it.
		boolean b_in_range = true;

		// 当前时间
		Time cur_time = new Time();
		cur_time.set(l_cur_time);

		// t1 and t2 take today's date from the current instant and replace only hour and minute,
		// so their seconds keep the current value.
		Time t1 = new Time();
		t1.set(l_cur_time);
		t1.hour = begin_hour;
		t1.minute = begin_minute;
		Time t2 = new Time();
		t2.set(l_cur_time);
		t2.hour = end_hour;
		t2.minute = end_minute;

		// A begin earlier than the end is a same-day window; otherwise the window wraps past
		// midnight (for example 22:00 to 06:00), and equal begin and end also take the wrapped
		// branch.
		if (t1.before(t2)) {

			// The bounds are inclusive, so a current time equal to t1 or t2 counts as inside.
			if (cur_time.before(t1) || cur_time.after(t2)) {
				b_in_range = false;
			}

		} else {
			// 刚好跨过当前日期零点
			boolean b_in_yesterday_range = false;

			// Moves the begin back one day to test the window from yesterday's begin to today's
			// end; for 22:00 to 06:00 at 03:00, yesterday 22:00 <= 03:00 <= 06:00, so this gives
			// true.
			t1.set(t1.toMillis(true) - 1000 * 60 * 60 * 24);
			if (!cur_time.before(t1) && !cur_time.after(t2)) {
				b_in_yesterday_range = true;
			}

			// 早于今天的起始时间时，取决于是否在昨天开始的时间段内
			Time t3 = new Time();
			// t3 is today's begin again; before it the yesterday check decides, and from it onward
			// the result stays true, so at 12:00 the answer is false and at 23:00 it is true.
			t3.set(t1.toMillis(true) + 1000 * 60 * 60 * 24);
			if (cur_time.before(t3)) {
				b_in_range = b_in_yesterday_range;
			}
		}

		return b_in_range;
	}

	/**
	 * 把毫秒时间格式化成时间字符串
	 * 
	 * @param millis
	 * @param pattern
	 * @return
	 */
	public static String formatMillis(long millis, String pattern) {
		dateFormat.applyPattern(pattern);
		return dateFormat.format(new Date(millis));
	}

	/**
	 * 把时间字符串换成date对象
	 * 
	 * @param source
	 * @param pattern
	 * @return
	 */
	public static Date parseDate(String source, String pattern) {
		// Returns null when the string does not parse.
		Date date = null;
		try {
			dateFormat.applyPattern(pattern);
			date = dateFormat.parse(source);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 从字符串中解析出毫秒时间
	 * 
	 * @param source
	 * @param pattern
	 * @return
	 */
	public static long parseToMillis(String source, String pattern) {
		// Catches any exception, so a null source or an invalid pattern also returns 0L.
		try {
			dateFormat.applyPattern(pattern);
			return dateFormat.parse(source).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0L;
	}

	/**
	 * 将时间字符串转换成毫秒数
	 * yyyy-MM-dd HH:mm:ss
	 * @param dateTime
	 * @return
	 */
	public static long parseDefaultToMillis(String dateTime) {
		return parseMillisWithPattern(dateTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 根据给定的时间格式，将时间转换为毫秒
	 * 
	 * @param dateTime
	 * @param pattern
	 * @return
	 */
	public static long parseMillisWithPattern(String dateTime, String pattern) {
		long millis = 0;
		try {
			// Uses its own formatter and leaves the shared one untouched; only ParseException is
			// caught, and a failed parse returns 0.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date d = sdf.parse(dateTime);
			millis = d.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * 时间字符串转换为仅日期
	 * 
	 * @param datetime
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String formatDateOnly(String datetime) {
		try {
			// Parsing uses a private formatter, and the output goes through formatMillis, which
			// re-patterns the shared one.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(datetime);
			return formatMillis(date.getTime(), "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 格式化时间为仅时间，仅精确到分钟
	 * 
	 * @param datetime
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String formatTimeOnly(String datetime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(datetime);
			// Seconds are dropped, not rounded, so a time of 08:30:59 gives "08:30".
			return formatMillis(d.getTime(), "HH:mm");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查询出给定日期是星期几
	 * 
	 * @param date
	 * @return
	 */
	public static String getWeekday(CalendarDate date) {
		// CalendarDate months are passed on as 1-based values.
		return getWeekdayName(date.getYear(), date.getMonth(), date.getDay());
	}

	/**
	 * 根据年月日，得到星期的文字表示
	 */
	public static String getWeekdayName(int year, int month, int day) {
		String[] name = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so month 3 becomes index 2; a month of 0 or less is read as
		// December of the previous year.
		if (month > 0) {
			cal.set(year, month - 1, day);
		} else {
			cal.set(year - 1, 11, day);
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the array,
		// which starts at Sunday.
		return name[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 相对于当前时间来显示标签
	 * 
	 * @param date
	 * @return
	 */
	public static String getRelativeDayLabel(CalendarDate date) {
		return getRelativeDayText(date, new CalendarDate());
	}

	/**
	 * 获取相对日期的文字表示
	 * 
	 * @param date
	 * @return
	 */
	public static String getRelativeDayText(CalendarDate date,
			CalendarDate baseDate) {
		// Works on a copy so the setDay calls below do not change the caller's baseDate.
		CalendarDate cd = new CalendarDate(baseDate.getYear(),
				baseDate.getMonth(), baseDate.getDay());
		String data = "";
		// Gives text for the base day, the next day or the day after; any other date, including
		// past ones, gives an empty string.
		if (cd.getYear() == date.getYear() && cd.getMonth() == date.getMonth()
				&& cd.getDay() == date.getDay()) {
			data = "今天";
		} else {
			cd.setDay(cd.getDay() + 1);
			if (cd.getYear() == date.getYear()
					&& cd.getMonth() == date.getMonth()
					&& cd.getDay() == date.getDay()) {
				data = "明天";
			} else {
				cd.setDay(cd.getDay() + 1);
				if (cd.getYear() == date.getYear()
						&& cd.getMonth() == date.getMonth()
						&& cd.getDay() == date.getDay()) {
					data = "后天";
				}
			}

		}
		return data;
	}

	/**
	 * 将时间点（HH:mm）转换为距离0点的时间差
	 * (0,1440)
	 * @param time
	 * @return
	 */
	public static int parseMinutes(String time) {
		// Returns minutes since midnight, so "08:30" gives 510; empty input or a string without a
		// colon gives -1, and non-numeric parts throw NumberFormatException.
		if (StringUtil.isEmpty(time)) {
			return -1;
		}
		String[] times = time.split(":");
		if (times == null || times.length < 2) {
			return -1;
		}

		int hours = Integer.valueOf(times[0]);
		int minutes = Integer.valueOf(times[1]);
		return hours * 60 + minutes;
	}

	/**
	 * 计算两个时间之间的分钟差值
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	public static int minutesBetween(String begin, String end) {
		// Both times are "HH:mm", and an end at or before the begin counts as being on the next
		// day.
		if (StringUtil.isEmpty(begin) || StringUtil.isEmpty(end)) {
			return -1;
		}

		int begin_minutes = -1;
		int end_minutes = -1;

		String[] times = begin.split(":");
		if (times == null || times.length < 2) {
			return -1;
		}

		// 起始时间与0时间之间的差值
		int hours = Integer.valueOf(times[0]);
		int minutes = Integer.valueOf(times[1]);
		begin_minutes = hours * 60 + minutes;

		times = end.split(":");
		if (times == null || times.length < 2) {
			return -1;
		}

		hours = Integer.valueOf(times[0]);
		minutes = Integer.valueOf(times[1]);
		end_minutes = hours * 60 + minutes;

		// 大于同一天
		if (end_minutes > begin_minutes) {
			// For example 08:00 to 17:30 gives 570, 22:00 to 06:00 gives 360 + 1440 - 1320 = 480,
			// and equal times give 1440.
			return end_minutes - begin_minutes;
		} else {
			// 第二天的零点时间
			end_minutes += 24 * 60;

			return end_minutes - begin_minutes;
		}
	}

	/**
	 * 为给定的日期添加一段时间后，得到新的日期控件
	 * 
	 * @param cal
	 * @param time
	 * @param minutes
	 * @return
	 */
	public static CalendarDate addMinutes(CalendarDate cal, String time,
			int minutes) {

		// Returns null for a missing date, an empty time, or a minute count of zero or less.
		if (cal == null || StringUtil.isEmpty(time) || minutes <= 0) {
			return null;
		}

		String[] times = time.split(":");
		if (times == null || times.length < 2) {
			return null;
		}

		// 起始时间与0时间之间的差值
		int hours = Integer.valueOf(times[0]);
		int min = Integer.valueOf(times[1]);
		// day_gap counts whole days crossed from midnight of cal's day, so "23:00" plus 120
		// minutes is 1500 / 1440 = 1 day.
		int time_minutes = hours * 60 + min;

		// 加上原来的时间（以及将要增加的时间）后跨过的天数
		int day_gap = (minutes + time_minutes) / (24 * 60);
		// Month lengths use 1-based months, and February has 29 days when the year divides by 4.
		int day_count = 31;
		// 二月
		if (cal.getMonth() == 2) {
			if (cal.getYear() % 4 == 0) {
				day_count = 29;
			} else {
				day_count = 28;
			}
		}
		// 小月
		else if (cal.getMonth() == 4 || cal.getMonth() == 6
				|| cal.getMonth() == 9 || cal.getMonth() == 11) {
			day_count = 30;
		}

		// 加上原来的日期之后，已经超过了本月
		if (cal.getDay() + day_gap > day_count) {
			// 已经超过了本年
			if (cal.getMonth() == 12) {
				// The overflow day is day_gap + day - day_count, and the result moves at most one
				// month ahead; the 31st of month 1 plus 1 day gives day 1 of month 2, and December
				// rolls into January of the next year.
				CalendarDate cd_t = new CalendarDate(cal.getYear() + 1, 1,
						day_gap + cal.getDay() - day_count);
				return cd_t;
			} else {
				CalendarDate cd_t = new CalendarDate(cal.getYear(), cal
						.getMonth() + 1, day_gap + cal.getDay() - day_count);
				return cd_t;
			}
		} else {
			CalendarDate cd_t = new CalendarDate(cal.getYear(),
					cal.getMonth(), day_gap + cal.getDay());
			return cd_t;
		}
	}

	/**
	 * 转换分钟数为文字格式
	 * 
	 * @param timer
	 * @return
	 */
	public static String formatMinutesText(String timer) {
		if (StringUtil.isEmpty(timer)) {
			return "";
		} else {
			// Non-numeric text throws NumberFormatException from Integer.valueOf.
			return formatMinutesAsText(Integer.valueOf(timer));
		}
	}
	
	/**
	 * 转换分钟数为文字格式
	 * 
	 * @param timer
	 * @return
	 */
	public static String formatMinutesAsText(int timer) {
		String text = "";
		// Zero or negative minutes give an empty string.
		if (timer > 0) {
			StringBuffer sb = new StringBuffer();
			if (timer >= 60) {
				// For example 1500 gives "1天1时0分", 90 gives "1时30分" and 45 gives "45分".
				if (timer / (24 * 60) >= 1) {
					int subTimer = timer % (24 * 60);
					sb.append(timer / (24 * 60) + "天");
					sb.append(subTimer / 60 + "时");
					sb.append(subTimer % 60 + "分");
				} else {
					sb.append(timer / 60 + "时");
					sb.append(timer % 60 + "分");
				}

			} else {
				sb.append(timer + "分");
			}
			text = sb.toString();
		}
		return text;
	}

	/**
	 * 将毫秒转换为分钟文字格式
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String formatMillisAsMinutes(long milliseconds) {
		// Anything under one minute returns an empty string.
		if (milliseconds < 1 * 60 * 1000)
			return "";
		// Remainders above 30 seconds round up, so 90,500 ms is 1 minute plus 30,500 ms and
		// becomes 2 minutes.
		int min = (int) milliseconds / (1 * 60 * 1000);
		// 大于30秒，翻开1分钟
		if ((int) milliseconds % (1 * 60 * 1000) > 30 * 1000) {
			min++;
		}
		return formatMinutesAsText(min);
	}

	/**
	 * 将毫秒转换为分钟或秒文字格式
	 * 
	 * @param milliseconds
	 * @param hasSeconds
	 *            是否精确到秒，显示秒数
	 * @return
	 */
	public static String formatMillisAsText(long milliseconds,
			boolean hasSeconds) {
		// Anything under one second returns an empty string.
		if (milliseconds < 1000)
			return "";

		int minutes = (int) (milliseconds / (1 * 60 * 1000));

		if (!hasSeconds) {
			// 大于30秒，翻开1分钟
			if ((int) milliseconds % (1 * 60 * 1000) > 30 * 1000) {
				minutes++;
			}

			return formatMinutesAsText(minutes);
		} else {
			// With seconds, minutes are truncated and the leftover seconds are appended, so
			// 125,000 ms gives "2分5秒"; under a minute the minute text is empty, so 45,000 ms gives
			// "45秒".
			int seconds = (int) (milliseconds / 1000) % (60);
			String text = formatMinutesAsText(minutes) + seconds + "秒";
			return text;
		}

	}

	/**
	 * 将毫秒转换为分钟数
	 * 
	 * @param milliseconds
	 * @param lengthen
	 *            是否为一段时间为所有的分钟数
	 * @return
	 */
	public static int millisToMinutes(long milliseconds, boolean lengthen) {
		if (milliseconds < 1 * 60 * 1000)
			return 0;
		// When lengthen is true the total minutes are returned, otherwise only the minutes within
		// the hour; 125 minutes' worth gives 125 or 5.
		if (lengthen) {
			return (int) (milliseconds / (1 * 60 * 1000));
		} else {
			return (int) (milliseconds / (1 * 60 * 1000)) % 60;
		}
	}

	/**
	 * 将毫秒转换为秒
	 * 
	 * @param milliseconds
	 * @param lengthen
	 *            是否为一段时间中所有的秒数
	 * @return
	 */
	public static int millisToSeconds(long milliseconds, boolean lengthen) {
		if (milliseconds < 1 * 1000)
			return 0;

		// When lengthen is true the total seconds are returned, otherwise only the seconds within
		// the minute; 125,000 ms gives 125 or 5.
		if (lengthen) {
			return (int) (milliseconds / (1 * 1000));

		} else {
			return (int) (milliseconds / (1 * 1000)) % (60);

		}
	}

	/**
	 * 判断当前时间，仍旧有多少分钟开始
	 *
	 *
	 * @return 0，已经开始（或开始时间为空）
	 *         1，表示即将开始（距开始不足alertTimer毫秒）
	 *         2，表示还没开始
	 */
	public static int getTimeStatus(String startTime, String patterns,
									long alertTimer) {
		// An empty start time counts as already started.
		if (StringUtil.isEmpty(startTime)) {
			return 0;
		}

		long cur_time = System.currentTimeMillis();
		// A start time that does not parse becomes 0 and so also reads as started.
		long start_time = parseMillisWithPattern(startTime, patterns);

		Log.i("111", "cur_time = " + cur_time);
		Log.i("111", "start_time = " + start_time);
		Log.i("111", "del = " + (start_time - cur_time));

		// 还没开始
		if (start_time >= cur_time) {
			// 就要开始
			if (start_time - cur_time < alertTimer) {
				// Reached when the start is now or later but less than alertTimer ms away; a start
				// at exactly the current millisecond counts as not started.
				return 1;
			}

			return 2;

		}
		// 已经开始了
		else {
			return 0;
		}
	}
	
	 /**
     * 获取 离开始时间还有多少秒
     *
     * @param startTime  开始时间的毫秒数（utc）
     * @param matchSpec  比赛最长进行多少毫秒
     * @return 如果小于0表示 比赛已经结束.
     */
	public static int getRemainingSeconds(long startTime,long matchSpec){
	   	long curTimer = System.currentTimeMillis();
	   	// Remaining seconds are truncated; a start in the future makes del negative, so the result
	   	// is larger than matchSpec / 1000.
	   	long del = curTimer - startTime; // 已经进行过的时间
	   	if(del > matchSpec){ // 测试是否已经结束比赛
	   		return -1;
	   	}
	   	
	   	return (int)((matchSpec - del)/1000);
	}
	
	 /**
		 * 把剩余时间的毫秒数，格式化为“05:26”这种格式的
		 * 
		 * @param timer
		 * @return
		 */
		public static String formatCountdown(Long timer) {
			// A value of zero returns "00:00" at once.
			if (timer == 0) {
				return "00:00";
			}
			
			Integer second = 1000;
			Integer minute = 60 * second;
			Integer hour  = 60 * minute;
			Integer day = 24 * hour;
			
			// Splits the value into days, hours, minutes, seconds and milliseconds, but prints
			// only minutes and seconds, so 3,926,000 ms (1 h 5 m 26 s) shows "05:26".
			Long days = timer / day;
			Long hours = (timer - days * day) / hour;
			Long minutes = (timer - days * day - hours * hour) / minute;
			Long seconds = (timer - days * day - hours * hour - minutes * minute)
					/ second;
			Long milliseconds = timer - days * day - hours * hour - minutes
					* minute - seconds * second;

			StringBuffer sb = new StringBuffer();
			// Each field is padded to two digits, and minutes above 99 print in full.
			if (minutes > 0) {
				if (minutes > 9) {
					sb.append(minutes + ":");
				} else {
					sb.append("0" + minutes + ":");
				}
			} else {
				sb.append("00:");
			}
			if (seconds > 0) {
				if (seconds > 9) {
					sb.append("" + seconds);
				} else {
					sb.append("0" + seconds);
				}
			} else {
				sb.append("00");
			}
			return sb.toString();
		}
}
