/*
 * Checks the Java-side jobs HelloCpp carries out for the game: saving a photo to the media store,
 * building mail and share intents, showing alerts and the wait screen, and reporting purchase and
 * restore results. The Game shadow replaces HelloCpp's native static methods and records each call
 * as a string in the shared `calls` list. Tests therefore assert both what the player sees and
 * what the game receives. The helpers turn the main looper before reading the newest alert and
 * after pressing a button, so that posted dialog work has already run.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.meldanex.sweetprincesshairsalon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelloCppJobsTest.Game.class)
public class HelloCppJobsTest {
    /** The game's C++ side: what reaches HelloCpp's native methods. */
    @Implements(HelloCpp.class)
    public static class Game extends ShadowActivity {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void exitGame() {
            calls.add("exitGame");
        }

        @Implementation
        protected static void resetAlertOKResult(int alertType) {
            calls.add("reset " + alertType);
        }

        @Implementation
        protected static void sendBoughtProductId(String productId) {
            calls.add("bought " + productId);
        }

        @Implementation
        protected static void sendBoughtFail() {
            calls.add("boughtFail");
        }

        @Implementation
        protected static void sendRestoreProductId(String productId, boolean last) {
            calls.add("restored " + productId + " " + last);
        }
    }

    private HelloCpp activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing comes after the looper has run, so anything the game received while starting is
        // dropped.
        Game.calls.clear();
    }

    private static AlertDialog latestAlert() {
        // Runs queued main-thread work first, so an alert raised by the previous call is showing
        // before the newest is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle lets the button's listener finish before the test checks its effect on the
        // game.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosGoToThePicturesFolderAndTheMediaStore() {
        // Without mounted external storage no camera path is given. Once storage is mounted, the
        // path is a .png file in a created folder named by shotPic_name.
        assertEquals(null, HelloCpp.getCameraPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = HelloCpp.getCameraPath();
        File folder = new File(path).getParentFile();
        assertEquals(activity.getString(R.string.shotPic_name), folder.getName());
        assertTrue(folder.isDirectory());
        assertTrue(path.endsWith(".png"));

        // the device's media store, as an app of this target SDK finds it: the file's path is taken
        final List<ContentValues> inserted = new ArrayList<ContentValues>();
        // Registers a provider under the media store authority that records each inserted row and
        // answers every other call with null or 0.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                inserted.add(values);
                return uri;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        HelloCpp.refreshPoto(path);
        // refreshPoto inserts one row whose DATA column is the photo path, then shows the
        // photo_saved alert.
        assertEquals(path, inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(activity.getString(R.string.photo_saved), message(latestAlert()));

        assertTrue(HelloCpp.getShotTempPath().endsWith("/" + activity.getString(R.string.shotPic_name) + ".png"));
    }

    @Test
    public void mailAndShareCarryThePictureAndTheStoreAddress() {
        HelloCpp.contactUsJNI("help@studio.example");
        // contactUsJNI opens a mailto address with a fixed feedback subject.
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:help@studio.example"), contact.getData());
        // The expected subject has two spaces between "Feedback" and "(Android)".
        assertEquals("Feedback  (Android)V1.0", contact.getStringExtra(Intent.EXTRA_SUBJECT));

        String store = "https://play.google.com/store/apps/details?id=com.meldanex.sweetprincesshairsalon";
        HelloCpp.sendMailJNI("/sdcard/shot.png");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(wj.utils.R.string.app_name) + "!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text is mail_content followed directly by the store address above.
        assertEquals(activity.getString(R.string.mail_content) + store, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("message/rfc822", mail.getType()); // the mail type, that mail apps answer

        HelloCpp.sendShareJNI("/sdcard/shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_choose), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());

        HelloCpp.sendContestJNI("contest@studio.example", "/sdcard/shot.png");
        Intent contest = shadowOf(activity).getNextStartedActivity();
        // The contest address is the first entry of the EXTRA_EMAIL array, and the type is again
        // message/rfc822.
        assertEquals("contest@studio.example", contest.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.award_subject), contest.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("message/rfc822", contest.getType());

        HelloCpp.likeUsJNI("https://studio.example/like");
        // likeUsJNI starts an activity whose data is the given address unchanged.
        assertEquals("https://studio.example/like", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dialogsAskAndAnswerTheGame() {
        HelloCpp.alert("hello");
        assertEquals("hello", message(latestAlert()));

        HelloCpp.waitScreen();
        // waitScreen shows a dialog that closeWatiScree hides again; the same instance is checked
        // both times.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        HelloCpp.closeWatiScree();
        assertFalse(wait.isShowing());

        HelloCpp.saveToAppSucessJNI();
        assertEquals(activity.getString(R.string.app_saved), message(latestAlert()));

        HelloCpp.exitAppConfirmJNI();
        AlertDialog exit = latestAlert();
        // Neutral only closes the exit dialog and sends nothing to the game; positive sends
        // exitGame once.
        press(exit, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(exit.isShowing());
        assertTrue(Game.calls.isEmpty());
        HelloCpp.exitAppConfirmJNI();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("exitGame"), Game.calls);

        // Type 0 asks with startover_msg and type 1 with the reset_title title. Confirming each
        // passes its type back, after the exitGame already logged.
        HelloCpp.resetAlertJNI(0);
        AlertDialog startOver = latestAlert();
        assertEquals(activity.getString(R.string.startover_msg), message(startOver));
        press(startOver, AlertDialog.BUTTON_POSITIVE);
        HelloCpp.resetAlertJNI(1);
        AlertDialog reset = latestAlert();
        assertEquals(activity.getString(R.string.reset_title), shadowOf(reset).getTitle().toString());
        press(reset, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("exitGame", "reset 0", "reset 1"), Game.calls);
    }

    @Test
    public void purchaseResultsReachTheGameAndThePlayer() {
        // The boolean picks the message: true gives purchaseSuccessMsg and false gives
        // purchaseOwnedMsg. Both report the product as bought.
        HelloCpp.iapPurchaseSuccess("gems", true);
        assertEquals(activity.getString(R.string.iap_purchaseSuccessMsg), message(latestAlert()));
        HelloCpp.iapPurchaseSuccess("crown", false);
        assertEquals(activity.getString(R.string.iap_purchaseOwnedMsg), message(latestAlert()));
        // The fail message comes from HelloCpp itself, and the game is told through
        // sendBoughtFail.
        HelloCpp.iapPurchaseFail(HelloCpp.getPurchaseFailMsg());
        assertEquals(activity.getString(R.string.iap_purchaseFailMsg), message(latestAlert()));
        assertEquals(Arrays.asList("bought gems", "bought crown", "boughtFail"), Game.calls);

        Game.calls.clear();
        HelloCpp.waitScreen();
        Dialog wait = ShadowDialog.getLatestDialog();
        // A restore closes the wait screen and sends each product in order, with the last flag
        // true only for the final one.
        HelloCpp.iapRestoreSuccess(Arrays.asList("gems", "crown"));
        assertFalse(wait.isShowing());
        assertEquals(activity.getString(R.string.iap_restoreSuccessMsg), message(latestAlert()));
        assertEquals(Arrays.asList("restored gems false", "restored crown true"), Game.calls);

        HelloCpp.waitScreen();
        wait = ShadowDialog.getLatestDialog();
        HelloCpp.iapRestoreFail(HelloCpp.getRestoreFailMsg());
        assertFalse(wait.isShowing());
        assertEquals(activity.getString(R.string.iap_restoreFailMsg), message(latestAlert()));
        // After the clear the list holds the two restores, so index 2 shows that a failed restore
        // is also reported as boughtFail.
        assertEquals("boughtFail", Game.calls.get(2));
    }
}
