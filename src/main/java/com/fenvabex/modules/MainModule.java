/*
 * Connects the native game layer to the Android activity. The native side sends integer tags with
 * string payloads: onReceiveCppMessage turns them into UI actions such as dialogs, web pages,
 * mail, video, camera, vibration, permission requests and saving images to the gallery.
 * onReceiveCppMessageAndReturn answers device, app and network queries with strings. Replies go
 * back through WJUtils.sendMessageToCpp, with tag -1 for dialog choices and dedicated tags such as
 * 6002, 90, 76 or 109 for other results. onActivityCreate must run before any UI tag, because it
 * captures the activity, lays an overlay frame over the game view and fills deviceId; a private
 * HandlerThread runs media-store writes and one device-id lookup off the main thread until
 * onActivityDestroy stops it.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvabex.MyApplication;
import com.fenvabex.R;
import com.fenvabex.api.InitializeApi;
import com.fenvabex.dialog.GiftCodeDialogFragment;
import com.fenvabex.dialog.WebDialogFragment;
import com.fenvabex.dialog.XDialog;
import com.fenvabex.libcamera.ICameraToGameCallBack;
import com.fenvabex.libcamera.FenvabexCamera;
import com.fenvabex.libpromo.utils.DownloadUtils;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.provider.GameFileProvider;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.NetworkUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.view.CopyrightView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Module with priority 1000. It owns the activity reference, the overlay frame, the dialogs it has
 * shown and a background worker; each is created in the constructor or in onActivityCreate.
 */
@ModulePriority(1000)
public class MainModule implements IModule {
    /**
     * Set in onActivityCreate from the provider and null before that, so every dialog, fragment
     * and view path depends on that call having run.
     */
    private Activity activity;
    private ModuleProvider moduleProvider;
    private MyApplication application;
    /**
     * Read once from manifest meta-data in the constructor. It decides whether the splash hides
     * itself after five seconds and whether a splash is shown at all when GameUtils.isUnityGame()
     * is true.
     */
    private boolean isHCGProject;
    private boolean needShowSplashPage;

    /**
     * Created by showSplashView and left null when no splash is shown; hideSplashView checks for
     * that null.
     */
    private CopyrightView mCopyrightView;
    /**
     * Holds the latest player created by playVideo; the resume, pause and destroy callbacks act
     * only on this one.
     */
    private WJMoviePlayer moviePlayer;
    private ViewGroup mRootViewGroup;
    /**
     * Returns the overlay frame built in onActivityCreate, or null before that call; the cast
     * holds because only a RelativeLayout is ever assigned to mRootViewGroup.
     */
    public RelativeLayout getSdkFrameView() {
        return (RelativeLayout) mRootViewGroup;
    }

    /**
     * Dialogs kept under their native tag so they can be dismissed or reused later: 9 holds the
     * progress dialog, 3, 7 and 27 the last alert of each kind, and 16 the exit dialog. A new
     * dialog under the same tag replaces the stored reference without dismissing the old one.
     */
    private Map<Integer, Dialog> dialogMap = new HashMap<>();
    /**
     * Volatile because initDeviceId may write it from the worker thread while tags 65 and 105 read
     * it on another; it reads as an empty string until that write lands.
     */
    private volatile String deviceId = "";

    /**
     * When true, tag 16 shows nothing here, and exit handling is left to the caller that set it.
     */
    private boolean useCustomExitWindow;

    /**
     * Tag of the native request that opened the camera. It is copied from WJUtils.tag when tag 30
     * arrives, so the photo path goes back to that same request.
     */
    private int cameraTag;

    /**
     * Returns the saved photo path to the native side with tag -1 and the remembered cameraTag.
     */
    private ICameraToGameCallBack mCameraToGameCallBack = new ICameraToGameCallBack() {
        @Override
        public void onSuccess(String path) {
            WJUtils.sendMessageToCpp(-1, cameraTag, path);
        }
    };

    private InitializeApi initializeApi;
    /**
     * Background thread for work that must not block the UI; it is started in the constructor and
     * quit in onActivityDestroy.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    /**
     * Starts the worker thread at once so workHandler is usable before any activity exists.
     * ModuleProvider.get() must already hold the application here, since its reference is copied
     * now and used by every later method.
     */
    public MainModule() {
        workThread = new HandlerThread("GameMainModule-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        moduleProvider = ModuleProvider.get();
        application = moduleProvider.application;
        isHCGProject = MetaDataUtils.getBooleanValue("hcg_project");
        needShowSplashPage = MetaDataUtils.getBooleanValue("needShowSplashPage");
        initializeApi = new InitializeApi();
    }

    public void setUseCustomExitWindow(boolean useCustomExitWindow) {
        this.useCustomExitWindow = useCustomExitWindow;
    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onActivityCreate() {
        if (GameUtils.isUnityGame()) {
            Log.d("WJUtilsAndroid", "start...for Unity.");
        } else {
            Log.d("WJUtilsAndroid", "start...for Cocos.");
        }

        // The first child of the content view is assumed to be a FrameLayout; the overlay is added
        // inside it so SDK views draw above the game surface.
        activity = moduleProvider.activity;
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout unityView = (FrameLayout) contentView.getChildAt(0);
        RelativeLayout sdkFrameView = new RelativeLayout(activity);
        sdkFrameView.setTag("view_frame");
        sdkFrameView.setId(R.id.sdk_frame);
        sdkFrameView.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        unityView.addView(sdkFrameView);
        // May replace the full-size MATCH_PARENT params set above with a centered, fixed-size box.
        adapterScreen(sdkFrameView);
        showSplashView(sdkFrameView);
        // Assigned last; playVideo adds its player to this frame, so tag 90 depends on this line
        // having run.
        mRootViewGroup = sdkFrameView;

        DownloadUtils.cleanUpDownloadDic();

        // Startup requests. Tags 151 and 148 later return whatever initializeApi holds in its
        // fields at the moment they are asked.
        initializeApi.requestProductInfo();
        initializeApi.requestReviewStatus();
        initializeApi.requestPraiseRewardedParam();

        // The update check is delayed five seconds on the main handler after the activity is
        // created.
        application.getMainHandler().postDelayed(() -> {
            initializeApi.checkUpdate();
        }, 5000);

        FenvabexCamera.getInstance().init(activity);

        // Fills deviceId; on some channels the value arrives later from the worker thread.
        initDeviceId();
    }

    /**
     * Example: needShowSplashPage true and isHCGProject false on a game where isUnityGame() is
     * false shows the view and plays the title sound, and the view stays until tag 14 hides it.
     * With isHCGProject true it hides itself after 5000 ms and no sound plays.
     */
    private void showSplashView(ViewGroup viewGroup) {
        if (!needShowSplashPage) {
            return;
        }
        if (GameUtils.isUnityGame() && !isHCGProject) {
            return;
        }
        mCopyrightView = new CopyrightView(activity, viewGroup);
        mCopyrightView.show();
        if (isHCGProject) {
            application.getMainHandler().postDelayed(mCopyrightView::hide, 5000);
        } else {
            playFenvabexSound();
        }
    }

    private void hideSplashView() {
        if (mCopyrightView != null) {
            mCopyrightView.hide();
        }
    }

    @Override
    public void onActivityResume() {
        if (moviePlayer != null) {
            moviePlayer.resume();
        }
    }

    @Override
    public void onActivityPause() {
        if (moviePlayer != null) {
            moviePlayer.pause();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Dismisses every stored dialog before clearing the map, so none stays attached to a
        // window that is going away.
        for (Dialog dialog : dialogMap.values()) {
            dialog.dismiss();
        }
        dialogMap.clear();

        if (moviePlayer != null) {
            moviePlayer.releasePlayer();
        }

        // Drops pending worker tasks, such as a media-store write or a device-id lookup, then
        // quits the looper; posts to workHandler after this point are not run.
        workHandler.removeCallbacksAndMessages(null);
        workThread.quit();

        FenvabexTracking.destroy();

        FenvabexCamera.getInstance().destory();

        // Tells the native layer, with tag 16 and value 0, that the activity is gone.
        WJUtils.sendMessageToCpp(16, 0, "");
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Dispatches one native request by tag. The payload format depends on the tag, and tags not
     * listed are ignored. Results are not returned; they go back later through
     * WJUtils.sendMessageToCpp.
     */
    @Override
    public void onReceiveCppMessage(int tag, String value) {
        switch (tag) {
            case 1:
                GameUtils.openUrl(activity, value);
                break;

            case 2:
                sendMessageToApp(tag, value);
                break;

            // Tags 3 and 27 share showDialog, which picks the buttons and reply codes from the
            // tag.
            case 3:
            case 27:
                showDialog(tag, value);
                break;

            case 4:
                Toast.makeText(application, value, Toast.LENGTH_LONG).show();
                break;

            // Closes the splash shown by showSplashView, if one exists.
            case 14:
                hideSplashView();
                break;

            case 43:
                sendUmengEvent(value);
                break;

            // Tags 6 and 17 carry a local image path to copy into the device gallery.
            case 6:
            case 17:
                scanMediaFile(value);
                break;
            case 90:
                playVideo(value);
                break;
            case 29:
            case 63:
            case 75:
                showWebViewDialog(tag, value);
                break;

            // Reuses this dispatcher. Result 1 opens the tag 9 progress dialog with the verifying
            // text, result 2 closes it and reports tag 109, and result 3 only closes it.
            case 108:
                GiftCodeDialogFragment.show(activity.getFragmentManager(), result -> {
                    if (result == 1) {
                        onReceiveCppMessage(9, application.getString(R.string.game_api_gift_code_verifying));
                    } else if (result == 2) {
                        onReceiveCppMessage(10, "");
                        WJUtils.sendMessageToCpp(109, "");
                    } else if (result == 3) {
                        onReceiveCppMessage(10, "");
                    }
                });
                break;

            case 117:
                vibrateDevice();
                break;

            case 133:
                impactFeedback(value);
                break;

            // The payload is a comma-separated list of permission names; an empty value returns
            // without ever sending a 6002 reply.
            case 6001:
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                requestPermission(value);
                break;

            case 16:
                if (!useCustomExitWindow) {
                    showDefaultExitWindow();
                }
                break;

            case 8:
                sendMessageToApp(8, value);
                break;
            // Tag 22 does nothing on the GOOGLE_PLAY channel; elsewhere it passes ignoreVersion
            // false, so all rating gates apply. Tag 23 passes true and shows the dialog whenever
            // the params parse.
            case 22:
                if (!application.currentChannel.equals("GOOGLE_PLAY")) {
                    showRateDialog(value, tag == 23);
                }
                break;
            case 23:
                showRateDialog(value, tag == 23);
                break;
            // Records the requesting tag before opening the camera, so the asynchronous callback
            // can answer it.
            case 30:
                cameraTag = WJUtils.tag;
                FenvabexCamera.getInstance().showCamera(value, mCameraToGameCallBack);
                break;

            case 7:
            case 9:
                showDialog(tag, value);
                break;

            // Tag 10 only closes the tag 9 progress dialog; the dialog object stays in dialogMap
            // until it is replaced or the activity is destroyed.
            case 10:
                dismissDialog(9);
                break;

            default:
                break;
        }
    }

    /**
     * Answers a native query at once with a string; unknown tags return null. Some tags share an
     * answer: 65 and 105, 5 and 40, 67 and 112, and 32 and 38.
     */
    @Override
    public String onReceiveCppMessageAndReturn(int tag, String value) {
        switch (tag) {
            case 65:
            case 105:
                // Empty until initDeviceId has stored a value.
                return deviceId;
            case 66:
                // A fixed string is returned; no hardware address is read.
                return "02:00:00:00:00:00";
            case 64: {
                return NetworkUtils.isInternetConnected() ? "Y" : "N";
            }
            case 104: {
                return NetworkUtils.isWIFIConnected() ? "Y" : "N";
            }
            case 107: {
                return Build.MANUFACTURER + "|" + Build.MODEL;
            }
            case 18: {
                return application.versionName;
            }
            case 72: {
                return Build.VERSION.RELEASE;
            }
            case 33:
                return "Android";

            case 5:
            case 40: {
                // External app files under "game"; an empty string comes back when
                // getExternalFilesDir returns null, for example when shared storage is
                // unavailable.
                File dir = application.getExternalFilesDir("game");
                return (dir != null) ? dir.getAbsolutePath() : "";
            }
            case 32:
            case 38:
                return "0";
            case 112: {
                return null != OpenUDID_manager.getOpenUDID() ? OpenUDID_manager.getOpenUDID() : "";
            }
            case 113:
                return Locale.getDefault().toString();
            case 26:
                return Build.MODEL;
            case 106:
                return "Android " + Build.VERSION.RELEASE;
            case 67:
                return null != OpenUDID_manager.getOpenUDID() ? OpenUDID_manager.getOpenUDID() : "";
            case 131:
                // Example: a default locale that prints as en_US becomes en-US.
                return Locale.getDefault().toString().replaceAll("_", "-");

            case 126:
                return application.getCurrentChannel();
            case 73:
                return application.getPackageName();
            case 80:
                // Whole seconds since boot, including deep sleep; 125999 ms gives 125.
                return String.valueOf(SystemClock.elapsedRealtime() / 1000);
            case 111:
                return TimeZone.getDefault().getDisplayName();
            case 77:
                // Concatenation of the hex forms of every signing certificate of this package.
                return getApkSignatures();
            case 78:
                return application.getCurrentUmengChannel();

            case 114:
                // The value is a string resource name, resolved in this app's package.
                return getStringResourceByName(value);
            case 147:
                // The player-prefs key names, joined into one string.
                return getGameSPAllKey();
            case 28:
                // The value has the form "dir|suffix"; see getSpecifiedAssetsDirFiles.
                return getSpecifiedAssetsDirFiles(value);

            case 151:
                return initializeApi.reviewStatus;
            case 148:
                return initializeApi.praiseRewardedParam;
            case 6000: {
                // Comma-separated permission names, answered Y or N from
                // PermissionUtils.hasPermissions over the whole list.
                return PermissionUtils.hasPermissions(application, value.split(",")) ? "Y" : "N";
            }
            default:
                return null;
        }
    }

    private void sendUmengEvent(String value) {

    }

    /**
     * The exit dialog is built once and cached under tag 16. A later tag 16 reuses it, and does
     * nothing if it is already showing, so repeated back presses never stack dialogs.
     */
    private void showDefaultExitWindow() {
        Dialog exitDialog = dialogMap.get(16);
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                return;
            }
        } else {
            exitDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.game_api_exit_game_title)
                .setMessage(R.string.game_api_exit_game_message)
                .setPositiveButton(R.string.game_api_yes, (dialog, which) -> {
                    // Informs the native side with tag 16 before AppHelper ends the app.
                    WJUtils.sendMessageToCpp(16, "");
                    AppHelper.exitApp();
                })
                .setNegativeButton(R.string.game_api_no, (dialog, which) -> {

                })
                .setCancelable(false)
                .create();
            dialogMap.put(16, exitDialog);
        }
        exitDialog.show();
        GameUtils.hideWindowNavigationBar(exitDialog.getWindow());
    }

    /**
     * Runs a runtime request for the given comma-separated permissions and reports the result to
     * the native side with tag 6002: Y when granted, N when denied. A permission the user has
     * denied permanently is routed to the settings dialog instead of failing at once.
     */
    private void requestPermission(String msg) {
        String[] permissions = msg.split(",");
        PermissionUtils.with(activity).runtime()
            .permission(permissions)
            .rationale(new RuntimeDefaultRationale())
            .onGranted(grantedPermissions -> requestPermissionSuccess())
            .onDenied(deniedPermissions -> {
                if (PermissionUtils.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                    showSettingDialog(activity, deniedPermissions);
                } else {
                    requestPermissionFailed();
                }
            }).start();
    }
    
    /**
     * Shows the permanently denied permissions by readable name and offers the system settings
     * screen. On return from settings it checks again and reports 6002 Y or N; Cancel reports N at
     * once.
     */
    private void showSettingDialog(Activity context, List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String permissionNamesMsg2Sep = context.getString(R.string.dialog_rationale_msg2_sep);
        StringBuilder sb = new StringBuilder();
        for (String permissionName : permissionNames) {
            // The separator goes only between names; for two names A and B the result is A,
            // separator, B.
            if (sb.length() > 0) {
                sb.append(permissionNamesMsg2Sep);
            }
            sb.append(permissionName);
        }
        String message = context.getResources().getString(R.string.dialog_rationale_setting_msg2, sb.toString());
        Dialog dialog = new AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.dialog_button_setting, (dialogInterface, which) -> PermissionUtils.with(context).runtime()
                .setting()
                .onComeback(() -> {
                    // Checks the permissions again after the user returns from settings, since the
                    // grant may have changed there.
                    if (PermissionUtils.hasPermissions(context, permissions.toArray(new String[0]))) {
                        requestPermissionSuccess();
                    } else {
                        requestPermissionFailed();
                    }
                }).start())
            .setNegativeButton(R.string.dialog_button_cancel, (dialogInterface, which) -> requestPermissionFailed())
            .show();

        GameUtils.hideWindowNavigationBar(dialog.getWindow());
    }

    private void requestPermissionSuccess() {
        WJUtils.sendMessageToCpp(6002, "Y");
    }

    private void requestPermissionFailed() {
        WJUtils.sendMessageToCpp(6002, "N");
    }

    /**
     * Expects comma-separated params where index 2 is the store URL and index 3 is a flag; indexes
     * 0 and 1 are not read here. Fewer than four fields, or a null value, logs a warning and shows
     * nothing.
     */
    private void showRateDialog(String params, boolean ignoreVersion) {
        String storeUrl;
        boolean storeAppVersion;
        try {
            String[] messages = params.split(",");
            storeUrl = messages[2];
            // Flag "1" makes a rating count only for the version it was given on; any other value
            // makes one rating count for every version.
            storeAppVersion = "1".equals(messages[3]);
        } catch (Exception e) {
            Log.w("WJUtilsAndroid", "show Rate Dialog  (param parser exception).");
            return;
        }
        String clientVersion = application.versionName;
        if (!ignoreVersion) {
            String isRated = SPUtils.getInstance().getString("is_rated", null);
            // Example: is_rated holds "1.2". With flag 1 the prompt may appear again on version
            // 1.3. With flag 0 any stored value, whatever the version, blocks it.
            if (storeAppVersion) {
                if (clientVersion.equals(isRated)) {
                    Log.w("WJUtilsAndroid", "show Rate Dialog  (already rated).");
                    return;
                }
            } else if (isRated != null) {
                Log.w("WJUtilsAndroid", "show Rate Dialog  (already rated).");
                return;
            }

            if (SPUtils.getInstance().getBoolean("rate_declined", false)) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show declined).");
                return;
            }

            // The count is saved only while below 3, so the stored value stops at 2 and every
            // later call computes 3. The first and second requests are therefore always skipped,
            // and the third and later requests pass this gate.
            int rateCount = SPUtils.getInstance().getInt("rate_count", 0);
            rateCount = rateCount + 1;
            if (rateCount < 3) {
                SPUtils.getInstance().put("rate_count", rateCount);
            }

            // The first request stores the current time, so the dialog can appear only once a day
            // has passed since then. The Later button resets this time.
            long rateLaterDate = SPUtils.getInstance().getLong("rate_later", 0);
            if (rateLaterDate == 0) {
                rateLaterDate = System.currentTimeMillis();
                SPUtils.getInstance().put("rate_later", rateLaterDate);
            }

            // 24 × 60 × 60 × 1000 = 86,400,000 ms; the product fits in an int before it is widened
            // to long.
            long oneDayMillisSec = 24 * 60 * 60 * 1000;
            if (System.currentTimeMillis() - rateLaterDate < oneDayMillisSec) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show later).");
                return;
            }
            if (rateCount < 3) {
                Log.w("WJUtilsAndroid", "show Rate Dialog (show next time).");
                return;
            }
        }

        // Rate now stores the current version as is_rated and opens the store; Later restarts the
        // one-day wait; No thanks sets rate_declined, which blocks every later request that does
        // not ignore the version.
        AlertDialog ad = new AlertDialog.Builder(activity)
            .setMessage(R.string.game_api_rate_message)
            .setPositiveButton(R.string.game_api_rate_now, (dialog, which) -> {
                SPUtils.getInstance().put("is_rated", clientVersion);
                GameUtils.openUrl(activity, storeUrl);
            })
            .setNeutralButton(R.string.game_api_rate_later, (dialog, which) -> SPUtils.getInstance().put("rate_later", System.currentTimeMillis()))
            .setNegativeButton(R.string.game_api_rate_no_thanks, (dialog, which) -> SPUtils.getInstance().put("rate_declined", true))
            .show();

        GameUtils.hideWindowNavigationBar(ad.getWindow());
    }

    /**
     * Only dismisses the dialog; the entry stays in dialogMap. A missing tag or a hidden dialog is
     * a no-op.
     */
    private void dismissDialog(int tag) {
        Dialog dialog = dialogMap.get(tag);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Copies an existing image file into the shared gallery. On Android 10 and later it writes
     * through MediaStore on the worker thread with no permission request. Below that it first
     * obtains WRITE_EXTERNAL_STORAGE and then uses scanMediaFileLowerApi. A missing file only logs
     * a warning.
     */
    private void scanMediaFile(String value) {
        File imageFile = new File(value);
        if (!imageFile.exists()) {
            Log.w("WJUtilsAndroid", "scan image imageFile failed. imageFile is not exists. " + value);
            return;
        }

        final ContentResolver contentResolver = application.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            workHandler.post(() -> {
                ContentValues imageValues = new ContentValues();
                imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
                imageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                imageValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // IS_PENDING 1 keeps the new item hidden from other apps until the bytes are
                // written and the flag is cleared below.
                imageValues.put(MediaStore.Images.Media.IS_PENDING, 1);

                Uri itemUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), imageValues);
                // A failed insert leaves nothing behind, so the task simply returns with no
                // message.
                if (itemUri == null) {
                    return;
                }
                try (ParcelFileDescriptor fd = contentResolver.openFileDescriptor(itemUri, "w", null)) {
                    if (fd == null) {
                        Log.w("zys", "scan image imageFile failed. ParcelFileDescriptor is null.");
                        return;
                    }
                    FileDescriptor fileDescriptor = fd.getFileDescriptor();
                    FileOutputStream outputStream = new FileOutputStream(fileDescriptor);
                    // The file is decoded and re-encoded as JPEG at quality 100 rather than copied
                    // byte for byte; a file that cannot be decoded goes to the IOException path.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (bitmap == null) {
                        throw new IOException("Decode bitmap failed.");
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On any write or decode failure the half-made pending item is removed, so no
                    // empty entry shows up in the gallery.
                    contentResolver.delete(itemUri, null, null);
                    return;
                }

                // Clearing IS_PENDING publishes the finished item; only after that is the success
                // toast shown.
                imageValues.clear();
                imageValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentResolver.update(itemUri, imageValues, null, null);

                Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
                Log.d("WJUtilsAndroid", "androidQ save to album complete " + itemUri);
            });
            return;
        }

        PermissionUtils.with(application).runtime()
            .permission(WRITE_EXTERNAL_STORAGE)
            .rationale((context, permissions, executor) -> {
                Dialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_rationale_title)
                    .setMessage(R.string.permission_rationale_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.game_api_ok, (dialogInterface, which) -> executor.execute())
                    .setNegativeButton(R.string.game_api_cancel, (dialogInterface, which) -> {
                        executor.cancel();
                        Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    })
                    .show();
                GameUtils.hideWindowNavigationBar(dialog.getWindow());
            })
            .onGranted(data -> {
                scanMediaFileLowerApi(imageFile);
            })
            .onDenied((List<String> data) -> {
                // A permission the user has denied permanently, or a denial of this permission on
                // devices whose manufacturer name contains a certain string, leads to a settings
                // dialog. Any other denial ends with no message.
                if (PermissionUtils.hasAlwaysDeniedPermission(activity, data) ||
                    Build.MANUFACTURER.toLowerCase().contains("vivo") && data.contains(WRITE_EXTERNAL_STORAGE)) {
                    Dialog dialog = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(R.string.permission_rationale_title)
                        .setMessage(R.string.permission_setting_message)
                        .setPositiveButton(R.string.dialog_button_setting, (dialogInterface, which) -> PermissionUtils.with(application).runtime()
                            .setting()
                            .onComeback(() -> {
                                // Checks again after returning from settings and saves only if the
                                // permission is now granted.
                                if (PermissionUtils.hasPermissions(application, WRITE_EXTERNAL_STORAGE)) {
                                    scanMediaFileLowerApi(imageFile);
                                } else {
                                    Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                }
                            }).start())
                        .setNegativeButton(R.string.dialog_button_cancel, (dialogInterface, which) -> Toast.makeText(application, R.string.save_failed, Toast.LENGTH_SHORT).show())
                        .show();
                    GameUtils.hideWindowNavigationBar(dialog.getWindow());
                }
            }).start();
    }

    /**
     * Older-API save through MediaStore.Images.Media.insertImage with the file's name as the
     * title. A missing file or a SecurityException only logs a warning, and no toast is shown.
     */
    private void scanMediaFileLowerApi(File file) {
        ContentResolver contentResolver = application.getContentResolver();
        try {
            String url = MediaStore.Images.Media.insertImage(
                contentResolver, file.getPath(), file.getName(), "game screenshots");

            Toast.makeText(application, application.getString(R.string.game_api_picture_save_success), Toast.LENGTH_SHORT).show();
            Log.d("WJUtilsAndroid", "android lower save to album complete " + url);
        } catch (FileNotFoundException e) {
            Log.w("WJUtilsAndroid", "android lower save to album failed. file not found.");
        } catch (SecurityException e) {
            Log.w("WJUtilsAndroid", "android lower save to album failed. permission denied.");
        }
    }

    /**
     * Builds an ACTION_SEND intent from a |-separated payload. Tag 2 reads
     * email|subject|text|attachmentPath. Tag 8 reads the attachment from index 1 and the text from
     * index 2, ignores index 0 and sends no address. Fields past the end of the payload stay null,
     * and null fields are left out of the intent.
     */
    private void sendMessageToApp(int tag, String value) {
        String email = null;
        String subject = null;
        String text = null;
        String attachmentFileName = null;
        String sendMailTitle = null;

        try {
            String[] messages = value.split("\\|");
            if (tag == 2) {
                sendMailTitle = application.getString(R.string.game_api_send_mail_title);
                email = messages[0];
                subject = messages[1];
                text = messages[2];
                attachmentFileName = messages[3];
            } else if (tag == 8) {
                sendMailTitle = application.getString(R.string.game_api_send_mail_title);
                attachmentFileName = messages[1];
                text = messages[2];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w("WJUtilsAndroid", "sending mail waring. IndexOutOfBoundsException. ");
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(email)) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
            // On the VIVO channel only show the support address instead of opening a mail app
            if (email.contains("@fenvabex") && "VIVO".equals(application.currentChannel)) {
                new XDialog.Builder(activity)
                    .setMessage("客服邮箱：service@mail.example")
                    .setPositiveButton("", null)
                    .show();
                return;
            }
        }
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!TextUtils.isEmpty(attachmentFileName)) {
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(attachmentFileName);
                fileUri = GameFileProvider.getUriForFile(application,
                    application.getPackageName() + ".game.files.provider", file);
            } else {
                fileUri = Uri.fromFile(new File(attachmentFileName));
            }
            if (fileUri != null) {
                emailIntent.setType("image/*");
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // setFlags replaces all flags with the read grant, so the receiving app can open
                // the content URI.
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            emailIntent.setType("text/plain");
        }
        // Tag 8 opens the chooser for a result with request code 8.
        if (tag == 8) {
            activity.startActivityForResult(Intent.createChooser(emailIntent, sendMailTitle), 8);
        } else {
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // not for a result: a new task answers it cancelled at once
            activity.startActivity(Intent.createChooser(emailIntent, sendMailTitle));
        }
    }

    /**
     * The payload is fileName|skipText|buttonRect|movieRect, each rect given as
     * "left,top,width,height". Fewer than four fields, or a malformed rect, throws. Each call
     * creates a new player and adds it to the overlay frame, replacing the moviePlayer reference.
     */
    private void playVideo(String msg) {
        String[] args = msg.split("\\|");

        String fileName = args[0];
        String skipMsg = args[1];
        String btnRectStr = args[2];
        String movieRectStr = args[3];

        Rect buttonRect = parseRectString(btnRectStr);
        Rect movieRect = parseRectString(movieRectStr);

        moviePlayer = new WJMoviePlayer(activity);
        mRootViewGroup.addView(moviePlayer);

        // A movie rect with zero width means fullscreen playback.
        if (movieRect.width() != 0) {
            moviePlayer.setFrame(movieRect);
        } else {
            moviePlayer.setFullScreen();
        }

        // When playback ends, tag 90 is sent to the native side and the player view is removed
        // from the frame.
        moviePlayer.play(fileName, player -> {
            WJUtils.sendMessageToCpp(90, 0, "");
            mRootViewGroup.removeView(player);
        });
        // The skip button appears only when there is skip text and the button rect has positive
        // width.
        if (skipMsg.length() > 0 && buttonRect.width() > 0) {
            moviePlayer.showSkipButtonOnClick(skipMsg, buttonRect);
        }
    }

    /**
     * Turns "left,top,width,height" into edge coordinates. Example: "10,20,100,50" becomes
     * Rect(10, 20, 110, 70). Fewer than four fields, or a non-number, throws.
     */
    private Rect parseRectString(String rectStr) {
        String[] args = rectStr.split(",");
        int left = Integer.parseInt(args[0]);
        int top = Integer.parseInt(args[1]);
        int width = Integer.parseInt(args[2]);
        int height = Integer.parseInt(args[3]);
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The payload is either plain content or title|content|yes|cancel|cancelButton split on "|".
     * Fields past the end stay null. Tag 9 gives a non-cancelable progress spinner. Tags 3, 7 and
     * 27 give alerts whose buttons reply on tag -1: tag 3 sends Y or N, tag 7 sends O, and tag 27
     * sends 1, 2 or 3.
     */
    private void showDialog(int tag, String msg) {
        String title = null;
        String content = null;
        String yes = null;
        String cancel = null;
        String cancelButton = null;

        try {
            String[] messages = msg.split("\\|");
            // Any "|" in the payload makes the first part the title. "Hello" is content only,
            // while "T|C" gives title T and content C.
            boolean hasTitle = messages.length > 1;
            if (hasTitle) {
                title = messages[0];
                content = messages[1];
                yes = messages[2];
                cancel = messages[3];
                cancelButton = messages[4];
            } else {
                content = messages[0];
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w("WJUtilsAndroid", "show dialog waring. IndexOutOfBoundsException. ");
        }

        // The progress dialog is stored under 9 so that tag 10, or gift code results 2 and 3, can
        // close it.
        if (tag == 9) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(content);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
            dialogMap.put(9, dialog);
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setTitle(title).setMessage(content);
            // Tag 3 sends Y for yes, and N for no or cancel.
            if (tag == 3) {
                ab.setPositiveButton(R.string.game_api_yes, (dialog, which) ->
                    WJUtils.sendMessageToCpp(-1, "Y"));
                ab.setNegativeButton(R.string.game_api_no, (dialog, which) ->
                    WJUtils.sendMessageToCpp(-1, "N"));

                ab.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "N"));
            } else if (tag == 7) {
                ab.setPositiveButton(R.string.game_api_ok, (dialog, which) ->
                    WJUtils.sendMessageToCpp(-1, "O"));

                ab.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "O"));
            } else if (tag == 27) {
                ab.setPositiveButton(yes, (dialog, which) ->
                    WJUtils.sendMessageToCpp(-1, "1"));
                if (cancel != null) {
                    ab.setNeutralButton(cancel, (dialog, which) ->
                        WJUtils.sendMessageToCpp(-1, "2"));
                }
                if (cancelButton != null) {
                    ab.setNegativeButton(cancelButton, (dialog, which) ->
                        WJUtils.sendMessageToCpp(-1, "3"));

                    ab.setOnCancelListener(dialog -> WJUtils.sendMessageToCpp(-1, "3"));
                }
            }
            ab.setCancelable(false);
            AlertDialog alertDialog = ab.show();
            GameUtils.hideWindowNavigationBar(alertDialog.getWindow());
            // The alert is stored under its own tag, replacing any earlier alert of that tag.
            dialogMap.put(tag, alertDialog);
        }
    }

    /**
     * Opens a web page in a dialog fragment. The value is a URL, or "appId|url" for tags 29 and
     * 63, where query parameters are appended with "?" or "&" depending on whether the URL already
     * has a query.
     */
    private void showWebViewDialog(int tag, String value) {
        String[] msgArray = value.split("\\|");
        if (tag == 29) {
            String title = application.getString(R.string.game_api_show);
            // A single part is used as the URL itself, with no extra parameters.
            if (msgArray.length == 1) {
                WebDialogFragment.show(activity.getFragmentManager(), title, value);
            } else {
                StringBuilder urlSb = new StringBuilder(msgArray[1]);
                if (msgArray[1].contains("?")) {
                    urlSb.append("&");
                } else {
                    urlSb.append("?");
                }
                // Example: "123|base" becomes
                // "base?appId=123&platform=googleplay&likeInfo.udid=<OpenUDID>&likeInfo.mac=<fixed
                // string>&lang=<language>".
                urlSb.append("appId=").append(msgArray[0])
                    .append("&platform=").append("googleplay")
                    .append("&likeInfo.udid=").append(OpenUDID_manager.getOpenUDID())
                    .append("&likeInfo.mac=").append("02:00:00:00:00:00")
                    .append("&lang=").append(Locale.getDefault().getLanguage());
                WebDialogFragment.show(activity.getFragmentManager(), title, urlSb.toString());
            }
        } else if (tag == 63) {
            // Tag 63 needs both parts; a value without "|" throws on msgArray[1].
            StringBuilder urlSb = new StringBuilder(msgArray[1]);
            if (msgArray[1].contains("?")) {
                urlSb.append("&");
            } else {
                urlSb.append("?");
            }
            urlSb.append("appId=").append(msgArray[0])
                .append("&devicetype=").append("googleplay")
                .append("&os_lang=").append(Locale.getDefault().getLanguage());
            WebDialogFragment.show(activity.getFragmentManager(), application.getString(R.string.game_api_for_parents), urlSb.toString());
        } else if (tag == 75) {
            // Tag 75 uses the whole value as the URL and gives WebDialogFragment a callback that
            // sends tag 76 to the native side.
            WebDialogFragment.show(activity.getFragmentManager(), application.getString(R.string.game_api_candy_story), value, () ->
                WJUtils.sendMessageToCpp(76, ""));
        }
    }

    /**
     * A short 20 ms pulse. Message "1" sets amplitude 1, "2" sets 2, and anything else, including
     * null, sets 3. The amplitude applies only on API 26 and later; older devices get a plain 20
     * ms vibration. Any exception from the vibrator is ignored.
     */
    public void impactFeedback(String msg) {
        int amplitude = 3;
        if ("1".equals(msg)) {
            amplitude = 1;
        } else if ("2".equals(msg)) {
            amplitude = 2;
        }
        final Vibrator v = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    v.vibrate(VibrationEffect.createOneShot(20, amplitude));
                } else {
                    v.vibrate(20);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A fixed 500 ms vibration for tag 117; it skips only when the service is null.
     */
    private void vibrateDevice() {
        Vibrator v = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(500);
        }
    }

    /**
     * Looks up the resource id by name in this package's string resources, then returns the text
     * of that id.
     */
    private String getStringResourceByName(String name) {
        int resId = application.getResources().getIdentifier(name, "string", application.getPackageName());
        return application.getResources().getString(resId);
    }

    /**
     * Joins every signing signature's hex character form with no separator. A lookup failure for
     * this package returns an empty string.
     */
    private String getApkSignatures() {
        PackageManager pm = application.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            StringBuilder builder = new StringBuilder();
            for (Signature sign : signs) {
                builder.append(sign.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The value is "dir|suffix". The method returns the names in that assets directory that end
     * with the suffix, each followed by "|". Example: a.png and b.txt with suffix ".png" give
     * "a.png|". With no matches, or on an IOException, it returns an empty string.
     */
    private String getSpecifiedAssetsDirFiles(String value) {
        String[] msgArray = value.split("\\|");
        try {
            String[] files = application.getAssets().list(msgArray[0]);
            if (files == null) {
                return "";
            }

            StringBuilder filesSb = new StringBuilder();
            for (String fileName : files) {
                if (fileName.endsWith(msgArray[1])) {
                    filesSb.append(fileName);
                    filesSb.append("|");
                }
            }
            return filesSb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Joins every key of the player-prefs file with the "##@##" separator and no trailing
     * separator. Example: keys a and b give "a##@##b", or "b##@##a" in whatever order getAll's map
     * gives. An empty file yields an empty string.
     */
    private String getGameSPAllKey() {
        SharedPreferences sp = application.getSharedPreferences(application.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        Set<String> keys = map.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) {
                builder.append("##@##");
            }
            builder.append(key);
        }
        return builder.toString();
    }

    /**
     * On devices that DeviceUtils reports as full-screen, when GameUtils.isUnityGame() is false
     * and the needAdapterShapedScreen meta-data is set, the overlay is shrunk to a centered box
     * with a 1.77 aspect ratio. Example: a 2340×1080 landscape screen gives (int)(1080 × 1.77f) =
     * 1911, so the box is 1911×1080.
     */
    private void adapterScreen(ViewGroup viewGroup) {
        if (!DeviceUtils.isAllScreenDevice() ||
            GameUtils.isUnityGame() ||
            !MetaDataUtils.getBooleanValue("needAdapterShapedScreen")) {
            return;
        }
        Log.d("WJUtilsAndroid", "is all screen device.");
        DisplayMetrics displayMetrics = ActivityUtils.getScreenMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        int designWidth;
        int designHeight;
        if (screenWidth > screenHeight) {
            designWidth = (int) (screenHeight * 1.77f);
            designHeight = screenHeight;
        } else {
            designWidth = screenWidth;
            designHeight = (int) (screenWidth * 1.77f);
        }

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(designWidth, designHeight);
        frameLayoutParams.gravity = Gravity.CENTER;
        viewGroup.setLayoutParams(frameLayoutParams);
    }

    private void initDeviceId() {
        // Syncs the OpenUDID value that tags 67, 112 and the tag 29 URL parameters read.
        OpenUDID_manager.sync(application);
        // On the GOOGLE_PLAY channel the id is fetched on the worker thread, so deviceId stays
        // empty until that task finishes; other channels set it at once on the calling thread.
        if ("GOOGLE_PLAY".equals(application.getCurrentChannel())) {
            workHandler.post(() -> deviceId = DeviceUtils.getDeviceIdByGooglePlay(application));
        } else {
            deviceId = DeviceUtils.getDeviceIdentifiers();
        }
    }

    /**
     * Plays the title sound once on the music stream and releases the player when playback
     * completes. Any exception, including one from a player that create could not build, is only
     * printed.
     */
    private void playFenvabexSound() {
        MediaPlayer mp;
        try {
            mp = MediaPlayer.create(application, R.raw.titlesound);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.start();
            mp.setLooping(false);
            mp.setOnCompletionListener(MediaPlayer::release);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
