/*
 * Backs a Properties table with a file in a private app directory: the constructor loads the file
 * if it exists, reads come from memory, and each setProperty rewrites the whole file.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 保存在应用私有目录中的属性文件, 每次设置后写入
 * 
 */
public class PropertyUtils {
	private static final String TAG = "PropertyUtils";

	private File mFile;
	private Properties mProperties;

	public PropertyUtils(Context context, String dir, String file) {
		mFile = new File(context.getDir(dir, Context.MODE_PRIVATE), file);
		mProperties = new Properties();
		if (mFile.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(mFile);
				mProperties.load(in);
			} catch (IOException e) {
				// A failed read is only logged, leaving the table empty or partly loaded.
				FtnnLog.e(TAG, "Read " + mFile + " error: " + e.getMessage());
			} finally {
				close(in);
			}
		}
	}

	public String getProperty(String key, String defaultValue) {
		return mProperties.getProperty(key, defaultValue);
	}

	public void setProperty(String key, String value) {
		mProperties.setProperty(key, value);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mFile);
			mProperties.store(out, null);
		} catch (IOException e) {
			// On a write error the new value stays in memory but does not reach the file.
			FtnnLog.e(TAG, "Write " + mFile + " error: " + e.getMessage());
		} finally {
			close(out);
		}
	}

	/**
	 * Errors while closing are dropped so they do not replace the outcome of the read or write.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}
}
