/*
 * Holds the state and lifecycle logic that the ad classes share: host activity and container, ids,
 * cached and shown flags, a listener list, an overlay window and the splash handoff to the next
 * activity. The constructor runs init(), which sizes the default ad area by position and registers
 * an internal listener first. Because that listener comes first, every event() call updates
 * isCached and isShowNow before any listener added later sees the event. Subclasses report
 * progress through event(). For splash ads, onResume, onPause and next() together decide when the
 * host activity is replaced.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvabex.fm.R;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AdBase implements Ads, Ads.Behavior, Ads.LifeCycle {

    //*************************
    //********* private *******
    //*************************
    private final String TAG = this.getClass().getSimpleName();
    private Handler HANDLER = null;
    private static final String ACTION_TRANSITION1 = ".transition_activity1";
    private static final String ACTION_HOST = ".game_activity";

    /**
     * This list is static, so every instance shares it, and the last splash instance built sets
     * its contents. next() tries the entries in order.
     */
    private static final List<Intent> NEXT_INTENTS = new ArrayList<Intent>();
    private List<AdEventListener> mAdEventListeners = new ArrayList<>();

    /**
     * The first next() call sets this flag and onPause clears it; see next().
     */
    private boolean canJump;

    private int mDefaultWidth;
    private int mDefaultHeight;

    private int mScreenWidth;
    private int mScreenHeight;

    //*************************
    //********* protected *****
    //*************************
    protected boolean isCached;
    protected boolean isShowNow;
    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected int getDefaultHeight() {
        return mDefaultHeight;
    }

    protected int getDefaultWidth() {
        return mDefaultWidth;
    }

    /**
     * init() runs from the constructor, so position() is called before subclass fields are set,
     * and overrides must return a constant. Example for an interstitial on a screen 1080 wide:
     * width is (int)(1080*0.69f)=745 and height is (int)(745/1.78f)=418.
     */
    private void init(){
        Point metrics = ScreenUtils.getScreenMetrics(getHostActivity());
        mScreenWidth = metrics.x;
        mScreenHeight = metrics.y;
        mDefaultWidth = mScreenWidth;
        mDefaultHeight = mScreenHeight;
        //如果广告类型为 banner，默认高度55
        if(position() == AdProperty.AdPosition.BANNER){
            mDefaultHeight = ConvertUtils.dip2px(55);
        }
        if(position() == AdProperty.AdPosition.INTERSTITIAL){
            mDefaultWidth = (int)(mScreenWidth * 0.69f);
            mDefaultHeight = (int)(mDefaultWidth / 1.78f);
        }
        //配置负责广告回调的监听
        addListener();

        initSplash();
    }

    private void addListener(){
        addAdEventListener(new AdEventListener() {
            @Override
            public void onEvent(Ads ad, Event event) {
                commonHandler(ad, event);
                interstitialHandler(ad, event);
            }
        });
    }

    /**
     * Only interstitials use this. START counts one showing in AdCDUtils, and CLOSE updates its
     * state and clears the cache flag, so a closed interstitial then reports that it is not
     * loaded.
     */
    private void interstitialHandler(Ads ad, AdEventListener.Event event){
        if(position() == AdProperty.AdPosition.INTERSTITIAL) {
            //被展示一次，刷新计数器
            if(event == AdEventListener.Event.START){
                AdCDUtils.refreshShowCount();
            }
            //被关闭一次，刷新展示状态
            if(event == AdEventListener.Event.CLOSE){
                AdCDUtils.refreshShowState();
                isCached = false;
            }
        }
    }

    /**
     * Maps events to the two flags that isAdLoaded and isAdShown read. Any event not listed leaves
     * both flags unchanged.
     */
    private void commonHandler(Ads ad, AdEventListener.Event event){
        switch (event){
            case CACHED:
                isCached = true;
                break;
            case CACHE_ERROR:
                isCached = false;
                break;
            case EXPOSURE:
                isShowNow = true;
                break;
            case EXPOSURE_ERROR:
                isShowNow = false;
                break;
            case CLOSE:
                isShowNow = false;
                break;
            case DESTROY:
                isCached = false;
                isShowNow = false;
                break;
        }
    }

    private Activity mHostActivity;
    private String appId;
    private String posId;
    private View mViewCache;

    private ViewGroup mRootViewGroup;
    private WindowManager mInterDisplayer;

    private WindowManager.LayoutParams mDisplayerLP;

    /**
     * Each action is the host package name plus a fixed suffix, and the transition intent is tried
     * before the game intent. Clearing first keeps the list at two entries however many splash ads
     * are built.
     */
    private void initSplash(){
        if(position() == AdProperty.AdPosition.SPLASH){
            Intent intentTrans = new Intent(mHostActivity.getPackageName() + ACTION_TRANSITION1);
            Intent intentGame = new Intent(mHostActivity.getPackageName() + ACTION_HOST);
            NEXT_INTENTS.clear();
            NEXT_INTENTS.add(intentTrans);
            NEXT_INTENTS.add(intentGame);
        }
    }

    protected String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    protected String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public Activity getHostActivity() {
        return mHostActivity;
    }

    public ViewGroup getRootViewGroup() {
        return mRootViewGroup;
    }


    /**
     * 添加广告事件回调
     * @param adEventListener 回调
     */
    public void addAdEventListener(AdEventListener adEventListener) {
        if(adEventListener == null){
            return;
        }
        mAdEventListeners.add(adEventListener);
    }

    /**
     * Listeners run in the order they were added, synchronously on the caller's thread. This
     * overload passes the given ad, while the one below always passes this instance.
     */
    @Deprecated
    protected void event(Ads ad, AdEventListener.Event event) {
        if(mAdEventListeners.size() > 0){
            for (AdEventListener listener : mAdEventListeners){
                listener.onEvent(ad, event);
            }
        }
    }

    protected void event(AdEventListener.Event event) {
        if(mAdEventListeners.size() > 0){
            for (AdEventListener listener : mAdEventListeners){
                listener.onEvent(AdBase.this, event);
            }
        }
    }

    protected List<Intent> getIntentList(){
        return NEXT_INTENTS;
    }

    /**
     * 所有广告类需要使用此方法进行任务分发
     * @return 主线程handler
     * */
    public Handler getHANDLER() {
        // The handler is created lazily and then reused; onDestroy drops its pending callbacks.
        if(HANDLER == null){
            // 使用主线程的消息队列
            HANDLER = new Handler(Looper.getMainLooper());
        }
        return HANDLER;
    }

    protected WindowManager getInterDisplayer() {
        // The WindowManager and its layout parameters are created together on first use, so
        // mDisplayerLP is valid only after this method has run once.
        if(mInterDisplayer == null) {
            mInterDisplayer = getHostActivity().getWindowManager();
            mDisplayerLP = new WindowManager.LayoutParams();
            mDisplayerLP.width = WindowManager.LayoutParams.MATCH_PARENT;
            mDisplayerLP.height = WindowManager.LayoutParams.MATCH_PARENT;
            /**
             * flags  Window 的一些属性<br>
             *
             * ex: FLAG_FULLSCREEN     Window 全屏显示
             */
            mDisplayerLP.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            /**
             * format Window 所需的像素格式
             */
            mDisplayerLP.format = PixelFormat.RGBA_8888;
            /**
             * gravity Window 的对齐方式
             */
            mDisplayerLP.gravity = Gravity.CENTER;

            mDisplayerLP.windowAnimations = R.style.ad_window_anim;
            // The immersive system UI flags need API 19, so older devices get only
            // FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mDisplayerLP.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        return mInterDisplayer;
    }

    protected void showAdByDisplayer(ViewGroup view) {
        if(!isAdShown()){
            mViewCache = view;
            // getInterDisplayer() is evaluated before its argument, so mDisplayerLP is already
            // built when it is read here. Nothing is added while isAdShown() is true.
            getInterDisplayer().addView(mViewCache, mDisplayerLP);
        }
    }

    protected void closeAdByDisplayer() {
        // removeView throws if the view is no longer attached. The error is printed and ignored,
        // and in that case mViewCache stays set.
        try {
            if (mViewCache != null) {
                getInterDisplayer().removeView(mViewCache);
                mViewCache = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected boolean interIsCDFinish(int configCDTime){
        return AdCDUtils.isCDFinish(configCDTime);
    }

    /**
     * Handles the splash handoff. When canJump is false, the call only arms the flag. When it is
     * true, the call starts the first intent in NEXT_INTENTS whose activity exists and then
     * finishes the host. Trace: onResume calls next() and arms it, then the ad's dismissal calls
     * next() and jumps. If the user leaves first, onPause disarms, the dismissal re-arms, and the
     * next onResume jumps. If no intent matches, nothing happens.
     */
    public void next(){
        if(canJump){
            if(mHostActivity.isFinishing())
                return;
            for (Intent intent : NEXT_INTENTS){
                boolean result = AppInfoUtils.specifiedActivityExist(intent);
                if(result){
                    mHostActivity.startActivity(intent);
                    mHostActivity.finish();
                    return;
                }
            }
        } else {
            canJump = true;
        }
    }

    //*************************
    //********* public ********
    //*************************
    public AdBase(@NonNull Activity activity, ViewGroup rootView){

        mHostActivity = activity;

        mRootViewGroup = rootView;

        init();
    }

    public AdBase(@NonNull Activity activity){
        this(activity, null);
    }

    /**
     * 广告是否已加载
     * @return if true loaded else false
     */
    @Override
    public boolean isAdLoaded() {
        return isCached;
    }

    @Override
    public boolean isAdShown() {
        return isShowNow;
    }

    @Override
    public void onCreate() {
        // Only the host activity is required. A missing banner container or a missing id is
        // logged, not thrown.
        if (mHostActivity == null) {
            throw new NullPointerException("create failed, host activity is null.");
        }
        if ((null == mRootViewGroup) && position() == AdProperty.AdPosition.BANNER) {
            LogUtils.ITag(TAG, "main view group is null. ");
        }
        if (TextUtils.isEmpty(appId)) {
            LogUtils.ITag(TAG, "app id is null. ");
        }
        if (TextUtils.isEmpty(posId)) {
            LogUtils.WTag(TAG, "pos id is null. ");
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if(position() == AdProperty.AdPosition.SPLASH){
            next();
        }
    }

    @Override
    public void onPause() {
        // Disarming on pause stops the splash from starting an activity while the host is in the
        // background.
        if(position() == AdProperty.AdPosition.SPLASH){
            canJump = false;
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Pending handler tasks are dropped before the references are cleared, so none of them
        // runs against a released activity.
        if (HANDLER != null){
            HANDLER.removeCallbacksAndMessages(null);
        }
        closeAdByDisplayer();
        mHostActivity = null;
        mRootViewGroup = null;
    }

    private String mActionParam;

    public String param() {
        return mActionParam;
    }

    @Override
    public void param(String param) {
        mActionParam = param;
    }

    @Override
    public String getAdWH(){
        // Banners report a fixed 100 together with the default height, giving "{100,110}" when
        // that height is 110. Every other position reports "{0,0}".
        return position() == AdProperty.AdPosition.BANNER ? "{100," + mDefaultHeight + "}" : "{0,0}";
    }
}
