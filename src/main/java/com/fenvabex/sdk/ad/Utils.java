/*
 * Static helpers for the ad code. They cover screen size, orientation and dp/px conversion; app
 * and device details; opening URLs; string, int and long values in a private SharedPreferences
 * file named "lbad_userdatas"; a network check; tagged logging; and a device identifier. Every
 * preferences helper opens that same file and commits synchronously, so a value written by one is
 * read back by the others. Debug messages are dropped until setLogDebugEnabled(true), while
 * LogError always logs. The class is abstract and holds only static members, so callers use it
 * without creating an instance.
 */
package com.fenvabex.sdk.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Utils
{
	public static Point getScreenSize(Activity activity)
	{
		Display dm = activity.getWindowManager().getDefaultDisplay();
		// Width and height come from the default display, in pixels.
		int w = dm.getWidth();
		int h = dm.getHeight();
		return new Point(w, h);
	}
	
	// 是否是横向
	public static boolean isLandscape(Activity activity)
	{
		// Only the exact requested SCREEN_ORIENTATION_LANDSCAPE counts. The current rotation is
		// not consulted, so an unspecified or sensor-based request gives false.
		return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}
	
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest whole number: 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, which becomes 3.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static void alert(Context context, String title, String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setTitle(title);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	public static String getThisAppVersionName(Activity activity)
	{
		// Returned unchanged when the package lookup throws NameNotFoundException.
		String s = "unknow";
		try {
			s = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}
	
	public static String getPackageName(Activity activity)
	{
        return activity.getPackageName();
    }
	
	
	public static void openURL(Activity activity, String url)
	{
		// A bad URI or no activity to handle the view intent is printed and swallowed, so the
		// caller gets no signal.
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			activity.startActivity(it);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
    }
	
	
	public static String readSharedPreferences(Activity activity, String key)
	{
		SharedPreferences datas = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return datas.getString(key, "");
	}
	
	//write user datas to sharedpreferences
	public static void writeSharedPreferences(Activity activity, String key, String value)
	{
		SharedPreferences datas = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = datas.edit();
        dataEditor.putString(key, value);
        // commit writes synchronously before returning, so an immediate read sees the new value.
        dataEditor.commit();
	}
	
	public static int readSharedPreferencesInt(Activity activity, String key, int defValue)
	{
		SharedPreferences datas = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
		return datas.getInt(key, defValue);
	}
	
	public static void writeSharedPreferencesInt(Activity activity, String key, int value)
	{
		SharedPreferences datas = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = datas.edit();
        dataEditor.putInt(key, value);
        dataEditor.commit();
	}
	
	public static void addSharedPreferencesInt(Activity activity, String key, int value)
	{
		// A missing key counts as 0: a stored 4 plus 3 writes 7, and an absent key plus 3 writes
		// 3.
		int v = readSharedPreferencesInt(activity, key, 0);
		writeSharedPreferencesInt(activity, key, v + value);
	}
	
	public static long readSharedPreferencesLong(Activity activity, String key, long defValue)
	{
		SharedPreferences datas = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
		return datas.getLong(key, defValue);
	}
	
	public static void writeSharedPreferencesLong(Activity activity, String key, long value)
	{
		SharedPreferences datas = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = datas.edit();
        dataEditor.putLong(key, value);
        dataEditor.commit();
	}
	
    /**
     * 检测网络是否连接
     * @param activity
     * @return
     */
    public static boolean isInternetConnected(Activity activity)
    {
        boolean b = false;
        try {
            ConnectivityManager manger = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            // No active network, a network that is not connected, or any exception all give false,
            // and each such case logs an error.
            if (info != null && info.isConnected())
                b = true;
            else
                b = false;
        } catch (Exception e) {
            b = false;
        }
        
        if (b == false) {
        	LogError("internet is not connected");
        }
        
        return b;
    }
    
    private static boolean logDebugEnabled = false;
    
    public static void setLogDebugEnabled(boolean b)
    {
    	logDebugEnabled = b;
    }
    
    public static void LogError(String msg)
    {
    	Log.e("LBAd", msg);
    }
    
    public static void LogDebug(String msg)
    {
    	if (logDebugEnabled) {
    		Log.d("LBAd", msg);
    	}
    }
    
    
    
    /**
	 * 获取设备UDID
	 */
	public static String getUDID(Activity activity)
	{
		// Falls back from ANDROID_ID to Build.SERIAL to the MAC hash; if all three are empty, the
		// result is an empty string.
		String id = Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID);
        if (id == null || id.length() <= 0) {
            id = Build.SERIAL;// 硬件上的序列号
            if (id == null || id.length() <= 0) {
                id = getMacSHA1(activity);//MAC
            }
        }
        return id;
	}
    
	// 用MAC地址的SHA-1生成id，取不到MAC时返回空字符串
	public static String getMacSHA1(Activity activity)
    {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return "";
        }

        String mac = info.getMacAddress();
        if (mac == null || mac.length() == 0) {
            return "";
        }

        // Colons are removed, then the hex is read in pairs: "01:02:03:04:05:06" becomes
        // "010203040506" and then six bytes 1 to 6. An odd leftover digit is never read.
        mac = mac.replaceAll(":", "");
        mac = mac.toLowerCase();
        byte[] macBytes = new byte[mac.length() / 2];
        int i = 0;
        int c = mac.length();
        for (i = 0; i <= c - 2; i += 2) {
            macBytes[i / 2] = (byte) Integer.parseInt(mac.substring(i, i + 2), 16);
        }
        
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            digest.update(macBytes);
            byte[] result = digest.digest();

            int len = result.length;
            StringBuilder sb = new StringBuilder(len * 2);
            for (i = 0; i < len; ++i) {
                // Each digest byte becomes two lowercase hex digits, with a leading zero when
                // needed (0x0F gives "f", then "0f"), so the 20-byte SHA-1 yields 40 characters.
                String shex = Integer.toString(result[i] & 0xFF, 16);
                if (shex.length() == 1) {
                    sb.append('0');
                }
                sb.append(shex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
	
	/**
	 * 不获取广告ID，返回空字符串
	 */
	public static String getGAID(Context context)
	{
		// Always returns an empty string; the context is not used.
		return "";
	}
	
	/**
	 * 获得SD卡完整路径
	 * @param SubFolderName  二级文件夹名
	 * @return
	 */
	public static String getSDCardPath(String SubFolderName)
	{
		// Creates the subfolder under external storage when it is absent, then returns the path
		// either way.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SubFolderName;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	
	/**
	 * 获得设备操作系统版本
	 * @return
	 */
	public static String getOSVersion()
	{
		// Joins the SDK string and the release name with a comma.
		return Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
	}
	
	/**
	 * 获得MNC号（国家码和网络码）
	 * @param activity
	 * @return
	 */
	public static String getMNC(Activity activity) {
		TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String result = "";
		if (telManager == null) {
			result = "";
		}
		else {
			// A null operator string is turned into an empty string, as is a missing telephony
			// service.
			result = telManager.getSimOperator();
			if (result == null) {
				result = "";
			}
		}
		return result;
	}
}
