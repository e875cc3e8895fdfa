/*
 * Routes numbered requests from native code to an ad handler (BTJNIHandler) and a few device
 * utilities, on top of the WJUtils base class. start must run first, because it creates mBTAd,
 * which the lifecycle callbacks, onHandleMessage and onHandleRetStringMessage all use without a
 * null check. onHandleMessage runs actions for codes taken from msg.what. onHandleRetStringMessage
 * answers query codes with strings and falls back to the base class when it has no answer.
 * sendMail turns a pipe-separated request into mail fields before sending.
 */
package com.fenvabex.ads.baidutencent;

import android.os.Message;

import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public class WJUtilsBaiduTencent extends WJUtils implements JNIAdHandler {

    private static final String HUAWEI_STORE_URL = "http://app.hicloud.com/";

    private static final String GOOGLE_PLAY_URL = "https://play.google.com/";

    /**
     * Assigned only in start, so any callback that arrives before start would dereference null.
     */
    private BTJNIHandler mBTAd;

    public WJUtilsBaiduTencent() {
        super();
        LogUtils.D("into this WJUtilsBaiduTencent");
    }

    @Override
    public String getStoreName() {
        return null;
    }

    @Override
    protected void onActivityCreate() {

    }

    @Override
    public void start(WJUtilsInterface activity) {
        super.start(activity);
        // Registers this object with AdUtils as a JNIAdHandler listener before the ad handler is
        // built and attached to the activity layout.
        AdUtils.addAdJniListener(this);
        mBTAd = new BTJNIHandler();
        mBTAd.onCreate(getActivity(), getAbsLayout());
    }

    @Override
    protected void onActivityStart() {
        mBTAd.onStart();
    }

    @Override
    protected void onActivityStop() {
        mBTAd.onStop();
    }

    @Override
    protected void onActivityPause() {
        mBTAd.onPause();
    }

    @Override
    protected void onActivityResume() {
        mBTAd.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterIap();
        mBTAd.onDestroy();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // The base class gets the first chance at every message, so only codes it declines reach
        // this switch.
        if (super.onHandleMessage(msg)) return true;
        boolean handled = true;
        int action = msg.what;
        // The argument travels under the "param" bundle key; Bundle.getString yields null when
        // that key is absent.
        String param = msg.getData().getString("param");
        switch (action) {
            case 135:
                mBTAd.showInter();
                break;
            case 2:
                sendMail(param);
                break;
            case 12:
                // The banner handler receives the parameter before showBanner, so the banner can
                // use it when it is shown.
                mBTAd.param(param);
                mBTAd.showBanner();
                break;
            case 13:
                mBTAd.hideBanner();
                break;
            case 31:
                mBTAd.showInter();
                break;
            case 35:
                mBTAd.onDestroy();
                break;
            case 51:
                LogUtils.D("play video :" + nativeIsV2());
                // When a rewarded ad is available, V2 native code gets a rewarded ad and older
                // native code gets an interstitial instead; otherwise three "3" callbacks go back
                // in the order 54, 53, 55.
                if (mBTAd.isRewardedAdsAvailable()) {
                    if (nativeIsV2()) {
                        mBTAd.showRewarded();
                    } else {
                        mBTAd.showInter();
                    }
                } else {
                    call_cpp_back(0, "3", 54);
                    call_cpp_back(0, "3", 53);
                    call_cpp_back(0, "3", 55);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    protected String onHandleRetStringMessage(int actiontype, String param) {
        String ret = null;
        switch (actiontype) {
            case 36:
            case 57:
                ret = mBTAd.bannerIsShown();
                break;
            case 52:
                if (isInternetConnected()) {
                    ret = "1";
                } else {
                    ret = "0";
                }
                break;
            case 79:
                ret = "1";
                break;
            case 102:
                ret = mBTAd.getBannerWH();
                break;
            case 105:
                ret = DeviceUtils.getDeviceIdV2();
                break;
            case 136:
                ret = "Y";
                break;
            default:
                break;
        }
        // A null result from any case, including bannerIsShown or getBannerWH returning null,
        // defers to the base class.
        if (null == ret) {
            ret = super.onHandleRetStringMessage(actiontype, param);
        }
        return ret;
    }

    @Override
    protected boolean canExitGame() {
        return true;
    }

    @Override
    public void showChartboost(ChartboostLevel chartboostLevel) {
        if (null == chartboostLevel) {
            return;
        }
        // Only LEVEL_LOADING_IN_GAME shows an ad here; a null level returns early.
        switch (chartboostLevel) {
            case LEVEL_CLICK_PLAY_BUTTON:
                if (isFirstOpen()) {

                }
                break;
            case LEVEL_LOADING_IN_GAME:
                mBTAd.showInter();
                break;
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public void registerIap() {

    }

    @Override
    public void unRegisterIap() {

    }

    @Override
    protected void requestIap(String param) {

    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return null;
    }

    /**
     * 拷贝obb文件
     */
    @Override
    public void extractObbFile() {

    }

    @Override
    public void registerNotification() {

    }

    public static void sendMail(String param) {
        String[] tos = null;
        String subject = null;
        String content = null;
        String filePath = null;
        final String[] emails = param.split("\\|");
        if (!"".equals(emails[0])) {
            tos = new String[]{emails[0]};
        }
        if (emails.length >= 2) {
            subject = emails[1];
        }
        if (emails.length >= 3) {
            content = emails[2];
        }
        if (emails.length >= 4) {
            filePath = emails[3];
        }
        if (null != filePath) {
            if (null != content && content.contains(GOOGLE_PLAY_URL)) {
                final int index = content.indexOf(GOOGLE_PLAY_URL);
                content = content.substring(0, index);
                content += "请打开“软件商店”搜索 “" + AppInfoUtils.getAppName() + "”。";
            } else {
                content = (null == content ? "" : content) + "请打开“软件商店”搜索 “" + AppInfoUtils.getAppName() + "”。";
            }
        }
        // The parsed fields go to the four-argument sendMail, and any of them may be null.
        sendMail(tos, subject, content, filePath);
    }

}
