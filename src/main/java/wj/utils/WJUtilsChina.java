/*
 * Adds an ad layer on top of the base utility class. On start it initializes the LBAd SDK from
 * manifest metadata. Pause and resume are forwarded to both LBAd and the Chartboost wrapper, while
 * start, stop and the back key are forwarded to Chartboost only. Message action 31 shows an
 * interstitial, trying LBAd first and falling back to Chartboost. The callAction methods send
 * action codes 12, 13 and 31 to native code through cpp_actionvoid.
 */
package wj.utils;

import android.os.Message;

import com.fenvabex.sdk.ad.LBAd;

import lb.moregame.LBMoreGameDataCenter;

public abstract class WJUtilsChina extends WJUtils {
    public interface BannerCallback {
        void onBannerLoaded();
    }

    public BannerCallback onBannerCallback = null;

    
    @Override
    public void start(WJUtilsInterface iface) {
        super.start(iface);
        
        startLBAd();
    }

    public void startChartBoost() {
        WJChartBoost.startChartboost(getActivity());
    }

    public void startChartBoostVideo() {
        WJChartBoost.startChartboostVideo();
    }
    
    public void startDianjoyVideo() {
    }
    
    private void startLBAd() {
        String LbAppId = getMetaData("LBAD_APPID");
        // Only an empty string takes the dialog branch, which skips SDK init; any other value
        // returned by getMetaData is passed to initSDK as the app id.
        if ("".equals(LbAppId)) {
            showMsgDialog("\ufffd\ufffd\ufffd\ufffd|\ufffd\ufffd\ufffd\ufffdxml\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdLBAd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2.");

        } else {
            // The platform is fixed to GooglePlay, and the channel is read from the UMENG_CHANNEL
            // metadata entry.
            LBAd.Platform adPlatform = LBAd.Platform.GooglePlay;
            String umengChannel = WJUtils.getMetaData("UMENG_CHANNEL");
            LBAd.getInstance().initSDK(getActivity(), LbAppId, adPlatform, umengChannel);
        }
    }

    public void callActionShowBannerTop() {
        // Sends action 12 with a comma-led field list; the top and bottom variants differ only in
        // the third field, -1 here versus -2.
        WJUtils.cpp_actionvoid(12, ",-2,-1,0,0,0,0,0");
    }

    public void callActionShowBannerBottom() {
        WJUtils.cpp_actionvoid(12, ",-2,-2,0,0,0,0,0");
    }

    public void callActionHideBanner() {
        WJUtils.cpp_actionvoid(13, "");
    }

    public void callActionShowInterstitial() {
        WJUtils.cpp_actionvoid(31, "");
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // Stays false for every action except a 31 that actually displayed an interstitial, so
        // other actions are reported as unhandled.
        boolean bHandled = false;
        int action = msg.what;
        String param = msg.getData().getString("param");

        switch (action) {
            case 31:
                // No interstitial is attempted at all while the more-game feature is disabled.
                if (LBMoreGameDataCenter.getInstance().isMoregameEnabled()) {
                    if (LBAd.hasInstance() && LBAd.getInstance().hasInterstitial()) {
                        if(LBAd.getInstance().showInterstitial()){
                            bHandled = true;
                        }
                    }

                    // Chartboost is tried only when LBAd had no interstitial or failed to show
                    // one.
                    if(!bHandled){
                        bHandled = WJChartBoost.showInterstitial(param);
                    }
                }
                break;
        }
        return bHandled;
    }

    @Override
    protected String onHandleRetStringMessage(int actiontype, String param) {
        return super.onHandleRetStringMessage(actiontype, param);
    }
    
    @Override
    public void onStart() {
        super.onStart();

        WJChartBoost.onStart(getActivity());
    }
    
    @Override
    public void onStop() {
        super.onStop();

        WJChartBoost.onStop(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();

        LBAd.getInstance().onPause();
        WJChartBoost.onPause(getActivity());
    }
    
    @Override
    public void onResume(int splashImageResourceId, long showLogoSec, long showSplashSec) {
        super.onResume(splashImageResourceId, showLogoSec, showSplashSec);

        LBAd.getInstance().onResume();
        WJChartBoost.onResume(getActivity());
    }

    @Override
    public String onBackKeyPressed() {
        // Reports "1" when Chartboost consumed the back press, and "0" otherwise.
        return WJChartBoost.onBackPressed() ? "1" : "0";
    }
}
