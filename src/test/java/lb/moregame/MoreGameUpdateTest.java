/*
 * Runs a more-game update through the test fixture and checks three outcomes. The app list comes
 * back in the order Cake Shop, Apk Game, Installed Game. The notification dialog shows the next
 * game, and the stored "notifNo" counter reads 2. A home-screen shortcut is asked for once, even
 * after a second update. Shortcut requests are read from the broadcasts the Robolectric
 * application has recorded, so that list grows with every request.
 */
package lb.moregame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MoreGameUpdateTest {
    private MoreGameFixture fixture;

    @After
    public void stop() {
        // stop(0) closes the fixture's server without waiting for open exchanges to finish.
        fixture.server.stop(0);
    }

    /**
     * Broadcasts accumulate across the whole test, so a second request for the same shortcut would
     * show up here as a duplicate name.
     */
    private List<String> shortcutsRequested() {
        List<String> names = new ArrayList<String>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                names.add(intent.getStringExtra("android.intent.extra.shortcut.NAME"));
            }
        }
        return names;
    }

    @Test
    public void updateSortsAppsShowsTheNextNotificationAndAddsShortcutsOnce() throws Exception {
        fixture = new MoreGameFixture();
        LBMoreGameData data = fixture.update();

        List<String> names = new ArrayList<String>();
        for (LBMoreGameData.AppInfo app : data.getAppInfoList()) {
            names.add(app.getAppName());
        }
        assertEquals(List.of("Cake Shop", "Apk Game", "Installed Game"), names);

        // the first notification's game is installed: the next one shows, and the counter moves past it
        AlertDialog notification = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try Cake", shadowOf(notification).getTitle().toString());
        assertEquals(2, Utils.readSharedPreferencesInt("notifNo", 0));

        // The shortcut broadcast arrives later, so this polls while turning the main looper, for
        // up to ten seconds.
        Host.until(() -> !shortcutsRequested().isEmpty());
        assertEquals(List.of("Cake Shop"), shortcutsRequested());
        notification.dismiss();
        fixture.update();
        assertEquals(List.of("Cake Shop"), shortcutsRequested());
        assertEquals("Try Cake", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, Utils.readSharedPreferencesInt("notifNo", 0));
    }
}
