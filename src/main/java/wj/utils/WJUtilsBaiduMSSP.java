/*
 * Connects Baidu mobile ads (banner, interstitial, splash and native feed) to the game's platform
 * layer, and is driven by handler messages that the base class does not consume. startBanner loads
 * a cached banner size from shared preferences. When no size is stored, it shows a top banner only
 * to measure it, then hides that banner once it loads or fails. Each ad kind reads its placement
 * id from manifest metadata and does nothing when that id is blank. Native responses arrive in
 * batches and are handed out one per opening of the more-games dialog; a new batch is requested
 * once the list is used up. Interstitials are reloaded after each dismissal, and on resume after a
 * pause if none is ready.
 */
package wj.utils;

import android.content.Intent;
import android.graphics.Point;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

import java.util.List;

import lb.moregame.LBMoreGameDataCenter;
import lb.moregame.LBMoreGameDialog;

import org.json.JSONObject;

public class WJUtilsBaiduMSSP extends WJUtilsChina {

    /**
     * Sentinels parsed from the showBanner parameter string: -1 for width or height means full
     * screen, -1/-2 for x mean left/centre, and -1/-2 for y mean top/bottom; any other number is
     * taken as literal pixels.
     */
    private static final int ADWH_FULLSCREEN = -1;
    private static final int ADPOS_X_LEFT = -1;
    private static final int ADPOS_X_CENTER = -2;
    private static final int ADPOS_Y_TOP = -1;
    private static final int ADPOS_Y_BOTTOM = -2;
    /**
     * A width or height of 0 means the banner's stored dp size, converted to pixels.
     */
    private static final int ADWH_AUTO = 0;

    /**
     * True once a usable size came from preferences (stored width at least 10) or from measuring a
     * shown ad.
     */
    private boolean bannerSizeLoaded = false;
    /**
     * True while the banner is shown only to measure it; the first onAdShow or onAdFailed clears
     * it and hides the banner.
     */
    private boolean autoGettingAdSize = false;
    /**
     * Width and height are in dp, not pixels.
     */
    private int bannerWidth = 0;
    private int bannerHeight = BANNER_HEIGHT_DEFAULT;
    /**
     * Height used while the size is still unknown, so the measuring container has room for the ad.
     */
    private static final int BANNER_HEIGHT_MAX = 100;
    /**
     * Fallback when a loaded height is below 10 dp.
     */
    private static final int BANNER_HEIGHT_DEFAULT = 65;

    /**
     * Null when the metadata value is blank, in which case showBanner returns at once.
     */
    private String bannerAdId;
    private AdView bannerAd = null;
    /**
     * Set by the first onAdShow; removeBanner does not clear it.
     */
    private boolean bannerLoaded = false;
    /**
     * Whether the game last asked to show the banner; action 36 reports this rather than actual
     * visibility.
     */
    private boolean bannerAdVisible = false;
    private RelativeLayout bannerAdContainer = null;

    private String interstitialAdId;
    private InterstitialAd interstitialAd = null;
    /**
     * Captured when an interstitial is actually shown and read in onAdDismissed to decide on the
     * reward callbacks.
     */
    private boolean isRewardedInterstitial;

    private RelativeLayout splashAdContainer = null;

    private BaiduNative baiduNativeAd;
    /**
     * Batch from the last non-empty native load; baiduNativeIsLoading keeps a second request from
     * starting while one is in flight.
     */
    private List<NativeResponse> baiduNativeAdList;
    private boolean baiduNativeIsLoading;

    public WJUtilsBaiduMSSP() {
        WJLog.LOGD("-- for baidu-mssp --");
    }

    /**
     * With nothing stored, the width falls back to the screen width in dp (for example 1080 px at
     * density 3 gives 360 dp). This method also starts the splash and native requests, so those
     * depend on it being called.
     */
    public void startBanner() {
        bannerWidth = WJUtils.readSharedPreferencesInt("bannerWidth", 0);
        if (bannerWidth < 10) {
            bannerWidth = WJUtils.px2dip(getActivity(), WJUtils.getScreenSize().x);
        } else {
            bannerSizeLoaded = true;
        }
        bannerHeight = WJUtils.readSharedPreferencesInt("bannerHeight", BANNER_HEIGHT_DEFAULT);
        bannerAdId = blankToNull(WJUtils.getMetaDataIntString("BaiduMobAd_BANNER_ID"));
        if (!bannerSizeLoaded) {
            // 自动获取尺寸大小
            showBannerTop();
            // Set only after showBannerTop returns, because showBanner clears this flag; a later
            // showBanner from the game clears it again, so the banner stays up.
            autoGettingAdSize = true;
        }
        _startSplash();
        requestBaiduNativeAd();

        // Each time the dialog shows, the next native ad is bound into it.
        LBMoreGameDialog.addMoreGameEventCallback(onMoreGameDialogEvent);
    }

    public void startInterstitial() {
        interstitialAdId = blankToNull(WJUtils.getMetaDataIntString("BaiduMobAd_INTERSTITIAL_ID"));
        initInterstitial();
    }

    /**
     * Does nothing; the splash is started from startBanner through _startSplash.
     */
    public void startSplash() {
    }

    private void _startSplash() {
        String splashAdId = blankToNull(WJUtils.getMetaDataIntString("BaiduMobAd_SPLASH_ID"));
        if (splashAdId != null) {
            showSplashAd();
        }
    }

    @Override
    public void extractObbFile() {
    }

    @Override
    public void registerNotification() {
    }

    /**
     * The base class gets first refusal; here 31 shows a plain interstitial and 51 a rewarded one,
     * 12/13/35 show, hide or remove the banner, and 41/42 are reported as handled without doing
     * anything.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        boolean bHandled = super.onHandleMessage(msg);
        if (bHandled) {
            return true;
        }

        int action = msg.what;
        // Only action 12 uses this value; it must be the comma-separated position string that
        // showBanner parses.
        String param = msg.getData().getString("param");
        switch (action) {
            case 31:
                showInterstitial(false);
                break;
            case 51:
                showInterstitial(true);
                break;
            case 12:
                showBanner(param);
                break;
            case 13:
                hideBanner();
                break;
            case 35:
                removeBanner();
                break;
            case 41:
                break;
            case 42:
                break;
            default:
                // Returning false tells the caller that no handler took the message.
                return false;
        }
        return true;
    }

    @Override
    protected String onHandleRetStringMessage(int actiontype, String param) {
        String ret = null;
        switch (actiontype) {
            // "Y" only needs the container to exist and a show to have been requested.
            case 36:
                if (bannerAdContainer != null && bannerAdVisible) {
                    ret = "Y";
                } else {
                    ret = "N";
                }
                break;
            case 57:
                // Stricter than 36: an ad must have loaded and the container must really be
                // visible.
                if (bannerLoaded && bannerAdContainer != null && bannerAdContainer.getVisibility() == View.VISIBLE) {
                    ret = "Y";
                } else {
                    ret = "N";
                }
                break;
            case 102:
                // Converts the dp size to pixels, e.g. 320x50 dp at density 2 gives "{640,100}".
                int w = WJUtils.dip2px(activityInterface.getActivity(), bannerWidth);
                int h = WJUtils.dip2px(activityInterface.getActivity(), bannerHeight);
                ret = "{" + w + "," + h + "}";
                break;
            case 52:
                if (isBaiduInterstitialReady()) {
                    ret = "1";
                } else {
                    ret = "0";
                }
                break;
        }

        if (ret != null) {
            return ret;
        } else {
            // Actions not matched above return null locally and fall through to the base class.
            return super.onHandleRetStringMessage(actiontype, param);
        }
    }

    @Override
    protected boolean onHandleCallbackToPlatform(int tag, String value, int actiontype) {
        return false;
    }

    /**
     * Takes the response at the current index, inflates the ad layout, binds icon, title and
     * description, and records the impression before handing the view to the dialog. Example with
     * a batch of 3: the first three openings show ads, the third also requests a new batch, and a
     * fourth opening shows none unless that batch has already arrived.
     */
    public void onMoregameDialogOpened() {
        if (baiduNativeAdList != null && baiduNativeAdShowingIndex < baiduNativeAdList.size()) {
            final NativeResponse nr = baiduNativeAdList.get(baiduNativeAdShowingIndex);

            FrameLayout rootview = (FrameLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.baidu_nativead_layout, null);
            AQuery aq = new AQuery(rootview);
            // AQuery's image(url, memCache, fileCache): the icon is cached on disk but not in
            // memory.
            aq.id(R.id.appinstall_app_icon).image(nr.getIconUrl(), false, true);
            aq.id(R.id.appinstall_headline).text(nr.getTitle());
            aq.id(R.id.appinstall_body).text(nr.getDesc());
            // The button label is picked by whether the ad is an app download.
            aq.id(R.id.appinstall_call_to_action).text(nr.isDownloadApp() ? "\ufffd\ufffd\ufffd\ufffd" : "\ufffd\u9ff4");
            nr.recordImpression(rootview);

            // Both the whole card and the call-to-action button route clicks to the SDK's
            // handleClick.
            rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nr.handleClick(v);
                }
            });
            aq.id(R.id.appinstall_call_to_action).clicked(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nr.handleClick(v);
                        }
            });

            LBMoreGameDataCenter.getInstance().setNativeAdView(rootview);
            // Once the index reaches the list size, later openings take the else branch until
            // onNativeLoad resets it to 0.
            ++baiduNativeAdShowingIndex;
            if (baiduNativeAdShowingIndex >= baiduNativeAdList.size()) {
                requestBaiduNativeAd();
            }
        } else {
            // Clears any earlier view so the dialog shows no native ad, then asks for a batch
            // unless one is loading.
            LBMoreGameDataCenter.getInstance().setNativeAdView(null);
            if (!baiduNativeIsLoading) {
                requestBaiduNativeAd();
            }
        }
    }

    public Point getBannerSizePixels() {
        return new Point(WJUtils.dip2px(activityInterface.getActivity(), bannerWidth),
                WJUtils.dip2px(activityInterface.getActivity(), bannerHeight));
    }

    /**
     * Parameter layout: field 0 unused, 1 x, 2 y, 3 width, 4 height, 5 unused, 6 x offset, 7 y
     * offset; here it is centred at the top with auto size and no offset.
     */
    public void showBannerTop() {
        showBanner("," + ADPOS_X_CENTER + "," + ADPOS_Y_TOP + ",0,0,0,0,0");
    }

    public void showBannerBottom() {
        showBanner("," + ADPOS_X_CENTER + "," + ADPOS_Y_BOTTOM + ",0,0,0,0,0");
    }

    /**
     * Measures only after an ad has loaded, and only when no size is known yet or the call comes
     * from a fresh load.
     */
    private void refreshAdSize(boolean isAdLoaded) {
        if (bannerLoaded && (!bannerSizeLoaded || isAdLoaded)) {
            WJLog.LOGD("banner size: px{" + bannerAd.getMeasuredWidth() + "," + bannerAd.getMeasuredHeight() + "}"
                    + " dp{" + WJUtils.px2dip(getActivity(), bannerAd.getMeasuredWidth()) + ","
                    + WJUtils.px2dip(getActivity(), bannerAd.getMeasuredHeight()) + "}");
            // A height of 0 means the view is not laid out yet, so the previous size is kept and
            // nothing is saved. Example: 1080x150 px at density 3 is stored as 360x50 dp.
            if (bannerAd.getMeasuredHeight() != 0) {
                bannerWidth = WJUtils.px2dip(getActivity(), bannerAd.getMeasuredWidth());
                bannerHeight = WJUtils.px2dip(getActivity(), bannerAd.getMeasuredHeight());
                WJUtils.writeSharedPreferencesInt("bannerWidth", bannerWidth);
                WJUtils.writeSharedPreferencesInt("bannerHeight", bannerHeight);
                bannerSizeLoaded = true;
            }
        }
    }

    /**
     * The string must have at least 8 fields, since field 7 is read, and non-numeric fields make
     * Integer.parseInt throw. Example, screen 1080x1920 at density 3, width 360 dp and size
     * unknown: the height becomes 100 dp, so top-centre resolves to w=1080, h=300, x=0, y=0, and
     * bottom gives y=1920-300=1620.
     */
    public void showBanner(String params) {
        if (bannerAdId == null)
            return;

        // Any explicit show ends measuring mode, so the banner will not be hidden after it loads.
        autoGettingAdSize = false;
        bannerAdVisible = true;
        String[] str = params.split(",");
        int width = bannerWidth;
        int height = bannerHeight;

        if (bannerSizeLoaded) {
            if (bannerHeight < 10) {
                height = BANNER_HEIGHT_DEFAULT;
            }
        } else {
            height = BANNER_HEIGHT_MAX;
        }

        int x = Integer.parseInt(str[1]);
        int y = Integer.parseInt(str[2]);
        int w = Integer.parseInt(str[3]);
        int h = Integer.parseInt(str[4]);
        Point size = WJUtils.getScreenSize();

        if (w == ADWH_AUTO) {
            w = WJUtils.dip2px(activityInterface.getActivity(), width);
        } else if (w == ADWH_FULLSCREEN) {
            w = size.x;
        }
        if (h == ADWH_AUTO) {
            h = WJUtils.dip2px(activityInterface.getActivity(), height);
        } else if (h == ADWH_FULLSCREEN) {
            h = size.y;
        }
        if (x == ADPOS_X_CENTER) {
            x = (size.x - w) / 2;
        } else if (x == ADPOS_X_LEFT) {
            x = 0;
        }
        if (y == ADPOS_Y_TOP) {
            y = 0;
        } else if (y == ADPOS_Y_BOTTOM) {
            y = size.y - h;
        }
        // Offsets are added after the sentinels are resolved, so they shift a centred or
        // edge-aligned banner.
        x += Integer.parseInt(str[6]);
        y += Integer.parseInt(str[7]);

        // The first call builds the container and AdView; later calls only move or resize the
        // existing container.
        if (bannerAd == null) {
            bannerAdContainer = new RelativeLayout(getActivity());
            AbsoluteLayout.LayoutParams rlp = new AbsoluteLayout.LayoutParams(w, h, x, y);
            bannerAdContainer.setLayoutParams(rlp);
            // Starts invisible; onAdShow makes it visible once content exists.
            bannerAdContainer.setVisibility(View.INVISIBLE);
            getAbsLayout().addView(bannerAdContainer);

            bannerAd = new AdView(getActivity(), bannerAdId);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the ad to the container edge nearest the screen edge, which matters while the
            // container is taller than the ad during measuring.
            if (y == 0) {
                rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            bannerAdContainer.addView(bannerAd, rllp);

            bannerAd.setListener(new AdViewListener() {
                @Override
                public void onAdSwitch() {
                }

                @Override
                public void onAdShow(JSONObject info) {
                    bannerLoaded = true;
                    if (onBannerCallback != null) {
                        onBannerCallback.onBannerLoaded();
                    }

                    // Measuring runs before the auto-size check so the size is saved even though
                    // the banner is about to hide.
                    refreshAdSize(true);
                    if (autoGettingAdSize) {
                        autoGettingAdSize = false;
                        hideBanner();
                        return;
                    }

                    // Shows only if a show is still requested. The container is re-added when
                    // hideBanner has detached it from its parent.
                    if (bannerAdVisible && bannerAdContainer.getVisibility() == View.INVISIBLE) {
                        if (bannerAdContainer.getParent() == null)
                            activityInterface.getLayout().addView(bannerAdContainer);
                        bannerAdContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdReady(AdView adView) {
                    WJLog.LOGD("baidu-mssp banner onAdReady");
                }

                @Override
                public void onAdFailed(String reason) {
                    WJLog.LOGD("baidu-mssp banner onAdFailed" + reason);

                    // A failed measuring load leaves bannerSizeLoaded false and writes nothing, so
                    // the next startBanner measures again.
                    if (autoGettingAdSize) {
                        autoGettingAdSize = false;
                        hideBanner();
                        return;
                    }
                }

                @Override
                public void onAdClick(JSONObject arg0) {
                }

                public void onVideoStart() {
                }

                public void onVideoFinish() {
                }

                @Override
                public void onAdClose(JSONObject arg0) {
                }
            });
        } else {
            // Reuses the existing ad. It becomes visible here only if one has already loaded;
            // otherwise onAdShow reveals it.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x, y);
            bannerAdContainer.setLayoutParams(layoutParams);

            if (bannerLoaded) {
                if (bannerAdContainer.getParent() == null)
                    activityInterface.getLayout().addView(bannerAdContainer);
                bannerAdContainer.setVisibility(View.VISIBLE);
            }
        }

        WJLog.LOGD("baidu-mssp show banner:{" + x + "," + y + "}{" + w + "," + h + "}");
    }

    /**
     * Keeps the container and AdView so the next showBanner can reuse them; only the request flag
     * and the attachment change.
     */
    public void hideBanner() {
        if (bannerAdContainer != null) {
            WJLog.LOGD("baidu-mssp hide banner");
            bannerAdVisible = false;
            bannerAdContainer.setVisibility(View.INVISIBLE);
            getAbsLayout().removeView(bannerAdContainer);
        }
    }

    /**
     * Dropping both references makes the next showBanner build a new container and AdView.
     */
    public void removeBanner() {
        if (bannerAdContainer != null) {
            WJLog.LOGD("baidu-mssp remove banner");
            hideBanner();
            bannerAdContainer = null;
            bannerAd = null;
        }
    }

    /**
     * With a blank id no ad object exists, and every interstitial call turns into a no-op or
     * reports not ready.
     */
    protected void initInterstitial() {
        if (interstitialAdId != null) {
            interstitialAd = new InterstitialAd(
                    getActivity(), interstitialAdId);
            interstitialAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReady() {
                    WJLog.LOGD("baidu-mssp interstitial onAdReady");
                }

                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdClick(InterstitialAd arg0) {
                }

                @Override
                public void onAdDismissed() {
                    // A rewarded dismissal makes three calls back into native code, in this order.
                    if (isRewardedInterstitial) {
                        WJUtils.call_cpp_back(0, "", 54);
                        WJUtils.call_cpp_back(1, "", 53);
                        WJUtils.call_cpp_back(0, "", 55);
                    }
                    // Reloading after every dismissal prepares the next ad.
                    interstitialAd.loadAd();
                }

                @Override
                public void onAdFailed(String arg0) {
                    WJLog.LOGD("baidu-mssp interstitial onAdFailed");
                }
            });
            interstitialAd.loadAd();
        }
    }

    public boolean isBaiduInterstitialReady() {
        return interstitialAd != null && interstitialAd.isAdReady();
    }

    /**
     * When no ad is ready, it starts a load and shows nothing, so the caller has to ask again. The
     * reward flag changes only when an ad is really shown.
     */
    public void showInterstitial(boolean bRewarded) {
        if (interstitialAd != null) {
            if (interstitialAd.isAdReady()) {
                WJLog.LOGD("baidu Interstitial is ready. call showAd, isRewarded:" + bRewarded);
                isRewardedInterstitial = bRewarded;
                interstitialAd.showAd(getActivity());
            } else {
                WJLog.LOGD("baidu Interstitial is not ready, try again.");
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * A new BaiduNative is created per request. Both callbacks clear the loading flag, and a null
     * or empty result keeps the previous list and index.
     */
    private void requestBaiduNativeAd() {
        if (baiduNativeIsLoading) {
            return;
        }

        String baiduNativeAdId = blankToNull(getMetaDataIntString("BaiduMobAd_NATIVE_ID"));
        if (baiduNativeAdId == null) {
            WJLog.LOGE("no baidu nativead id.");
            return;
        }

        WJLog.LOGD("baidu nativeAd start rqeust.");
        baiduNativeIsLoading = true;
        baiduNativeAd = new BaiduNative(getActivity(), baiduNativeAdId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errCode) {
                baiduNativeIsLoading = false;
                WJLog.LOGE("baidu native onNativeFail reason:" + errCode.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                baiduNativeIsLoading = false;
                WJLog.LOGD("baidu native onNativeLoad count:" + (list == null ? 0 : list.size()));
                if (list != null && list.size() > 0) {
                    baiduNativeAdShowingIndex = 0;
                    baiduNativeAdList = list;
                }
            }
        });
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
        baiduNativeAd.makeRequest(requestParameters);
    }
    /**
     * Position in baiduNativeAdList of the next response to show; reset to 0 with each non-empty
     * batch.
     */
    private int baiduNativeAdShowingIndex = 0;

    /**
     * Only null and the exact empty string become null; whitespace-only ids are returned
     * unchanged.
     */
    protected String blankToNull(String str) {
        return str == null ? null : str.equals("") ? null : str;
    }

    /**
     * The in-app purchase hooks do nothing for this platform.
     */
    @Override
    public void registerIap() {
    }

    @Override
    public void unRegisterIap() {
    }

    @Override
    protected void requestIap(String identifier) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return "https://www.moregame.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

    @Override
    public String getStoreName() {
        return "google";
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    @Override
    protected void onActivityCreate() {
    }

    @Override
    protected void onActivityStart() {
    }

    @Override
    protected void onActivityStop() {
    }

    @Override
    protected void onActivityPause() {
    }

    /**
     * Only after the app was paused, and only when the current interstitial is not ready, is a new
     * load started.
     */
    @Override
    protected void onActivityResume() {
        if (WJUtils.getInstance().isAppPaused()) {
            if (interstitialAd != null && !interstitialAd.isAdReady()) {
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Opening the more-games dialog binds the next native ad; closing needs no action.
     */
    private LBMoreGameDialog.LBMoreGameDialogEvent onMoreGameDialogEvent = new LBMoreGameDialog.LBMoreGameDialogEvent() {
        @Override
        public void onShow() {
            onMoregameDialogOpened();
        }

        @Override
        public void onClose() {
        }
    };

    /**
     * Places a full-size container over the activity's root view and lets the SDK fill it. Both
     * dismissal and failure remove the container.
     */
    private void showSplashAd() {
        WJLog.LOGD("baidu-mssp show splash ad");

        String splashAdId = blankToNull(WJUtils.getMetaDataIntString("BaiduMobAd_SPLASH_ID"));
        SplashAdListener listener = new SplashAdListener() {

            @Override
            public void onAdDismissed() {
                WJLog.LOGD("baidu-mssp splash onAdDismissed");
                closeSplashAd();
            }

            @Override
            public void onAdFailed(String arg0) {
                WJLog.LOGD("baidu-mssp splash onAdFailed");
                closeSplashAd();
            }

            @Override
            public void onAdPresent() {
                WJLog.LOGD("baidu-mssp splash onAdPresent");
            }

            @Override
            public void onAdClick() {
                WJLog.LOGD("baidu-mssp splash onAdClick");
            }
        };

        // Assumes the first child of the content view is a FrameLayout; the cast throws otherwise.
        FrameLayout rootview = (FrameLayout) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);

        splashAdContainer = new RelativeLayout(getActivity());
        splashAdContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootview.addView(splashAdContainer);

        new SplashAd(getActivity(), splashAdContainer, listener, splashAdId, true);
    }

    /**
     * The null check makes repeated calls harmless, e.g. a failure followed by a dismissal removes
     * the container only once.
     */
    private void closeSplashAd() {
        if (splashAdContainer != null) {
            WJLog.LOGD("baidu-mssp close splash ad");
            splashAdContainer.removeAllViews();
            ((ViewGroup) splashAdContainer.getParent()).removeView(splashAdContainer);
            splashAdContainer = null;
        }
    }
}
