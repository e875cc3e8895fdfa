/*
 * Robolectric tests of LBAd's interstitials against a local HTTP server. The first test loads
 * three campaigns, checks that they are sorted by priority and that their images are cached, then
 * shows each one through action 31 and checks its click. An installed app is launched, an APK link
 * is downloaded and passed to the installer, and a store link is opened. Once all three have been
 * shown within their frequency, no further interstitial appears. The second test checks that
 * without the LBAD_APPID metadata, starting the activity shows an error dialog instead.
 */
package com.fenvabex.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.chartboost.sdk.Chartboost;
import com.fenvabex.lbadsdk.R;
import com.sun.net.httpserver.HttpServer;
import com.yolanda.nohttp.cache.DiskCacheStore;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import testing.Host;
import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class LBAdTest {
    /**
     * Builds one campaign's JSON with frequency 10, launchUrl "pkg|pkg.Main", and a single image
     * whose id is 10 plus the campaign id, used for both orientations. For campaign 1 the image id
     * is 11, which is why the show counter checked below is "imgshowcount11".
     */
    private static String campaign(int id, int priority, String pkg, String appUrl, boolean apk, String image) {
        return "{\"id\":" + id + ",\"priority\":" + priority + ",\"frequency\":10,\"appId\":\"app" + id + "-1\","
                + "\"appName\":\"App " + id + "\",\"launchUrl\":\"" + pkg + "|" + pkg + ".Main\",\"appUrl\":\"" + appUrl
                + "\",\"urlIsApk\":" + (apk ? 1 : 0) + ",\"images\":[{\"id\":" + (10 + id) + ",\"percentage\":100,"
                + "\"landscape\":{\"url\":\"" + image + "\",\"version\":1},\"portrait\":{\"url\":\"" + image + "\",\"version\":1}}]}";
    }

    /**
     * Action 31 sent through WJUtils asks for the next interstitial; the wait lasts until the
     * newest dialog is an interstitial dialog and is showing.
     */
    private static LBAdInterstitialDialog showNext() {
        WJUtils.cpp_actionvoid(31, "");
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof LBAdInterstitialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (LBAdInterstitialDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(LBAdInterstitialDialog dialog) {
        // The main looper's clock moves on a second before the image is tapped, and the looper is
        // then drained so that the tasks the tap posts have run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.lbad_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void campaignsShowByPriorityOncePerFrequencyAndClicksGoWhereTheyShould() throws Exception {
        LBAd.getInstance().setDebugLog(true); // its log names the address it asks for campaigns
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        // campaigns carry the addresses of apps to download and install: they are asked for over TLS
        assertTrue(ShadowLog.getLogsForTag("LBAd").stream()
                .anyMatch(log -> log.msg.startsWith("lbad update: https://ad.adserver.example/adinfo?")));
        Application app = RuntimeEnvironment.getApplication();
        // The served image is 40 pixels wide, so the width check further down proves the dialog
        // shows this image.
        HttpServer server = Host.serve("/ad.png", Host.png(40, 30));
        Host.answer(server, "/app2.apk", new byte[1000]);
        String image = Host.url(server, "/ad.png");
        // The campaigns are listed as 3, 1, 2; the assertions below expect them ordered by
        // ascending priority.
        String json = "{\"interstitial\":{\"campaign\":["
                + campaign(3, 3, "com.example.c", "market://details?id=com.example.c", false, image) + ","
                + campaign(1, 1, "com.example.a", "market://details?id=com.example.a", false, image) + ","
                + campaign(2, 2, "com.example.b", Host.url(server, "/app2.apk"), true, image) + "]}}";
        Host.answer(server, "/adinfo", json.getBytes(StandardCharsets.UTF_8));
        LBAdApkDownloadService service = Robolectric.buildService(LBAdApkDownloadService.class).create().get();
        // Binding the download service returns this service's binder, which the APK campaign's
        // download needs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LBAdApkDownloadService.class),
                service.onBind(new Intent()));

        // LBAd's own call, with this server's address; the start's call to its real server fails first
        Host.until(() -> {
            // The update is retried until it succeeds, since the request made at startup goes to
            // another server and fails.
            LBAdDataCenter.getInstance().updateAdData(Host.url(server, "/adinfo"));
            return LBAd.getInstance().hasInterstitial();
        });
        LBAdData data = LBAdDataCenter.getInstance().getCurrentData();
        assertEquals(1, data.getInterstitialCampaignList().get(0).getCampaignId());
        assertEquals(3, data.getInterstitialCampaignList().get(2).getCampaignId());
        // The image is already in the disk cache before the first dialog opens.
        assertNotNull(DiskCacheStore.INSTANCE.get(image));

        // the first campaign shows its image and is counted; its app is installed before the click
        LBAdInterstitialDialog first = showNext();
        ImageView shown = (ImageView) first.findViewById(R.id.lbad_image);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        android.content.SharedPreferences counts = activity.getSharedPreferences("lbad_userdatas", Context.MODE_PRIVATE);
        // Showing campaign 1 stores its show time under "cmpstime1" and counts its image's shows
        // under the image id.
        assertTrue(System.currentTimeMillis() - counts.getLong("cmpstime1", 0) < 60000);
        assertEquals(1, counts.getInt("imgshowcount11", 0));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.a";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The installer's package list is refreshed after the install, so the click launches the
        // app instead of opening its store link.
        LBAdApkInstaller.refreshPackageList(activity);
        click(first);
        assertFalse(first.isShowing());
        assertEquals("com.example.a", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // the second is an APK: the click downloads it and hands it to the installer
        Host.until(() -> LBAd.getInstance().hasInterstitial());
        click(showNext());
        // The APK click ends in an activity intent with the package-archive MIME type, which is
        // the hand-off to the installer.
        Host.until(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });

        // the third opens its address; close dismisses
        Host.until(() -> LBAd.getInstance().hasInterstitial());
        LBAdInterstitialDialog third = showNext();
        click(third);
        assertEquals("market://details?id=com.example.c", shadowOf(app).getNextStartedActivity().getDataString());

        // all shown within their frequency: the next interstitial falls through to Chartboost
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every campaign has now been shown within its frequency, so LBAd has nothing left to
        // offer.
        assertFalse(LBAd.getInstance().hasInterstitial());
        WJUtils.cpp_actionvoid(31, "");
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog opened, so the newest dialog is still the third interstitial.
        assertTrue(ShadowDialog.getLatestDialog() == third);
        // The request fell through to the fallback ad library, which now answers the back key.
        assertTrue(Chartboost.onBackPressed());
        server.stop(0);
    }

    @Test
    public void missingAppIdShowsTheErrorInsteadOfStartingLBAd() {
        Application app = RuntimeEnvironment.getApplication();
        // The metadata is edited before the activity is built, so the startup sees no app id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("LBAD_APPID");
        Robolectric.buildActivity(HelloCpp.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().contains("LBAd"));
    }
}
