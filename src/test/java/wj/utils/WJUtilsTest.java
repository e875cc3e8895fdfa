/*
 * Checks numbered WJUtils actions and HelloCpp JNI calls against what they put on screen: the
 * banner, the rate dialog and its store intent, the award and parents web dialogs, the back key,
 * and a launch that asks for more games. Each test starts from a fresh activity whose startup
 * tasks have already run.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WJUtilsTest {
    private HelloCpp activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        // Runs the tasks posted during startup before the test's first call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionsReachTheBannerAndStringAnswersComeBack() {
        WJUtils.cpp_actionvoid(12, ",-2,-2,0,0,0,0,0");
        shadowOf(Looper.getMainLooper()).idle();
        AbsoluteLayout overlay = activity.getLayout();
        View banner = overlay.getChildAt(overlay.getChildCount() - 1);
        assertEquals("Y", WJUtils.cpp_actionretstring(36, ""));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // bottom of the screen
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) banner.getLayoutParams();
        // Bottom edge: y is screen height minus banner height, so a 480-pixel screen and a
        // 50-pixel banner give 430.
        assertEquals(WJUtils.getScreenSize().y - lp.height, lp.y);

        String size = WJUtils.cpp_actionretstring(102, "");
        int height = WJUtils.dip2px(activity, com.baidu.mobads.AdView.HEIGHT_DP);
        // Action 102 answers "{width,height}", and only the height is pinned; for example,
        // "{320,50}" when the banner is 50 pixels high.
        assertTrue(size, size.matches("\\{\\d+," + height + "\\}"));

        WJUtils.cpp_actionvoid(13, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", WJUtils.cpp_actionretstring(36, ""));
        // Action 13 detaches the banner, and action 36 then answers "N".
        assertEquals(null, banner.getParent());
    }

    @Test
    public void rateDialogOpensTheStoreAndRemembersIt() {
        HelloCpp.showRateDialogJNI();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.meldanex.sweetprincesshairsalon.R.string.rate_msg),
                shadowOf(dialog).getMessage().toString());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.meldanex.sweetprincesshairsalon", store.getDataString());
        String version = WJUtils.getThisAppVersionName();
        // The key carries the version name, so the rated mark holds only for this version; a new
        // version name reads a different key.
        assertEquals("1", activity.getSharedPreferences("wjutils_userdatas", Context.MODE_PRIVATE)
                .getString("rated" + version, ""));
    }

    @Test
    public void awardAndForParentsPagesLoadWithTheAppId() {
        HelloCpp.showAwardDialogJNI();
        // Two seconds of clock time pass before the dialog and its loaded URL are read, so work
        // posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WJAwardDialog award = (WJAwardDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf((WebView) award.findViewById(R.id.webViewAward)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.studio.example/award/award_show.action?appid=YOUR_APP_ID&platform=googleplay"));

        HelloCpp.showForParentsDialogJNI();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WJAwardDialog parents = (WJAwardDialog) ShadowDialog.getLatestDialog();
        // Opening the parents page closes the award dialog.
        assertFalse(award.isShowing());
        url = shadowOf((WebView) parents.findViewById(R.id.webViewAward)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.studio.example/for_parents.html?appid=YOUR_APP_ID"));
    }

    @Test
    public void backKeyFinishesWhenNothingTakesIt() {
        activity.onBackPressed();
        // No view consumes the back key, so the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadNotificationsLaunchOpensMoreGamesOnResume() {
        Intent launch = new Intent(activity, HelloCpp.class).putExtra("openMoreGame", true);
        HelloCpp again = Robolectric.buildActivity(HelloCpp.class, launch).setup().get();
        // no more-game data yet: the dialog opens the default address instead
        assertEquals("market://search?q=exampledev&c=apps", shadowOf(again).getNextStartedActivity().getDataString());
        // The store search opens during setup, and afterwards the launch intent no longer carries
        // the extra.
        assertFalse(again.getIntent().hasExtra("openMoreGame"));
    }
}
