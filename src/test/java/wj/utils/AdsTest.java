/*
 * Exercises the app's ad paths under Robolectric. Each test starts a HelloCpp activity, calls the
 * JNI entry points or numbered WJUtils actions that the game uses, and runs or advances the main
 * looper so posted ad callbacks fire. It then checks the views, dialogs and string answers, and
 * the callbacks the Game shadow recorded. The callback list is emptied after startup, so only
 * callbacks caused by the test's own calls are compared, in order.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.chartboost.sdk.Chartboost;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.Game.class)
public class AdsTest {
    /** The game's C++ side: what reaches it through WJUtils.call_cpp_back. */
    @Implements(WJUtils.class)
    public static class Game {
        /**
         * Static because the shadowed method is static. It must be cleared after activity setup,
         * or callbacks sent during startup would be compared too.
         */
        static final List<String> callbacks = new ArrayList<String>();

        @Implementation
        protected static void nativeCallCppBack(int tag, String value, int actiontype) {
            // Keeps only the action type and tag, so type 54 with tag 0 becomes "54:0". The string
            // value is dropped and no test can check it.
            callbacks.add(actiontype + ":" + tag);
        }
    }

    /**
     * Runs the tasks already queued on the main looper without moving the clock. Tasks posted with
     * a delay need idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HelloCpp startHelloCpp() {
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        idle();
        Game.callbacks.clear();
        return activity;
    }

    @Test
    public void bannerIsProbedOnceThenShownAtTheTopCentreAndHidden() {
        HelloCpp activity = startHelloCpp();
        // the probe remembered the banner's size and took the banner away again
        int height = WJUtils.dip2px(activity, AdView.HEIGHT_DP);
        // The preference holds the height in dp, while getAdomHeightJNI answers in pixels. Action
        // 57 answers "N" while no banner is shown.
        assertEquals(AdView.HEIGHT_DP, WJUtils.readSharedPreferencesInt("bannerHeight", 0));
        assertEquals(height, HelloCpp.getAdomHeightJNI());
        assertEquals("N", WJUtils.cpp_actionretstring(57, ""));

        HelloCpp.showAdmobJNI();
        idle();
        AbsoluteLayout overlay = activity.getLayout();
        // The banner is taken as the overlay's last child, so it must be added after any other
        // overlay view.
        View banner = overlay.getChildAt(overlay.getChildCount() - 1);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(0, lp.y);
        // Centred: on a 480-pixel-wide screen, a 320-pixel banner gives x = (480 - 320) / 2 = 80.
        assertEquals((WJUtils.getScreenSize().x - lp.width) / 2, lp.x);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Y", WJUtils.cpp_actionretstring(57, ""));

        HelloCpp.hiddenAdmobJNI();
        idle();
        assertNull(banner.getParent());
        WJUtils.cpp_actionvoid(35, "");
        idle();
        HelloCpp.showAdmobJNI();
        idle();
        // After action 35, a new show puts a different view on top instead of reattaching the old
        // banner.
        assertTrue(overlay.getChildAt(overlay.getChildCount() - 1) != banner);
    }

    @Test
    public void interstitialGoesToChartboostThenBaidu() {
        HelloCpp activity = startHelloCpp();
        // Action 52 answers "1" here, "0" while the Baidu interstitial is on screen, and "1" again
        // once it is dismissed.
        assertEquals("1", WJUtils.cpp_actionretstring(52, ""));

        WJUtils.cpp_actionvoid(31, "");
        idle();
        // Chartboost took it: its ad is showing, and the back key closes it
        assertTrue(Chartboost.onBackPressed());

        WJUtils.cpp_actionvoid(31, "");
        idle();
        Dialog baidu = ShadowDialog.getLatestDialog();
        assertTrue(baidu.isShowing());
        assertEquals("0", WJUtils.cpp_actionretstring(52, ""));
        baidu.dismiss();
        idle();
        assertTrue(Game.callbacks.isEmpty());
        assertEquals("1", WJUtils.cpp_actionretstring(52, ""));

        // InterstitialAd.showAd does nothing unless ready and clears the ready flag. A new showing
        // dialog therefore means an ad was loaded again after the first one was shown.
        HelloCpp.showInterstitialJNI(0);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != baidu && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedVideoPlaysAndRewardsTheGame() {
        ActivityController<HelloCpp> controller = Robolectric.buildActivity(HelloCpp.class).setup();
        idle();
        Game.callbacks.clear();
        assertTrue(HelloCpp.hasCacheRewardedVideoJNI());

        HelloCpp.showRewardedVideoJNI();
        idle();
        // Showing sends "54:0" at once and uses up the cache. The reward (53 with
        // Chartboost.REWARD as tag) and 55 come only after VIDEO_MILLIS of clock time.
        assertEquals(Arrays.asList("54:0"), Game.callbacks);
        assertFalse(HelloCpp.hasCacheRewardedVideoJNI());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Chartboost.VIDEO_MILLIS));
        assertEquals(Arrays.asList("54:0", "53:" + Chartboost.REWARD, "55:0"), Game.callbacks);

        // the next video is cached; the back key closes it unrewarded and keeps the game
        assertTrue(HelloCpp.hasCacheRewardedVideoJNI());
        Game.callbacks.clear();
        HelloCpp.showRewardedVideoJNI();
        idle();
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // Closed early by the back key, the video sends no 53 and so gives no reward, and the
        // activity keeps running.
        assertEquals(Arrays.asList("54:0", "55:0"), Game.callbacks);
    }

    @Test
    public void baiduInterstitialAsRewardSendsTheRewardWhenDismissed() {
        startHelloCpp();
        WJUtils.cpp_actionvoid(51, "");
        idle();
        assertTrue(Game.callbacks.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // The reward goes out only on dismissal, with tag 1, between the same 54 and 55 callbacks
        // the video sends.
        assertEquals(Arrays.asList("54:0", "53:1", "55:0"), Game.callbacks);
    }

    @Test
    public void splashCoversTheGameUntilDismissed() {
        HelloCpp activity = startHelloCpp();
        FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, frame.getChildCount());
        assertTrue(frame.getChildAt(2) instanceof RelativeLayout);
        // SplashAd posts onAdDismissed SHOW_MILLIS after it is built. Advancing the clock that far
        // removes the splash container and leaves two children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS));
        assertEquals(2, frame.getChildCount());
    }

    @Test
    public void splashScreenFinishesOnceRestartedWithoutFocus() {
        startHelloCpp();
        ActivityController<RSplashActivity> splash = Robolectric.buildActivity(RSplashActivity.class).setup();
        RelativeLayout ads = (RelativeLayout) splash.get().findViewById(R.id.adsRl);
        assertEquals(1, ads.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS));
        assertFalse(splash.get().isFinishing());
        // Dismissal alone does not finish this screen; the activity is finishing only after this
        // lifecycle sequence.
        splash.pause().stop().restart().start().resume();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashScreenFinishesWhenTheSplashFails() {
        startHelloCpp();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Removing this meta-data entry makes the splash fail. SplashAd posts onAdFailed when its
        // ad place id is null or empty, and the idle() below runs that task.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("BaiduMobAd_SPLASH_ID");
        RSplashActivity splash = Robolectric.buildActivity(RSplashActivity.class).setup().get();
        idle();
        assertTrue(splash.isFinishing());
    }
}
