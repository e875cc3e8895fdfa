/*
 * Tests the floating more-game button with the data served by MoreGameFixture. It checks that the
 * button is attached to the activity's layout, that it moves on to a different icon as time
 * passes, that it leaves the layout on pause and returns on resume, that a tap opens the more-game
 * dialog, and that the hide call removes it.
 */
package lb.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.fenvabex.sdk.moregame.R;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreGameButtonTest {
    private MoreGameFixture fixture;

    @After
    public void stop() {
        fixture.server.stop(0);
    }

    /**
     * The fixture's icons have widths 4, 6 and 8, so a change in bitmap width shows that another
     * icon is displayed.
     */
    private int iconWidth(LBMoreGameButton button) {
        ImageButton image = (ImageButton) button.findViewById(R.id.lbmoregame_button_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void buttonShowsCyclesIconsHidesAndFollowsPause() throws Exception {
        fixture = new MoreGameFixture();
        fixture.update();
        HelloCpp activity = fixture.controller.get();

        HelloCpp.showMoreGameButtonJNI();
        LBMoreGameButton button = LBMoreGameButton.getInstance();
        // Waits until an icon has loaded as a bitmap before its width is read.
        testing.Host.until(() -> button.findViewById(R.id.lbmoregame_button_image) != null
                && ((ImageButton) button.findViewById(R.id.lbmoregame_button_image)).getDrawable() instanceof BitmapDrawable);
        assertSame(activity.getLayout(), button.getParent());
        assertEquals(View.VISIBLE, button.getVisibility());
        int first = iconWidth(button);
        // Five seconds of main-looper time pass, and then the test waits for the icon to change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        testing.Host.until(() -> iconWidth(button) != first);

        // Pausing takes the button off the layout, and resuming puts it back on the same layout.
        fixture.controller.pause();
        assertNull(button.getParent());
        fixture.controller.resume();
        assertSame(activity.getLayout(), button.getParent());

        // a tap opens the more-game dialog: its service answers the binding
        MoreGameDialogTest.bindDownloadService();
        button.findViewById(R.id.lbmoregame_button_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LBMoreGameDialog.class, org.robolectric.shadows.ShadowDialog.getLatestDialog().getClass());

        HelloCpp.hideMoreGameButtonJNI();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(button.getParent());
        assertEquals(RuntimeEnvironment.getApplication(), activity.getApplication());
    }
}
