/*
 * Downloads ad APKs in a bound service and installs each one when it finishes, while showing one
 * shared notification for the downloads in progress. Callers go through DownloadBinder: init
 * supplies the Context, getApkStatus creates or refreshes a DownloadInfo kept in downloadInfoMap
 * under the appId, and startDownloadApk adds its request to the NoHttp queue. The queue's listener
 * finds the entry again by the integer "what" id, which is DownloadInfo.index, and updates its
 * percent and status. notificationAppNameList holds the names of running downloads, and
 * refreshDownloadNotification rebuilds the notification from it.
 */
package com.fenvabex.sdk.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.fenvabex.lbadsdk.R;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * apk下载管理服务
 *
 */
public class LBAdApkDownloadService extends Service {

    /**
     * Passed to NoHttp.newDownloadQueue in init() when the queue is created.
     */
    private static final int DOWNLOAD_QUEUE_SIZE = 5;
    /**
     * Every download shares this one id, so all running downloads appear in a single notification.
     * onCreate also cancels it to clear one left behind by an earlier process.
     */
    private static final int NOTIFI_ID = 3180;

    /**
     * Init exists only until the first check of the file on disk in initDownloadInfo. After that
     * an entry moves between None, Downloading, DownloadContinue and DownloadCompleted.
     */
    public enum ApkStatus {
        Init, // 初始化
        None, // 没有下载
        DownloadCompleted, // 下载完成
        DownloadContinue, // 下载中断，可继续下载
        Downloading, // 下载中
    }

    /**
     * The same binder instance is returned to every client, so all clients share the same download
     * state.
     */
    private DownloadBinder binder = new DownloadBinder();

    /**
     * Set only through DownloadBinder.init, and used for toasts, installing and notifications. It
     * must be set before any download reaches onStart.
     */
    private Context context;
    private DownloadQueue downloadQueue;
    private String apkPath; // apk存放路径
    /**
     * Keyed by appId. An entry is created once and reused, so the URL and file name from the first
     * getApkStatus call for an appId stay fixed.
     */
    private Map<String, DownloadInfo> downloadInfoMap = new HashMap<String, DownloadInfo>(); // 下载信息
    /**
     * Names of downloads that have started and not yet finished, failed or been cancelled.
     * Duplicate names are kept as separate entries.
     */
    private List<String> notificationAppNameList = new ArrayList<String>();
    /**
     * Built on the first show and then updated in place, so the notification object is reused
     * across refreshes.
     */
    private Notification notification;


    /**
     * Client API of the service. All state lives in the outer service's fields, so each method
     * reads and writes the same maps and list.
     */
    public class DownloadBinder extends Binder {

        /**
         * The "what" in each callback is the DownloadInfo.index given to downloadQueue.add. A
         * value with no matching entry is ignored.
         */
        private DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if (downloadInfo != null) {
                    // Until this point getDownloadPercent reports 0, whatever percent holds.
                    downloadInfo.isConnectOpened = true;
                    showDownloadNotification(downloadInfo.appName);
                }
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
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
                    // Marking the entry completed lets a later getApkStatus report it finished
                    // even before the disk check runs again.
                    downloadInfo.apkStatus = ApkStatus.DownloadCompleted;
                    hideDownloadNotification(downloadInfo.appName);
                    LBAdApkInstaller.installApk(context, filePath, downloadInfo.packageName);

                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if (downloadInfo != null) {
                    hideDownloadNotification(downloadInfo.appName);
                    // Keeps partial progress resumable. For example, an error at 40 percent gives
                    // DownloadContinue, while an error at 0 gives None.
                    downloadInfo.apkStatus = (downloadInfo.percent > 0) ? ApkStatus.DownloadContinue : ApkStatus.None;
                    Toast.makeText(context, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(int what) {
                DownloadInfo downloadInfo = findDownloadInfo(what);
                if (downloadInfo != null) {
                    hideDownloadNotification(downloadInfo.appName);
                    // Removes the partial file, named after the target file with ".nohttp"
                    // appended, so the next status check does not treat it as resumable.
                    File downloadFile = new File(downloadInfo.downloadRequest.getFileDir(), downloadInfo.downloadRequest.getFileName() + ".nohttp");
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }

                    downloadInfo.percent = 0;
                    downloadInfo.apkStatus = ApkStatus.None;
                }
            }
        };

        /**
         * Returns the existing entry for appId or creates one. It then re-reads the file state
         * unless the entry is None or Downloading, so a running download is never reset by a
         * status query.
         */
        private DownloadInfo initDownloadInfo(String appId, String apkUrl, String packageName, String apkFileName) {
            DownloadInfo downloadInfo = downloadInfoMap.get(appId);
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
                // Uses the map size before the put, so the first app gets -1 and the second gets
                // 0. This value is the id the listener later uses to find the entry.
                downloadInfo.index = downloadInfoMap.size() - 1;
                downloadInfo.packageName = packageName;
                downloadInfoMap.put(appId, downloadInfo);

                // The file is named apkFileName + ".apk" in apkPath. The two boolean flags are
                // passed straight to NoHttp's createDownloadRequest.
                downloadInfo.downloadRequest = NoHttp.createDownloadRequest(apkUrl, apkPath, apkFileName + ".apk", true, false);
            }
            if (downloadInfo.apkStatus == ApkStatus.Init || downloadInfo.apkStatus == ApkStatus.DownloadCompleted || downloadInfo.apkStatus == ApkStatus.DownloadContinue) {
                // 1: 可继续下载，2: 已下载完成
                int beforeStatus = downloadInfo.downloadRequest.checkBeforeStatus();
                switch (beforeStatus) {
                    case 1:
                        downloadInfo.apkStatus = ApkStatus.DownloadContinue;
                        break;
                    case 2:
                        downloadInfo.apkStatus = ApkStatus.DownloadCompleted;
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
         * Linear search over all entries by the queue's "what" id. Returns null when no entry has
         * that index.
         */
        private DownloadInfo findDownloadInfo(int index) {
            for (DownloadInfo downloadInfo : downloadInfoMap.values()) {
                if (downloadInfo.index == index) {
                    return downloadInfo;
                }
            }
            return null;
        }

        public void init(Context context) {
            LBAdApkDownloadService.this.context = context;
        }

        /**
         * Must be called before startDownloadApk for an appId, because only this call creates the
         * map entry.
         */
        public ApkStatus getApkStatus(String appId, String apkUrl, String packageName, String apkFileName) {
            DownloadInfo downloadInfo = initDownloadInfo(appId, apkUrl, packageName, apkFileName);
            return downloadInfo.apkStatus;
        }

        /**
         * Does nothing for an unknown appId, or when the entry is Init, Downloading or
         * DownloadCompleted. This prevents the same request from being queued twice.
         */
        public void startDownloadApk(String appId, String appName) {
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if (downloadInfo != null && (downloadInfo.apkStatus == ApkStatus.DownloadContinue || downloadInfo.apkStatus == ApkStatus.None)) {
                downloadInfo.appName = appName;
                // Cleared so that the percent from an earlier attempt is hidden until the new
                // connection reaches onStart.
                downloadInfo.isConnectOpened = false;

                downloadInfo.apkStatus = ApkStatus.Downloading;
                downloadQueue.add(downloadInfo.index, downloadInfo.downloadRequest, downloadListener);
            }
        }

        /**
         * True while any download sits between onStart and its finish, error or cancel callback.
         */
        public boolean haveDownloadingTask() {
            return notificationAppNameList.size() > 0;
        }

        public void cancelDownloadApk(String appId) {
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if (downloadInfo != null) {
                // Resets the entry before cancelling. The onCancel callback then deletes the
                // partial file and resets it again.
                downloadInfo.percent = 0;
                downloadInfo.apkStatus = ApkStatus.None;
                downloadInfo.downloadRequest.cancel(true);
            }
        }

        public void cancelAllDownload() {
            // After onDestroy sets the queue to null, this does nothing.
            if (downloadQueue != null) {
                downloadQueue.cancelAll();
                for (DownloadInfo downloadInfo : downloadInfoMap.values()) {
                    downloadInfo.downloadRequest.cancel(true);
                }
            }
        }

        public int getDownloadPercent(String appId) {
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            // For example, an entry queued but not yet connected returns 0 even if percent still
            // holds 60 from an earlier attempt.
            if (downloadInfo != null && downloadInfo.isConnectOpened) {
                return downloadInfo.percent;
            } else {
                return 0;
            }
        }

        public void installApk(String appId) {
            DownloadInfo downloadInfo = findDownloadInfo(appId);
            if (downloadInfo != null) {
                // Builds the same path the download request writes to: its directory, "/", then
                // its file name.
                String apkFile = downloadInfo.downloadRequest.getFileDir() + "/" + downloadInfo.downloadRequest.getFileName();
                LBAdApkInstaller.installApk(context, apkFile, downloadInfo.packageName);
            }
        }
    }

    /**
     * Runs before any client binds, so the queue and apkPath are ready by the time the binder is
     * used.
     */
    @Override
    public void onCreate() {
        Utils.LogDebug("lbad service oncreate.");
        super.onCreate();
        // 清除之前残留的下载通知
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFI_ID);

        init();
    }

    private void init() {
        Utils.LogDebug("lbad service init.");
        downloadQueue = NoHttp.newDownloadQueue(DOWNLOAD_QUEUE_SIZE);
        apkPath = Utils.getSDCardPath("apk");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Utils.LogDebug("lbad service onstartcommand:" + startId);
        // Asks the system to recreate the service after it is killed. The download map is empty
        // again after that.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Utils.LogDebug("lbad service ondestroy.");
        // Must run before the queue is set to null, because cancelAllDownload skips everything
        // once the queue is null.
        binder.cancelAllDownload();
        downloadQueue = null;
        removeNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Adds the name on each start, so a download that is resumed is listed again.
     */
    private void showDownloadNotification(String appName) {
        notificationAppNameList.add(appName);
        refreshDownloadNotification();
    }

    /**
     * Removes only the first entry with this name and rebuilds the notification. A name that is
     * not in the list changes nothing.
     */
    private void hideDownloadNotification(String appName) {
        int index = notificationAppNameList.indexOf(appName);
        if (index != -1) {
            notificationAppNameList.remove(index);
            refreshDownloadNotification();
        }
    }

    /**
     * For example, with ["A","B"] the title becomes the base title + " 2 " + suffix and the text
     * becomes "A, B". With one name the title has no count. An empty list removes the
     * notification.
     */
    private void refreshDownloadNotification() {
        if (notificationAppNameList.size() != 0) {
            String notifiTitle = context.getResources().getString(R.string.lbad_notifi_title);
            if (notificationAppNameList.size() > 1) {
                notifiTitle += " " + notificationAppNameList.size() + " " + context.getResources().getString(R.string.lbad_notifi_title_suffix);
            }
            String apkNames = "";
            for (int index = 0; index < notificationAppNameList.size(); ++index) {
                if (index == 0) {
                    apkNames = notificationAppNameList.get(index);
                } else {
                    apkNames += ", " + notificationAppNameList.get(index);
                }
            }
            showNotification(notifiTitle, apkNames);
        } else {
            removeNotification();
        }
    }

    /**
     * Tapping the notification opens the host app's launch activity, found from its launch intent,
     * with CLEAR_TOP | SINGLE_TOP.
     */
    private void showNotification(String title, String text) {
        int smallIconId = context.getApplicationInfo().icon;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        String className = launchIntent.getComponent().getClassName();
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        Intent notificationIntent = new Intent(this, clazz);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (notification == null) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(smallIconId);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setContentIntent(pendingIntent);
            notification = builder.getNotification();
            // FLAG_NO_CLEAR keeps the notification from being swiped away while downloads run.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        } else {
            notification.setLatestEventInfo(context, title, text, pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFI_ID, notification);
    }

    /**
     * Cancels the notification only if one has been built. The notification object itself is kept
     * for reuse.
     */
    private void removeNotification() {
        if (notification != null) {
            stopForeground(true);
            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NOTIFI_ID);
        }
    }

    /**
     * Mutable state for one app's download. It is shared between the binder methods and the queue
     * listener through downloadInfoMap.
     */
    public static class DownloadInfo {
        public int index;
        public String packageName;
        public String appName;
        public boolean isConnectOpened;
        public ApkStatus apkStatus = ApkStatus.Init;
        public int percent;
        public DownloadRequest downloadRequest;
    }

}
