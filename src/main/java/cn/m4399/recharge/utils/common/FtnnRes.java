package cn.m4399.recharge.utils.common;

import android.content.Context;

/**
 * 资源工具: 按名称查找资源
 * 
 */
public class FtnnRes {

	/**
	 * Until init runs these are null, and every lookup throws a NullPointerException.
	 */
	private static Context mContext;
	private static String mPkgName;

	/**
	 * Must run before any lookup; PayContext.load calls it with the application context.
	 */
	public static void init(Context context) {
		mContext = context;
		mPkgName = context.getPackageName();
	}

	public static int R(String name, String type) {
		// getIdentifier gives 0 for an unknown name and throws nothing. The caller sees no error
		// until the id is used.
		return mContext.getResources().getIdentifier(name, type, mPkgName);
	}

	public static int RString(String name) {
		return R(name, "string");
	}

	/**
	 * An unknown name gives id 0, and getString then throws.
	 */
	public static String RStringStr(String name) {
		return mContext.getResources().getString(RString(name));
	}

	public static int RLayout(String name) {
		return R(name, "layout");
	}

	public static int RId(String name) {
		return R(name, "id");
	}

	public static int RStyle(String name) {
		return R(name, "style");
	}

	public static int RDrawable(String name) {
		return R(name, "drawable");
	}

	public static int RAnim(String name) {
		return R(name, "anim");
	}
}
