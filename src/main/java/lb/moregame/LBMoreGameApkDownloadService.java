/*
 * Runs a bound Android service that downloads APK files through a NoHttp download queue, tracks
 * each app's download state and hands finished files to the installer. Callers go through
 * DownloadBinder: init(Context) stores the context, and getApkStatus creates or refreshes the
 * DownloadInfo for an app id, which startDownloadApk then queues. Queue callbacks find the entry
 * by its integer index, update its status and percent, and add or remove the app name in a shared
 * list. That list drives one ongoing notification whose title counts the active downloads and
 * whose text joins their names.
 */
package lb.moregame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.fenvabex.sdk.moregame.R;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LBMoreGameApkDownloadService extends Service {
	
	public static enum ApkStatus {
		Init,				/**当前Apk状态未知*/
    	None,			    /**当前Apk未下载*/
        DownloadCompleted,	/**当前Apk下载完成*/
        DownloadContinue,	/**当前Apk下载暂停，但是已经有部分数据，可继续下载*/
    	Downloading			/**当前Apk正在下载*/
	}
	
	/**
	 * Mutable per-app record shared by the binder calls and the download listener; index doubles
	 * as the queue's what id, percent holds the last reported progress, and isConnectOpened turns
	 * true in onStart.
	 */
	public static class DownloadInfo {
		public int index;
		public ApkStatus apkStatus = ApkStatus.Init;
		public int percent;
		public String appName;
		public String packageName;
		public DownloadRequest downloadRequest;
		public boolean isConnectOpened;
	}
	
	public class DownloadBinder extends Binder {
		
		/**
		 * One listener serves every request; each callback maps its what argument back to an entry
		 * through findDownloadInfo(int) and ignores ids with no entry.
		 */
		private DownloadListener downloadListener = new DownloadListener() {
			@Override
			public void onStart(int what, boolean isResume, long beforeLength, Headers responseHeaders, long allCount) {
				DownloadInfo downloadInfo = findDownloadInfo(what);
				if (downloadInfo != null) {
					downloadInfo.isConnectOpened = true;
					// Adding the name also makes haveDownloadingTask return true until a finish,
					// error or cancel callback removes it.
					showDownloadNotification(downloadInfo.appName);
				}
			}
			@Override
			public void onProgress(int what, int progress, long downCount) {
				DownloadInfo downloadInfo = findDownloadInfo(what);
				if (downloadInfo != null) {
					downloadInfo.percent = progress;
				}
			}
			@Override
			public void onFinish(int what, String filePath) {
				DownloadInfo downloadInfo = findDownloadInfo(what);
				if (downloadInfo != null) {
					downloadInfo.percent = 100;
					downloadInfo.apkStatus = ApkStatus.DownloadCompleted;
					hideDownloadNotification(downloadInfo.appName);

					// Installs at once from the path the queue reports, using the context set
					// through init(Context).
					LBMoreGameApkInstaller.installApk(context, filePath, downloadInfo.packageName);
				}
			}
			@Override
			public void onDownloadError(int what, Exception exception) {
				DownloadInfo downloadInfo = findDownloadInfo(what);
				if (downloadInfo != null) {
					hideDownloadNotification(downloadInfo.appName);
					// Some progress, say 37 percent, leaves a resumable DownloadContinue; zero
					// progress falls back to None; startDownloadApk accepts both.
					downloadInfo.apkStatus = downloadInfo.percent > 0 ? ApkStatus.DownloadContinue : ApkStatus.None;
					Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onCancel(int what) {
				DownloadInfo downloadInfo = findDownloadInfo(what);
				if (downloadInfo != null) {
					hideDownloadNotification(downloadInfo.appName);
					// Deletes the file named after the target plus .nohttp in the request's
					// directory, then zeroes progress so the entry restarts from None.
					File file = new File(downloadInfo.downloadRequest.getFileDir(), downloadInfo.downloadRequest.getFileName() + ".nohttp");
					if (file.exists()) {
						file.delete();
					}
					downloadInfo.percent = 0;
					downloadInfo.apkStatus = ApkStatus.None;
				}
			}
		};
		
		/**
		 * Creates the entry the first time an app id is seen; later calls with the same id reuse
		 * the stored request and ignore the new url, package and file name.
		 */
		private DownloadInfo initDownloadInfo(String appId, String apkUrl, String packageName, String pathAndFileName) {			
			DownloadInfo downloadInfo = downloadInfoMap.get(appId); 
			if (downloadInfo == null) {
				downloadInfo = new DownloadInfo();
				// Read before the put, so the first app gets -1, the second 0 and the third 1; the
				// map never shrinks here, so each index stays unique.
				downloadInfo.index = downloadInfoMap.size() - 1;
				downloadInfo.packageName = packageName;
				
				downloadInfoMap.put(appId, downloadInfo);
				
				// Saves into apkPath, which init() sets during onCreate, under the given name with
				// .apk appended.
				downloadInfo.downloadRequest = NoHttp.createDownloadRequest(apkUrl, apkPath, pathAndFileName + ".apk", true, false);
			}
			
			// None and Downloading are kept as they are; the other states are checked again
			// against what the request finds before it starts.
			if (downloadInfo.apkStatus == ApkStatus.Init || 
				downloadInfo.apkStatus == ApkStatus.DownloadCompleted || 
				downloadInfo.apkStatus == ApkStatus.DownloadContinue) {
				// The request's own check maps 2 to DownloadCompleted, 1 to DownloadContinue and
				// any other value to None.
				switch (downloadInfo.downloadRequest.checkBeforeStatus()) {
				case 2:
					downloadInfo.apkStatus = ApkStatus.DownloadCompleted;
					break;
				case 1:
					downloadInfo.apkStatus = ApkStatus.DownloadContinue;
					break;
				default:
					downloadInfo.apkStatus = ApkStatus.None;
					break;
				}
			}
			
			return downloadInfo;
		}
		
		private DownloadInfo findDownloadInfo(String appId) {
			return downloadInfoMap.get(appId);
		}
		
		/**
		 * Linear scan over all entries; returns null when no entry has that index.
		 */
		private DownloadInfo findDownloadInfo(int index) {
			DownloadInfo downloadInfo = null;
			
			for (Iterator<DownloadInfo> it = downloadInfoMap.values().iterator(); it.hasNext();) {
				downloadInfo = it.next();
				if (downloadInfo.index == index) {
					return downloadInfo;
				}
			}
			
			return null;
		}
		
		/**
		 * Must run before any download callback or notification, since both read this context.
		 */
		public void init(Context context) {
			LBMoreGameApkDownloadService.this.context = context;
		}
		
		/**
		 * 参数给定下载的apk信息，返回给定应用的apk下载状态
		 */
		public ApkStatus getApkStatus(String appId, String apkUrl, String packageName, String pathAndFileName) {
			// Call this before startDownloadApk, because only this path creates the entry the
			// start method looks up.
			DownloadInfo downloadInfo = initDownloadInfo(appId, apkUrl, packageName, pathAndFileName);
			return downloadInfo.apkStatus;
		}
		
		/**
		 * 开始下载apk
		 * @param appId 当前要下载的应用ID
		 * @param appName 当前要下载的应用名称
		 */
		public void startDownloadApk(String appId, String appName) {
			// Queues nothing for unknown ids or for entries that are Downloading or
			// DownloadCompleted.
			DownloadInfo downloadInfo = findDownloadInfo(appId);
			if (downloadInfo != null && 
				(downloadInfo.apkStatus == ApkStatus.DownloadContinue || 
				 downloadInfo.apkStatus == ApkStatus.None)) {
				downloadInfo.appName = appName;
				// Reset so getDownloadPercent reports 0 until the new connection's onStart, not
				// the percent of an earlier try.
				downloadInfo.isConnectOpened = false;
				downloadInfo.apkStatus = ApkStatus.Downloading;
				downloadQueue.add(downloadInfo.index, downloadInfo.downloadRequest, downloadListener);
			}
		}
		
		/**
		 * 当前是否有应用在下载
		 */
		public boolean haveDownloadingTask() {
			// Counts only names added in onStart and not yet removed, so a queued request whose
			// connection has not opened does not count.
			return notificationAppNameList.size() > 0;
		}
		
		/**
		 * 取消apk下载
		 * @param appId 当前要取消下载的应用ID
		 */
		public void cancelDownloadApk(String appId) {
			DownloadInfo downloadInfo = findDownloadInfo(appId);
			if (downloadInfo != null) {
				downloadInfo.percent = 0;
				downloadInfo.apkStatus = ApkStatus.None;
				// Status and percent are reset here directly, without waiting for onCancel.
				downloadInfo.downloadRequest.cancel(true);
			}
		}
		
		/**
		 * 取消所有下载任务
		 */
		public void cancelAllDownload() {
			// Does nothing once onDestroy has cleared the queue.
			if (downloadQueue != null) {
				downloadQueue.cancelAll();
				
				DownloadInfo downloadInfo;
				// Cancels every stored request as well, whatever its status.
				for (Iterator<DownloadInfo> it = downloadInfoMap.values().iterator(); it.hasNext();) {
					downloadInfo = it.next();
					downloadInfo.downloadRequest.cancel(true);
				}
			}
		}
		
		/**
		 * 获取apk下载百分比
		 * @param appId 当前需要获取下载百分比的应用ID
		 */
		public int getDownloadPercent(String appId) {
			int percent = 0;
			
			DownloadInfo downloadInfo = findDownloadInfo(appId);
			// Returns 0 for unknown apps and before the connection opens; a retry that resumes at
			// 60 percent still reads 0 until onStart.
			if (downloadInfo != null && downloadInfo.isConnectOpened) {
				percent = downloadInfo.percent;
			}
			
			return percent;
		}
		
		/**
		 * 安装给定应用的apk
		 */
		public void installApk(String appId) {
			DownloadInfo downloadInfo = findDownloadInfo(appId);
			if (downloadInfo != null) {
				// Rebuilds the path from the request's directory and file name, so the file exists
				// only once the status is DownloadCompleted.
				String pathAndFile = downloadInfo.downloadRequest.getFileDir() + "/" + downloadInfo.downloadRequest.getFileName();
				LBMoreGameApkInstaller.installApk(context, pathAndFile, downloadInfo.packageName);
			}
		}
	}
	
	private Context context;
	private String apkPath;
	
	/**
	 * One shared id, so every download updates the same notification.
	 */
	private static final int NOTIFI_ID = 3105;
	private Notification notification;
	
	private DownloadBinder binder = new DownloadBinder();
	private DownloadQueue downloadQueue;
	private static final int DOWNLOAD_QUEUE_SIZE = 5;
	private Map<String, DownloadInfo> downloadInfoMap = new HashMap<String, DownloadInfo>();
	/**
	 * Names of apps with an open connection, in start order; a name may appear more than once.
	 */
	private List<String> notificationAppNameList = new ArrayList<String>();
	
	@Override
	public void onCreate() {
		Utils.LogDebug("lbmoregame service oncreate.");
		super.onCreate();

		NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification left under this id, since it was posted with FLAG_NO_CLEAR.
		nm.cancel(NOTIFI_ID);
		
		init();	
	}
	
	/**
	 * Sets up the queue and apkPath, which every binder call after onBind relies on.
	 */
	private void init() {
		Utils.LogDebug("lbmoregame service init.");
		downloadQueue = NoHttp.newDownloadQueue(DOWNLOAD_QUEUE_SIZE);
		apkPath = Utils.getSDCardPath("apk");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Utils.LogDebug("lbmoregame service onstartcommand:" + startId);
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Utils.LogDebug("lbmoregame service ondestroy.");
		// Must run before the queue is nulled, because cancelAllDownload skips everything when the
		// queue is null.
		binder.cancelAllDownload();
		downloadQueue = null;		
		removeNotification();
		
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	private void showDownloadNotification(String appName) {
		notificationAppNameList.add(appName);
		refreshDownloadNotification();
	}
	
	private void hideDownloadNotification(String appName) {
		// indexOf finds the first match, so when two entries share a name one callback removes
		// only one of them.
		int index = notificationAppNameList.indexOf(appName);
		if (index != -1) {
			notificationAppNameList.remove(index);
			refreshDownloadNotification();
		}
	}
	
	private void refreshDownloadNotification() {
		if (notificationAppNameList.size() != 0) {
			String notiTitle = null;
			String notiContent = "";
			
			notiTitle = context.getResources().getString(R.string.moregame_notifi_title);
			// With names A and B the title becomes the base title, then 2, then the suffix, and
			// the text reads A, B; a single name keeps the plain title.
			if (notificationAppNameList.size() > 1) {
				notiTitle += " " + notificationAppNameList.size() + " " + context.getResources().getString(R.string.moregame_notifi_title_suffix);
			}
			
			for (int i = 0; i < notificationAppNameList.size(); ++i) {
				if (i == 0) {
					notiContent = notificationAppNameList.get(i);
				}
				else {
					notiContent += ", " + notificationAppNameList.get(i);
				}
			}
			
			showNotification(notiTitle, notiContent);			
		}
		else {
			removeNotification();
		}
	}
	
	private void showNotification(String title, String body) {
		int icon = context.getApplicationInfo().icon;
		
		// 获取当前Activity
		String packageName = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		String className = launchIntent.getComponent().getClassName();
		Class<?> activityClass = null;
        try {
            activityClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        
        // 设置PendingIntent，方便手机状态条显示的时候可以接收到用户的操作
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("openMoreGame", true);
        // These flags bring an existing launch activity to the top instead of stacking a new one,
        // and the intent carries openMoreGame set to true.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Built once; later refreshes only replace the title, text and intent, and FLAG_NO_CLEAR
		// stops the user from swiping it away.
		if (notification == null) {
			Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(body)
				.setContentIntent(pendingIntent);
			notification = builder.getNotification();
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}
		else {
			notification.setLatestEventInfo(context, title, body, pendingIntent);
		}
		
		NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		nm.notify(NOTIFI_ID, notification);
	}
	
	private void removeNotification() {
		// Does nothing if no notification was ever built; the built object is kept and reused by
		// the next show.
		if (notification != null) {
			stopForeground(true);
			NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(NOTIFI_ID);
		}
	}
}
