/*
 * Static helpers that read device and app details from Android system services and the package
 * manager. They give the carrier type from the SIM IMSI, the phone number, the active network
 * kind, display metrics, a device identifier, and package info or manifest metadata. Several
 * methods return a default string or null instead of throwing when a lookup fails, and getUniqueID
 * tries several identifiers in a fixed order.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.m4399.recharge.provider.PayCONST;

/**
 * 系统工具
 * 
 */
public class SystemUtils {
	
	/** 获取短信类型 */
	public static int getSMSType(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With no readable SIM, getSubscriberId can return null, which falls through to SMS_NONE.
		String imsi = tm.getSubscriberId();
		if (imsi != null) {
			// IMSI prefixes are mobile country and network codes; each carrier has its SMS type and
			// PayCONST.SMS_NONE means unknown or no SIM.
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				// 移动
				return PayCONST.SMS_YIDONG;
			else if (imsi.startsWith("46001")) 
				// 联通
				return PayCONST.SMS_LIANTONG;
			else if (imsi.startsWith("46003"))
				// 电信
				return PayCONST.SMS_DIANXIN;
		}
		
		return PayCONST.SMS_NONE;
	}
	
    /** 获取电话卡号码 */
    public static final String getTelNum(Context context) {        
        // Eleven zeros is returned when the number lookup throws or yields null.
        String telnum = "00000000000";
        
        // Any exception is swallowed, for example a SecurityException when the phone-state
        // permission is missing.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telnum = tm.getLine1Number();
        } catch (Exception e) {
            
        }
        
        if (telnum != null)
            return telnum;
        else
            return "00000000000";
    }
    

	/**
     * @return one of (NO NETWORK, WIFI, 3G)
     */
    public static String getActiveNetworkType(Context appContext) {
        ConnectivityManager connectivity = (ConnectivityManager) appContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (connectivity == null)
            return "NO NETWORK";
        
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null)
            return "NO NETWORK";
        else {
            int netType = activeInfo.getType();
            // Any connection type other than Wi-Fi, such as mobile or ethernet, is reported as
            // "3G"; a missing service or no active network gives "NO NETWORK".
            if (netType == ConnectivityManager.TYPE_MOBILE)
                return "3G";
            else if (netType == ConnectivityManager.TYPE_WIFI)
                return "WIFI";
            else
                return "3G";
        }
    }
    

	/**
	 * 获取硬件分辨率
	 */
	public static DisplayMetrics getResolution(Context appContext) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE); 
		// getMetrics fills dm in place with the default display's size and density.
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		return dm;
	}
    
    /**
     * 机器唯一性ID
     */
    public static final String getUniqueID(Context appContext) {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String wifiMac = info.getMacAddress();
        
        // String concatenation turns a null ANDROID_ID into the text null, so this value is never
        // null.
        String androidId = "" + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // Order of preference: the telephony device ID, then the Wi-Fi MAC address, then
        // ANDROID_ID; an empty or null result moves on to the next.
        if (TextUtils.isEmpty(tm.getDeviceId()))
            if (TextUtils.isEmpty(wifiMac))
                return androidId;
            else
                return wifiMac;
        else
            return tm.getDeviceId();
    }

    /**
     * 获取APP的PackageInfo
     * 
     */
    public static final PackageInfo getPkgInfo(Context appContext) {
        PackageInfo pkgInfo = null;

        try {
            pkgInfo = appContext.getPackageManager().
                    getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Null when the package cannot be found, so callers must check before use.
        return pkgInfo;
    }

    /**
     * 获取APP的ApplicationInfo
     * 
     * @return
     */
    public static final ApplicationInfo getAppInfo(Context appContext) {
        ApplicationInfo appInfo = null;

        try {
            appInfo = appContext.getPackageManager().
                    getApplicationInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appInfo;
    }
    
    /**
     * 获取Meta标识
     * 
     * @return
     */
    public static Object getMetadata(Context context, String metaKey) {
        Object retObj = null;
        try {
            // GET_META_DATA is needed, or metaData is not filled in.
            ApplicationInfo appi = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appi != null) {
                Bundle bundle = appi.metaData;
                if (bundle != null) {
                    retObj = bundle.get(metaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        // Null when the package is not found, there is no metadata bundle, or the key is absent;
        // otherwise the type follows the manifest value, such as Integer or String.
        return retObj;
    }

}
