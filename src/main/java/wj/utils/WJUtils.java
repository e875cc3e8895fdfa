/*
 * Links a game's native or Unity side to its Android activity. start must run first: it records
 * the activity and this instance in statics, builds the main-thread handler and finds or adds the
 * overlay layout. After that, fire-and-forget actions arrive through cpp_actionvoid and are
 * handled on the main thread, while string queries run at once on the caller's thread through
 * cpp_actionretstring. In both, the interface gets the first chance and this class's overridable
 * hooks get the rest. Results go back through call_cpp_back, and the statics serve the other
 * helpers: metadata, preferences, dialogs and device queries.
 */
package wj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.fenvabex.sdk.moregame.LBMoreGame;

import java.util.Locale;

import lb.moregame.LBMoreGameButton;
import lb.moregame.LBMoreGameDataCenter;
import lb.moregame.Utils;

public abstract class WJUtils {
	/**
	 * Set by start and read by every static helper, so those helpers need start to have run.
	 */
	public static Activity activityObj = null;
	/**
	 * Set by start; the static entry points dereference it without a check.
	 */
	private static WJUtils instance = null;
	/**
	 * Null until start creates it, so cpp_actionvoid fails if it is called earlier.
	 */
	private static Handler handler = null;

	protected WJUtilsInterface activityInterface;
	private AbsoluteLayout absLayout;
	private boolean appPaused = false;

	public static WJUtils getInstance() {
		return instance;
	}

	// ---------------- entry points of the game ----------------

	public static void cpp_actionvoid(int action, String param) {
		// The action number becomes the message's what, and the string travels in the bundle under
		// "param". The message is queued on the main looper, so it is handled later and on the UI
		// thread, never inside this call.
		Message msg = handler.obtainMessage(action);
		Bundle data = new Bundle();
		data.putString("param", param);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static String cpp_actionretstring(int action, String param) {
		// The interface answers first; a null answer means it did not handle the action, and the
		// subclass hook is asked next. That hook returns null by default, so an action no one
		// handles yields null.
		String ret = instance.activityInterface.onBeforeHandleRetStringMessage(action, param);
		if (ret == null) {
			ret = instance.onHandleRetStringMessage(action, param);
		}
		return ret;
	}

	public static void call_cpp_back(int tag, String value, int actiontype) {
		// A subclass that returns true has delivered the result itself, and neither the Unity path
		// nor the native path runs.
		if (instance.onHandleCallbackToPlatform(tag, value, actiontype)) {
			return;
		}
		if (instance.activityInterface.isUnity()) {
			instance.activityInterface.unityCallback(tag, value, actiontype);
		} else {
			nativeCallCppBack(tag, value, actiontype);
		}
	}

	private static native void nativeCallCppBack(int tag, String value, int actiontype);

	public static String onBackPressed() {
		// The string comes from onBackKeyPressed, which answers "0" unless a subclass overrides
		// it.
		return instance.onBackKeyPressed();
	}

	public String onBackKeyPressed() {
		return "0";
	}

	// ---------------- start and life cycle ----------------

	public void start(WJUtilsInterface iface) {
		// The fields are set before the handler and layout are built, because handleMessage reads
		// instance.activityInterface.
		activityInterface = iface;
		activityObj = iface.getActivity();
		instance = this;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The interface sees each message first; returning true consumes it, and the
				// subclass's onHandleMessage is not called.
				if (!instance.activityInterface.onBeforeHandleMessage(msg)) {
					instance.onHandleMessage(msg);
				}
			}
		};

		// Looks only among the children of the content view's first child and keeps the first
		// AbsoluteLayout found; the loop condition stops the search once absLayout is set.
		ViewGroup content = (ViewGroup) activityObj.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		for (int i = 0; i < frame.getChildCount() && absLayout == null; i++) {
			if (frame.getChildAt(i) instanceof AbsoluteLayout) {
				absLayout = (AbsoluteLayout) frame.getChildAt(i);
			}
		}
		// With no AbsoluteLayout there, a full-size one is added, so getAbsLayout is non-null
		// after start.
		if (absLayout == null) {
			absLayout = new AbsoluteLayout(activityObj);
			frame.addView(absLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// getMetaData returns "" for a missing key, so Utils.init gets empty strings rather than
		// null when the manifest lacks these entries.
		Utils.init(activityObj, absLayout, getMetaData("LBAD_APPID"), LBMoreGame.Platform.GooglePlay,
				getMetaData("UMENG_CHANNEL"));
		// Called last, so the subclass hook already finds instance, handler and the layout in
		// place.
		onActivityCreate();
	}

	public Activity getActivity() {
		return activityInterface.getActivity();
	}

	public AbsoluteLayout getAbsLayout() {
		return absLayout;
	}

	public boolean isAppPaused() {
		return appPaused;
	}

	public void onStart() {
		onActivityStart();
	}

	public void onStop() {
		onActivityStop();
	}

	public void onPause() {
		// The paused flag is set before the subclass hook runs, and the button is only touched if
		// one already exists, so pausing never creates it.
		appPaused = true;
		Utils.setAppPaused(true);
		if (LBMoreGameButton.isInstanced()) {
			LBMoreGameButton.getInstance().hideOnPause();
		}
		onActivityPause();
	}

	public void onResume(int splashImageResourceId, long showLogoSec, long showSplashSec) {
		// Unlike onPause, the subclass hook runs before the paused flag is cleared.
		onActivityResume();
		appPaused = false;
		Utils.setAppPaused(false);
		if (LBMoreGameButton.isInstanced()) {
			LBMoreGameButton.getInstance().showOnResume();
		}
		// the more-game download notification opens the app with this extra
		Intent intent = getActivity().getIntent();
		if (intent != null && intent.getBooleanExtra("openMoreGame", false)) {
			// The extra is removed so that a later resume with the same intent does not open the
			// dialog a second time.
			intent.removeExtra("openMoreGame");
			LBMoreGame.showMoreGameDialog();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void registerIap() {
	}

	public void unRegisterIap() {
	}

	protected void requestIap(String identifier) {
	}

	public void extractObbFile() {
	}

	public void registerNotification() {
	}

	/**
	 * By default no message is handled; a subclass overrides this for the action numbers it
	 * supports.
	 */
	protected boolean onHandleMessage(Message msg) {
		return false;
	}

	/**
	 * Null signals that the action was not handled; it is also what cpp_actionretstring returns in
	 * that case.
	 */
	protected String onHandleRetStringMessage(int actiontype, String param) {
		return null;
	}

	/**
	 * False lets call_cpp_back go on to the Unity or native callback.
	 */
	protected boolean onHandleCallbackToPlatform(int tag, String value, int actiontype) {
		return false;
	}

	protected abstract String getPlatformMoreGameUrl();

	public abstract String getStoreName();

	public abstract String getPlatformName();

	protected abstract void onActivityCreate();

	protected abstract void onActivityStart();

	protected abstract void onActivityStop();

	protected abstract void onActivityPause();

	protected abstract void onActivityResume();

	// ---------------- more games, web pages, rating and the AR camera ----------------

	public void updateMoreGameData(String appId) {
		// The appid is appended with "&", so the platform URL must already carry a query string.
		LBMoreGameDataCenter.getInstance().updateMoreGameData(getPlatformMoreGameUrl() + "&appid=" + appId, appId);
	}

	public void showAwardDialog(String appIdAndUrl) {
		WJAwardDialog.show(getActivity(), pageUrl(appIdAndUrl), getActivity().getString(R.string.app_name));
	}

	public void showForParentsDialog(String appIdAndUrl) {
		WJAwardDialog.show(getActivity(), pageUrl(appIdAndUrl), getActivity().getString(R.string.app_name));
	}

	private String pageUrl(String appIdAndUrl) {
		// Expects "appId|url" with at least two parts. For example, "a1|page" becomes
		// "page?appid=a1&platform=<platform name>&lang=en" on an English device; if the url
		// already has "?", the first separator is "&" instead.
		String[] values = appIdAndUrl.split("\\|");
		String url = values[1];
		return url + (url.contains("?") ? "&" : "?") + "appid=" + values[0] + "&platform=" + getPlatformName()
				+ "&lang=" + Locale.getDefault().getLanguage();
	}

	public static void promptForRating(String params) {
		// Expects at least four comma-separated fields; only the exact text "1" in the fourth
		// counts as true.
		String[] values = params.split(",");
		WJRate.sharedRate(activityObj, values[0], values[1], values[2], "1".equals(values[3])).promptForRating();
	}

	public void showARDialogPrompt(String params) {
		// The interface may take over the prompt completely; otherwise it may show its own camera
		// dialog, and the built-in one appears only if it returns false.
		if (activityInterface.onBeforeShowARDialogPrompt(params)) {
			return;
		}
		if (!activityInterface.onShowARCameraDialog(null, params)) {
			WJARCameraDialog.show(getActivity(), null, params);
		}
	}

	public static void ardialogCallback(String path) {
		// Hands the result path to the interface; needs start to have set instance.
		instance.activityInterface.onARCameraComplete(path);
	}

	// ---------------- shared helpers ----------------

	public static String getMetaData(String name) {
		Bundle metaData = metaData();
		// Returns "" when there is no metadata bundle or no such key; other values, numbers
		// included, come back as their string form.
		Object value = metaData == null ? null : metaData.get(name);
		return value == null ? "" : String.valueOf(value);
	}

	public static String getMetaDataIntString(String name) {
		Bundle metaData = metaData();
		// -1 marks the absence of a value, so a key stored as -1, or one whose value is not an
		// int, also yields "".
		int value = metaData == null ? -1 : metaData.getInt(name, -1);
		return value == -1 ? "" : String.valueOf(value);
	}

	private static Bundle metaData() {
		try {
			// A NameNotFoundException leads to null, which both metadata readers treat as empty.
			return activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static SharedPreferences preferences() {
		// All the preference helpers share this one private file.
		return activityObj.getSharedPreferences("wjutils_userdatas", Context.MODE_PRIVATE);
	}

	public static String readSharedPreferences(String key) {
		return readSharedPreferences(key, "");
	}

	public static String readSharedPreferences(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public static void writeSharedPreferences(String key, String value) {
		// commit writes synchronously on the calling thread, so the value is on disk when the call
		// returns.
		preferences().edit().putString(key, value).commit();
	}

	public static int readSharedPreferencesInt(String key, int defValue) {
		return preferences().getInt(key, defValue);
	}

	public static void writeSharedPreferencesInt(String key, int value) {
		preferences().edit().putInt(key, value).commit();
	}

	public static int dip2px(Context context, float dpValue) {
		return Utils.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		return Utils.px2dip(context, pxValue);
	}

	public static Point getScreenSize() {
		return Utils.getScreenSize();
	}

	public static boolean isLandscape() {
		return Utils.isLandscape();
	}

	public static boolean isInternetConnected() {
		return Utils.isInternetConnected();
	}

	public static String getDeviceModel() {
		return Utils.getDeviceModel();
	}

	public static String getThisAppVersionName() {
		return Utils.getThisAppVersionName();
	}

	public static void openURL(String url) {
		Utils.openURL(url);
	}

	public static void showMsgDialog(final String titleAndMsg) {
		// The dialog is shown on the UI thread, so callers on other threads may use this method.
		activityObj.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showMsgDialog(titleAndMsg);
			}
		});
	}

	public static String getWriteablePath() {
		// The trailing slash lets callers append a file name directly.
		return activityObj.getFilesDir().getAbsolutePath() + "/";
	}

	// Kindle Fire HDX 8.9
	public static boolean isFire89() {
		String model = getDeviceModel();
		return "KFAPWI".equals(model) || "KFAPWA".equals(model);
	}

	// Kindle Fire HD 8.9
	public static boolean isFireKFJWI() {
		String model = getDeviceModel();
		return "KFJWI".equals(model) || "KFJWA".equals(model);
	}
}
