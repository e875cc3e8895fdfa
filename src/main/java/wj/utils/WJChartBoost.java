/*
 * Wraps the Chartboost SDK in static helpers for interstitial and rewarded-video ads in an Android
 * app. startChartboost reads the app id and signature from manifest meta-data, starts the SDK once
 * and installs the delegate below; most other calls do nothing until that has succeeded. The
 * lifecycle methods forward to the SDK, and onStart also re-caches ads. Rewarded videos are only
 * cached after startChartboostVideo sets its flag. The delegate records interstitial clicks for
 * the show throttle, retries one failed rewarded-video cache after ten seconds, and reports video
 * display, completion and close to native code through WJUtils.call_cpp_back.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public abstract class WJChartBoost {

	/**
	 * Minimum gap in milliseconds after an interstitial click before another show; at zero,
	 * showInterstitial only returns early if the clock moves backwards.
	 */
	private static final long CHARTBOOST_INTERVAL_TIME = 0;
	/**
	 * Written by the delegate's didClickInterstitial and read by showInterstitial's throttle.
	 */
	static long chartboostClickedLastTime = 0;
	/**
	 * Becomes true only at the end of a successful startChartboost; the lifecycle, caching and
	 * show methods check it.
	 */
	private static boolean isInited = false;
	/**
	 * Opt-in flag for rewarded video; cacheRewardVideo does nothing while it is false.
	 */
	public static  boolean isRewardVideoStarted = false;

	public static boolean isRewardVideoCached(){
		return Chartboost.hasRewardedVideo("Default");
	}
	
	public static boolean isStarted(){
		return isInited;
	}
	/**
	 * Runs once. When the meta-data is missing, it shows a dialog and returns without setting
	 * isInited, so a later call tries again.
	 */
	public static void startChartboost ( Activity activity ) {

		if( !isInited ){
			
			ApplicationInfo ai = null;
			// A lookup failure is swallowed; ai stays null and leads to the missing-settings
			// dialog below.
			try {
				ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException nfex) {
			}
			
			String appId = null;
			String appSignature = null;
			if(ai!=null) {
				if(ai.metaData != null) {
					appId = ai.metaData.getString("CHART_BOOST_APPID");
					appSignature = ai.metaData.getString("CHART_BOOST_SIGNATURE");
				}
			}
			// Both values are required; a null or empty id or signature stops startup.
			if(appId==null || appId.equals("") ||  appSignature==null || appSignature.equals("") ) {
				new AlertDialog.Builder(activity).setTitle("Please put chartboost settings in meta-data.")
				.setPositiveButton("OK", null)
				.create().show();
				return;
			}
			
			WJLog.LOGD( "chartBoost startSession." );
			Chartboost.startWithAppId ( activity, appId, appSignature );
			Chartboost.setLoggingLevel ( CBLogging.Level.ALL );
			Chartboost.setDelegate ( chartBoostDelegate );
			Chartboost.onCreate ( activity );
			
			// Set only after onCreate, so the lifecycle forwarding methods start working only once
			// the SDK has been started and given its delegate.
			isInited = true;
		}
	}

	/**
	 * Only sets the flag; caching happens when cacheRewardVideo or onStart runs afterwards.
	 */
	public static void startChartboostVideo( ){
		
		if( isInited ){
			isRewardVideoStarted = true;
			WJLog.LOGD( "chartBoost start video." );
		}
	}
	
	
	/**
	 * Prefetches the four locations that showInterstitial can map an index to.
	 */
	public static void cacheInterstitial(){
		
		if( isInited ){
			WJLog.LOGD( "chartBoost cacheInterstitial." );
			Chartboost.cacheInterstitial("Default");
			Chartboost.cacheInterstitial("Startup");
			Chartboost.cacheInterstitial("Home Screen");
			Chartboost.cacheInterstitial("Level Complete");
		}
	}
	
	public static void cacheRewardVideo(){
		if( isRewardVideoStarted ){
			// Skips the request when a video is already cached, so repeated calls from onStart and
			// the delegate do not re-request.
			if(!Chartboost.hasRewardedVideo("Default")){
				WJLog.LOGD("chartBoost cache Reward video.");
				Chartboost.cacheRewardedVideo("Default");
			}
		}
	}
	
	/**
	 * Not gated on isInited; it relies only on the SDK reporting a cached video.
	 */
	public static void showRewardVideo(){
		if(!isRewardVideoCached()){
			WJLog.LOGD("chartBoost reward video is not ready.");
		}else{
			WJLog.LOGD("chartBoost show reward video.");
			Chartboost.showRewardedVideo("Default");
		}
	}
	
	/**
	 * Returns true when an ad is shown or the throttle applies, and false when the SDK is not
	 * started or nothing is cached. For example, "2" maps to "Home Screen", while null or "7"
	 * falls back to "Default".
	 */
	public static boolean showInterstitial(final String indexInterstitial){
		boolean ret = true;
		
		long now = System.currentTimeMillis();
		if( now - chartboostClickedLastTime < CHARTBOOST_INTERVAL_TIME) {
			WJLog.LOGD("chartBoost less than " + CHARTBOOST_INTERVAL_TIME);
			return ret;
		}
		
		if( isInited ){
			
			//Show an interstitial if ready
			String locDesc = "Default";
			if(indexInterstitial != null && indexInterstitial.length() >0){
				if(indexInterstitial.equals("1"))
				{locDesc = "Startup";}
				else if(indexInterstitial.equals("2"))
				{locDesc = "Home Screen";}
				else if(indexInterstitial.equals("3"))
				{locDesc = "Level Complete";}
			}
			
			if (Chartboost.hasInterstitial( locDesc )) {
				WJLog.LOGD( "chartBoost showInterstitial:"+locDesc );
				Chartboost.showInterstitial( locDesc );
				return ret;
			}
			
			WJLog.LOGD( "chartBoost is not ready." );
		}
		ret= false;
		return ret;
	}
	
	/**
	 * Re-caches interstitials on every start, and rewarded video too once it has been enabled.
	 */
	public static void onStart ( Activity activity ) {
		if( isInited ){
			Chartboost.onStart ( activity );
			cacheInterstitial();
			if(isRewardVideoStarted){
				cacheRewardVideo();
			}
		}
	}

	public static void onStop ( Activity activity ) {
		if( isInited )
			Chartboost.onStop ( activity );
	}

	public static void onPause ( Activity activity ) {
		if( isInited )
			Chartboost.onPause ( activity );
	}

	public static void onResume ( Activity activity ) {
		if( isInited )
			Chartboost.onResume ( activity );
	}
	
	/**
	 * Returns false before startup, so the caller treats back as not handled by the ad.
	 */
	public static boolean onBackPressed () {

		if( !isInited )
			return false;

		return Chartboost.onBackPressed ();
	}

	private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate () {

		private static final String TAG = "WJUtils_J";

		@Override
		public boolean shouldRequestInterstitial(String locDesc) {
			// Allows every interstitial request and display without conditions.
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String locDesc) {

			return true;
		}

		@Override
		public void didCacheInterstitial(String locDesc) {

			Log.d(TAG, "chartboost DID CACHE INTERSTITIAL '" + (locDesc == null ? "null" : locDesc));
		}

		@Override
		public void didFailToLoadInterstitial(String locDesc, CBError.CBImpressionError error) {

			Log.d(TAG, "chartboost DID FAIL TO LOAD INTERSTITIAL '" + (locDesc == null ? "null" : locDesc)
					+ " Error: " + error.name());
		}

		@Override
		public void didDismissInterstitial(String locDesc) {

		}

		@Override
		public void didCloseInterstitial(String locDesc) {

		}

		@Override
		public void didClickInterstitial(String locDesc) {

			// Feeds the CHARTBOOST_INTERVAL_TIME check in showInterstitial.
			chartboostClickedLastTime = System.currentTimeMillis();
		}

		@Override
		public void didDisplayInterstitial(String locDesc) {
		}

		// chartboost delgates (More Apps)
		@Override
		public boolean shouldRequestMoreApps(String locDesc) {

			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String locDesc) {

			return true;
		}

		@Override
		public void didFailToLoadMoreApps(String locDesc, CBError.CBImpressionError error) {

		}

		@Override
		public void didCacheMoreApps(String locDesc) {

		}

		@Override
		public void didDismissMoreApps(String locDesc) {

		}

		@Override
		public void didCloseMoreApps(String locDesc) {

		}

		@Override
		public void didClickMoreApps(String locDesc) {

		}

		@Override
		public void didDisplayMoreApps(String locDesc) {
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {

		}

		@Override
		public boolean shouldDisplayRewardedVideo(String locDesc){
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String locDesc) {
			Log.d(TAG, String.format("chartboost DID CACHE REWARDED VIDEO: '%s'", locDesc == null ? "null" : locDesc));
			// A successful cache resets the retry count, so a later failure gets its single retry
			// again.
			tryCount = 0;
		}

		// Counts rewarded-video load failures since the last successful cache.
		int tryCount = 0;
		// The no-argument Handler binds to the looper of the thread that first initialises this
		// class, so the delayed retry runs there.
		private Handler handler = new Handler();
		
		@Override
		public void didFailToLoadRewardedVideo(String locDesc,
				CBError.CBImpressionError error) {
			Log.d(TAG, String.format("chartboost DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
					(locDesc == null ? "null" : locDesc),
					error.name()));
			
			// when failed, try cache again after 10 second,
			// if failed ever since, then do nothing.
			tryCount++;
			// For example, the first failure makes tryCount 1 and schedules a retry in 10000 ms; a
			// second failure makes it 2 and stops retrying.
			if(tryCount>1) {return;}
			handler.postDelayed(
				new Runnable() {
					public void run() {
						// Still goes through the flag and has-video checks.
						cacheRewardVideo();
					}
				}, 10000);
		}

		@Override
		public void didDismissRewardedVideo(String locDesc) {
			Log.d(TAG,  String.format("chartboost DID DISMISS REWARDED VIDEO '%s'", (locDesc==null ? "null" : locDesc)));
		}

		@Override
		public void didCloseRewardedVideo(String locDesc) {
			// Tells native code the video closed (code 55), then caches the next one.
			Log.d(TAG, String.format("chartboost DID CLOSE REWARDED VIDEO '%s'", (locDesc==null ? "null" : locDesc)));
			// when close , then call back this event.
			WJUtils.call_cpp_back(0, "", 55);
			// and then cache new video.
			cacheRewardVideo();
		}

		@Override
		public void didClickRewardedVideo(String locDesc) {
			Log.d(TAG, String.format("chartboost DID CLICK REWARDED VIDEO '%s'", (locDesc==null ? "null" : locDesc)));
		}

		@Override
		public void didCompleteRewardedVideo(String locDesc, int rewardAmount) {
			Log.d(TAG, String.format("chartboost DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
					(locDesc==null ? "null" : locDesc),
					rewardAmount));
			// Code 53 carries the reward amount to native code.
			WJUtils.call_cpp_back(rewardAmount, "", 53);
		}

		@Override
		public void didDisplayRewardedVideo(String locDesc) {
			Log.d(TAG, String.format("chartboost DID DISPLAY REWARDED VIDEO: '%s'", (locDesc == null ? "null" : locDesc)));
			// Code 54 tells native code the video is now on screen.
			WJUtils.call_cpp_back(0, "", 54);
		}
	};
}
