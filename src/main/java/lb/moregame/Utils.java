/*
 * Keeps the library's shared state in static fields and offers helpers built on it. init stores
 * the host Activity, layout, app id, platform and channel, and many later helpers read that stored
 * Activity, so init must run before them or they throw NullPointerException. The other helpers
 * cover screen size and dp/px conversion, alert dialogs, one private preferences file,
 * connectivity checks, logging behind a flag, device identifiers and manifest meta-data lookups.
 * The default URL, the paused flag and the debug flag are separate static values that callers set
 * and read directly.
 */
package lb.moregame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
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
import android.widget.AbsoluteLayout;

import com.fenvabex.sdk.moregame.LBMoreGame;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Every member is static, so callers use the class directly; abstract blocks direct instantiation.
 */
public abstract class Utils {
    /**
     * Null until init runs; every helper that reaches a system service, preference or package
     * lookup goes through this Activity.
     */
    static private Activity activity;
    static private AbsoluteLayout absLayout;
    static private String thisAppId;  //本游戏的ID值
    static private LBMoreGame.Platform platform;  // 更多游戏的平台
    static private String channel; //商店的渠道名称
    static private String defUrl;  //默认打开的网页地址
    static private boolean logDebugEnabled = false; //是否允许写调试LOG

    static private boolean appPaused = false; //是否处于暂停状态

    /**
     * Each call overwrites all five values; defUrl and the two flags are left as they were.
     */
    public static void init(Activity act, AbsoluteLayout layout,
                            String appId, LBMoreGame.Platform platform, String channel) {
        activity = act;
        absLayout = layout;
        thisAppId = appId;
        Utils.platform = platform;
        Utils.channel = channel;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static AbsoluteLayout getAbsLayout() {
        return absLayout;
    }

    public static String getThisAppId() {
        return thisAppId;
    }

    public static void setThisAppId(String id) {
        thisAppId = id;
    }

    public static LBMoreGame.Platform getPlatform() {
        return platform;
    }

    public static String getPlatformString() {
        // Any other platform value, including null before init, maps to the second label.
        return platform == LBMoreGame.Platform.Amazon ? "Amazon" : "GooglePlay";
    }

    public static String getChannel() {
        return channel;
    }

    public static String getPlatformStoreName() {

        // Returns the same channel string that getChannel does.
        return getChannel();
    }

    public static String getDefUrl() {
        return defUrl;
    }

    public static void setDefUrl(String url) {
        defUrl = url;
    }


    public static boolean isAppPaused() {
        return appPaused;
    }

    public static void setAppPaused(boolean paused) {
        appPaused = paused;
    }

    @SuppressWarnings("deprecation")
    public static Point getScreenSize() {
        // Width and height are the default display's size in pixels, read through the deprecated
        // Display getters.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        return new Point(w, h);
    }

    public static boolean isLandscape() {
        int ori = activity.getRequestedOrientation();
        // Only an exact SCREEN_ORIENTATION_LANDSCAPE request counts, so sensor-landscape,
        // reverse-landscape or unspecified requests all return false.
        return ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }


    public static int dip2px(final Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: at density
        // 1.5, 10dp gives 15.5 and becomes 15.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(final Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: at density 1.5, 16px gives 10.67 + 0.5 and becomes 11.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses the Activity stored by init as the Context.
     */
    public static int dip2px(float dpValue) {
        return dip2px(activity, dpValue);
    }

    public static int px2dip(float pxValue) {
        return px2dip(activity, pxValue);
    }

    public static void alert(Context context, String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setTitle(title);
        bld.setMessage(message);
        // A null listener means the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    public static void showMsgDialog(String titleAndMsg) {
        // "Title|Body" gives a title and a message; with no pipe, or a trailing empty part as in
        // "Title|", split yields one element and that text becomes the message with no title;
        // parts after the second are dropped.
        String[] values = titleAndMsg.split("\\|");
        if (values.length > 1) {
            alert(activity, values[0], values[1]);
        } else {
            alert(activity, null, values[0]);
        }
    }


    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getThisAppVersionName() {
        // Stays "unknow" when the package manager cannot find this package.
        String versionName = new String("unknow");
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getPackageName() {
        return activity.getPackageName();
    }

    public static void openURL(String url) {
        // Any failure, such as no app able to handle the URI, is printed and swallowed, so the
        // caller gets no sign that nothing opened.
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static String readSharedPreferences(String key) {
        // All preference helpers share this one private file; a missing key reads as the empty
        // string.
        SharedPreferences datas = activity.getSharedPreferences("lbmoregame_userdatas", Context.MODE_PRIVATE);
        return datas.getString(key, "");
    }

    public static void writeSharedPreferences(String key, String value) {
        SharedPreferences.Editor dataEditor = activity.getSharedPreferences("lbmoregame_userdatas", Context.MODE_PRIVATE).edit();
        dataEditor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        dataEditor.commit();
    }

    public static int readSharedPreferencesInt(String key, int defValue) {
        // Read each key with the same type it was written with, since the typed getters throw
        // ClassCastException on a mismatch.
        SharedPreferences datas = activity.getSharedPreferences("lbmoregame_userdatas", Context.MODE_PRIVATE);
        return datas.getInt(key, defValue);
    }

    public static void writeSharedPreferencesInt(String key, int value) {
        SharedPreferences.Editor dataEditor = activity.getSharedPreferences("lbmoregame_userdatas", Context.MODE_PRIVATE).edit();
        dataEditor.putInt(key, value);
        dataEditor.commit();
    }

    public static void addSharedPreferencesInt(String key, int value) {
        // A missing key counts as 0, so adding 3 to a new key stores 3.
        int v = readSharedPreferencesInt(key, 0);
        writeSharedPreferencesInt(key, v + value);
    }

    public static long readSharedPreferencesLong(String key, long defValue) {
        SharedPreferences datas = activity.getSharedPreferences("lbmoregame_userdatas", Context.MODE_PRIVATE);
        return datas.getLong(key, defValue);
    }

    public static void writeSharedPreferencesLong(String key, long value) {
        SharedPreferences.Editor dataEditor = activity.getSharedPreferences("lbmoregame_userdatas", Context.MODE_PRIVATE).edit();
        dataEditor.putLong(key, value);
        dataEditor.commit();
    }


    public static boolean isInternetConnected() {
        boolean hasInternetConected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null when no network is active, which the check below treats as offline.
            NetworkInfo aNet = cm.getActiveNetworkInfo();

            if ((aNet != null) && aNet.isConnected()) {
                hasInternetConected = true;
            } else {
                hasInternetConected = false;
            }
        } catch (Exception err) {
        }

        // Any exception above, including one thrown before init, leaves the result false, and
        // every false result logs an error.
        if(!hasInternetConected){
            LogError("internet is not connected");
        }

        return hasInternetConected;
    }

    public static void setLogDebugEnabled(boolean enabled) {
        logDebugEnabled = enabled;
    }

    public static void LogError(String msg) {
        // Errors are always logged; only debug output depends on logDebugEnabled.
        Log.e( "LBMG", msg);
    }


    public static void LogDebug(String msg) {
        if (logDebugEnabled) {
            Log.d("LBMG", msg);
        }
    }

    @SuppressWarnings("deprecation")
    public static String getUDID() {
        // Tries three sources in turn, the secure Android ID, then the build serial, then a hash
        // of the Wi-Fi MAC, moving on whenever the previous one is null or empty; the result can
        // still be empty.
        String deviceId = Settings.System.getString(activity.getContentResolver(),
                Settings.System.ANDROID_ID);

        if (deviceId == null || deviceId.length() <= 0) {
            deviceId = android.os.Build.SERIAL;
        }

        if (deviceId == null || deviceId.length() <= 0) {
            deviceId = getMacSHA1();
        }

        return deviceId;
    }

    public static String getMacSHA1() {
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        String s = "";

        if (null == wm) return s;

        WifiInfo info = wm.getConnectionInfo();

        if (null == info) return s;

        String wifiMac = info.getMacAddress();


        if (null == wifiMac || wifiMac.length() == 0) return s;

        // Removing the colons leaves plain hex digits, e.g. twelve digits for a six-byte address.
        wifiMac = wifiMac.replaceAll(":", "").toLowerCase();

        byte[] bAddress = new byte[wifiMac.length() / 2];
        // Each pair of hex digits becomes one byte, so "0a1b" gives bytes 0x0a and 0x1b.
        for (int j = 0, i = 0; i <= wifiMac.length() - 2; j++, i += 2) {
            bAddress[j] = (byte) Integer.parseInt(wifiMac.substring(i, i + 2), 16);
        }

        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException err) {
            return s;
        }

        sha1.update(bAddress);
        // The digest replaces the address bytes with the 20-byte SHA-1 hash.
        bAddress = sha1.digest();

        s = "";

        int len = bAddress.length;
        StringBuilder builder = new StringBuilder(len << 1);
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF turns signed bytes into 0 to 255; single-digit values get a
            // leading zero, so 0x0a prints as "0a" and the result is 40 lowercase hex characters.
            String hex = Integer.toString(bAddress[i] & 0xFF, 16);
            if (hex.length() == 1)
                builder.append('0');
            builder.append(hex);
        }

        s = builder.toString();

        return s;
    }

    public static String getGAID(final Context context) {
        return "";
    }

    public static String getSDCardPath(String subFolder) {
        // The folder sits under the external storage root and is created with any missing parents
        // when it is absent.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + subFolder;

        File file = new File(path);

        if(!file.exists()){
            file.mkdirs();
        }

        return path;
    }

    public static String getOSVersion() {
        // Joins the API level string and the release name with a comma, e.g. "28,9".
        return Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
    }

    public static String getMNC() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        if (null == mTelephonyMgr) return "";

        // The SIM operator string holds the country and network codes as digits; null or a missing
        // service both give the empty string.
        String SimOperator = mTelephonyMgr.getSimOperator();

        if (null == SimOperator) return "";

        return SimOperator;
    }

    public static void umengEvent(String param){
    }

    @SuppressWarnings("deprecation")
    public static String getMetaData(String name) {
        String result = "";
        ApplicationInfo appInfo;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return result;
        }
        if (appInfo.metaData == null) {
            return "";
        }

        // A string value wins; otherwise an integer is tried, because manifest numbers are stored
        // as ints and getString returns null for them.
        result = appInfo.metaData.getString(name);
        if (result == null) {
            int resultInt = appInfo.metaData.getInt(name, -1);
            // -1 is the not-found marker, so a stored value of -1 also comes back as the empty
            // string.
            if (resultInt != -1) {
                result = String.valueOf(resultInt);
            } else {
                result = "";
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static String getMetaDataIntString(String name) {
        String value;
        ApplicationInfo appInfo;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        if (appInfo.metaData == null) {
            return "";
        }

        // Reads only integer entries; as above, a stored -1 is indistinguishable from a missing
        // key and gives the empty string.
        int resultInt = appInfo.metaData.getInt(name, -1);
        if (resultInt != -1) {
            value = String.valueOf(resultInt);
        } else {
            value = "";
        }

        return value;
    }

    @SuppressWarnings("deprecation")
    public static int getMetaDataInt(String name, int defaultValue) {
        ApplicationInfo appInfo;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }

        if (appInfo.metaData == null) {
            return defaultValue;
        }

        // Returns defaultValue when the key is missing, and also when the package or its meta-data
        // bundle is not found.
        return appInfo.metaData.getInt(name, defaultValue);
    }

}
