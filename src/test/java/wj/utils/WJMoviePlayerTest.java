/*
 * Tests WJMoviePlayer inside a HelloCpp activity under Robolectric. play() sets up a player and
 * gives it an empty file, whose media info the ShadowMediaPlayer provider reports as 2000 ms long.
 * It then fires the surface callbacks by hand, and the tests move the clock and count completion
 * callbacks and opened videos.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.cocos2dx.hellocpp.HelloCpp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WJMoviePlayerTest {
    /**
     * JUnit builds a new test object for each test, so both counters start at zero.
     */
    private int completions;
    /** Videos that a player opened. */
    private int opened;

    /** The window system's part: the player's surfaces come up. */
    private static void createSurface(View view) {
        ShadowSurfaceHolderAccess.created((SurfaceView) view);
    }

    private WJMoviePlayer play(boolean fullScreen) {
        HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        // Called each time a player is given a data source, so opened counts the videos opened.
        // MediaInfo(2000, 0) is a 2000 ms video with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            opened++;
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        WJMoviePlayer player = new WJMoviePlayer(activity);
        activity.getLayout().addView(player);
        if (fullScreen) {
            player.setFullScreen();
        } else {
            player.setFrame(new Rect(10, 20, 330, 260));
        }
        // the game hands in an asset or a file of its own; here a file the test writes
        File video = new File(activity.getFilesDir(), "intro.mp4");
        try {
            video.createNewFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        player.play(video.getAbsolutePath(), new WJMoviePlayer.Callback() {
            public void onPlayCompleted(WJMoviePlayer p) {
                completions++;
            }
        });
        // Robolectric's fake surface holder never fires its callbacks, so the test does. Both
        // children must be SurfaceViews at this point or the cast fails.
        createSurface(player.getChildAt(0));
        createSurface(player.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void videoPlaysInItsFrameAndReportsTheEndOnce() {
        WJMoviePlayer player = play(false);
        // The frame from x 10 to x 330 gives a width of 320.
        assertEquals(320, player.getLayoutParams().width);
        // 2500 ms of clock time passes the video's 2000 ms length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(1, completions);
        assertEquals(1, opened);

        // the app goes to the background and comes back: the video that has ended does not start again
        ShadowSurfaceHolderAccess.destroyed((SurfaceView) player.getChildAt(0));
        createSurface(player.getChildAt(0));
        // A destroyed and recreated surface does not open the ended video again.
        assertEquals(1, opened);
    }

    @Test
    public void tapShowsTheSkipImageAndSkipReportsOnce() {
        WJMoviePlayer player = play(true);
        assertEquals(WJUtils.getScreenSize().x, player.getLayoutParams().width);
        player.showSkipButtonOnClick("assets/skip.png", new Rect(0, 0, 60, 30));
        View skip = player.getChildAt(1);
        // The skip image stays invisible until the player itself is tapped.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(1, completions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Skipping reports completion once; the video's own end, reached as the clock moves 2500
        // ms, reports nothing more.
        assertEquals(1, completions);
    }

    private static class ShadowSurfaceHolderAccess {
        static void created(SurfaceView view) {
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }

        static void destroyed(SurfaceView view) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }
}
