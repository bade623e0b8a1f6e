/*
 * Wraps android.util.Log with one shared minimum level and a fixed tag prefix. Each method logs
 * only when its own level is at least LogLevel, which starts at DEBUG. init can lower it to
 * VERBOSE from a file on external storage, and setLogEnabled switches between DEBUG and INFO.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志
 * 
 */
public class FtnnLog {
	// 级别
	private static final int VERBOSE = 2;
	/**
	 * These values match the android.util.Log priority constants, so comparisons order the levels
	 * from verbose to error.
	 */
	private static final int DEBUG = 3;
	private static final int INFO = 4;
	private static final int WARN = 5;
	private static final int ERROR = 6;

	// 前缀
	private static final String PREFIX = "4399SDK-";
	// 编译
	public static final boolean Compileable = true;

	// 日志级别
	private static int LogLevel = DEBUG;

	/**
	 * ** 初始化配置文件
	 * 
	 */
	public static void init(Context context) {
		Time time = new Time();
		// 设置当前时间
		time.setToNow(); 
		// 拼接文件名
		String fileName = (time.year + "-" + time.month + "-" + time.monthDay);
		// Time's month is zero-based and unpadded, so the file name is the year, the month minus
		// one and the day joined by hyphens, read from the external storage root.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		FileInputStream fin = null;
		ByteArrayOutputStream outputStream = null;
		// 最终级别值
		String str = null;
		// 读取配置文件
		try {
			fin = new FileInputStream(file);
			// 取得文件长度
			int length = fin.available();
			// 创建byte数组来存储文件内容
			byte[] buffer = new byte[length];
			// 将文件中的数据读到byte数组中
			int number =fin.read(buffer);

			// 装配文件内容
			outputStream = new ByteArrayOutputStream();  
			// Copies only the bytes actually read; a missing or unreadable file leaves str null
			// and the level unchanged.
			outputStream.write(buffer, 0, number);
			str = new String(outputStream.toByteArray());
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {

		} finally {
			// 关闭连接
			if (fin != null)
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// 释放资源
			if (outputStream != null)
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// 设置日志输出
		if (!StringUtils.isEmpty(str)) {
			// Every whitespace character is stripped, so a file holding " 2" and a newline becomes
			// "2" and selects VERBOSE; any other value leaves the level as it was.
			Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
			Matcher matcher = pattern.matcher(str);
			str = matcher.replaceAll("");
			int logLevel = StringUtils.str2Int(str, INFO);
			if (logLevel == VERBOSE)
				setLogLevel(VERBOSE);
		}
	}

	/**
	 * 设置日志的可输出性
	 * 
	 * @param enabled
	 */
	public static void setLogEnabled(boolean enabled) {
		// Acts only when the level is DEBUG or above, so a VERBOSE level set by init survives; for
		// example, with LogLevel 3, passing false raises it to INFO and silences d.
		if (FtnnLog.DEBUG <= LogLevel) {
			if (enabled)
				FtnnLog.setLogLevel(FtnnLog.DEBUG);
			else
				FtnnLog.setLogLevel(FtnnLog.INFO);
		}
	}

	/**
	 * 设置日志输出级别
	 */
	public static void setLogLevel(int level) {
		LogLevel = level;
	}

	/**
	 * Debug日志
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void d(String TAG, String msg) {
		// With LogLevel INFO (4), d and v are suppressed while i, w and e still print; a null
		// message is logged as the text null.
		if (FtnnLog.DEBUG >= LogLevel) {
			if (msg == null)
				msg = "null";
			Log.d(FtnnLog.PREFIX + TAG, msg);
		}
	}

	/**
	 * Debug日志
	 * 
	 * @param TAG
	 * @param object
	 */
	public static void d(String TAG, Object object) {
		if (FtnnLog.DEBUG >= LogLevel) {
			String msg = "null";
			if (object != null)
				msg = object.toString();
			Log.d(FtnnLog.PREFIX + TAG, msg);
		}
	}

	/**
	 * Error日志
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void e(String TAG, String msg) {
		if (FtnnLog.ERROR >= LogLevel) {
			Log.e(FtnnLog.PREFIX + TAG, msg);
		}
	}

	/**
	 * Info日志
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void i(String TAG, String msg) {
		if (FtnnLog.INFO >= LogLevel) {
			Log.i(FtnnLog.PREFIX + TAG, msg);
		}
	}

	/**
	 * Verbose日志
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void v(String TAG, String msg) {
		// Prints only when LogLevel is VERBOSE or lower, so verbose output stays off by default
		// until init or setLogLevel lowers the level.
		if (FtnnLog.VERBOSE >= LogLevel) {
			if (msg == null)
				msg = "null";
			Log.v(FtnnLog.PREFIX + TAG, msg);
		}
	}

	/**
	 * Verbose日志
	 * 
	 * @param TAG
	 * @param object
	 */
	public static void v(String TAG, Object object) {
		if (FtnnLog.VERBOSE >= LogLevel) {
			String msg = "null";
			if (object != null)
				msg = object.toString();
			Log.v(FtnnLog.PREFIX + TAG, msg);
		}
	}

	/**
	 * Warn日志
	 * 
	 * @param TAG
	 * @param msg
	 */
	public static void w(String TAG, String msg) {
		if (FtnnLog.WARN >= LogLevel) {
			Log.w(FtnnLog.PREFIX + TAG, msg);
		}
	}
}
