/*
 * Robolectric tests of the more-game dialog. With the fixture's data loaded, the dialog shows a
 * native ad, a banner page and three app rows, and plays a sound when it opens and another when it
 * closes. Each row's download button acts according to its status: Get opens the store link, Open
 * launches the installed app, and Download fetches the APK and hands it to the installer, after
 * which the row shows Install and reopens the saved file. Without any loaded data, the dialog call
 * opens a default store address instead.
 */
package lb.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvabex.sdk.moregame.R;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MoreGameDialogTest {
    private MoreGameFixture fixture;

    @After
    public void stop() {
        // Only the first test creates a fixture, so the server is stopped only when one exists.
        if (fixture != null) {
            fixture.server.stop(0);
        }
    }

    /** The host's part: binding LBMoreGameApkDownloadService reaches the service's binder. */
    static void bindDownloadService() {
        // Builds the real service and registers its binder, so that a bindService call for this
        // component receives it.
        Application app = RuntimeEnvironment.getApplication();
        LBMoreGameApkDownloadService service = Robolectric.buildService(LBMoreGameApkDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LBMoreGameApkDownloadService.class), service.onBind(new Intent()));
    }

    private static LBMoreGameDownloadButton row(ListView list, int position) {
        // A fresh row view is built on each call, so the button's status reflects the current
        // state; this is why the row is fetched again after the download.
        View row = list.getAdapter().getView(position, null, list);
        return (LBMoreGameDownloadButton) row.findViewById(R.id.lbmoregame_view_app_download);
    }

    @Test
    public void dialogListsTheGamesWithTheirButtons() throws Exception {
        fixture = new MoreGameFixture();
        fixture.update();
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService();

        HelloCpp.showMoreGameDialogJNI();
        shadowOf(Looper.getMainLooper()).idle();
        LBMoreGameDialog dialog = (LBMoreGameDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The sound pool is a private static field of the activity and is read by reflection.
        ShadowSoundPool sounds = shadowOf((SoundPool) org.robolectric.util.ReflectionHelpers.getStaticField(HelloCpp.class, "soundPool"));
        assertTrue(sounds.wasResourcePlayed(com.meldanex.sweetprincesshairsalon.R.drawable.moregamepopup));

        // the native ad and the banner pages
        TextView headline = (TextView) dialog.findViewById(wj.utils.R.id.appinstall_headline);
        assertEquals("Baidu native ad", headline.getText().toString());
        LBMoreGameBannerView banners = (LBMoreGameBannerView) dialog.findViewById(R.id.lbmoregame_view_banner_scrollview);
        // Waits until the banner view holds one page, matching the fixture's single banner.
        Host.until(() -> ((android.view.ViewGroup) ((android.view.ViewGroup) banners.getChildAt(0)).getChildAt(0)).getChildCount() == 1);

        ListView list = (ListView) dialog.findViewById(R.id.lbmoregame_dialog_listview);
        // Waits for layout to finish, so the list's height has been measured before it is checked.
        Host.until(() -> !dialog.getWindow().getDecorView().isLayoutRequested());
        assertTrue("the window leaves the list room", list.getHeight() > 0);
        // The fixture has four apps, but only three rows appear; the app whose id starts with the
        // id passed to update, "thisapp", is not among the rows checked below.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Cake Shop", ((TextView) first.findViewById(R.id.lbmoregame_view_app_title)).getText().toString());

        LBMoreGameDownloadButton get = row(list, 0);
        // Cake Shop is not installed and its link is a store link, so its button shows Get and
        // opens that link.
        assertEquals(LBMoreGameDownloadButton.ButtonStatus.Get, get.getStatus());
        get.onClick(get);
        assertEquals("market://details?id=com.example.cake", shadowOf(app).getNextStartedActivity().getDataString());

        LBMoreGameDownloadButton open = row(list, 2);
        // The installed app's row shows Open and launches that package.
        assertEquals(LBMoreGameDownloadButton.ButtonStatus.Open, open.getStatus());
        open.onClick(open);
        assertEquals(MoreGameFixture.INSTALLED, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        LBMoreGameDownloadButton download = row(list, 1);
        assertEquals(LBMoreGameDownloadButton.ButtonStatus.Download, download.getStatus());
        download.onClick(download);
        // peek is used inside the wait so the intent is not consumed until it matches; the next
        // line then takes it off the queue.
        Host.until(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        shadowOf(app).getNextStartedActivity();
        LBMoreGameDownloadButton install = row(list, 1);
        assertEquals(LBMoreGameDownloadButton.ButtonStatus.Install, install.getStatus());
        install.onClick(install);
        // The downloaded file is stored under an apk folder and named after its appID.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/apk/apk-3.apk"));

        dialog.findViewById(R.id.lbmoregame_dialog_close_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(sounds.wasResourcePlayed(com.meldanex.sweetprincesshairsalon.R.drawable.moregameclose));
    }

    @Test
    public void withoutDataTheDefaultAddressOpens() {
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        HelloCpp.showMoreGameDialogJNI();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://search?q=exampledev&c=apps", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
