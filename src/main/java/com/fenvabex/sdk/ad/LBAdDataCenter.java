/*
 * Loads interstitial ad campaign data as JSON from a URL, keeps the parsed result in memory, and
 * notifies registered callbacks when an update succeeds. updateAdData first fills currentData from
 * the NoHttp cache entry stored under one shared key. It then queues a network request that uses
 * the same key. The shared listener parses the response, replaces currentData and passes the
 * result to each callback, along with whether it came from cache. An isUpdating flag, cleared by
 * the listener, turns a second updateAdData call into a no-op while one is pending.
 */
package com.fenvabex.sdk.ad;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * LBAdDataCenter
 * 广告数据中心
 */
public class LBAdDataCenter
{
	//缓存key
	private static final String JSON_CACHE_KEY = "LBAD_JSON_CACHE";
	
	//单例
	private static LBAdDataCenter instance = null;
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static LBAdDataCenter getInstance()
	{
		if (instance == null) {
			instance = new LBAdDataCenter();
		}
		return instance;
	}
	
	//更新数据回调
	public static interface UpdateDataCallback {
		void onCompleted(LBAdData data, boolean isFromCache);
	}
	/**
	 * Callbacks run in insertion order; addUpdateCallback rejects null but not duplicates, so a
	 * callback added twice is invoked twice.
	 */
	private List<UpdateDataCallback> updateCallbackList = new ArrayList<UpdateDataCallback>();
	
	//更新请求队列
	private RequestQueue requestQueue = null;
	//当前 JSON 数据的广告信息
	private LBAdData currentData = null;
	
	//是否正在更新
	private boolean isUpdating = false;
	
	
	public LBAdDataCenter()
	{
		// One queue carries both the update request and any request added through addRequestQueue,
		// so cancelAllRequest stops both kinds.
		requestQueue = NoHttp.newRequestQueue(5);
	}
	
	/**
	 * 更新广告JSON数据
	 * @param jsonUrl	要更新的JSON链接
	 */
	public void updateAdData(String jsonUrl)
	{
		// While a request is pending, further calls are ignored rather than queued.
		if (isUpdating) {
			return;
		}
		
		// Loading the cache first gives onSucceed an oldData to reuse when the response is served
		// from cache, and to hand to checkImageUrlCache when it is not.
		getCurrentData();	//read in cache to get currentData
		
		Utils.LogDebug("lbad update: " + jsonUrl);
		isUpdating = true;
		Request<String> request = NoHttp.createStringRequest(jsonUrl);
		// This is the key getCurrentData reads, so the body stored by this request is what later
		// cache reads return.
		request.setCacheKey(JSON_CACHE_KEY);
		request.setCacheMode(CacheMode.DEFAULT);
		// The what value 0 is ignored by updateJsonListener.
		requestQueue.add(0, request, updateJsonListener);
	}
	
	/**
	 * 添加一个请求
	 * Add another request into the request queue
	 * @param what			request identify
	 * @param request		request object by use NoHttp
	 * @param listener		request callback
	 */
	public <T> void addRequestQueue(int what, Request<T> request, OnResponseListener<T> listener)
	{
		requestQueue.add(what, request, listener);
	}
	
	/**
	 * 取消所有请求
	 */
	public void cancelAllRequest()
	{
		requestQueue.cancelAll();
	}
	
	
	//add a update callback
	public void addUpdateCallback(UpdateDataCallback callback)
	{
		if (callback != null) {
			updateCallbackList.add(callback);
		}
	}
	
	//remove an update callback
	public void removeUpdateCallback(UpdateDataCallback callback)
	{
		updateCallbackList.remove(callback);
	}
	
	//remove all update callback
	public void removeAllUpdateCallback()
	{
		updateCallbackList.clear();
	}
	
	private void invokeUpdateCallbackCompleted(LBAdData data, boolean isFromCache)
	{
		for (UpdateDataCallback callback : updateCallbackList) {
			callback.onCompleted(data, isFromCache);
		}
	}
	
	/**
	 * 返回当前的广告数据
	 * 若没有更新数据，返回的数据是从缓存里读取的
	 */
	public LBAdData getCurrentData()
	{
		if (currentData != null) {
			return currentData;
		}
		
		// Builds a cache-only request under the shared key and runs it synchronously, so the
		// calling thread waits for the cache read.
		Request<String> request = NoHttp.createStringRequest("http://anything");
		request.setCacheKey(JSON_CACHE_KEY);
		request.setCacheMode(CacheMode.ONLY_READ_CACHE);
		
		Response<String> response = NoHttp.startRequestSync(request);
		// With no cache entry, currentData stays null and the next call tries the cache again.
		if (response.isSucceed() == false) {
			// no data in cache
			Utils.LogDebug("lbad no cache data.");
			return null;
		}
		
		Utils.LogDebug("lbad get data from cache.");
		String jsonString = response.get();
		// Malformed cached JSON makes the parser return null, so currentData stays null here too.
		currentData = parseJsonStringData(jsonString);
		return currentData;
	}
	
	
	//更新响应回调
	private OnResponseListener<String> updateJsonListener = new OnResponseListener<String>() {

		@Override
		public void onStart(int what)
		{
		}

		@Override
		public void onFinish(int what)
		{
			// Clearing the flag here as well unblocks updateAdData after success and after failure
			// alike.
			isUpdating = false;
		}

		@Override
		public void onSucceed(int what, Response<String> response)
		{
			isUpdating = false;
			LBAdData data = null;
			
			boolean isFromCache = response.isFromCache();
			LBAdData oldData = currentData;
			// A cached response whose data is already parsed is reused as is, without parsing it
			// again.
			if (isFromCache && oldData != null) {
				//from cache
				data = oldData;
			}
			else {
				String jsonString = response.get();
				// An empty body and a parse failure both return early: currentData is kept and no
				// callback fires.
				if (jsonString == null || jsonString.length() == 0) {
					return;
				}
				
				//from server
				data = parseJsonStringData(jsonString);
				if (data == null) {
					return;
				}
				currentData = data;
				
				if (oldData != null) {
					// The previous data is passed to the new data's checkImageUrlCache before any
					// callback sees the new data.
					data.checkImageUrlCache(oldData);
				}
			}
			
			Utils.LogDebug("lbad update succeed, fromcache:" + isFromCache + ", interstitial count:" + data.getInterstitialCampaignList().size());
			invokeUpdateCallbackCompleted(data, isFromCache);
		}

		@Override
		public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis)
		{
			isUpdating = false;
			Utils.LogError("lbad update failed:" + exception.getMessage());
		}
		
	};
	
	
	/**
	 * An empty or null string yields an empty LBAdData, not null. A missing "interstitial" object
	 * leaves the list empty. Any exception (a missing "campaign", "id", "appId" or "images", or a
	 * top-level value that is not an object) makes the whole parse return null.
	 */
	private LBAdData parseJsonStringData(String jsonString)
	{
		LBAdData data = new LBAdData();
		
		if (jsonString == null || jsonString.length() == 0) {
			return data;
		}
		
		JSONTokener jsonTokener = new JSONTokener(jsonString);
		try {
			JSONObject mainJson = (JSONObject) jsonTokener.nextValue();
			
			
			//插页广告活动列表
			JSONObject interstitialJson = mainJson.optJSONObject("interstitial");
			if (interstitialJson != null) {
				JSONArray campaignJson = interstitialJson.getJSONArray("campaign");
				for (int i= 0; i < campaignJson.length(); ++i) {
					JSONObject jsonObj = campaignJson.getJSONObject(i);
					data.getInterstitialCampaignList().add(parseJsonCampaign(jsonObj));
				}

				// The sort runs once, after every campaign has been added.
				data.sortInterstitialByPriority();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.LogError("lbad parse json error:" + e.getMessage());
			return null;
		}
		
		return data;
	}
	
	private LBAdData.InterstitialCampaignInfo parseJsonCampaign(JSONObject json) throws JSONException
	{
		LBAdData.InterstitialCampaignInfo info = new LBAdData.InterstitialCampaignInfo();
		
		// The getInt and getString fields are required and throw JSONException when absent. The
		// opt fields default to 0 or an empty string, and urlIsApk is true only when it equals 1,
		// so 2 gives false.
		info.setCampaignId(json.getInt("id"));
		info.setCampaignPriority(json.optInt("priority"));
		info.setCampaignFrequency(json.optInt("frequency"));
		info.setAppId(json.getString("appId"));
		info.setAppName(json.optString("appName"));
		info.setLaunchUrl(json.optString("launchUrl"));
		info.setAppUrl(json.optString("appUrl"));
		info.setUrlIsApk(json.optInt("urlIsApk") == 1);
		
		JSONArray imagesJson = json.getJSONArray("images");
		for (int i= 0; i < imagesJson.length(); ++i) {
			JSONObject imgJson = imagesJson.getJSONObject(i);
			LBAdData.InterstitialCampaignInfo.ImageInfo imgInfo = new LBAdData.InterstitialCampaignInfo.ImageInfo();
			// The image is added to the list before its fields are filled, so a throw below aborts
			// the whole parse anyway.
			info.getImageList().add(imgInfo);
			
			imgInfo.setImageId(imgJson.getInt("id"));
			imgInfo.setImageShowPercentage(imgJson.getInt("percentage"));
			// A missing orientation object gives a null Image for that orientation rather than an
			// error.
			imgInfo.setPortraitImage(parseJsonImage(imgJson.optJSONObject("portrait")));
			imgInfo.setLandscapeImage(parseJsonImage(imgJson.optJSONObject("landscape")));
		}
		
		return info;
	}
	
	private LBAdData.InterstitialCampaignInfo.ImageInfo.Image parseJsonImage(JSONObject imgJson) throws JSONException
	{
		if (imgJson == null) {
			return null;
		}
		
		LBAdData.InterstitialCampaignInfo.ImageInfo.Image img = new LBAdData.InterstitialCampaignInfo.ImageInfo.Image();
		img.setImageUrl(imgJson.getString("url"));
		img.setImageVersion(imgJson.optInt("version"));
		return img;
	}
}
