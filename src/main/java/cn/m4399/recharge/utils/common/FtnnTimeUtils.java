package cn.m4399.recharge.utils.common;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间辅助类
 * 
 */
public class FtnnTimeUtils {

	public static final String TAG = "TimeUtils";

	/**
	 * 时间戳转字符串
	 * 
	 * @param now 当前时间戳
	 * @return
	 */
	public static String timestampToString(Timestamp now) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return df.format(now);
	}

	/**
	 * 字符串转时间戳
	 * 
	 * @param formatTime 时间
	 * @return
	 */
	public static Timestamp stringToTimestamp(String formatTime) {
		Timestamp ts = null;
		
		try {
			// Timestamp.valueOf expects "yyyy-mm-dd hh:mm:ss[.f...]"; any other form, or null,
			// yields null here.
			ts = Timestamp.valueOf(formatTime);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ts = null;
		}
		
		return ts;
	}

	/**
	 * 当前时间是否在startTime之后
	 * 
	 * @param startTime 起始时间 "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static boolean after(String startTime) {
		// 获取当前时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		// The current time is formatted and parsed back to drop milliseconds before comparing; US
		// gives the Gregorian year and Latin digits that Timestamp.valueOf reads.
		String ctime = df.format(new Date());
		// 获取时间戳
		Timestamp tsNow = Timestamp.valueOf(ctime);
		// 设置起始时间
		Timestamp tsStart = stringToTimestamp(startTime);
		
		// If startTime fails to parse, tsStart is null and after throws NullPointerException.
		return tsNow.after(tsStart);
	}
	/**
	 * 当前时间是否在endTime之前
	 * 
	 * @param endTime 结束时间 "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static boolean before(String endTime) {
		// 获取当前时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		String ctime = df.format(new Date());
		Timestamp tsNow = Timestamp.valueOf(ctime);

		// 设置结束时间
		Timestamp tsEnd = stringToTimestamp(endTime);
		
		// Same as after: an unparsable endTime makes this throw.
		return tsNow.before(tsEnd);
	}

	/**
	 * 当前时间点是否在两个时间点之间
	 * 
	 * @param startTime 开始时间 "yyyy-MM-dd HH:mm:ss"
	 * @param endTime 结束时间 "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static boolean between(String startTime, String endTime) {
		// Both ends are exclusive; a time equal to start or end returns false.
		if (after(startTime) && before(endTime))
			return true;
		else
			return false;
	}

	/**
	 * 长整型(秒)转时间字符串
	 * 
	 * @param timeLong
	 * @return yyyy-MM-dd
	 */
	public static String formatDate(long timeLong) {
		// Input is seconds; e.g. 86400 becomes 86400000 ms, one day after the epoch.
		long time = timeLong * 1000L;
		
		// 转时间格式:yyyy-MM-dd
		SimpleDateFormat ymdSdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return ymdSdf.format(new Date(time));
	}

	public void test() {
		String start = "2014-03-03 18:30:24";
		String end = "2014-03-03 19:30:33";

		FtnnLog.d(TAG, between(start, end));
		FtnnLog.d(TAG, between(end, start));

		FtnnLog.d(TAG, between(start, "2014-05-08 20:30:33"));
		FtnnLog.d(TAG, between("2014-05-08 20:30:33", "2014-05-08 21:30:33"));
	}

}
