/*
 * Holds the more-games catalogue (apps, banners, shortcuts, notifications) and the actions run on
 * it: sorting, removing by app id, showing a rotating notification dialog and adding or removing
 * launcher shortcuts. Each AppInfo parses its ids and fetches its icon lazily: getIconBitmap
 * answers from the cached bitmap or queues the callback and submits the request built by
 * setIconUrl, so setIconUrl must run first. The notification rotation position is kept in shared
 * preferences under "notifNo", and each shortcut's state under "shortCut_" plus its app id.
 */
package lb.moregame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvabex.sdk.moregame.R;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LBMoreGameData {
	/**
	 * Callback for getIconBitmap; onCompleted reports whether the bitmap came from the HTTP cache,
	 * and onFailed fires when the fetch fails.
	 */
	public interface GetIconBitmapCallback{
		void onCompleted(AppInfo data, Bitmap bitmap, boolean isFromCache);
		void onFailed(AppInfo data);
	};

	/**
	 *  public interface
	 */
	public static class AppInfo implements Comparable<AppInfo>{
		/**
		 * Returns false when no package name is set, otherwise defers to LBMoreGameApkInstaller;
		 * the context argument is not used.
		 */
		public boolean isAppInstalled(Context context) {
			boolean rt = false;
			if(packageName != null && packageName.length()!=0){
				rt = LBMoreGameApkInstaller.isAppInstalled(packageName);
			}
			return rt;
		}
		/**
		 * Starts the explicit activityName component inside packageName; any exception while
		 * building or starting the intent falls back to opening the app URL instead.
		 */
		public void runApp(Context context){
			try{
				ComponentName cn = new ComponentName(packageName, activityName);
				Intent intent = new Intent();
				intent.setComponent(cn);
				context.startActivity(intent);
			}catch(Exception e){
				Utils.openURL(getAppUrl());
			}
		}
		public void openAppUrl(){
			Utils.openURL(getAppUrl());
		}
		/**
		 * Expects "package|activity", e.g. "com.a.b|com.a.b.Main" sets both names; without a '|'
		 * nothing changes, and fields after the second are ignored.
		 */
		public void setLaunchUrl(String launchUrl){
			String[] ss = launchUrl.split("\\|");
			if(ss.length >= 2){
				this.setPackageName(ss[0]);
				this.setActivityName(ss[1]);
			}
		}
		
		/**
		 * Built by setIconUrl and null until then, so getIconBitmap depends on it having run.
		 */
		private Request<Bitmap> request;
		/**
		 * Filled by the success listener; once set, getIconBitmap answers without a network call.
		 */
		Bitmap iconBitmap;
		public Bitmap getIconBitmapCache(){
			return iconBitmap;
		}
		
		/**
		 * Callers waiting on an icon fetch; the listener drains it on both success and failure.
		 */
		List<GetIconBitmapCallback> callbackList = new ArrayList<GetIconBitmapCallback>();
		/**
		 * A cached bitmap is delivered at once with isFromCache true; otherwise every call queues
		 * its callback and submits the request again, and a null callback still triggers the
		 * fetch.
		 */
		public void getIconBitmap(GetIconBitmapCallback callback){
			if(iconBitmap != null){
				if(callback!=null){
					callback.onCompleted(this, iconBitmap, true);
				}
			}else{
				if(callback!=null){
					callbackList.add(callback);
				}
				LBMoreGameDataCenter.getInstance().addRequestQueue(0, this.request, this.responseListener);
			}
		}
		/**
		 * One listener shared by every request of this AppInfo: it notifies all queued callbacks,
		 * then clears the list so each is called once per fetch.
		 */
		private OnResponseListener<Bitmap> responseListener = new OnResponseListener<Bitmap>(){
			public void onStart(int what) {
			}
			public void onSucceed(int what, Response<Bitmap> response) {
				iconBitmap = response.get();
				boolean isFromCache = response.isFromCache();
				for(GetIconBitmapCallback cb : callbackList){
					cb.onCompleted(AppInfo.this, iconBitmap, isFromCache);
				}
				callbackList.clear();
			}
			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
				Utils.LogError("lbmoregame get "+iconUrl+", error:"+exception.getMessage());
				for(GetIconBitmapCallback cb : callbackList){
					cb.onFailed(AppInfo.this);
				}
				callbackList.clear();
			}
			public void onFinish(int what) {
			}
		};
		
		public String getIconUrl() {
			return iconUrl;
		}
		/**
		 * Rebuilds the image request on each change; IF_NONE_CACHE_REQUEST serves a cached copy
		 * when one exists and asks the network only otherwise.
		 */
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
			
			request = NoHttp.createImageRequest(iconUrl);
			request.setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
		}
		
		public int getIconVersion() {
			return iconVersion;
		}
		public void setIconVersion(int iconVersion) {
			this.iconVersion = iconVersion;
		}
		
		public String getAppID() {
			return appID;
		}
		/**
		 * appIDChannel keeps the text before the last ':' and appID the text before the last '-';
		 * e.g. "game-2:gp" gives channel "game-2" and id "game", while "game:gp" gives channel
		 * "game" and id "game:gp". A separator at index 0 is ignored.
		 */
		public void setAppID(String appID) {
			this.appID = appID;
			this.appIDChannel = appID;
			if(appID != null && appID.length()>0){
				int pos = appID.lastIndexOf(':');
				if(pos > 0){
					appIDChannel = appID.substring(0, pos);
				}
				pos = appID.lastIndexOf('-');
				if(pos > 0){
					this.appID = appID.substring(0, pos);
				}
			}
		}
		
		public String getAppIDChannel() {
			return appIDChannel;
		}
		
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getAppDescription() {
			return appDescription;
		}
		public void setAppDescription(String appDescription) {
			this.appDescription = appDescription;
		}
		public String getAppUrl() {
			return appUrl;
		}
		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}
		public boolean isUrlIsApk() {
			return urlIsApk;
		}
		public void setUrlIsApk(boolean urlIsApk) {
			this.urlIsApk = urlIsApk;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public String getActivityName() {
			return activityName;
		}
		public void setActivityName(String activityName) {
			this.activityName = activityName;
		}
		public int getCellIndex() {
			return cellIndex;
		}
		public void setCellIndex(int cellIndex) {
			this.cellIndex = cellIndex;
		}
		
	    /**
	     * Orders by cellIndex ascending; sortAppInfoList relies on this.
	     */
	    @Override  
	    public int compareTo(AppInfo s) {  
	        return Integer.valueOf(this.getCellIndex()).compareTo(Integer.valueOf(s.getCellIndex()));
	    }

		String iconUrl;
		private int iconVersion;
		private String appID;
		private String appIDChannel;
		private String appName;
		private String appDescription;
		private String appUrl;
		private boolean urlIsApk;

		private String packageName;//for IsAppInstalled
		private String activityName;//for RunApp()
		
		private int cellIndex;
	}
	public static class ShortcutInfo extends AppInfo{
		
	}
	public static class BannerInfo extends AppInfo{
		
	}
	
	public static class NotificationInfo{
		private String title;
		private String content;
		private String appUrl;
		private String appID;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getAppUrl() {
			return appUrl;
		}
		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}
		public String getAppID() {
			return appID;
		}
		/**
		 * Drops the suffix after the last '-' as AppInfo.setAppID does, e.g. "game-2" becomes
		 * "game", so getAppInfoByAppId can find the matching app.
		 */
		public void setAppID(String appID) {
			if(appID != null && appID.length()>0){
				int pos = appID.lastIndexOf('-');
				if(pos > 0){
					appID = appID.substring(0, pos);
				}
			}
			this.appID = appID;
		}
		
	}
	
	/**
	 * The getters return these lists themselves, so callers fill and change them directly.
	 */
	private List<AppInfo> appInfoList = new ArrayList<AppInfo>();
	private List<BannerInfo> bannerInfoList = new ArrayList<BannerInfo>();
	private List<ShortcutInfo> shortcutInfoList = new ArrayList<ShortcutInfo>();
	private List<NotificationInfo> notificationInfoList = new ArrayList<NotificationInfo>();

	/**
	 *  data interface
	 */
	public List<AppInfo> getAppInfoList() {
		return appInfoList;
	}
	public List<BannerInfo> getBannerInfoList() {
		return bannerInfoList;
	}
	public List<ShortcutInfo> getShortcutInfoList() {
		return shortcutInfoList;
	}
	public List<NotificationInfo> getNotificationInfoList() {
		return notificationInfoList;
	}
	/**
	 * Linear search returning the first entry whose appID equals appId, or null when none matches.
	 */
	public AppInfo getAppInfoByAppId(String appId){
		AppInfo ai = null;
		for(AppInfo a : appInfoList){
			if(a.getAppID().equals(appId)){
				ai = a;
				break;
			}
		}
		return ai;
	}
	
	/**
	 * Removes the id from all four lists; the notification loop runs backward so remove(i) does
	 * not shift entries not yet checked.
	 */
	public void removeAllThisAppId(String appId){
		removeThisAppId(appInfoList, appId);
		removeThisAppId(bannerInfoList, appId);
		removeThisAppId(shortcutInfoList, appId);
		
		int size = notificationInfoList.size();
		for(int i=size-1; i>=0; i--){
			if(appId.equals(notificationInfoList.get(i).getAppID())){
				notificationInfoList.remove(i);
			}
		}
	}
	
	/**
	 * Adding 10000 to each installed app's cellIndex places it after every uninstalled one whose
	 * index is below 10000, e.g. installed 3 becomes 10003 and sorts after uninstalled 50. The
	 * offset is stored in the item, so each call adds it again.
	 */
	public void sortAppInfoList(){
		// installed apps are moved to the end
		for (int i = 0, len = appInfoList.size(); i < len; i++) {
			AppInfo ai = appInfoList.get(i);
			if(LBMoreGameApkInstaller.isAppInstalled(ai.getPackageName())){
				ai.setCellIndex(ai.getCellIndex()+10000);
			}
		}
		Collections.sort(appInfoList);
	}
	/**
	 * Walks at most notiSize entries cyclically from the stored notifNo, skipping those whose app
	 * is installed, and shows the first other one. With 3 entries, notifNo 2 and entry 2
	 * installed: notifNo becomes 3, wraps to 0, entry 0 is shown and 1 is saved. Entries with no
	 * matching AppInfo are always shown; an empty list returns false without touching preferences.
	 */
	public boolean showNextNotificationMsg(){
		boolean bRet = false;
		NotificationInfo info = null;
		int notifNo = Utils.readSharedPreferencesInt("notifNo", 0);
		
		int notiSize = getNotificationInfoList().size();
		if(notiSize!=0){
			for(int i=0; i<notiSize; i++){
				// The wrap also resets a stored position left over from a longer list.
				if(notifNo >= notiSize){
					notifNo = 0;
				}
				info = getNotificationInfoList().get(notifNo);
				bRet = true;
				
				AppInfo appInfo = getAppInfoByAppId(info.getAppID());
				if(appInfo!=null && LBMoreGameApkInstaller.isAppInstalled(appInfo.getPackageName())){
					bRet = false;
					notifNo++;
				}
				
				if(bRet){
					break;
				}
			}
			if(bRet){
				notifNo++;
				Utils.writeSharedPreferencesInt("notifNo", notifNo);
	
				showNotificationMsgDialog(info.getTitle(), info.getContent(), info.getAppUrl());
			}else{
				Utils.LogDebug("lbmoregame all notification apps is installed.");
			}
		}
		return bRet;
	}
	
	/**
	 * Static, so hideNotificationDialog can close it without an instance; at most one dialog is
	 * held at a time.
	 */
	static private Dialog notificationDialog = null;
	private void showNotificationMsgDialog(String title, String msg, final String appUrl){
		// Closes the previous dialog before the reference is replaced.
		hideNotificationDialog();
		
		Context context = Utils.getActivity();
		// The builder marks the dialog not cancelable, so back and outside touches do not close
		// it; the two buttons do, each logging its event.
		notificationDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(context.getResources().getString(R.string.moregame_dialog_playitnow), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.umengEvent("moreGameClickNotif,Play");
						Utils.openURL(appUrl);
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.moregame_dialog_later), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Utils.umengEvent("moreGameClickNotif,No");
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Utils.umengEvent("moreGameClickNotif,Cancel");
					}
				})
				.setCancelable(false)
				.create();
		notificationDialog.show();
		Utils.umengEvent("moreGameShowNotif");
	}
	public static void hideNotificationDialog(){
		if(notificationDialog != null){
			notificationDialog.dismiss();
			notificationDialog = null;
		}
	}
	
	/**
	 * Per shortcut, the "shortCut_" flag drives the step: 0 with the app not installed fetches the
	 * icon and creates the shortcut (flag 1); 1 with the app now installed removes it (flag 2); 2
	 * does nothing. Installed apps with flag 0 never get a shortcut.
	 */
	public void createShortcutOnce(){
		for(final ShortcutInfo cell : shortcutInfoList){
			boolean isInstalled = LBMoreGameApkInstaller.isAppInstalled(cell.getPackageName());
			String shortcutKeyName = "shortCut_"+cell.getAppID();
			int shortCutFlag = Utils.readSharedPreferencesInt(shortcutKeyName, 0);
			if(shortCutFlag > 0){
				if(isInstalled && shortCutFlag == 1){
					Utils.LogDebug("lbmoregame remove shortcut:"+cell.getAppName());
					// The removal reuses the name and VIEW intent given when the shortcut was
					// created, which the launcher matches against.
					Intent intentLauncher = new Intent("android.intent.action.VIEW");
					intentLauncher.setData(Uri.parse(cell.getAppUrl()));
					
					Intent addShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
					addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", cell.getAppName());
					addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intentLauncher);
					addShortcutIntent.putExtra("duplicate", false);
					Utils.getActivity().sendBroadcast(addShortcutIntent);
					Utils.writeSharedPreferencesInt(shortcutKeyName, 2);//2: is uninstalled
				}
			}else{
				if(!isInstalled){
					// Creation waits for the icon and the flag is written only in onCompleted, so
					// a failed fetch leaves 0 and the next call retries.
					cell.getIconBitmap(new GetIconBitmapCallback() {
						@Override
						public void onCompleted(AppInfo data, Bitmap bitmap, boolean isFromCache) {
							Utils.LogDebug("lbmoregame create shortcut:"+data.getAppName());
							
							Intent intentLauncher = new Intent("android.intent.action.VIEW");
							intentLauncher.setData(Uri.parse(data.getAppUrl()));
							
							Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
							addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", data.getAppName());
							addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
							addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intentLauncher);
							addShortcutIntent.putExtra("duplicate", false);
							Utils.getActivity().sendBroadcast(addShortcutIntent);
							String shortcutKeyName = "shortCut_"+data.getAppID();
							Utils.writeSharedPreferencesInt(shortcutKeyName, 1);//1: is installed
						}
						@Override
						public void onFailed(AppInfo data) {
							
						}
					});
				}
			}
		}
	}
	
	/**
	 * Runs backward so remove(i) does not skip the element that follows it; appId must not be
	 * null.
	 */
	private void removeThisAppId(List<? extends AppInfo> list, String appId){
		int size = list.size();
		for(int i=size-1; i>=0; i--){
			if(appId.equals(list.get(i).getAppID())){
				list.remove(i);
			}
		}
	}

}
